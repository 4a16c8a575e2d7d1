/*
 * Started once by StartActivity: it keeps itself in AdMobMemoryLeakWorkAroundActivity, the
 * context that every AdView is made with, so that banners hold no settings screen alive, and
 * leaves the screen at once.
 */
package pl.torsalix.pixelbatterysaver;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

public class AdMob extends Activity {
	public static AdMob AdMobMemoryLeakWorkAroundActivity;

	public static void startAdMobActivity(Activity activity) {
		activity.startActivity(new Intent(activity, AdMob.class));
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		AdMobMemoryLeakWorkAroundActivity = this;
		finish();
	}
}
