package pl.torsalix.pixelbatterysaver;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.SeekBar;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/**
 * The README's start command: opens the app from its launcher activity as a launcher would, goes
 * through the first-run note, and prints each screen's visible texts and saves it as a PNG in
 * target/screens. Not part of the test run.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {
	private final Host host = new Host();

	@Test
	public void start() throws Exception {
		StartActivity start = host.launch(false);
		show("1-splash", start.getWindow().getDecorView());
		((CheckBox) start.findViewById(R.id.splash_checkbox)).performClick();
		start.findViewById(R.id.splash_button).performClick();
		host.settle();
		show("2-splash-continue", start.getWindow().getDecorView());
		show("3-overlay", FullOverlayView.vi.getRootView());

		Activity prefs = host.waitForSettings();
		show("4-settings-overlay-tab", prefs.getWindow().getDecorView());
		prefs.getActionBar().setSelectedNavigationItem(1);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		show("5-settings-battery-tab", prefs.getWindow().getDecorView());
		host.close();
	}

	private static void show(String name, View root) throws Exception {
		System.out.println("== " + name);
		Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
		// The first pass ends what waits for a frame to be drawn, such as the pager's scroll.
		root.draw(new Canvas(bitmap));
		root.draw(new Canvas(bitmap));
		texts(root, root.getWidth());
		File file = new File("target/screens/" + name + ".png");
		file.getParentFile().mkdirs();
		try (FileOutputStream out = new FileOutputStream(file)) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("   saved " + file);
	}

	/** Prints the texts of the views that are shown, on the screen's width (not on a page beside it). */
	private static void texts(View view, int width) {
		int[] at = new int[2];
		view.getLocationOnScreen(at);
		if (!view.isShown() || at[0] >= width || at[0] + view.getWidth() <= 0) return;
		if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
			String state = view instanceof CheckBox || view instanceof android.widget.RadioButton
					? (((android.widget.CompoundButton) view).isChecked() ? "[x] " : "[ ] ") : "";
			System.out.println("   " + state + ((TextView) view).getText() + (view.isEnabled() ? "" : " (disabled)"));
		}
		if (view instanceof SeekBar)
			System.out.println("   slider " + ((SeekBar) view).getProgress() + " of " + ((SeekBar) view).getMax());
		if (view instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) texts(((ViewGroup) view).getChildAt(i), width);
	}
}
