package com.mellalin;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.Menu;
import android.view.MenuItem;

import com.mellalin.preferences.PreferencesActivity;

/**
 * Holds the screens in frame_container. It opens on the weight entry, and its options menu
 * replaces the shown screen or starts the settings.
 */
public class MainActivity extends FragmentActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);
		if (savedInstanceState == null) {
			showScreen(new EnterWeightFragment(), R.string.title_activity_entrer_poids);
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.main, menu);
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case R.id.mnuEntrerPoids:
			showScreen(new EnterWeightFragment(), R.string.title_activity_entrer_poids);
			return true;
		case R.id.mnuListe:
			showScreen(new ListerPoidsFragment(), R.string.title_activity_liste_poids);
			return true;
		case R.id.mnuGraphe:
			showScreen(new GraphFragment(), R.string.title_activity_graph);
			return true;
		case R.id.mnuImc:
			showScreen(new BMIFragment(), R.string.title_activity_imc);
			return true;
		case R.id.mnuStats:
			showScreen(new StatisticsFragment(), R.string.title_activity_stats);
			return true;
		case R.id.mnuReglages:
			startActivity(new Intent(this, PreferencesActivity.class));
			return true;
		default:
			// The screens' own items (add, erase all, share) are handed on to the fragments.
			return super.onOptionsItemSelected(item);
		}
	}

	private void showScreen(Fragment fragment, int title) {
		getSupportFragmentManager().beginTransaction()
				.replace(R.id.frame_container, fragment).commit();
		setTitle(title);
	}
}
