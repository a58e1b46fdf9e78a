/*
 * Tests the weight list screen: row texts in both sort orders, the erase-all and add items of its
 * menu, edit and delete from a row's context menu, and the QuickAction popup the screen shows.
 * Rows are read by asking the list's adapter for fresh views, and the stored data is checked again
 * through the database adapter after each change.
 */
package com.mellalin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.mellalin.model.PoidsModel;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;

@RunWith(RobolectricTestRunner.class)
public class ListerPoidsFragmentTest {

	private MainActivity main;
	private ListView list;

	private void openList() {
		main = Screens.main();
		list = (ListView) Screens.select(main, R.id.mnuListe).getView().findViewById(R.id.listePoids);
	}

	private String rowText(int position, int id) {
		// A null convertView makes the adapter build a new row, so its texts come from the current
		// data.
		View row = list.getAdapter().getView(position, null, list);
		return ((TextView) row.findViewById(id)).getText().toString();
	}

	private String toast() {
		return ShadowToast.getTextOfLatestToast().toString();
	}

	private static void addThreeWeights() {
		Screens.addWeight(80.0, 3);
		Screens.addWeight(78.0, 2);
		Screens.addWeight(75.0, 1);
	}

	@Test
	public void weightsShowInDateOrderWithChangeFromOldestAndDistanceToGoal() {
		addThreeWeights();
		// Goal 70, with weights of 80, 78 and 75 kg from three, two and one days ago.
		Screens.prefs().edit().putString("weight_message", "70").commit();
		openList();
		assertEquals(3, list.getAdapter().getCount());
		// The default order is oldest first, so row 0 holds 80 kg, and row 2 holds 75 kg with both
		// its change and goal texts reading -5.0 kg.
		assertEquals("80.0 kg", rowText(0, R.id.textPoids));
		assertEquals("-5.0 kg", rowText(2, R.id.textEvolution));
		assertEquals("-5.0 kg", rowText(2, R.id.texttoGoal));

		Screens.prefs().edit().putBoolean("asc_weight", false).commit();
		openList();
		// With asc_weight false the newest comes first; change is still measured from the oldest
		// entry, which shows +0.0 kg against itself.
		assertEquals("75.0 kg", rowText(0, R.id.textPoids));
		assertEquals("-5.0 kg", rowText(0, R.id.textEvolution));
		assertEquals("+0.0 kg", rowText(2, R.id.textEvolution));
	}

	@Test
	public void eraseAllAsksThenEmptiesTheListAndAddOpensTheEntry() {
		openList();
		// On an empty list erase-all shows the listeErreur toast instead of asking.
		Screens.select(main, R.id.mnuOpDelete);
		assertEquals(main.getString(R.string.listeErreur), toast());

		addThreeWeights();
		openList();
		Screens.select(main, R.id.mnuOpDelete);
		// After the confirmation both the adapter and the database must be empty.
		Screens.clickYes();
		assertEquals(0, list.getAdapter().getCount());
		assertTrue(Screens.stored().isEmpty());

		// The add item replaces the screen with the weight entry and sets its title.
		assertTrue(Screens.select(main, R.id.mnuOpAjouter) instanceof EnterWeightFragment);
		assertEquals(main.getString(R.string.title_activity_entrer_poids), main.getTitle().toString());
	}

	/**
	 * Opens the edit dialog of a row through its context menu, types the text and confirms it.
	 */
	private void edit(int position, String typed) {
		Screens.selectContext(main, R.id.editEntry, position);
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		((EditText) dialog.findViewById(R.id.editTextPoidsAlert)).setText(typed);
		Screens.clickYes();
	}

	@Test
	public void editStoresTheTypedValueAndRefusesEmptyTextOrZero() {
		addThreeWeights();
		openList();
		// Empty, non-numeric and zero text are each refused with the same message and leave the
		// stored 78.0 untouched.
		for (String bad : new String[] {"", "abc", "0"}) {
			edit(1, bad);
			assertEquals(main.getString(R.string.altPoidsBMIMauvais), toast());
		}
		assertEquals(78.0, Screens.stored().get(1).getPoidsVal(), 0);

		// The accepted value is stored, announced in a toast and shown in the row.
		edit(1, "77.5");
		assertEquals(main.getString(R.string.entryUpdated), toast());
		assertEquals(77.5, Screens.stored().get(1).getPoidsVal(), 1e-6);
		assertEquals("77.5 kg", rowText(1, R.id.textPoids));
	}

	@Test
	public void deleteRemovesThatRowOnly() {
		addThreeWeights();
		openList();
		// Deletes position 1, the 78 kg entry, after confirming; the other two keep their order.
		Screens.selectContext(main, R.id.deleteEntry, 1);
		Screens.clickYes();
		ArrayList<PoidsModel> stored = Screens.stored();
		assertEquals(2, stored.size());
		assertEquals(80.0, stored.get(0).getPoidsVal(), 0);
		assertEquals(75.0, stored.get(1).getPoidsVal(), 0);
		assertEquals(2, list.getAdapter().getCount());
	}

	private PopupWindow shownQuickAction() {
		// Opening the list shows the popup without any click, so the latest PopupWindow known to
		// the app is that popup.
		PopupWindow popup = shadowOf(Screens.app()).getLatestPopupWindow();
		assertTrue(popup.isShowing());
		return popup;
	}

	@Test
	public void quickActionOnTheBannerStartsTheUnpaidPurchaseOrStopsShowingOnNoThankYou() {
		openList();
		PopupWindow popup = shownQuickAction();
		((ViewGroup) popup.getContentView()).getChildAt(0).performClick();
		ShadowLooper.idleMainLooper();
		assertTrue(toast().startsWith("Error purchasing"));
		assertFalse(Screens.prefs().getBoolean("isPurchased", true));
		assertFalse(popup.isShowing());

		openList();
		popup = shownQuickAction();
		((ViewGroup) popup.getContentView()).getChildAt(1).performClick();
		ShadowLooper.idleMainLooper();
		assertFalse(main.getSharedPreferences("PREFERENCE", Context.MODE_PRIVATE)
				.getBoolean("showQuickActionAds", true));

		openList();
		// Opening the list again creates no new popup: the latest one is still the old, closed
		// window.
		assertSame(popup, shadowOf(Screens.app()).getLatestPopupWindow());
		assertFalse(popup.isShowing());
	}
}
