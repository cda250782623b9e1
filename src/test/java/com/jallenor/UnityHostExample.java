/*
 * Runs the plug-in inside Robolectric. startGame resets the plug-in's singletons, registers a
 * billing service bound to GooglePlayStandIn and a mailto activity, then builds a game's
 * MainActivity. call invokes an SGCross method by reflection, and settle drains the main looper
 * and every live HandlerThread, launching PurchaseActivity and answering it from googlePlay until
 * nothing is left. The static fields hold the current run's state; the tests read them after each
 * call, and startGame clears them.
 */
package com.jallenor;

import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Instrumentation;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.os.Bundle;
import android.os.HandlerThread;
import android.os.Looper;
import android.view.WindowManager;

import com.android.vending.billing.GooglePlayStandIn;
import com.jallenor.app.utils.DeviceUuidFactory;
import com.jallenor.asset.SGAssetDBHelper;
import com.jallenor.asset.SGAssetManager;
import com.jallenor.asset.service.SGGoogleIAPService;
import com.jallenor.framework.unity.SGCross;
import com.jallenor.iap.googleplay.PurchaseActivity;
import com.unity3d.player.UnityPlayer;

import java.lang.reflect.Field;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboIntentSender;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowPackageManager;

/**
 * The start: plays the hosts' part for the plug-in under Robolectric, and no more. It sets up the
 * device (Google Play with the billing stand-in, an app that takes mailto), starts a game's
 * MainActivity, and runs a file of Unity calls, one a line, "Method {json}":
 *
 *   mvn -q test -Dtest=UnityHostExample -Dcalls=example/calls.txt [-Dgame=sharetext]
 *
 * It prints what Unity receives, the other activities that the app starts and each change of the
 * keep-screen-on flag. Not a test: surefire's default pattern leaves it out. The tests run the
 * plug-in through the same host.
 */
@RunWith(RobolectricTestRunner.class)
public class UnityHostExample {
	/**
	 * startGame registers this component for SENDTO intents with the mailto scheme, so the app
	 * finds an activity to start for mail.
	 */
	public static final ComponentName MAIL_APP = new ComponentName("com.example.mail", "com.example.mail.Compose");

	/**
	 * Made fresh in each startGame and bound as the billing service; playStartedActivity also asks
	 * it for the purchase screen's answer.
	 */
	public static GooglePlayStandIn googlePlay;
	public static Activity game;
	/** Activities that the app started, other than PurchaseActivity. */
	public static final List<Intent> started = new ArrayList<Intent>();
	/** The last PurchaseActivity; answerPurchaseScreen false leaves it waiting for Google Play. */
	public static ActivityController<PurchaseActivity> purchaseScreen;
	/**
	 * startGame resets it to true, so one test's setting doesn't carry over into the next.
	 */
	public static boolean answerPurchaseScreen = true;

	@Test
	public void run() throws Exception {
		// The file comes from a system property, and without it the run stops at the assertion.
		String calls = System.getProperty("calls");
		assertNotNull("give the calls file: -Dcalls=<file>", calls);
		// Any value other than sharetext, including no value, starts the other game.
		if ("sharetext".equals(System.getProperty("game"))) {
			startGame(com.solvivik.sharetext.MainActivity.class);
		} else {
			startGame(com.welrorex.fastgood.MainActivity.class);
		}
		for (String line : Files.readAllLines(Paths.get(calls))) {
			line = line.trim();
			if (line.isEmpty() || line.startsWith("#")) {
				continue;
			}
			// The method name runs up to the first space and the rest is JSON. For example, "Init
			// {"a":1}" calls Init with {"a":1}, and a line with no space calls the method with {}.
			int space = line.indexOf(' ');
			String method = space < 0 ? line : line.substring(0, space);
			String json = space < 0 ? "{}" : line.substring(space + 1).trim();
			System.out.println("Unity -> SGCross." + method + " " + json);
			call(method, json);
		}
	}

	/** A new device with the plug-in as the app loads it, and the game's MainActivity started. */
	public static <T extends Activity> T startGame(Class<T> gameActivity) throws Exception {
		// Singletons are cleared first, so the new activity builds the plug-in from scratch rather
		// than reusing objects tied to the previous run.
		resetPlugin();
		// The message list is static, so it is cleared to let unityGot see only this run's
		// messages.
		UnityPlayer.messages.clear();
		started.clear();
		answerPurchaseScreen = true;

		Application app = RuntimeEnvironment.getApplication();
		ShadowPackageManager packageManager = shadowOf(app.getPackageManager());
		PackageInfo play = new PackageInfo();
		play.packageName = "com.android.vending";
		play.applicationInfo = new ApplicationInfo();
		play.applicationInfo.packageName = play.packageName;
		play.applicationInfo.nonLocalizedLabel = "Google Play Store";
		packageManager.installPackage(play);
		// The service sits in Google Play's package under the BIND action that IabHelper uses, so
		// queryIntentServices finds it and bindService connects it to googlePlay.
		ComponentName billing = new ComponentName(play.packageName, "com.android.vending.billing.InAppBillingService");
		packageManager.addServiceIfNotPresent(billing);
		packageManager.addIntentFilterForService(billing,
				new IntentFilter("com.android.vending.billing.InAppBillingService.BIND"));
		googlePlay = new GooglePlayStandIn(app);
		shadowOf(app).setComponentNameAndServiceForBindService(billing, googlePlay);

		packageManager.addActivityIfNotPresent(MAIL_APP);
		IntentFilter mailto = new IntentFilter(Intent.ACTION_SENDTO);
		mailto.addCategory(Intent.CATEGORY_DEFAULT);
		mailto.addDataScheme("mailto");
		packageManager.addIntentFilterForActivity(MAIL_APP, mailto);

		// setup() takes the activity through create, start and resume to visible, so the plug-in's
		// start-up work has run before the first call.
		T activity = Robolectric.buildActivity(gameActivity).setup().get();
		game = activity;
		return activity;
	}

	/** Forgets the plug-in's singletons, which outlive a Robolectric test, as a new start of the app does. */
	public static void resetPlugin() throws Exception {
		for (Class<?> singleton : new Class<?>[] { SGGoogleIAPService.class, SGAssetManager.class,
				SGAssetDBHelper.class, DeviceUuidFactory.class }) {
			// Any static field typed as its own class is treated as the singleton slot and set to
			// null, whatever its name; SGAssetManager.sharedInstance and
			// DeviceUuidFactory.instance are two such fields.
			for (Field field : singleton.getDeclaredFields()) {
				if (field.getType() == singleton) {
					field.setAccessible(true);
					// An open database helper is closed before it is dropped, so the next run
					// opens its own connection.
					if (field.get(null) instanceof SGAssetDBHelper) {
						((SGAssetDBHelper) field.get(null)).close();
					}
					field.set(null, null);
				}
			}
		}
	}

	/** Calls SGCross.method(json) as Unity does, then lets the app finish its work. */
	public static void call(String method, String json) throws Exception {
		// The flag is read before the call and after it, so only a change that the call made is
		// printed.
		boolean keepScreenOn = keepScreenOn();
		// getMethod finds only public methods that take one String, so the calls file can name
		// only such SGCross methods; an exception thrown inside comes out wrapped in
		// InvocationTargetException.
		SGCross.class.getMethod(method, String.class).invoke(null, json);
		settle();
		if (keepScreenOn != keepScreenOn()) {
			System.out.println("Window keep-screen-on: " + keepScreenOn());
		}
	}

	private static boolean keepScreenOn() {
		return (game.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON) != 0;
	}

	/** Runs the main looper and the app's own threads, and plays Android, until all is done. */
	public static void settle() {
		do {
			// Runs what is due on the main looper first, then on each live HandlerThread's looper,
			// which includes IabHelper's query thread and any AssetThread.
			shadowOf(Looper.getMainLooper()).idle();
			for (Thread thread : Thread.getAllStackTraces().keySet()) {
				if (thread instanceof HandlerThread && thread.isAlive()) {
					Looper looper = ((HandlerThread) thread).getLooper();
					// getLooper returns null once a thread has ended, which can happen after the
					// isAlive check.
					if (looper != null) {
						shadowOf(looper).idle();
					}
				}
			}
		} while (!shadowOf(Looper.getMainLooper()).isIdle() || playStartedActivity());
	}

	/**
	 * Launches PurchaseActivity from the intent that the app started and hands it Google Play's
	 * answer; prints any other activity started. False when none was started.
	 */
	private static boolean playStartedActivity() {
		// getNextStartedActivity takes the oldest start that the app asked for off the queue, so
		// each start is handled once.
		Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		if (intent == null) {
			return false;
		}
		// Anything but PurchaseActivity, including an intent with no component, is only recorded
		// and printed, never launched.
		if (intent.getComponent() == null || !PurchaseActivity.class.getName().equals(intent.getComponent().getClassName())) {
			started.add(intent);
			StringBuilder extras = new StringBuilder();
			Bundle bundle = intent.getExtras();
			// Extras are printed as key=value, and arrays go through Arrays.toString so that their
			// elements show.
			for (String key : bundle == null ? new ArrayList<String>() : bundle.keySet()) {
				Object value = bundle.get(key);
				extras.append(' ').append(key).append('=')
						.append(value instanceof Object[] ? Arrays.toString((Object[]) value) : value);
			}
			System.out.println("Activity started: " + intent.getAction() + " " + intent.getData() + extras);
			return true;
		}
		// If creating PurchaseActivity started an IntentSender for result, Robolectric recorded
		// that request instead of showing a screen.
		purchaseScreen = Robolectric.buildActivity(PurchaseActivity.class, intent).setup();
		ShadowActivity.IntentSenderRequest request = shadowOf(purchaseScreen.get()).getLastIntentSenderRequest();
		if (request != null && answerPurchaseScreen) {
			// googlePlay decides its answer from the intent saved inside the PendingIntent, and
			// the answer is delivered with the request's own requestCode, as Android would deliver
			// it.
			Intent screen = shadowOf(((RoboIntentSender) request.intentSender).getPendingIntent()).getSavedIntent();
			Instrumentation.ActivityResult answer = googlePlay.purchaseScreen(screen);
			shadowOf(purchaseScreen.get()).callOnActivityResult(request.requestCode, answer.getResultCode(),
					answer.getResultData());
		}
		// An activity that has finished is taken through the rest of its lifecycle so that its
		// onDestroy runs; an unanswered one stays open in purchaseScreen.
		if (purchaseScreen.get().isFinishing()) {
			purchaseScreen.pause().stop().destroy();
		}
		// Returns true even when nothing was answered, so settle makes another pass.
		return true;
	}

	/** The JSON of the last message that Unity received at method, or null. */
	public static String unityGot(String method) {
		String message = null;
		for (String[] received : UnityPlayer.messages) {
			// Every message is scanned and a later match overwrites an earlier one, so the last
			// message sent to method wins.
			if (received[0].equals("UnityKingskySDKPlugin") && received[1].equals(method)) {
				message = received[2];
			}
		}
		return message;
	}
}
