/*
 * Drives the first-run guide and the home screen with the helpers inherited from HroTestBase. Each
 * test starts a screen and either waits for its pager adapter or clicks a view. It then checks
 * which activity was asked to start next, which dot drawables show, what the latest toast says, or
 * whether a screen is finishing. No test logs in, so the tiles are checked as a visitor sees them.
 */
package com.norvovex.app.hro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

/** The guide, the home screen with its banners, tiles and tabs, and Back. */
public class HomeTest extends HroTestBase {

	/**
	 * Returns the drawable resource the dot's image was created from, read through its Robolectric
	 * shadow. After paging, that id tells the light dot from the dark ones.
	 */
	private int dot(android.app.Activity a, int id) {
		return shadowOf(((ImageView) a.findViewById(id)).getDrawable()).getCreatedFromResId();
	}

	@Test
	public void guideShowsAPagePerImageWithDotsAndItsLastPageEntersHome() throws Exception {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), LoadingPagerActivity.class).putExtra("from", "LoadingADActivity");
		LoadingPagerActivity guide = start(LoadingPagerActivity.class, intent);
		ViewPager pager = (ViewPager) guide.findViewById(R.id.viewpager);
		// waitFor idles the main looper until the adapter exists, so the adapter is never read
		// while it is still null.
		waitFor(() -> pager.getAdapter() != null);
		assertEquals(3, pager.getAdapter().getCount());
		assertEquals(View.VISIBLE, guide.findViewById(R.id.iv_dot_3).getVisibility());
		// With three pages only three dots belong on screen, so the fourth must not be visible.
		assertTrue(guide.findViewById(R.id.iv_dot_4).getVisibility() != View.VISIBLE);
		// Index 2 is the third and last of the three pages.
		pager.setCurrentItem(2);
		assertEquals(R.drawable.dot_light, dot(guide, R.id.iv_dot_3));
		assertEquals(R.drawable.dot_dark, dot(guide, R.id.iv_dot_1));
		// Takes the pager's last child as the last page's view, which holds only if child order
		// follows page order.
		View last = pager.getChildAt(pager.getChildCount() - 1).findViewById(R.id.btn_to_main);
		assertEquals(View.VISIBLE, last.getVisibility());
		last.performClick();
		next(guide, MainActivity.class);
	}

	@Test
	public void homeShowsBannersAndItsTabsOpenTheirScreens() throws Exception {
		MainActivity home = start(MainActivity.class);
		ViewPager pager = (ViewPager) home.findViewById(R.id.viewpager);
		waitFor(() -> pager.getAdapter() != null && pager.getAdapter().getCount() == 3);
		assertEquals(View.VISIBLE, home.findViewById(R.id.iv_dot_3).getVisibility());
		// next() removes each started intent from the queue, so every tab is matched only against
		// the screen it started.
		click(home, R.id.tab_salary);
		next(home, MyAccountActivity.class);
		click(home, R.id.tab_user);
		next(home, SettingsActivity.class);
		click(home, R.id.tab_settings);
		next(home, SettingsSystemActivity.class);
	}

	@Test
	public void salaryAndServicesTilesSendAVisitorToLogin() throws Exception {
		MainActivity home = start(MainActivity.class);
		click(home, R.id.salary_search);
		assertEquals(text(R.string.need_login), toast());
		LoginActivity login = next(home, LoginActivity.class);
		// Back is pressed on the login screen before the second tile is tapped from home.
		login.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		click(home, R.id.item_deal);
		next(home, LoginActivity.class);
	}

	@Test
	public void backAsksTwiceOnHomeAndReturnsElsewhere() throws Exception {
		MainActivity home = start(MainActivity.class);
		home.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertEquals("再按一次退出程序", toast());
		SettingsSystemActivity system = start(SettingsSystemActivity.class);
		system.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		// Back on another screen finishes that screen, while home, asked only once, is still
		// running.
		assertTrue(system.isFinishing());
		assertTrue(!home.isFinishing());
	}
}
