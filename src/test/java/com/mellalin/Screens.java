package com.mellalin;

import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.view.ContextMenu;
import android.view.Window;
import android.widget.AdapterView;

import com.mellalin.db.PoidsDbAdapter;
import com.mellalin.model.PoidsModel;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.GregorianCalendar;

/** Reaches the screens as a user does, through MainActivity's menu, and stores weights through the app's adapter. */
final class Screens {

	private Screens() {
	}

	static Application app() {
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

	/** Picks an item of the context menu of the list row at position. */
	static void selectContext(MainActivity main, int itemId, int position) {
		final AdapterView.AdapterContextMenuInfo row = new AdapterView.AdapterContextMenuInfo(null, position, position);
		main.onMenuItemSelected(Window.FEATURE_CONTEXT_MENU, new RoboMenuItem(itemId) {
			@Override
			public ContextMenu.ContextMenuInfo getMenuInfo() {
				return row;
			}
		});
		ShadowLooper.idleMainLooper();
	}

	static void clickYes() {
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		ShadowLooper.idleMainLooper();
	}

	/** Local midnight, daysAgo days before today, in epoch seconds: the day a save stores. */
	static long day(int daysAgo) {
		Calendar today = Calendar.getInstance();
		Calendar day = new GregorianCalendar(today.get(Calendar.YEAR), today.get(Calendar.MONTH),
				today.get(Calendar.DAY_OF_MONTH));
		day.add(Calendar.DAY_OF_YEAR, -daysAgo);
		return day.getTimeInMillis() / 1000;
	}

	static void addWeight(double value, int daysAgo) {
		PoidsDbAdapter adapter = new PoidsDbAdapter(app());
		adapter.open();
		adapter.inserePoids(new PoidsModel(value, Long.valueOf(day(daysAgo))));
		adapter.close();
	}

	static ArrayList<PoidsModel> stored() {
		PoidsDbAdapter adapter = new PoidsDbAdapter(app());
		adapter.open();
		ArrayList<PoidsModel> weights = adapter.lirePoidsSuivi();
		adapter.close();
		return weights;
	}
}
