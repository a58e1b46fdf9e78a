/*
 * Tests the weight entry screen by dragging its CirculeBar with synthetic touch events, clicking
 * its buttons and answering its dialogs, then reading the stored weights back through Screens.
 * turn sends a down event, moves of at most 30 degrees and an up event on a circle around the
 * bar's centre; since CirculeBar moves one step per whole degree, degrees map straight to steps.
 */
package com.mellalin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.mellalin.model.PoidsModel;
import com.mellalin.views.CirculeBar;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.GregorianCalendar;

@RunWith(RobolectricTestRunner.class)
public class EnterWeightFragmentTest {

	private View screen;
	private CirculeBar bar;

	private void open() {
		screen = Screens.current(Screens.main()).getView();
		bar = (CirculeBar) screen.findViewById(R.id.circularSeekBar);
	}

	/** Turns a finger round the bar's centre, clockwise for positive degrees, 30 degrees a move. */
	private void turn(int degrees) {
		// A quarter degree more than asked, so rounding never drops the last whole degree.
		double start = -90 - 0.25 * Math.signum(degrees);
		touch(MotionEvent.ACTION_DOWN, start);
		// Moves are capped at 30 degrees, so no single move comes near the 180-degree jump that
		// CirculeBar treats as crossing the wrap.
		for (int done = 0; done != degrees; ) {
			done += Math.max(-30, Math.min(30, degrees - done));
			touch(MotionEvent.ACTION_MOVE, -90 + done);
		}
		// CirculeBar ignores the up event; it only closes the gesture.
		touch(MotionEvent.ACTION_UP, -90 + degrees);
	}

	private void touch(int action, double degrees) {
		// Points lie on a circle of a quarter of the shorter side, inside the bar; the bar uses
		// only their angle around the centre.
		float cx = bar.getWidth() / 2f, cy = bar.getHeight() / 2f, r = Math.min(cx, cy) / 2f;
		double angle = Math.toRadians(degrees);
		long time = SystemClock.uptimeMillis();
		// Down time and event time are the same; the last argument is the meta state.
		bar.dispatchTouchEvent(MotionEvent.obtain(time, time, action,
				cx + r * (float) Math.cos(angle), cy + r * (float) Math.sin(angle), 0));
	}

	private void click(int id) {
		screen.findViewById(id).performClick();
		// Runs queued main-thread work, such as showing toasts and dialogs, before the asserts.
		ShadowLooper.idleMainLooper();
	}

	@Test
	public void savedWeightIsStoredForTodayAndSavingAgainReplacesItAfterYes() {
		open();
		// An empty database starts the bar at the default for kg and gender "0".
		assertEquals(60.0, bar.getSelectedValue(), 0);

		// The first save on an empty database stores one entry at today's local midnight.
		click(R.id.butSauvegarderPoids);
		assertTrue(ShadowToast.getTextOfLatestToast().toString().endsWith("your weight is 60.0 kg"));
		ArrayList<PoidsModel> stored = Screens.stored();
		assertEquals(1, stored.size());
		assertEquals(Screens.day(0), stored.get(0).getPoidsDateEpoch());

		// From 60.0, ninety one-degree steps are expected to reach 69.0.
		turn(90);
		assertEquals(69.0, bar.getSelectedValue(), 1e-9);
		// A second save on the same day asks before replacing; after Yes there is still one entry,
		// now holding the new value.
		click(R.id.butSauvegarderPoids);
		assertTrue(ShadowAlertDialog.getLatestAlertDialog().isShowing());
		Screens.clickYes();
		assertEquals(ShadowToast.getTextOfLatestToast(), bar.getContext().getString(R.string.entryUpdated));
		stored = Screens.stored();
		assertEquals(1, stored.size());
		assertEquals(69.0, stored.get(0).getPoidsVal(), 1e-9);
	}

	@Test
	public void zeroIsRefusedAndTheChosenDateIsStoredUntilReset() {
		open();
		// Turning back 630 steps from 60.0 is expected to clamp at the first value, 0.0.
		turn(-630);
		assertEquals(0.0, bar.getSelectedValue(), 0);
		// A zero weight is refused with a dialog and nothing is stored.
		click(R.id.butSauvegarderPoids);
		assertEquals(bar.getContext().getString(R.string.altPoidsBMIMauvais),
				((TextView) ShadowAlertDialog.getLatestAlertDialog().findViewById(android.R.id.message)).getText().toString());
		assertTrue(Screens.stored().isEmpty());

		// 725 steps forward from 0.0 are expected to land on 72.5.
		turn(725);
		click(R.id.butChangerDate);
		DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
		// The picked date is shown as day-month-year with months counted from 1, and stored as
		// that day's local midnight in epoch seconds.
		picker.updateDate(2026, Calendar.JANUARY, 15);
		picker.getButton(Dialog.BUTTON_POSITIVE).performClick();
		ShadowLooper.idleMainLooper();
		TextView date = (TextView) screen.findViewById(R.id.txtDate);
		assertEquals("15-1-2026", date.getText().toString());
		click(R.id.butSauvegarderPoids);
		ArrayList<PoidsModel> stored = Screens.stored();
		assertEquals(72.5, stored.get(0).getPoidsVal(), 1e-9);
		assertEquals(new GregorianCalendar(2026, Calendar.JANUARY, 15).getTimeInMillis() / 1000,
				stored.get(0).getPoidsDateEpoch());

		// butRaz puts the shown date back to today.
		click(R.id.butRaz);
		Calendar today = Calendar.getInstance();
		assertEquals(today.get(Calendar.DAY_OF_MONTH) + "-" + (today.get(Calendar.MONTH) + 1) + "-"
				+ today.get(Calendar.YEAR), date.getText().toString());
	}

	@Test
	public void barStartsAtTheUnitsDefaultOrTheLastWeightEntered() {
		// With lb and gender "1" on an empty database the bar starts at 160.0.
		Screens.prefs().edit().putString("weightunit_values", "lb").putString("yourGender", "1").commit();
		open();
		assertEquals(160.0, bar.getSelectedValue(), 0);

		Screens.addWeight(80.0, 2);
		Screens.addWeight(72.5, 1);
		// Once weights exist the bar starts at the newest one, 72.5, not the older 80.0.
		open();
		assertEquals(72.5, bar.getSelectedValue(), 1e-9);
	}
}
