/*
 * Shows the settings screen for the overlay and keeps three integers, WhichOne, Startup and
 * NaviOverlay, in step with the "PrefsFile" preferences that FullOverlayView also reads. onCreate
 * loads the values, mirrors them into two checkboxes and a radio group, and attaches listeners
 * that save on every change. Radio changes also swap the image in any running overlay at once,
 * through the static FullOverlayView.vi and NaviOverlayView.vi, each guarded by its service's
 * instance. The buttons stop both overlay services and then exit or restart. Two banner ads are
 * built in onCreate, paused and resumed with the activity, and destroyed in onDestroy.
 */
package pl.torsalix.pixelbatterysaver;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioGroup;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;

import java.util.Locale;

public class PrefsActivity extends Activity {
	private final String PREFERENCES_NAME = "PrefsFile";

	private int WhichOne;
	private int Startup;
	private int NaviOverlay;
	private AdView adView,adView2;
	private final String AD_UNIT_ID = "ca-app-pub-0000000000000000/0000000000";
	private final String AD_UNIT_ID2 = "ca-app-pub-0000000000000000/1111111111";
	private String donateURL = "http://donate.example/";

	/**
	 * Scans items in order and returns true at the first entry found as a substring of
	 * inputString. An empty array gives false. For example, "it" with the list below returns true
	 * at the second entry.
	 */
	public static boolean stringContainsItemFromList(String inputString, String[] items) {
		for (int i = 0; i < items.length; i++) {
			if (inputString.contains(items[i])) {
				return true;
			}
		}
		return false;
	}

	@SuppressWarnings("deprecation")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.prefs);
		String[] languages = { "pl", "it", "da", "es", "zh" };
		// When the device language code matches one of the listed codes, the translate and
		// contact-hint buttons are hidden.
		if (stringContainsItemFromList(Locale.getDefault().getLanguage(), languages)) {
			findViewById(R.id.btnTranslate).setVisibility(View.GONE);
			findViewById(R.id.btnContactHint).setVisibility(View.GONE);
		}
		// This file name and the keys read below must match savePreferences() and
		// FullOverlayView, which read the same file.
		SharedPreferences settings = getSharedPreferences(PREFERENCES_NAME, MODE_PRIVATE);
		WhichOne = settings.getInt("WhichOne", 2); // overlay level to
													// activate
		Startup = settings.getInt("Startup", 1);
		NaviOverlay = settings.getInt("NaviOverlay", 0);

		Button btnPrefsClose = (Button) findViewById(R.id.btnClose);
		Button btnPrefsRestart = (Button) findViewById(R.id.btnRestart);
		Button contact = (Button) findViewById(R.id.btnTranslate);

		ImageView preview = (ImageView) findViewById(R.id.preview);
		// finish() only schedules the close, so the setup below still runs for this instance.
		if (getIntent().getBooleanExtra("EXIT", false)) {
			finish();
		}

		// ad code
		try {
			LinearLayout layout = (LinearLayout) findViewById(R.id.linearLayout);
			AdRequest adRequest;
			// Create a ad view
			if (adView == null) {
				// The banner is built on the context held in
				// AdMob.AdMobMemoryLeakWorkAroundActivity, not on this activity.
				adView = new AdView(AdMob.AdMobMemoryLeakWorkAroundActivity);
				adView.setAdSize(AdSize.BANNER);
				adView.setAdUnitId(AD_UNIT_ID);
				adRequest = new AdRequest.Builder().build();
				adView.loadAd(adRequest);
				LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
				lp.setMargins(0, 0, 0, 80);
				// Index 0 puts the first banner above the layout's existing children, with an
				// 80-pixel bottom margin. The second banner below is appended at the end instead.
				layout.addView(adView, 0, lp);
			} else {
				((LinearLayout) adView.getParent()).removeAllViews();
				layout.addView(adView);
				adRequest = new AdRequest.Builder().build();
				adView.loadAd(adRequest);
			}

			if (adView2 == null) {
				adView2 = new AdView(AdMob.AdMobMemoryLeakWorkAroundActivity);
				adView2.setAdSize(AdSize.BANNER);
				adView2.setAdUnitId(AD_UNIT_ID2);
				adRequest = new AdRequest.Builder().build();
				adView2.loadAd(adRequest);
				LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
				lp.setMargins(0, 40, 0, 80);
				layout.addView(adView2, lp);
			} else {
				((LinearLayout) adView2.getParent()).removeAllViews();
				layout.addView(adView2);
				adRequest = new AdRequest.Builder().build();
				adView2.loadAd(adRequest);
			}
		} catch (Exception exc) {}
		// / for preference activity
		RadioGroup radGrp = (RadioGroup) findViewById(R.id.rgroup);
		final CheckBox checkBoxAS = (CheckBox) findViewById(R.id.cbAutostart);
		final CheckBox checkBoxNO = (CheckBox) findViewById(R.id.cbNaviOverlay);

		// Only a stored 0 leaves autostart unchecked. The values -1, 1 and any unknown value check
		// it, which matches the default of 1 read above.
		switch (Startup) {
		case -1: // Default
			checkBoxAS.setChecked(true);
			break;
		case 0: // false
			checkBoxAS.setChecked(false);
			break;
		case 1: // true
			checkBoxAS.setChecked(true);
			break;
		default: // unknown value
			checkBoxAS.setChecked(true);
		}

		// Only a stored 1 checks the navigation overlay box. Every other value leaves it
		// unchecked.
		switch (NaviOverlay) {
		case -1: // Default
			checkBoxNO.setChecked(false);
			break;
		case 0: // false
			checkBoxNO.setChecked(false);
			break;
		case 1: // true
			checkBoxNO.setChecked(true);
			break;
		default: // unknown value
			checkBoxNO.setChecked(false);
		}
		// The values 1 to 5 select lowest to highest and 6 selects off. 0, 2 and any other value
		// select low. FullOverlayView maps the same key to bg..bg15, so a value from 7 to 15 set
		// elsewhere shows here as low.
		switch (WhichOne) {
		case 0: // low
			radGrp.check(R.id.rbLow);
			break;
		case 1: // lowest
			radGrp.check(R.id.rbLowest);
			break;
		case 2: // low
			radGrp.check(R.id.rbLow);
			break;
		case 3: // medium
			radGrp.check(R.id.rbMedium);
			break;
		case 4: // high
			radGrp.check(R.id.rbHigh);
			break;
		case 5: // highest
			radGrp.check(R.id.rbHighest);
			break;
		case 6:
			radGrp.check(R.id.rbOff);
			break;
		default: // anything else falls back to low
			radGrp.check(R.id.rbLow);
		}

		// Register Button's onClick listener
		View.OnClickListener listener = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// One listener serves every button and dispatches on the view id. Only the close,
				// restart and translate buttons are registered with it below.
				switch (v.getId()) {
				case R.id.btnClose:
					// Close stops both overlay services and finishes the activity. It then ends
					// the whole process with System.exit(0).
					FullOverlayService.stop();
					NaviOverlayService.stop();
					finish();
					System.exit(0);
					break;
				case R.id.btnRestart:
					FullOverlayService.stop();
					NaviOverlayService.stop();
					// Restart stops both services and opens StartActivity before this activity
					// finishes.
					Intent restartIntent = new Intent(PrefsActivity.this, StartActivity.class);
					startActivity(restartIntent);
					finish();
					break;
				case R.id.donate:
					Uri uri = Uri.parse(donateURL);
					Intent myIntent = new Intent(Intent.ACTION_VIEW, uri);
					startActivity(myIntent);
				case R.id.btnTranslate:

					String url = "http://translate.example/collaboration/project?id=00000";
					Intent i = new Intent(Intent.ACTION_VIEW);
					i.setData(Uri.parse(url));
					startActivity(i);
					break;
				}
			}
		};

		// setup the onclick
		btnPrefsClose.setOnClickListener(listener);
		btnPrefsRestart.setOnClickListener(listener);
		contact.setOnClickListener(listener);

		// checkbox
		checkBoxAS.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				// Each toggle is saved immediately, so a running service or a later construction
				// of FullOverlayView sees it without waiting for onPause.
				Startup = isChecked ? 1 : 0;
				savePreferences();
			}
		});
		checkBoxNO.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				NaviOverlay = isChecked ? 1 : 0;
				savePreferences();
				// Turning the option on also starts the full overlay if it isn't running.
				// FullOverlayService sets instance only after FullOverlayView has assigned vi, so
				// vi can be used whenever instance is non-null. Turning it off stops only the
				// navigation service.
				if (isChecked) {
					startService(new Intent(getApplicationContext(), NaviOverlayService.class));
					if (FullOverlayService.instance == null) {
						startService(new Intent(getApplicationContext(), FullOverlayService.class));
					} else {
						FullOverlayView.vi.setVisibility(View.VISIBLE);
					}
				} else {
					stopService(new Intent(getApplicationContext(), NaviOverlayService.class));
				}
			}
		});

		// setting up radiogroup radiochecker
		radGrp.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				// Every case does the same steps: retint the running full overlay, and the
				// navigation overlay only if it is enabled and running. It then stores WhichOne,
				// saves, and updates the preview. For example, rbMedium shows bg3, stores 3, and
				// shows mesh3 in the preview.
				switch (checkedId) {
				case R.id.rbLowest:
					if (FullOverlayService.instance != null) {
						FullOverlayView.vi.setImageResource(R.drawable.bg);
						FullOverlayView.vi.setVisibility(View.VISIBLE);
					}
					if (NaviOverlay == 1 && NaviOverlayService.instance != null) {
						NaviOverlayView.vi.setImageResource(R.drawable.bg);
						NaviOverlayView.vi.setVisibility(View.VISIBLE);
					}
					WhichOne = 1;
					savePreferences();
					preview.setImageResource(R.drawable.mesh);
					break;
				case R.id.rbLow:
					if (FullOverlayService.instance != null) {
						FullOverlayView.vi.setImageResource(R.drawable.bg2);
						FullOverlayView.vi.setVisibility(View.VISIBLE);
					}
					if (NaviOverlay == 1 && NaviOverlayService.instance != null) {
						NaviOverlayView.vi.setImageResource(R.drawable.bg2);
						NaviOverlayView.vi.setVisibility(View.VISIBLE);
					}
					WhichOne = 2;
					savePreferences();
					preview.setImageResource(R.drawable.mesh2);
					break;
				case R.id.rbMedium:
					if (FullOverlayService.instance != null) {
						FullOverlayView.vi.setImageResource(R.drawable.bg3);
						FullOverlayView.vi.setVisibility(View.VISIBLE);
					}
					if (NaviOverlay == 1 && NaviOverlayService.instance != null) {
						NaviOverlayView.vi.setImageResource(R.drawable.bg3);
						NaviOverlayView.vi.setVisibility(View.VISIBLE);
					}
					WhichOne = 3;
					savePreferences();
					preview.setImageResource(R.drawable.mesh3);
					break;
				case R.id.rbHigh:
					if (FullOverlayService.instance != null) {
						FullOverlayView.vi.setImageResource(R.drawable.bg4);
						FullOverlayView.vi.setVisibility(View.VISIBLE);
					}
					if (NaviOverlay == 1 && NaviOverlayService.instance != null) {
						NaviOverlayView.vi.setImageResource(R.drawable.bg4);
						NaviOverlayView.vi.setVisibility(View.VISIBLE);
					}
					WhichOne = 4;
					savePreferences();
					preview.setImageResource(R.drawable.mesh4);
					break;
				case R.id.rbHighest:
					if (FullOverlayService.instance != null) {
						FullOverlayView.vi.setImageResource(R.drawable.bg5);
						FullOverlayView.vi.setVisibility(View.VISIBLE);
					}
					if (NaviOverlay == 1 && NaviOverlayService.instance != null) {
						NaviOverlayView.vi.setImageResource(R.drawable.bg5);
						NaviOverlayView.vi.setVisibility(View.VISIBLE);
					}
					WhichOne = 5;
					savePreferences();
					preview.setImageResource(R.drawable.mesh5);
					break;
				case R.id.rbOff:
					if (FullOverlayService.instance != null) {
						FullOverlayView.vi.setImageResource(R.drawable.nobg);
						FullOverlayView.vi.setVisibility(View.VISIBLE);
					}
					if (NaviOverlay == 1 && NaviOverlayService.instance != null) {
						NaviOverlayView.vi.setImageResource(R.drawable.nobg);
						NaviOverlayView.vi.setVisibility(View.VISIBLE);
					}
					WhichOne = 6;
					savePreferences();
					preview.setImageResource(R.drawable.nobg);
					break;
				// RadioGroup reports -1 when its selection is cleared. That case is handled like
				// Off and stores 6.
				case -1:
					if (FullOverlayService.instance != null) {
						FullOverlayView.vi.setImageResource(R.drawable.nobg);
						FullOverlayView.vi.setVisibility(View.VISIBLE);
					}
					if (NaviOverlay == 1 && NaviOverlayService.instance != null) {
						NaviOverlayView.vi.setImageResource(R.drawable.nobg);
						NaviOverlayView.vi.setVisibility(View.VISIBLE);
					}
					WhichOne = 6;
					savePreferences();
					preview.setImageResource(R.drawable.nobg);
					break;
				// An unrecognised id falls back to low (2). Unlike the other cases, it changes the
				// image but not its visibility.
				default:
					if (FullOverlayService.instance != null) {
						FullOverlayView.vi.setImageResource(R.drawable.bg2);
					}
					if (NaviOverlay == 1 && NaviOverlayService.instance != null) {
						NaviOverlayView.vi.setImageResource(R.drawable.bg2);
					}
					WhichOne = 2;
					savePreferences();
					preview.setImageResource(R.drawable.mesh2);
					break;
				}
			}
		});
	}

	@SuppressWarnings("deprecation")
	void destroyWebView(ViewGroup viewGroup) {
		// Walk through children of this view group
		for (int i = 0; i < viewGroup.getChildCount(); i++) {
			// Check for webviews
			if (viewGroup.getChildAt(i) instanceof WebView) {
				// Clean up webview
				WebView myWebView = (WebView) viewGroup.getChildAt(i);
				// Webview cleanup
				viewGroup.removeView(myWebView);
				myWebView.destroy();
				break; // only the first webview is removed
			}
		}
	}

	@Override
	protected void onDestroy() {
		// The ad views are destroyed and the layout emptied before super.onDestroy().
		if (adView != null) {
			adView.destroy();
		}
		if (adView2 != null) {
			adView2.destroy();
		}
		LinearLayout layout = (LinearLayout) findViewById(R.id.linearLayout);
		layout.removeAllViews();
		super.onDestroy();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Each return to the foreground resumes both banners and requests a fresh ad for each.
		if (adView != null) {
			adView.resume();
			adView.loadAd(new AdRequest.Builder().build());
		}
		if (adView2 != null) {
			adView2.resume();
			adView2.loadAd(new AdRequest.Builder().build());
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Pausing and stopping rewrite all three fields, so the file holds the current values even
		// if a listener's save failed.
		savePreferences();
		if (adView != null) {
			adView.pause();
		}
		if (adView2 != null) {
			adView2.pause();
		}
	}

	@Override
	protected void onStop() {
		super.onStop();
		savePreferences();
	}

	/**
	 * Writes all three fields together each time, so a save from any one control also rewrites the
	 * other two from their current field values. Exceptions are printed and otherwise ignored.
	 */
	public void savePreferences() {

		try {

			// save settings to preferences
			SharedPreferences settings;
			settings = getSharedPreferences(PREFERENCES_NAME, MODE_PRIVATE);
			SharedPreferences.Editor editor = settings.edit();
			editor.putInt("WhichOne", WhichOne);
			editor.putInt("Startup", Startup);
			editor.putInt("NaviOverlay", NaviOverlay);

			// commit() writes synchronously on the calling thread. The stored values are therefore
			// in the file before the code that follows, such as a service start, runs.
			editor.commit(); // save changes

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.prefs, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// The exit item stops both services and finishes the activity. Unlike the Close button, it
		// does not end the process.
		if (item.getItemId() == R.id.action_exit) {
			FullOverlayService.stop();
			NaviOverlayService.stop();
			finish();
		}
		return super.onOptionsItemSelected(item);
	}

}
