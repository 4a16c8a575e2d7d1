/*
 * Settings screen fragment that inflates the tab layout, seeds a seek bar and five check boxes
 * from static MainPreferences fields, and wires listeners that write each change back, persist it
 * through prefs.savePreferences and then start, stop or restart the overlay, monitor and checker
 * services to match. A banner AdView is kept in a field so it survives view recreation and is
 * paused, resumed and destroyed along with the fragment lifecycle. onCreate publishes the live
 * fragment through the static instance field, and getBatteryLevel reads the sticky battery
 * broadcast for both the charge percentage and the charging state.
 */
package pl.torsalix.pixelbatterysaver;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.BatteryManager;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;

public class Tab2 extends Fragment {

	/**
	 * Set in onCreate to the most recently created fragment so other classes can reach it; it is
	 * never cleared here.
	 */
	public static Tab2 instance;

	MainPreferences prefs = new MainPreferences();

	private AdView adView;

	/**
	 * Passing a null receiver returns the last sticky battery broadcast without registering
	 * anything. With CheckCharging true the result is the EXTRA_PLUGGED value as a float, where 0
	 * means on battery and -1 means the extra was absent. Otherwise it is the percentage
	 * level/scale*100, e.g. level 45 with scale 100 gives 45.0.
	 */
	public float getBatteryLevel(boolean CheckCharging) {
	    Intent batteryIntent = getActivity().registerReceiver(null, new IntentFilter(Intent.ACTION_BATTERY_CHANGED));

		float batteryLevel = 0;
	    if(!CheckCharging) {
		    int level = batteryIntent.getIntExtra(BatteryManager.EXTRA_LEVEL, -1);
		    int scale = batteryIntent.getIntExtra(BatteryManager.EXTRA_SCALE, -1);

		    // Fall back to 50% when the level or scale is missing.
		    if(level == -1 || scale == -1) {
		        return 50.0f;
		    }

		    batteryLevel = ((float)level / (float)scale) * 100.0f;
	    } else {
		    batteryLevel = batteryIntent.getIntExtra(BatteryManager.EXTRA_PLUGGED, -1);
		}

	    return batteryLevel;
	}

	@Override
	public void onCreate(Bundle savedInstanceState)	{
		super.onCreate(savedInstanceState);
		instance = this;
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		View v = inflater.inflate(R.layout.tab2, container, false);

		CheckBox checkBoxAS = (CheckBox) v.findViewById(R.id.cbAutostart);
		final CheckBox checkBoxBL = (CheckBox) v.findViewById(R.id.cbBatteryLevel);
		final CheckBox checkBoxBO = (CheckBox) v.findViewById(R.id.cbBatteryOnly);
		final CheckBox checkBoxHideNotification = (CheckBox) v.findViewById(R.id.cbHideNotification);
		final CheckBox checkBoxIF = (CheckBox) v.findViewById(R.id.cbInstallerFix);

		final SeekBar bb = (SeekBar) v.findViewById(R.id.batteryBar);
		final TextView bl = (TextView) v.findViewById(R.id.batteryLevel);

		// The bar is offset by 5 so its minimum means a 5% threshold: a stored level of 20 becomes
		// progress 15, and both the label and the saved value add the 5 back.
		bb.setProgress(MainPreferences.BatteryLevel - 5);
		bl.setText(String.valueOf(MainPreferences.BatteryLevel) + "%");

		try {
			LinearLayout layout = (LinearLayout) v.findViewById(R.id.linearLayout2);
			// When the fragment outlives its view, the existing ad view is detached from its old
			// parent and reattached instead of being rebuilt; a fresh one is inserted at index 0
			// with an 80 px bottom margin.
			if (this.adView == null) {
				this.adView = new AdView(AdMob.AdMobMemoryLeakWorkAroundActivity);
				this.adView.setAdSize(AdSize.BANNER);
				this.adView.setAdUnitId("ca-app-pub-XXXXXXXXXXXXXXXX/XXXXXXXXXX");
				AdRequest adRequest = new AdRequest.Builder().build();
				this.adView.loadAd(adRequest);

				LinearLayout.LayoutParams adParams = new LinearLayout.LayoutParams(
			            LinearLayout.LayoutParams.MATCH_PARENT,
			            LinearLayout.LayoutParams.WRAP_CONTENT);

				adParams.setMargins(0, 0, 0, 80);
				layout.addView(this.adView, 0, adParams);

			} else {
				((LinearLayout)this.adView.getParent()).removeAllViews();
				layout.addView(this.adView);
				AdRequest adRequest = new AdRequest.Builder().build();
				this.adView.loadAd(adRequest);
			}
		} catch (Exception ex) { }

		bb.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {
				MainPreferences.BatteryLevel = bb.getProgress() + 5;
				prefs.savePreferences(getActivity());

				// In battery-only mode, a threshold at or below the current charge means the saver
				// should be off, e.g. threshold 30 with 60% charge: overlay stopped, notifications
				// cleared, checker service stopped and the first menu item hidden.
				if (MainPreferences.BatteryOnly == 1 && MainPreferences.BatteryLevel <= getBatteryLevel(false)) {
					FullOverlayService.stop();

	    			NotificationManager mNotificationManager = (NotificationManager) getActivity().getSystemService(Context.NOTIFICATION_SERVICE);  
	    			mNotificationManager.cancelAll();

					Intent myIntent = new Intent(getActivity(), CheckRunningActivity.class);
		    		getActivity().stopService(myIntent);

		    		MainPreferences.menu.getItem(0).setVisible(false);

				} else
				if (MainPreferences.Battery == 1) {
			        Intent myIntent = new Intent(getActivity(), BatteryMonitor.class);

					if (getBatteryLevel(true) == 0.0f) {
						MainPreferences.menu.getItem(0).setVisible(true);
					}

			        getActivity().stopService(myIntent);
			        getActivity().startService(myIntent);
		        }
			}
			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {
	
			}
			@Override
			public void onProgressChanged(SeekBar seekBar, int progress,
					boolean fromUser) {
					// Only updates the label while dragging; the preference is written in
					// onStopTrackingTouch.
					bl.setText(String.valueOf(progress + 5) + "%");
			}
		});

		// For the flags below, only 0 unchecks the box; -1 and any unknown value count as checked,
		// except HideNotification, where only 1 checks it.
		switch (MainPreferences.Startup) {
			case -1: {
				checkBoxAS.setChecked(true);
				break;
			}
			case 0: {
				checkBoxAS.setChecked(false);
				break;
			}
			case 1: {
				checkBoxAS.setChecked(true);
				break;
			}
			default: {
				checkBoxAS.setChecked(true);
			}
		}

		switch (MainPreferences.Battery) {
			case -1: {
				checkBoxBL.setChecked(true);
				break;
			}
			case 0: {
				checkBoxBL.setChecked(false);
				break;
			}
			case 1: {
				checkBoxBL.setChecked(true);
				break;
			}
			default: {
				checkBoxBL.setChecked(true);
			}
		}

		switch (MainPreferences.BatteryOnly) {
			case -1: {
				checkBoxBO.setChecked(true);
				break;
			}
			case 0: {
				checkBoxBO.setChecked(false);
				break;
			}
			case 1: {
				checkBoxBO.setChecked(true);
				break;
			}
			default: {
				checkBoxBO.setChecked(true);
			}
		}

		switch (MainPreferences.HideNotification) {
			case -1: {
				checkBoxHideNotification.setChecked(false);
				break;
			}
			case 0: {
				checkBoxHideNotification.setChecked(false);
				break;
			}
			case 1: {
				checkBoxHideNotification.setChecked(true);
				break;
			}
			default: {
				checkBoxHideNotification.setChecked(false);
			}
		}

		switch (MainPreferences.InstallerFix) {
			case -1: {
				checkBoxIF.setChecked(true);
				break;
			}
			case 0: {
				checkBoxIF.setChecked(false);
				break;
			}
			case 1: {
				checkBoxIF.setChecked(true);
				break;
			}
			default: {
				checkBoxIF.setChecked(true);
			}
		}

		// Listeners are attached after the initial setChecked calls, so seeding the boxes does not
		// save preferences or restart services.
		checkBoxAS.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener()
		{
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked)
			{
				MainPreferences.Startup = isChecked ? 1 : 0;
				prefs.savePreferences(getActivity());
			}
		});

		checkBoxBL.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener()
		{
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked)
			{
				MainPreferences.Battery = isChecked ? 1 : 0;
				prefs.savePreferences(getActivity());

		        Intent myIntent = new Intent(getActivity(), BatteryMonitor.class);

				// Unchecking also unchecks the battery-only box, which fires that box's listener
				// and clears BatteryOnly as well.
				if (isChecked) {
    	    		getActivity().stopService(myIntent);

					getActivity().startService(myIntent); } else
				{					
					checkBoxBO.setChecked(false);

		    		getActivity().stopService(myIntent);
				}
			}
		});

		checkBoxBO.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener()
		{
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked)
			{
				MainPreferences.BatteryOnly = isChecked ? 1 : 0;
				prefs.savePreferences(getActivity());

				if (isChecked) {
					// Battery-only mode needs battery monitoring, so this checks that box too; its
					// listener then restarts the monitor before this branch restarts it again.
					checkBoxBL.setChecked(true);

					Tab1.dim_enabled = false;

					FullOverlayService.stop();

	    			NotificationManager mNotificationManager = (NotificationManager) getActivity().getSystemService(Context.NOTIFICATION_SERVICE);  
	    			mNotificationManager.cancelAll();

					Intent myIntent = new Intent(getActivity(), BatteryMonitor.class);

		    		MainPreferences.menu.getItem(0).setVisible(false);

		    		getActivity().stopService(myIntent);
					getActivity().startService(myIntent);
				} else {
					// Leaving battery-only mode turns dimming back on right away, starting the
					// overlay and, when enabled, the navigation bar overlay; the monitor keeps
					// running only if battery monitoring is still on.
					Tab1.dim_enabled = true;

					getActivity().startService(new Intent(getActivity(), FullOverlayService.class));
					if (MainPreferences.NaviOverlay == 1) {
						getActivity().startService(new Intent(getActivity(), NaviOverlayService.class));
					}

					getActivity().stopService(new Intent(getActivity(), BatteryMonitor.class));

					if (MainPreferences.Battery == 1) {
						getActivity().startService(new Intent(getActivity(), BatteryMonitor.class));
					}
				}
			}
		});

		checkBoxHideNotification.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener()
		{
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked)
			{
				MainPreferences.HideNotification = isChecked ? 1 : 0;
				prefs.savePreferences(getActivity());

		        // The overlay service is stopped and started so it comes up again with the saved
		        // value.
		        Intent myIntent = new Intent(getActivity(), FullOverlayService.class);
	    		getActivity().stopService(myIntent);
		        getActivity().startService(myIntent);
			}
		});

		checkBoxIF.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener()
		{
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked)
			{
				MainPreferences.InstallerFix = isChecked ? 1 : 0;
				prefs.savePreferences(getActivity());

		        Intent myIntent = new Intent(getActivity(), CheckRunningActivity.class);

		        // FLAG_NO_CREATE yields null when no matching service PendingIntent exists, and
		        // only then is the service started below.
		        PendingIntent pendingIntent = PendingIntent.getService(getActivity(), 0, myIntent, PendingIntent.FLAG_NO_CREATE);

		        // The checker runs only when the fix is on and the saver is active, i.e.
		        // battery-only is off or the charge is under the threshold, e.g. threshold 30 with
		        // 25% charge starts it.
		        if (isChecked &&
		        	(MainPreferences.BatteryOnly == 0 || MainPreferences.BatteryLevel > getBatteryLevel(false))) {
		        	if (pendingIntent == null)
		    			getActivity().startService(myIntent);
		        } else {
	    			getActivity().stopService(myIntent);
		        }
			}
		});

		return v;
	}

	@Override
	public void onPause() {
		super.onPause();
		if (adView != null) {
			adView.pause();
		}
	}

	@Override
	public void onStop() {
		// The ad is paused here as well as in onPause.
		super.onStop();
		if (adView != null) {
			adView.pause();
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		if (adView != null) {
			adView.resume();
			// Each resume requests a new ad after resuming the view.
			AdRequest adRequest = new AdRequest.Builder().build();
			adView.loadAd(adRequest);
		}
	}
	
	@Override
	public void onDestroy() {
		// The ad view is destroyed before the superclass teardown.
		if (adView != null) {
			adView.destroy();
		}
		super.onDestroy();
	}
}
