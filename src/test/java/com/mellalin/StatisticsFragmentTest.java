package com.mellalin;

import static org.junit.Assert.assertEquals;

import android.view.View;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class StatisticsFragmentTest {

	private View screen;

	private void openStatistics(String age, String gender, String activity) {
		Screens.prefs().edit().putString("yourAge", age).putString("yourGender", gender)
				.putString("yourActivityLevel", activity).commit();
		screen = Screens.select(Screens.main(), R.id.mnuStats).getView();
	}

	private String text(int id) {
		return ((TextView) screen.findViewById(id)).getText().toString();
	}

	@Test
	public void showsHighestLowestCountSpreadAndTheDailyCalories() {
		Screens.addWeight(82.4, 3);
		Screens.addWeight(75.0, 2);
		Screens.addWeight(78.0, 1);
		openStatistics("30", "1", "Sedentary");
		assertEquals("82.4 kg ", text(R.id.textPoidsPlusEleve));
		assertEquals("75.0 kg ", text(R.id.textPoidsMoinsEleve));
		assertEquals("3 ", text(R.id.textNombrePoids));
		assertEquals("7.4 kg ", text(R.id.textDifference));
		assertEquals("2500 calories a day", text(R.id.textCalories));

		openStatistics(" 30 ", "1", "Sedentary");
		assertEquals("2500 calories a day", text(R.id.textCalories));
		openStatistics("31", "0", "Low active");
		assertEquals("2000 calories a day", text(R.id.textCalories));
		openStatistics("71", "1", "Active");
		assertEquals("2500 calories a day", text(R.id.textCalories));
		openStatistics("16", "0", "Active");
		assertEquals("2350 calories a day", text(R.id.textCalories));
	}

	@Test
	public void blankOrZeroAgeShowsItsToastAndNoResult() {
		Screens.addWeight(82.4, 1);
		openStatistics("", "1", "Sedentary");
		assertEquals(screen.getContext().getString(R.string.pleaseEnterAge), ShadowToast.getTextOfLatestToast());
		assertEquals("0.0", text(R.id.textPoidsPlusEleve));

		openStatistics("0", "1", "Sedentary");
		assertEquals(screen.getContext().getString(R.string.pleaseEnterValidAge), ShadowToast.getTextOfLatestToast());
		assertEquals("0", text(R.id.textCalories));
	}
}
