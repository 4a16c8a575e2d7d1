/*
 * Exercises CheckRunningActivity's polling. The front helper fakes the top task through the
 * ActivityManager shadow, then advances the main looper by one INTERVAL so the check posted with
 * postDelayed runs again. Afterwards it settles the Host. The tests tick the settings checkbox or
 * start the service directly, then move an installer and another app to the front.
 */
package pl.torsalix.pixelbatterysaver;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.Context;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.widget.CheckBox;

import java.time.Duration;
import java.util.Collections;

import org.junit.Test;

public class InstallerFixTest extends AppTest {

	/** Puts the given package's activity in front and lets one check interval pass. */
	private void front(String pkg) {
		ActivityManager.RunningTaskInfo task = new ActivityManager.RunningTaskInfo();
		task.topActivity = new ComponentName(pkg, pkg + ".Main");
		shadowOf((ActivityManager) host.app.getSystemService(Context.ACTIVITY_SERVICE))
				.setTasks(Collections.singletonList(task));
		// Without advancing the clock the delayed check would not run, and the new top task would
		// go unseen.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(CheckRunningActivity.INTERVAL));
		host.settle();
	}

	@Test
	public void installerInFrontHidesTheOverlayUntilItLeaves() throws Exception {
		// Storing 0 first makes the checkbox start unticked, so setChecked(true) is a change that
		// saves 1 and starts the service.
		host.set("InstallerFix", 0).launch(true);
		MainPreferences prefs = host.activity(MainPreferences.class);
		((ViewPager) prefs.findViewById(R.id.pager)).setCurrentItem(1);
		host.settle();
		CheckBox box = prefs.findViewById(R.id.cbInstallerFix);
		box.setChecked(true);
		host.settle();
		assertEquals(1, host.get("InstallerFix"));
		assertTrue(host.running(CheckRunningActivity.class));

		front("com.android.packageinstaller");
		// isShown also checks the ancestors, so vi counts as hidden once its parent layout ol is
		// GONE, though its own visibility stays VISIBLE.
		assertFalse(FullOverlayView.vi.isShown());
		assertEquals(1, CheckRunningActivity.Hidden);
		// Hidden is 1 and the front app is no installer, so the layout is set VISIBLE again.
		front("com.example.other");
		assertTrue(FullOverlayView.vi.isShown());
		assertEquals(0, CheckRunningActivity.Hidden);

		box.setChecked(false);
		host.settle();
		assertFalse(host.running(CheckRunningActivity.class));
		// The service is stopped, so no check runs and the overlay stays on screen.
		front("com.android.packageinstaller");
		assertTrue(FullOverlayView.vi.isShown());
	}

	@Test
	public void bothInstallersHideBothOverlays() throws Exception {
		host.set("NaviOverlay", 1).launch(false);
		// Started directly, without the settings screen, to test the check alone.
		host.app.startService(new android.content.Intent(host.app, CheckRunningActivity.class));
		host.settle();
		front("com.google.android.packageinstaller");
		assertFalse(FullOverlayView.vi.isShown());
		// For the navigation-bar overlay the check hides vi's parent, so isShown is false here as
		// well.
		assertFalse(NaviOverlayView.vi.isShown());
		front("com.example.other");
		assertTrue(NaviOverlayView.vi.isShown());
	}

	@Test
	public void installerWithoutOverlayChangesNothing() throws Exception {
		// With the monitor on, launch starts no overlay, so FullOverlayService.instance is null
		// and the installer branch is skipped.
		host.set("Battery", 1).launch(false);
		host.app.startService(new android.content.Intent(host.app, CheckRunningActivity.class));
		host.settle();
		front("com.android.packageinstaller");
		assertEquals(0, CheckRunningActivity.Hidden);
	}
}
