/*
 * Sets a given ActionBar to show the up arrow and hide the home icon.
 */
package com.norvovex.app.utils;

import android.app.ActionBar;

public class InitActionBar {
	private ActionBar actionBar;

	public InitActionBar(ActionBar actionBar) {
		this.actionBar = actionBar;
	}

	public void makeActionBar() {
		actionBar.setDisplayHomeAsUpEnabled(true);
		actionBar.setDisplayShowHomeEnabled(false);
	}
}
