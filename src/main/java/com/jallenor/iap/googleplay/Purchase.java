/*
 * Parses Google Play's purchase JSON once, in the constructor, and keeps the raw JSON and
 * signature next to the productId and purchaseToken read from it. The developer payload is read as
 * a JSON object whose keys, named by SGGoogleIAPService constants, give the user info, the
 * purchase type and the mid.
 */
package com.jallenor.iap.googleplay;

import com.jallenor.asset.service.SGGoogleIAPService;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A purchase as Google Play sends it: its JSON and signature. The developer payload is the
 * extraData JSON that SGGoogleIAPService.doPurchase wrote.
 */
public class Purchase {

	private final String itemType;
	private final String originalJson;
	private final String signature;
	private final String sku;
	private final String token;
	private final JSONObject extraData;

	public Purchase(String itemType, String jsonPurchaseInfo, String signature) throws JSONException {
		this.itemType = itemType;
		this.originalJson = jsonPurchaseInfo;
		this.signature = signature;
		// Only this parse can fail the constructor; a missing productId or purchaseToken becomes
		// an empty string instead.
		JSONObject json = new JSONObject(jsonPurchaseInfo);
		sku = json.optString("productId");
		token = json.optString("purchaseToken");
		JSONObject payload;
		try {
			payload = new JSONObject(json.optString("developerPayload"));
		} catch (JSONException e) {
			// A payload that is absent or isn't JSON object text gives an empty object, so the
			// getters below return their defaults rather than throw.
			payload = new JSONObject();
		}
		extraData = payload;
	}

	public String getItemType() {
		return itemType;
	}

	public String getSku() {
		return sku;
	}

	public String getToken() {
		return token;
	}

	public String getOriginalJson() {
		return originalJson;
	}

	public String getSignature() {
		return signature;
	}

	public JSONObject getUserInfo() {
		// optJSONObject returns null when the key is absent or holds something other than an
		// object.
		return extraData.optJSONObject(SGGoogleIAPService.IAP_EXTRA_DATA_USER_INFO);
	}

	/** null when the purchase was made with no type. */
	public String getPurchaseType() {
		return extraData.optString(SGGoogleIAPService.IAP_EXTRA_DATA_PURCHASE_TYPE, null);
	}

	/** Empty when the payload holds no mid. */
	public String getMid() {
		return extraData.optString(SGGoogleIAPService.IAP_EXTRA_DATA_MID);
	}
}
