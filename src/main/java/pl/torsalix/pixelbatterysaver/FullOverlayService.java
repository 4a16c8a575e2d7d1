package pl.torsalix.pixelbatterysaver;

import android.content.Intent;
import android.provider.Settings;

import services.torsalix.core.OverlayService;

public class FullOverlayService extends OverlayService {
	public static boolean ForceRun = false;
	/** Screen brightness and mode as they were when the service started; Tab1 restores them. */
	public static int ScreenBrightness;
	public static int ScreenMode;
	private FullOverlayView overlayView;
	public static FullOverlayService instance;

	@Override
	public void onCreate() {
		super.onCreate();
		ScreenBrightness = Settings.System.getInt(getContentResolver(), Settings.System.SCREEN_BRIGHTNESS, 255);
		ScreenMode = Settings.System.getInt(getContentResolver(), Settings.System.SCREEN_BRIGHTNESS_MODE, Settings.System.SCREEN_BRIGHTNESS_MODE_MANUAL);
		overlayView = new FullOverlayView(this);
		// instance is set only after the view exists. A non-null instance therefore implies that
		// FullOverlayView.vi has been assigned.
		instance = this;
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// As in NaviOverlayService: a start with extras sets ForceRun, which shows the images
		// even in battery-only mode; a start without extras keeps the last value.
		if (intent != null && intent.getExtras() != null)
			ForceRun = intent.getBooleanExtra("ForceRun", false);
		if (ForceRun)
			FullOverlayView.show(getSharedPreferences("PrefsFile", MODE_PRIVATE));
		return super.onStartCommand(intent, flags, startId);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// instance is cleared before the view is torn down, so callers checking instance stop
		// touching it.
		instance = null;
		if (overlayView != null)
			overlayView.destory();

		// Stopping this service also stops the navigation overlay service.
		Intent myIntent = new Intent(this, NaviOverlayService.class);
		stopService(myIntent);

	}
	/**
	 * Does nothing when the service is not running.
	 */
	public static void stop() {
		if (instance != null)
			instance.stopSelf();
	}

}
