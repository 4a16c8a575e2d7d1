/*
 * Builds the first settings tab, which restores the dimming and overlay-pattern controls from the
 * static fields of MainPreferences and then turns each later user change into a saved preference
 * plus a live update. Changes are pushed straight into the static image views of FullOverlayView
 * and NaviOverlayView when their services are running, and into the system brightness settings.
 * Most overlay actions are gated the same way: they run only when BatteryOnly is 0 or when the
 * saved BatteryLevel is above the current battery percentage from getBatteryLevel. onCreateView
 * sets every control's state before attaching any listener, so restoring the UI never re-saves
 * values or restarts services. A banner ad view is created once, reattached on each view rebuild,
 * and paused, resumed or destroyed from the lifecycle callbacks.
 */
package pl.torsalix.pixelbatterysaver;

import android.content.BroadcastReceiver;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.BatteryManager;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.SeekBar;
import android.widget.TextView;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;

/**
 * The most recently created fragment is kept in a static field, and getBatteryLevel plus every
 * listener call getActivity(), so they need the fragment to be attached.
 */
public class Tab1 extends Fragment {
	/**
	 * Used only to call savePreferences; the preference values themselves are read and written as
	 * static fields of MainPreferences.
	 */
	MainPreferences prefs = new MainPreferences();
	public static Tab1 instance;
    /**
     * Survives onCreateView calls, so a rebuilt tab view gets the same banner back instead of a
     * new one.
     */
    private AdView adView;
    private static BroadcastReceiver mReceiver = new BatteryReceiver();
    /**
     * Set to true only in onStartTrackingTouch when the battery gate passes, and never set back to
     * false in this class; while true, slider moves also write system brightness.
     */
    public static boolean dim_enabled = false;
    
    /**
     * A null receiver makes registerReceiver return the last sticky ACTION_BATTERY_CHANGED intent
     * without registering anything, so this only reads the current charge as a percentage from 0
     * to 100.
     */
    public float getBatteryLevel() {
        Intent batteryIntent = getActivity().registerReceiver(null, new IntentFilter(Intent.ACTION_BATTERY_CHANGED));
        int level = batteryIntent.getIntExtra(BatteryManager.EXTRA_LEVEL, -1);
        int scale = batteryIntent.getIntExtra(BatteryManager.EXTRA_SCALE, -1);
        
        // Fall back to 50% when the level is unavailable.
        if(level == -1 || scale == -1) {
            return 50.0f;
        }
        
        // The float casts keep integer division from cutting the result to 0; level 150 with scale
        // 200 gives 0.75 * 100 = 75.0.
        return ((float)level / (float)scale) * 100.0f; 
	}
    
    /**
     * Shows the full overlay, and the nav overlay when NaviOverlay is 1, only when BatteryOnly is
     * 0; any exception, such as from a static view not yet created, is swallowed.
     */
    public static void ChangeViVisibility() {
   	 if (MainPreferences.BatteryOnly == 0) {
   		try {
   		FullOverlayView.vi.setVisibility(View.VISIBLE);
   		if (MainPreferences.NaviOverlay == 1) NaviOverlayView.vi.setVisibility(View.VISIBLE);
   		}
   		catch (Exception e) {}
   	 }
    }
    
    @Override 
    public void onCreate(Bundle savedInstanceState) {
 	   super.onCreate(savedInstanceState);
          // Stored before any view exists, so other code holding Tab1.instance may see a fragment
          // whose view is not built yet.
          instance = this;
     }
    
	 @Override
	    public View onCreateView(LayoutInflater inflater, ViewGroup container,
	            Bundle savedInstanceState) {
	        // Finds every control, seeds it from MainPreferences, and only after that attaches the
	        // listeners that save and apply changes.
	        final View v = inflater.inflate(R.layout.tab1, container, false);
	        final ImageView preview = (ImageView)v.findViewById(R.id.preview);
	        final RadioGroup radGrp = (RadioGroup)v.findViewById(R.id.rgroup);
	        final RadioGroup radGrp2 = (RadioGroup)v.findViewById(R.id.rgroup2);
	        final RadioGroup radGrpNO = (RadioGroup)v.findViewById(R.id.rgroupNO);
	        final CheckBox checkBoxDim = (CheckBox)v.findViewById(R.id.cbDim);
	        final CheckBox checkBoxNO = (CheckBox)v.findViewById(R.id.cbNaviOverlay);
	        final SeekBar db = (SeekBar)v.findViewById(R.id.dimBar);
	        final TextView dl = (TextView)v.findViewById(R.id.dimLevel);
	        

	        // The slider listener is not attached yet, so this seeding does not run the clamping
	        // and dimming logic in onProgressChanged.
	        db.setProgress(MainPreferences.DimLevel);
	        dl.setText(String.valueOf(MainPreferences.DimLevel)+"%");
	        
	    	try {
				LinearLayout layout = (LinearLayout)v.findViewById(R.id.linearLayout1);

		        // The first build adds the banner at index 0 with an 80 px bottom margin; on later
		        // builds the saved view is moved into the new layout. Any failure here is
		        // swallowed so the tab still shows without an ad.
		        if (adView == null) {
		            adView = new AdView(AdMob.AdMobMemoryLeakWorkAroundActivity);
		            adView.setAdSize(AdSize.BANNER);
		            adView.setAdUnitId("ca-app-pub-0000000000000000/0000000000");
		            AdRequest adRequest = new AdRequest.Builder().build();
		            adView.loadAd(adRequest);
		            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
		                    LinearLayout.LayoutParams.FILL_PARENT,
		                    LinearLayout.LayoutParams.WRAP_CONTENT);
		            layoutParams.setMargins(0, 0, 0, 80);
		            layout.addView(adView, 0, layoutParams);

		        } else {
		            ((LinearLayout)adView.getParent()).removeAllViews();
		            // Appended at the end with default layout params, unlike the first build,
		            // which uses index 0 and the margin.
		            layout.addView(adView);
		            AdRequest adRequest = new AdRequest.Builder().build();
		            adView.loadAd(adRequest);
		            }
		        }
	    	catch (Exception e) {}
	        
	        db.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
			    @Override
			    public void onStopTrackingTouch(SeekBar seekBar) {
			    	
			    	// The level is saved only when the finger lifts, not on every step of a drag.
			    	MainPreferences.DimLevel = db.getProgress();
			    	 prefs.savePreferences(getActivity());
			    }
			    @Override
			    public void onStartTrackingTouch(SeekBar seekBar) {
			    	
			    	// Ticking the box fires the Dim checkbox listener, so starting a drag also
			    	// saves Dim = 1 and applies the current level.
			    	checkBoxDim.setChecked(true);
			    	 // Brightness mode is switched to manual so that the SCREEN_BRIGHTNESS values
			    	 // written during the drag are used; if the battery gate fails, dim_enabled
			    	 // stays as it was.
			    	 if ((MainPreferences.BatteryOnly == 0) || (MainPreferences.BatteryLevel > getBatteryLevel())) {
			    	dim_enabled = true;
					Settings.System.putInt(getActivity().getContentResolver(), Settings.System.SCREEN_BRIGHTNESS_MODE, Settings.System.SCREEN_BRIGHTNESS_MODE_MANUAL);
			    	 } 
			    }
			    @Override
			    public void onProgressChanged(SeekBar seekBar, int progress,
			            boolean fromUser) {
			    	// Values below 10 are raised to 10 and values from 48 to 52 snap to 50.
			    	// setProgress calls this listener again with the corrected value, which passes
			    	// both checks unchanged, so the recursion stops after one step.
			    	if (progress < 10) { progress = 10; seekBar.setProgress(progress);}
			    	if (progress > 47 && progress < 53) { progress = 50; seekBar.setProgress(progress);}
			    	// 2.55 scales a 0 to 100 percentage to the 0 to 255 range used for both alpha
			    	// and brightness.
			    	double fl = 255.00 / 100.00;
			    	dl.setText(String.valueOf(progress) + "%");
			    	// Below 50 the overlay darkens: progress 10 gives ceil(80 * 2.55) = 204 alpha
			    	// and progress 49 gives ceil(2 * 2.55) = 6, and brightness is forced to 0
			    	// while dim_enabled.
			    	if (progress < 50) {
						int real_value = (int)(Math.ceil( (100 - (2 * progress)) * fl));
						try {
						FullOverlayView.dimvi.setVisibility(View.VISIBLE);
						// setImageAlpha needs API 16; older releases use the ImageView
						// setAlpha(int) overload, which takes the same 0 to 255 value.
						if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) FullOverlayView.dimvi.setImageAlpha(real_value);
						else FullOverlayView.dimvi.setAlpha(real_value);
						if (dim_enabled) Settings.System.putInt(getActivity().getContentResolver(), Settings.System.SCREEN_BRIGHTNESS, 0);
						// The nav bar dim layer follows the slider only when the nav overlay is on
						// and its level is 1, the mesh option.
						if ((MainPreferences.NaviOverlay == 1) && (MainPreferences.NaviOverlayLevel == 1)) {
							NaviOverlayView.dimvi.setVisibility(View.VISIBLE);
							if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) NaviOverlayView.dimvi.setImageAlpha(real_value);
							else NaviOverlayView.dimvi.setAlpha(real_value);
						}
						}
						catch (Exception e) { }
					}
					else {
						// From 50 up, the value becomes screen brightness instead: 50 gives 0, 75
						// gives ceil(127.5) = 128, and 100 gives 255; ceil makes the top end reach
						// 255.
						int real_value = (int)(Math.ceil( (2 * (progress - 50)) * fl));
						if (dim_enabled) Settings.System.putInt(getActivity().getContentResolver(), Settings.System.SCREEN_BRIGHTNESS, real_value);
						try {
						// Only the full overlay's dim layer is hidden here; the nav dim layer
						// keeps its last alpha.
						FullOverlayView.dimvi.setVisibility(View.GONE);
						} catch (Exception e) {}
					}
			    }
			   });
        
	        // Any stored value other than 1 leaves the nav overlay box unchecked.
	        switch(MainPreferences.NaviOverlay)
	        {
	            case 0:
	            	checkBoxNO.setChecked(false);
	    			break;
	            case 1:
	            	checkBoxNO.setChecked(true);
	        		break;
	        	default:
	        		checkBoxNO.setChecked(false);
        			break;
	        }
	
	        // Unlike the nav box, any unknown Dim value counts as enabled.
	        switch(MainPreferences.Dim)
	        {
	            case 0:
	                checkBoxDim.setChecked(false);
	    			break;
	            case 1:
	            	checkBoxDim.setChecked(true);
	        		break;
	        	default:
	        		checkBoxDim.setChecked(true);
        			break;
	        }
	        
	        // Only level 1 selects the mesh option; 0, 2 and anything else select black.
	        switch(MainPreferences.NaviOverlayLevel)
	        {
	            case 0:
	            	radGrpNO.check(R.id.rbNOblack);
	    			break;
	            case 1:
	            	radGrpNO.check(R.id.rbNOmesh);
	        		break;
	            case 2:
	                radGrpNO.check(R.id.rbNOblack);
	    			break;
	        	default:
	        		radGrpNO.check(R.id.rbNOblack);
        			break;
	        }
	        
	        // Patterns 1 to 7 belong to the first radio group and 8 to 15 to the second, and each
	        // case clears the other group so at most one button is checked across both. 0 and
	        // unknown values fall back to the same choice as 2.
	        switch(MainPreferences.WhichOne)
	        {
	            case 0:
	            	radGrp2.clearCheck();
	            	radGrp.check(R.id.rbVeryLow);
	    			preview.setImageResource (R.drawable.preview_bg2);
	    			break;
	            case 1:
	            	radGrp2.clearCheck();
	                radGrp.check(R.id.rbLowest);
	    			preview.setImageResource (R.drawable.preview_bg);
	    			break;
	            case 2:
	            	radGrp2.clearCheck();
	    			radGrp.check(R.id.rbVeryLow);
	    			preview.setImageResource (R.drawable.preview_bg2);
	    			break;
	            case 3:
	            	radGrp2.clearCheck();
	    			radGrp.check(R.id.rbLow);
	    			preview.setImageResource (R.drawable.preview_bg3);
	    			break;
	            case 4:
	            	radGrp2.clearCheck();
	    			radGrp.check(R.id.rbMedium);
	    			preview.setImageResource (R.drawable.preview_bg4);
	    			break;
	            case 5:
	            	radGrp2.clearCheck();
	    			radGrp.check(R.id.rbHigh);
	    			preview.setImageResource (R.drawable.preview_bg5);
	    			break;
	            case 6:
	            	radGrp2.clearCheck();
	    			radGrp.check(R.id.rbVeryHigh);
	    			preview.setImageResource (R.drawable.preview_bg6);
	    			break;
	            case 7:
	            	radGrp2.clearCheck();
	            	radGrp.check(R.id.rbHighest);
	    			preview.setImageResource (R.drawable.preview_bg7);
	    			break;
	            case 8:
	            	radGrp.clearCheck();
	                radGrp2.check(R.id.rbHorizontal1);
	    			preview.setImageResource (R.drawable.preview_bg8);
	    			break;
	            case 9:
	            	radGrp.clearCheck();
	                radGrp2.check(R.id.rbHorizontal2);
	    			preview.setImageResource (R.drawable.preview_bg9);
	    			break;
	            case 10:
	            	radGrp.clearCheck();
	                radGrp2.check(R.id.rbHorizontal3);
	    			preview.setImageResource (R.drawable.preview_bg10);
	    			break;
	            case 11:
	            	radGrp.clearCheck();
	                radGrp2.check(R.id.rbHorizontal4);
	    			preview.setImageResource (R.drawable.preview_bg11);
	    			break;
	            case 12:
	            	radGrp.clearCheck();
	                radGrp2.check(R.id.rbVertical1);
	    			preview.setImageResource (R.drawable.preview_bg12);
	    			break;
	            case 13:
	            	radGrp.clearCheck();
	                radGrp2.check(R.id.rbVertical2);
	    			preview.setImageResource (R.drawable.preview_bg13);
	    			break;
	            case 14:
	            	radGrp.clearCheck();
	                radGrp2.check(R.id.rbVertical3);
	    			preview.setImageResource (R.drawable.preview_bg14);
	    			break;
	            case 15:
	            	radGrp.clearCheck();
	                radGrp2.check(R.id.rbVertical4);
	    			preview.setImageResource (R.drawable.preview_bg15);
	    			break;
	        	default:
	        		radGrp2.clearCheck();
	            	radGrp.check(R.id.rbVeryLow);
	    			preview.setImageResource (R.drawable.preview_bg2);
        			break;
	        }
	        
	        // Saves Dim and the slider's current level, then applies them only while
	        // FullOverlayService.instance exists; without the service the change is saved and
	        // nothing else happens.
	        checkBoxDim.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
	            @Override
	            public void onCheckedChanged(CompoundButton buttonView,
	                    boolean isChecked) {
	            	
	            	// Ticking this box from onStartTrackingTouch or from the nav option listener
	            	// also lands here.
	            	MainPreferences.Dim = isChecked ? 1 : 0;
	            	MainPreferences.DimLevel = db.getProgress();
			        prefs.savePreferences(getActivity());
	            	
	            	
	            	if (FullOverlayService.instance != null) {
	                if (isChecked) {
	                	 if ((MainPreferences.BatteryOnly == 0) || (MainPreferences.BatteryLevel > getBatteryLevel())) {
	                	 double fl = 255.00 / 100.00;
	                	 if (MainPreferences.DimLevel < 50) {
	                	 // Slider 30 gives 100 - 60 = 40, which gives alpha ceil(40 * 2.55) = 102.
	                	 int real_value = (int)(Math.ceil((100 - (2 * MainPreferences.DimLevel)) * fl));
	                	 try {
		                 FullOverlayView.dimvi.setVisibility(View.VISIBLE);
		                 if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) FullOverlayView.dimvi.setImageAlpha(real_value);
		 				 else FullOverlayView.dimvi.setAlpha(real_value);
		                 Settings.System.putInt(getActivity().getContentResolver(), Settings.System.SCREEN_BRIGHTNESS, 0);
		                 }
		                 catch (Exception e) {}
	                	 } 
	                	 else {
		                 FullOverlayView.dimvi.setVisibility(View.GONE);
		                 // DimLevel 80 gives ceil(60 * 2.55) = 153; the mode is set to manual
		                 // before the value is written, which the branch below 50 does not do.
		                 int real_value = (int)(Math.ceil((2 * (MainPreferences.DimLevel - 50)) * fl));
		                Settings.System.putInt(getActivity().getContentResolver(), Settings.System.SCREEN_BRIGHTNESS_MODE, Settings.System.SCREEN_BRIGHTNESS_MODE_MANUAL);
		                 Settings.System.putInt(getActivity().getContentResolver(), Settings.System.SCREEN_BRIGHTNESS, real_value);
	                 	}
	                 }
	                } else {
		            	 // Unticking restores the brightness value and mode held in
		            	 // FullOverlayService's static fields; a stored mode that is neither
		            	 // manual nor automatic leaves the current mode untouched.
		            	 try {
		            	if (FullOverlayService.instance != null) { 
		                Settings.System.putInt(getActivity().getContentResolver(), Settings.System.SCREEN_BRIGHTNESS, FullOverlayService.ScreenBrightness);
		                if (FullOverlayService.ScreenMode == Settings.System.SCREEN_BRIGHTNESS_MODE_MANUAL)
		                Settings.System.putInt(getActivity().getContentResolver(), Settings.System.SCREEN_BRIGHTNESS_MODE, Settings.System.SCREEN_BRIGHTNESS_MODE_MANUAL);
		                if (FullOverlayService.ScreenMode == Settings.System.SCREEN_BRIGHTNESS_MODE_AUTOMATIC)
			                Settings.System.putInt(getActivity().getContentResolver(), Settings.System.SCREEN_BRIGHTNESS_MODE, Settings.System.SCREEN_BRIGHTNESS_MODE_AUTOMATIC);
		            	}
		            	else {
			                Settings.System.putInt(getActivity().getContentResolver(),
				            Settings.System.SCREEN_BRIGHTNESS_MODE,
				            Settings.System.SCREEN_BRIGHTNESS_MODE_AUTOMATIC);  
		            	}
			            FullOverlayView.dimvi.setVisibility(View.GONE);
		            	 }
		            	 catch (Exception e) { }
    	                }
	            	}
	            }
	        });
	        
	        // Saves NaviOverlay and, when ticked and the battery gate passes, makes sure the full
	        // overlay runs and restarts the nav overlay service.
	        checkBoxNO.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
	            @Override
	            public void onCheckedChanged(CompoundButton buttonView,
	                    boolean isChecked) {
	            
	            	MainPreferences.NaviOverlay = isChecked ? 1 : 0;
			        prefs.savePreferences(getActivity());
			    	if (isChecked) {
			            if ((MainPreferences.BatteryOnly == 0) || (MainPreferences.BatteryLevel > getBatteryLevel())) {
			        	
			        	// A new FullOverlayService is started only when none is running; otherwise
			        	// its existing view is just made visible again.
			        	if (FullOverlayService.instance == null) {	
				        getActivity().startService(new Intent(getActivity().getApplicationContext(), FullOverlayService.class));
			        	}
			        	else {
			        	   FullOverlayView.vi.setVisibility(View.VISIBLE);
			        	}
			        	// Stopping first makes the following start replace any running nav overlay
			        	// instead of reusing it.
			        	getActivity().stopService(new Intent(getActivity(), NaviOverlayService.class));
						Intent intents = new Intent(getActivity(), NaviOverlayService.class);
						// The ForceRun extra is added only when battery-only mode is on, the same
						// case where the gate above relied on the battery level.
						if (MainPreferences.BatteryOnly != 0)  intents.putExtra("ForceRun", true);
						getActivity().startService(intents);  
			    		}        
			    	}
			    	else {
			        // Unticking stops the nav service whatever the battery state is.
			        getActivity().stopService(new Intent(getActivity(), NaviOverlayService.class));
			    	}
	            }
	        }
	        );
	        
	        // Handles patterns 1 to 7: saves WhichOne, swaps the preview and, when the matching
	        // services exist, the overlay images.
	        radGrp.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
	            @Override
	            public void onCheckedChanged(RadioGroup group, int checkedId) {
	                // checkedId is the RadioButton selected
	            	final RadioButton rb = (RadioButton)v.findViewById(checkedId);
	            	// When this group is cleared, checkedId is -1 and getCheckedRadioButtonId is
	            	// -1 too, so the short circuit keeps the null rb from being used.
	            	if ( group.getCheckedRadioButtonId()>0 && rb.isChecked() ) {
	                    radGrp2.clearCheck();
	            	}
	            	switch(checkedId) {
	    			// Only this case forces the full overlay view visible whenever the service
	    			// exists, before ChangeViVisibility applies its own BatteryOnly check.
	    			case R.id.rbLowest:
	    				MainPreferences.WhichOne = 1;
	    				prefs.savePreferences(getActivity());
	    				preview.setImageResource (R.drawable.preview_bg);
	    				try {
	    				 if (FullOverlayService.instance != null) {
	    				 FullOverlayView.vi.setImageResource (R.drawable.bg);
	    				 FullOverlayView.vi.setVisibility(View.VISIBLE);
	    				 }
	    				if ((MainPreferences.NaviOverlay == 1) && (NaviOverlayService.instance != null)) NaviOverlayView.vi.setImageResource (R.drawable.bg);
	    				}
	    				catch (Exception e) { }
	    				ChangeViVisibility();
	    				break;
	    			case R.id.rbVeryLow:
	    				MainPreferences.WhichOne = 2;
	    				prefs.savePreferences(getActivity());
	    				preview.setImageResource (R.drawable.preview_bg2);
	    				try {
	    			    if (FullOverlayService.instance != null) FullOverlayView.vi.setImageResource (R.drawable.bg2);
	    				if ((MainPreferences.NaviOverlay == 1) && (NaviOverlayService.instance != null)) NaviOverlayView.vi.setImageResource (R.drawable.bg2);
	    				}
	    				catch (Exception e) { }
	    				ChangeViVisibility();
	    			    break;
	    			case R.id.rbLow:
	    				MainPreferences.WhichOne = 3;
	    				prefs.savePreferences(getActivity());
	    				preview.setImageResource (R.drawable.preview_bg3);
	    				try {
	    				if (FullOverlayService.instance != null) FullOverlayView.vi.setImageResource (R.drawable.bg3);
	    				if ((MainPreferences.NaviOverlay == 1) && (NaviOverlayService.instance != null)) NaviOverlayView.vi.setImageResource (R.drawable.bg3);
	    				}
	    				catch (Exception e) { }
	    				ChangeViVisibility();
	    				break;
	    			case R.id.rbMedium:
	    				MainPreferences.WhichOne = 4;
	    				prefs.savePreferences(getActivity());
	    				preview.setImageResource (R.drawable.preview_bg4);
	    				try {
	    				if (FullOverlayService.instance != null) FullOverlayView.vi.setImageResource (R.drawable.bg4);
	    				if ((MainPreferences.NaviOverlay == 1) && (NaviOverlayService.instance != null)) NaviOverlayView.vi.setImageResource (R.drawable.bg4);
	    				}
	    				catch (Exception e) { }
	    				ChangeViVisibility();
	    				break;
	    			case R.id.rbHigh:
	    				MainPreferences.WhichOne = 5;
	    				prefs.savePreferences(getActivity());
						preview.setImageResource (R.drawable.preview_bg5);
						try {
						if (FullOverlayService.instance != null) FullOverlayView.vi.setImageResource (R.drawable.bg5);
		    			if ((MainPreferences.NaviOverlay == 1) && (NaviOverlayService.instance != null)) NaviOverlayView.vi.setImageResource (R.drawable.bg5);
						}
						catch (Exception e) { }
						ChangeViVisibility();
	    				break;
	    			case R.id.rbVeryHigh:
	    				MainPreferences.WhichOne = 6;
	    				prefs.savePreferences(getActivity());
	    				preview.setImageResource (R.drawable.preview_bg6);
	    				try {
	    				if (FullOverlayService.instance != null) FullOverlayView.vi.setImageResource (R.drawable.bg6);
	    				if ((MainPreferences.NaviOverlay == 1) && (NaviOverlayService.instance != null)) NaviOverlayView.vi.setImageResource (R.drawable.bg6);
	    				}
	    				catch (Exception e) { }
	    				ChangeViVisibility();
	    				break;
	    			case R.id.rbHighest:
	    				MainPreferences.WhichOne = 7;
	    				prefs.savePreferences(getActivity());
	    				preview.setImageResource (R.drawable.preview_bg7);
	    				try {
	    				if (FullOverlayService.instance != null) FullOverlayView.vi.setImageResource (R.drawable.bg7);
	    				if ((MainPreferences.NaviOverlay == 1) && (NaviOverlayService.instance != null)) NaviOverlayView.vi.setImageResource (R.drawable.bg7);
	    				}
	    				catch (Exception e) { }
	    				ChangeViVisibility();
	    				break;
	    			// Also reached with checkedId -1 when the other group clears this one, which
	    			// briefly sets WhichOne to 2; unlike the other cases, ChangeViVisibility is
	    			// not called.
	    			default:
	    				MainPreferences.WhichOne = 2;
	    				prefs.savePreferences(getActivity());
	    				preview.setImageResource (R.drawable.preview_bg2);
	    				try {
	    				if (FullOverlayService.instance != null) FullOverlayView.vi.setImageResource (R.drawable.bg2);
	    				if ((MainPreferences.NaviOverlay == 1) && (NaviOverlayService.instance != null)) NaviOverlayView.vi.setImageResource (R.drawable.bg2);
	    				}
	    				catch (Exception e) { }
	    				break;
	            	}
	            }
	        }
	        );
	        
	        // Handles patterns 8 to 15 the same way; this group has no default case, so clearing
	        // it from the first group runs none of this switch.
	        radGrp2.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
	            @Override
	            public void onCheckedChanged(RadioGroup group, int checkedId) {
	                // checkedId is the RadioButton selected
	            	final RadioButton rb = (RadioButton)v.findViewById(checkedId);
	            	if ( group.getCheckedRadioButtonId()>0 && rb.isChecked() ) {
	                    // This must come before the switch: clearing the first group runs its
	                    // default case, writing WhichOne = 2, and the case below then overwrites
	                    // it with 8 to 15.
	                    radGrp.clearCheck();
	            	}
	            	switch(checkedId) {
	    			case R.id.rbHorizontal1:
	    				MainPreferences.WhichOne = 8;
	    				prefs.savePreferences(getActivity());
	    				preview.setImageResource (R.drawable.preview_bg8);
	    				try {
	    				 if (FullOverlayService.instance != null) FullOverlayView.vi.setImageResource (R.drawable.bg8);
	    				if ((MainPreferences.NaviOverlay == 1) && (NaviOverlayService.instance != null)) NaviOverlayView.vi.setImageResource (R.drawable.bg8);
	    				}
	    				catch (Exception e) { }
	    				ChangeViVisibility();
	    				break;
	    			case R.id.rbHorizontal2:
	    				MainPreferences.WhichOne = 9;
	    				prefs.savePreferences(getActivity());
	    				preview.setImageResource (R.drawable.preview_bg9);
	    				try {
	    			    if (FullOverlayService.instance != null) FullOverlayView.vi.setImageResource (R.drawable.bg9);
	    				if ((MainPreferences.NaviOverlay == 1) && (NaviOverlayService.instance != null)) NaviOverlayView.vi.setImageResource (R.drawable.bg9);
	    				}
	    				catch (Exception e) { }
	    				ChangeViVisibility();
	    			    break;
	    			case R.id.rbHorizontal3:
	    				MainPreferences.WhichOne = 10;
	    				prefs.savePreferences(getActivity());
	    				preview.setImageResource (R.drawable.preview_bg10);
	    				try {
	    				if (FullOverlayService.instance != null) FullOverlayView.vi.setImageResource (R.drawable.bg10);
	    				if ((MainPreferences.NaviOverlay == 1) && (NaviOverlayService.instance != null)) NaviOverlayView.vi.setImageResource (R.drawable.bg10);
	    				}
	    				catch (Exception e) { }
	    				ChangeViVisibility();
	    				break;
	    			case R.id.rbHorizontal4:
	    				MainPreferences.WhichOne = 11;
	    				prefs.savePreferences(getActivity());
	    				preview.setImageResource (R.drawable.preview_bg11);
	    				try {
	    				if (FullOverlayService.instance != null) FullOverlayView.vi.setImageResource (R.drawable.bg11);
	    				if ((MainPreferences.NaviOverlay == 1) && (NaviOverlayService.instance != null)) NaviOverlayView.vi.setImageResource (R.drawable.bg11);
	    				}
	    				catch (Exception e) { }
	    				ChangeViVisibility();
	    				break;
	    			case R.id.rbVertical1:
	    				MainPreferences.WhichOne = 12;
	    				prefs.savePreferences(getActivity());
						preview.setImageResource (R.drawable.preview_bg12);
						try {
						if (FullOverlayService.instance != null) FullOverlayView.vi.setImageResource (R.drawable.bg12);
		    			if ((MainPreferences.NaviOverlay == 1) && (NaviOverlayService.instance != null)) NaviOverlayView.vi.setImageResource (R.drawable.bg12);
						}
						catch (Exception e) { }
						ChangeViVisibility();
	    				break;
	    			case R.id.rbVertical2:
	    				MainPreferences.WhichOne = 13;
	    				prefs.savePreferences(getActivity());
	    				preview.setImageResource (R.drawable.preview_bg13);
	    				try {
	    				if (FullOverlayService.instance != null) FullOverlayView.vi.setImageResource (R.drawable.bg13);
	    				if ((MainPreferences.NaviOverlay == 1) && (NaviOverlayService.instance != null)) NaviOverlayView.vi.setImageResource (R.drawable.bg13);
	    				}
	    				catch (Exception e) { }
	    				ChangeViVisibility();
	    				break;
	    			case R.id.rbVertical3:
	    				MainPreferences.WhichOne = 14;
	    				prefs.savePreferences(getActivity());
	    				preview.setImageResource (R.drawable.preview_bg14);
	    				try {
	    				if (FullOverlayService.instance != null) FullOverlayView.vi.setImageResource (R.drawable.bg14);
	    				if ((MainPreferences.NaviOverlay == 1) && (NaviOverlayService.instance != null)) NaviOverlayView.vi.setImageResource (R.drawable.bg14);
	    				}
	    				catch (Exception e) { }
	    				ChangeViVisibility();
	    				break;
	    			case R.id.rbVertical4:
	    				MainPreferences.WhichOne = 15;
	    				prefs.savePreferences(getActivity());
	    				preview.setImageResource (R.drawable.preview_bg15);
	    				try {
	    				if (FullOverlayService.instance != null) FullOverlayView.vi.setImageResource (R.drawable.bg15);
	    				if ((MainPreferences.NaviOverlay == 1) && (NaviOverlayService.instance != null)) NaviOverlayView.vi.setImageResource (R.drawable.bg15);
	    				}
	    				catch (Exception e) { }
	    				ChangeViVisibility();
	    				break;
	            	}
	            }
	        }
	        );
	        
	        // Maps the nav overlay option to NaviOverlayLevel 1 for mesh and 2 for black, and
	        // restarts a running nav overlay when the battery gate passes.
	        radGrpNO.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
	            @Override
	            public void onCheckedChanged(RadioGroup group, int checkedId) {
	            	
	            	
	            	switch(checkedId) {
	    			case R.id.rbNOmesh:
	    				if ((MainPreferences.BatteryOnly == 0) || (MainPreferences.BatteryLevel > getBatteryLevel())) {
	    				if (MainPreferences.NaviOverlay == 1) {
	    					// The restart happens before NaviOverlayLevel is updated and saved a
	    					// few lines below.
	    					getActivity().stopService(new Intent(getActivity(), NaviOverlayService.class));
	    					Intent intents = new Intent(getActivity(), NaviOverlayService.class);
							getActivity().startService(intents);
	    				}
	    				}
	    				MainPreferences.NaviOverlayLevel = 1;
	    				prefs.savePreferences(getActivity());
	    				// If the box was unticked, this fires its listener, which saves
	    				// NaviOverlay = 1 and starts the services.
	    				checkBoxNO.setChecked(true);
	    				break;
	    			case R.id.rbNOblack:
	    				if ((MainPreferences.BatteryOnly == 0) || (MainPreferences.BatteryLevel > getBatteryLevel())) {
	    				if (MainPreferences.NaviOverlay == 1) {
		    				getActivity().stopService(new Intent(getActivity(), NaviOverlayService.class));
		    				Intent intents = new Intent(getActivity(), NaviOverlayService.class);
		    				getActivity().startService(intents);
	    				}
	    				}
						MainPreferences.NaviOverlayLevel = 2;
						prefs.savePreferences(getActivity());
						checkBoxNO.setChecked(true);
	    				break;
	    			default:
	                    // Any other id, such as -1 from clearing the group, makes the nav dim
	                    // layer fully opaque and stores level 2, the same value as black.
	                    if ((MainPreferences.BatteryOnly == 0) || (MainPreferences.BatteryLevel > getBatteryLevel())) {
	    				if (MainPreferences.NaviOverlay == 1) {
	    					if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) NaviOverlayView.dimvi.setImageAlpha(255);
	    			        else NaviOverlayView.dimvi.setAlpha(255);
	    				}
	    				}
	    				MainPreferences.NaviOverlayLevel = 2;
	    				prefs.savePreferences(getActivity());
	    				break;
	            	}
	            }
	        }
	        );
	        
	        return v;
	    }
	
	 /**
	  * The banner is paused whenever the tab leaves the foreground.
	  */
	 @Override
	    public void onPause() {
	        super.onPause();
	        if (adView != null) {
	            adView.pause();
	          	        	}
	    }
	 
	 @Override
	    public void onStop() {
	        super.onStop();
	        if (adView != null) {
	            // A second pause after onPause leaves the banner paused.
	            adView.pause();
	          
	        	}
	    }
	 
	 @Override
	    public void onResume() {
	        super.onResume();
	        if (adView != null) {
	            // Each resume also sends a fresh ad request, on top of the one made in
	            // onCreateView.
	            adView.resume();
	            AdRequest adRequest = new AdRequest.Builder().build();
	            adView.loadAd(adRequest);
		
	    }}
	 
	 @Override
	    public void onDestroy() {
	        if (adView != null) {
	            // The banner is destroyed before the fragment's own teardown, but the field keeps
	            // the destroyed view.
	            adView.destroy();
	        	}
	        super.onDestroy();
	    }
	 
	
	
}
