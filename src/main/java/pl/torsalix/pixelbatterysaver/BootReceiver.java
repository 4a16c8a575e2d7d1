/*
 * Autostart: on BOOT_COMPLETED, with the Startup setting on (the default), opens StartActivity,
 * which starts the overlay or the battery monitor as at a launch.
 */
package pl.torsalix.pixelbatterysaver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class BootReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		if (Intent.ACTION_BOOT_COMPLETED.equals(intent.getAction())
				&& context.getSharedPreferences("PrefsFile", Context.MODE_PRIVATE).getInt("Startup", 1) == 1) {
			context.startActivity(new Intent(context, StartActivity.class).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
		}
	}
}
