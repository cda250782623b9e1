/*
 * A process-wide singleton in front of SGGoogleIAPService. getSharedInstance builds it once, and
 * it makes itself the service's serviceListener. start, purchaseIAPProduct and queryOwnedProducts
 * pass calls down to the service, and each purchase, restore and verify callback from the service
 * goes out to every listener added with addListener. Listeners sit in a CopyOnWriteArrayList, so
 * one can be added while a callback loop runs without breaking that loop; the running loop sees
 * the list as it was when it began.
 */
package com.jallenor.asset;

import android.content.Context;

import com.jallenor.asset.service.SGGoogleIAPService;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.json.JSONObject;

/**
 * The one manager of the plug-in's purchases: it starts and asks SGGoogleIAPService, and passes
 * what the service hears on to its listeners.
 */
public class SGAssetManager implements SGGoogleIAPService.HSIAPServiceListener {

	private static SGAssetManager sharedInstance = null;

	private final SGGoogleIAPService iapService;
	private final List<SGAssetManagerListener> listeners = new CopyOnWriteArrayList<SGAssetManagerListener>();

	public static synchronized SGAssetManager getSharedInstance(Context context) {
		if (sharedInstance == null) {
			sharedInstance = new SGAssetManager(context);
		}
		return sharedInstance;
	}

	private SGAssetManager(Context context) {
		iapService = SGGoogleIAPService.getSharedInstance(context);
		// Assigning the field replaces any listener set earlier on the shared service, so from
		// here on this manager receives its callbacks.
		iapService.serviceListener = this;
	}

	public void start(ArrayList<String> needConsumeProducts, ArrayList<String> noNeedConsumeProducts,
			String bundleId, Integer appId, String deviceId) {
		// The arguments are reordered into the service's own order, with appId and deviceId first
		// and bundleId last.
		iapService.start(appId, deviceId, needConsumeProducts, noNeedConsumeProducts, bundleId);
	}

	public void addListener(SGAssetManagerListener listener) {
		// contains compares with equals, so adding the same listener twice leaves one entry, and
		// that listener is called once per event.
		if (!listeners.contains(listener)) {
			listeners.add(listener);
		}
	}

	public void purchaseIAPProduct(String productID) {
		iapService.purchase(productID);
	}

	public void queryOwnedProducts(SGQueryOwnedProductListener queryOwnedProductListener) {
		iapService.queryOwnedProducts(queryOwnedProductListener);
	}

	@Override
	public void onIAPProductPurchaseSucceeded(String productID) {
		// Each forwarding loop runs on the thread the service calls back on, and it calls the
		// listeners in the order they were added.
		for (SGAssetManagerListener listener : listeners) {
			listener.onIAPProductPurchaseSucceeded(productID);
		}
	}

	@Override
	public void onIAPProductPurchaseFailed(String productID, int errorCode) {
		for (SGAssetManagerListener listener : listeners) {
			listener.onIAPProductPurchaseFailed(productID, errorCode);
		}
	}

	@Override
	public void onIAPProductsRestoreSucceeded() {
		for (SGAssetManagerListener listener : listeners) {
			listener.onIAPProductsRestoreSucceeded();
		}
	}

	@Override
	public void onIAPProductsRestoreFailed(int errorCode) {
		for (SGAssetManagerListener listener : listeners) {
			listener.onIAPProductsRestoreFailed(errorCode);
		}
	}

	@Override
	public void onIAPProductVerifySucceeded(String productID, JSONObject verifyResult) {
		for (SGAssetManagerListener listener : listeners) {
			listener.onIAPProductVerifySucceeded(productID, verifyResult);
		}
	}

	@Override
	public void onIAPProductVerifyFailed(String productID, int errorCode) {
		for (SGAssetManagerListener listener : listeners) {
			listener.onIAPProductVerifyFailed(productID, errorCode);
		}
	}

	/**
	 * The callbacks that the manager passes on; each runs on whatever thread the service used to
	 * call the manager.
	 */
	public interface SGAssetManagerListener {
		void onIAPProductPurchaseSucceeded(String productID);

		void onIAPProductPurchaseFailed(String productID, int errorCode);

		void onIAPProductRestoreSucceeded(String productID, JSONObject assetDataJson);

		void onIAPProductsRestoreSucceeded();

		void onIAPProductsRestoreFailed(int errorCode);

		void onIAPProductVerifySucceeded(String productID, JSONObject assetDataJson);

		void onIAPProductVerifyFailed(String productID, int errorCode);
	}

	public interface SGQueryOwnedProductListener {
		void onQuerySucceeded(List<String> productIDs);

		void onQueryFailed(int errorCode);
	}

	public enum SGAssetPurchaseType {
	}
}
