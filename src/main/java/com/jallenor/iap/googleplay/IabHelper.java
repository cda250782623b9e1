/*
 * Drives Google Play billing through the bound IInAppBillingService. startSetup must end in
 * success before the other calls, since they use the service that it stores. launchPurchaseFlow
 * and launchSubscriptionPurchaseFlow start Google Play's screen and remember the flow until the
 * host activity passes the result to handleActivityResult. queryInventoryAsync pages through owned
 * purchases on a worker thread and answers on the main thread, and consumeSync consumes one
 * purchase. asyncInProgress is set while a flow or query runs, and callers check isInProgress
 * before starting another.
 */
package com.jallenor.iap.googleplay;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentSender;
import android.content.ServiceConnection;
import android.content.pm.ResolveInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.IBinder;
import android.os.Looper;
import android.os.RemoteException;
import android.text.TextUtils;

import com.android.vending.billing.IInAppBillingService;
import com.jallenor.asset.utils.L;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;

/**
 * Google Play In-app Billing, API version 3, through the billing service of the Google Play app.
 * One purchase flow or inventory query runs at a time.
 */
public class IabHelper {
	/**
	 * Google Play's own codes are zero and up, while the codes this helper makes below are
	 * negative, so the two sets can't collide.
	 */
	public static final int BILLING_RESPONSE_RESULT_OK = 0;
	public static final int BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE = 3;

	public static final int IABHELPER_USER_CANCELLED = -1005;
	public static final int IABHELPER_UNKNOWN_ERROR = -1008;

	public static final String ITEM_TYPE_INAPP = "inapp";
	public static final String ITEM_TYPE_SUBS = "subs";

	private static final int API_VERSION = 3;
	private static final String BILLING_BIND_ACTION = "com.android.vending.billing.InAppBillingService.BIND";
	private static final String GOOGLE_PLAY_PACKAGE_NAME = "com.android.vending";

	private static final String RESPONSE_CODE = "RESPONSE_CODE";
	private static final String RESPONSE_BUY_INTENT = "BUY_INTENT";
	private static final String RESPONSE_INAPP_PURCHASE_DATA = "INAPP_PURCHASE_DATA";
	private static final String RESPONSE_INAPP_SIGNATURE = "INAPP_DATA_SIGNATURE";
	private static final String RESPONSE_INAPP_PURCHASE_DATA_LIST = "INAPP_PURCHASE_DATA_LIST";
	private static final String RESPONSE_INAPP_SIGNATURE_LIST = "INAPP_DATA_SIGNATURE_LIST";
	private static final String INAPP_CONTINUATION_TOKEN = "INAPP_CONTINUATION_TOKEN";

	private final Context context;
	/**
	 * queryInventoryAsync posts its answer through this handler so that the listener always runs
	 * on the main thread.
	 */
	private final Handler mainHandler = new Handler(Looper.getMainLooper());
	/**
	 * Created on the first query and reused afterwards, so all queries run one after another on a
	 * single thread.
	 */
	private Handler queryHandler = null;
	/**
	 * Set when the service connects and cleared when it disconnects; null before setup.
	 */
	private IInAppBillingService service = null;
	/**
	 * True only after a connection whose isBillingSupported answered OK; a disconnect resets it to
	 * false.
	 */
	private boolean setupDone = false;
	private boolean asyncInProgress = false;

	// the purchase flow waiting for Google Play's answer
	private int requestCode;
	/**
	 * Copied into the Purchase that handleActivityResult builds.
	 */
	private String purchasingItemType;
	/**
	 * Non-null exactly while a flow waits; handleActivityResult treats null as meaning no flow and
	 * ignores the result.
	 */
	private OnIabPurchaseFinishedListener purchaseListener = null;

	public interface OnIabSetupFinishedListener {
		void onIabSetupFinished(IabResult result);
	}

	public interface OnIabPurchaseFinishedListener {
		void onIabPurchaseFinished(IabResult result, Purchase info);
	}

	public interface QueryInventoryFinishedListener {
		void onQueryInventoryFinished(IabResult result, Inventory inv);
	}

	public IabHelper(Context context) {
		// Keeping only the application context means the helper holds no activity that could be
		// destroyed while it lives.
		this.context = context.getApplicationContext();
	}

	/**
	 * Binds to Google Play's billing service and checks that it supports billing here. Fails with
	 * billing unavailable when no billing service resolves.
	 */
	public void startSetup(final OnIabSetupFinishedListener listener) {
		// setPackage limits the intent to Google Play's package, so only its billing service can
		// answer the bind.
		Intent serviceIntent = new Intent(BILLING_BIND_ACTION).setPackage(GOOGLE_PLAY_PACKAGE_NAME);
		// An empty list means no billing service is installed, and the check below then reports
		// billing unavailable without binding.
		List<ResolveInfo> services = context.getPackageManager().queryIntentServices(serviceIntent, 0);
		ServiceConnection connection = new ServiceConnection() {
			@Override
			public void onServiceConnected(ComponentName name, IBinder binder) {
				// asInterface wraps the binder in the AIDL proxy; calls on it are remote and may
				// throw RemoteException.
				service = IInAppBillingService.Stub.asInterface(binder);
				int response;
				try {
					// Only the inapp type is checked here; subscription support is not asked
					// about.
					response = service.isBillingSupported(API_VERSION, context.getPackageName(), ITEM_TYPE_INAPP);
				} catch (RemoteException e) {
					response = IABHELPER_UNKNOWN_ERROR;
				}
				// Any answer other than OK, including the IABHELPER_UNKNOWN_ERROR that a
				// RemoteException becomes, leaves setup not done, and that code goes to the
				// listener.
				setupDone = response == BILLING_RESPONSE_RESULT_OK;
				// Android delivers onServiceConnected on the main thread, so the listener runs
				// there.
				listener.onIabSetupFinished(new IabResult(response,
						setupDone ? "Setup successful." : "Billing v" + API_VERSION + " not supported."));
			}

			@Override
			public void onServiceDisconnected(ComponentName name) {
				// After a disconnect the helper can't be used until setup succeeds again. Android
				// may reconnect and call onServiceConnected, which runs the support check and the
				// listener once more.
				service = null;
				setupDone = false;
			}
		};
		// The || chain stops early, so bindService is tried only when a service resolved. Either
		// failure reports BILLING_UNAVAILABLE at once on the caller's thread; after a successful
		// bind the listener is called later, from onServiceConnected.
		if (services == null || services.isEmpty()
				|| !context.bindService(serviceIntent, connection, Context.BIND_AUTO_CREATE)) {
			listener.onIabSetupFinished(new IabResult(BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE,
					"Billing service unavailable on device."));
		}
	}

	public boolean isSetup() {
		return setupDone;
	}

	/** True while a purchase flow or an inventory query runs. */
	public boolean isInProgress() {
		return asyncInProgress;
	}

	public void launchPurchaseFlow(Activity act, String sku, int requestCode,
			OnIabPurchaseFinishedListener listener, String extraData) {
		launchFlow(act, sku, ITEM_TYPE_INAPP, requestCode, listener, extraData);
	}

	public void launchSubscriptionPurchaseFlow(Activity act, String sku, int requestCode,
			OnIabPurchaseFinishedListener listener, String extraData) {
		launchFlow(act, sku, ITEM_TYPE_SUBS, requestCode, listener, extraData);
	}

	/** Starts Google Play's purchase screen for result, with extraData as developer payload. */
	private void launchFlow(Activity act, String sku, String itemType, int requestCode,
			OnIabPurchaseFinishedListener listener, String extraData) {
		// The flow's state is stored before the remote call so that handleActivityResult can match
		// the answer; if starting fails, the state is cleared again below.
		asyncInProgress = true;
		this.requestCode = requestCode;
		purchasingItemType = itemType;
		purchaseListener = listener;
		IabResult failure;
		try {
			Bundle buyIntentBundle = service.getBuyIntent(API_VERSION, context.getPackageName(), sku, itemType, extraData);
			int response = buyIntentBundle.getInt(RESPONSE_CODE);
			if (response == BILLING_RESPONSE_RESULT_OK) {
				PendingIntent pendingIntent = buyIntentBundle.getParcelable(RESPONSE_BUY_INTENT);
				// The purchase screen answers to act's onActivityResult with this requestCode, and
				// the host must pass it to handleActivityResult to finish the flow.
				act.startIntentSenderForResult(pendingIntent.getIntentSender(), requestCode, new Intent(), 0, 0, 0);
				// Returns with the flow still pending; the listener is called later, from
				// handleActivityResult.
				return;
			}
			failure = new IabResult(response, "Unable to buy item " + sku);
		} catch (RemoteException | IntentSender.SendIntentException e) {
			failure = new IabResult(IABHELPER_UNKNOWN_ERROR, "Failed to start the purchase of " + sku + ": " + e);
		}
		// Any failure to start ends the flow at once: the state is cleared, then the listener is
		// called synchronously with a null purchase.
		purchaseListener = null;
		asyncInProgress = false;
		listener.onIabPurchaseFinished(failure, null);
	}

	/**
	 * Turns Google Play's answer to the purchase flow with this requestCode into a result and, when
	 * paid, the purchase. False when no such flow waits.
	 */
	public boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
		// A result for another request, say requestCode 2 while the flow used 1, returns false and
		// leaves the pending flow in place, so the host can handle that result elsewhere.
		if (requestCode != this.requestCode || purchaseListener == null) {
			return false;
		}
		// The state is cleared before the listener runs, so the listener may start a new flow.
		OnIabPurchaseFinishedListener listener = purchaseListener;
		purchaseListener = null;
		asyncInProgress = false;

		Purchase purchase = null;
		IabResult result;
		// A missing RESPONSE_CODE extra counts as OK, and a null intent counts as an unknown
		// error. For example, RESULT_OK with purchase data but no code extra ends in success.
		int response = data == null ? IABHELPER_UNKNOWN_ERROR : data.getIntExtra(RESPONSE_CODE, BILLING_RESPONSE_RESULT_OK);
		// RESULT_OK with an OK code parses the purchase. RESULT_OK with any other code passes that
		// code on. RESULT_CANCELED becomes IABHELPER_USER_CANCELLED whatever code the intent
		// holds, and any other result code is an unknown error.
		if (resultCode == Activity.RESULT_OK && response == BILLING_RESPONSE_RESULT_OK) {
			try {
				purchase = new Purchase(purchasingItemType, data.getStringExtra(RESPONSE_INAPP_PURCHASE_DATA),
						data.getStringExtra(RESPONSE_INAPP_SIGNATURE));
				result = new IabResult(BILLING_RESPONSE_RESULT_OK, "Success");
			} catch (JSONException | NullPointerException e) {
				result = new IabResult(IABHELPER_UNKNOWN_ERROR, "Failed to parse the purchase data: " + e);
			}
		} else if (resultCode == Activity.RESULT_OK) {
			result = new IabResult(response, "Problem purchasing item.");
		} else if (resultCode == Activity.RESULT_CANCELED) {
			result = new IabResult(IABHELPER_USER_CANCELLED, "User canceled.");
		} else {
			result = new IabResult(IABHELPER_UNKNOWN_ERROR, "Unknown purchase response, resultCode " + resultCode);
		}
		L.l("handleActivityResult: " + result.getResponse() + " " + result.getMessage());
		listener.onIabPurchaseFinished(result, purchase);
		// True means the result belonged to this helper and its listener has been called.
		return true;
	}

	/** Reads the owned inapp and subs purchases off the main thread and answers on it. */
	public void queryInventoryAsync(final QueryInventoryFinishedListener listener) {
		// Set on the caller's thread and cleared on the main thread just before the listener runs,
		// so isInProgress stays true for the whole query.
		asyncInProgress = true;
		if (queryHandler == null) {
			HandlerThread queryThread = new HandlerThread("IabHelper");
			queryThread.start();
			queryHandler = new Handler(queryThread.getLooper());
		}
		queryHandler.post(new Runnable() {
			@Override
			public void run() {
				// One Inventory receives both item types, inapp purchases first.
				final Inventory inventory = new Inventory();
				IabResult queried;
				try {
					int response = queryPurchases(inventory, ITEM_TYPE_INAPP);
					// Subs are queried only when inapp succeeded. Otherwise the inapp code is the
					// result, and the inventory holds the inapp pages read before the failure.
					if (response == BILLING_RESPONSE_RESULT_OK) {
						response = queryPurchases(inventory, ITEM_TYPE_SUBS);
					}
					queried = new IabResult(response, "Inventory refresh: " + response);
				} catch (RemoteException | JSONException e) {
					// A RemoteException or bad purchase JSON fails the whole query, but purchases
					// already added stay in the inventory that goes to the listener.
					queried = new IabResult(IABHELPER_UNKNOWN_ERROR, "Error refreshing inventory: " + e);
				}
				final IabResult result = queried;
				mainHandler.post(new Runnable() {
					@Override
					public void run() {
						asyncInProgress = false;
						listener.onQueryInventoryFinished(result, inventory);
					}
				});
			}
		});
	}

	/**
	 * Reads every page of one item type into inventory. Returns Google Play's code at the first
	 * page that isn't OK, or OK after the last page.
	 */
	private int queryPurchases(Inventory inventory, String itemType) throws RemoteException, JSONException {
		String continuationToken = null;
		// The first request goes with a null token, and each answer carries the next page's token;
		// an empty or missing token ends the loop. With two pages, the first answer gives a token
		// and the second gives none, so there are two calls.
		do {
			Bundle owned = service.getPurchases(API_VERSION, context.getPackageName(), itemType, continuationToken);
			int response = owned.getInt(RESPONSE_CODE);
			if (response != BILLING_RESPONSE_RESULT_OK) {
				return response;
			}
			ArrayList<String> purchaseData = owned.getStringArrayList(RESPONSE_INAPP_PURCHASE_DATA_LIST);
			ArrayList<String> signatures = owned.getStringArrayList(RESPONSE_INAPP_SIGNATURE_LIST);
			// The data and signature lists are matched by index: element i of each describes the
			// same purchase.
			for (int i = 0; i < purchaseData.size(); i++) {
				inventory.addPurchase(new Purchase(itemType, purchaseData.get(i), signatures.get(i)));
			}
			continuationToken = owned.getString(INAPP_CONTINUATION_TOKEN);
		} while (!TextUtils.isEmpty(continuationToken));
		return BILLING_RESPONSE_RESULT_OK;
	}

	/** Consumes the purchase on the calling thread, so that its product can be bought again. */
	public IabResult consumeSync(Purchase purchase) {
		IabResult result;
		try {
			// The purchase is named by its token alone, and a response other than OK comes back in
			// the result rather than being thrown.
			int response = service.consumePurchase(API_VERSION, context.getPackageName(), purchase.getToken());
			result = new IabResult(response, "Consume " + purchase.getSku() + ": " + response);
		} catch (RemoteException e) {
			result = new IabResult(IABHELPER_UNKNOWN_ERROR, "Error consuming " + purchase.getSku() + ": " + e);
		}
		L.l(result.getMessage());
		return result;
	}
}
