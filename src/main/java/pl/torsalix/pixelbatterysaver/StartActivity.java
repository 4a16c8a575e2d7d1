/*
 * Splash screen that starts the overlay or battery-monitor services according to the stored
 * settings, then opens MainPreferences after two seconds. On the first launch it shows a note and
 * a checkbox that must be ticked to enable the continue button. Pressing the button stores
 * FirstRun=0 and runs the same start logic, so later launches skip the note. Settings are read
 * into private fields once in onCreate, before Run uses them.
 */
package pl.torsalix.pixelbatterysaver;

import android.app.Activity;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.BatteryManager;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;

public class StartActivity extends Activity {
    private final String PREFERENCES_NAME = "PrefsFile";

	private int FirstRun;
	private int NaviOverlay;
	private int Battery;
    private int BatteryOnly;
    private int BatteryLevel;
    private int Hidden;
    
    /**
     * Same as MainPreferences.getBatteryLevel: false gives a percentage (50.0 when level or scale
     * is missing), and true gives the plugged extra, where 0 means on battery.
     */
    public float getBatteryLevel(boolean CheckCharging) {
    	float batteryLevel; 
                Intent batteryIntent = registerReceiver(null, new IntentFilter(Intent.ACTION_BATTERY_CHANGED));
                
                if (CheckCharging == false)
                {
	                int level = batteryIntent.getIntExtra(BatteryManager.EXTRA_LEVEL, -1);
	                int scale = batteryIntent.getIntExtra(BatteryManager.EXTRA_SCALE, -1);

	                if(level == -1 || scale == -1) {
	                   batteryLevel = 50.0f;
	                }else {
	                   batteryLevel = ((float)level / (float)scale) * 100.0f;
	                }
                }
                else {
                	batteryLevel = batteryIntent.getIntExtra(BatteryManager.EXTRA_PLUGGED, -1);
                }
    	return batteryLevel;
        }
    
    protected void Run(){
    	// With battery monitoring on, only BatteryMonitor is started here and no overlay service.
    	if (Battery == 1) {
    		startService(new Intent(this, BatteryMonitor.class));
    	
    	}
    	else {
    		
    		// Overlays start when not limited to low battery, or when the threshold is above the
    		// current charge and the device is unplugged. With a threshold of 30, 25% on battery
    		// starts them, but 25% while charging does not.
    		if (BatteryOnly == 0 || (BatteryLevel > getBatteryLevel(false) && getBatteryLevel(true) == 0)) {
    			// A hidden state posts only the notification with its show action and starts no
    			// overlay service.
    			if (Hidden == 1) {
    				NotificationToggle.NewNotification(this, 2);
    			}
    			else {
      			  startService(new Intent(this, FullOverlayService.class));
                  if (NaviOverlay == 1){
                      startService(new Intent(this, NaviOverlayService.class));
                  }
    			}
                
    		}
    	}
    	
    	 // A background thread waits 2000 ms so the splash stays visible, then hops to the UI
    	 // thread to open preferences and finish this activity.
    	 new Thread(new Runnable() {
             public void run() {
                 try {
                     Thread.sleep(2000);
                 } catch (InterruptedException e) {
                     e.printStackTrace();
                 }

                 // Start activity
                 runOnUiThread(new Runnable() {
                     public void run() {
                    	 
                    	 Intent prefsIntent = new Intent(StartActivity.this, MainPreferences.class);
                         startActivity(prefsIntent);               
                         finish();

                     }
                 });
             }
    	 }).start();
    	 

    }
	 @Override
	  protected void onCreate(Bundle savedInstanceState) {
		 super.onCreate(savedInstanceState);
  	     setContentView(R.layout.splash);

  	     SharedPreferences settings = getSharedPreferences(PREFERENCES_NAME, MODE_PRIVATE);
  	     FirstRun = settings.getInt("FirstRun", 1);
  	     NaviOverlay = settings.getInt("NaviOverlay", 0);
  	     Battery = settings.getInt("Battery", 0);
  	     BatteryOnly = settings.getInt("BatteryOnly", 0);
  	     BatteryLevel = settings.getInt("BatteryLevel", 30);
  	     Hidden = settings.getInt("Hidden", 0);

  	     // Initialize the AdMob component
	       if (AdMob.AdMobMemoryLeakWorkAroundActivity == null) {
	    	   AdMob.startAdMobActivity(this);
	       }
	       
  	     // FirstRun defaults to 1, so the note appears until the button has been pressed once.
  	     if(FirstRun == 0) {
  	    	Run();
  	     }
  	     else {
		  View FirstRunNote = findViewById(R.id.first_run_note);

		  CheckBox checkBox = (CheckBox) findViewById(R.id.splash_checkbox);

		  final Button button = (Button) findViewById(R.id.splash_button);
	
		  FirstRunNote.setVisibility(View.VISIBLE);

		  checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

		      public void onCheckedChanged(CompoundButton buttonView,
		              boolean isChecked) {

		        if (isChecked) {
		          button.setEnabled(true);
		        } else {
		          button.setEnabled(false);
		        }
		      }
		    });
  	    
		  button.setOnClickListener(new View.OnClickListener() {
			  
			  @Override
		      public void onClick(View v) {

				  try
					 {

				     //Set the values
					 SharedPreferences settings = getSharedPreferences(PREFERENCES_NAME, MODE_PRIVATE);
					  
					  //Save preferences
					    SharedPreferences.Editor editor = settings.edit();
					  	// Stored synchronously before Run, so the note is skipped on later
					  	// launches even if Run throws; any exception is only printed.
					  	editor.putInt("FirstRun", 0);
					  	editor.commit();
					  
					Run();
					  
					 } catch (Exception e) 
					 {
						e.printStackTrace();
					 }
	     
	 }
		  });
  	     
  	   }
  	     
	   }
}
