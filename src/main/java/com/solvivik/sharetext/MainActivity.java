/*
 * Receives in-app purchase and owned-product query results from the asset manager, logs each one,
 * and forwards outcomes to Unity through static SGCross calls. A purchase reaches Unity only after
 * verification or on failure, while the restore callbacks just set a flag. Unity's restore result
 * comes from the ownership query callbacks.
 */
package com.solvivik.sharetext;

import com.jallenor.app.framework.SGUnityActivity;
import com.jallenor.asset.SGAssetManager;
import com.jallenor.asset.utils.L;
import com.jallenor.framework.unity.SGCross;
import com.jallenor.iap.googleplay.IabHelper;

import java.util.List;

import org.json.JSONObject;

public class MainActivity extends SGUnityActivity implements
		SGAssetManager.SGAssetManagerListener,
        SGAssetManager.SGQueryOwnedProductListener{

	/**
	 * Set true by either restore-success callback and false when restoring fails.
	 */
	boolean restoreSuccess = false;
	
	
	@Override
	public void onIAPProductPurchaseSucceeded(String productID) {
		// Only logs; Unity is told of a success later, from onIAPProductVerifySucceeded.
		L.l("onIAPProductPurchaseSucceeded productID:" + productID);
		
	}

	@Override
	public void onIAPProductPurchaseFailed(String productID, int errorCode) {
		L.l("onIAPProductPurchaseFailed productID:" + productID+"errorCode :"+errorCode);
		// Purchase and verification failures reach Unity through the same call, told apart only by
		// the error code passed.
		SGCross.PurchaseCompleteCallback(productID, errorCode);
	}

	@Override
	public void onIAPProductRestoreSucceeded(String productID, JSONObject assetDataJson) {
		restoreSuccess = true;
		// A null assetDataJson throws here, after the flag is already true.
		L.l("onIAPProductRestoreSucceeded productID:" + productID+"assetDataJson :"+assetDataJson.toString());
		
		
	}

	@Override
	public void onIAPProductsRestoreSucceeded() {
		restoreSuccess = true;
	}

	@Override
	public void onIAPProductsRestoreFailed(int errorCode) {
		restoreSuccess = false;
	}

	/**
	 * Sends BILLING_RESPONSE_RESULT_OK, which SGCross maps to the success code "1". A null
	 * assetDataJson throws in the log line, before Unity is told.
	 */
	@Override
	public void onIAPProductVerifySucceeded(String productID, JSONObject assetDataJson) {
		L.l("onIAPProductVerifySucceeded productID:" + productID+"assetDataJson :"+assetDataJson.toString());
		SGCross.PurchaseCompleteCallback(productID, IabHelper.BILLING_RESPONSE_RESULT_OK);
	}

	@Override
	public void onIAPProductVerifyFailed(String productID, int errorCode) {
		L.l("onIAPProductVerifyFailed productID:" + productID+"errorCode :"+errorCode);
		SGCross.PurchaseCompleteCallback(productID, errorCode);
	
	}

	@Override
	public void onQuerySucceeded(List<String> productIDs) {
		L.l("onQuerySucceeded productIDs:" + productIDs.toString());
		// The owned product IDs go to Unity as the restore result; a null list throws in the log
		// line first.
		SGCross.RestoredSucceeded(productIDs);
	}

	@Override
	public void onQueryFailed(int errorCode) {
		L.l("onQueryFailed errorCode:" + errorCode);
		SGCross.RestoredFailed(errorCode);
	}
	

	
}
