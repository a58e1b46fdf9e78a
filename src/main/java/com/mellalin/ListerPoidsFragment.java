/*
 * Shows the user's saved weights in a list, with an ad banner and a prompt offering a purchase
 * that turns ads off. onCreate reads the display preferences and builds the banner before
 * onCreateView places it in the layout. Each onResume reads the preferences again, rebuilds the
 * billing helper and the prompt, and reloads the list through afficherListePoids. Editing,
 * deleting and clearing all write to the database and then call that same reload. The context
 * menu's id is used as an index into listePoidsAffiches, the list handed to the current adapter,
 * so both are replaced together on every reload.
 */
package com.mellalin;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.mellalin.adapter.MyArrayAdapter;
import com.mellalin.db.PoidsDbAdapter;
import com.mellalin.model.PoidsModel;
import com.mellalin.model.RegistrePoids;
import com.mellalin.utils.BillingHelper;
import com.mellalin.views.ActionItem;
import com.mellalin.views.QuickAction;
import com.bugsense.trace.BugSenseHandler;
import com.google.analytics.tracking.android.EasyTracker;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;

import java.util.ArrayList;

public class ListerPoidsFragment extends Fragment {
	private LinearLayout layout;
	private ListView listePoids;
	private ArrayList<PoidsModel> listePoidsSuivi;
	private ArrayList<PoidsModel> listePoidsAffiches;
	private AlertDialog alertDialog;
	private AlertDialog.Builder dialogBuilder;

	private String unit;
	private String goal;
	private boolean asc;
	private boolean showEvolution;
	private boolean showToGoal;
	private boolean isPurchased;

	private SharedPreferences sharedPrefs;
	private QuickAction quickAction;
	private static final int ID_CANCEL = 3;
	private static final int ID_OK = 4;
	private MyArrayAdapter myArrayAdapter;
	private BillingHelper billingHelper;
	private static final String PURCHASED_PREF = "isPurchased";
	private SharedPreferences getPrefs;
	private AdView adView;
	private boolean showQuickActionAds;
	private View rootView;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		rootView = inflater.inflate(R.layout.activity_liste_poids, container, false);
		// Any failure while binding the views is reported to BugSense and the inflated view is
		// still returned, so the screen opens without the list or banner rather than crashing.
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
		BugSenseHandler.initAndStartSession(getActivity(), "YOUR_BUGSENSE_API_KEY");
		// on configure les préférences
		sharedPrefs = PreferenceManager.getDefaultSharedPreferences(getActivity());

		// Defaults when a setting was never saved: kilograms, a goal of "0" and ascending order.
		// Evolution and distance-to-goal are shown, and the pro version counts as not purchased.
		unit = sharedPrefs.getString("weightunit_values", "kg");
		goal = sharedPrefs.getString("weight_message", "0");
		asc = sharedPrefs.getBoolean("asc_weight", true);
		sharedPrefs.getString("yourAge", "0");
		showEvolution = sharedPrefs.getBoolean("show_evolution", true);
		showToGoal = sharedPrefs.getBoolean("show_toGoal", true);
		isPurchased = sharedPrefs.getBoolean("isPurchased", false);
		// The banner is built even when the pro version is bought, so onDestroy and onResume can
		// always call it; only the ad request and its placement in the layout depend on the
		// purchase.
		adView = new AdView(getActivity());
		adView.setAdUnitId(getString(R.string.admob_id));
		adView.setAdSize(AdSize.SMART_BANNER);
		if (!isPurchased) {
			
			AdRequest adRequest = new AdRequest.Builder()
            .build();
			adView.loadAd(adRequest);
			if (showQuickActionAds) {
				adView.setAdListener(new AdListener() {
					@Override
					public void onAdLoaded() {
						if (getActivity() != null) {
							if (!getActivity().isFinishing()) {
								adView.post(new Runnable() {
									public void run() {
										quickAction.show(adView);
										billingHelper = new BillingHelper(getActivity(),
												new BillingHelper.OnBillingListener() {
													public void onProPluginStatusChange(boolean isPurchased) {
														getPrefs.edit().
														putBoolean(PURCHASED_PREF, isPurchased) .apply();
													}
												});
									}
								});

							}
						}
						super.onAdLoaded();
					}
				});
			}

		}

		// Without this flag onCreateOptionsMenu is never called and the add and delete-all actions
		// do not appear.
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
		// Each helper is checked for null because onDestroy can run before onResume ever created
		// the billing helper or the prompt.
		if (adView != null) {
			adView.destroy();
		}
		if (billingHelper != null) {
			billingHelper.destroy();
		}
		if (quickAction != null) {
			if (quickAction.isShown()){
				quickAction.dismiss();
				quickAction = null;
			}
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
		// on configure les préférences
		unit = sharedPrefs.getString("weightunit_values", "kg");
		goal = sharedPrefs.getString("weight_message", "0");
		asc = sharedPrefs.getBoolean("asc_weight", true);
		sharedPrefs.getString("yourAge", "0");
		showEvolution = sharedPrefs.getBoolean("show_evolution", true);
		showToGoal = sharedPrefs.getBoolean("show_toGoal", true);
		isPurchased = sharedPrefs.getBoolean("isPurchased", false);
		// This flag lives in the separate "PREFERENCE" file, not in the default preferences, and
		// is true until the user taps the cancel item in the prompt.
		showQuickActionAds = getActivity().getSharedPreferences("PREFERENCE", Context.MODE_PRIVATE)
				.getBoolean("showQuickActionAds", true);
		// getPrefs is the same default store as sharedPrefs, so a purchase reported by the billing
		// listener becomes isPurchased at the next resume.
		getPrefs = PreferenceManager.getDefaultSharedPreferences(getActivity());
		// A new helper is created on every resume and the field keeps only the latest one, which
		// onDestroy releases.
		billingHelper = new BillingHelper(getActivity(), new BillingHelper.OnBillingListener() {
			public void onProPluginStatusChange(boolean isPurchased) {
				getPrefs.edit().putBoolean(PURCHASED_PREF, isPurchased) .apply();
			}
		});
		ActionItem cancel = new ActionItem(ID_CANCEL, getString(R.string.noThankYou),
				getResources().getDrawable(R.drawable.menu_cancel));
		ActionItem ok = new ActionItem(ID_OK, getString(R.string.wantDisable), 
				getResources().getDrawable(R.drawable.menu_ok));

		quickAction = new QuickAction(getActivity(), 1);
		quickAction.addActionItem(ok);
		quickAction.addActionItem(cancel);
		quickAction.setOnActionItemClickListener(new QuickAction.OnActionItemClickListener() {
			@Override
			public void onItemClick(QuickAction source, int pos, int actionId) {
				quickAction.getActionItem(pos);

				// Cancel stores false, so later resumes no longer attach the listener that pops
				// the prompt over the banner.
				if (actionId == ID_CANCEL) {
					if (getActivity() != null) {
						getActivity().getSharedPreferences("PREFERENCE", Context.MODE_PRIVATE).edit()
								.putBoolean("showQuickActionAds", false).commit();
					}
				} else if (actionId == ID_OK) {
					// isPurchased is the value read at the last resume, so a purchase completed
					// since then still starts the purchase flow again.
					if (!isPurchased) {
						billingHelper.purchaseProPlugin(getActivity(), "com.mellalin.pro");

					} else {
						Toast.makeText(getActivity(), getString(R.string.adsDisabled),
								Toast.LENGTH_LONG).show();
					}
				}
			}
		});
		// When bought, the banner is destroyed and hidden. Because setWidgets also skips adding
		// it, no ad space stays on screen.
		if (isPurchased) {
			if (adView != null) {
				adView.destroy();
				adView.setVisibility(View.GONE);
			}
		} else {
			// Once an ad has loaded, the prompt is anchored to the banner. The call is posted to
			// the banner's message queue and skipped if the fragment is detached or the activity
			// is finishing.
			if (showQuickActionAds) {
				adView.setAdListener(new AdListener() {
					@Override
					public void onAdLoaded() {
						if (getActivity() != null) {
							if (!getActivity().isFinishing()) {
								adView.post(new Runnable() {
									public void run() {
										quickAction.show(adView);
									}
								});
							}
						}
					}
				});
			}

		}
		// Reloads the list on every resume, so entries added in the weight-entry screen appear on
		// return.
		afficherListePoids();
		// enregistrement du ContextMenu
		registerForContextMenu(listePoids);

	}

	private void afficherListePoids() {
		double toGoal;
		// The goal text becomes a number for the adapter: "" gives 0, "72.5" gives 72.5, and "abc"
		// throws. The exception is reported and 0 is used.
		if (goal.isEmpty()) {
			toGoal = 0;
		} else {
			try {
				 toGoal = new Double(goal);
			} catch (NumberFormatException e) {
				BugSenseHandler.sendException(e);
				toGoal = 0;
			}
		}
		// instanciation de la classe d'accès à la base de données
		PoidsDbAdapter dbAdapter = new PoidsDbAdapter(getActivity());
		// configuration de la base de données en mode accès en lecture et écriture
		dbAdapter.open();
		// si le paramètre croissant dans les réglages application est vrai, on lit les poids suivis de la base de données en arrayList dans l'ordre ascendant
		if (asc) {
			// The sort order comes from the database query itself, ascending or descending, so the
			// adapter receives rows already in display order.
			listePoidsSuivi = dbAdapter.lirePoidsSuivi();
			// sinon on les lit en ordre décroissant
		} else {
			listePoidsSuivi = dbAdapter.lirePoidsSuiviDesc();
		}
		// il apparait que pour faire fonctionner l'ArrayAdapter personnalisé ,nous devons avoir une liste d'objet ArrayList, cela simplifie les choses
		// On assigne la listePoidsSuivi que nous venons de lire dans la base de données à la liste d'objet d'utilisation global
		RegistrePoids.getInstance().setListePoids(listePoidsSuivi);
		// On ferme la base de données
		dbAdapter.close();
		// Les données au commencement de l'instanciation de la classe RegistrePoids sont les mêmes que celles que nous venons de lire dans la base de données
		ArrayList<PoidsModel> registreListe = RegistrePoids.getInstance().getListePoids();
		// The copy is a new ArrayList holding the same PoidsModel objects. The adapter and the
		// index lookups in editEntry and deleteEntry both use it.
		listePoidsAffiches = new ArrayList<PoidsModel>();
		// Pour chacune des données contenues dans la variable globale registreListe
		for (PoidsModel poids : registreListe) {
			listePoidsAffiches.add(poids);
		}

		// The adapter receives the display settings read at the last resume, so it is rebuilt
		// rather than refreshed whenever they may have changed.
		myArrayAdapter = new MyArrayAdapter(
				getActivity().getBaseContext(),
				R.layout.list_item, listePoidsAffiches, unit, asc,
				toGoal, showEvolution, showToGoal);
		listePoids.setAdapter(myArrayAdapter);



	}

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		// Inflate the menu; this adds items to the action bar if it is present.
		inflater.inflate(R.menu.optionslisterpoidsactivity, menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// actionnerItemMenu returns false on every path, so the superclass always sees the item as
		// well.
		return actionnerItemMenu(item)
				|| super.onOptionsItemSelected(item);
	}

	private boolean actionnerItemMenu(MenuItem item) {
		int idItem = item.getItemId();

		switch (idItem) {

		// Replaces this fragment in frame_container, with no back-stack entry, and renames the
		// activity title to match.
		case R.id.mnuOpAjouter:
			Fragment enterWeightFragment = new EnterWeightFragment();			
			FragmentManager fragmentManager = getActivity().getSupportFragmentManager();
			fragmentManager.beginTransaction()
			.replace(R.id.frame_container, enterWeightFragment).commit();
			getActivity().setTitle(R.string.title_activity_entrer_poids);
			break;


		case R.id.mnuOpDelete :
			// The confirmation appears only when at least one entry is shown; with an empty list a
			// toast explains why nothing happens.
			if (listePoidsAffiches.size()>=1) {
				final PoidsDbAdapter poidsDbAdapter = new PoidsDbAdapter(getActivity());
				// Construct the dialog
				AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(
						getActivity());
				alertDialogBuilder.setTitle(
						getString(R.string.msgConfirmAll));
				alertDialogBuilder
				.setIcon(R.drawable.ic_action_warning);
				alertDialogBuilder
				.setMessage(getString(R.string.msgEffacer))
				.setCancelable(false)
				.setPositiveButton(
						getString(R.string.msgYes),
						new DialogInterface.OnClickListener() {
							public void onClick(
									DialogInterface dialog, int id) {
								poidsDbAdapter.open();
								// effacerTout is called on the class, between open and close on
								// the instance; the reload then shows the empty view.
								PoidsDbAdapter.effacerTout();
								poidsDbAdapter.close();
								afficherListePoids();
							}
						})
						.setNegativeButton(
								getString(R.string.msgNo),
								new DialogInterface.OnClickListener() {
									public void onClick(
											DialogInterface dialog,
											int id) {
										dialog.cancel();
									}
								});
				alertDialog = alertDialogBuilder.create();
				alertDialog.show();
			} else {
				Toast.makeText(getActivity(),getString(R.string.listeErreur),
						Toast.LENGTH_LONG).show();

			}
			break;

		default:
			break;
		}

		return false;
	}


	@Override
	public void onCreateContextMenu(ContextMenu menu, View v,
			ContextMenu.ContextMenuInfo menuInfo) {
		super.onCreateContextMenu(menu, v, menuInfo);
		MenuInflater inflater = getActivity().getMenuInflater();
		inflater.inflate(R.menu.context_menu, menu);


	}

	@Override
	public boolean onContextItemSelected(MenuItem item) {
		boolean result = true;
		// info.id is passed to editEntry and deleteEntry, which cast it to int and use it as a
		// position in listePoidsAffiches.
		AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo)item.getMenuInfo();

		switch (item.getItemId()) {
		case R.id.editEntry:
			editEntry(info.id);
			break;
		case R.id.deleteEntry:
			deleteEntry(info.id);
			break;
		default:
			result = super.onContextItemSelected(item);
			break;
		}

		return result;
	}

	/**
	 * Holds the number parsed by the edit dialog's OK button; it is written and read only inside
	 * that click handler.
	 */
	private Float value;

	/**
	 * Permet d'editer une entrée
	 * @param id
	 */
	private void editEntry(final long id) {
		// Builds the dialog with EditText
		LayoutInflater factory = LayoutInflater.from(getActivity());

		final View textEntryView = factory.inflate(R.layout.text_entry, null);
		final EditText input = (EditText) textEntryView.findViewById(R.id.editTextPoidsAlert);
		input.setText("", TextView.BufferType.EDITABLE);

		dialogBuilder = new AlertDialog.Builder(getActivity());
		dialogBuilder
		.setIcon(R.drawable.ic_action_edit);
		dialogBuilder.setTitle(
				getString(R.string.entrerPoids));
		dialogBuilder.setView(textEntryView);
		dialogBuilder.setPositiveButton(
				getString(R.string.msgYes),
				new DialogInterface.OnClickListener() {

					public void onClick(DialogInterface dialog,int whichButton) {
						// An empty field shows an error toast and returns; the dialog still closes
						// because an AlertDialog button dismisses it after the click.
						if (input.getText().toString().isEmpty()) {
							Toast.makeText(
									getActivity(),getString(
											R.string.altPoidsBMIMauvais),
											Toast.LENGTH_LONG).show();
							return;

						} else {
							try{
								// parseFloat accepts only a dot as the decimal separator: "72.5"
								// gives 72.5, while "72,5" throws and shows the same error toast.
								value = Float.parseFloat(input.getText().toString());
							}catch(NumberFormatException e){
								e.printStackTrace();
								BugSenseHandler.sendException(e);
								Toast.makeText(
										getActivity(),getString(
												R.string.altPoidsBMIMauvais),
												Toast.LENGTH_LONG).show();
								return;
							}
						}
						// Zero and negative weights are refused; only values above 0 reach the
						// database.
						if (value <= 0) {
							Toast.makeText(
									getActivity(),getString(
											R.string.altPoidsBMIMauvais),
											Toast.LENGTH_LONG).show();
						} else {
							input.invalidate();
							input.setText("" + value + "");
							PoidsDbAdapter poidsDbAdapter = new PoidsDbAdapter(getActivity());
							poidsDbAdapter.open();
							// The entry is found by its list position, so listePoidsAffiches must
							// still match the rows the user saw when opening the context menu.
							PoidsModel poids = listePoidsAffiches.get((int)id);
							// Rows are matched only by their epoch timestamp, so every row with
							// that same DATE_SAISIE gets the new weight. For example, 72.5 gives
							// "UPDATE poidsval SET POIDS_VAL=72.5 WHERE DATE_SAISIE=" followed by
							// the epoch.
							String query = "UPDATE poidsval SET POIDS_VAL=" + value
									+ " WHERE DATE_SAISIE=" + poids.getPoidsDateEpoch();
							poidsDbAdapter.update(query);
							poidsDbAdapter.close();
							// Reloading rebuilds both lists and the adapter from the database, so
							// the new value and its evolution figures are recomputed.
							afficherListePoids();
							Toast.makeText(
									getActivity(),getString(
											R.string.entryUpdated),
											Toast.LENGTH_LONG).show();
						}
					}
				});

		dialogBuilder.setNegativeButton(
				getString(R.string.msgNo),
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog,
							int whichButton) {
						dialog.cancel();
					}
				});
		alertDialog = dialogBuilder.create();
		alertDialog.show();

	}

	/**
	 * Permet d'effacer une entrée
	 * @param id
	 */
	private void deleteEntry(final long id) {
		dialogBuilder = new AlertDialog.Builder(getActivity());
		dialogBuilder
		.setIcon(R.drawable.ic_action_warning);
		dialogBuilder.setMessage(getString(R.string.msgConfirm1));
		dialogBuilder.setPositiveButton(
				getString(R.string.msgYes),
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int whichButton) {

						PoidsDbAdapter dbAdapter = new PoidsDbAdapter(getActivity());
						dbAdapter.open();
						PoidsModel poids = listePoidsAffiches.get((int)id);
						// Deletion matches the timestamp, weight and _ID together, each compared
						// as a quoted string literal.
						String where = "DATE_SAISIE = '" + poids.getPoidsDateEpoch() + "' AND POIDS_VAL= '"
								+ poids.getPoidsVal() + "' AND _ID = '" + poids.getId() + "'";
						dbAdapter.delete(where);
						dbAdapter.close();

						listePoidsAffiches.remove(id);
						myArrayAdapter.notifyDataSetChanged();

						// Whatever the local removal did, this reload replaces listePoidsAffiches
						// and the adapter with the rows left in the database.
						afficherListePoids();
						Toast.makeText(
								getActivity(),getString(
										R.string.entryDelete),
										Toast.LENGTH_LONG).show();
					}
				});

		dialogBuilder.setNegativeButton(
				getString(R.string.msgNo),
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog,
							int whichButton) {
						dialog.cancel();
					}
				});
		alertDialog = dialogBuilder.create();
		alertDialog.show();
		
	}

	private void setWidgets() {
		// On assigne les éléments de la vue à nos variables
		listePoids = (ListView) rootView.findViewById(R.id.listePoids);
		layout = (LinearLayout) rootView.findViewById(R.id.listeLayout);
		// insertion de l'adView
		// If ads are disable we do not display them
		if (!isPurchased) {
			// The banner was built in onCreate, which runs before onCreateView. onDestroyView
			// removes it again so that it can be added to the next layout.
			layout.addView(adView);
		}

		// The list shows this text view instead of its rows whenever the adapter holds no entries,
		// for example right after deleting everything.
		TextView emptyText = (TextView) rootView.findViewById(android.R.id.empty);
		listePoids.setEmptyView(emptyText);

	}
}
