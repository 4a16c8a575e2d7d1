/*
 * Broadcast receiver that flips the overlays on and off, and builder of the ongoing notification
 * whose action button sends that broadcast. onReceive picks the direction by whether
 * FullOverlayService is running. It either stops the overlay services and posts a notification
 * offering to show them, or force-starts them. The outcome is kept as the static Hidden flag and
 * written to "PrefsFile", where MainPreferences and StartActivity read it.
 */
package pl.torsalix.pixelbatterysaver;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.support.v4.app.NotificationCompat;

public class NotificationToggle extends BroadcastReceiver {
	private static final String PREFERENCES_NAME = "PrefsFile";
	private int NaviOverlay;
	private int InstallerFix;
	public static int HideNotification;
	public static int Hidden;


	/**
	 * state selects both the action's icon and text and the notification id: 2 gives the "show"
	 * action with the on icon, and any other value gives the "hide" action.
	 */
	public static void NewNotification(Context context, int state){
	      //Notification   
		int icon;
		CharSequence title;
		
	    if(state == 2)
	    {
	    	icon = R.drawable.notification_toggle_on;
	    	title = context.getString(R.string.notification_toggle_show);
	    }
	    else {
	    	icon = R.drawable.notification_toggle_off;
	    	title = context.getString(R.string.notification_toggle_hide);
	    }

		Intent toggleIntent = new Intent(context, NotificationToggle.class);

		// The action targets this receiver; FLAG_UPDATE_CURRENT reuses the single request-code-0
		// PendingIntent.
		PendingIntent pendingToggle = PendingIntent.getBroadcast(context, 0, toggleIntent,
		        PendingIntent.FLAG_UPDATE_CURRENT);
	 	
		NotificationCompat.Builder mBuilder =
		        new NotificationCompat.Builder(context)
				.setPriority(NotificationCompat.PRIORITY_MIN)
		        .setContentTitle(context.getString(R.string.app_name))
		        .setContentText(context.getString(R.string.message_notification))
		        .setContentIntent(notificationIntent(context))
		        .setOnlyAlertOnce(true)
				.setOngoing(true)
		        .addAction(icon, title, pendingToggle)
		        .setSmallIcon(R.drawable.ic_stat_notify);

		NotificationManager mNotificationManager =
		        (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
		// Every earlier notification of the app is removed first, so at most one is shown. With
		// HideNotification set to 1, none remains.
		mNotificationManager.cancelAll();

		SharedPreferences settings = context.getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE);
		HideNotification = settings.getInt("HideNotification", 0); // check for enabled notifications

		if (HideNotification != 1) {
			mNotificationManager.notify(state, mBuilder.build());
		}
	}
	
	  // Tapping the notification opens the MainPreferences activity
	  private static PendingIntent notificationIntent(Context context) {
	      Intent intent = new Intent(context, MainPreferences.class);
	      PendingIntent pending = PendingIntent.getActivity(context, 0, intent,
	        PendingIntent.FLAG_CANCEL_CURRENT);
	      return pending;
	  }

	  @Override
	  public void onReceive(Context context, Intent intent) {
		
		  // A live FullOverlayService instance means the overlays are showing, so this broadcast
		  // hides them.
		  if (FullOverlayService.instance != null)
		  {
			//Close every Overlay

		  Intent overlayIntent = new Intent(context, FullOverlayService.class);
		  context.stopService(overlayIntent);
		  Intent naviIntent = new Intent(context, NaviOverlayService.class);
		  context.stopService(naviIntent);
		  Intent cra = new Intent(context, CheckRunningActivity.class);
		  context.stopService(cra);

		// bring on the notification button

		  NewNotification(context, 2);
		  
	      Hidden = 1;
		  savePreferences(context);
		  
		  
		  }
		  else {
			  
			  SharedPreferences settings = context.getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE);
		     // InstallerFix defaults to 0 here when the key is absent.
		     NaviOverlay = settings.getInt("NaviOverlay", 0);
		     InstallerFix = settings.getInt("InstallerFix", 0);
		      

				Intent overlayIntent = new Intent(context, FullOverlayService.class);
				// ForceRun makes the services show their views regardless of the battery-only
				// setting.
				overlayIntent.putExtra("ForceRun", true);
				  context.startService(overlayIntent);
				  //Only for navigation bar
				  if (NaviOverlay == 1){
					  Intent naviIntent = new Intent(context, NaviOverlayService.class);
						naviIntent.putExtra("ForceRun", true);
					  context.startService(naviIntent);}
				  
				  // Stop it if the service is already running - so onCreate will be called and activity will be update  
				  Intent cra = new Intent(context, CheckRunningActivity.class);
				  context.stopService(cra);
				  if (InstallerFix == 1){
				  Intent check = new Intent(context, CheckRunningActivity.class);
				  context.startService(check);
				  }
				  		  
				  // Both Hidden copies are cleared so the other classes reading them see the
				  // overlay as shown.
				  CheckRunningActivity.Hidden = 0;
				  Hidden = 0;
				  savePreferences(context);
				  

		  
		  }

	 }
	  /**
	   * Commits only the Hidden key; errors are printed and ignored.
	   */
	  public void savePreferences(Context ctx) {
 		 try
	     {

 		SharedPreferences settings = ctx.getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE);
 		  //Save preferences
		    SharedPreferences.Editor editor = settings.edit();
		  	editor.putInt("Hidden", Hidden);
		  	editor.commit();

     } catch (Exception e)
     {
        e.printStackTrace();
     }
	  }
	   
	}
