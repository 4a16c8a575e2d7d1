/*
 * Drives the hide and show paths through each entry point (the notification actions, a direct
 * NotificationToggle broadcast, the settings menu, the plugin FIRE broadcast and the boot
 * broadcast), then asserts on the stored preference values, which services are running and which
 * notifications are posted. Every test extends AppTest and works on its host, so each sets
 * preference values with set before or after launch and calls settle after a step so that queued
 * work finishes before the asserts.
 */
package pl.torsalix.pixelbatterysaver;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.content.Intent;
import android.os.Looper;
import android.view.MenuItem;
import android.view.View;

import org.junit.Test;

import pl.torsalix.pixelbatterysaver.bundle.PluginBundleManager;

public class ToggleTest extends AppTest {
	/**
	 * Action of the plugin broadcast; the tests send it with a bundle built by
	 * PluginBundleManager.
	 */
	private static final String FIRE = "com.twofortyfouram.locale.intent.action.FIRE_SETTING";

	/**
	 * Reads index 0 of the active notifications, so it throws ArrayIndexOutOfBoundsException when
	 * none is posted.
	 */
	private Notification posted() {
		return notifications().getActiveNotifications()[0].getNotification();
	}

	@Test
	public void notificationActionsHideAndShowBothOverlays() throws Exception {
		host.set("NaviOverlay", 1).set("BatteryOnly", 1).battery(20, 0);
		host.launch(false);
		assertEquals(View.GONE, FullOverlayView.vi.getVisibility());

		// The first action of the overlay's foreground notification hides both overlays: both
		// services stop, Hidden is stored as 1 and the posted notification's first action becomes
		// Show.
		shadowOf(FullOverlayService.instance).getLastForegroundNotification().actions[0].actionIntent.send();
		host.settle();
		assertFalse(host.running(FullOverlayService.class));
		assertFalse(host.running(NaviOverlayService.class));
		assertEquals(1, host.get("Hidden"));
		assertEquals("Show", posted().actions[0].title.toString());

		// Show undoes it: both services run again, both views are visible and Hidden returns to 0.
		posted().actions[0].actionIntent.send();
		host.settle();
		assertTrue(host.running(FullOverlayService.class));
		assertTrue(host.running(NaviOverlayService.class));
		assertEquals(View.VISIBLE, FullOverlayView.vi.getVisibility());
		assertEquals(View.VISIBLE, NaviOverlayView.vi.getVisibility());
		assertEquals(0, host.get("Hidden"));
	}

	@Test
	public void showRestartsTheInstallerFixWhenItIsOn() throws Exception {
		host.set("InstallerFix", 1).set("Hidden", 1).launch(false);
		// An explicit broadcast to NotificationToggle acts as Show here; with InstallerFix on it
		// must also start CheckRunningActivity.
		host.app.sendBroadcast(new Intent(host.app, NotificationToggle.class));
		host.settle();
		assertTrue(host.running(CheckRunningActivity.class));
	}

	@Test
	public void menuToggleHidesAndShowsAndItsIconFollows() throws Exception {
		host.launch(true);
		MainPreferences prefs = host.activity(MainPreferences.class);
		// Item 0 must be the toggle; its icon's resource id tells the on and off states apart.
		MenuItem toggle = shadowOf(prefs).getOptionsMenu().getItem(0);
		assertEquals(R.id.action_toggle, toggle.getItemId());
		assertEquals(R.drawable.notification_toggle_on, shadowOf(toggle.getIcon()).getCreatedFromResId());

		prefs.onOptionsItemSelected(toggle);
		host.settle();
		assertFalse(host.running(FullOverlayService.class));
		assertEquals(1, host.get("Hidden"));
		// The icon is only checked after a pause and resume of the newest activity.
		host.activities.get(host.activities.size() - 1).pause().resume();
		assertEquals(R.drawable.notification_toggle_off, shadowOf(toggle.getIcon()).getCreatedFromResId());

		prefs.onOptionsItemSelected(toggle);
		host.settle();
		assertTrue(host.running(FullOverlayService.class));
		host.activities.get(host.activities.size() - 1).pause().resume();
		assertEquals(R.drawable.notification_toggle_on, shadowOf(toggle.getIcon()).getCreatedFromResId());
	}

	@Test
	public void menuToggleDoesNothingInBatteryOnlyModeAboveTheThreshold() throws Exception {
		host.launch(true);
		// With BatteryOnly on and BatteryLevel 30, selecting the toggle must leave the overlay
		// running.
		host.set("BatteryOnly", 1).set("BatteryLevel", 30);
		MainPreferences prefs = host.activity(MainPreferences.class);
		host.activities.get(host.activities.size() - 1).pause().resume();
		prefs.onOptionsItemSelected(shadowOf(prefs).getOptionsMenu().getItem(0));
		host.settle();
		assertTrue(host.running(FullOverlayService.class));
	}

	@Test
	public void exitAndCloseLeavesNoServiceAndNoNotification() throws Exception {
		host.set("NaviOverlay", 1).launch(true);
		// Extra services are started so that exit and close has to stop all of them and remove
		// every notification.
		host.app.startService(new Intent(host.app, BatteryMonitor.class));
		host.app.startService(new Intent(host.app, CheckRunningActivity.class));
		host.settle();
		MainPreferences prefs = host.activity(MainPreferences.class);
		shadowOf(prefs).clickMenuItem(R.id.action_exitandclose);
		host.settle();
		assertTrue(host.services.isEmpty());
		assertEquals(0, notifications().getActiveNotifications().length);
		assertTrue(prefs.isFinishing());
	}

	@Test
	public void exitOnlyClosesTheScreen() throws Exception {
		host.launch(true);
		MainPreferences prefs = host.activity(MainPreferences.class);
		// Plain exit finishes the screen but leaves the overlay service running.
		shadowOf(prefs).clickMenuItem(R.id.action_exit);
		host.settle();
		assertTrue(prefs.isFinishing());
		assertTrue(host.running(FullOverlayService.class));
	}

	@Test
	public void taskerPluginTurnsTheOverlayOnAndOff() throws Exception {
		// With Battery and BatteryOnly both 1, launch starts BatteryMonitor and not the overlay.
		host.set("Battery", 1).set("BatteryOnly", 1).launch(false);
		assertTrue(host.running(BatteryMonitor.class));
		// A "true" bundle turns BatteryOnly off, stops the monitor and starts the overlay; a later
		// "false" stops it.
		host.app.sendBroadcast(new Intent(FIRE).putExtra("com.twofortyfouram.locale.intent.extra.BUNDLE",
				PluginBundleManager.generateBundle(host.app, "true")));
		host.settle();
		assertEquals(0, host.get("BatteryOnly"));
		assertFalse(host.running(BatteryMonitor.class));
		assertTrue(host.running(FullOverlayService.class));

		host.app.sendBroadcast(new Intent(FIRE).putExtra("com.twofortyfouram.locale.intent.extra.BUNDLE",
				PluginBundleManager.generateBundle(host.app, "false")));
		host.settle();
		assertFalse(host.running(FullOverlayService.class));
	}

	@Test
	public void taskerPluginIgnoresAnInvalidBundle() throws Exception {
		host.set("Battery", 1).set("BatteryOnly", 1).launch(false);
		android.os.Bundle bundle = PluginBundleManager.generateBundle(host.app, "true");
		// One extra key must make the bundle ignored, so all three checks keep the launch state.
		bundle.putString("extra", "x");
		host.app.sendBroadcast(new Intent(FIRE).putExtra("com.twofortyfouram.locale.intent.extra.BUNDLE", bundle));
		host.settle();
		assertEquals(1, host.get("BatteryOnly"));
		assertTrue(host.running(BatteryMonitor.class));
		assertFalse(host.running(FullOverlayService.class));
	}

	@Test
	public void bootStartsTheAppOnlyWithAutostart() throws Exception {
		host.set("Startup", 0);
		host.app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
		host.settle();
		// With Startup 0 the boot broadcast opens no StartActivity.
		assertNull(host.activity(StartActivity.class));

		host.set("Startup", 1);
		host.app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
		shadowOf(Looper.getMainLooper()).idle();
		// Read before the splash screen can finish itself on a slow run.
		Intent started = host.shadowApp.peekNextStartedActivity();
		assertEquals(StartActivity.class.getName(), started.getComponent().getClassName());
		// The masked flag check proves the start intent carries FLAG_ACTIVITY_NEW_TASK.
		assertNotEquals(0, started.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK);
		host.settle();
		assertTrue(host.running(FullOverlayService.class));
	}
}
