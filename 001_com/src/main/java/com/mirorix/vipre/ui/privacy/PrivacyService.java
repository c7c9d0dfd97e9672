/*
 * Bound service that sorts installed packages into seven privacy category lists by the permissions
 * they request and passes the results to its clients. onBind hands out a Messenger on a
 * PrivacyServiceHandler; startScan runs a ServiceReplyTask on a new thread; runPrivacyScan fills
 * scanResults, exportScanResults writes each list to a temporary file, and broadcastMessage sends
 * a message to every registered client. scanResults is created in onCreate, before any scan can
 * clear it.
 */
package com.mirorix.vipre.ui.privacy;

import android.app.Service;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.IBinder;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;
import android.util.Log;

import com.mirorix.vipre.R;
import com.mirorix.vipre.ui.utils.ListFileStore;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class PrivacyService extends Service {
	/**
	 * Static, so registered client Messengers belong to the class rather than one service
	 * instance; onDestroy empties it.
	 */
	static final List clients = new CopyOnWriteArrayList();
	
	private Messenger messenger = null;
	private List packages;
	private Bundle scanResults;
	
	private boolean debugEnabled = false;

	@Override
	public IBinder onBind(Intent intent) {
        log("onBind() - enter");
        
        // One Messenger serves every bind, so all clients reach the same handler.
        if (null == messenger) {
        	log("onBind() - create messenger");
        	messenger = new Messenger(new PrivacyServiceHandler(this));
        }
        
        log("onBind() - exit");
		
		return messenger.getBinder();
	}

	
	/*
	 * Methods that perform the actual work.
	 */
	
	
	void startScan(int transactionId) {
		// Returns at once; the task runs on the new thread.
		new Thread(new ServiceReplyTask(this, transactionId)).start();		
	}
	
	final Bundle exportScanResults() {
		Bundle bToSend = new Bundle();
		Bundle sizes = new Bundle();
        ListFileStore listFiles = new ListFileStore(this);

        // Expects a list under every category key; clearScanResults puts one under keys 0 to 6.
        for (int i = 0, count = PrivacyCategories.categoryKeys.length; i < count; ++i) {
        	String key = PrivacyCategories.categoryKeys[i];
        	ArrayList list = scanResults.getParcelableArrayList(key);
        	int size = list.size();

        	// save the list to a temp file and add the file name to the result bundle
        	String fileName = "privacy_" + key + "_map.tmp";
        	
        	listFiles.listToFile(list, fileName);
        	bToSend.putString(key, fileName);

        	// and the size of the list
        	sizes.putInt(key, size);
        }
        
        // add all the sizes to the result bundle as well
        bToSend.putBundle("sizes", sizes);
        
        // The result holds one file name per category key plus a nested sizes bundle with each
        // list's count, e.g. 4 under a key whose list had 4 packages.
        return bToSend;
	}
	
	final void runPrivacyScan() {
        log("doPrivacyScan() - enter");
        
        clearScanResults();
        
        // GET_PERMISSIONS is what fills requestedPermissions; without it that field stays null.
        packages = getPackageManager().getInstalledPackages(PackageManager.GET_PERMISSIONS);
    	
        for (Object pack : packages) {
            PackageInfo packageInfo = (PackageInfo) pack;
        	try {
        		// Pauses 5 ms per package; an interrupt only prints the stack trace and the scan
        		// goes on.
        		Thread.sleep(5);
        	} catch(InterruptedException e) {
        		e.printStackTrace();
        	}
        
            String[] requestedPermissions = packageInfo.requestedPermissions;
            // A package that requests no permissions joins no category.
            if (null != requestedPermissions) {

                for (String premission : requestedPermissions) {

                    // Each permission is tested against all seven category lists, and the contains
                    // check keeps a package once per list: two permissions both in category 0's
                    // list add the package to list 0 once, while permissions from categories 0 and
                    // 3 put it in both lists.
                    if (((List) PrivacyCategories.permissionsByCategory.get(0)).contains(premission)) {
                    	List list = scanResults.getParcelableArrayList(PrivacyCategories.categoryKeys[0]);
                        if (! list.contains(packageInfo)) {
                        	list.add(packageInfo);
                        }
                    }
                    
                    if (((List) PrivacyCategories.permissionsByCategory.get(1)).contains(premission)) {
                    	List list = scanResults.getParcelableArrayList(PrivacyCategories.categoryKeys[1]);
                        if (! list.contains(packageInfo)) {
                        	list.add(packageInfo);
                        }
                    }
                    
                    if (((List) PrivacyCategories.permissionsByCategory.get(2)).contains(premission)) {
                    	List list = scanResults.getParcelableArrayList(PrivacyCategories.categoryKeys[2]);
                        if (! list.contains(packageInfo)) {
                        	list.add(packageInfo);
                        }
                    }
                    
                    if (((List) PrivacyCategories.permissionsByCategory.get(3)).contains(premission)) {
                    	List list = scanResults.getParcelableArrayList(PrivacyCategories.categoryKeys[3]);
                    	if (! list.contains(packageInfo)) {
                    		list.add(packageInfo);
                    	}
                    }
                    
                    if (((List) PrivacyCategories.permissionsByCategory.get(4)).contains(premission)) {
                    	List list = scanResults.getParcelableArrayList(PrivacyCategories.categoryKeys[4]);
                    	if (! list.contains(packageInfo)) {
                    		list.add(packageInfo);
                    	}
                    }
                    	
                    if (((List) PrivacyCategories.permissionsByCategory.get(5)).contains(premission)) {
                    	List list = scanResults.getParcelableArrayList(PrivacyCategories.categoryKeys[5]);
                    	if (! list.contains(packageInfo)) {
                    		list.add(packageInfo);
                    	}
                    }
                    
                    if (((List) PrivacyCategories.permissionsByCategory.get(6)).contains(premission)) {
                    	List list = scanResults.getParcelableArrayList(PrivacyCategories.categoryKeys[6]);
                    	if (! list.contains(packageInfo)) {
                    		list.add(packageInfo);
                    	}
                    }
                }
            }
        }
	
		log("doPrivacyScan() - exit");
	}
	
	private void clearScanResults() {
		// Replaces every list with a new empty one, so each scan starts from zero.
		scanResults.clear();
		
		scanResults.putParcelableArrayList(PrivacyCategories.categoryKeys[0], new ArrayList());
		scanResults.putParcelableArrayList(PrivacyCategories.categoryKeys[1], new ArrayList());
		scanResults.putParcelableArrayList(PrivacyCategories.categoryKeys[2], new ArrayList());
		scanResults.putParcelableArrayList(PrivacyCategories.categoryKeys[3], new ArrayList());
		scanResults.putParcelableArrayList(PrivacyCategories.categoryKeys[4], new ArrayList());
		scanResults.putParcelableArrayList(PrivacyCategories.categoryKeys[5], new ArrayList());
		scanResults.putParcelableArrayList(PrivacyCategories.categoryKeys[6], new ArrayList());
	}
	
	@Override
	public void onCreate() {
		super.onCreate();
		log("onCreate() - enter");
		
    	debugEnabled = getApplicationContext().getResources().getBoolean(R.bool.debug);
        // Created here so clearScanResults has a bundle to fill.
        scanResults = new Bundle();
        
		log("onCreate() - exit");
	}

	@Override
	public void onDestroy() {
		log("onDestroy() - enter");
		super.onDestroy();
		
		// Clients still registered at shutdown are logged by count and then dropped.
		if (! clients.isEmpty()) {
			log("onDestroy() - clients list is not empty: " + clients.size() + " clients are connected");
			clients.clear();
		}
		
		log("onDestroy() - exit");
	}

	void broadcastMessage(Message msg) {
		int clientSize = clients.size();
		
		// Walks from the end so that removing index i on a failed send leaves the indices still to
		// visit unchanged.
		for (int i = clientSize - 1; i >= 0; --i) {
			try {
				Messenger client = (Messenger) clients.get(i);
				client.send(Message.obtain(msg)); // send a copy of msg to each client
			} catch (RemoteException e) {
				// A RemoteException, such as from a client whose process has gone, drops that
				// client.
				clients.remove(i);
			}
		}
	}
	
	void log(String message) {
		if (debugEnabled) {
			// Only written when the debug resource flag, read in onCreate, is true.
			Log.d("com.mirorix.vipre.ui.privacy.PrivacyService", message);
		}
	}
}
