/*
 * Handles a plugin fire-setting broadcast: after scrubbing the intent and validating its extra
 * bundle, the message string is parsed as a boolean. True writes BatteryOnly 0 to the shared
 * preferences file, stops BatteryMonitor and starts FullOverlayService through an explicit
 * component name; false stops that overlay service.
 */
package pl.torsalix.pixelbatterysaver;

import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;

import pl.torsalix.pixelbatterysaver.bundle.BundleScrubber;
import pl.torsalix.pixelbatterysaver.bundle.PluginBundleManager;

public final class TaskerReceiver extends BroadcastReceiver {

	private final String PREFERENCES_NAME = "PrefsFile";
	
	@Override
	public void onReceive(final Context context, final Intent intent)
	{
		if (!"com.twofortyfouram.locale.intent.action.FIRE_SETTING".equals(intent.getAction()))
		{
			return;
		}

		BundleScrubber.scrub(intent);

		final Bundle bundle = intent.getBundleExtra("com.twofortyfouram.locale.intent.extra.BUNDLE");

		if (PluginBundleManager.isBundleValid(bundle))
		{
	        final String message = bundle.getString(PluginBundleManager.BUNDLE_EXTRA_STRING_MESSAGE);
			Intent xIntent = new Intent();

			xIntent.setComponent(new ComponentName("pl.torsalix.pixelbatterysaver","pl.torsalix.pixelbatterysaver.FullOverlayService"));

			// Boolean.parseBoolean gives true only for "true" in any letter case; a null or any
			// other message stops the overlay.
			boolean Enabled = Boolean.parseBoolean(message);

			if (Enabled) {
				SharedPreferences settings = context.getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE);
				SharedPreferences.Editor editor = settings.edit();

				editor.putInt("BatteryOnly", 0);

				// commit writes synchronously, so the preference is stored before the services are
				// switched below.
				editor.commit();

		        Intent myIntent = new Intent(context, BatteryMonitor.class);
	    		context.stopService(myIntent);

	    		context.startService(xIntent);
			} else {
	    		context.stopService(xIntent);
			}
		}
	}
}
