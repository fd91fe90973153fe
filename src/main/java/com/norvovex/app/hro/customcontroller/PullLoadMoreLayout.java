/*
 * Pull layout with pull-down refresh turned off: the constructor clears the parent's canRefresh
 * flag.
 */
package com.norvovex.app.hro.customcontroller;

import android.content.Context;
import android.util.AttributeSet;

/**
 * 只能上拉加载更多的PullToRefreshLayout（不下拉刷新）。
 */
public class PullLoadMoreLayout extends PullToRefreshLayout {

	public PullLoadMoreLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		// Set after super so it replaces the parent's default before any touch arrives.
		canRefresh = false;
	}

	public interface OnLoadMoreListener {
		void onRefresh(PullLoadMoreLayout pullLoadMoreLayout);

		void onLoadMore(PullLoadMoreLayout pullLoadMoreLayout);
	}

	/**
	 * Adapts a listener typed on this subclass, so both callbacks receive this layout as a
	 * PullLoadMoreLayout.
	 */
	public void setOnRefreshListener(final OnLoadMoreListener listener) {
		setOnRefreshListener(new OnRefreshListener() {
			@Override
			public void onRefresh(PullToRefreshLayout l) {
				listener.onRefresh(PullLoadMoreLayout.this);
			}

			@Override
			public void onLoadMore(PullToRefreshLayout l) {
				listener.onLoadMore(PullLoadMoreLayout.this);
			}
		});
	}
}
