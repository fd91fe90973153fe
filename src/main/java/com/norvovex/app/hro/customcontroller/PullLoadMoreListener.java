/*
 * Handles refresh and load-more from PullLoadMoreLayout by posting a delayed empty message to a
 * new Handler on the calling thread's Looper; after 1000 ms it reports the operation finished to
 * that same layout, with no data loaded in between.
 */
package com.norvovex.app.hro.customcontroller;

import android.annotation.SuppressLint;
import android.os.Handler;
import android.os.Message;

public class PullLoadMoreListener implements com.norvovex.app.hro.customcontroller.PullLoadMoreLayout.OnLoadMoreListener{

	@Override
	@SuppressLint("HandlerLeak")
	public void onRefresh(final PullLoadMoreLayout pullLoadMoreLayout) {
		// 下拉刷新操作
		new Handler() {
			@Override
			public void handleMessage(Message msg) {
				// 千万别忘了告诉控件刷新完毕了哦！
				pullLoadMoreLayout.refreshFinish(0);
			}
		}.sendEmptyMessageDelayed(0, 1000);
	}

	@Override
	@SuppressLint("HandlerLeak")
	public void onLoadMore(final PullLoadMoreLayout pullLoadMoreLayout) {
		// 加载操作
		new Handler() {
			@Override
			public void handleMessage(Message msg) {
				// 千万别忘了告诉控件加载完毕了哦！
				pullLoadMoreLayout.loadmoreFinish(0);
			}
		}.sendEmptyMessageDelayed(0, 1000);
	}

	
}
