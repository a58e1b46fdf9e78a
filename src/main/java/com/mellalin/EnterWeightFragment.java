/*
 * Lets the user pick a weight on a circular dial and a date, then stores the weight through
 * PoidsDbAdapter. The dial's steps come from generateValueArray. Its starting value comes from the
 * saved instance state, otherwise from getLastEnteredWeight, otherwise from a default chosen by
 * unit and gender. Saving turns the chosen day into seconds and inserts a row when none exists for
 * that timestamp; otherwise it asks before overwriting the stored weight with an UPDATE.
 * Preferences supply the unit shown by the dial formatter and the purchase flag that decides
 * whether a banner ad is attached.
 */
package com.mellalin;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.mellalin.db.PoidsDbAdapter;
import com.mellalin.model.PoidsModel;
import com.mellalin.views.CirculeBar;
import com.bugsense.trace.BugSenseHandler;
import com.google.analytics.tracking.android.EasyTracker;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;

import java.text.DateFormat;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.text.NumberFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.Locale;

public class EnterWeightFragment extends Fragment {

	/**
	 * Weight in the preferred unit, shared by setWidgets, reset, saveInBd and the overwrite
	 * dialog.
	 */
	private double value;

	private Button butSauvegarderPoids;
	private Button butChangerDate;
	private Button butRaz;

	private TextView txtDate;

	/**
	 * The chosen date; month is zero-based like Calendar.MONTH and DatePicker, and only the
	 * displayed text adds 1.
	 */
	private int year;
	private int month;
	private int day;

	private View rootView;

	static final int DATE_DIALOG_ID = 999;

	private boolean estPresent;

	/**
	 * Timestamp in seconds of the chosen day, kept as a field so the overwrite dialog's Yes
	 * handler can use it later.
	 */
	private long date;

	private SharedPreferences sharedPrefs;

	private String unit;

	private String gender;

	private PoidsDbAdapter poidsDbAdapter;

	private NumberFormat resultNumberFormat;
	
	private AdView adView;
	private boolean isPurchased;

	private CirculeBar mCirculeBar;
	/**
	 * Steps offered by the dial; generateValueArray fills the first few thousand slots and the
	 * rest stay 0.0.
	 */
	private double[] mValueArray = new double[10001];

	// instance var pour la sauvegarde
	private String ARGS_VALUE = "value";

	private InputMethodManager inputMethodManager;




	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		rootView = inflater.inflate(R.layout.activity_entrer_poids, container,
				false);
		try {
			setWidgets(savedInstanceState);
			setListeners();
			// reset runs after setWidgets so the dial is set again from value, which by then may
			// hold the unit and gender default chosen after setWidgets first positioned the dial
			// at 0.
			reset();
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

		// Cleared so saveInBd creates an adapter on first use when setWidgets skipped the
		// database, as it does for a restored instance.
		poidsDbAdapter = null;
		sharedPrefs = PreferenceManager.getDefaultSharedPreferences(getActivity());
		unit = sharedPrefs.getString("weightunit_values", "kg");
		gender = sharedPrefs.getString("yourGender", "0");
		isPurchased = sharedPrefs.getBoolean("isPurchased", false);
		
		adView = new AdView(getActivity());
		adView.setAdUnitId(getString(R.string.admob_id));
		
		adView.setAdSize(AdSize.SMART_BANNER);
		
		if (!isPurchased) {
			adView.loadAd(new AdRequest.Builder().build());
		}
	
		// Uses one decimal with Locale.US symbols, so the text always has a dot and
		// Double.parseDouble can read it back.
		resultNumberFormat = new DecimalFormat("##0.0",
				  new DecimalFormatSymbols(Locale.US));
		setHasOptionsMenu(true);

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
	  ((LinearLayout) rootView.findViewById(R.id.entrerPoidsLayout)).removeView(adView);
	  super.onDestroyView();
	}

	@Override
	public void onResume() {
		super.onResume();
		unit = sharedPrefs.getString("weightunit_values", "kg");
		isPurchased = sharedPrefs.getBoolean("isPurchased", false);

		// After a purchase the banner is destroyed and hidden; it stays in the layout until
		// onDestroyView.
		if (isPurchased && adView != null) {

			adView.destroy();
			adView.setVisibility(AdView.GONE);
		}

		// bargraphe
		if (mCirculeBar != null) {
			// Repositions the dial at value and installs a formatter, so the dial text follows the
			// unit read above.
			mCirculeBar.setSelectedStepForValue(value);

			CirculeBar.Formatter f = new CirculeBar.Formatter() {
				@Override
				public String format(double value) {

					// Example: 72.5 with unit kg shows as 72.5 kg; unit is read from the field
					// each time format runs.
					return String.valueOf(value) + " " + unit;
				}
			};

			mCirculeBar.setFormatter(f);
		}
	}
	
	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {

		// Removes the delete item from the menu built by the host; setHasOptionsMenu(true) in
		// onCreate makes this callback run.
		if (menu != null) {
			menu.removeItem(R.id.mnuOpDelete);

		}
	}

	private void setListeners() {
		butSauvegarderPoids.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				saveInBd();
			}
		});

		butRaz.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				reset();
			}
		});

		butChangerDate.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The picker opens on the stored year, month and day, and datePickerListener
				// writes the choice back into those fields.
				DatePickerDialog datePickerDialog = new DatePickerDialog(
						getActivity(), datePickerListener, year, month, day);
				 datePickerDialog.show();
			}
		});

	}

	private void reset() {
		setCurrentDateOnView();
		
		mCirculeBar.setSelectedStepForValue(value);

		CirculeBar.Formatter f = new CirculeBar.Formatter() {
			@Override
			public String format(double value) {

				return String.valueOf(value) + " " + unit;
			}
		};

		mCirculeBar.setFormatter(f);
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);

		// Saves the dial's current position, which setWidgets restores under the same key instead
		// of reading the database.
		double selectedValue = mCirculeBar.getSelectedValue();
		outState.putDouble(ARGS_VALUE, selectedValue);

	}

	// round to 1 when generating values
	private void generateValueArray() {
		// Fills slots in order in 0.1 steps until the running sum reaches 400, rounding each to
		// one decimal to hide the drift of adding 0.1 repeatedly. The dial then spans 0.0 to about
		// 400.0, with slot i holding roughly i / 10.
		double arrayValue = 0.0;
		int arrayIndex = 0;

		while (arrayValue < 20) {
			mValueArray[arrayIndex] = Math.round(arrayValue * 10.0) / 10.0;
			arrayValue = arrayValue + 0.1;
			arrayIndex++;

		}

		mValueArray[arrayIndex] = Math.round(arrayValue * 10.0) / 10.0;

		while (arrayValue < 400) {
			mValueArray[arrayIndex] = Math.round(arrayValue * 10.0) / 10.0;
			arrayValue = arrayValue + 0.1;
			arrayIndex++;

		}

	}

	private DatePickerDialog.OnDateSetListener datePickerListener = new DatePickerDialog.OnDateSetListener() {

		// when dialog box is closed, below method will be called.
		@Override
		public void onDateSet(DatePicker view, int selectedYear,
				int selectedMonth, int selectedDay) {
			// Only the fields and the label change here; nothing is stored until the save button
			// is pressed.
			year = selectedYear;
			month = selectedMonth;
			day = selectedDay;

			// set selected date into textview
			txtDate.setText(day + "-" + (month + 1) + "-" + year);

		}
	};

	public void setCurrentDateOnView() {

		// get a Calendar object with current time
		Calendar c = Calendar.getInstance();
		// set current date into textview
		year = c.get(Calendar.YEAR);
		month = c.get(Calendar.MONTH);
		day = c.get(Calendar.DAY_OF_MONTH);
		// Month index 2, for example, is shown as 3.
		txtDate.setText(day + "-" + (month + 1) + "-" + year);

	}

	// save in bd
	private void saveInBd() {

		// Get a local localizated dateformat and format the java date
		DateFormat df = DateFormat.getDateInstance(DateFormat.MEDIUM);

		// The dial value is read again here, so the field also feeds the overwrite dialog and any
		// later reset.
		value = mCirculeBar.getSelectedValue();

		// A value of 0.0, the first dial step, is refused with an alert that returns focus to the
		// dial.
		if (value <= 0) {
			showAlertError(R.string.altPoidsBMIMauvais, mCirculeBar.getId());
		} else {

			if (poidsDbAdapter == null) {
				poidsDbAdapter = new PoidsDbAdapter(getActivity());
			}
			poidsDbAdapter.open();

			// GregorianCalendar takes the zero-based month as stored and gives midnight of that
			// day in the default time zone, so each day maps to one timestamp.
			Date poidsDate = new GregorianCalendar(year, month, day).getTime();
			// cause bd timestamp= sqlite
			date = poidsDate.getTime() / 1000;
			// An existing row for the same timestamp leads to the overwrite prompt instead of a
			// second entry for that day.
			estPresent = poidsDbAdapter.verifierEntree(date);
			if (!estPresent) {
				PoidsModel poidsModel = new PoidsModel(value, poidsDate);
				poidsDbAdapter.inserePoids(poidsModel);
				poidsDbAdapter.close();
				Toast.makeText(
						getActivity(),
						getString(R.string.le)
								+ getString(R.string.space)
								+ df.format(poidsDate)
								+ getString(R.string.space)
								+ getString(R.string.votrepoids)
								+ getString(R.string.space) + value + " "
								+ unit, Toast.LENGTH_LONG).show();

			} else {
				// Closed while the dialog is shown; Yes opens the adapter again.
				poidsDbAdapter.close();
				AlertDialog.Builder builder = new AlertDialog.Builder(
						getActivity());
				builder.setIcon(R.drawable.ic_action_edit);
				builder.setTitle(R.string.modifierTitre);

				builder.setMessage(getString(R.string.messageLigne1) + "\n"
						+ getString(R.string.messageLigne2) + " " + value
						+ " " + unit + getString(R.string.messageLigne2suite));
				builder.setPositiveButton(getString(R.string.msgYes),
						new DialogInterface.OnClickListener() {

							public void onClick(DialogInterface dialog,
									int whichButton) {

								// update dans db
								String query = "UPDATE poidsval SET POIDS_VAL="
										+ value + " WHERE DATE_SAISIE=" + date;

								// The adapter was closed before the dialog was shown, so it is
								// reopened here and closed again after the update.
								if (!poidsDbAdapter.isOpen()) {
									poidsDbAdapter.open();
								}
								poidsDbAdapter.update(query);
								poidsDbAdapter.close();
								Toast.makeText(
										getActivity(),
										getString(R.string.entryUpdated),
										Toast.LENGTH_LONG).show();
							}
						});
				builder.setNegativeButton(getString(R.string.msgNo),
						new DialogInterface.OnClickListener() {

							public void onClick(DialogInterface dialog,
									int whichButton) {
								// Canceled.
								dialog.cancel();

							}
						});
				builder.show();

			}

		}

	}

	private void showAlertError(int messageId, final int champId) {

		AlertDialog.Builder alertDialog = new AlertDialog.Builder(getActivity());

		alertDialog.setTitle(R.string.altTitreErreur)
				.setMessage(messageId)
				.setNeutralButton(getString(R.string.fermer),
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int which) {
								// champId is the id of the field that gets focus back; saveInBd
								// passes the dial's id.
								View v = rootView.findViewById(champId);
								v.requestFocus();
							}
						}).show();

	}

	private void setWidgets(Bundle savedInstanceState) {

		mCirculeBar = (CirculeBar) rootView
				.findViewById(R.id.circularSeekBar);
		
		mCirculeBar.setEmptyCircleColor(getResources().getColor(R.color.grey));
		mCirculeBar
				.setSelectedCircleColor(getResources().getColor(R.color.darkGreen));

		mCirculeBar.setSeekBarThumbColor(Color.BLACK);
		
		generateValueArray();
		mCirculeBar.setValueArray(mValueArray);
		
		if (savedInstanceState != null) {

			// A restored instance takes the saved dial value and does not read the database.
			value = savedInstanceState.getDouble(ARGS_VALUE);
			mCirculeBar.setSelectedStepForValue(value);

		} else {
			// prendre le dernier poids enregistré
			poidsDbAdapter = new PoidsDbAdapter(getActivity());
			poidsDbAdapter.open();
			// The stored weight is rounded to one decimal so it lands on a dial step; for example,
			// 72.46 becomes 72.5.
			value = poidsDbAdapter.getLastEnteredWeight();

			value =Double.parseDouble(resultNumberFormat.format(value));

			mCirculeBar.setSelectedStepForValue(value);
			poidsDbAdapter.close();

			// si 0 dans bd
			if (value == 0) {
				if (unit.equals("lb")) {
					if (gender.equals("0")) {
						value = 135;
					} else {
						value = 160;
					}
				} else if (unit.equals("st")) {
					if (gender.equals("0")) {
						value = 9.5;
					} else {
						value = 11.5;
					}
				} else {
					if (gender.equals("0")) {
						value = 60;
					} else {
						value = 75;
					}
				}

			}
		}

		CirculeBar.Formatter f = new CirculeBar.Formatter() {
			@Override
			public String format(double value) {

				return String.valueOf(value) + " " + unit;
			}
		};

		mCirculeBar.setFormatter(f);

		
		txtDate = (TextView) rootView.findViewById(R.id.txtDate);
		butSauvegarderPoids = (Button) rootView
				.findViewById(R.id.butSauvegarderPoids);
		butChangerDate = (Button) rootView.findViewById(R.id.butChangerDate);
		butRaz = (Button) rootView.findViewById(R.id.butRaz);

		LinearLayout layout = (LinearLayout) rootView
				.findViewById(R.id.entrerPoidsLayout);

		// The banner is attached only when no purchase is recorded, and onDestroyView detaches it
		// again.
		if (!isPurchased) {
			layout.addView(adView);
		}

	}

}
