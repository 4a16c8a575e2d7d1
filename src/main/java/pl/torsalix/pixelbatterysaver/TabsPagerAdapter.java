/*
 * Pages of MainPreferences' ViewPager: Tab1 (overlay settings) and Tab2 (battery settings), in the
 * order of the ActionBar tabs.
 */
package pl.torsalix.pixelbatterysaver;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

public class TabsPagerAdapter extends FragmentPagerAdapter {

	public TabsPagerAdapter(FragmentManager fm) {
		super(fm);
	}

	@Override
	public Fragment getItem(int index) {
		return index == 0 ? new Tab1() : new Tab2();
	}

	@Override
	public int getCount() {
		return 2;
	}
}
