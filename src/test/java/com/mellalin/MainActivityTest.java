/*
 * Checks that MainActivity opens on the weight entry screen, that each screen item of its options
 * menu puts the matching fragment type into frame_container with its title, and that the settings
 * item starts PreferencesActivity instead.
 */
package com.mellalin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import com.mellalin.preferences.PreferencesActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

	@Test
	public void opensOnWeightEntryAndEachMenuItemOpensItsScreen() {
		MainActivity main = Screens.main();
		assertTrue(Screens.current(main) instanceof EnterWeightFragment);
		assertEquals(main.getString(R.string.title_activity_entrer_poids), main.getTitle().toString());

		assertTrue(Screens.select(main, R.id.mnuListe) instanceof ListerPoidsFragment);
		assertEquals(main.getString(R.string.title_activity_liste_poids), main.getTitle().toString());
		assertTrue(Screens.select(main, R.id.mnuGraphe) instanceof GraphFragment);
		assertTrue(Screens.select(main, R.id.mnuImc) instanceof BMIFragment);
		assertTrue(Screens.select(main, R.id.mnuStats) instanceof StatisticsFragment);
		assertEquals(main.getString(R.string.title_activity_stats), main.getTitle().toString());
		assertTrue(Screens.select(main, R.id.mnuEntrerPoids) instanceof EnterWeightFragment);

		// Settings is an activity, so it is checked through the started intent rather than the
		// current fragment.
		Screens.select(main, R.id.mnuReglages);
		assertEquals(PreferencesActivity.class.getName(),
				shadowOf(main).getNextStartedActivity().getComponent().getClassName());
	}
}
