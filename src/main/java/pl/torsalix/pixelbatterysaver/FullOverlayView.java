package pl.torsalix.pixelbatterysaver;

import android.content.SharedPreferences;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import services.torsalix.core.OverlayService;
import services.torsalix.core.OverlayView;

/**
 * Reads WhichOne once, at construction. Later changes come from PrefsActivity, which updates vi
 * directly.
 */
public class FullOverlayView extends OverlayView {

	public static FullOverlayService instance;
	/**
	 * These static fields hold the most recently constructed view. PrefsActivity reaches the
	 * overlay image through vi.
	 */
	static ImageView vi;
	static RelativeLayout ol;
	static ImageView dimvi;
	int WhichOne;

	public FullOverlayView(OverlayService service) {
		super(service, R.layout.overlay, 1);
		vi = (ImageView) findViewById(R.id.backgroundimg);
		ol = (RelativeLayout) findViewById(R.id.overlaylayout);

		// preferences
		SharedPreferences settings = getContext().getSharedPreferences("PrefsFile", 0);
		WhichOne = settings.getInt("WhichOne", 2);

		// The mapping from value to image mirrors PrefsActivity: 1..5 are the levels and 6 is no
		// image. 0 and any other value fall back to bg2.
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
			vi.setImageResource(R.drawable.nobg);
			break;
		default:
			vi.setImageResource(R.drawable.bg2);
			break;
		}
	}
}
