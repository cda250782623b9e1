/*
 * Checks SGInstallationUtils against a Robolectric package manager that each test fills itself.
 * install adds a package with a given label, and addLauncher adds an activity answering MAIN with
 * the HOME and DEFAULT categories. The tests pin down that the package lookup ignores case, that
 * Google Play counts as installed only when com.android.vending carries the label used in the
 * first test (the same package labelled Market does not count), and that launcher names come back
 * in the order they were registered.
 */
package com.jallenor.app.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;

import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPackageManager;

@RunWith(RobolectricTestRunner.class)
public class SGInstallationUtilsTest {
	private final ShadowPackageManager packageManager =
			shadowOf(RuntimeEnvironment.getApplication().getPackageManager());

	private void install(String packageName, String label) {
		PackageInfo info = new PackageInfo();
		info.packageName = packageName;
		info.applicationInfo = new ApplicationInfo();
		info.applicationInfo.packageName = packageName;
		info.applicationInfo.nonLocalizedLabel = label;
		packageManager.installPackage(info);
	}

	private void addLauncher(String packageName) {
		ComponentName home = new ComponentName(packageName, packageName + ".Home");
		packageManager.addActivityIfNotPresent(home);
		IntentFilter filter = new IntentFilter(Intent.ACTION_MAIN);
		filter.addCategory(Intent.CATEGORY_HOME);
		filter.addCategory(Intent.CATEGORY_DEFAULT);
		packageManager.addIntentFilterForActivity(home, filter);
	}

	@Test
	public void installChecksReadThePackageManager() {
		// A fresh package manager has no Google Play, and the app is not on the SD card, so both
		// checks start out false.
		assertFalse(SGInstallationUtils.isInstalledOnSdCard());
		assertFalse(SGInstallationUtils.isGooglePlayInstalled());
		install("com.android.vending", "Google Play Store");
		// The lookup finds the package even though the letters' case differs from how it was
		// installed.
		assertTrue(SGInstallationUtils.isAppInstalled("COM.Android.Vending"));
		assertFalse(SGInstallationUtils.isAppInstalled("com.example.none"));
		assertTrue(SGInstallationUtils.isGooglePlayInstalled());
		addLauncher("com.example.home");
		// With a single launcher registered, that launcher is the default and the only name
		// listed.
		assertEquals("com.example.home", SGInstallationUtils.getDefaultLauncherPkgName());
		assertEquals(Arrays.asList("com.example.home"), SGInstallationUtils.getAllLauncherPkgNames());
	}

	@Test
	public void googlePlayLabelledMarketIsNotInstalled() {
		install("com.android.vending", "Market");
		assertFalse(SGInstallationUtils.isGooglePlayInstalled());
	}

	@Test
	public void allLauncherNamesAreListedWhenTheSystemChooserIsDefault() {
		addLauncher("android");
		addLauncher("com.example.home");
		// Both launchers are listed, android included, in the order they were registered.
		assertEquals(Arrays.asList("android", "com.example.home"), SGInstallationUtils.getAllLauncherPkgNames());
	}
}
