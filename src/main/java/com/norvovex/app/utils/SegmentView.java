/*
 * Horizontal two-segment switch built in code. The constructor creates two equal-width TextViews
 * with left and right backgrounds, and the current choice is shown through each view's selected
 * state, which the drawables and the colour selector render. Clicking the other segment updates
 * the selection and then notifies the listener; clicking the segment already selected does
 * nothing.
 */
package com.norvovex.app.utils;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.norvovex.app.hro.R;

/**
 * 两段切换控件：0 交易记录，1 商家订单
 */
public class SegmentView extends LinearLayout {

	public interface onSegmentViewClickListener {
		void onSegmentViewClick(View v, int position);
	}

	private TextView[] segments = new TextView[2];
	private int selected = 0;
	private onSegmentViewClickListener listener;

	public SegmentView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(HORIZONTAL);
		String[] texts = { "交易记录", "商家订单" };
		for (int i = 0; i < segments.length; i++) {
			// Copied into a final local so each click listener keeps its own index.
			final int position = i;
			segments[i] = new TextView(context);
			segments[i].setText(texts[i]);
			segments[i].setGravity(Gravity.CENTER);
			segments[i].setTextSize(15);
			segments[i].setBackgroundResource(i == 0 ? R.drawable.seg_left : R.drawable.seg_right);
			segments[i].setPadding(0, 16, 0, 16);
			segments[i].setTextColor(getResources().getColorStateList(R.drawable.seg_text_color_selector));
			segments[i].setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					if (position == selected) {
						return;
					}
					select(position);
					if (listener != null) {
						listener.onSegmentViewClick(v, position);
					}
				}
			});
			// Zero width with weight 1 splits the row evenly between the two segments.
			addView(segments[i], new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
		}
		// Segment 0 starts selected without any listener call, since no listener can be set yet.
		select(0);
	}

	public void setOnSegmentViewClickListener(onSegmentViewClickListener listener) {
		this.listener = listener;
	}

	// 选中段红底白字，未选中段白底红字（见 seg_left/seg_right/seg_text_color_selector）
	private void select(int position) {
		// Recorded so the click handler can ignore taps on the segment that is already chosen.
		selected = position;
		for (int i = 0; i < segments.length; i++) {
			segments[i].setSelected(i == position);
		}
	}

}
