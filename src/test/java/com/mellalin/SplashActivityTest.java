package com.mellalin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.view.MotionEvent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

/** The start: the splash, cut short by a touch, opens MainActivity on the weight entry. */
@RunWith(RobolectricTestRunner.class)
public class SplashActivityTest {

	@Test
	public void touchEndsSplashAndMainActivityOpensOnWeightEntry() throws Exception {
		SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
		long start = System.currentTimeMillis();
		Intent next = null;
		while (next == null && System.currentTimeMillis() - start < 4000) {
			splash.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 0, 0));
			Thread.sleep(50);
			next = shadowOf(splash).getNextStartedActivity();
		}
		assertNotNull("a touch ends the wait before its five seconds", next);
		assertTrue(splash.isFinishing());
		assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());

		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(splash);
		assertTrue(prefs.contains("isPurchased"));
		assertFalse(prefs.getBoolean("isPurchased", true));

		MainActivity main = Robolectric.buildActivity(MainActivity.class, next).setup().get();
		assertTrue(main.getSupportFragmentManager().findFragmentById(R.id.frame_container)
				instanceof EnterWeightFragment);
	}

	@Test
	public void backDuringTheSplashOpensNothing() throws Exception {
		ActivityController<SplashActivity> controller = Robolectric.buildActivity(SplashActivity.class).setup();
		SplashActivity splash = controller.get();
		splash.onBackPressed();
		controller.pause().stop().destroy();
		splash.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 0, 0));
		Thread.sleep(500);
		assertNull(shadowOf(splash).getNextStartedActivity());
	}
}
