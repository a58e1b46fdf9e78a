/*
 * Tests the BMI screen through the menu: settings and stored weights go in, and the BMI, body-fat
 * and state texts, or the error text, are read back.
 */
package com.mellalin;

import static org.junit.Assert.assertEquals;

import android.view.View;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class BMIFragmentTest {

	private View screen;

	private void openBmi() {
		screen = Screens.select(Screens.main(), R.id.mnuImc).getView();
	}

	private String text(int id) {
		return ((TextView) screen.findViewById(id)).getText().toString();
	}

	/**
	 * Writes height, height unit, weight unit, age and gender as strings under the keys the screen
	 * reads.
	 */
	private static void settings(String height, String heightUnit, String weightUnit, String age, String gender) {
		Screens.prefs().edit().putString("height_message", height).putString("heightunit_values", heightUnit)
				.putString("weightunit_values", weightUnit).putString("yourAge", age)
				.putString("yourGender", gender).commit();
	}

	@Test
	public void showsBmiBodyFatAndStateFromSettingsAndLastWeight() {
		settings("175", "cm", "kg", "30", "1");
		// Yesterday's 70 kg is the latest weight, and 70 / 1.75² = 22.857, shown as "22.86 ".
		Screens.addWeight(90.0, 2);
		Screens.addWeight(70.0, 1);
		openBmi();
		assertEquals("22.86 ", text(R.id.txtResultat));
		// 18.13 agrees with 1.2 × 22.857 + 0.23 × 30 − 10.8 − 5.4 for gender "1".
		assertEquals("18.13 %", text(R.id.txtResultat1));
		assertEquals("Normal weight", text(R.id.txtEtat));
		assertEquals("", text(R.id.txtErreur));

		// Spaces around the age must not change the result.
		settings("175", "cm", "kg", " 30 ", "1");
		openBmi();
		assertEquals("18.13 %", text(R.id.txtResultat1));
	}

	@Test
	public void poundsAndFeetAreConvertedAndNewestFirstStillTakesTheLastWeight() {
		settings("5.75", "ft", "lb", "40", "0");
		// Newest-first order must not make the screen pick the older weight.
		Screens.prefs().edit().putBoolean("asc_weight", false).commit();
		Screens.addWeight(160.0, 2);
		Screens.addWeight(200.0, 1);
		openBmi();
		// 5.75 ft is 1.7526 m and 200 lb is 90.72 kg, so 90.72 / 3.0716 = 29.53.
		assertEquals("29.53 ", text(R.id.txtResultat));
		assertEquals("39.24 %", text(R.id.txtResultat1));
		assertEquals("Overweight", text(R.id.txtEtat));
	}

	@Test
	public void missingHeightAgeOrWeightShowsItsMessageInstead() {
		settings("", "cm", "kg", "30", "1");
		// The inputs are checked in turn: an empty height, then an empty age, then no stored
		// weight, each giving its own message and no result.
		openBmi();
		assertEquals(screen.getContext().getString(R.string.chooseHeightUnitAnd), text(R.id.txtErreur));
		assertEquals("", text(R.id.resultatBMI));

		settings("175", "cm", "kg", "", "1");
		openBmi();
		assertEquals(screen.getContext().getString(R.string.chooseGenderAge), text(R.id.txtErreur));

		settings("175", "cm", "kg", "30", "1");
		openBmi();
		assertEquals(screen.getContext().getString(R.string.ajPoids), text(R.id.txtErreur));
		assertEquals("", text(R.id.txtResultat));
	}
}
