package com.mellalin;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.MotionEvent;

import com.mellalin.utils.BillingHelper;
import com.bugsense.trace.BugSenseHandler;
import com.google.analytics.tracking.android.EasyTracker;

/**
 * Shows the splash for at most five seconds, then opens MainActivity; a touch cuts the wait short.
 */
public class SplashActivity extends Activity implements BillingHelper.OnBillingListener{


	private Thread monSplashThread;
	private static final String PURCHASED_PREF = "isPurchased";
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

        BugSenseHandler.initAndStartSession(this, "YOUR_BUGSENSE_API_KEY");
		setContentView(R.layout.activity_splash);
		// Start billing plugin to either see if we have purchase the pro version
		new com.mellalin.utils.BillingHelper(this, this);

		final SplashActivity activity = this;
		monSplashThread = new Thread(){
			@Override
			public void run(){
				try{
					// Inside the anonymous Thread, this is monSplashThread itself, which is the
					// monitor that onTouchEvent notifies.
					synchronized(this){
						wait(5000);
					}
				}
				catch(InterruptedException ex){
					ex.printStackTrace();
					BugSenseHandler.sendException(ex);
					// onDestroy interrupts the wait: the splash was left, so nothing opens.
					return;
				}
		
				finish();
		
				// Lancer un nouvelle activité
				Intent intent = new Intent();
				intent.setClass(activity, MainActivity.class);
				startActivity (intent);
			}
		};
		monSplashThread.start();

	}
	@Override
	public void onStart() {
		super.onStart();
		EasyTracker.getInstance(this).activityStart(this);
	}

	@Override
	public void onStop() {
		super.onStop();
		EasyTracker.getInstance(this).activityStop(this);
	}
	@Override
	public void onDestroy() {
		monSplashThread.interrupt();
		super.onDestroy();
	}

	// Pour que la SplashActivity s'arrête tout de suite si l'utilisateur toucher la mire :

	@Override
	public boolean onTouchEvent(MotionEvent evt)
	{
		if(evt.getAction() == MotionEvent.ACTION_DOWN)
		{
			// The thread's own monitor must be held for notifyAll, and it wakes the wait before
			// its 5000 ms run out.
			synchronized(monSplashThread){
				monSplashThread.notifyAll();
			}
		}
		return true;
	}

	 /**
	  * Stores the status under the same "isPurchased" key in the default preferences that
	  * ListerPoidsFragment reads.
	  */
	 public void onProPluginStatusChange(boolean paramBoolean){
	    	PreferenceManager.getDefaultSharedPreferences(this).edit().putBoolean(PURCHASED_PREF, paramBoolean) .apply();
	    }
}
