/*
 * Answers pull-to-refresh and load-more gestures without fetching anything: each callback posts a
 * delayed message to a new Handler bound to the calling thread's Looper and, one second later,
 * tells the layout the operation finished.
 */
package com.norvovex.app.hro.customcontroller;

import android.annotation.SuppressLint;
import android.os.Handler;
import android.os.Message;

public class PullListener implements PullToRefreshLayout.OnRefreshListener{

	
	@Override
	@SuppressLint("HandlerLeak")
	public void onRefresh(final PullToRefreshLayout pullToRefreshLayout) {
		// 下拉刷新操作
		
		new Handler() {
			@Override
			public void handleMessage(Message msg) {
				// 千万别忘了告诉控件刷新完毕了哦！
				pullToRefreshLayout.refreshFinish(0);
			}
		}.sendEmptyMessageDelayed(0, 1000);
	}

	@Override
	@SuppressLint("HandlerLeak")
	public void onLoadMore(final PullToRefreshLayout pullToRefreshLayout) {
		// 加载操作
		new Handler() {
			@Override
			public void handleMessage(Message msg) {
				// 千万别忘了告诉控件加载完毕了哦！
				pullToRefreshLayout.loadmoreFinish(0);
			}
		}.sendEmptyMessageDelayed(0, 1000);
	}
}
