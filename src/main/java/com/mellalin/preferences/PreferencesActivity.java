/*
 * Settings screen built from the preferences XML. It keeps each preference's summary in step with
 * its stored value and colours the age, height and weight fields green or red as the user types.
 * It also handles the disclaimer, contact, purchase and daily-notification items. onCreate looks
 * up the preference objects and attaches the text watchers. onResume fills in summaries and unit-
 * and gender-dependent hints, and registers the shared-preference listener that onPause removes.
 * Purchase state flows from BillingHelper callbacks into the isPurchased shared preference, which
 * the purchase item reads before it starts a purchase.
 */
package com.mellalin.preferences;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.preference.EditTextPreference;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceManager;
import android.preference.PreferenceScreen;
import android.text.Editable;
import android.text.NoCopySpan;
import android.text.TextWatcher;
import android.widget.Toast;

import com.mellalin.R;
import com.mellalin.utils.BillingHelper;
import com.mellalin.utils.DailyNotification;
import com.bugsense.trace.BugSenseHandler;
import com.google.analytics.tracking.android.EasyTracker;

public class PreferencesActivity extends PreferenceActivity implements
		SharedPreferences.OnSharedPreferenceChangeListener, NoCopySpan, BillingHelper.OnBillingListener,
		Preference.OnPreferenceChangeListener
{
	private EditTextPreference editTextHeight;
	private EditTextPreference editTextWeight;
	private EditTextPreference editTextAge;
	private ListPreference heightUnit;
	private ListPreference weightUnit;
	private ListPreference numberWeights;
	private ListPreference yourGender;
	private ListPreference yourActivityLevel;
	/**
	 * Scratch space shared by the height and weight watchers for the last parsed number.
	 * Whitespace-only text does not update it, so in that case it keeps the previous number.
	 */
	private double value = 0;
	private BillingHelper billingHelper;
	private SharedPreferences sharedPrefs;
	private boolean isPurchased;
	/**
	 * Key under which onProPluginStatusChange stores the purchase state and the purchase item
	 * reads it back. The same string is the key of that clickable item.
	 */
	private static final String PURCHASED_PREF = "isPurchased";
	/**
	 * Product id passed to purchaseProPlugin when the user starts a purchase.
	 */
	private static final String PURCHASED_LIFETIME = "com.mellalin.pro";

	@SuppressWarnings("deprecation")
	@Override
	public void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		BugSenseHandler.initAndStartSession(this,"YOUR_BUGSENSE_API_KEY");
		// Must run before the findPreference calls below, which return null for keys that are not
		// yet loaded.
		addPreferencesFromResource(R.xml.preferences);

		// Get shared preferences of the preference screen
		sharedPrefs = getPreferenceScreen().getSharedPreferences();
		// Get differents Preferences
		this.editTextHeight = (EditTextPreference) findPreference("height_message");
		this.editTextWeight = (EditTextPreference) findPreference("weight_message");
		this.editTextAge = (EditTextPreference) findPreference("yourAge");
		this.heightUnit = (ListPreference) findPreference("heightunit_values");
		this.weightUnit = (ListPreference) findPreference("weightunit_values");
		this.numberWeights = (ListPreference) findPreference("number_weights");
		this.yourGender =  (ListPreference) findPreference("yourGender");
		this.yourActivityLevel =  (ListPreference) findPreference("yourActivityLevel");
	
		// Only the checkbox key is wired here, although onPreferenceChange also accepts a switch
		// key.
		findPreference("show_notification_checkbox").setOnPreferenceChangeListener(this);
		this.setListeners();

	}

	@Override
	public void onStart() 
	{
	    super.onStart();
	    // Paired with activityStop in onStop, so the tracker sees the span in which this screen is
	    // started.
	    EasyTracker.getInstance(this).activityStart(this);
	}
	
	@Override
	public void onStop() 
	{
	  super.onStop();
	  EasyTracker.getInstance(this).activityStop(this);
	}

	@SuppressWarnings("deprecation")
	@Override
	protected void onResume() 
	{
		super.onResume();
		// Registered here and removed in onPause, so change callbacks arrive only while the screen
		// is in the foreground.
		getPreferenceScreen().getSharedPreferences()
				.registerOnSharedPreferenceChangeListener(this);
		
		//Set text and Hint values for the preference views
		if ( editTextHeight.getText() != null && heightUnit != null && heightUnit.getValue() != null)
			editTextHeight.setSummary(this.editTextHeight.getText() + " " + heightUnit.getValue().toString());
		else
			editTextHeight.setSummary(heightUnit.getValue().toString());
		
		// Gender value "0" picks the smaller sample figure in each branch. Any height unit other
		// than ft gets the 160/180 hints.
		if ( this.yourGender != null && this.heightUnit != null && this.heightUnit.getValue().equalsIgnoreCase("ft"))
		{
			if ( this.yourGender.getValue().equalsIgnoreCase("0"))
			{
				this.editTextHeight.getEditText().setHint("5.5");
			}
			else
			{
				this.editTextHeight.getEditText().setHint("5.10");
			}
		}
		else
		{
			if ( this.yourGender.getValue().equalsIgnoreCase("0"))
			{
				this.editTextHeight.getEditText().setHint("160");
			}
			else
			{
				this.editTextHeight.getEditText().setHint("180");
			}
			
		}
		
		if ( this.editTextWeight.getText() != null && this.weightUnit != null && this.weightUnit.getValue() != null)
			this.editTextWeight.setSummary(this.editTextWeight.getText() + " " + this.weightUnit.getValue().toString());
		else
			this.editTextWeight.setSummary(this.weightUnit.getValue().toString());
		
		// Three-way choice on the weight unit: lb, st, and any other value, which gets 60/75.
		if ( this.yourGender != null && this.weightUnit != null && this.weightUnit.getValue().equalsIgnoreCase("lb"))
		{
			if ( this.yourGender.getValue().equalsIgnoreCase("0"))
			{
				this.editTextWeight.getEditText().setHint("135");
			}
			else
			{
				this.editTextWeight.getEditText().setHint("160");
			}
		}
		else if ( this.yourGender != null && this.weightUnit != null && this.weightUnit.getValue().equalsIgnoreCase("st"))
		{
			if ( this.yourGender.getValue().equalsIgnoreCase("0"))
			{
				this.editTextWeight.getEditText().setHint("9.5");
			}
			else
			{
				this.editTextWeight.getEditText().setHint("11.5");
			}
		}
		else
		{
			if ( this.yourGender.getValue().equalsIgnoreCase("0"))
			{
				this.editTextWeight.getEditText().setHint("60");
			}
			else
			{
				this.editTextWeight.getEditText().setHint("75");
			}
		}
		
		if ( this.editTextAge.getText() != null )
			this.editTextAge.setSummary(this.editTextAge.getText() + " " + this.getString(R.string.years));
		else
			this.editTextAge.setSummary(getString(R.string.years));
		
		// List summaries show the readable entry rather than the stored value.
		if (this.heightUnit != null && this.heightUnit.getEntry() != null)
			this.heightUnit.setSummary(this.heightUnit.getEntry().toString());
		if (this.weightUnit != null && this.weightUnit.getEntry() != null)
			this.weightUnit.setSummary(this.weightUnit.getEntry().toString());
		if (this.numberWeights != null && this.numberWeights.getEntry() != null)
			this.numberWeights.setSummary(this.numberWeights.getEntry().toString());
		if (this.yourGender != null && this.yourGender.getEntry() != null)
			this.yourGender.setSummary(this.yourGender.getEntry().toString());
		if (this.yourActivityLevel != null && this.yourActivityLevel.getEntry() != null)
			this.yourActivityLevel.setSummary(this.yourActivityLevel.getEntry().toString());
		
		// On the first resume this creates the helper; on later resumes it asks the existing
		// helper to recheck the purchase status.
		if ( this.billingHelper == null )
		{
			this.billingHelper = new BillingHelper(this, this);
		}
		else
		{
			this.billingHelper.checkPurchaseStatus(this);
		}
		
		this.billingHelper = new BillingHelper(this, this);
		
	}
	
	/**
	 * Set all listeners for the activity
	 */
	private void setListeners()
	{
		
		// This is called once, from onCreate, so each field has one set of watchers.
		this.editTextAge.getEditText().addTextChangedListener(new TextWatcher () 
		{

			// All three callbacks apply the same test, so the colour follows the text at each
			// stage of an edit. Two or more characters that are not "00" after trimming turn
			// green: "42" is green, while "7" and "00" are red.
			@Override
			public void afterTextChanged(Editable s) 
			{
				if (s.length() > 1 && !s.toString().trim().equals("00") )
				{
					editTextAge.getEditText().setTextColor(getResources().getColor(R.color.darkGreen));
				}
				else
				{
					editTextAge.getEditText().setTextColor(Color.RED);
				}
				
			}

			// beforeTextChanged sees the text before the edit, so its colour is then overwritten
			// by onTextChanged and afterTextChanged.
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) 
			{
				if (s.length() > 1 && !s.toString().trim().equals("00") )
				{
					editTextAge.getEditText().setTextColor(getResources().getColor(R.color.darkGreen));
				}
				else
				{
					editTextAge.getEditText().setTextColor(Color.RED);
				}
				
			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) 
			{
				if (s.length() > 1 && !s.toString().trim().equals("00") )
				{
					editTextAge.getEditText().setTextColor(getResources().getColor(R.color.darkGreen));
				}
				else
				{
					editTextAge.getEditText().setTextColor(Color.RED);
				}
				
			}
		});
		
		this.editTextHeight.getEditText().addTextChangedListener(new TextWatcher () 
		{

			// Parses the text as a double into the shared value field. A parse failure is reported
			// to BugSense and counts as 0, so "abc" or "1,7" turns red. Green needs a positive
			// number: "175" is green, while "0" or "-3" is red.
			@Override
			public void afterTextChanged(Editable s) 
			{
				try 
				{

					if (s.toString().trim().length()>0 && !s.equals("")) 
					{
						value = new Double (s.toString());
					}

				} catch (NumberFormatException e) 
				{
					BugSenseHandler.sendException(e);
					value = 0.0;
				}
				
				// Empty text is red even when value still holds an earlier number, because the
				// length test comes first.
				if (s.length() > 0 && value > 0 )
				{
					editTextHeight.getEditText().setTextColor(getResources().getColor(R.color.darkGreen));
				}
				else
				{
					editTextHeight.getEditText().setTextColor(Color.RED);
				}	
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) 
			{	
				try 
				{

					if (s.toString().trim().length()>0 && !s.equals("")) 
					{
						value = new Double (s.toString());
					}

				} catch (NumberFormatException e) 
				{
					BugSenseHandler.sendException(e);
					value = 0.0;
				}
				
				if (s.length() > 0 && value > 0 )
				{
					editTextHeight.getEditText().setTextColor(getResources().getColor(R.color.darkGreen));
				}
				else
				{
					editTextHeight.getEditText().setTextColor(Color.RED);
				}
				
			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) 
			{
				try 
				{

					if (s.toString().trim().length()>0 &&  !s.equals("") ) 
					{
						value = new Double (s.toString());
					}

				} catch (NumberFormatException e) 
				{
					BugSenseHandler.sendException(e);
					value = 0.0;
				}
				
				if (s.length() > 0 && value > 0 )
				{
					editTextHeight.getEditText().setTextColor(getResources().getColor(R.color.darkGreen));
				}
				else
				{
					editTextHeight.getEditText().setTextColor(Color.RED);
				}
				
			}
		});
		
		// Uses the same parse-and-colour rule as the height watcher and writes the same value
		// field.
		this.editTextWeight.getEditText().addTextChangedListener(new TextWatcher () 
		{

			@Override
			public void afterTextChanged(Editable s) 
			{
				try 
				{

					if (s.toString().trim().length()>0 && !s.equals("")) 
					{
						value = new Double (s.toString());
					}

				} catch (NumberFormatException e)
				{
					BugSenseHandler.sendException(e);
					value = 0.0;
				}
				
				if (s.length() > 0 && value > 0 )
				{
					editTextWeight.getEditText().setTextColor(getResources().getColor(R.color.darkGreen));
				}
				else
				{
					editTextWeight.getEditText().setTextColor(Color.RED);
				}
				
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) 
			{
				try 
				{

					if (s.toString().trim().length()>0 && !s.equals("")) 
					{
						value = new Double (s.toString());
					}

				} catch (NumberFormatException e) 
				{
					BugSenseHandler.sendException(e);
					value = 0.0;
				}
				
				if (s.length() > 0 && value > 0 )
				{
					editTextWeight.getEditText().setTextColor(getResources().getColor(R.color.darkGreen));
				}
				else
				{
					editTextWeight.getEditText().setTextColor(Color.RED);
				}
				
			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) 
			{
				try 
				{

					if (s.toString().trim().length()>0 && !s.equals("")) 
					{
						value = new Double (s.toString());
					}

				} catch (NumberFormatException e) 
				{
					BugSenseHandler.sendException(e);
					value = 0.0;
				}
				
				if (s.length() > 0 && value > 0 )
				{
					editTextWeight.getEditText().setTextColor(getResources().getColor(R.color.darkGreen));
				}
				else
				{
					editTextWeight.getEditText().setTextColor(Color.RED);
				}
				
			}
		});

	}

	@SuppressWarnings("deprecation")
	@Override
	protected void onPause() 
	{
		super.onPause();
		// Undoes the registration made in onResume, so changes made while paused do not reach this
		// screen.
		getPreferenceScreen().getSharedPreferences()
				.unregisterOnSharedPreferenceChangeListener(this);
	}
	
	@Override
	protected void onDestroy() 
	{
		// Releases the billing helper held in the field before the superclass teardown.
		this.billingHelper.destroy();
		super.onDestroy();
	}

	
	@SuppressWarnings("deprecation")
	@Override
	public void onSharedPreferenceChanged(SharedPreferences sharedPreferences,
			String key) 
	{
		// findPreference returns null for keys that are not on this screen, and null fails both
		// instanceof tests below, so such changes are ignored.
		Preference pref = findPreference(key);

		if (pref instanceof EditTextPreference) 
		{
			EditTextPreference etp = (EditTextPreference) pref;
			// Edit-text summaries are rebuilt with the current unit; for example, weight 70 with
			// unit lb becomes "70 lb".
			if ( etp.equals(this.editTextHeight))
				pref.setSummary(etp.getText() + " " + this.heightUnit.getValue().toString());
			if ( etp.equals(this.editTextWeight))
				pref.setSummary(etp.getText() + " " + this.weightUnit.getValue().toString());
			if ( etp.equals(this.editTextAge))
				pref.setSummary(etp.getText() + " " + getString(R.string.years));
		}

		if (pref instanceof ListPreference) 
		{
			ListPreference listPref = (ListPreference) pref;
			pref.setSummary(listPref.getEntry());
			// Rerunning onResume reapplies all summaries and the unit- and gender-dependent hints,
			// so changing a unit or gender immediately changes the height and weight hints. It
			// also repeats the listener registration and the billing step.
			onResume(); // Force the reload of the activity
			onContentChanged(); // To show the new layout screen
		}

	}
	
	@SuppressWarnings("deprecation")
	@Override
	public boolean onPreferenceTreeClick(PreferenceScreen preferenceScreen, Preference preference) 
	{
		if (preference.getKey().equals("alertdialog_disclaimer"))
		{
			// The disclaimer item opens an informational dialog whose single button only closes
			// it.
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setTitle(R.string.disclaimerTitle);
			builder.setIcon(R.drawable.ic_action_info);
			builder.setMessage(R.string.disclaimer);
			builder.setNeutralButton(R.string.txtOk, new DialogInterface.OnClickListener() 
			{ 
			    public void onClick(DialogInterface dialog, int which)
			    {
			       // Cancel 
			    }
			});
			
			AlertDialog alertDialog = builder.create();
			alertDialog.show();

		}
		if (preference.getKey().equals("contact_Us"))
		{
			// Hands a mailto URI to whichever app handles ACTION_VIEW for it.
			Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("mailto:support@contact.example"));
    	    startActivity(intent);
		}
		if (preference.getKey().equals("isPurchased"))
		{
			// Reads the flag written by onProPluginStatusChange. Only when it is false does this
			// start a purchase of the lifetime product; otherwise it just tells the user that ads
			// are disabled.
			this.isPurchased = sharedPrefs.getBoolean(PURCHASED_PREF, false);
			if (!this.isPurchased)
			{
				this.billingHelper.purchaseProPlugin(this, PURCHASED_LIFETIME);
			}
			else 
			{
				Toast.makeText(this, this.getString(R.string.adsDisabled), Toast.LENGTH_LONG).show();
			}
		}
	
		// Returning false lets the default handling of the clicked item go on, such as opening a
		// nested screen or a dialog.
		return false;
	}

	public boolean onPreferenceChange(Preference preference, Object newValue) 
	{
		if (preference.getKey().equals("show_notification_checkbox") || preference.getKey().equals("show_notification_switch")) 
		{
			// newValue is a Boolean for these two-state preferences. Turning the notification on
			// schedules the daily alarm, and turning it off removes it.
			if ((Boolean) newValue)
				DailyNotification.registerAlarm(this);
			else
				DailyNotification.removeAlarm(this);
		}
		// True lets the preference store the new value.
		return true;
	}

	@Override
	public void onProPluginStatusChange(boolean purchased) 
	{
		// BillingHelper callback that persists the purchase state under PURCHASED_PREF. apply()
		// writes to disk asynchronously, after updating the in-memory preferences.
		PreferenceManager.getDefaultSharedPreferences(this).edit().putBoolean(PURCHASED_PREF, purchased).apply();
	}	

}
