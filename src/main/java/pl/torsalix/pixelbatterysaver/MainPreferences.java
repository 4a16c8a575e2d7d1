/*
 * Settings screen with two swipeable tabs, plus menu actions that toggle or stop the overlay
 * services. Preference values live in public static int fields so other classes can read them;
 * getSettings fills them from the "PrefsFile" store in onCreate and again in onResume, and
 * savePreferences writes them back. The ViewPager and the ActionBar tabs stay in step both ways: a
 * swipe selects the matching tab through the page listener, and a tab tap moves the pager through
 * onTabSelected. The static menu reference lets onResume refresh the toggle icon once
 * onCreateOptionsMenu has stored it.
 */
package pl.torsalix.pixelbatterysaver;

import android.app.ActionBar;
import android.app.FragmentTransaction;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.BatteryManager;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTabHost;
import android.support.v4.view.ViewPager;
import android.view.Menu;
import android.view.MenuItem;

public class MainPreferences extends FragmentActivity implements ActionBar.TabListener  {
	/**
	 * True from the end of onCreate until onDestroy.
	 */
	static boolean active = false;
	/**
	 * Last menu built by onCreateOptionsMenu; it stays null until then, so uses in onResume are
	 * guarded.
	 */
	public static Menu menu;
	public static final String AD_UNIT_ID = "ca-app-pub-0000000000000000/0000000000";

	private FragmentTabHost mTabHost;
	private ViewPager viewPager;
	private ActionBar actionBar;
    private TabsPagerAdapter mAdapter;
	private static final String PREFERENCES_NAME = "PrefsFile";
    
    /**
     * Static copies of the stored settings, shared across classes; getSettings overwrites each one
     * on every resume, so a value changed here without savePreferences is lost.
     */
    public static int WhichOne;
    public static int Startup;
    public static int Dim;
    public static int DimLevel;
    public static int Battery;
    public static int BatteryOnly;
    public static int BatteryLevel;
    public static int InstallerFix;
    public static int NaviOverlay;
    public static int NaviOverlayLevel;
    public static int HideNotification;
    public static int Hidden;

   
    /**
     * With CheckCharging false, returns the charge as a percentage from the sticky battery
     * broadcast, which a null receiver just reads: level 120 over scale 200 gives 60.0, and a
     * missing level or scale gives 50.0. With true, returns the plugged extra instead, where 0
     * means running on battery and -1 means the extra was absent.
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
	
   @Override
   public void onCreate(Bundle savedInstanceState) {
       super.onCreate(savedInstanceState);
       setContentView(R.layout.preferences);

       String[] tabs = {getString(R.string.prefs_tab1), getString(R.string.prefs_tab2)};
       
       viewPager = (ViewPager) findViewById(R.id.pager);
       actionBar = getActionBar();
       mAdapter = new TabsPagerAdapter(getSupportFragmentManager());

       viewPager.setAdapter(mAdapter);
       actionBar.setHomeButtonEnabled(false);
       
       actionBar.setNavigationMode(ActionBar.NAVIGATION_MODE_TABS);

       // Adding Tabs
       for (String tab_name : tabs) {
           actionBar.addTab(actionBar.newTab().setText(tab_name)
                   .setTabListener(this));
       }

       /**
       * on swiping the viewpager make respective tab selected
       * */
       viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

           @Override
           public void onPageSelected(int position) {
               // on changing the page
               // make respected tab selected
               actionBar.setSelectedNavigationItem(position);
           }

           @Override
           public void onPageScrolled(int arg0, float arg1, int arg2) {
           }

           @Override
           public void onPageScrollStateChanged(int arg0) {
           }
       });
       
       Intent intent = getIntent();
       
       // A launch carrying EXIT=true closes the activity right away.
       if (intent.getBooleanExtra("EXIT", false)) {
           finish();
       }
      
       getSettings();
       active = true;
       

}
  
  /**
   * Defaults apply when a key was never saved, e.g. WhichOne 2, DimLevel 60 and BatteryLevel 30.
   */
  private void getSettings() {
	  
      
	     SharedPreferences settings = getSharedPreferences(PREFERENCES_NAME, MODE_PRIVATE);

	     WhichOne = settings.getInt("WhichOne", 2);
	     Startup = settings.getInt("Startup", 1);
	     Dim = settings.getInt("Dim", 0);
	     DimLevel = settings.getInt("DimLevel", 60);
	     Battery = settings.getInt("Battery", 0);
	     BatteryOnly = settings.getInt("BatteryOnly", 0);
	     BatteryLevel = settings.getInt("BatteryLevel", 30);
	     InstallerFix = settings.getInt("InstallerFix", 1);
	     NaviOverlay = settings.getInt("NaviOverlay", 0);
	     NaviOverlayLevel = settings.getInt("NaviOverlayLevel", 2);
	     HideNotification = settings.getInt("HideNotification", 0);
	     Hidden = settings.getInt("Hidden", 0);

          }
  
  /**
   * Writes the static fields through the given context and commits synchronously. Hidden is not
   * written here; NotificationToggle stores it. Any exception is only printed, so stored values
   * can be left partly unchanged.
   */
  public void savePreferences(Context ctx) {
      		 try
	     {
	    		 
	    		 
	    		 // Pushes the threshold to the monitor before saving, so it sees the new value at
	    		 // once.
	    		 BatteryMonitor.BatteryLevel = BatteryLevel;
	    		 
	    		SharedPreferences settings = ctx.getSharedPreferences(PREFERENCES_NAME, MODE_PRIVATE);  
			    SharedPreferences.Editor editor = settings.edit();
			  	editor.putInt("WhichOne", WhichOne);
			  	editor.putInt("Startup", Startup);
			  	editor.putInt("NaviOverlay", NaviOverlay);
			  	editor.putInt("NaviOverlayLevel", NaviOverlayLevel);
			  	editor.putInt("Dim", Dim);
			  	editor.putInt("DimLevel", DimLevel);
			  	editor.putInt("Battery", Battery);
			  	editor.putInt("BatteryOnly", BatteryOnly);
			  	editor.putInt("BatteryLevel", BatteryLevel);
			  	editor.putInt("HideNotification", HideNotification);
			  	editor.putInt("InstallerFix", InstallerFix);
			  	editor.commit();


	     } catch (Exception e) 
	     {
	        e.printStackTrace();
	     }
  }
  
protected void onDestroy() {
	super.onDestroy();
	active = false;
}
  
  protected void onPause() {
	  super.onPause();
  }
  
  protected void onResume() {
	  super.onResume();
	  getSettings();
      
      // Item 0 shows the on icon while the full overlay service is alive. Otherwise, if either
      // Hidden flag is 1, it shows the off icon. In any other case the item keeps its inflated
      // state.
      if (FullOverlayService.instance != null)
		{
			if (menu != null) {		
			menu.getItem(0).setIcon(getResources().getDrawable(R.drawable.notification_toggle_on));
			menu.getItem(0).setVisible(true);
			}
		}

			else if (NotificationToggle.Hidden == 1 || Hidden == 1)
			{
				if (menu != null) {		
				menu.getItem(0).setIcon(getResources().getDrawable(R.drawable.notification_toggle_off));
				menu.getItem(0).setVisible(true);
				}
			}

  }
  
  protected void onStop() {
	  super.onStop();
  }
  
  @Override
	public boolean onCreateOptionsMenu(Menu menu)
	{
		getMenuInflater().inflate(R.menu.prefs, menu);
		// Stored so onResume can update item 0 later.
		MainPreferences.menu = menu;
				
if (FullOverlayService.instance != null)
	{		
	menu.getItem(0).setIcon(getResources().getDrawable(R.drawable.notification_toggle_on));
	menu.getItem(0).setVisible(true);
	}
else if (NotificationToggle.Hidden == 1 || Hidden == 1)
{
	
		if (menu != null) {		
		menu.getItem(0).setIcon(getResources().getDrawable(R.drawable.notification_toggle_off));
		menu.getItem(0).setVisible(true);
		}

}

		return super.onCreateOptionsMenu(menu);
	}
  
  @Override
	public boolean onOptionsItemSelected(MenuItem item)
	{

		
		// Handle item selection
		int id = item.getItemId();
		// Only closes this screen; running services and notifications stay.
		if (id == R.id.action_exit)
		{

			finish();
		
		}
		
		if (id == R.id.action_toggle)
		{
			// Toggling is allowed when the overlay is not limited to low battery, or when the
			// saved threshold is above the current charge. For example, with a threshold of 30 the
			// toggle is sent at 25% but not at 40%. Unlike StartActivity, charging state is not
			// checked here.
			if (BatteryOnly == 0 || BatteryLevel > getBatteryLevel(false)) {
			Intent tIntent = new Intent(getApplicationContext(), NotificationToggle.class);
		    sendBroadcast(tIntent);
			}
		    
		}
		
		if (id == R.id.action_exitandclose)
		{

			// Stops all four services and cancels every notification of the app before closing.
			FullOverlayService.stop();
			NaviOverlayService.stop();
			CheckRunningActivity.stop();
			BatteryMonitor.stop();
			
			NotificationManager mNotificationManager =
					  (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
					mNotificationManager.cancelAll();
			finish();
			
		}

		// The separate ifs cannot both match because the ids differ; super is always called.
		return super.onOptionsItemSelected(item);
	}

@Override
public void onTabSelected(ActionBar.Tab tab, FragmentTransaction ft) {
	// on tab selected
    // show respected fragment view
    viewPager.setCurrentItem(tab.getPosition());
    
}

@Override
public void onTabUnselected(ActionBar.Tab tab, FragmentTransaction ft) {
	
}

@Override
public void onTabReselected(ActionBar.Tab tab, FragmentTransaction ft) {
	
}

}
