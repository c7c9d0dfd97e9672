/*
 * Hosts a WebView upsell page and runs the in-app purchase flow the page asks for, as a helper
 * driven by an activity that must implement ResultCallback. The host is expected to call
 * createView, then setupView (which sets up checkout billing and posts the start url), then
 * startBilling, resumeBilling, stopBilling, saveState and handleActivityResult around its
 * lifecycle, and release last. Purchase requests reach buyPremium2 on the UI thread; it parses the
 * product JSON and either asks the Amazon PurchasingManager or queues a checkout purchase or
 * consume task. Failure callbacks from each billing path post runnables that share
 * pendingProductJson and purchaseRetryCount to retry at most twice before showing an error dialog.
 */
package com.mirorix.vipre.ui.home;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.PendingIntent;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.amazon.inapp.purchasing.PurchaseResponse;
import com.amazon.inapp.purchasing.PurchasingManager;
import com.mirorix.vipre.PurchaseResponseListener;
import com.mirorix.vipre.R;
import com.mirorix.vipre.VipreApplication;
import com.mirorix.vipre.provider.DeviceProvider;
import com.mirorix.vipre.provider.ProductProvider;
import com.mirorix.vipre.provider.UserProvider;
import com.mirorix.vipre.ui.utils.DialogUtils;

import net.robotmedia.billing.BillingController;
import net.robotmedia.billing.BillingRequest;
import net.robotmedia.billing.IBillingObserver;
import net.robotmedia.billing.model.Transaction;

import org.json.JSONException;
import org.json.JSONObject;
import org.solovyev.android.checkout.bh;
import org.solovyev.android.checkout.bj;
import org.solovyev.android.checkout.bu;
import org.solovyev.android.checkout.bv;
import org.solovyev.android.checkout.cg;

/**
 * Serves as both the Amazon purchase-response listener and the billing-controller observer. Of
 * those callbacks, only a(String, PendingIntent), a(String, ResponseCode) and onPurchaseResponse2
 * do anything.
 */
public class UpsaleToPremiumFragment2 implements PurchaseResponseListener, IBillingObserver {

	/**
	 * Host activity; release sets it to null, after which getActivity returns null.
	 */
	Activity activity;

	/**
	 * Page url. It comes from the "URL" argument or saved state, UpsaleWebViewClient overwrites it
	 * on every finished page, and saveState stores it.
	 */
	String url;
	/**
	 * The host activity cast to ResultCallback; it is told vendorSku when a purchase intent
	 * starts.
	 */
	ResultCallback billingListener;

	// web
	private FrameLayout webContainer;
	/**
	 * Created in setupView and destroyed and nulled in clearWebView. postUrl2 and
	 * loadUrlOnUiThread both check it for null.
	 */
	WebView webView;
	View loadingSpinner;
	ImageView navigateBackButton;
	ImageView navigateForwardButton;

	// in app billing
	org.solovyev.android.checkout.a checkout;
	/**
	 * Taken from the application in setupInAppBilling and queried by product type in buyPremium2.
	 */
	bh inventory;

    VipreApplication application;
	/**
	 * Set by the constructor or overwritten from saved state. It gates purchase requests, the
	 * user-agent suffix and the webview version check.
	 */
	boolean inAppBillingSupported;
	/**
	 * In buyPremium2 it selects the Amazon library over checkout. Together with
	 * inAppBillingSupported it also gates Amazon observer registration and purchase restore.
	 */
	private boolean amazonBilling;

	/**
	 * The WebView's own user agent, captured before the billing suffix is added;
	 * checkWebViewCompat2 parses it.
	 */
	private String defaultUserAgent;

	private JavaScriptCallback javaScriptCallback;
	// dialog
	private AlertDialog upgradeDialog = null;

	/**
	 * Read from R.bool.debug; logDebug and logDebugWithException write nothing unless it is true.
	 */
	private boolean debug;
	
	/**
	 * Product JSON of the purchase in progress. It is set only after the JSON parses, so the error
	 * runnables retry only requests that parsed.
	 */
	String pendingProductJson;
	/**
	 * Retry counter shared by the three purchase-error runnables; each resets it to 0 unless it is
	 * retrying.
	 */
	int purchaseRetryCount;
    /**
     * Vendor SKU of the latest parsed product, reported to billingListener when a purchase intent
     * starts.
     */
    String vendorSku;


    /**
     * Wrapped by JavaScriptCallback in setupView and nulled by clearWebView.
     */
    BuyPremiumCallback purchaseCallback = new BuyPremiumCallbackImpl(this);

	/**
	 * Drives the spinner, url tracking and arrow visibility during page loads; release drops it.
	 */
	private WebViewClient webViewClient = new UpsaleWebViewClient(this);

	/**
	 * Reads the debug flag from resources and requires the activity to be a ResultCallback,
	 * rethrowing the cast failure with a message.
	 */
	public UpsaleToPremiumFragment2 (Activity activity, boolean inAppBillingSupported, boolean amazonBillingSupported) {
		this.activity = activity;
		this.application = (VipreApplication) this.activity.getApplication();
		this.inAppBillingSupported = inAppBillingSupported;
		this.amazonBilling = amazonBillingSupported;
		this.debug = activity.getResources().getBoolean(R.bool.debug);

		try {
			this.billingListener = (ResultCallback) activity;
		} catch (ClassCastException e) {
			throw new ClassCastException(activity.toString() + " must implement IStartInAppBillingListener");
		}
	}

	public Activity getActivity() {
		return activity;
	}

	void logDebug(String tag, String s) {
		if (debug) 
			Log.d(tag, s);
	}

	private void logDebugWithException(String tag, String s, Exception e) {
		if (debug) 
			Log.d(tag, s, e);
	}

	/**
	 * Inflates the upsell layout without attaching it to container and makes it fill its parent.
	 * The returned view is what setupView expects to be given.
	 */
	public View createView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		logDebug("com.mirorix.vipre.ui.home.UpsaleToPremiumFragmentImpl", "onCreateView() - enter");
		ViewGroup layout = (ViewGroup) inflater.inflate(R.layout.fragment_upsale_to_premium, container, false);
		layout.setLayoutParams(new ViewGroup.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT, 
				ViewGroup.LayoutParams.MATCH_PARENT));
		logDebug("com.mirorix.vipre.ui.home.UpsaleToPremiumFragmentImpl", "onCreateView() - exit");
		return layout;
	}

	/**
	 * Needs the view from createView, because it looks up the web container, spinner and arrow
	 * buttons in it. It sets up billing before anything else and ends by posting the start url.
	 */
	public void setupView( Bundle savedInstanceState,  View v,  Bundle arguments) {
		logDebug("com.mirorix.vipre.ui.home.UpsaleToPremiumFragmentImpl", "onActivityCreated() - enter");
		Context context = getActivity().getApplicationContext();
		ContentResolver cr = context.getContentResolver();

		UserProvider user = UserProvider.loadLocalUser(cr);
		DeviceProvider device = DeviceProvider.getDevice(cr);
		setupInAppBilling();

		if (savedInstanceState == null) {
			// On first creation of the view, the arguments bundle may
			// carry the page url.
			if (arguments != null) {
				this.url = arguments.getString("URL");
			}
		} else {
			// Restoring also overwrites both billing flags that were passed to the constructor.
			restoreState4(savedInstanceState);
		}

		webView = new WebView(getActivity());
		webContainer = (FrameLayout) v.findViewById(R.id.web_container);
		webContainer.addView(webView);
		navigateBackButton = (ImageView) v.findViewById(R.id.navigate_back);
		navigateForwardButton = (ImageView) v.findViewById(R.id.navigate_forward);

		navigateBackButton.setOnClickListener(new NavigateBackClickListener(this));
		navigateForwardButton.setOnClickListener(new NavigateForwardClickListener(this));


		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE); 
		NetworkInfo activeNetwork = cm.getActiveNetworkInfo();
		boolean isConnected = activeNetwork != null && activeNetwork.isConnected();

		// Offline always wins over a passed url. The ticker panel is used only when the device is
		// online and url is null or empty.
		String startUrl;
		if (!isConnected) {
			// if there's no connection load the bundled local html
			startUrl = "file:///android_asset/vipre.html";
		} else if (!TextUtils.isEmpty(url)) {
			// if passed in url, load passed in url
			startUrl = url;
		} else {
			// if no passed url, load from ticker panel
			String 	ticker_panel = device.getTickerPanelUrl();
			// Example: panel P, access token T and device id D give P?access_token=T&device_id=D.
			startUrl = ticker_panel + "?access_token="
					+ user.getAccessToken() + "&device_id=" + device.getDeviceId();
		}

		loadingSpinner = v.findViewById(R.id.loading_spinner);
		webView.setWebViewClient(webViewClient);
		webView.setWebChromeClient(new AppCacheChromeClient());
		webView.getSettings().setDomStorageEnabled(true);
		webView.getSettings().setAppCachePath("/data/data/com.mirorix.vipre/cache");
		webView.getSettings().setAllowFileAccess(true);
		webView.getSettings().setAppCacheEnabled(true);
		webView.getSettings().setAppCacheMaxSize( 2 * 1024 * 1024 ); // 2MB
		webView.getSettings().setCacheMode( WebSettings.LOAD_DEFAULT );

		javaScriptCallback = new JavaScriptCallback( purchaseCallback );
		// Exposes javaScriptCallback, which wraps purchaseCallback, to page scripts as the global
		// object Android.
		webView.addJavascriptInterface(javaScriptCallback, "Android");

		// Captured before the suffix is added, so the version check sees the WebView's own agent.
		defaultUserAgent = webView.getSettings().getUserAgentString();
		// Example: agent A becomes "A (In-App Billing Supported)" or "A (In-App Billing NOT
		// Supported)", so pages can read the billing state from the user agent.
		webView.getSettings().setUserAgentString(defaultUserAgent + " (In-App Billing" + (inAppBillingSupported ? "" : " NOT") + " Supported)");
		logDebug("com.mirorix.vipre.ui.home.UpsaleToPremiumFragmentImpl", "userAgentString=" + webView.getSettings().getUserAgentString());
		// Posted rather than loaded directly. JavaScript and zoom settings are applied in
		// loadUrlOnUiThread just before the load.
		postUrl2(startUrl);

		logDebug("com.mirorix.vipre.ui.home.UpsaleToPremiumFragmentImpl", "onActivityCreated() - exit");
	}

	/**
	 * Put up a dialog if we detect a chrome 53 webview
	 */
	private void checkWebViewCompat2() {
		// Runs only on API level 25 (N_MR1) or later, and only when the agent contains "chrome" in
		// any case. Any parse failure, such as a missing slash, is logged and ignored.
		logDebug("com.mirorix.vipre.ui.home.UpsaleToPremiumFragmentImpl", "checkWebViewCompat() - enter");
		// only when the user agent mentions chrome
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N_MR1 && defaultUserAgent != null
		    && defaultUserAgent.toLowerCase().contains("chrome")) {
			// extract info related to webview version from the user agent string
			try {
				// this line parses out version string for chrome
				int chromeIndex = defaultUserAgent.toLowerCase().indexOf("chrome");
				// Example: "... Chrome/53.0.2785.124 Mobile Safari/537.36" gives
				// "Chrome/53.0.2785.124" after the space split, "53.0.2785.124" after the slash
				// split, and major version 53.
				String chromeStr = defaultUserAgent.substring(chromeIndex);
				String chromeVerStr = chromeStr.split(" ")[0];  // split on the space that occurs before the next word (i.e. safari)
				String versionNumber = chromeVerStr.split("/")[1]; //remove the string "chrome/"
				logDebug("com.mirorix.vipre.ui.home.UpsaleToPremiumFragmentImpl",
				         "checkWebViewCompat() - chrome version: " + versionNumber);

				// prompt user to upgrade webiview (aka chrome)
				int versionNum = Integer.parseInt(versionNumber.split("\\.")[0]); // major version, e.g. 53 from 53.0.2302.48
				// Only major version 53 prompts; every other version passes without a dialog.
				if (versionNum == 53) {
					showUpgradeChromeDialog();
				}
			} catch (Exception e) {
				// ignore exceptions if we can't parse the version string
				logDebug("com.mirorix.vipre.ui.home.UpsaleToPremiumFragmentImpl",
				         "checkWebViewCompat() - exception occured: " + e.getMessage());
			}
		}
		logDebug("com.mirorix.vipre.ui.home.UpsaleToPremiumFragmentImpl", "checkWebViewCompat() - exit");
	}

	/**
	 * Keeps the dialog in upgradeDialog so that dismissUpgradeDialog and saveState can close it;
	 * the returned dialog is then shown explicitly.
	 */
	private void showUpgradeChromeDialog() {
		logDebug("com.mirorix.vipre.ui.home.UpsaleToPremiumFragmentImpl", "upgradeChromeWebviewDialog() - enter");
		upgradeDialog = DialogUtils.showOkDialog(getActivity(), R.drawable.ic_dialog_vipre,
				R.string.webview_dialog_outdated_title, R.string.webview_dialog_outdated_message,
				new DismissDialogClickListener(this));
		upgradeDialog.show();
		logDebug("com.mirorix.vipre.ui.home.UpsaleToPremiumFragmentImpl", "upgradeChromeWebviewDialog() - exit");
	}

	/**
	 * The null check makes a second call do nothing. Clearing the field keeps saveState from
	 * touching a dialog that is already dismissed.
	 */
	final void dismissUpgradeDialog() {
		if(upgradeDialog != null) {
			upgradeDialog.dismiss();
			upgradeDialog = null;
		}
	}

	/**
	 * Builds the checkout object for this activity from the application's checkout, calls f,
	 * registers an UpsalePurchaseListener through a, and fetches the inventory. buyPremium2,
	 * purchase2, consume2, handleActivityResult and release all use what this sets.
	 */
	public void setupInAppBilling() {
		logDebug("com.mirorix.vipre.ui.home.UpsaleToPremiumFragmentImpl", "setupInAppBilling");
		// setup in-app billing
		checkout = org.solovyev.android.checkout.aj.a(activity, application.getCheckout());
		checkout.f();
		checkout.a(new UpsalePurchaseListener(this));
		inventory = this.application.getBillingRequests();
	}

	// -----
	// life cycle and webview stuff

	public void startBilling( ) {
		logDebug("com.mirorix.vipre.ui.home.UpsaleToPremiumFragmentImpl", "onStart() - enter");
		if (inAppBillingSupported && amazonBilling) {
			this.application.addAmazonObserver(this);
		}
		logDebug("com.mirorix.vipre.ui.home.UpsaleToPremiumFragmentImpl", "onStart() - exit");
	}

	/**
	 * With Amazon billing it restores Amazon purchases. Without in-app billing it runs the webview
	 * check, which can show the upgrade dialog again on every resume.
	 */
	public void resumeBilling( ) {
		logDebug("com.mirorix.vipre.ui.home.UpsaleToPremiumFragmentImpl", "onResume() - enter");
		if (inAppBillingSupported && amazonBilling) {
			this.application.restoreAmazonPurchases();
		}

		if(!inAppBillingSupported) {
			checkWebViewCompat2();    // offer a webview update if an outdated one is detected
		}
		logDebug("com.mirorix.vipre.ui.home.UpsaleToPremiumFragmentImpl", "onResume() - exit");
	}

	public void pause() {
	}

	/**
	 * Removes the observer under the same flag test that startBilling used.
	 */
	public void stopBilling( ) {
		logDebug("com.mirorix.vipre.ui.home.UpsaleToPremiumFragmentImpl", "onStop() - enter");
		if (inAppBillingSupported && amazonBilling) {
			this.application.removeAmazonObserver(this);
		}
		logDebug("com.mirorix.vipre.ui.home.UpsaleToPremiumFragmentImpl", "onStop() - exit");
	}

	/**
	 * Detaches the WebView from its container before clearWebView destroys it, drops view and
	 * listener references, then calls b and a on checkout. It needs setupView to have run and must
	 * not run twice, because it dereferences fields that it then nulls.
	 */
	public void release() {
		logDebug("com.mirorix.vipre.ui.home.UpsaleToPremiumFragmentImpl", "onDestroy() - enter");
		webContainer.removeView(webView);
		webContainer = null;
		webViewClient = null;
		clearWebView();

		loadingSpinner = null;
		navigateBackButton.setOnClickListener(null);
		navigateBackButton = null;
		navigateForwardButton.setOnClickListener(null);
		navigateForwardButton = null;
		activity = null;
		billingListener = null;

		checkout.b();
		checkout.a();

		logDebug("com.mirorix.vipre.ui.home.UpsaleToPremiumFragmentImpl", "onDestroy() - exit");
	}

	/**
	 * Synchronized with postUrl2 and loadUrlOnUiThread, so a posted load sees either the live
	 * WebView or null. It clears data, turns JavaScript off, stops loading and detaches the
	 * clients before destroy, then drops the WebView and both callbacks.
	 */
	private synchronized void clearWebView() {
		if (webView != null) {
			webView.clearFormData();
			webView.clearCache(true);
			webView.clearHistory();
			webView.clearView();
			webView.freeMemory();
			webView.getSettings().setJavaScriptEnabled(false);
			webView.stopLoading();
			webView.setWebViewClient(null);
			webView.setWebChromeClient(null);
			webView.destroy();
			webView = null;
			javaScriptCallback = null;
			purchaseCallback = null;
		}
	}

	/**
	 * Logs even when debug is false. A failure from the superclass finalizer is printed, not
	 * rethrown.
	 */
	@Override
	public void finalize() {
		Log.d("com.mirorix.vipre.ui.home.UpsaleToPremiumFragmentImpl", "finalize()");
		try {
			super.finalize();
		} catch (Throwable e) {
			e.printStackTrace();
		}
	}

	/**
	 * Clears pendingProductJson first and sets it again only after the JSON parses. Amazon billing
	 * starts a purchase by vendor SKU. For checkout, when p.b is true, a null result from p.a or
	 * any subscription goes to purchase2; otherwise a non-null purchase.g goes to consume2.
	 * Nothing is requested when p.b is false or purchase.g is null.
	 */
	void buyPremium2 (String productJson) {
		pendingProductJson = null;
		try{
			ProductProvider product = ProductProvider.fromJson(new JSONObject(productJson));
			vendorSku = product.getVendorSku();
			// Example: type "subscription" maps to "subs"; any other type, null included, maps to
			// "inapp".
			final String productType = "subscription".equals(product.getType()) ? "subs" : "inapp";

			logDebug("com.mirorix.vipre.ui.home.UpsaleToPremiumFragmentImpl",
			         "buyPremium() - vendor_sku: " + vendorSku + ", product_type: " + productType);

			pendingProductJson = productJson;

			if (amazonBilling) {
				PurchasingManager.initiatePurchaseRequest(vendorSku);
			} else {
				// payload identifying the device
				Context context = getActivity().getApplicationContext();
				ContentResolver cr = context.getContentResolver();

				DeviceProvider device = DeviceProvider.getDevice(cr);

				// Example: device id 42 gives {"device_id":42}, with the id written without
				// quotes.
				String payload = "{\"device_id\":" + device.getDeviceId()
				                 + "}";
				bj p = inventory.a().a(productType);
				if (p.b) {
					logDebug("com.mirorix.vipre.ui.home.UpsaleToPremiumFragmentImpl",
					         String.format("Product %s is supported", p.toString()));

					// an already purchased in-app item is consumed instead of bought again
					bu purchase = p.a(vendorSku, bv.PURCHASED);
					logDebug("com.mirorix.vipre.ui.home.UpsaleToPremiumFragmentImpl",
					         "Purchase data: " + (purchase == null ? "" : purchase.i));

					if(purchase == null || productType.equals("subs")) {
						purchase2(productType, vendorSku, payload);
					} else {
						if(purchase.g != null) {
							logDebug("com.mirorix.vipre.ui.home.UpsaleToPremiumFragmentImpl",
							         "buyPremium - consuming sku: " + vendorSku + " - token: " + purchase.g);
							consume2(purchase.g, new UpsaleConsumeListener( this));
						}
					}
				}
			}
		} catch (JSONException je) {
			// Only logged, and only when debug is true. pendingProductJson stays null, so no retry
			// follows.
			logDebugWithException("com.mirorix.vipre.ui.home.UpsaleToPremiumFragmentImpl", "Error converting string to JSON", je);
		}
	}

	/**
	 * Saves the current url and billing flags.
	 *
	 * @param outState
	 *            The hosting activity's outbound bundle.
	 */
	public void saveState(Bundle outState ) {
		// Dismisses a showing upgrade dialog before saving; the upgradeDialog field itself is
		// kept.
		if(upgradeDialog != null && upgradeDialog.isShowing()) {
			upgradeDialog.dismiss();
		}
		// Keys match restoreState4. Because url holds the last finished page, a restored view
		// reopens that page when online.
		outState.putString("URL", url);
		outState.putBoolean("inAppBillingSupported", inAppBillingSupported);
		outState.putBoolean("amazonBilling", amazonBilling);
	}

	/**
	 * Missing boolean keys read as false, which turns billing off.
	 */
	private void restoreState4( Bundle savedInstanceState) {
		logDebug("com.mirorix.vipre.ui.home.UpsaleToPremiumFragmentImpl", "restoreState()");
		this.url = savedInstanceState.getString("URL");
		this.inAppBillingSupported = savedInstanceState.getBoolean("inAppBillingSupported");
		this.amazonBilling = savedInstanceState.getBoolean("amazonBilling");
	}

	/**
	 * Does nothing once the WebView is gone. Otherwise it queues a LoadUrlRunnable on the WebView,
	 * so loading happens on the UI thread.
	 */
	public synchronized void postUrl2 (String url) {
		logDebug("com.mirorix.vipre.ui.home.UpsaleToPremiumFragmentImpl", "postUrl() - url= " + url);
		if (webView != null) {
			Runnable load = new LoadUrlRunnable(this, url);
			webView.post(load);
		}
	}

	/**
	 * JavaScript is enabled here, at load time, not in setupView. The null checks let a load
	 * posted before clearWebView end without effect.
	 */
	final synchronized void loadUrlOnUiThread( String url) {
		if((webView != null) && (webView.getSettings() != null)) {
			webView.getSettings().setBuiltInZoomControls(true);
			webView.getSettings().setUseWideViewPort(true);
			webView.getSettings().setLoadWithOverviewMode(true);
			webView.getSettings().setJavaScriptEnabled(true);
			webView.getSettings().setJavaScriptCanOpenWindowsAutomatically(false);
			webView.loadUrl(url);
		}
	}

    @Override
    public void a(boolean b) {

    }

    /**
     * Passes the intent to BillingController.a with the activity, then reports vendorSku from the
     * latest buyPremium2 to billingListener.
     */
    @Override
    public void a(String s, PendingIntent pendingIntent) {
		logDebug("com.mirorix.vipre.ui.home.UpsaleToPremiumFragmentImpl", "onPurchaseIntent() - startPurchaseIntent()");
		BillingController.a(getActivity(), pendingIntent, null);
		billingListener.onResult(this.vendorSku);
    }

    @Override
    public void a(String s, Transaction.PurchaseState purchaseState) {

    }

    /**
     * Logs the item and code, then moves handling to the UI thread through
     * RequestPurchaseErrorRunnable, where the retry counter and dialog are handled.
     */
    @Override
    public void a(String s, BillingRequest.ResponseCode responseCode) {
		logDebug("com.mirorix.vipre.ui.home.UpsaleToPremiumFragmentImpl", "onRequestPurchaseResponse() - itemId: " + s
				+ ", ResponseCode=" + responseCode.toString());
		getActivity().runOnUiThread(new RequestPurchaseErrorRunnable(this, responseCode));
    }

    @Override
    public void b() {

    }

	/**
	 * The receipt can be null, so the SKU is logged only when one is present. Handling then moves
	 * to the UI thread via AmazonPurchaseResponseRunnable.
	 */
	@Override
	public void onPurchaseResponse2( PurchaseResponse purchaseResponse) {
		if (purchaseResponse.getReceipt() != null) {
			logDebug("com.mirorix.vipre.ui.home.UpsaleToPremiumFragmentImpl", "Amazon onPurchaseResponse() - sku: " + purchaseResponse.getReceipt().getSku()
			         + ", ResponseCode=" + purchaseResponse.getPurchaseRequestStatus().toString());
		} else {
			logDebug("com.mirorix.vipre.ui.home.UpsaleToPremiumFragmentImpl", "Amazon onPurchaseResponse() - ResponseCode="
			         + purchaseResponse.getPurchaseRequestStatus().toString());
		}

		getActivity().runOnUiThread(new AmazonPurchaseResponseRunnable(this, purchaseResponse));
	}

	// checkout
	private void purchase2(final String type, final String sku, final String payload) {
		logDebug("com.mirorix.vipre.ui.home.UpsaleToPremiumFragmentImpl", "UpsaleToPremiumFragmentImpl::purchase()");
		checkout.b(new PurchaseTask(this, type, sku, payload));
	}

	/**
	 * buyPremium2 passes purchase.g here, wrapped in a ConsumeTask for checkout.b.
	 */
	private void consume2(final String sku, final cg listener) {
		logDebug("com.mirorix.vipre.ui.home.UpsaleToPremiumFragmentImpl", "UpsaleToPremiumFragmentImpl::consume()");
		checkout.b(new ConsumeTask(this, sku, listener));
	}

	/**
	 * Forwards the host's activity result unchanged to checkout.a.
	 */
	public void handleActivityResult(int requestCode, int resultCode, Intent data) {
		logDebug("com.mirorix.vipre.ui.home.UpsaleToPremiumFragmentImpl", "UpsaleToPremiumFragmentImpl::onActivityResult");
		checkout.a(requestCode, resultCode, data);
	}
}
