package pl.torsalix.pixelbatterysaver;

import android.content.Context;
import android.content.SharedPreferences;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import services.torsalix.core.OverlayService;
import services.torsalix.core.OverlayView;

/**
 * Reads WhichOne once, at construction. Later changes come from Tab1 and PrefsActivity, which
 * update vi directly.
 */
public class FullOverlayView extends OverlayView {

	public static FullOverlayService instance;
	/**
	 * These static fields hold the most recently constructed view. PrefsActivity reaches the
	 * overlay image through vi, and Tab1 the black dim layer through dimvi.
	 */
	static ImageView vi;
	static RelativeLayout ol;
	static ImageView dimvi;
	int WhichOne;

	public FullOverlayView(OverlayService service) {
		super(service, R.layout.overlay, 1);
		vi = (ImageView) findViewById(R.id.backgroundimg);
		ol = (RelativeLayout) findViewById(R.id.overlaylayout);
		dimvi = (ImageView) findViewById(R.id.blackoverlay);

		// preferences
		SharedPreferences settings = getContext().getSharedPreferences("PrefsFile", Context.MODE_PRIVATE);
		WhichOne = settings.getInt("WhichOne", 2);

		// The mapping from value to image mirrors Tab1: 1..15 pick bg..bg15. 0 and any other
		// value fall back to bg2.
		switch (WhichOne) {
		case 1:
			vi.setImageResource(R.drawable.bg);
			break;
		case 2:
			vi.setImageResource(R.drawable.bg2);
			break;
		case 3:
			vi.setImageResource(R.drawable.bg3);
			break;
		case 4:
			vi.setImageResource(R.drawable.bg4);
			break;
		case 5:
			vi.setImageResource(R.drawable.bg5);
			break;
		case 6:
			vi.setImageResource(R.drawable.bg6);
			break;
		case 7:
			vi.setImageResource(R.drawable.bg7);
			break;
		case 8:
			vi.setImageResource(R.drawable.bg8);
			break;
		case 9:
			vi.setImageResource(R.drawable.bg9);
			break;
		case 10:
			vi.setImageResource(R.drawable.bg10);
			break;
		case 11:
			vi.setImageResource(R.drawable.bg11);
			break;
		case 12:
			vi.setImageResource(R.drawable.bg12);
			break;
		case 13:
			vi.setImageResource(R.drawable.bg13);
			break;
		case 14:
			vi.setImageResource(R.drawable.bg14);
			break;
		case 15:
			vi.setImageResource(R.drawable.bg15);
			break;
		default:
			vi.setImageResource(R.drawable.bg2);
			break;
		}

		// The images show at once only when not limited to battery mode or when the service was
		// force-started.
		if (settings.getInt("BatteryOnly", 0) == 0 || FullOverlayService.ForceRun)
			show(settings);
	}

	/**
	 * Shows the image, and the dim layer when Dim is 1 and DimLevel is below 50, with Tab1's alpha:
	 * DimLevel 30 gives ceil((100 - 60) * 2.55) = 102.
	 */
	static void show(SharedPreferences settings) {
		vi.setVisibility(View.VISIBLE);
		int DimLevel = settings.getInt("DimLevel", 60);
		if (settings.getInt("Dim", 0) == 1 && DimLevel < 50) {
			dimvi.setImageAlpha((int) Math.ceil((100 - 2 * DimLevel) * (255.00 / 100.00)));
			dimvi.setVisibility(View.VISIBLE);
		}
	}
}
