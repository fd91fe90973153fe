/*
 * Implements Pullable by reading the ListView's visible position range and the edges of its child
 * views, which PullToRefreshLayout asks before starting a drag.
 */
package com.norvovex.app.hro.customcontroller;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ListView;

/**
 * 可下拉、上拉的ListView：到顶可下拉，到底可上拉，空列表两者皆可。
 */
public class PullableListView extends ListView implements Pullable {

	public PullableListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	public boolean canPullDown() {
		if (getCount() == 0) return true;
		View first = getChildAt(0);
		// Child views exist only for visible rows, so child 0 is the first row shown; a top at or
		// below 0 means it is not scrolled past the edge.
		return getFirstVisiblePosition() == 0 && first != null && first.getTop() >= 0;
	}

	@Override
	public boolean canPullUp() {
		if (getCount() == 0) return true;
		// The last shown row's child index is the span of visible positions; positions 5 to 9 give
		// child 4.
		View last = getChildAt(getLastVisiblePosition() - getFirstVisiblePosition());
		// A bottom at or above the list's height means no part of the last item is cut off below.
		return getLastVisiblePosition() == getCount() - 1 && last != null
				&& last.getBottom() <= getMeasuredHeight();
	}
}
