/*
 * Runs while the battery monitor setting is on: a BatteryReceiver registered for
 * ACTION_BATTERY_CHANGED brings the overlay up below the threshold and, in battery-only mode, takes
 * it down again. The sticky broadcast gives the current state as soon as it is registered.
 */
package pl.torsalix.pixelbatterysaver;

import android.app.Service;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.IBinder;

public class BatteryMonitor extends Service {
	/** Threshold in percent; MainPreferences.savePreferences updates it while the monitor runs. */
	public static int BatteryLevel = 30;
	public static BatteryMonitor instance = null;
	private final BatteryReceiver receiver = new BatteryReceiver();

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		instance = this;
		BatteryLevel = getSharedPreferences("PrefsFile", MODE_PRIVATE).getInt("BatteryLevel", 30);
		registerReceiver(receiver, new IntentFilter(Intent.ACTION_BATTERY_CHANGED));
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		unregisterReceiver(receiver);
		instance = null;
	}

	public static void stop() {
		if (instance != null) instance.stopSelf();
	}
}
