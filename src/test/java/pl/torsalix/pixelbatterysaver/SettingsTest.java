/*
 * Drives the settings screens by their views, MainPreferences with its two pages and the older
 * PrefsActivity. After each action it checks the stored preferences, the running services, the
 * live overlay's static views and the system brightness settings. Clicks go through click(), which
 * settles the Host. That matters because starting or stopping a service only queues it in the
 * shadow until settle builds or destroys it.
 */
package pl.torsalix.pixelbatterysaver;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActionBar;
import android.content.Intent;
import android.provider.Settings;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;

import com.google.android.gms.ads.AdView;

import org.junit.Test;
import org.robolectric.fakes.RoboMenuItem;

public class SettingsTest extends AppTest {
	private MainPreferences prefs;

	private void open() throws InterruptedException {
		// Waits for the splash screen to open MainPreferences, which the tests then drive.
		host.launch(true);
		prefs = host.activity(MainPreferences.class);
	}

	private void click(int id) {
		// A click alone only queues service starts and stops; settle carries them out before any
		// assertion.
		prefs.findViewById(id).performClick();
		host.settle();
	}

	private int brightness(String name) {
		// -1 tells a missing setting apart from a stored one.
		return Settings.System.getInt(host.app.getContentResolver(), name, -1);
	}

	@Test
	public void tabsAndPagerStayInStep() throws Exception {
		open();
		ActionBar bar = prefs.getActionBar();
		ViewPager pager = prefs.findViewById(R.id.pager);
		// Selecting the second tab is expected to move the pager, and moving the pager to select
		// the tab.
		bar.selectTab(bar.getTabAt(1));
		assertEquals(1, pager.getCurrentItem());
		pager.setCurrentItem(0);
		assertEquals(0, bar.getSelectedNavigationIndex());
		// Each page's container is expected to hold an AdView as its first child.
		assertTrue(((LinearLayout) prefs.findViewById(R.id.linearLayout1)).getChildAt(0) instanceof AdView);
		assertTrue(((LinearLayout) prefs.findViewById(R.id.linearLayout2)).getChildAt(0) instanceof AdView);
	}

	@Test
	public void patternsChangeTheRunningOverlayAcrossBothGroups() throws Exception {
		open();
		// This button is in the second pattern group; it is expected to store 9, clear the first
		// group and swap both the preview and the running overlay's image.
		click(R.id.rbHorizontal2);
		assertEquals(9, host.get("WhichOne"));
		// -1 means no button in that group is checked.
		assertEquals(-1, ((android.widget.RadioGroup) prefs.findViewById(R.id.rgroup)).getCheckedRadioButtonId());
		assertEquals(R.drawable.preview_bg9, image((ImageView) prefs.findViewById(R.id.preview)));
		assertEquals(R.drawable.bg9, image(FullOverlayView.vi));

		// Going back to the first group stores 3 and clears the second group.
		click(R.id.rbLow);
		assertEquals(3, host.get("WhichOne"));
		assertEquals(-1, ((android.widget.RadioGroup) prefs.findViewById(R.id.rgroup2)).getCheckedRadioButtonId());
		assertEquals(R.drawable.bg3, image(FullOverlayView.vi));
	}

	@Test
	public void dimBoxAndSliderDimTheOverlayOrSetBrightnessAndUntickingRestores() throws Exception {
		// Set before launch, so FullOverlayService.onCreate records 200 and automatic as the
		// values to restore.
		Settings.System.putInt(host.app.getContentResolver(), Settings.System.SCREEN_BRIGHTNESS, 200);
		Settings.System.putInt(host.app.getContentResolver(), Settings.System.SCREEN_BRIGHTNESS_MODE,
				Settings.System.SCREEN_BRIGHTNESS_MODE_AUTOMATIC);
		// Stored before open, so the slider starts at 30 and ticking Dim uses that level.
		host.set("DimLevel", 30);
		open();
		click(R.id.cbDim);
		assertEquals(1, host.get("Dim"));
		assertEquals(View.VISIBLE, FullOverlayView.dimvi.getVisibility());
		// The alpha matches FullOverlayView.show for DimLevel 30; the system brightness is
		// expected to drop to 0 at the same time.
		assertEquals(102, FullOverlayView.dimvi.getImageAlpha());
		assertEquals(0, brightness(Settings.System.SCREEN_BRIGHTNESS));

		// Another setting saved afterwards keeps the slider's level.
		click(R.id.rbLowest);
		assertEquals(30, host.get("DimLevel"));

		SeekBar bar = prefs.findViewById(R.id.dimBar);
		SeekBar.OnSeekBarChangeListener drag = shadowOf(bar).getOnSeekBarChangeListener();
		drag.onStartTrackingTouch(bar);
		// Progress 75 is not below 50, so the level is expected to set brightness instead of
		// dimming.
		bar.setProgress(75);
		drag.onStopTrackingTouch(bar);
		assertEquals(75, host.get("DimLevel"));
		assertEquals(View.GONE, FullOverlayView.dimvi.getVisibility());
		// The test expects 128 in manual mode, with the dim layer hidden.
		assertEquals(128, brightness(Settings.System.SCREEN_BRIGHTNESS));
		assertEquals(Settings.System.SCREEN_BRIGHTNESS_MODE_MANUAL, brightness(Settings.System.SCREEN_BRIGHTNESS_MODE));

		// Unticking is expected to put back the brightness and mode recorded when the service
		// started.
		click(R.id.cbDim);
		assertEquals(0, host.get("Dim"));
		assertEquals(200, brightness(Settings.System.SCREEN_BRIGHTNESS));
		assertEquals(Settings.System.SCREEN_BRIGHTNESS_MODE_AUTOMATIC, brightness(Settings.System.SCREEN_BRIGHTNESS_MODE));
	}

	@Test
	public void navigationBarBoxAndStyles() throws Exception {
		open();
		// Ticking the box is expected to store 1 and start the navigation-bar service.
		click(R.id.cbNaviOverlay);
		assertEquals(1, host.get("NaviOverlay"));
		assertTrue(host.running(NaviOverlayService.class));
		// Mesh (level 1) is expected to hide the black layer and black (level 2) to show it;
		// unticking the box stops the service.
		click(R.id.rbNOmesh);
		assertEquals(1, host.get("NaviOverlayLevel"));
		assertEquals(View.GONE, NaviOverlayView.dimvi.getVisibility());
		click(R.id.rbNOblack);
		assertEquals(2, host.get("NaviOverlayLevel"));
		assertEquals(View.VISIBLE, NaviOverlayView.dimvi.getVisibility());
		click(R.id.cbNaviOverlay);
		assertFalse(host.running(NaviOverlayService.class));
	}

	@Test
	public void navigationBarBoxForceRunsInBatteryOnlyMode() throws Exception {
		// With battery-only on at 20%, the box is expected to force-run the service so its image
		// shows at once.
		host.set("BatteryOnly", 1).battery(20, 0);
		open();
		click(R.id.cbNaviOverlay);
		assertEquals(View.VISIBLE, NaviOverlayView.vi.getVisibility());
	}

	@Test
	public void batteryBoxesAndThresholdActOnTheServices() throws Exception {
		open();
		// Startup defaults to 1, as in BootReceiver, so one click stores 0.
		click(R.id.cbAutostart);
		assertEquals(0, host.get("Startup"));
		// Ticking the battery box is expected to start BatteryMonitor.
		click(R.id.cbBatteryLevel);
		assertEquals(1, host.get("Battery"));
		assertTrue(host.running(BatteryMonitor.class));

		// Battery-only is expected to stop the overlay while the monitor keeps running, since 50%
		// is not below the 30 threshold.
		click(R.id.cbBatteryOnly);
		assertEquals(1, host.get("BatteryOnly"));
		assertFalse(host.running(FullOverlayService.class));
		assertTrue(host.running(BatteryMonitor.class));
		// Turning battery-only off again is expected to bring the overlay back.
		click(R.id.cbBatteryOnly);
		assertEquals(0, host.get("BatteryOnly"));
		assertTrue(host.running(FullOverlayService.class));

		click(R.id.cbBatteryOnly);
		// Turning the monitor off is expected to clear and untick battery-only too, and to stop
		// the monitor.
		click(R.id.cbBatteryLevel);
		assertEquals(0, host.get("Battery"));
		assertFalse(((CheckBox) prefs.findViewById(R.id.cbBatteryOnly)).isChecked());
		assertEquals(0, host.get("BatteryOnly"));
		assertFalse(host.running(BatteryMonitor.class));

		SeekBar bar = prefs.findViewById(R.id.batteryBar);
		// Progress 15 is expected to be stored as 20; the check runs without settle, so the value
		// must be saved inside the listener call.
		bar.setProgress(15);
		shadowOf(bar).getOnSeekBarChangeListener().onStopTrackingTouch(bar);
		assertEquals(20, host.get("BatteryLevel"));
	}

	@Test
	public void hideNotificationBoxRestartsTheOverlayWithoutNotification() throws Exception {
		open();
		// The overlay is expected to be running again, now with no notification posted.
		click(R.id.cbHideNotification);
		assertEquals(1, host.get("HideNotification"));
		assertTrue(host.running(FullOverlayService.class));
		assertEquals(0, notifications().getActiveNotifications().length);
	}

	@Test
	public void olderSettingsScreenChangesTheOverlayAndRestarts() throws Exception {
		host.set("NaviOverlay", 1).launch(false);
		// The new-task flag is used because the activity is started from the application context;
		// settle builds it.
		host.app.startActivity(new Intent(host.app, PrefsActivity.class).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
		host.settle();
		PrefsActivity old = host.activity(PrefsActivity.class);
		LinearLayout layout = old.findViewById(R.id.linearLayout);
		// The older screen is expected to carry ads as its first and last children.
		assertTrue(layout.getChildAt(0) instanceof AdView);
		assertTrue(layout.getChildAt(layout.getChildCount() - 1) instanceof AdView);

		// The older screen is expected to set both overlays' images directly through their static
		// vi fields.
		old.findViewById(R.id.rbHighest).performClick();
		assertEquals(5, host.get("WhichOne"));
		assertEquals(R.drawable.bg5, image(FullOverlayView.vi));
		assertEquals(R.drawable.bg5, image(NaviOverlayView.vi));
		// Value 6 is expected to show nobg on the running overlay.
		old.findViewById(R.id.rbOff).performClick();
		assertEquals(6, host.get("WhichOne"));
		assertEquals(R.drawable.nobg, image(FullOverlayView.vi));
		old.findViewById(R.id.cbAutostart).performClick();
		assertEquals(0, host.get("Startup"));
		// Needs settle, because stopping the navigation service is queued.
		old.findViewById(R.id.cbNaviOverlay).performClick();
		host.settle();
		assertEquals(0, host.get("NaviOverlay"));
		assertFalse(host.running(NaviOverlayService.class));

		old.findViewById(R.id.btnTranslate).performClick();
		host.settle();
		// An intent with no component goes to Host.outside instead of being built.
		assertEquals(Intent.ACTION_VIEW, host.outside.get(0).getAction());
		assertTrue(host.outside.get(0).getData().toString().startsWith("http://translate.example/"));

		old.findViewById(R.id.btnRestart).performClick();
		// Peeked before settle consumes it, to check that restart opens StartActivity.
		assertEquals(StartActivity.class.getName(), host.shadowApp.peekNextStartedActivity().getComponent().getClassName());
		host.settle();
		// After settle the old screen is finished and destroyed, and the launch has started the
		// overlay again.
		assertTrue(old.isDestroyed());
		assertTrue(host.running(FullOverlayService.class));
	}

	@Test
	public void olderSettingsScreenMenuExitStopsTheOverlays() throws Exception {
		host.set("NaviOverlay", 1).launch(false);
		host.app.startActivity(new Intent(host.app, PrefsActivity.class).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
		host.settle();
		// Exit is expected to stop every service and to finish the screen, which settle then
		// removes.
		host.activity(PrefsActivity.class).onOptionsItemSelected(new RoboMenuItem(R.id.action_exit));
		host.settle();
		assertTrue(host.services.isEmpty());
		assertNull(host.activity(PrefsActivity.class));
	}
}
