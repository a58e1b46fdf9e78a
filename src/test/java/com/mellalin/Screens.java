package com.mellalin;

import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.view.MenuItem;
import android.view.Window;

import com.mellalin.db.PoidsDbAdapter;
import com.mellalin.model.PoidsModel;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.GregorianCalendar;

/** Reaches the screens as a user does, through MainActivity's menu, and stores weights through the app's adapter. */
final class Screens {

	private Screens() {
	}

	static Context app() {
		return RuntimeEnvironment.getApplication();
	}

	static SharedPreferences prefs() {
		return PreferenceManager.getDefaultSharedPreferences(app());
	}

	static MainActivity main() {
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		ShadowLooper.idleMainLooper();
		return main;
	}

	static Fragment current(MainActivity main) {
		return main.getSupportFragmentManager().findFragmentById(R.id.frame_container);
	}

	/** Picks an item of MainActivity's menu, or of the shown screen's menu that it hands on. */
	static Fragment select(MainActivity main, int itemId) {
		main.onMenuItemSelected(Window.FEATURE_OPTIONS_PANEL, shadowOf(main).getOptionsMenu().findItem(itemId));
		ShadowLooper.idleMainLooper();
		return current(main);
	}

	static void selectContext(MainActivity main, int itemId, MenuItem item) {
		main.onMenuItemSelected(Window.FEATURE_CONTEXT_MENU, item);
		ShadowLooper.idleMainLooper();
	}

	static void clickDialog(int which) {
		ShadowAlertDialog.getLatestAlertDialog().getButton(which).performClick();
		ShadowLooper.idleMainLooper();
	}

	static void clickYes() {
		clickDialog(AlertDialog.BUTTON_POSITIVE);
	}

	/** Stores a weight at local midnight, daysAgo days before today; returns its day in epoch seconds. */
	static long addWeight(double value, int daysAgo) {
		Calendar today = Calendar.getInstance();
		Calendar day = new GregorianCalendar(today.get(Calendar.YEAR), today.get(Calendar.MONTH),
				today.get(Calendar.DAY_OF_MONTH));
		day.add(Calendar.DAY_OF_YEAR, -daysAgo);
		PoidsDbAdapter adapter = new PoidsDbAdapter(app());
		adapter.open();
		adapter.inserePoids(new PoidsModel(value, day.getTime()));
		adapter.close();
		return day.getTimeInMillis() / 1000;
	}

	static ArrayList<PoidsModel> stored() {
		PoidsDbAdapter adapter = new PoidsDbAdapter(app());
		adapter.open();
		ArrayList<PoidsModel> weights = adapter.lirePoidsSuivi();
		adapter.close();
		return weights;
	}
}
