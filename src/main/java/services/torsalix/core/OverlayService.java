/*
 * Posts and removes the app's ongoing status notification and keeps the service running in the
 * foreground with it. foregroundNotification reads the "HideNotification" preference, builds the
 * notification into the static notice and posts it. onStartCommand then reuses that same notice
 * for startForeground, so the static fields are state shared between the static helper and the
 * service instance. A stored preference value of 1 suppresses both steps.
 */
package services.torsalix.core;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;
import android.support.v4.app.NotificationCompat;

import pl.torsalix.pixelbatterysaver.MainPreferences;
import pl.torsalix.pixelbatterysaver.NotificationToggle;
import pl.torsalix.pixelbatterysaver.R;

public class OverlayService extends Service {
	public static int id = 0;
	protected boolean foreground = false;
	protected static Notification notice;
	public static int HideNotification;
	private static final String PREFERENCES_NAME = "PrefsFile";

	protected static void foregroundNotification(final Context context) {

		// A missing preference reads as 0, so the notification is shown by default.
		HideNotification = context.getSharedPreferences(PREFERENCES_NAME, MODE_PRIVATE)
				.getInt("HideNotification", 0);

		if (HideNotification != 1) {

			Intent toggleIntent = new Intent(context, NotificationToggle.class);
			// The action button sends a broadcast to NotificationToggle, and FLAG_UPDATE_CURRENT
			// reuses any matching pending intent with request code 0 and updates it.
			PendingIntent pendingToggle = PendingIntent.getBroadcast(context,
					0, toggleIntent, PendingIntent.FLAG_UPDATE_CURRENT);

			NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(
					context).setPriority(NotificationCompat.PRIORITY_MIN)
					.setContentTitle(context.getString(R.string.app_name))
					.setContentText(context.getString(R.string.message_notification))
					.setContentIntent(notificationIntent(context))
					.setOnlyAlertOnce(true)
					.setOngoing(true)
					.addAction(R.drawable.notification_toggle_off, context.getString(R.string.notification_toggle_hide),
							pendingToggle)
					.setSmallIcon(R.drawable.ic_stat_notify);
			id++;
			NotificationManager mNotificationManager = (NotificationManager) context
					.getSystemService(Context.NOTIFICATION_SERVICE);
			// Every notification the app has posted is removed first, so after posting under id 1
			// only this one remains.
			mNotificationManager.cancelAll();

			notice = mBuilder.build();

			mNotificationManager.notify(1, notice);
		}
	}

	private static PendingIntent notificationIntent(final Context context) {
		Intent action = new Intent(context, MainPreferences.class);
		// Tapping the notification body opens MainPreferences.
		PendingIntent pending = PendingIntent.getActivity(context, 0, action,
				PendingIntent.FLAG_UPDATE_CURRENT);
		return pending;
	}

	public static void moveToForeground(final Context context) {
		foregroundNotification(context);
	}

	public void moveToBackground() {
		foreground = false;

		NotificationManager mNotificationManager = (NotificationManager) this
				.getSystemService(Context.NOTIFICATION_SERVICE);
		// Cancels every notification the app posted, not only the ongoing one.
		mNotificationManager.cancelAll();
	}

	@Override
	public IBinder onBind(Intent intent) {
		// Returning null means clients cannot bind; the service is used only in its started form.
		return null;
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
			HideNotification = getSharedPreferences(PREFERENCES_NAME, MODE_PRIVATE)
					.getInt("HideNotification", 0);
			if (HideNotification != 1) {
				// notice is set by foregroundNotification, which the service's OverlayView calls
				// while the service is created, before this first runs.
				startForeground(startId, notice);
			}
        // START_STICKY asks the system to recreate the service after killing it, which runs
        // onStartCommand again.
        return START_STICKY;
	}
}
