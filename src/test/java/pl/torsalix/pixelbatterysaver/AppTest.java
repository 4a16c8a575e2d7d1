/*
 * Base of the Robolectric tests: a new Host is made for each test instance, so every test starts
 * with reset statics and its own record of running services and activities. The helpers read what
 * the app put on screen or posted.
 */
package pl.torsalix.pixelbatterysaver;

import static org.robolectric.Shadows.shadowOf;

import android.app.NotificationManager;
import android.content.Context;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;

import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowWindowManagerImpl;

/** Each test starts the app through its Host, past the first-run note, and ends it. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {
	protected final Host host = new Host();

	@Before
	public void skipNote() {
		host.set("FirstRun", 0);
	}

	@After
	public void close() {
		// Ending the services runs their onDestroy, which for the overlay and monitor services
		// clears the static instance before the next test.
		host.close();
	}

	/** The system overlay windows on screen. */
	List<View> windows() {
		ShadowWindowManagerImpl wm = Shadow.extract(host.app.getSystemService(Context.WINDOW_SERVICE));
		List<View> overlays = new ArrayList<>();
		// Only TYPE_SYSTEM_OVERLAY views count, the type OverlayView adds; windows of other types
		// are skipped.
		for (View view : wm.getViews())
			if (((WindowManager.LayoutParams) view.getLayoutParams()).type == WindowManager.LayoutParams.TYPE_SYSTEM_OVERLAY)
				overlays.add(view);
		return overlays;
	}

	static int image(ImageView view) {
		// Gives the resource id the drawable was loaded from, to compare with R.drawable values.
		return shadowOf(view.getDrawable()).getCreatedFromResId();
	}

	NotificationManager notifications() {
		return (NotificationManager) host.app.getSystemService(Context.NOTIFICATION_SERVICE);
	}
}
