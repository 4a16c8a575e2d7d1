package pl.torsalix.pixelbatterysaver;

import android.content.Intent;

import services.torsalix.core.OverlayService;

public class FullOverlayService extends OverlayService {
	private FullOverlayView overlayView;
	public static FullOverlayService instance;

	@Override
	public void onCreate() {
		super.onCreate();
		overlayView = new FullOverlayView(this);
		// instance is set only after the view exists. A non-null instance therefore implies that
		// FullOverlayView.vi has been assigned.
		instance = this;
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
