package pl.torsalix.pixelbatterysaver;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.BatteryManager;
import android.os.Looper;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowApplication;

/**
 * Plays the part of Android that Robolectric records but does not run: it builds each activity and
 * service that the app starts, with its intent, and destroys each service that is stopped. The
 * app's statics are set as in a new process.
 */
class Host {
	final Application app = RuntimeEnvironment.getApplication();
	final ShadowApplication shadowApp = shadowOf(app);
	final Map<String, ServiceController<? extends Service>> services = new LinkedHashMap<>();
	final List<ActivityController<? extends Activity>> activities = new ArrayList<>();
	/** Intents for activities outside the app, such as a browser. */
	final List<Intent> outside = new ArrayList<>();
	private final Map<String, Integer> startIds = new LinkedHashMap<>();

	Host() {
		FullOverlayService.ForceRun = false;
		NaviOverlayService.ForceRun = false;
		NotificationToggle.Hidden = 0;
		CheckRunningActivity.Hidden = 0;
		AdMob.AdMobMemoryLeakWorkAroundActivity = null;
		MainPreferences.menu = null;
		Tab1.dim_enabled = false;
		battery(50, 0);
	}

	SharedPreferences prefs() {
		return app.getSharedPreferences("PrefsFile", Context.MODE_PRIVATE);
	}

	Host set(String key, int value) {
		prefs().edit().putInt(key, value).commit();
		return this;
	}

	int get(String key) {
		return prefs().getInt(key, -99);
	}

	/** The battery state's sticky broadcast, as the device sends it. */
	void battery(int percent, int plugged) {
		app.sendStickyBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED)
				.putExtra(BatteryManager.EXTRA_LEVEL, percent).putExtra(BatteryManager.EXTRA_SCALE, 100)
				.putExtra(BatteryManager.EXTRA_PLUGGED, plugged));
		settle();
	}

	/** Opens the launcher activity as a launcher does; with wait, also the screen it opens after 2 s. */
	StartActivity launch(boolean wait) throws InterruptedException {
		Intent intent = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
				.setClass(app, StartActivity.class);
		StartActivity start = run(intent, StartActivity.class);
		if (wait) waitForSettings();
		return start;
	}

	/** Waits for the splash screen's 2 s thread to open the settings screen. */
	MainPreferences waitForSettings() throws InterruptedException {
		Thread.sleep(2000);
		for (int i = 0; i < 50 && activity(MainPreferences.class) == null; i++) {
			Thread.sleep(100);
			settle();
		}
		return activity(MainPreferences.class);
	}

	<T extends Activity> T activity(Class<T> type) {
		for (int i = activities.size() - 1; i >= 0; i--)
			if (type.isInstance(activities.get(i).get())) return type.cast(activities.get(i).get());
		return null;
	}

	boolean running(Class<? extends Service> type) {
		return services.containsKey(type.getName());
	}

	/** Runs the main looper and all that the app asked of the host, until nothing is left. */
	void settle() {
		for (boolean busy = true; busy;) {
			shadowOf(Looper.getMainLooper()).idle();
			busy = false;
			Intent intent;
			while ((intent = shadowApp.getNextStoppedService()) != null) busy |= destroy(intent.getComponent().getClassName());
			for (ServiceController<? extends Service> s : new ArrayList<>(services.values()))
				if (shadowOf(s.get()).isStoppedBySelf()) busy |= destroy(s.get().getClass().getName());
			while ((intent = shadowApp.getNextStartedService()) != null) {
				busy = true;
				ServiceController<? extends Service> s = services.get(intent.getComponent().getClassName());
				if (s == null) {
					s = Robolectric.buildService(classOf(intent, Service.class), intent).create();
					services.put(intent.getComponent().getClassName(), s);
				}
				int startId = startIds.merge(intent.getComponent().getClassName(), 1, Integer::sum);
				s.withIntent(intent).startCommand(0, startId);
			}
			while ((intent = shadowApp.getNextStartedActivity()) != null) {
				busy = true;
				if (intent.getComponent() == null) outside.add(intent);
				else run(intent, classOf(intent, Activity.class));
			}
			for (ActivityController<? extends Activity> a : new ArrayList<>(activities))
				if (a.get().isFinishing()) {
					activities.remove(a);
					a.pause().stop().destroy();
					busy = true;
				}
		}
	}

	/** Ends every service and activity that is left, as when the process ends. */
	void close() {
		for (String name : new ArrayList<>(services.keySet())) destroy(name);
		for (ActivityController<? extends Activity> a : activities) a.pause().stop().destroy();
		activities.clear();
		shadowOf(Looper.getMainLooper()).idle();
	}

	private <T extends Activity> T run(Intent intent, Class<T> type) {
		ActivityController<T> a = Robolectric.buildActivity(type, intent);
		activities.add(a);
		a.setup();
		settle();
		return a.get();
	}

	private boolean destroy(String name) {
		ServiceController<? extends Service> s = services.remove(name);
		startIds.remove(name);
		if (s != null) s.destroy();
		return s != null;
	}

	private static <T> Class<? extends T> classOf(Intent intent, Class<T> base) {
		try {
			return Class.forName(intent.getComponent().getClassName()).asSubclass(base);
		} catch (ClassNotFoundException e) {
			throw new AssertionError(e);
		}
	}
}
