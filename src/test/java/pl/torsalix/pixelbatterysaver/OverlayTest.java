/*
 * Checks the overlay windows, images, dim layers and notifications that launching produces for
 * various stored settings. It also covers a forced start and stopping the full overlay. Every
 * launch uses launch(false), so only the services, not the settings screen, matter here.
 */
package pl.torsalix.pixelbatterysaver;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.content.Intent;
import android.view.View;
import android.view.WindowManager;

import org.junit.Test;

public class OverlayTest extends AppTest {

	@Test
	public void overlayCoversTheScreenInTheForegroundWithItsHideAction() throws Exception {
		// With default settings WhichOne falls back to 2 and Dim is 0, so bg2 shows and the dim
		// layer is expected to stay GONE.
		host.launch(false);
		FullOverlayService service = FullOverlayService.instance;
		assertNotNull(service);
		View window = windows().get(0);
		assertTrue(window instanceof FullOverlayView);
		WindowManager.LayoutParams params = (WindowManager.LayoutParams) window.getLayoutParams();
		assertEquals(WindowManager.LayoutParams.TYPE_SYSTEM_OVERLAY, params.type);
		assertEquals(WindowManager.LayoutParams.MATCH_PARENT, params.width);
		assertEquals(WindowManager.LayoutParams.MATCH_PARENT, params.height);
		assertEquals(View.VISIBLE, FullOverlayView.vi.getVisibility());
		assertEquals(R.drawable.bg2, image(FullOverlayView.vi));
		assertEquals(View.GONE, FullOverlayView.dimvi.getVisibility());

		// This is the notification passed to startForeground; its first action is expected to
		// target NotificationToggle.
		Notification notice = shadowOf(service).getLastForegroundNotification();
		assertEquals("Hide", notice.actions[0].title.toString());
		assertEquals(NotificationToggle.class.getName(),
				shadowOf(notice.actions[0].actionIntent).getSavedIntent().getComponent().getClassName());
	}

	@Test
	public void navigationBarOverlayIsBlackOrMeshByItsLevel() throws Exception {
		// The navigation-bar window is expected after the full overlay's, at index 1.
		host.set("NaviOverlay", 1).launch(false);
		assertTrue(host.running(NaviOverlayService.class));
		assertEquals(2, windows().size());
		assertTrue(windows().get(1) instanceof NaviOverlayView);
		assertEquals(View.VISIBLE, NaviOverlayView.vi.getVisibility());
		assertEquals(View.VISIBLE, NaviOverlayView.dimvi.getVisibility());
		// The default navigation style is expected to show the black layer at full alpha, 255.
		assertEquals(255, NaviOverlayView.dimvi.getImageAlpha());

		// Closing ends both services and clears their windows; the stored preferences stay, and
		// the new Host resets the statics and resends the 50% broadcast.
		host.close();
		Host mesh = new Host().set("NaviOverlay", 1).set("NaviOverlayLevel", 1).set("Dim", 1).set("DimLevel", 70);
		mesh.launch(false);
		// Navigation level 1 is the mesh style, which is expected to show the image without the
		// black layer.
		assertEquals(View.VISIBLE, NaviOverlayView.vi.getVisibility());
		assertEquals(View.GONE, NaviOverlayView.dimvi.getVisibility());
		// a dim level of 50 or more sets brightness instead: a forced start keeps the layer off
		mesh.app.startService(new Intent(mesh.app, NaviOverlayService.class).putExtra("ForceRun", true));
		// A start with ForceRun is expected to leave the layer off, because DimLevel 70 is not
		// below 50.
		mesh.settle();
		assertEquals(View.GONE, NaviOverlayView.dimvi.getVisibility());
		mesh.close();
	}

	@Test
	public void hiddenNotificationSettingPostsNone() throws Exception {
		// The overlay still runs, but neither a posted nor a foreground notification is expected.
		host.set("HideNotification", 1).launch(false);
		assertTrue(host.running(FullOverlayService.class));
		assertEquals(0, notifications().getActiveNotifications().length);
		assertNull(shadowOf(FullOverlayService.instance).getLastForegroundNotification());
	}

	@Test
	public void dimLayerShowsWithTheAlphaOfItsLevel() throws Exception {
		// Both Dim 1 and DimLevel below 50 are needed for the layer to show.
		host.set("Dim", 1).set("DimLevel", 30).launch(false);
		assertEquals(View.VISIBLE, FullOverlayView.dimvi.getVisibility());
		assertEquals(102, FullOverlayView.dimvi.getImageAlpha());
	}

	@Test
	public void batteryOnlyKeepsImagesHiddenUnlessForceRun() throws Exception {
		host.set("BatteryOnly", 1).set("Dim", 1).set("DimLevel", 30);
		// Sent before launch, so this 20% is the battery state the app sees at launch.
		host.battery(20, 0);
		host.launch(false);
		assertTrue(host.running(FullOverlayService.class));
		// FullOverlayView's constructor skips show because BatteryOnly is 1 and ForceRun is false.
		assertEquals(View.GONE, FullOverlayView.vi.getVisibility());
		assertEquals(View.GONE, FullOverlayView.dimvi.getVisibility());

		// The start has extras, so onStartCommand sets ForceRun and calls show; Dim 1 with
		// DimLevel 30 also brings up the layer.
		host.app.startService(new Intent(host.app, FullOverlayService.class).putExtra("ForceRun", true));
		host.settle();
		assertEquals(View.VISIBLE, FullOverlayView.vi.getVisibility());
		assertEquals(View.VISIBLE, FullOverlayView.dimvi.getVisibility());
	}

	@Test
	public void stoppingTheOverlayRemovesItsWindowAndTheNavigationBarOverlay() throws Exception {
		host.set("NaviOverlay", 1).launch(false);
		// FullOverlayService.onDestroy removes its window and stops the navigation service; settle
		// turns both stops into destroys.
		FullOverlayService.stop();
		host.settle();
		assertFalse(host.running(FullOverlayService.class));
		assertFalse(host.running(NaviOverlayService.class));
		assertTrue(windows().isEmpty());
	}
}
