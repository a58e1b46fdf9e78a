package com.mellalin;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Bitmap.CompressFormat;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.mellalin.db.PoidsDbAdapter;
import com.mellalin.model.PoidsModel;
import com.bugsense.trace.BugSenseHandler;
import com.google.analytics.tracking.android.EasyTracker;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.jjoe64.graphview.GraphView.GraphViewData;
import com.jjoe64.graphview.GraphView.LegendAlign;
import com.jjoe64.graphview.GraphViewDataInterface;
import com.jjoe64.graphview.GraphViewSeries;
import com.jjoe64.graphview.GraphViewSeries.GraphViewSeriesStyle;
import com.jjoe64.graphview.GraphView;
import com.jjoe64.graphview.LineGraphView;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.math.BigDecimal;
import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

public class GraphFragment extends Fragment {

	private LinearLayout viewGraph;
	private GraphView graphView;
	private LinearLayout layout;
	private AdView adView;
	private String nbWeights;
	private ArrayList<PoidsModel> suiviListe;
	private String datePoids;
	private String weight;
	private GraphViewSeries graphViewSeriesWeights;
	private GraphViewSeries graphViewSeriesWeightGoal;
	private BigDecimal number;
	private double numero;
	private double poids;
	private String weightGoal;
	private boolean isPurchased;
	private SharedPreferences sharedPrefs;
	private Context context;
	private NumberFormat numberFormat = new DecimalFormat("##0.0");
	private ArrayList<GraphViewData> weightSeries;
	private ArrayList<GraphViewData> weightGoalSeries;
	private int year;
	private int month;
	private int day;
	private View rootView;
	
	public GraphFragment() {
		
	}
	
	public GraphFragment(Context context) {
		this.context = context;
		weightSeries = new ArrayList<GraphViewData>();
		weightGoalSeries = new ArrayList<GraphViewData>();
		graphView = new LineGraphView(context, "");
	}


	@Override
	public View onCreateView(
			LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		rootView =
				inflater.inflate(R.layout.activity_graph, container, false);
		// A failure while attaching the widgets is reported, and the inflated view is still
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
		BugSenseHandler.initAndStartSession(this.getActivity(), "YOUR_BUGSENSE_API_KEY");

		sharedPrefs = PreferenceManager.getDefaultSharedPreferences(getActivity());
		nbWeights = sharedPrefs.getString("number_weights", "604800");
		weightGoal = sharedPrefs.getString("weight_message", "0");
		isPurchased = sharedPrefs.getBoolean("isPurchased", false);
		adView = new AdView(this.getActivity());
		adView.setAdUnitId(getString(R.string.admob_id));
		adView.setAdSize(AdSize.SMART_BANNER);
		// The banner is built in every case but only requested when the app has not been
		// purchased.
		if (!isPurchased)
			adView.loadAd(new AdRequest.Builder().build());

		// The no-argument constructor leaves graphView null, so it is created here before
		// createGraph styles it.
		if (graphView == null)
			graphView = new LineGraphView(this.getActivity().getApplicationContext(), "");

		createGraph();
		this.setHasOptionsMenu(true);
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
	public void onDestroyView() {
		// The banner and the graph outlive the view, so they leave its layouts before
		// onCreateView adds them again.
		viewGraph.removeView(adView);
		layout.removeView(graphView);
		super.onDestroyView();
	}

	@Override
	public void onResume() {
		// Preferences are read again on each resume so that changes made in the settings show on
		// return. The goal is read without spaces and with a decimal point, so " 70,5" gives 70.5.
		nbWeights = sharedPrefs.getString("number_weights", "604800");
		weightGoal = sharedPrefs.getString("weight_message", "0").trim().replace(",", ".");
		isPurchased = sharedPrefs.getBoolean("isPurchased", false);
		// Once the purchase flag is set, the banner is destroyed and hidden, even if it was added
		// in setWidgets.
		if (isPurchased && adView != null) {
			adView.destroy();
			adView.setVisibility(View.GONE);
		}
		
		// We check if there are weights, that is to say at least two weights
		// to trace the graph
		if (calculateNbWeights() >= 2) {
			Paint paint = new Paint();
			if (graphView == null)
				graphView = new LineGraphView(this.getActivity().getApplicationContext(), "");
			
			// Each series is removed before it is rebuilt, so repeated resumes never stack
			// duplicate lines.
			if (null != graphViewSeriesWeights) {
				graphView.removeSeries(graphViewSeriesWeights);
			}	

			getListOfWeights();

			graphViewSeriesWeights = new GraphViewSeries(
				getString(R.string.yourWeights),
				// Color and thickness of the weights line
				new GraphViewSeriesStyle(Color.RED, 4),

				// Local method (see lower) which is called here
				getSeriesData()
			);

			graphView.getGraphViewStyle().setNumVerticalLabels(suiviListe.size());
			// The x axis runs from 1 to the list size, so with 5 weights the viewport covers x = 1
			// to 5, one point per weight.
			graphView.setViewPort(1, suiviListe.size()-1);

			graphView.addSeries(graphViewSeriesWeights);
			graphView.getGraphViewStyle()
				.setLegendWidth((int) Math.round(paint
						.measureText(getString(R.string.yourWeights)) * 2.7));

			number = null;
			if (!weightGoal.trim().equals(""))
				number = new BigDecimal(weightGoal);
			// The goal line is drawn only for a positive goal, so the default "0" shows no goal
			// line.
			if ((number != null)
					&& number.compareTo(BigDecimal.ZERO) > 0) {
				// When the goal is shown, its legend width replaces the one set for the weights
				// series.
				graphView.getGraphViewStyle()
						.setLegendWidth(
								(int) Math.round(paint
										.measureText(getString(R.string.yourGoalWeight)) * 2.4));

				if (null != graphViewSeriesWeightGoal) {
					graphView.removeSeries(graphViewSeriesWeightGoal);
				}

				graphViewSeriesWeightGoal = new GraphViewSeries(getString(R.string.yourGoalWeight),
						// Color and thickness of the goal weight line
						new GraphViewSeriesStyle(getResources().getColor(
								R.color.darkGreen), 4),

								// Local method (see lower) which is called
								// here
								getMinMaxDatesData());

				graphView.addSeries(graphViewSeriesWeightGoal);
			} else {
				// Removes a goal line left from an earlier resume once the goal is cleared or set
				// to zero.
				if (null != graphViewSeriesWeightGoal)
					graphView.removeSeries(graphViewSeriesWeightGoal);
			}
		}
		
		super.onResume();
	}

	/**
	 * Creates everything which is generic for the weights graph
	 */
	private void createGraph() {
		graphView.getGraphViewStyle().setTextSize(
				getResources().getDimension(R.dimen.medium));
		graphView.setBackgroundColor(Color.WHITE);
		graphView.getGraphViewStyle().setGridColor(Color.BLACK);
		graphView.getGraphViewStyle().setHorizontalLabelsColor(Color.BLACK);
		graphView.getGraphViewStyle().setVerticalLabelsColor(Color.BLACK);
		graphView.setShowLegend(true);
		graphView.setLegendAlign(LegendAlign.BOTTOM);
	}

	/**
	 * Get the data which will be traced as weights on the graph
	 * 
	 * @return An array of GraphViewData
	 */
	private GraphViewDataInterface[] getSeriesData() {
		if (null == weightSeries)
			weightSeries = new ArrayList<GraphViewData>();
		else {
			weightSeries.clear();
		}

		SimpleDateFormat df = new SimpleDateFormat("dd MMM");
		int count = 0;
		String[] stringDatePoids = new String[suiviListe.size()];
		numero = 1;
		
		for (PoidsModel i : suiviListe) {
			// The stored date is in epoch seconds, while Date expects milliseconds.
			datePoids = df.format(new Date(i.getPoidsDateEpoch()*1000L)); // We directly get an alphanumeric String
			weight = "" + i.getPoidsVal();

			// Turns a decimal comma into a point so that Double.parseDouble can read the value.
			weight = weight.replace(",", ".");
			try {
				poids = Double.parseDouble(weight);
				numberFormat.format(poids);
			} catch (NumberFormatException e) {
				BugSenseHandler.sendException(e);
			}

			// Points are spaced one unit apart whatever the gap between their dates; the dates
			// only appear as labels.
			GraphViewData graphViewData = new GraphViewData(numero, poids);
			stringDatePoids[count] = datePoids;
			numero = numero + 1;
			count++;
			weightSeries.add(graphViewData);
		}

		graphView.setHorizontalLabels(stringDatePoids);
		return weightSeries.toArray(new GraphViewData[weightSeries.size()]);
	}

	/**
	 * Get the min and max dates to trace for the goal weight
	 * 
	 * @return an array of GraphViewData
	 */
	private GraphViewDataInterface[] getMinMaxDatesData() {
		if (null != weightGoalSeries)
			weightGoalSeries.clear();
		else
			weightGoalSeries = new ArrayList<GraphViewData>();

		try {
			poids = Double.parseDouble(weightGoal);
			numberFormat.format(poids);
		} catch (NumberFormatException e) {
			BugSenseHandler.sendException(e);
		}
		// The 1 and numero are just here to make the traced line begin at the
		// beginning and flow to the end of the graph
		GraphViewData graphViewData = new GraphViewData(1, poids);
		weightGoalSeries.add(graphViewData);
		// numero is left by getSeriesData at the number of weights plus one, so getSeriesData must
		// run first; with 5 weights the goal line runs from x = 1 to x = 6.
		GraphViewData graphViewDataEnd = new GraphViewData(numero, poids);
		weightGoalSeries.add(graphViewDataEnd);

		return weightGoalSeries.toArray(new GraphViewData[weightGoalSeries
				.size()]);
	}

	/**
	 * Get the list of weights to trace from the DB
	 */
	private void getListOfWeights() {
		PoidsDbAdapter poidsDbAdapter = new PoidsDbAdapter(this.getActivity());
		poidsDbAdapter.open();

		if (null != suiviListe)
			suiviListe.clear();
		else
			suiviListe = new ArrayList<PoidsModel>();
		
		// The preference holds a number of seconds, so 604800 reaches back seven days from now.
		int nombre = Integer.parseInt(nbWeights); // Should be valued to 604800 (a week) by default

		// Here, we're going to read all weights from now back to the number of
		// seconds chosen in the preferences
		Date now = Calendar.getInstance().getTime();
		long dateEpoch = now.getTime() / 1000;
		// The query covers the period from this epoch second up to now.
		suiviListe = poidsDbAdapter.lirePoidsSuiviGraph(dateEpoch - nombre);

		// If there are not enough weights in that period, we go further back
		// in time in order to fetch at least two weights, which are the
		// minimum to trace the graph: successively 30, 60, 90 and 180 days,
		// then all weights.
		if (suiviListe.isEmpty()) {
			suiviListe = poidsDbAdapter.lirePoidsSuivi();
		} else {
			suiviListe = poidsDbAdapter.lirePoidsSuiviGraph(dateEpoch - nombre);
			if (suiviListe.size() < 2) {
				suiviListe = poidsDbAdapter.lirePoidsSuiviGraph(dateEpoch - 2592000);
			}
			if (suiviListe.size() < 2) {
				suiviListe = poidsDbAdapter.lirePoidsSuiviGraph(dateEpoch - 5184000);
			}
			if (suiviListe.size() < 2) {
				suiviListe = poidsDbAdapter.lirePoidsSuiviGraph(dateEpoch - 7776000);
			}
			if (suiviListe.size() < 2) {
				suiviListe = poidsDbAdapter.lirePoidsSuiviGraph(dateEpoch - 15552000);
			}
			if (suiviListe.size() < 2) {
				suiviListe = poidsDbAdapter.lirePoidsSuivi();
			}
		}
		poidsDbAdapter.close();
	}

	/**
	 * Draws the graph into a bitmap, saves it as a .png file and shares it
	 * through a chooser
	 */
	private void partager() {

		// The bitmap takes the graph's current on-screen size.
		Bitmap bitmap = Bitmap.createBitmap(graphView.getWidth(),
				graphView.getHeight(), Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(bitmap);
		// Paints a white background first so that areas the graph leaves transparent appear white
		// in the PNG.
		canvas.drawColor(Color.WHITE);
		graphView.draw(canvas);

		Calendar c = Calendar.getInstance();
		year = c.get(Calendar.YEAR);
		month = c.get(Calendar.MONTH);
		day = c.get(Calendar.DAY_OF_MONTH);
		// Calendar.MONTH counts from zero, hence the plus one; month and day are not zero-padded,
		// and a second share on the same day overwrites the same file.
		String date = year + "-" + (month + 1) + "-" + day;

		String folderPath = Environment.getExternalStorageDirectory()
				+ "/MellaLin";
		String filePath = folderPath + "/MellaLin_" + date + ".png";

		try {
			// Create a new folder if not yet existing
			new File(folderPath).mkdirs();

			// Compress the screenshot to a .png file
			FileOutputStream fos = new FileOutputStream(filePath);
			bitmap.compress(CompressFormat.PNG, 100, fos);
			fos.close();

			// We're giving the possibility of choosing your sharing method with
			// a chooser
			Intent shareIntent = new Intent(Intent.ACTION_SEND);
			shareIntent.putExtra(Intent.EXTRA_STREAM,
					Uri.parse("file://" + filePath));
			shareIntent.putExtra(Intent.EXTRA_SUBJECT,
					getString(R.string.title));
			shareIntent.putExtra(Intent.EXTRA_TEXT,
					getString(R.string.shareBody));
			shareIntent.setType("image/png");
			startActivity(Intent.createChooser(shareIntent,
					getString(R.string.chooser)));

		} catch (FileNotFoundException e) {
			Toast.makeText(
					this.getActivity(),
					getString(R.string.altTitreErreur)
							+ e.getLocalizedMessage(), Toast.LENGTH_LONG)
					.show();
			e.printStackTrace();
			BugSenseHandler.sendException(e);
		} catch (IOException e) {
			Toast.makeText(
					this.getActivity(),
					getString(R.string.altTitreErreur)
							+ e.getLocalizedMessage(), Toast.LENGTH_LONG)
					.show();
			e.printStackTrace();
			BugSenseHandler.sendException(e);
		}
	}

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		inflater.inflate(R.menu.optionsgraphactivity, menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		return actionnerItemMenu(item) || super.onOptionsItemSelected(item);
	}

	/**
	 * Manages the choice of menu items
	 * 
	 * @param item
	 * @return always false
	 */
	private boolean actionnerItemMenu(MenuItem item) {
		switch (item.getItemId()) {
		case R.id.mnuOpShare:
			partager();
			break;
		default:
			break;
		}
		// Returning false lets onOptionsItemSelected also pass every item on to the superclass.
		return false;
	}

	/**
	 * Set all widgets to the correspondent layouts
	 */
	private void setWidgets() {
		layout = (LinearLayout) rootView.findViewById(R.id.graph1);
		viewGraph = (LinearLayout) rootView.findViewById(R.id.viewGraph);

		if (!isPurchased) {
			viewGraph.addView(adView);
		}

		if (graphView != null) {
			layout.addView(graphView);
		} else {
			graphView = new LineGraphView(this.getActivity().getApplicationContext(), "");
			layout.addView(graphView);
		}
	}

	/**
	 * Count the number of weights in the DB
	 * 
	 * @return the number of weights
	 */
	private int calculateNbWeights() {
		PoidsDbAdapter dbAdapter = new PoidsDbAdapter(this.getActivity());
		// Closes any open connection before opening, so open is always called on a closed adapter.
		if (dbAdapter.isOpen()) {
			dbAdapter.close();
		}
		dbAdapter.open();
		int nbWeightsDB = dbAdapter.nbPoids();

		dbAdapter.close();

		return nbWeightsDB;
	}
	
}
