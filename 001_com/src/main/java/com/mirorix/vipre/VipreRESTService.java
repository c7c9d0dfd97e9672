/*
 * Runs device registration as a chain of steps against local content providers and reports the
 * outcome to bound clients through Messengers. Each start command is recorded as a PendingRequest
 * and handled on its own thread. The register action checks in a fixed order for a user, a device,
 * a device configuration, build information and system information, and it starts only the first
 * step that is missing, by registering a content observer before inserting or querying.
 * completeAction releases requests strictly in start order, so stopSelf is never called past a
 * request that is still open.
 */
package com.mirorix.vipre;

import android.app.Service;
import android.content.ContentResolver;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;
import android.text.TextUtils;
import android.util.Log;

import com.mirorix.vipre.db.DbBase;
import com.mirorix.vipre.provider.BuildInformationProvider;
import com.mirorix.vipre.provider.DeviceConfigurationProvider;
import com.mirorix.vipre.provider.DeviceProvider;
import com.mirorix.vipre.provider.SystemInformationProvider;
import com.mirorix.vipre.provider.UserProvider;
import com.mirorix.vipre.utils.DeviceUtils;
import com.mirorix.vipre.utils.ErrorReports;

import java.net.HttpURLConnection;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class VipreRESTService extends Service {
  private boolean debugEnabled;
  private Messenger messenger;
  private static final String TAG = VipreRESTService.class.getCanonicalName();
  private static final String EXTRA_NAME = TAG + ".Extra_Name";
  private static final String EXTRA_CODE = TAG + ".Extra_Code";
  public static final String ACTION_REGISTER = TAG + ".ACTION_REGISTER";
  /**
   * Shared by every command thread. The copy-on-write list lets onStartCommand and completeAction
   * read it while another thread changes it.
   */
  private static final List actions = new CopyOnWriteArrayList<PendingRequest>();
  /**
   * Messengers that notifyClients sends to; any client whose send throws is dropped there.
   * Package-visible, so other code in this package can add or remove clients.
   */
  static final List clients = new CopyOnWriteArrayList<Messenger>();

  /**
   * Fills the extras that processRegistration reads. Name and code are trimmed there, and a blank
   * or missing value is rejected before any request is made.
   */
  public static void putName(Intent intent, String name) {
    intent.putExtra(EXTRA_NAME, name);
  }

  public static void putNameAndCode(Intent intent, String name, String code) {
    intent.putExtra(EXTRA_NAME, name);
    intent.putExtra(EXTRA_CODE, code);
  }

  void logDebug(String string) {
    if (debugEnabled) {
      Log.d(TAG, string);
    }
  }

  @Override
  public void onCreate() {
    super.onCreate();
    debugEnabled = (getApplicationContext().getResources().getBoolean(R.bool.debug));
    logDebug("onCreate()");
  }

  @Override
  public void onDestroy() {
    logDebug("onDestroy()");
    logDebug("onDestroy(): _actionInfo.size() = " + actions.size());
    logDebug("onDestroy(): _clients.size() = " + clients.size());
    super.onDestroy();
  }

  @Override
  public int onStartCommand(Intent intent, int flags, int startId) {
    // If an equal request is already listed, it is removed and added again, so it moves to the end
    // of the list.
    PendingRequest pendingRequest = new PendingRequest(this, startId);
    if (actions.contains(pendingRequest)) {
      actions.remove(pendingRequest);
    }
    actions.add(pendingRequest);
    // A null intent, which the system passes when it recreates a sticky service, has nothing to
    // process, so its startId is completed at once.
    if (intent != null) {
      final IntentRunnable runnable = new IntentRunnable(this, intent, flags, startId);
      final Thread thread = new Thread(runnable);
      thread.start();
    } else {
      completeAction(startId);
    }

    return START_STICKY;
  }

  void processCommand(Intent intent, int flags, int startId) {
    final String action = intent.getAction();
    logDebug(new StringBuilder().append("onStartCommandProcessing() - startId=").append(startId)
            .append(", thread id=").append(Thread.currentThread().getId())
            .append(", action=").append(action == null ? "null" : action).toString());
    // Only the register action is handled. When a step was started, this startId is left open; in
    // every other case it is completed below.
    if (ACTION_REGISTER.equals(action)) {
      final boolean requestAccepted = processRegistration(intent.getExtras(), startId);
      if (requestAccepted) {
        return;
      }
    } else {
      logDebug("unknown action(): " + action);
    }

    completeAction(startId);
  }

  @Override
  public IBinder onBind(Intent intent) {
    logDebug("onBind() - enter");
    if (messenger == null) {
      logDebug("onBind() - create messenger");
      messenger = new Messenger(new ClientMessageHandler(this));
    }
    logDebug("onBind() - exit");
    return messenger.getBinder();
  }


  /**
   * Returns whether the startId must stay open. Example: with a user and a device stored but no
   * configuration, only fetchDeviceConfiguration runs and true is returned. If no user exists and
   * the extras, name or code are missing, clients get what 3 with arg1 3, and false is returned.
   */
  private boolean processRegistration(Bundle extras, int startId) {
    boolean requestSent = false;
    ContentResolver cr = getContentResolver();
    if (! UserProvider.hasUser(cr)) {
      Message message = Message.obtain(null, 3);
      if (extras == null) {
        message.arg1 = 3;
        notifyClients(message);
        requestSent = false;
      } else {
        String name = extras.getString(EXTRA_NAME);
        if (!TextUtils.isEmpty(name)) {
          name = name.trim();
        }
        if (TextUtils.isEmpty(name)) {
          message.arg1 = 3;
          notifyClients(message);
          requestSent = false;
        } else {
          String code = extras.getString(EXTRA_CODE);
          if (!TextUtils.isEmpty(code)) {
            code = code.trim();
          }
          if (TextUtils.isEmpty(code)) {
            message.arg1 = 3;
            notifyClients(message);
            requestSent = false;
          } else {
            requestSent = !TextUtils.isEmpty(code);
            if (requestSent) {
              registerUser(name, code, startId);
            }
          }
        }
      }

    } else if (! DeviceProvider.hasDevice(cr)) {
      registerDevice(startId);
      requestSent = true;
    } else if (! DeviceConfigurationProvider.hasConfiguration(cr)) {
      fetchDeviceConfiguration(startId);
      requestSent = true;
    } else {
      final BuildInformationProvider buildInfo = BuildInformationProvider.load(cr);
      // True on both paths below. onRegistrationFinished completes the startId itself, and
      // returning true keeps processCommand from completing it a second time.
      requestSent= true;
      if ((buildInfo != null)&& buildInfo.isReady()) {
        final SystemInformationProvider systemInfo = SystemInformationProvider.load(cr);
        if ((systemInfo != null) && systemInfo.isReady()) {
          onRegistrationFinished(startId);
        } else {
          putSystemInformation2(startId);
        }
      } else {
        putBuildInformation2(startId);
      }
    }
    return requestSent;
  }

  /**
   * The observer watches the users and their rows from before the insert, which sends the call
   * whose answer can come before the insert returns.
   */
  private void registerUser(String name, String code, int startId) {
    ContentResolver cr = getContentResolver();
    final Handler handler = new Handler(getMainLooper());
    UserRecordObserver observer = new UserRecordObserver(this, handler, cr, startId);
    cr.registerContentObserver(UserProvider.CONTENT_URI, true, observer);
    Uri registrationUri = UserProvider.insertSignupKeyUser(getBaseContext(), name, code);
    logDebug("userRegistration(): uri=" + registrationUri);
  }
  void registerDevice(int startId) {
    ContentResolver cr = getContentResolver();
    final UserProvider user = UserProvider.loadLocalUser(cr);
    // A user with an empty name gets "my device"; a user named N gets "N device".
    final String name =  new StringBuilder().append(TextUtils.isEmpty(user.getName()) ? "my" : user.getName()).append(" device").toString();
    final Handler handler = new Handler(getMainLooper());
    final DeviceRecordObserver observer = new DeviceRecordObserver(this, handler, cr, startId);
    // Observed before the insert sends the create, whose answer can come before it returns.
    cr.registerContentObserver(DeviceProvider.DETAIL_URI, true, observer);
    final Uri deviceUri = DeviceProvider.insertDeviceWithGroup(getBaseContext(), name, user.getGroupId(), DeviceUtils.isGcmAvailable(this));
    logDebug("deviceRegistration(): deviceName='" + name + "', uri=" + deviceUri);
  }

  final void fetchDeviceConfiguration(int startId) {
    ContentResolver cr = getContentResolver();
    Uri get = DeviceConfigurationProvider.CONTENT_URI;
    final Handler handler = new Handler(getMainLooper());
    // Observed before the query, whose answer can come before the query returns.
    cr.registerContentObserver(get, false, new DeviceConfigRecordObserver(this, handler, cr, startId));
    // The cursor is closed straight away, because only the query call matters here and its rows
    // are never read.
    Cursor c = cr.query(get, null, null, null, null);
    if (c != null) {
      c.close();
    }
    logDebug("getDeviceConfiguration(): uri=" + get);
  }

  /**
   * Watches the table and its rows, then inserts a newly created record, whose answer can come
   * before the insert returns; the same pattern is used for system information.
   */
  final void putBuildInformation2(int startId) {
    BuildInformationProvider info = BuildInformationProvider.create();
    ContentResolver cr = getContentResolver();
    final Handler handler = new Handler(getMainLooper());
    cr.registerContentObserver(BuildInformationProvider.CONTENT_URI, true, new BuildInfoRecordObserver(this, handler, cr, startId));
    Uri set = cr.insert(BuildInformationProvider.CONTENT_URI, info.getValues());
    logDebug("putBuildInformation(): uri=" + set);
  }

  final void putSystemInformation2(int startId) {
    SystemInformationProvider info = SystemInformationProvider.create();
    ContentResolver cr = getContentResolver();
    final Handler handler = new Handler(getMainLooper());
    cr.registerContentObserver(SystemInformationProvider.CONTENT_URI, true, new SystemInfoRecordObserver(this, handler, cr, startId));
    Uri set = cr.insert(SystemInformationProvider.CONTENT_URI, info.getValues());
    logDebug("putSystemInformation(): uri=" + set);
  }

  final void onRegistrationFinished(int startId) {
    logDebug("registrationRESTFinished()");
    // what 3 with arg1 1 and arg2 200 is the success report. getRestTransactionState sends its
    // error reports under the same what value.
    Message message = Message.obtain(null, 3);
    message.arg1 = 1;
    message.arg2 = HttpURLConnection.HTTP_OK;
    notifyClients(message);
    completeAction(startId);
  }

  /**
   * Reads only the first row and always closes the cursor. A pending REST call gives INPROGRESS,
   * status 201 or 200 gives SUCCESS, any other status gives ERROR, and a null or empty cursor
   * gives RECORD_NOT_FOUND. With post set, failures are also sent to clients: a numeric status as
   * arg1 1 with that status, a non-numeric status as arg1 2 with the raw text, and a missing
   * record as arg1 2 with "Record Not Found".
   */
  RestResult getRestTransactionState(Cursor cursor, boolean post) {
    RestResult result = RestResult.RECORD_NOT_FOUND;
    Message message = Message.obtain(null, 3);
    if (cursor != null) {
      try {
        if (cursor.moveToFirst()) {
          ErrorReports.reportUserFromCursor(cursor);
          if (DbBase.isPendingRestCall(cursor)) {
            result = RestResult.INPROGRESS;
          } else if (DbBase.matchesRestStatus(cursor, HttpURLConnection.HTTP_CREATED)
                  || DbBase.matchesRestStatus(cursor, HttpURLConnection.HTTP_OK)) {
            result = RestResult.SUCCESS;
          } else {
            result = RestResult.ERROR;
            logDebug("processRESTResponse() - REST Transaction Error Occurred: REST Status=" + DbBase.readRestStatus(cursor));
            if (post) {
              message.arg1 = 1;
              try {
                // Integer.decode accepts "404" as well as "0x194", both giving 404. Any
                // non-numeric text throws, and the handler sends the raw string instead.
                message.arg2 = Integer.decode(DbBase.readRestStatus(cursor));
                message.obj = new ServiceRecordTable(this, cursor);
              } catch (NumberFormatException e) {
                message.arg1 = 2;
                message.obj = DbBase.readRestStatus(cursor);
              }
              notifyClients(message);
            }
          }

        }
      }
      finally {
        cursor.close();
      }
    }
    if (RestResult.RECORD_NOT_FOUND.equals(result)) {
      if (post) {
        message.arg1 = 2;
        message.obj = "Record Not Found";
        notifyClients(message);
      }
    }
    return result;
  }

  /**
   * Walks by index and steps i and size back after a removal, so the client that moves into slot i
   * is not skipped. Each client is sent its own copy of the Message.
   */
  private void notifyClients(Message message) {
    for (int i = 0, size = clients.size(); i < size; i++) {
      final Messenger messenger = (Messenger) clients.get(i);
      try {
        messenger.send(Message.obtain(message));
      } catch (RemoteException e) {
        clients.remove(i);
        i--;
        size--;
      }
    }
  }

  /**
   * Sets pending on the request with this startId, then finds the longest run of pending requests
   * from the start of the list. The last request of that run goes to stopSelf, and the whole run
   * is removed. Example: ids 4, 5 and 6 are listed and 5 is already set; completing 4 makes the
   * run 4 and 5, so stopSelf(5) is called, both are removed, and 6 stays. The method is
   * synchronized so that two threads finishing together cannot both remove the same entries.
   */
  final synchronized void completeAction(int startId) {
    logDebug("actionCompleted() - startId=" + startId);
    // index of the last request that, together with all requests before it, is done
    int lastIndex = -1;
    boolean complete = true;
    for (int i = 0; i < actions.size(); i++) {
      final PendingRequest pendingRequest = (PendingRequest) actions.get(i);
      if (pendingRequest.requestId == startId) {
        pendingRequest.pending = true;
      }
      if (complete && pendingRequest.pending) {
        lastIndex = i;
      } else if (! pendingRequest.pending) {
        complete = false;
      }
      logDebug("actionCompleted() - startId=" + pendingRequest.requestId + ", completed=" + pendingRequest.pending);
    }
    // stopSelf(id) stops the service only when id is the most recent start id, so a newer request
    // keeps the service running.
    if (lastIndex >= 0) {
      final PendingRequest pendingRequest = (PendingRequest) actions.remove(lastIndex);
      logDebug("actionCompleted() - stopSelf(" + pendingRequest.requestId + ")");
      stopSelf(pendingRequest.requestId);
      int endIndex = 0;
      // Removes the rest of the run from the back down to index 0, so each removal leaves the
      // indexes still to be removed unchanged.
      while (--lastIndex >= endIndex) {
        actions.remove(lastIndex);
      }
    }
    logDebug("actionCompleted() - actions remaining=" + actions.size());
  }



}
