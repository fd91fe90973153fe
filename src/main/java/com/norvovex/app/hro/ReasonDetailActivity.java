/*
 * Shows one reason text in tvReasonDetail, read in initValue from the launching intent's extras
 * under "tv_comment" and cast to String. The other lifecycle and init overrides only call
 * BaseActivity's versions inside the same crash-saving try/catch.
 */
package com.norvovex.app.hro;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.norvovex.app.common.BaseActivity;
import com.norvovex.app.utils.ohs.EmptyUtils;

public class ReasonDetailActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Holds the text shown; initValue is the only place that sets it.
     */
    private String strReasonDetail;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        try {
            super.onCreate(savedInstanceState);
            setContent(R.layout.reason_detail_activity_layout);
            setTitle(R.string.reason_detail);
        } catch (Exception e) {
            EmptyUtils.saveCrashInfoToSdCard(e);
        }
    }

    @Override
    protected void onResume() {
        try {
            super.onResume();
        } catch (Exception e) {
            EmptyUtils.saveCrashInfoToSdCard(e);
        }
    }

    @Override
    protected void onDestroy() {
        try {
            super.onDestroy();
        } catch (Exception e) {
            EmptyUtils.saveCrashInfoToSdCard(e);
        }
    }

    /**
     * Nothing in this class calls initValue; the extra is read here rather than in onCreate.
     */
    @Override
    public void initValue() {
        try {
            super.initValue();

            Intent intent = getIntent();
            // 获取Bundle
            strReasonDetail = (String) intent.getExtras().getSerializable("tv_comment");
            TextView tvReasonDetail = hro.getTextView(R.id.tvReasonDetail);
            tvReasonDetail.setText(strReasonDetail);
        } catch (Exception e) {
            EmptyUtils.saveCrashInfoToSdCard(e);
        }
    }

    @Override
    public void initWidget() {
        try {
            super.initWidget();

        } catch (Exception e) {
            EmptyUtils.saveCrashInfoToSdCard(e);
        }
    }

    @Override
    public void initData() {
        try {
            super.initData();
        } catch (Exception e) {
            EmptyUtils.saveCrashInfoToSdCard(e);
        }
    }

    @Override
    public void updateviews() {
        try {
            super.updateviews();
        } catch (Exception e) {
            EmptyUtils.saveCrashInfoToSdCard(e);
        }
    }

    @Override
    public void onClick(View v) {
        try {
            v.getId();
        } catch (Exception e) {
            EmptyUtils.saveCrashInfoToSdCard(e);
        }
    }

}
