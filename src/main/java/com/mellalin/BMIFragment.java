/*
 * Shows a body mass index and a body fat estimate for the most recent stored weight, and
 * recalculates each time the fragment resumes. onCreate reads the unit, height, age, gender and
 * sort preferences and prepares a banner ad. onCreateView binds the result views and attaches the
 * banner unless the purchase flag is set. onResume rereads the same preferences, clears old
 * results and calls calculer. calculer validates the inputs, reads weights through PoidsDbAdapter,
 * converts them to metres and kilograms, and passes the formatted values and a category index from
 * getInterval to setDisplay.
 */
package com.mellalin;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.mellalin.db.PoidsDbAdapter;
import com.mellalin.model.PoidsModel;
import com.bugsense.trace.BugSenseHandler;
import com.google.analytics.tracking.android.EasyTracker;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;

import java.text.DecimalFormat;
import java.util.ArrayList;

public class BMIFragment extends Fragment {

	/**
	 * Latest stored weight, converted in place to kilograms by calculer before it is used.
	 */
	private double poids;

	/**
	 * Parsed from the height preference, then turned into metres by calculer, so it holds metres
	 * only after a calculation has run.
	 */
	private double taille;
	private int age;

	private double bmi;
	private double bfi;

	private String stringTaille;
	private String yourAge;
	private String yourGender;
	/**
	 * Category labels from R.array.etat, indexed by the 0 to 5 result of getInterval, so the array
	 * needs at least six entries.
	 */
	private String[] etats;

	private TextView txtResultat;
	private TextView txtResultat1;
	private TextView txtEtat;
	private TextView resultatBMI;
	private TextView resultatBFI;
	private TextView txtErreur;

	private View rootView;

	private String bmiString;
	private String bfiString;

	private SharedPreferences sharedPrefs;

	private ArrayList<PoidsModel> poidsList;
	private PoidsModel lastPoids;

	private AdView adView;
	private boolean isPurchased;

	private String weightUnit;
	private String heightUnit;

	private LinearLayout layout;

	/**
	 * Chooses which weight list calculer reads and which end of that list it takes as the current
	 * weight.
	 */
	private boolean asc;

	/**
	 * Integer parsed from yourGender; each unit of it subtracts 10.8 from the body fat estimate.
	 */
	private int gender;

	/**
	 * Formats with two decimals in the default locale, so the separator may be a comma.
	 */
	private DecimalFormat df = new DecimalFormat("0.00");

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Inflate the layout for this fragment
		rootView = inflater.inflate(R.layout.activity_imc, container, false);
		// Errors while binding views are reported to BugSense, and the inflated view is still
		// returned.
		try {
			setWidgets();
		} catch (Exception e) {
			BugSenseHandler.sendException(e);
		}
		return rootView;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		BugSenseHandler.initAndStartSession(getActivity(),
				"YOUR_BUGSENSE_API_KEY");

		etats = getResources().getStringArray(R.array.etat);

		sharedPrefs = PreferenceManager.getDefaultSharedPreferences(getActivity());

		weightUnit = sharedPrefs.getString("weightunit_values", "kg");

		heightUnit = sharedPrefs.getString("heightunit_values", "cm");

		stringTaille = sharedPrefs.getString("height_message", "0");

		yourAge = sharedPrefs.getString("yourAge", "0");

		yourGender = sharedPrefs.getString("yourGender", "1");

		asc = sharedPrefs.getBoolean("asc_weight", true);

		isPurchased = sharedPrefs.getBoolean("isPurchased", false);

		// The banner is built once per fragment instance and outlives view recreation; an ad
		// request is sent only when no purchase is recorded.
		adView = new AdView(getActivity());
		adView.setAdUnitId(getString(R.string.admob_id));
		adView.setAdSize(AdSize.SMART_BANNER);

		if (!isPurchased) {
			adView.loadAd(new AdRequest.Builder().build());
		}

	}

	@Override
	public void onStart() {
		super.onStart();
		EasyTracker.getInstance(getActivity()).activityStart(getActivity());
	}

	@Override
	public void onStop() {
		super.onStop();
		EasyTracker.getInstance(getActivity()).activityStop(getActivity());
	}

	@Override
	public void onDestroy() {
		if (adView != null) {
			adView.destroy();
		}
		super.onDestroy();
	}

	@Override
	public void onDestroyView() {
		// The banner outlives the view, so it leaves the old layout before onCreateView adds it again.
		layout.removeView(adView);
		super.onDestroyView();
	}

	@Override
	public void onResume() {
		super.onResume();

		// Preferences are read again because they can change in settings while this fragment is
		// paused, and calculer depends on these fields.
		weightUnit = sharedPrefs.getString("weightunit_values", "kg");

		heightUnit = sharedPrefs.getString("heightunit_values", "cm");

		stringTaille = sharedPrefs.getString("height_message", "0");

		yourAge = sharedPrefs.getString("yourAge", "0");

		yourGender = sharedPrefs.getString("yourGender", "1");

		asc = sharedPrefs.getBoolean("asc_weight", true);

		isPurchased = sharedPrefs.getBoolean("isPurchased", false);

		// After a purchase the banner is destroyed and hidden, but it is not removed from the
		// layout here.
		if (isPurchased && adView != null) {

			adView.destroy();
			adView.setVisibility(AdView.GONE);
		}

		// The results are cleared first because the error branches of calculer never call
		// setDisplay, so old numbers would otherwise stay on screen.
		if (txtResultat != null) {
			txtResultat.setText("");
		}

		if (txtResultat1 != null) {
			txtResultat1.setText("");
		}

		if (txtEtat != null) {
			txtEtat.setText("");
		}

		calculer();

	}

	private void setWidgets() {

		txtResultat = (TextView) rootView.findViewById(R.id.txtResultat);
		txtResultat1 = (TextView) rootView.findViewById(R.id.txtResultat1);
		txtEtat = (TextView) rootView.findViewById(R.id.txtEtat);
		resultatBMI = (TextView) rootView.findViewById(R.id.resultatBMI);
		resultatBFI = (TextView) rootView.findViewById(R.id.resultatBFI);
		txtErreur = (TextView) rootView.findViewById(R.id.txtErreur);
		layout = (LinearLayout) rootView.findViewById(R.id.imcLayout);

		// Mirrors the check in onCreate: the banner is attached only when no purchase is recorded.
		if (!isPurchased) {
			layout.addView(adView);
		}
	}

	private void calculer() {
		
		gender = Integer.parseInt(yourGender);

		// The labels are restored before validation, and every error branch blanks them again and
		// writes its message to txtErreur.
		resultatBMI.setText(getString(R.string.afficherBMI));
		resultatBFI.setText(getString(R.string.afficherBFI));
		txtErreur.setText("");



		// An empty height or age becomes 0, which the checks below report as missing; the age is
		// trimmed before parsing, the height is not.
		if(stringTaille.isEmpty()) {
			taille = 0;
		} else {
			taille = Double.parseDouble(stringTaille);
		}

		if(yourAge.isEmpty()) {
			age = 0;
		} else {
			age = Integer.parseInt(yourAge.trim());
		}

		// If a new adapter already reports itself open, it is closed and replaced, so open() below
		// starts from a fresh instance.
		PoidsDbAdapter dbAdapter = new PoidsDbAdapter(getActivity());
		if (dbAdapter.isOpen()) {
			dbAdapter.close();
			dbAdapter = new PoidsDbAdapter(getActivity());
		}
		dbAdapter.open();
		// Tracks whether the adapter still needs closing: the list branches close it right after
		// reading, and the validation branches leave it to the close at the end.
		boolean open = true;
		
		// The checks run in order and only the first failing one shows its message; weights are
		// read only after the height, both units and the age pass.
		if (taille == 0) {
			resultatBMI.setText("");
			resultatBFI.setText("");
			txtErreur.setText(getString(R.string.chooseHeightUnitAnd));
		}
		else if((!heightUnit.equals("cm")) && (!heightUnit.equals("ft"))){
			resultatBMI.setText("");
			resultatBFI.setText("");
			txtErreur.setText(getString(R.string.chooseHeightUnitAnd));
		}
		else if((!weightUnit.equals("kg")) && (!weightUnit.equals("lb"))  && (!weightUnit.equals("st"))){
			resultatBMI.setText("");
			resultatBFI.setText("");
			txtErreur.setText(getString(R.string.chooseWeightUnit));
		}
		else if(age == 0){
			resultatBMI.setText("");
			resultatBFI.setText("");
			txtErreur.setText(getString(R.string.chooseGenderAge));
		}
		else if(asc){
			// With asc set, the last element of this list is taken as the current weight.
			poidsList = dbAdapter.lirePoidsSuivi();
			if (open) {
				dbAdapter.close();
				open = false;
			}
			if (poidsList.isEmpty()) {
				resultatBMI.setText("");
				resultatBFI.setText("");
				txtErreur.setText(getString(R.string.ajPoids));
			} else {
				int size = poidsList.size();
				lastPoids = poidsList.get(size - 1);
				poids = lastPoids.getPoidsVal();

				// Height becomes metres (cm divided by 100, feet times 0.3048) and weight becomes
				// kilograms (lb times 0.4536, st times 6.35); the unit checks above ensure one of
				// these six pairs matches. Example: 154 lb and 5.75 ft give about 69.85 kg and
				// 1.7526 m.
				if (weightUnit.equals("kg") && heightUnit.equals("cm")) {
					taille = taille / 100;
				}else if(weightUnit.equals("kg") && heightUnit.equals("ft")){

					taille = taille * 0.3048;

				}else if(weightUnit.equals("lb") && heightUnit.equals("ft")){

					taille = taille * 0.3048;
					poids = poids* 0.4535923744953;

				}else if(weightUnit.equals("lb") && heightUnit.equals("cm")){
					taille = taille / 100;
					poids = poids * 0.4535923744953;

				}
				else if(weightUnit.equals("st") && heightUnit.equals("ft")){
					taille = taille * 0.3048;
					poids = poids * 6.35029318;

				}
				else if(weightUnit.equals("st") && heightUnit.equals("cm")){

					taille = taille / 100;
					poids = poids * 6.35029318;

				}

				// Example: 70 kg and 1.75 m give 70 / 3.0625 = 22.857, shown as 22.86 and placed
				// in interval 1.
				bmi = poids / (taille * taille);
				bmiString = df.format(bmi);

				// Continuing the example, age 30 and gender 1 give 27.43 + 6.9 - 10.8 - 5.4 =
				// 18.13.
				bfi = (1.2 * bmi) + (0.23 * age) - (10.8 * gender) - 5.4;
				bfiString = df.format(bfi);

				int borne = getInterval(bmi);
				setDisplay(borne, bmiString,bfiString);

			}

		}else if(!asc){
			// Here the first element of the descending list is taken as the current weight; the
			// conversion and the formulas repeat those of the ascending branch.
			poidsList = dbAdapter.lirePoidsSuiviDesc();
			if (open) {
				dbAdapter.close();
				open = false;
			}
			if (poidsList.isEmpty()) {
				resultatBMI.setText("");
				resultatBFI.setText("");
				txtErreur.setText(getString(R.string.ajPoids));
			} else {
				lastPoids = poidsList.get(0);
				poids = lastPoids.getPoidsVal();

				if (weightUnit.equals("kg") && heightUnit.equals("cm")) {
					taille = taille / 100;
				}else if(weightUnit.equals("kg") && heightUnit.equals("ft")){

					taille = taille * 0.3048;

				} else if(weightUnit.equals("lb") && heightUnit.equals("ft")){

					taille = taille * 0.3048;
					poids = poids * 0.4535923744953;

				}else if(weightUnit.equals("lb") && heightUnit.equals("cm")){
					taille = taille / 100;
					poids = poids * 0.4535923744953;

				}else if(weightUnit.equals("st") && heightUnit.equals("ft")){
					taille = taille * 0.3048;
					poids = poids * 6.35029318;

				}
				else if(weightUnit.equals("st") && heightUnit.equals("cm")){

					taille = taille / 100;
					poids = poids * 6.35029318;

				}

				bmi = poids / (taille * taille);
				bmiString = df.format(bmi);

				bfi = (1.2 * bmi) + (0.23 * age) - (10.8 * gender) - 5.4;
				bfiString = df.format(bfi);

				int borne = getInterval(bmi);
				setDisplay(borne, bmiString,bfiString);
			}
		}

		// Still true only on the validation error paths, where no list was read.
		if (open) {
			dbAdapter.close();
		}

	}

	/**
	 * Maps BMI to an index into etats: below 18.5 gives 0, below 24.9 gives 1, below 29.9 gives 2,
	 * below 34.9 gives 3, below 39.9 gives 4. Anything from 39.9 up gives 5, either through the
	 * branch for 40 or through the starting value.
	 */
	private int getInterval(double bmi) {
		int borne = 5;
		if (bmi < 18.5) {  
			borne = 0;
		}else if (bmi < 24.9 ) {  
			borne = 1;
		}else if (bmi < 29.9) {
			borne = 2;
		}else if (bmi < 34.9) {
			borne = 3;
		}else if (bmi < 39.9) {
			borne = 4;
		}else if (bmi >= 40) {
			borne = 5;
		}
		return borne;
	}

	/**
	 * Receives already formatted strings; the body fat value gets a percent sign, and borne picks
	 * the category label.
	 */
	private void setDisplay(int borne, String bmi,String bfi) {
		txtResultat.setText(bmi + " ");

		txtResultat1.setText(bfi +" %");




		txtEtat.setText(etats[borne]);

	}

}
