/*
 * Keeps the page model, pager, indicator and the two buttons in step. The activity registers as
 * the model's listener, and onPageDataChanged moves the adapter's page limit to the first
 * incomplete required page, then refreshes the buttons. Next on the last page starts registration:
 * the request goes out at once when serviceMessenger is already set, otherwise the service is
 * bound first. Replies come back through clientMessenger. errorMessage and errorDetails feed the
 * error dialogs when they are prepared. onDestroy undoes whatever binding was made.
 */
package com.mirorix.vipre.ui.registration;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.ContextThemeWrapper;
import android.view.View;
import android.widget.Button;

import com.mirorix.vipre.R;
import com.mirorix.vipre.VipreRESTService;
import com.mirorix.vipre.ui.BaseFragmentActivity;
import com.mirorix.vipre.ui.registration.wizard.account.AccountPage;
import com.mirorix.vipre.ui.wizard.model.WizardModel;
import com.mirorix.vipre.ui.wizard.model.WizardPageBase;
import com.mirorix.vipre.ui.wizard.ui.PageIndicator;
import com.mirorix.vipre.ui.wizard.ui.WizardCallbacks;

import java.util.List;

/**
 * Registers user and device with a user name and an access code, page by page, through
 * VipreRESTService: Next on the last page binds the service, registers this activity's messenger
 * for its replies and starts its ACTION_REGISTER. Dialog 0 shows progress, 1 an error with its
 * details and 2 an error alone.
 */
public class RegistrationWizardActivity extends BaseFragmentActivity implements WizardCallbacks, WizardModel {

	static final String TAG = "com.mirorix.vipre.ui.registration.RegistrationWizardActivity";

	private LoginWizardModel model;
	List<WizardPageBase> pages;
	ViewPager viewPager;
	WizardPagerAdapter pagerAdapter;
	PageIndicator pageIndicator;
	/**
	 * Set to keep the next page selection from updating the navigation.
	 */
	boolean skipNextPageChange;
	private Button nextButton;
	private Button prevButton;

	/**
	 * Read by onPrepareDialog each time dialog 1 or 2 is shown, so they must be set before
	 * showDialog is called.
	 */
	String errorMessage;
	String errorDetails;

	/**
	 * Stays null until the service is connected; serviceBound holds the result of bindService, so
	 * onDestroy unbinds only when a binding was made.
	 */
	Messenger serviceMessenger;
	boolean serviceBound;
	/**
	 * One messenger for the activity's whole life, so message 2 on destroy carries the same
	 * replyTo that message 1 registered.
	 */
	private final Messenger clientMessenger = new Messenger(new WizardMessageHandler(this));
	private final WizardServiceConnection connection = new WizardServiceConnection(this);

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.registration_wizard);
		getMenuHelper().setTitle(null, 0);

		model = new LoginWizardModel(this);
		// Registering here is what routes page changes to onPageDataChanged in this activity.
		model.setListener(this);
		pages = model.getPages();

		pagerAdapter = new WizardPagerAdapter(this, getSupportFragmentManager());
		// Set before the adapter reaches the pager, so the pager starts with the limit already
		// applied; -1 when every required page is complete.
		pagerAdapter.setPageLimit(firstIncompletePage());
		viewPager = (ViewPager) findViewById(R.id.pager);
		viewPager.setAdapter(pagerAdapter);
		viewPager.setOnPageChangeListener(new WizardPageChangeListener(this));

		pageIndicator = (PageIndicator) findViewById(R.id.page_indicator);
		pageIndicator.setPageSelectListener(new WizardPageSelectCallback(this));
		pageIndicator.setPageCount(pagerAdapter.getCount());

		nextButton = (Button) findViewById(R.id.next_button);
		nextButton.setOnClickListener(new WizardNextClickListener(this));
		prevButton = (Button) findViewById(R.id.prev_button);
		prevButton.setOnClickListener(new WizardBackClickListener(this));
		updateNavigation();
	}

	@Override
	protected void onDestroy() {
		// Message 2 is sent only if the service had connected; unbinding follows whenever
		// bindService had succeeded.
		if (serviceBound) {
			if (serviceMessenger != null) {
				Message message = Message.obtain(null, 2);
				message.replyTo = clientMessenger;
				send(message);
			}
			unbindService(connection);
			serviceBound = false;
		}
		super.onDestroy();
	}

	@Override
	public WizardPageBase getPage(String key) {
		return model.findPage(key);
	}

	@Override
	public void onNextPage() {
		showNextPage();
	}

	/**
	 * A page that became complete or incomplete moves the last page the wizard may reach.
	 */
	@Override
	public void onPageDataChanged(WizardPageBase page) {
		// The count is taken before the limit moves, so the adapter and indicator are refreshed
		// only when it changes; e.g. completing required page 1 while page 3 is the next
		// incomplete required one moves the limit from 1 to 3.
		int count = pagerAdapter.getCount();
		pagerAdapter.setPageLimit(firstIncompletePage());
		if (pagerAdapter.getCount() != count) {
			pagerAdapter.notifyDataSetChanged();
			pageIndicator.setPageCount(pagerAdapter.getCount());
		}
		updateNavigation();
	}

	/**
	 * The index of the first required page not yet complete, or -1 when there is none.
	 */
	private int firstIncompletePage() {
		// Pages are checked in order and optional ones never stop the scan: for [optional
		// incomplete, required complete, required incomplete] the result is 2.
		for (int i = 0; i < pages.size(); i++) {
			if (pages.get(i).isRequired() && !pages.get(i).isCompleted()) {
				return i;
			}
		}
		return -1;
	}

	final void updateNavigation() {
		int position = viewPager.getCurrentItem();
		WizardPageBase page = pages.get(position);
		nextButton.setText(position == pages.size() - 1 ? R.string.register : R.string.next);
		// Next is usable on a completed page, or on any optional page whatever its state.
		nextButton.setEnabled(page.isCompleted() || !page.isRequired());
		prevButton.setVisibility(position > 0 ? View.VISIBLE : View.INVISIBLE);
	}

	final void showNextPage() {
		int position = viewPager.getCurrentItem();
		if (position < pages.size() - 1) {
			viewPager.setCurrentItem(position + 1);
		} else {
			// The progress dialog goes up before either path, and onCreateDialog makes it
			// non-cancelable.
			showDialog(0);
			if (serviceMessenger != null) {
				sendPendingMessage();
			} else {
				serviceBound = bindService(new Intent(this, VipreRESTService.class), connection, Context.BIND_AUTO_CREATE);
			}
		}
	}

	final void showPreviousPage() {
		int position = viewPager.getCurrentItem();
		if (position > 0) {
			viewPager.setCurrentItem(position - 1);
		}
	}

	final void onRegistrationSucceeded() {
		setResult(42);
		finish();
	}

	/**
	 * Registers for the service's replies, then asks it to register with the entered name and code.
	 */
	final void sendPendingMessage() {
		// Message 1 goes out before startService, so the reply messenger is registered before the
		// service begins the request.
		Message message = Message.obtain(null, 1);
		message.replyTo = clientMessenger;
		send(message);

		// Both stay null when no page is an AccountPage; with several, the last one wins.
		String name = null;
		String code = null;
		for (WizardPageBase page : pages) {
			if (page instanceof AccountPage) {
				name = ((AccountPage) page).getName();
				code = ((AccountPage) page).getCode();
			}
		}
		Intent intent = new Intent(this, VipreRESTService.class).setAction(VipreRESTService.ACTION_REGISTER);
		VipreRESTService.putNameAndCode(intent, name, code);
		startService(intent);
	}

	private void send(Message message) {
		try {
			// serviceMessenger must be set: onDestroy checks it, and showNextPage calls
			// sendPendingMessage only when it is set.
			serviceMessenger.send(message);
		} catch (RemoteException e) {
			// A dead service is only logged; sendPendingMessage still goes on to start the
			// register request.
			logMessage(TAG, "service gone: " + e);
		}
	}

	@Override
	protected Dialog onCreateDialog(int id) {
		// Dialog 0 is the progress dialog; every other id, 1 and 2 alike, gets the same alert,
		// whose message onPrepareDialog fills.
		if (id == 0) {
			ProgressDialog progress = new ProgressDialog(new ContextThemeWrapper(this, R.style.ProgressDialog));
			progress.setCancelable(false);
			progress.setIndeterminate(true);
			progress.setTitle(R.string.registration_progress_title);
			progress.setMessage(getString(R.string.create_user_progress_message));
			return progress;
		}
		// The empty message makes the alert build its message view, so onPrepareDialog can set the
		// text later.
		AlertDialog dialog = new AlertDialog.Builder(new ContextThemeWrapper(this, R.style.AlertDialog))
				.setIcon(R.drawable.ic_dialog_vipre).setTitle(R.string.registration_error_title).setMessage("")
				.setPositiveButton(R.string.alert_dialog_ok, null).create();
		return dialog;
	}

	@Override
	protected void onPrepareDialog(int id, Dialog dialog) {
		super.onPrepareDialog(id, dialog);
		// Dialog 1 with details shows the message, a blank line, then the details and a full stop;
		// dialog 1 without details falls through and, like dialog 2, shows the message alone;
		// dialog 0 is left as built.
		if (id == 1 && !TextUtils.isEmpty(errorDetails)) {
			((AlertDialog) dialog).setMessage(errorMessage + "\n\n" + errorDetails + ".");
		} else if (id != 0) {
			((AlertDialog) dialog).setMessage(errorMessage);
		}
	}
}
