/*
 * Checks that AssetDBThreadManager.getInstance gives one shared thread named "AssetDBThread" whose
 * looper runs posted work. Once destroy ends that thread, getInstance gives a new, live one.
 */
package com.jallenor.asset.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.os.Handler;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AssetDBThreadManagerTest {

	@Test
	public void workerThreadRunsPostedWorkAndIsMadeAnewAfterDestroy() throws Exception {
		AssetDBThreadManager thread = AssetDBThreadManager.getInstance();
		assertSame(thread, AssetDBThreadManager.getInstance());
		assertEquals("AssetDBThread", thread.getName());
		final CountDownLatch ran = new CountDownLatch(1);
		// Posting through a Handler on the thread's looper proves the loop is running. The latch
		// waits up to 5 seconds for the work to run.
		new Handler(thread.getLooper()).post(new Runnable() {
			@Override
			public void run() {
				ran.countDown();
			}
		});
		assertTrue(ran.await(5, TimeUnit.SECONDS));

		thread.destroy();
		// Joining before isAlive makes the check see the ended thread rather than race its
		// shutdown.
		thread.join(5000);
		assertFalse(thread.isAlive());
		AssetDBThreadManager next = AssetDBThreadManager.getInstance();
		assertNotSame(thread, next);
		assertTrue(next.isAlive());
		// Ends the new thread so it does not outlive the test.
		next.destroy();
	}
}
