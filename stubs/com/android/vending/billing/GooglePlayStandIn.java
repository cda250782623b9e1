/*
 * Stand-in for the Google Play app's billing service, which can't run here. It keeps purchases in
 * memory and answers unpaid: its purchase screen ends cancelled and nothing is owned, unless a
 * test's own call to pay or own says otherwise. It doesn't sign purchases: signatures are empty.
 */
package com.android.vending.billing;

import android.app.Activity;
import android.app.Instrumentation;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import org.json.JSONException;
import org.json.JSONObject;

public class GooglePlayStandIn extends IInAppBillingService.Stub {
	public static final String ACTION_PURCHASE_SCREEN = "com.android.vending.billing.PURCHASE";

	private static final int OK = 0;
	private static final int USER_CANCELED = 1;
	private static final int BILLING_UNAVAILABLE = 3;
	private static final int ITEM_ALREADY_OWNED = 7;
	private static final int ITEM_NOT_OWNED = 8;

	private final Context context;
	/** Owned purchases by token: { item type, sku, purchase JSON }. */
	private final Map<String, String[]> owned = new LinkedHashMap<String, String[]>();
	private final Set<String> paying = new HashSet<String>();
	private int screens = 0;
	private int orders = 0;

	public GooglePlayStandIn(Context context) {
		this.context = context;
	}

	/** A test's own call: the next purchase screen for sku is paid. */
	public synchronized void pay(String sku) {
		paying.add(sku);
	}

	/** A test's own call: sku is owned, as bought earlier with no developer payload. */
	public synchronized void own(String sku, String type) {
		record(context.getPackageName(), sku, type, "");
	}

	@Override
	public int isBillingSupported(int apiVersion, String packageName, String type) {
		return apiVersion >= 3 && ("inapp".equals(type) || "subs".equals(type)) ? OK : BILLING_UNAVAILABLE;
	}

	@Override
	public synchronized Bundle getBuyIntent(int apiVersion, String packageName, String sku, String type,
			String developerPayload) {
		Bundle bundle = new Bundle();
		if (isBillingSupported(apiVersion, packageName, type) != OK) {
			bundle.putInt("RESPONSE_CODE", BILLING_UNAVAILABLE);
		} else if (getPurchases(apiVersion, packageName, type, null).getStringArrayList("INAPP_PURCHASE_ITEM_LIST")
				.contains(sku)) {
			bundle.putInt("RESPONSE_CODE", ITEM_ALREADY_OWNED);
		} else {
			Intent screen = new Intent(ACTION_PURCHASE_SCREEN).setPackage("com.android.vending")
					.putExtra("packageName", packageName).putExtra("sku", sku).putExtra("type", type)
					.putExtra("developerPayload", developerPayload);
			bundle.putInt("RESPONSE_CODE", OK);
			bundle.putParcelable("BUY_INTENT",
					PendingIntent.getActivity(context, ++screens, screen, PendingIntent.FLAG_IMMUTABLE));
		}
		return bundle;
	}

	/** What the purchase screen started from a buy intent answers to the activity that started it. */
	public synchronized Instrumentation.ActivityResult purchaseScreen(Intent screen) {
		Intent data = new Intent();
		String sku = screen.getStringExtra("sku");
		if (!paying.remove(sku)) {
			data.putExtra("RESPONSE_CODE", USER_CANCELED);
			return new Instrumentation.ActivityResult(Activity.RESULT_CANCELED, data);
		}
		String token = record(screen.getStringExtra("packageName"), sku, screen.getStringExtra("type"),
				screen.getStringExtra("developerPayload"));
		data.putExtra("RESPONSE_CODE", OK);
		data.putExtra("INAPP_PURCHASE_DATA", owned.get(token)[2]);
		data.putExtra("INAPP_DATA_SIGNATURE", "");
		return new Instrumentation.ActivityResult(Activity.RESULT_OK, data);
	}

	/**
	 * Lists every owned purchase of the type whatever packageName is, all in one page with no
	 * INAPP_CONTINUATION_TOKEN. Google Play lists only that app's purchases and can page them
	 * through continuationToken.
	 */
	@Override
	public synchronized Bundle getPurchases(int apiVersion, String packageName, String type,
			String continuationToken) {
		ArrayList<String> skus = new ArrayList<String>();
		ArrayList<String> data = new ArrayList<String>();
		ArrayList<String> signatures = new ArrayList<String>();
		for (String[] purchase : owned.values()) {
			if (purchase[0].equals(type)) {
				skus.add(purchase[1]);
				data.add(purchase[2]);
				signatures.add("");
			}
		}
		Bundle bundle = new Bundle();
		bundle.putInt("RESPONSE_CODE", isBillingSupported(apiVersion, packageName, type));
		bundle.putStringArrayList("INAPP_PURCHASE_ITEM_LIST", skus);
		bundle.putStringArrayList("INAPP_PURCHASE_DATA_LIST", data);
		bundle.putStringArrayList("INAPP_DATA_SIGNATURE_LIST", signatures);
		return bundle;
	}

	@Override
	public synchronized int consumePurchase(int apiVersion, String packageName, String purchaseToken) {
		return owned.remove(purchaseToken) != null ? OK : ITEM_NOT_OWNED;
	}

	private String record(String packageName, String sku, String type, String developerPayload) {
		String token = UUID.randomUUID().toString();
		try {
			JSONObject purchase = new JSONObject()
					.put("orderId", "GPA.STANDIN-" + (++orders))
					.put("packageName", packageName)
					.put("productId", sku)
					.put("purchaseTime", System.currentTimeMillis())
					.put("purchaseState", 0)
					.put("developerPayload", developerPayload == null ? "" : developerPayload)
					.put("purchaseToken", token);
			owned.put(token, new String[] { type, sku, purchase.toString() });
		} catch (JSONException e) {
			throw new IllegalStateException(e);
		}
		return token;
	}
}
