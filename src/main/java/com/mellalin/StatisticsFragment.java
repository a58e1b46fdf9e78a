/*
 * Shows statistics drawn from PoidsDbAdapter and a calorie figure looked up from fixed tables. The
 * statistics are the highest value, the lowest value, their difference and the entry count, each
 * with the unit from preferences. The calorie lookup uses the age, gender and activity level
 * stored in default SharedPreferences. onCreate reads the preferences and builds an ad banner, and
 * onCreateView inflates the layout so setWidgets can bind the text views with placeholder values
 * and insert the banner. onResume re-reads the preferences and, when the age passes its checks,
 * calls afficherResultat to fill the views. The banner lives as long as the fragment while views
 * are rebuilt, so onDestroyView detaches it and onDestroy releases it.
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
import android.widget.Toast;

import com.mellalin.db.PoidsDbAdapter;
import com.bugsense.trace.BugSenseHandler;
import com.google.analytics.tracking.android.EasyTracker;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;

import java.text.DecimalFormat;
import java.text.NumberFormat;

/**
 * Lifecycle order matters: the text view fields are only set by setWidgets during onCreateView,
 * and onResume, which runs after it, is the only caller of afficherResultat, which writes to those
 * views.
 */
public class StatisticsFragment extends Fragment {

    // views
    private TextView textPoidsPlusEleve, textPoidsMoinsEleve, textNombrePoids, textDifference, textCalories;
    /**
     * Created once in onCreate and reused across view re-creations; it is placed into the layout
     * by setWidgets and taken out again in onDestroyView.
     */
    private AdView adView;
    /**
     * Container found by setWidgets in the current view; onDestroyView uses it to detach the
     * banner from that same view.
     */
    private LinearLayout layout;

    // variables
    private String yourAge, yourGender, unit, yourActivityLevel;
    /**
     * Parsed from yourAge and yourGender each time afficherResultat runs, so they always reflect
     * the last preference read.
     */
    private int age, gender;
    /**
     * Read in onCreate and again in every onResume; it decides whether an ad request is made,
     * whether the banner is added to the layout and whether onResume destroys and hides the
     * banner.
     */
    private boolean isPurchased;
    /**
     * Kept so setWidgets can look up views in the layout inflated by the latest onCreateView call.
     */
    private View rootView;

    // sharedpreferences
    private SharedPreferences sharedPrefs;

    /**
     * Left empty because the framework re-creates fragments through a public no-argument
     * constructor, so any setup belongs in the lifecycle methods below.
     */
    public StatisticsFragment() {

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        // attachToRoot is false because the framework attaches the returned view to the container
        // itself.
        rootView = inflater.inflate(R.layout.activity_stats, container, false);

        try {
            // Any exception while binding widgets is reported and the view is still returned, so
            // fields that setWidgets did not reach keep their previous values.
            setWidgets();
        } catch (Exception e) {
            BugSenseHandler.sendException(e);
        }

        return rootView;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Starts the crash-reporting session that the sendException call in onCreateView reports
        // into.
        BugSenseHandler.initAndStartSession(getActivity(), "YOUR_BUGSENSE_API_KEY");

        // Defaults when a key is absent: unit kg, age 0 (which onResume rejects with a toast
        // instead of computing), gender 1 (the second calorie table) and the Sedentary level.
        sharedPrefs = PreferenceManager.getDefaultSharedPreferences(getActivity());
        unit = sharedPrefs.getString("weightunit_values", "kg");
        yourAge = sharedPrefs.getString("yourAge", "0");
        yourGender = sharedPrefs.getString("yourGender", "1");
        yourActivityLevel = sharedPrefs.getString("yourActivityLevel", "Sedentary");
        isPurchased = sharedPrefs.getBoolean("isPurchased", false);

        // The banner is built even for purchasers so the field is never null for later lifecycle
        // calls; only the ad request is skipped when isPurchased is true.
        adView = new AdView(getActivity());
        adView.setAdUnitId(getString(R.string.admob_id));
        adView.setAdSize(AdSize.SMART_BANNER);
        if (!isPurchased) {
            AdRequest adRequest = new AdRequest.Builder().build();
            adView.loadAd(adRequest);
        }

    }

    /**
     * retrieve informations and display result
     */
    private void afficherResultat() {

        // parseInt needs plain integer text; the age is trimmed first, the gender string is not,
        // and a non-numeric value throws NumberFormatException.
        age = Integer.parseInt(yourAge.trim());
        gender = Integer.parseInt(yourGender);

        // The pattern gives at least one integer digit and exactly one decimal, rounding half-even
        // with the default locale's separator, for example 72.46 formats as 72.5 and 5 as 5.0.
        NumberFormat nf = new DecimalFormat("##0.0");

        // All three queries below run between open and close on the same adapter; close follows
        // the last read and comes before the calorie lookup, which needs no database access.
        PoidsDbAdapter loader = new PoidsDbAdapter(getActivity());
        loader.open();

        double poidsPlusEleve = loader.poidsPlusEleve();
        textPoidsPlusEleve.setText(nf.format(poidsPlusEleve) + " " + unit + " ");

        double poidsMoinsEleve = loader.poidsMoinsEleve();
        textPoidsMoinsEleve.setText(nf.format(poidsMoinsEleve) + " " + unit + " ");

        int nb = loader.nbPoids();
        textNombrePoids.setText("" + nb + " ");

        // Spread between the two values shown above, for example highest 82.4 and lowest 75.0 give
        // 7.4, always shown in the same unit as the readings.
        double difference = poidsPlusEleve - poidsMoinsEleve;
        textDifference.setText(nf.format(difference) + " " + unit + " ");

        loader.close();

        // Gender 0 selects the first table and 1 the second; any other number falls to default and
        // shows a bare 0.
        switch (gender) {
            case 0:
                // Age bands are tested in rising order, so the first inclusive upper bound that
                // holds wins: age 13 lands in the 13 band, not 16, and any negative age lands in
                // this first band. The last test, age at least 71, is always true once the 70
                // check has failed.
                if (age <= 3) {
                    // F, 0 à 3 ans

                    if (yourActivityLevel.equals("Sedentary")) {
                        // Activity level is matched by exact, case-sensitive text, so only
                        // Sedentary and Low active pick the first two figures and every other
                        // stored value picks the third.
                        textCalories.setText("1100 " + getString(R.string.calories));
                    } else if (yourActivityLevel.equals("Low active")) {
                        textCalories.setText("1250 " + getString(R.string.calories));
                    } else {
                        textCalories.setText("1400 " + getString(R.string.calories));
                    }

                } else if (age <= 5) {

                    // F, 4 à 5 ans

                    if (yourActivityLevel.equals("Sedentary")) {
                        textCalories.setText("1200 " + getString(R.string.calories));
                    } else if (yourActivityLevel.equals("Low active")) {
                        textCalories.setText("1350 " + getString(R.string.calories));
                    } else {
                        textCalories.setText("1500 " + getString(R.string.calories));
                    }

                } else if (age <= 7) {
                    // F, 6 à 7 ans

                    if (yourActivityLevel.equals("Sedentary")) {
                        textCalories.setText("1300 " + getString(R.string.calories));
                    } else if (yourActivityLevel.equals("Low active")) {
                        textCalories.setText("1500 " + getString(R.string.calories));
                    } else {
                        textCalories.setText("1700 " + getString(R.string.calories));
                    }

                } else if (age <= 9) {
                    // F, 8 à 9 ans

                    if (yourActivityLevel.equals("Sedentary")) {
                        textCalories.setText("1400 " + getString(R.string.calories));
                    } else if (yourActivityLevel.equals("Low active")) {
                        textCalories.setText("1600 " + getString(R.string.calories));
                    } else {
                        textCalories.setText("1850 " + getString(R.string.calories));
                    }

                } else if (age <= 11) {
                    // F, 10 à 11 ans

                    if (yourActivityLevel.equals("Sedentary")) {
                        textCalories.setText("1500 " + getString(R.string.calories));
                    } else if (yourActivityLevel.equals("Low active")) {
                        textCalories.setText("1800 " + getString(R.string.calories));
                    } else {
                        textCalories.setText("2050 " + getString(R.string.calories));
                    }

                } else if (age <= 13) {
                    // F, 12 à 13 ans

                    if (yourActivityLevel.equals("Sedentary")) {
                        textCalories.setText("1700 " + getString(R.string.calories));
                    } else if (yourActivityLevel.equals("Low active")) {
                        textCalories.setText("2000 " + getString(R.string.calories));
                    } else {
                        textCalories.setText("2250 " + getString(R.string.calories));
                    }

                } else if (age <= 16) {
                    // F, 14 à 16 ans

                    if (yourActivityLevel.equals("Sedentary")) {
                        textCalories.setText("1750 " + getString(R.string.calories));
                    } else if (yourActivityLevel.equals("Low active")) {
                        textCalories.setText("2100 " + getString(R.string.calories));
                    } else {
                        textCalories.setText("2350 " + getString(R.string.calories));
                    }

                } else if (age <= 18) {
                    // F, 17 à 18 ans

                    if (yourActivityLevel.equals("Sedentary")) {
                        textCalories.setText("1750 " + getString(R.string.calories));
                    } else if (yourActivityLevel.equals("Low active")) {
                        textCalories.setText("2100 " + getString(R.string.calories));
                    } else {
                        textCalories.setText("2400 " + getString(R.string.calories));
                    }

                } else if (age <= 30) {
                    // F, 19 à 30 ans

                    if (yourActivityLevel.equals("Sedentary")) {
                        textCalories.setText("1900 " + getString(R.string.calories));
                    } else if (yourActivityLevel.equals("Low active")) {
                        textCalories.setText("2100 " + getString(R.string.calories));
                    } else {
                        textCalories.setText("2350 " + getString(R.string.calories));
                    }

                } else if (age <= 50) {
                    // F, 31 à 50 ans

                    if (yourActivityLevel.equals("Sedentary")) {
                        textCalories.setText("1800 " + getString(R.string.calories));
                    } else if (yourActivityLevel.equals("Low active")) {
                        textCalories.setText("2000 " + getString(R.string.calories));
                    } else {
                        textCalories.setText("2250 " + getString(R.string.calories));
                    }

                } else if (age <= 70) {
                    // F, 51 à 70 ans

                    if (yourActivityLevel.equals("Sedentary")) {
                        textCalories.setText("1650 " + getString(R.string.calories));
                    } else if (yourActivityLevel.equals("Low active")) {
                        textCalories.setText("1850 " + getString(R.string.calories));
                    } else {
                        textCalories.setText("2100 " + getString(R.string.calories));
                    }

                } else if (age >= 71) {
                    // F, 71 ans et +

                    if (yourActivityLevel.equals("Sedentary")) {
                        textCalories.setText("1550 " + getString(R.string.calories));
                    } else if (yourActivityLevel.equals("Low active")) {
                        textCalories.setText("1750 " + getString(R.string.calories));
                    } else {
                        textCalories.setText("2000 " + getString(R.string.calories));
                    }

                }
                // Without this break the second table would run as well and overwrite the text
                // just set.
                break;
            case 1:
                if (age <= 3) {
                    // M, 0 à 3 ans

                    if (yourActivityLevel.equals("Sedentary")) {
                        textCalories.setText("1100 " + getString(R.string.calories));
                    } else if (yourActivityLevel.equals("Low active")) {
                        textCalories.setText("1350 " + getString(R.string.calories));
                    } else {
                        textCalories.setText("1500 " + getString(R.string.calories));
                    }

                } else if (age <= 5) {

                    // M, 4 à 5 ans

                    if (yourActivityLevel.equals("Sedentary")) {
                        textCalories.setText("1250 " + getString(R.string.calories));
                    } else if (yourActivityLevel.equals("Low active")) {
                        textCalories.setText("1450 " + getString(R.string.calories));
                    } else {
                        textCalories.setText("1650 " + getString(R.string.calories));
                    }

                } else if (age <= 7) {
                    // M, 6 à 7 ans

                    if (yourActivityLevel.equals("Sedentary")) {
                        textCalories.setText("1400 " + getString(R.string.calories));
                    } else if (yourActivityLevel.equals("Low active")) {
                        textCalories.setText("1600 " + getString(R.string.calories));
                    } else {
                        textCalories.setText("1800 " + getString(R.string.calories));
                    }

                } else if (age <= 9) {
                    // M, 8 à 9 ans

                    if (yourActivityLevel.equals("Sedentary")) {
                        textCalories.setText("1500 " + getString(R.string.calories));
                    } else if (yourActivityLevel.equals("Low active")) {
                        textCalories.setText("1750 " + getString(R.string.calories));
                    } else {
                        textCalories.setText("2000 " + getString(R.string.calories));
                    }

                } else if (age <= 11) {
                    // M, 10 à 11 ans

                    if (yourActivityLevel.equals("Sedentary")) {
                        textCalories.setText("1700 " + getString(R.string.calories));
                    } else if (yourActivityLevel.equals("Low active")) {
                        textCalories.setText("2000 " + getString(R.string.calories));
                    } else {
                        textCalories.setText("2300 " + getString(R.string.calories));
                    }

                } else if (age <= 13) {
                    // M, 12 à 13 ans

                    if (yourActivityLevel.equals("Sedentary")) {
                        textCalories.setText("1900 " + getString(R.string.calories));
                    } else if (yourActivityLevel.equals("Low active")) {
                        textCalories.setText("2250 " + getString(R.string.calories));
                    } else {
                        textCalories.setText("2600 " + getString(R.string.calories));
                    }

                } else if (age <= 16) {
                    // M, 14 à 16 ans

                    if (yourActivityLevel.equals("Sedentary")) {
                        textCalories.setText("2300 " + getString(R.string.calories));
                    } else if (yourActivityLevel.equals("Low active")) {
                        textCalories.setText("2700 " + getString(R.string.calories));
                    } else {
                        textCalories.setText("3100 " + getString(R.string.calories));
                    }

                } else if (age <= 18) {
                    // M, 17 à 18 ans

                    if (yourActivityLevel.equals("Sedentary")) {
                        textCalories.setText("2450 " + getString(R.string.calories));
                    } else if (yourActivityLevel.equals("Low active")) {
                        textCalories.setText("2900 " + getString(R.string.calories));
                    } else {
                        textCalories.setText("3300 " + getString(R.string.calories));
                    }

                } else if (age <= 30) {
                    // M, 19 à 30 ans

                    if (yourActivityLevel.equals("Sedentary")) {
                        // Worked case: gender 1, age 25 and Low active pass every earlier band
                        // test as false until age 30 or less, then take the middle branch and
                        // display 2700 followed by the calories string.
                        textCalories.setText("2500 " + getString(R.string.calories));
                    } else if (yourActivityLevel.equals("Low active")) {
                        textCalories.setText("2700 " + getString(R.string.calories));
                    } else {
                        textCalories.setText("3000 " + getString(R.string.calories));
                    }

                } else if (age <= 50) {
                    // M, 31 à 50 ans

                    if (yourActivityLevel.equals("Sedentary")) {
                        textCalories.setText("2350 " + getString(R.string.calories));
                    } else if (yourActivityLevel.equals("Low active")) {
                        textCalories.setText("2600 " + getString(R.string.calories));
                    } else {
                        textCalories.setText("2900 " + getString(R.string.calories));
                    }

                } else if (age <= 70) {
                    // M, 51 à 70 ans

                    if (yourActivityLevel.equals("Sedentary")) {
                        textCalories.setText("2150 " + getString(R.string.calories));
                    } else if (yourActivityLevel.equals("Low active")) {
                        textCalories.setText("2350 " + getString(R.string.calories));
                    } else {
                        textCalories.setText("2650 " + getString(R.string.calories));
                    }

                } else if (age >= 71) {
                    // M, 71 ans et +

                    if (yourActivityLevel.equals("Sedentary")) {
                        textCalories.setText("2000 " + getString(R.string.calories));
                    } else if (yourActivityLevel.equals("Low active")) {
                        textCalories.setText("2200 " + getString(R.string.calories));
                    } else {
                        textCalories.setText("2500 " + getString(R.string.calories));
                    }

                }
                break;
            // Matches the placeholder written by setWidgets, so an unrecognised gender leaves the
            // view looking unchanged.
            default:
                textCalories.setText("0");
                break;
        }

    }

    @Override
    public void onStart() {
        super.onStart();
        // Paired with the stop call in onStop so the analytics session covers exactly the time
        // this fragment is started.
        EasyTracker.getInstance(getActivity()).activityStart(getActivity());
    }

    @Override
    public void onStop() {
        super.onStop();
        EasyTracker.getInstance(getActivity()).activityStop(getActivity());
    }

    @Override
    public void onDestroy() {
        // Releases the banner before the fragment itself is torn down; the null check covers the
        // case where onCreate did not reach the point of building it.
        if (adView != null) {
            adView.destroy();
        }
        super.onDestroy();
    }

    @Override
    public void onDestroyView() {
        // The banner outlives the view, so it leaves the old layout before onCreateView adds it again.
        layout.removeView(adView);
        // The parent teardown runs only after the banner has been taken out of the layout.
        super.onDestroyView();
    }

    @Override
    public void onResume() {
        super.onResume();

        // Read again on each resume so values saved to these preferences while the fragment was
        // paused appear without re-creating it.
        unit = sharedPrefs.getString("weightunit_values", "kg");
        yourAge = sharedPrefs.getString("yourAge", "0");
        yourGender = sharedPrefs.getString("yourGender", "1");
        yourActivityLevel = sharedPrefs.getString("yourActivityLevel", "Sedentary");
        isPurchased = sharedPrefs.getBoolean("isPurchased", false);

        // Handles a purchase made after onCreate: the banner is destroyed and hidden in place, and
        // because isPurchased is now true, setWidgets will not add it to any later view.
        if (isPurchased) {
            if (adView != null) {
                adView.destroy();
                adView.setVisibility(View.GONE);
            }
        }

        // The age text is trimmed before every test. Blank text asks for an age, while the exact
        // texts 0 and 00 ask for a valid one. Anything else, such as " 7 ", goes on to
        // afficherResultat, where it is parsed.
        if (yourAge != null) {
            if (yourAge.trim().equals("")) {
                Toast.makeText(getActivity(), getString(R.string.pleaseEnterAge), Toast.LENGTH_LONG).show();
            } else if (!yourAge.trim().equals("0") && !yourAge.trim().equals("00")) {
                afficherResultat();
            } else {
                Toast.makeText(getActivity(), getString(R.string.pleaseEnterValidAge), Toast.LENGTH_LONG).show();
            }
        }
    }

    private void setWidgets() {
        // Each view gets a placeholder right after lookup, so the screen shows zeros until
        // onResume fills in real values or when the age checks stop the computation.
        textPoidsPlusEleve = (TextView) rootView.findViewById(R.id.textPoidsPlusEleve);
        textPoidsPlusEleve.setText("0.0");
        textPoidsMoinsEleve = (TextView) rootView.findViewById(R.id.textPoidsMoinsEleve);
        textPoidsMoinsEleve.setText("0.0");
        textNombrePoids = (TextView) rootView.findViewById(R.id.textNombrePoids);
        textNombrePoids.setText("0.0");
        textDifference = (TextView) rootView.findViewById(R.id.textDifference);
        textDifference.setText("0.0");
        textCalories = (TextView) rootView.findViewById(R.id.textCalories);
        textCalories.setText("0");

        // The banner is added last, at the end of this container, and only when the purchase flag
        // read so far is false. A view that still has a parent cannot be added, which is why
        // onDestroyView must detach it before the next call.
        layout = (LinearLayout) rootView.findViewById(R.id.statisticsLayout);
        if (!isPurchased) {
            layout.addView(adView);
        }
    }
}
