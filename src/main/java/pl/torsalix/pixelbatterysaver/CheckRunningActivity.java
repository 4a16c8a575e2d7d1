/*
 * The installer fix. Android's package installer refuses taps while an overlay is on screen, so
 * while this service runs it checks every INTERVAL ms which app is in front: while the installer is
 * there it hides the overlay images (Hidden=1), and once it has left it shows them again (Hidden=0).
 */
package pl.torsalix.pixelbatterysaver;

import android.app.ActivityManager;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;
import android.view.View;

import java.util.List;

public class CheckRunningActivity extends Service {
	public static int Hidden = 0;
	public static CheckRunningActivity instance = null;
	static final int INTERVAL = 1000;
	private final Handler handler = new Handler();

	private final Runnable check = new Runnable() {
		public void run() {
			List<ActivityManager.RunningTaskInfo> tasks =
					((ActivityManager) getSystemService(Context.ACTIVITY_SERVICE)).getRunningTasks(1);
			String front = tasks.isEmpty() ? "" : tasks.get(0).topActivity.getPackageName();
			boolean installer = front.equals("com.android.packageinstaller")
					|| front.equals("com.google.android.packageinstaller");

			if (installer && Hidden == 0 && FullOverlayService.instance != null) {
				showImages(View.GONE);
				Hidden = 1;
			} else if (!installer && Hidden == 1) {
				showImages(View.VISIBLE);
				Hidden = 0;
			}
			handler.postDelayed(this, INTERVAL);
		}
	};

	/** Sets the visibility of the layout that holds each running overlay's images. */
	private static void showImages(int visibility) {
		FullOverlayView.ol.setVisibility(visibility);
		if (NaviOverlayService.instance != null)
			((View) NaviOverlayView.vi.getParent()).setVisibility(visibility);
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		instance = this;
		handler.post(check);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		handler.removeCallbacks(check);
		instance = null;
	}

	public static void stop() {
		if (instance != null) instance.stopSelf();
	}
}
