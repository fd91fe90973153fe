/*
 * Stacks a header, a pullable content view and a footer vertically and moves them with the finger,
 * so dragging down past the header's threshold starts a refresh and dragging up past the footer's
 * starts a load. dispatchTouchEvent turns the drag into pullDownY or pullUpY plus a state,
 * onLayout turns those offsets into child positions, and changeState switches the arrow, spinner
 * and prompt text. On release the listener gets onRefresh or onLoadMore, and the layout stays in
 * REFRESHING or LOADING until refreshFinish or loadmoreFinish is called, then shows the result and
 * resets after a delay.
 */
package com.norvovex.app.hro.customcontroller;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.norvovex.app.hro.R;

/**
 * 下拉刷新、上拉加载更多的布局。
 * 子控件依次为：头部(refresh_head)、实现Pullable的内容、尾部(load_more)；
 * 布局里没有头部或尾部时自动加载。
 */
public class PullToRefreshLayout extends RelativeLayout {
	// 状态
	private static final int INIT = 0;
	private static final int RELEASE_TO_REFRESH = 1;
	private static final int REFRESHING = 2;
	private static final int RELEASE_TO_LOAD = 3;
	private static final int LOADING = 4;
	/**
	 * DONE keeps the result on screen until the delayed reset in done() returns to INIT; touch
	 * moves do not change offsets in REFRESHING, LOADING or DONE.
	 */
	private static final int DONE = 5;

	private int state = INIT;
	private OnRefreshListener mListener;
	/**
	 * Y of the previous event, updated on every move even while pulls are ignored, so the first
	 * move after a refresh ends starts from the finger's current spot instead of jumping.
	 */
	private float lastY;
	// 下拉、上拉的距离（上拉为负）
	private float pullDownY = 0;
	private float pullUpY = 0;
	// 释放刷新、释放加载的距离
	private float refreshDist = 0;
	private float loadmoreDist = 0;
	/**
	 * Only blocks starting a pull-up; one already in progress continues even after this is
	 * cleared.
	 */
	private boolean hasNextData = true;
	// 是否可以下拉刷新
	boolean canRefresh = true;

	/**
	 * Header, content and footer, fixed by child index in onFinishInflate.
	 */
	private View refreshView;
	private View pullableView;
	private View loadmoreView;
	private View pullView;
	private View refreshingView;
	private ImageView refreshStateImageView;
	private TextView refreshStateTextView;
	private View pullUpView;
	private View loadingView;
	private ImageView loadStateImageView;
	private TextView loadStateTextView;
	/**
	 * The first flips the arrow when the pull passes its threshold; the second spins the busy icon
	 * for both refresh and load.
	 */
	private Animation rotateAnimation;
	private Animation refreshingAnimation;

	public interface OnRefreshListener {
		void onRefresh(PullToRefreshLayout pullToRefreshLayout);

		void onLoadMore(PullToRefreshLayout pullToRefreshLayout);
	}

	public PullToRefreshLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setOnRefreshListener(OnRefreshListener listener) {
		mListener = listener;
	}

	/**
	 * 是否还有下一页，没有时不能上拉加载
	 */
	public void setHasNextData(boolean hasNext) {
		hasNextData = hasNext;
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		LayoutInflater inflater = LayoutInflater.from(getContext());
		// Inserted at index 0 so the header is always child 0, even when the layout file did not
		// supply one.
		if (findViewById(R.id.head_view) == null) {
			addView(inflater.inflate(R.layout.refresh_head, this, false), 0);
		}
		if (findViewById(R.id.loadmore_view) == null) {
			// Appended last, so getChildCount() - 1 is always the footer.
			addView(inflater.inflate(R.layout.load_more, this, false));
		}
		refreshView = getChildAt(0);
		// Child 1 is taken as the content and later cast to Pullable in dispatchTouchEvent, so the
		// view placed right after the header must implement Pullable.
		pullableView = getChildAt(1);
		loadmoreView = getChildAt(getChildCount() - 1);
		pullView = refreshView.findViewById(R.id.pull_icon);
		refreshingView = refreshView.findViewById(R.id.refreshing_icon);
		refreshStateImageView = (ImageView) refreshView.findViewById(R.id.state_iv);
		refreshStateTextView = (TextView) refreshView.findViewById(R.id.state_tv);
		pullUpView = loadmoreView.findViewById(R.id.pullup_icon);
		loadingView = loadmoreView.findViewById(R.id.loading_icon);
		loadStateImageView = (ImageView) loadmoreView.findViewById(R.id.loadstate_iv);
		loadStateTextView = (TextView) loadmoreView.findViewById(R.id.loadstate_tv);
		rotateAnimation = AnimationUtils.loadAnimation(getContext(), R.anim.reverse_anim);
		refreshingAnimation = AnimationUtils.loadAnimation(getContext(), R.anim.rotating);
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		// Thresholds are the measured height of the first child inside header and footer, so a
		// release counts only once that inner part is fully pulled into view.
		refreshDist = ((ViewGroup) refreshView).getChildAt(0).getMeasuredHeight();
		loadmoreDist = ((ViewGroup) loadmoreView).getChildAt(0).getMeasuredHeight();
		// At most one of the two offsets is nonzero: pullDownY stays at or above 0 and pullUpY at
		// or below 0, and neither branch in dispatchTouchEvent starts while the other is active;
		// pulling down 60 gives offset 60, pulling up 40 gives -40.
		int offset = (int) (pullDownY + pullUpY);
		int bottom = offset + pullableView.getMeasuredHeight();
		// Children are placed here without the RelativeLayout layout; the header sits just above
		// the content's top and the footer just below its bottom, so at offset 0 both are outside
		// the content's area and slide in as it moves.
		refreshView.layout(0, offset - refreshView.getMeasuredHeight(), refreshView.getMeasuredWidth(), offset);
		pullableView.layout(0, offset, pullableView.getMeasuredWidth(), bottom);
		loadmoreView.layout(0, bottom, loadmoreView.getMeasuredWidth(), bottom + loadmoreView.getMeasuredHeight());
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		switch (ev.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			// Only the start point is recorded; whether a pull begins is decided on the moves.
			lastY = ev.getY();
			break;
		case MotionEvent.ACTION_MOVE:
			// 除以2，拉起来有阻力
			float dy = (ev.getY() - lastY) / 2;
			lastY = ev.getY();
			// Once refreshing, loading or showing a result, moves leave the offsets alone, but the
			// event still goes on to the children below.
			if (state != INIT && state != RELEASE_TO_REFRESH && state != RELEASE_TO_LOAD) break;
			Pullable pullable = (Pullable) pullableView;
			// A pull-down in progress continues either way; a new one needs no pull-up in
			// progress, refresh enabled, a downward move and the content at its top. Example with
			// refreshDist 50: two moves of 60 px give dy 30 each, so pullDownY is 30 (INIT) and
			// then 60 (RELEASE_TO_REFRESH).
			if (pullDownY > 0 || (pullUpY == 0 && canRefresh && dy > 0 && pullable.canPullDown())) {
				// Clamped at 0 so pushing back past the start ends the pull instead of turning
				// into a pull-up.
				pullDownY = Math.max(0, pullDownY + dy);
				changeState(pullDownY > refreshDist ? RELEASE_TO_REFRESH : INIT);
				requestLayout();
			} else if (pullUpY < 0 || (hasNextData && dy < 0 && pullable.canPullUp())) {
				// Mirror of the pull-down with negative values: pullUpY -40 against a loadmoreDist
				// of 30 gives -pullUpY 40 > 30, so RELEASE_TO_LOAD.
				pullUpY = Math.min(0, pullUpY + dy);
				changeState(-pullUpY > loadmoreDist ? RELEASE_TO_LOAD : INIT);
				requestLayout();
			}
			// 拉动时内容不再滚动、不触发点击
			if (pullDownY > 0 || pullUpY < 0) ev.setAction(MotionEvent.ACTION_CANCEL);
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			// A release past a threshold parks the content exactly at the threshold so the inner
			// part of the header or footer stays in view during the work; the listener must later
			// call refreshFinish or loadmoreFinish to leave that state.
			if (state == RELEASE_TO_REFRESH) {
				pullDownY = refreshDist;
				changeState(REFRESHING);
				if (mListener != null) mListener.onRefresh(this);
			} else if (state == RELEASE_TO_LOAD) {
				pullUpY = -loadmoreDist;
				changeState(LOADING);
				if (mListener != null) mListener.onLoadMore(this);
			} else if (state == INIT) {
				pullDownY = 0;
				pullUpY = 0;
			}
			requestLayout();
			break;
		default:
			break;
		}
		// The event, possibly turned into a cancel above, still goes to the children, and
		// returning true keeps every gesture coming to this layout whether or not a child handled
		// it.
		super.dispatchTouchEvent(ev);
		return true;
	}

	/**
	 * 刷新完毕
	 * @param result 0成功，其他失败
	 */
	public void refreshFinish(int result) {
		// Ignored unless a refresh is running, so a call made during a load or after the reset
		// changes nothing.
		if (state != REFRESHING) return;
		refreshingView.clearAnimation();
		refreshingView.setVisibility(View.GONE);
		refreshStateImageView.setVisibility(View.VISIBLE);
		// Any nonzero result shows the failure icon and text.
		refreshStateImageView.setImageResource(result == 0 ? R.drawable.refresh_succeed : R.drawable.refresh_failed);
		refreshStateTextView.setText(result == 0 ? R.string.refresh_succeed : R.string.refresh_fail);
		done();
	}

	/**
	 * 加载完毕
	 * @param result 0成功，其他失败
	 */
	public void loadmoreFinish(int result) {
		// Same steps as refreshFinish, applied to the footer, and only while a load is running.
		if (state != LOADING) return;
		loadingView.clearAnimation();
		loadingView.setVisibility(View.GONE);
		loadStateImageView.setVisibility(View.VISIBLE);
		loadStateImageView.setImageResource(result == 0 ? R.drawable.load_succeed : R.drawable.load_failed);
		loadStateTextView.setText(result == 0 ? R.string.load_succeed : R.string.load_fail);
		done();
	}

	// 显示结果1秒后收起头部/尾部
	private void done() {
		// DONE blocks new pulls and keeps the current offset while the result is shown.
		changeState(DONE);
		postDelayed(new Runnable() {
			@Override
			public void run() {
				pullDownY = 0;
				pullUpY = 0;
				changeState(INIT);
				requestLayout();
			}
		}, 1000);
	}

	private void changeState(int to) {
		// Returns early when the state is unchanged, so repeated moves within one zone do not
		// restart the arrow animation on every event.
		if (state == to) return;
		state = to;
		switch (to) {
		// INIT restores both the header and footer prompts at once, since a reset can follow
		// either kind of action.
		case INIT:
			refreshStateImageView.setVisibility(View.GONE);
			refreshStateTextView.setText(R.string.pull_to_refresh);
			pullView.clearAnimation();
			pullView.setVisibility(View.VISIBLE);
			loadStateImageView.setVisibility(View.GONE);
			loadStateTextView.setText(R.string.pullup_to_load);
			pullUpView.clearAnimation();
			pullUpView.setVisibility(View.VISIBLE);
			break;
		// Only the text and the arrow flip change here; dropping back to INIT clears the
		// animation.
		case RELEASE_TO_REFRESH:
			refreshStateTextView.setText(R.string.release_to_refresh);
			pullView.startAnimation(rotateAnimation);
			break;
		// The arrow is replaced by the spinning icon, which refreshFinish stops and hides.
		case REFRESHING:
			pullView.clearAnimation();
			pullView.setVisibility(View.GONE);
			refreshingView.setVisibility(View.VISIBLE);
			refreshingView.startAnimation(refreshingAnimation);
			refreshStateTextView.setText(R.string.refreshing);
			break;
		case RELEASE_TO_LOAD:
			loadStateTextView.setText(R.string.release_to_load);
			pullUpView.startAnimation(rotateAnimation);
			break;
		case LOADING:
			pullUpView.clearAnimation();
			pullUpView.setVisibility(View.GONE);
			loadingView.setVisibility(View.VISIBLE);
			loadingView.startAnimation(refreshingAnimation);
			loadStateTextView.setText(R.string.loading);
			break;
		// DONE changes no views; the finish methods have already set the result icon and text.
		default:
			break;
		}
	}
}
