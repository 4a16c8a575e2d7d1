/*
 * Checks the launch path of StartActivity through the test Host by asserting on stored preference
 * values, running services, notifications and the first-run note's visibility. The first test
 * covers the first-run note and Continue. The second covers two launches that must not start the
 * full overlay: one with Hidden set, one on a Host with BatteryOnly set.
 */
package pl.torsalix.pixelbatterysaver;

import static org.junit.Assert.*;

import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;

import org.junit.Test;

public class StartTest extends AppTest {

	@Test
	public void firstLaunchShowsTheNoteThenContinueStartsTheOverlayAndOpensSettings() throws Exception {
		// Removing FirstRun forces the first-run path; after Continue the test expects it stored
		// as 0.
		host.prefs().edit().remove("FirstRun").commit();
		StartActivity start = host.launch(false);
		assertEquals(View.VISIBLE, start.findViewById(R.id.first_run_note).getVisibility());
		Button button = start.findViewById(R.id.splash_button);
		// Continue stays disabled until the checkbox is ticked, and enables as soon as it is.
		assertFalse(button.isEnabled());
		((CheckBox) start.findViewById(R.id.splash_checkbox)).setChecked(true);
		assertTrue(button.isEnabled());

		button.performClick();
		host.settle();
		assertEquals(0, host.get("FirstRun"));
		assertTrue(host.running(FullOverlayService.class));
		MainPreferences prefs = host.waitForSettings();
		assertNotNull(prefs);
		assertEquals(2, prefs.getActionBar().getTabCount());
		// Continue is expected to finish the splash screen once settings are open.
		assertTrue(start.isDestroyed());

		// A second launch skips the note and runs at once.
		host.close();
		Host again = new Host();
		StartActivity second = again.launch(false);
		assertEquals(View.GONE, second.findViewById(R.id.first_run_note).getVisibility());
		assertTrue(again.running(FullOverlayService.class));
		again.close();
	}

	@Test
	public void runPostsTheShowNotificationWhenHiddenAndWaitsForLowBatteryOnBattery() throws Exception {
		host.set("Hidden", 1).launch(false);
		assertFalse(host.running(FullOverlayService.class));
		// Being hidden posts a notification whose first action is Show, instead of starting the
		// overlay.
		assertEquals("Show", notifications().getActiveNotifications()[0].getNotification().actions[0].title.toString());

		host.close();
		Host charging = new Host().set("BatteryOnly", 1);
		charging.battery(20, 1);
		charging.launch(false);
		assertFalse(charging.running(FullOverlayService.class));
		charging.close();
	}
}
