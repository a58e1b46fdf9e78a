/*
 * Tests that ad banners follow the stored pro purchase: shown while unpaid, hidden on every screen
 * once the purchase is stored and the activity resumes, and shown again when a screen's view is
 * rebuilt. showsAd searches the whole view tree for a visible AdView.
 */
package com.mellalin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.support.v4.app.Fragment;
import android.view.View;
import android.view.ViewGroup;

import com.android.vending.billing.util.IabHelper;
import com.google.android.gms.ads.AdView;
import com.mellalin.preferences.PreferencesActivity;
import com.mellalin.utils.BillingHelper;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class ProStatusTest {

	/**
	 * Clears the paid SKUs after each test, so later tests find billing answering unpaid.
	 */
	@After
	public void answerUnpaidAgain() {
		IabHelper.setPaidSkusForTest();
	}

	/**
	 * True when any AdView in the tree is visible; a hidden one is skipped and the search goes on.
	 */
	private static boolean showsAd(View view) {
		if (view instanceof AdView) {
			return view.getVisibility() == View.VISIBLE;
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				if (showsAd(((ViewGroup) view).getChildAt(i))) {
					return true;
				}
			}
		}
		return false;
	}

	@Test
	public void bannersAreHiddenOnEveryScreenOnceTheProPurchaseIsStored() {
		// The controller is kept so the same activity can be paused and resumed later.
		ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
		MainActivity main = controller.get();
		assertTrue(showsAd(Screens.current(main).getView()));

		IabHelper.setPaidSkusForTest(BillingHelper.BESTWEIGHTMANAGERPRO);
		// Starting the settings screen with the pro SKU paid is what stores the purchase, as the
		// next assert checks.
		Robolectric.buildActivity(PreferencesActivity.class).setup();
		assertTrue(BillingHelper.isPurchased(main));

		// Pausing and resuming makes the shown screen read the purchase state again.
		controller.pause().resume();
		assertFalse(showsAd(Screens.current(main).getView()));
		for (int screen : new int[] {R.id.mnuListe, R.id.mnuGraphe, R.id.mnuImc, R.id.mnuStats}) {
			assertFalse(showsAd(Screens.select(main, screen).getView()));
		}
	}

	@Test
	public void bannersAndTheGraphComeBackWhenAScreensViewIsRebuilt() {
		MainActivity main = Screens.main();
		Fragment fragment = null;
		for (int screen : new int[] {R.id.mnuEntrerPoids, R.id.mnuListe, R.id.mnuImc, R.id.mnuStats, R.id.mnuGraphe}) {
			fragment = Screens.select(main, screen);
			// Detach then attach destroys and rebuilds the fragment's view;
			// executePendingTransactions runs both before the check.
			main.getSupportFragmentManager().beginTransaction().detach(fragment).commit();
			main.getSupportFragmentManager().beginTransaction().attach(fragment).commit();
			main.getSupportFragmentManager().executePendingTransactions();
			assertTrue(showsAd(fragment.getView()));
		}
		// After the graph screen is rebuilt, its container holds one graph view, not one per
		// build.
		assertEquals(1, ((ViewGroup) fragment.getView().findViewById(R.id.graph1)).getChildCount());
	}
}
