package com.norvovex.app.hro;

import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;

/**
 * The start example (README): runs the backend replacement, launches the launcher as the host does, starts
 * each screen the app starts until the home screen shows, and prints what the screen shows.
 * Run with: mvn test -Dtest=StartApp
 */
public class StartApp extends HroTestBase {

	@Test
	public void start() throws Exception {
		LoadingADActivity splash = start(LoadingADActivity.class);
		System.out.println("[start] splash shown; version check sent");
		pass(2500);
		LoadingPagerActivity guide = next(splash, LoadingPagerActivity.class);
		waitFor(() -> ((ViewPager) guide.findViewById(R.id.viewpager)).getAdapter() != null);
		ViewPager pages = (ViewPager) guide.findViewById(R.id.viewpager);
		System.out.println("[start] guide with " + pages.getAdapter().getCount() + " pages");
		pages.setCurrentItem(pages.getAdapter().getCount() - 1);
		pages.getChildAt(pages.getChildCount() - 1).findViewById(R.id.btn_to_main).performClick();
		MainActivity home = next(guide, MainActivity.class);
		waitFor(() -> ((ViewPager) home.findViewById(R.id.viewpager)).getAdapter().getCount() > 0);
		System.out.println("[start] home screen: " + ((ViewPager) home.findViewById(R.id.viewpager)).getAdapter().getCount()
				+ " banners; texts: " + texts(home.getWindow().getDecorView()));
	}

	static String texts(View v) {
		StringBuilder out = new StringBuilder();
		if (v instanceof TextView && v.getVisibility() == View.VISIBLE && ((TextView) v).getText().length() > 0) {
			out.append(((TextView) v).getText()).append(" | ");
		}
		if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				out.append(texts(((ViewGroup) v).getChildAt(i)));
			}
		}
		return out.toString();
	}
}
