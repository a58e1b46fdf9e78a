package com.mellalin.preferences;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.EditTextPreference;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.PreferenceManager;
import android.widget.TextView;

import com.mellalin.MainActivity;
import com.mellalin.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.util.Calendar;

@RunWith(RobolectricTestRunner.class)
public class PreferencesActivityTest {

	private PreferencesActivity settings;

	private SharedPreferences open() {
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());
		settings = Robolectric.buildActivity(PreferencesActivity.class).setup().get();
		return prefs;
	}

	@SuppressWarnings("deprecation")
	private Preference click(String key) {
		Preference preference = settings.findPreference(key);
		preference.performClick(settings.getPreferenceScreen());
		ShadowLooper.idleMainLooper();
		return preference;
	}

	@Test
	public void tickingTheReminderSetsADailyAlarmWhoseBroadcastPostsTheNotification() {
		SharedPreferences prefs = open();
		click("show_notification_checkbox");
		assertTrue(prefs.getBoolean("show_notification_checkbox", false));
		ShadowAlarmManager alarms = shadowOf(settings.getSystemService(AlarmManager.class));
		ShadowAlarmManager.ScheduledAlarm alarm = alarms.peekNextScheduledAlarm();
		assertEquals(AlarmManager.INTERVAL_DAY, alarm.getIntervalMs());
		Calendar at = Calendar.getInstance();
		at.setTimeInMillis(alarm.getTriggerAtMs());
		assertEquals(6, at.get(Calendar.HOUR_OF_DAY));
		assertEquals(0, at.get(Calendar.MINUTE));
		Intent broadcast = shadowOf(alarm.operation).getSavedIntent();
		assertEquals("com.mellalin.DAILY_NOTIFICATION", broadcast.getAction());

		settings.sendBroadcast(broadcast);
		ShadowLooper.idleMainLooper();
		Notification notification = shadowOf(settings.getSystemService(NotificationManager.class))
				.getAllNotifications().get(0);
		assertEquals(settings.getString(R.string.app_name), notification.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
		assertEquals(settings.getString(R.string.entrerPoids), notification.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
		assertEquals(MainActivity.class.getName(),
				shadowOf(notification.contentIntent).getSavedIntent().getComponent().getClassName());

		click("show_notification_checkbox");
		assertFalse(prefs.getBoolean("show_notification_checkbox", true));
		assertNull(alarms.peekNextScheduledAlarm());
	}

	@Test
	@SuppressWarnings("deprecation")
	public void summariesShowTheUnitAndHintsFollowUnitAndGender() {
		PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
				.putString("height_message", "175").putString("weight_message", "70")
				.putString("yourGender", "0").commit();
		open();
		EditTextPreference height = (EditTextPreference) settings.findPreference("height_message");
		EditTextPreference goal = (EditTextPreference) settings.findPreference("weight_message");
		assertEquals("175 cm", height.getSummary().toString());
		assertEquals("70 kg", goal.getSummary().toString());
		assertEquals("160", height.getEditText().getHint().toString());
		assertEquals("60", goal.getEditText().getHint().toString());

		((ListPreference) settings.findPreference("weightunit_values")).setValue("lb");
		((ListPreference) settings.findPreference("heightunit_values")).setValue("ft");
		assertEquals("70 lb", goal.getSummary().toString());
		assertEquals("135", goal.getEditText().getHint().toString());
		assertEquals("5.5", height.getEditText().getHint().toString());
	}

	@Test
	public void disclaimerContactAndUnpaidPurchase() {
		SharedPreferences prefs = open();
		click("alertdialog_disclaimer");
		assertEquals(settings.getString(R.string.disclaimer), ((TextView) ShadowAlertDialog.getLatestAlertDialog()
				.findViewById(android.R.id.message)).getText().toString());

		click("contact_Us");
		Intent mail = shadowOf(settings).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, mail.getAction());
		assertEquals("mailto", mail.getData().getScheme());

		click("isPurchased");
		assertTrue(ShadowToast.getTextOfLatestToast().startsWith("Error purchasing"));
		assertFalse(prefs.getBoolean("isPurchased", true));
	}
}
