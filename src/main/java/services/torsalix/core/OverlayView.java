/*
 * System overlay window over the whole screen: the constructor inflates the layout into this view,
 * adds it to the WindowManager and posts the service's ongoing notification, which
 * OverlayService.onStartCommand then passes to startForeground. destory() removes the window.
 */
package services.torsalix.core;

import android.content.Context;
import android.graphics.PixelFormat;
import android.view.LayoutInflater;
import android.view.WindowManager;
import android.widget.RelativeLayout;

public class OverlayView extends RelativeLayout {

	/**
	 * notificationId names the ongoing notification; foregroundNotification always posts it as 1.
	 */
	public OverlayView(OverlayService service, int layoutResId, int notificationId) {
		super(service);
		LayoutInflater.from(service).inflate(layoutResId, this);

		// Full screen; the flags keep it from taking focus or touches and let it cover the
		// status and navigation bars.
		WindowManager.LayoutParams layoutParams = new WindowManager.LayoutParams(WindowManager.LayoutParams.MATCH_PARENT,
				WindowManager.LayoutParams.MATCH_PARENT,
				WindowManager.LayoutParams.TYPE_SYSTEM_OVERLAY,
				WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE
						| WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN | WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS
						| WindowManager.LayoutParams.FLAG_FULLSCREEN, PixelFormat.TRANSLUCENT);
		((WindowManager) service.getSystemService(Context.WINDOW_SERVICE)).addView(this, layoutParams);

		OverlayService.moveToForeground(service);
	}

	public void destory() {
		((WindowManager) getContext().getSystemService(Context.WINDOW_SERVICE)).removeView(this);
	}
}
