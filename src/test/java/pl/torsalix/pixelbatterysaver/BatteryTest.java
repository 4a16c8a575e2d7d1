/*
 * Drives BatteryReceiver through Host.battery's sticky broadcasts while the monitor is on. It
 * checks when FullOverlayService comes up and goes down around the 30% threshold, with and without
 * battery-only mode.
 */
package pl.torsalix.pixelbatterysaver;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.SeekBar;

import org.junit.Before;
import org.junit.Test;

public class BatteryTest extends AppTest {

	/**
	 * Runs after AppTest.skipNote, so these values are stored before each test launches.
	 */
	@Before
	public void monitorOn() {
		host.set("FirstRun", 0).set("Battery", 1).set("BatteryOnly", 1).set("BatteryLevel", 30);
	}

	@Test
	public void lowBatteryBringsTheOverlayUpAndChargeTakesItDown() throws Exception {
		// Registering the receiver replays the Host's sticky 50%, unplugged broadcast; 50 is not
		// below 30, so no overlay starts.
		host.launch(false);
		assertTrue(host.running(BatteryMonitor.class));
		assertFalse(host.running(FullOverlayService.class));

		// 20 < 30 on battery starts the overlay with ForceRun, so vi is shown although BatteryOnly
		// is 1.
		host.battery(20, 0);
		assertTrue(host.running(FullOverlayService.class));
		assertEquals(View.VISIBLE, FullOverlayView.vi.getVisibility());

		// 50 >= 30 with BatteryOnly 1 takes the receiver's stop branch.
		host.battery(50, 0);
		assertFalse(host.running(FullOverlayService.class));
	}

	@Test
	public void pluggedInTakesTheOverlayDownInBatteryOnlyMode() throws Exception {
		host.launch(false);
		host.battery(20, 0);
		// EXTRA_PLUGGED 2 is not 0, so onBattery is false and the stop branch runs at 20% too.
		host.battery(20, 2);
		assertFalse(host.running(FullOverlayService.class));
	}

	@Test
	public void withoutBatteryOnlyTheOverlayStaysUp() throws Exception {
		host.set("BatteryOnly", 0).launch(false);
		assertFalse(host.running(FullOverlayService.class));
		host.battery(20, 0);
		assertTrue(host.running(FullOverlayService.class));
		// With BatteryOnly 0 the receiver never stops the overlay.
		host.battery(50, 0);
		assertTrue(host.running(FullOverlayService.class));
	}

	@Test
	public void hiddenOverlayPostsTheShowNotificationInstead() throws Exception {
		// With Hidden 1 the receiver posts the notification instead of starting the service.
		host.set("Hidden", 1).launch(false);
		host.battery(20, 0);
		assertFalse(host.running(FullOverlayService.class));
		assertEquals("Show", notifications().getActiveNotifications()[0]
				.getNotification().actions[0].title.toString());
	}

	@Test
	public void thresholdFromTheSliderTakesEffectAtTheNextBroadcast() throws Exception {
		// Sent before launch, so the monitor first sees 40%, which is above the 30 threshold.
		host.battery(40, 0);
		host.launch(true);
		MainPreferences prefs = host.activity(MainPreferences.class);
		((ViewPager) prefs.findViewById(R.id.pager)).setCurrentItem(1);
		host.settle();
		SeekBar bar = prefs.findViewById(R.id.batteryBar);
		bar.setProgress(45);
		shadowOf(bar).getOnSeekBarChangeListener().onStopTrackingTouch(bar);
		host.settle();
		// The slider's progress 45 is expected to be stored as 50, both in the file and in the
		// live static the receiver reads.
		assertEquals(50, host.get("BatteryLevel"));
		assertEquals(50, BatteryMonitor.BatteryLevel);

		// The same 40% is now below 50, so the next broadcast brings the overlay up without
		// restarting the monitor.
		host.battery(40, 0);
		assertTrue(host.running(FullOverlayService.class));
	}
}
