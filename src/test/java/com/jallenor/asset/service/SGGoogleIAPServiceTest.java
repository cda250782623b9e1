/*
 * Drives the Google Play purchase flow end to end through the Unity bridge. A game activity is
 * started, Unity's "Init", "Purchase" and "Restore" calls are sent through UnityHostExample.call,
 * and googlePlay answers as the store, with its pay and own calls setting what the store holds.
 * Each outcome is checked three ways: by the message Unity last got for a method, by the row in
 * google_iap, and by what the store still lists as owned. Error codes seen here are 1 for paid, 2
 * for cancelled and 6 for a screen closed unanswered.
 */
package com.jallenor.asset.service;

import static com.jallenor.UnityHostExample.call;
import static com.jallenor.UnityHostExample.googlePlay;
import static com.jallenor.UnityHostExample.settle;
import static com.jallenor.UnityHostExample.startGame;
import static com.jallenor.UnityHostExample.unityGot;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.database.Cursor;

import com.jallenor.UnityHostExample;
import com.jallenor.app.utils.DeviceUuidFactory;
import com.jallenor.asset.SGAssetDBHelper;
import com.unity3d.player.UnityPlayer;

import java.util.ArrayList;
import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SGGoogleIAPServiceTest {
	/**
	 * Purchases are open, "coins" is listed as a product to consume after purchase, and "no_ads"
	 * as one to keep.
	 */
	private static final String INIT = "{\"configInfo\":{\"purchaseInfo\":{\"purchaseOpen\":true,"
			+ "\"needConsumeProducts\":[\"coins\"],\"noNeedConsumeProducts\":[\"no_ads\"]}}}";

	private static Activity startAndInit(Class<? extends Activity> game) throws Exception {
		Activity activity = startGame(game);
		call("Init", INIT);
		return activity;
	}

	/**
	 * The store lists purchases by type whatever package name is passed, so this helper also
	 * serves the sharetext game.
	 */
	private static ArrayList<String> owned(String type) {
		return googlePlay.getPurchases(3, "com.welrorex.fastgood", type, null)
				.getStringArrayList("INAPP_PURCHASE_ITEM_LIST");
	}

	/** The verified flag and mid of the one google_iap row of productID. */
	private static String[] storedPurchase(Activity activity, String productID) {
		// Asserts exactly one row, so a purchase stored twice fails the test here.
		Cursor c = SGAssetDBHelper.getInstance(activity).getReadableDatabase().rawQuery(
				"select verified, mid from google_iap where productid = ?", new String[] { productID });
		try {
			assertEquals(1, c.getCount());
			c.moveToFirst();
			return new String[] { c.getString(0), c.getString(1) };
		} finally {
			c.close();
		}
	}

	/**
	 * A paid "coins" purchase must do four things: report errorcode "1", store one row with
	 * verified "1" whose mid is this device's id, and leave the store owning nothing, since
	 * "coins" is consumed.
	 */
	private static void assertPaidPurchaseIsStoredVerifiedConsumedAndReported(Class<? extends Activity> game)
			throws Exception {
		Activity activity = startAndInit(game);
		// pay must come before Purchase. Without it the store's purchase screen ends cancelled, as
		// in the next test.
		googlePlay.pay("coins");
		call("Purchase", "{\"pid\":\"coins\"}");
		assertEquals("{\"pid\":\"coins\",\"errorcode\":\"1\"}", unityGot("OnPurchaseComplete"));
		String deviceId = DeviceUuidFactory.getInstance(activity).getDeviceId();
		assertEquals(Arrays.asList("1", deviceId), Arrays.asList(storedPurchase(activity, "coins")));
		assertTrue(owned("inapp").isEmpty());
	}

	@Test
	public void paidPurchaseInFastgood() throws Exception {
		assertPaidPurchaseIsStoredVerifiedConsumedAndReported(com.welrorex.fastgood.MainActivity.class);
	}

	@Test
	public void paidPurchaseInSharetext() throws Exception {
		assertPaidPurchaseIsStoredVerifiedConsumedAndReported(com.solvivik.sharetext.MainActivity.class);
	}

	@Test
	public void unpaidPurchaseScreenIsReportedCancelled() throws Exception {
		startAndInit(com.welrorex.fastgood.MainActivity.class);
		// No pay call was made, so the screen cancels and Unity gets errorcode "2".
		call("Purchase", "{\"pid\":\"no_ads\"}");
		assertEquals("{\"pid\":\"no_ads\",\"errorcode\":\"2\"}", unityGot("OnPurchaseComplete"));
		assertTrue(owned("inapp").isEmpty());
	}

	@Test
	public void purchaseScreenClosedBeforeGooglePlayAnswersIsReportedOnce() throws Exception {
		startAndInit(com.welrorex.fastgood.MainActivity.class);
		// The purchase screen opens but never answers, so no result reaches Unity yet.
		UnityHostExample.answerPurchaseScreen = false;
		call("Purchase", "{\"pid\":\"coins\"}");
		assertNull(unityGot("OnPurchaseComplete"));
		// Closing the screen activity unanswered reports errorcode "6". The count over the whole
		// message log must be exactly one, so no second report may follow.
		UnityHostExample.purchaseScreen.pause().stop().destroy();
		settle();
		assertEquals("{\"pid\":\"coins\",\"errorcode\":\"6\"}", unityGot("OnPurchaseComplete"));
		int reports = 0;
		for (String[] message : UnityPlayer.messages) {
			reports += message[1].equals("OnPurchaseComplete") ? 1 : 0;
		}
		assertEquals(1, reports);
	}

	@Test
	public void restoreBeforeInitFailsWithNoHelper() throws Exception {
		// Without Init there is no billing helper. Restore fails with ErrorCode -1014 inside the
		// extras string, and ProductId, OrderId and Error are empty.
		startGame(com.welrorex.fastgood.MainActivity.class);
		call("Restore", "{}");
		assertEquals("{\"isSuccessed\":false,\"extras\":\"{\\\"ProductId\\\":\\\"\\\",\\\"OrderId\\\":\\\"\\\","
				+ "\\\"Error\\\":\\\"\\\",\\\"ErrorCode\\\":-1014}\"}", unityGot("OnRestoreComplete"));
	}

	@Test
	public void restoreReportsOwnedProductsAndASubscriptionBoughtHere() throws Exception {
		startAndInit(com.welrorex.fastgood.MainActivity.class);
		// pids lists owned products in the order they became owned, joined by commas: "a,b".
		googlePlay.own("a", "inapp");
		googlePlay.own("b", "inapp");
		call("Restore", "{}");
		assertEquals("{\"pids\":\"a,b\",\"isSuccessed\":true}", unityGot("OnRestoreComplete"));

		// Once "vip" is bought in this run, the next restore lists it after "a" and "b".
		googlePlay.pay("vip");
		call("Purchase", "{\"pid\":\"vip\"}");
		assertEquals("{\"pid\":\"vip\",\"errorcode\":\"1\"}", unityGot("OnPurchaseComplete"));
		call("Restore", "{}");
		assertEquals("{\"pids\":\"a,b,vip\",\"isSuccessed\":true}", unityGot("OnRestoreComplete"));
	}

	@Test
	public void restoreStoresVerifiesAndConsumesOwnedConsumables() throws Exception {
		Activity activity = startAndInit(com.welrorex.fastgood.MainActivity.class);
		googlePlay.own("coins", "inapp");
		googlePlay.own("no_ads", "inapp");
		// Restore is called on the service directly rather than through Unity. The checks follow
		// settle().
		SGGoogleIAPService.getSharedInstance().restore();
		settle();
		// The consumable "coins" is consumed, verified in the table and reported as a completed
		// purchase, while "no_ads" stays owned.
		assertEquals(Arrays.asList("no_ads"), owned("inapp"));
		assertEquals("1", storedPurchase(activity, "coins")[0]);
		assertEquals("{\"pid\":\"coins\",\"errorcode\":\"1\"}", unityGot("OnPurchaseComplete"));
	}
}
