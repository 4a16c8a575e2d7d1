/*
 * Receives ACTION_BATTERY_CHANGED for BatteryMonitor. Below BatteryMonitor.BatteryLevel on battery
 * it brings the overlay up as StartActivity.Run does, force-run so the images show in
 * battery-only mode; in battery-only mode it takes the overlay down at or above the threshold or
 * when plugged in.
 */
package pl.torsalix.pixelbatterysaver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.BatteryManager;

public class BatteryReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		int level = intent.getIntExtra(BatteryManager.EXTRA_LEVEL, -1);
		int scale = intent.getIntExtra(BatteryManager.EXTRA_SCALE, -1);
		// Same as StartActivity.getBatteryLevel: 50% when level or scale is missing.
		float percent = (level == -1 || scale == -1) ? 50.0f : ((float) level / (float) scale) * 100.0f;
		boolean onBattery = intent.getIntExtra(BatteryManager.EXTRA_PLUGGED, -1) == 0;
		SharedPreferences settings = context.getSharedPreferences("PrefsFile", Context.MODE_PRIVATE);

		if (percent < BatteryMonitor.BatteryLevel && onBattery) {
			if (FullOverlayService.instance == null) {
				if (settings.getInt("Hidden", 0) == 1) {
					NotificationToggle.NewNotification(context, 2);
				} else {
					context.startService(new Intent(context, FullOverlayService.class).putExtra("ForceRun", true));
					if (settings.getInt("NaviOverlay", 0) == 1) {
						context.startService(new Intent(context, NaviOverlayService.class).putExtra("ForceRun", true));
					}
				}
			}
		} else if (settings.getInt("BatteryOnly", 0) == 1) {
			// Stopping the full overlay also stops the navigation-bar overlay.
			FullOverlayService.stop();
		}
	}
}
