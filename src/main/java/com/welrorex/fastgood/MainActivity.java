/*
 * Acts as the Unity activity and receives SGAssetManager purchase, verify and owned-product query
 * callbacks, passing their outcomes to Unity through SGCross. A verified purchase is reported with
 * BILLING_RESPONSE_RESULT_OK, and failed purchases and failed verifications pass their own error
 * codes through. Purchase success itself is only logged, so Unity hears of a successful purchase
 * only after verification. Query results become OnRestoreComplete messages. SGCross casts this
 * activity to both listener interfaces, so dropping either implements clause breaks those casts.
 */
package com.welrorex.fastgood;

import com.jallenor.app.framework.SGUnityActivity;
import com.jallenor.asset.SGAssetManager;
import com.jallenor.asset.utils.L;
import com.jallenor.framework.unity.SGCross;
import com.jallenor.iap.googleplay.IabHelper;

import java.util.List;

import org.json.JSONObject;

public class MainActivity extends SGUnityActivity implements SGAssetManager.SGAssetManagerListener, SGAssetManager.SGQueryOwnedProductListener {
	boolean restoreSuccess = false;
	
	@Override
	public void onIAPProductPurchaseSucceeded(String productID) {
		L.l("onIAPProductPurchaseSucceeded productID:" + productID);
	}

	@Override
	public void onIAPProductPurchaseFailed(String productID, int errorCode) {
		L.l("onIAPProductPurchaseFailed productID:" + productID + "errorCode :" + errorCode);
		SGCross.PurchaseCompleteCallback(productID, errorCode);
	}

	@Override
	public void onIAPProductRestoreSucceeded(String productID, JSONObject assetDataJson) {
		restoreSuccess = true;
		// assetDataJson must be non-null here, since toString is called on it.
		L.l("onIAPProductRestoreSucceeded productID:" + productID + "assetDataJson :" + assetDataJson.toString());
	}

	@Override
	public void onIAPProductsRestoreSucceeded() {
		restoreSuccess = true;
	}

	@Override
	public void onIAPProductsRestoreFailed(int errorCode) {
		restoreSuccess = false;
	}

	@Override
	public void onIAPProductVerifySucceeded(String productID, JSONObject assetDataJson) {
		L.l("onIAPProductVerifySucceeded productID:" + productID + "assetDataJson :" + assetDataJson.toString());
        // BILLING_RESPONSE_RESULT_OK is what SGCross maps to the success code "1".
        SGCross.PurchaseCompleteCallback(productID, IabHelper.BILLING_RESPONSE_RESULT_OK);
	}

	@Override
	public void onIAPProductVerifyFailed(String productID, int errorCode) {
		L.l("onIAPProductVerifyFailed productID:" + productID + "errorCode :" + errorCode);
		SGCross.PurchaseCompleteCallback(productID, errorCode);
	}

	@Override
	public void onQuerySucceeded(List<String> productIDs) {
		L.l("onQuerySucceeded productIDs:" + productIDs.toString());
		// Each product id is joined into one comma-separated pids value.
		SGCross.RestoredSucceeded(productIDs);
	}

	@Override
	public void onQueryFailed(int errorCode) {
		L.l("onQuerySucceeded errorCode:" + errorCode);
		SGCross.RestoredFailed(errorCode);
	}
	

}
