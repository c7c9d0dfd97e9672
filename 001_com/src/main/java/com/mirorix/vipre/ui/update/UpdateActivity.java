/*
 * Runs the update flow as a chain of managed dialogs driven by messages from AppUpdateService.
 * onResume shows the dialog stored in dialogId again and binds the service;
 * UpdateServiceConnection then registers replyMessenger and requests a check, and UpdateHandler
 * turns the service's replies into dialog changes. The dialog listeners call back into
 * startDownload, doUpdate2 and exit, which send further requests through serviceMessenger or
 * finish. dialogId is the shared state that survives recreation through the saved bundle.
 * serviceMessenger is null until the service connects, and again after it disconnects or the
 * activity is destroyed.
 */
package com.mirorix.vipre.ui.update;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;
import android.view.ContextThemeWrapper;

import com.mirorix.vipre.R;
import com.mirorix.vipre.ui.BaseFragmentActivity;
import com.mirorix.vipre.ui.utils.DialogUtils;
import com.mirorix.vipre.utils.AppUpdateService;

public class UpdateActivity extends BaseFragmentActivity
{
    // dialog ids: 1 = confirm, 2 = download, 3 = failed, 4 = checking
    private int dialogId = 4;
    /**
     * Set by UpdateServiceConnection on connect and cleared on disconnect. Requests can only be
     * delivered while it is non-null.
     */
    Messenger serviceMessenger = null;
    /**
     * Sent as replyTo so the service's answers reach UpdateHandler, which is bound to the looper
     * of the thread that constructed this activity.
     */
    Messenger replyMessenger = new Messenger(new UpdateHandler(this));
    private ServiceConnection serviceConnection = new UpdateServiceConnection(this);
    /**
     * One listener is shared by all four dialogs, so cancelling any of them finishes the activity.
     */
    final DialogInterface.OnCancelListener cancelListener = new CancelDialogListener(this);

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        logMessage("com.mirorix.vipre.ui.update.UpdateActivity", "onCreate()");

        if (savedInstanceState != null)
        {
            // Falls back to the checking dialog if the bundle holds no saved id.
            dialogId = savedInstanceState.getInt("dialogId", 4);
        }
    }

    /*
    * Shows the current dialog again and binds to the update service.
    */
    @Override
    protected void onResume()
    {
        logMessage("com.mirorix.vipre.ui.update.UpdateActivity", "onResume()");
        super.onResume();
        // showDialog builds each id only once through onCreateDialog and then reuses it, so the
        // listeners set there stay attached across resumes.
        showDialog(dialogId);
        // serviceConnection is set to null in onDestroy, so no bind can happen after destruction.
        if (serviceConnection != null)
        {
            Intent intent = new Intent(this, AppUpdateService.class);
            // Binding through the application context means the unbind in onDestroy must use that
            // same context, which it does.
            getApplicationContext().bindService(intent, serviceConnection, Context.BIND_AUTO_CREATE);
        }
    }

    /*
     * onSaveInstanceState is called when activities are necessarily
     * being torn down so we retain state here to persist conditions like
     * an actively showing dialog.
     */
    @Override
    public void onSaveInstanceState(Bundle outState)
    {
        logMessage("com.mirorix.vipre.ui.update.UpdateActivity", "onSaveInstanceState()");
        super.onSaveInstanceState(outState);
        outState.putInt("dialogId", dialogId);
    }

    @Override
    protected void onPause()
    {
        logMessage("com.mirorix.vipre.ui.update.UpdateActivity", "onPause()");
        super.onPause();
    }

    @Override
    protected void onDestroy()
    {
        logMessage("com.mirorix.vipre.ui.update.UpdateActivity", "onDestroy()");
        super.onDestroy();

        // Unregistering is sent before unbinding, so the service can drop replyMessenger while the
        // channel still exists. A failed send is only logged and the unbind still runs.
        if (serviceMessenger != null)
        {
            // unregister this client from the service
            Message msg = Message.obtain(null, 2);
            msg.replyTo = replyMessenger;
            try
            {
                serviceMessenger.send(msg);
            }
            catch (RemoteException e)
            {
                logMessageAndException("com.mirorix.vipre.ui.update.UpdateActivity", "onPause()", e);
            }
        }
        if (serviceConnection != null)
        {
            getApplicationContext().unbindService(serviceConnection);
        }
        // Clearing the fields stops any later resume from rebinding and drops the references to
        // the handler and connection objects, which both hold this activity.
        serviceMessenger = null;
        serviceConnection = null;
        replyMessenger = null;
    }

    /**
     * Only logs and delegates; any Throwable from the superclass is printed rather than
     * propagated.
     */
    @Override
    public void finalize()
    {
        logMessage("com.mirorix.vipre.ui.update.UpdateActivity", "finalize()");
        try
        {
            super.finalize();
        }
        catch (Throwable e)
        {
            e.printStackTrace();
        }
    }

    @Override
    protected Dialog onCreateDialog(int id)
    {
        Dialog dialog = null;
        // Unknown ids fall through and return null. Each case runs once per id, because managed
        // dialogs are cached by id.
        switch (id)
        {
            case 4:
                dialog = createCheckingDialog();
                break;
            case 1:
                dialog = createConfirmDialog();
                break;
            case 2:
                dialog = createDownloadDialog();
                break;
            case 3:
                dialog = createFailedDialog();
                break;
            default:
                break;
        }

        return dialog;
    }

    private Dialog createConfirmDialog()
    {
        // Both yes and no go to ConfirmClickListener, which tells them apart by the button
        // constant.
        AlertDialog dialog = DialogUtils.showYesNoDialog(this, R.string.update_dlg_confirm_title, R.string.update_dlg_confirm_text, new ConfirmClickListener(this));
        dialog.setCancelable(true);
        dialog.setOnCancelListener(this.cancelListener);
        return dialog;
    }

    private Dialog createDownloadDialog()
    {
        // The themed wrapper applies the ProgressDialog style to this dialog only, not to the
        // activity.
        final ProgressDialog dialog = new ProgressDialog(new ContextThemeWrapper(this, R.style.ProgressDialog));
        dialog.setCancelable(true);
        dialog.setOnCancelListener(this.cancelListener);
        dialog.setTitle(R.string.update_dlg_download_title);
        dialog.setMessage(getString(R.string.update_dlg_download_text));
        return dialog;
    }

    private Dialog createCheckingDialog()
    {
        // Same shape as the download dialog but with the checking texts; this is the dialog shown
        // on a fresh start.
        final ProgressDialog dialog = new ProgressDialog(new ContextThemeWrapper(this, R.style.ProgressDialog));
        dialog.setCancelable(true);
        dialog.setOnCancelListener(this.cancelListener);
        dialog.setTitle(R.string.update_dlg_checking_for_update_title);
        dialog.setMessage(getString(R.string.update_dlg_checking_for_update_text));
        return dialog;
    }

    private Dialog createFailedDialog()
    {
        // The single info button and cancelling both end in finish, through FailedClickListener
        // and cancelListener.
        AlertDialog dialog = DialogUtils.showInfoDialog(this, R.string.update_dlg_failed_title, R.string.update_dlg_failed_text, new FailedClickListener(this));
        dialog.setCancelable(true);
        dialog.setOnCancelListener(this.cancelListener);
        return dialog;
    }

    final void showConfirmDialog()
    {
        // dialogId is set before showing, so a state save at this point restores the confirm
        // dialog.
        this.dialogId = 1;
        showDialog(this.dialogId);
    }

    final void startDownload()
    {
        // The download dialog is shown before the connection check, so the showFailedDialog call
        // below finds dialog 2 to dismiss.
        dialogId = 2;
        showDialog(dialogId);
        if (serviceMessenger == null)
        {
            // not connected to the service, so the download cannot be requested
            showFailedDialog();
            return;
        }
        // ask the service to download the update
        Message msg = Message.obtain(null, 8);
        try
        {
            // A RemoteException is only logged, and the download dialog stays showing.
            serviceMessenger.send(msg);
        }
        catch (RemoteException e)
        {
            logMessageAndException("com.mirorix.vipre.ui.update.UpdateActivity", "downloadUpdate()", e);
        }
    }

    /**
     * Reached from the confirm dialog's market path and from UpdateHandler. It sends the update
     * request, closes the download dialog if one exists, and finishes the activity whether or not
     * the send worked.
     */
    final void doUpdate2()
    {
        // ask the service to perform the update
        Message msg = Message.obtain(null, 9);
        try
        {
            serviceMessenger.send(msg);
        }
        catch (RemoteException e)
        {
            logMessageAndException("com.mirorix.vipre.ui.update.UpdateActivity", "doUpdate()", e);
        }
        try
        {
            // dismissDialog throws IllegalArgumentException for an id that was never shown, as
            // happens on the confirm-dialog path. In that case dialogId is not reset to 4.
            dismissDialog(2);
            dialogId = 4;
        }
        catch (IllegalArgumentException e)
        {
            // the download dialog was not showing
        }
        finish();
    }

    final void showFailedDialog()
    {
        // The download dialog is dismissed first so only the failed dialog remains; startDownload
        // shows dialog 2 before calling here.
        dismissDialog(2);
        dialogId = 3;
        showDialog(dialogId);
    }

    /**
     * Shared exit point for cancel, decline and failure. It only finishes the activity;
     * unregistering and unbinding happen in onDestroy.
     */
    final void exit()
    {
        finish();
    }
}
