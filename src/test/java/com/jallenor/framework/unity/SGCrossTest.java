/*
 * Tests SGCross, the static entry points Unity calls, on the fastgood and sharetext game
 * activities. It covers which activity SGCross treats as Unity's, when Init starts billing, the
 * Login echo, SendEmail and KeepScreenOn, bad params, and how store result codes turn into Unity's
 * purchase error codes. Replies are checked through the last message Unity got for each method.
 */
package com.jallenor.framework.unity;

import static com.jallenor.UnityHostExample.call;
import static com.jallenor.UnityHostExample.startGame;
import static com.jallenor.UnityHostExample.started;
import static com.jallenor.UnityHostExample.unityGot;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.WindowManager;

import com.jallenor.UnityHostExample;
import com.jallenor.app.framework.SGApplication;
import com.jallenor.asset.service.SGGoogleIAPService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class SGCrossTest {

	@Test
	public void eachGameStartsAsUnitysActivity() throws Exception {
		Activity fastgood = startGame(com.welrorex.fastgood.MainActivity.class);
		assertSame(fastgood, SGCross.getUnityActivity());
		assertSame(RuntimeEnvironment.getApplication(), SGApplication.getContext());
		// Starting a second game replaces the activity SGCross returns.
		Activity sharetext = startGame(com.solvivik.sharetext.MainActivity.class);
		assertSame(sharetext, SGCross.getUnityActivity());
	}

	@Test
	public void initWithPurchaseOpenSetsUpBillingWithTheActivityAsListener() throws Exception {
		startGame(com.welrorex.fastgood.MainActivity.class);
		// configInfo as Unity may send it: a string that holds the object
		call("Init", "{\"configInfo\":\"{\\\"purchaseInfo\\\":{\\\"purchaseOpen\\\":true}}\"}");
		assertEquals("{}", unityGot("OnInitComplete"));
		SGGoogleIAPService service = SGGoogleIAPService.getSharedInstance();
		// With purchaseOpen true the billing helper is set up. A verify failure with code 4 then
		// reaches Unity as errorcode "3", the same as PurchaseCompleteCallback gives for 4 below.
		assertTrue(service.mHelper.isSetup());
		service.serviceListener.onIAPProductVerifyFailed("coins", 4);
		assertEquals("{\"pid\":\"coins\",\"errorcode\":\"3\"}", unityGot("OnPurchaseComplete"));
	}

	@Test
	public void initWithoutPurchaseInfoOrWithPurchaseClosedStartsNoBilling() throws Exception {
		startGame(com.welrorex.fastgood.MainActivity.class);
		// All three Init forms still answer OnInitComplete with "{}": no configInfo, an empty
		// configInfo, and purchaseOpen false. None of them creates the billing service.
		call("Init", "{}");
		assertEquals("{}", unityGot("OnInitComplete"));
		call("Init", "{\"configInfo\":{}}");
		call("Init", "{\"configInfo\":{\"purchaseInfo\":{\"purchaseOpen\":false}}}");
		assertEquals("{}", unityGot("OnInitComplete"));
		assertNull(SGGoogleIAPService.getSharedInstance());
	}

	@Test
	public void loginAnswersWithTheCallbackIdOnlyWhenSent() throws Exception {
		startGame(com.welrorex.fastgood.MainActivity.class);
		// The reply echoes callback_id only when the params carry one. Otherwise it is "{}".
		call("Login", "{\"callback_id\":\"42\"}");
		assertEquals("{\"callback_id\":\"42\"}", unityGot("OnLoginComplete"));
		call("Login", "{}");
		assertEquals("{}", unityGot("OnLoginComplete"));
	}

	@Test
	public void paramsThatAreNotAJsonObjectFailWithTheCallersMessage() {
		try {
			// "[]" is valid JSON but not an object, so Login throws IllegalArgumentException with
			// the raw params in its message. It is called directly, not through call.
			SGCross.Login("[]");
			fail();
		} catch (IllegalArgumentException e) {
			assertEquals("couldn't parse login params: []", e.getMessage());
		}
	}

	@Test
	public void sendEmailStartsAMailtoActivityOnlyWhenAnAppTakesIt() throws Exception {
		Activity game = startGame(com.welrorex.fastgood.MainActivity.class);
		call("SendEmail", "{\"email\":\"help@example.com\",\"subject\":\"Hi\"}");
		// Exactly one intent was started: a SENDTO to "mailto:" with the address as an EXTRA_EMAIL
		// array and the subject.
		assertEquals(1, started.size());
		Intent mail = started.get(0);
		assertEquals(Intent.ACTION_SENDTO, mail.getAction());
		assertEquals("mailto:", mail.getDataString());
		assertArrayEquals(new String[] { "help@example.com" }, mail.getStringArrayExtra(Intent.EXTRA_EMAIL));
		assertEquals("Hi", mail.getStringExtra(Intent.EXTRA_SUBJECT));

		// Once no app handles mailto, SendEmail starts nothing, so started still holds only the
		// first intent.
		shadowOf(game.getPackageManager()).removeActivity(UnityHostExample.MAIL_APP);
		call("SendEmail", "{\"email\":\"help@example.com\",\"subject\":\"Hi\"}");
		assertEquals(1, started.size());
	}

	@Test
	public void keepScreenOnAddsAndClearsTheWindowFlag() throws Exception {
		Activity game = startGame(com.solvivik.sharetext.MainActivity.class);
		call("KeepScreenOn", "{\"isKeepScreenOn\":true}");
		// Only the FLAG_KEEP_SCREEN_ON bit is checked, so other window flags don't affect the
		// test.
		assertEquals(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON,
				game.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		call("KeepScreenOn", "{\"isKeepScreenOn\":false}");
		assertEquals(0, game.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
	}

	@Test
	public void purchaseResultCodesMapToUnitysErrorCodes() throws Exception {
		startGame(com.welrorex.fastgood.MainActivity.class);
		// Each pair is a store result code followed by the errorcode Unity gets. Both 1 and -1005
		// give 2, both 4 and -1011 give 3, and -1008 gives 6. For example, { 4, 3 } expects
		// "{\"pid\":\"coins\",\"errorcode\":\"3\"}".
		int[][] codes = { { 0, 1 }, { 1, 2 }, { -1005, 2 }, { 4, 3 }, { -1011, 3 }, { 3, 4 }, { 7, 7 }, { -1008, 6 } };
		for (int[] code : codes) {
			SGCross.PurchaseCompleteCallback("coins", code[0]);
			assertEquals("code " + code[0], "{\"pid\":\"coins\",\"errorcode\":\"" + code[1] + "\"}",
					unityGot("OnPurchaseComplete"));
		}
	}
}
