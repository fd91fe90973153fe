/*
 * Shows a paged list of either account transactions or merchant orders, switched by a segment
 * control, with pull-down refresh and pull-up paging. The first page of a segment is requested
 * through CommonAsynTask, whose callback onCallBack feeds ShowList. Refresh and paging go through
 * the inner PullAsyncTask, whose onPostExecute adjusts pageIndex and the row lists before calling
 * the same ShowList. Both request paths build the same JSON body from the stored access token and
 * the page number, adding a merchant key for the order segment. The fields positionGlobal,
 * pageIndex, gotoTop and the two row lists are state that all these paths read and change.
 */
package com.norvovex.app.hro.welfaremail.shoppinglist;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;
import android.widget.Toast;

import com.norvovex.app.common.BaseActivity;
import com.norvovex.app.hro.R;
import com.norvovex.app.hro.adapter.ContentLvAdapter;
import com.norvovex.app.hro.adapter.ContentOrderLvAdapter;
import com.norvovex.app.hro.asyntask.CommonAsynTask;
import com.norvovex.app.hro.customcontroller.PullToRefreshLayout;
import com.norvovex.app.hro.customcontroller.PullableListView;
import com.norvovex.app.hro.entities.OrderInfo;
import com.norvovex.app.hro.entities.TradeInfo;
import com.norvovex.app.hro.listener.OnCallBackListener;
import com.norvovex.app.utils.ErrorsMap;
import com.norvovex.app.utils.SegmentView;
import com.norvovex.app.utils.SendData;
import com.norvovex.app.utils.ohs.EmptyUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 消费记录
 */
public class ShoppingListActivity extends BaseActivity implements View.OnClickListener,
        SegmentView.onSegmentViewClickListener, PullToRefreshLayout.OnRefreshListener, OnCallBackListener {

    /**
     * Adapter and rows for segment 0. ShowList appends to mlistInfo and then calls
     * notifyDataSetChanged; the list is only ever cleared, never reassigned, so it stays the
     * instance the adapter was built with.
     */
    private ContentLvAdapter adapter;
    private List<TradeInfo> mlistInfo = new ArrayList<>();

    /**
     * Adapter and rows for segment 1. orderAdapter is created only in onSegmentViewClick, so it
     * stays null until the user first switches to segment 1.
     */
    private ContentOrderLvAdapter orderAdapter;
    private List<OrderInfo> mlistOrderInfo = new ArrayList<>();

    private PullableListView mLvContent;

    /**
     * pageIndex is the last page requested for the current segment and is reset to 1 on each
     * segment switch or successful refresh. positionGlobal is the selected segment, which picks
     * the endpoint, the adapter, the merchant key and whether row clicks do anything.
     */
    private int pageIndex, positionGlobal;
    private TextView tv_nodata;
    private SharedPreferences spUserInfo;
    private SegmentView sv;
    private PullToRefreshLayout prl;
    /**
     * When true, ShowList scrolls the list to the first row after appending. initValue and segment
     * switches set it, and every PullAsyncTask result clears it, so refreshed and paged results
     * keep the scroll position.
     */
    private boolean gotoTop = false;

    /**
     * Registers this activity as the listener of the pull layout and the segment control; the list
     * view and the first load are set up in initValue.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        try {
            super.onCreate(savedInstanceState);
            setContent(R.layout.welfare_shoppinglist_activity_layout);
            setTitle(R.string.consumption_record);

            prl = (PullToRefreshLayout) findViewById(R.id.refresh_view);
            prl.setOnRefreshListener(this);

            sv = (SegmentView) findViewById(R.id.sv_select);
            sv.setOnSegmentViewClickListener(this);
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
     * Starts in segment 0 on page 1 with only the trade adapter attached. mLvContent is looked up
     * here and is also used by initWidget to set the row click listener.
     */
    @Override
    public void initValue() {
        try {
            super.initValue();

            mLvContent = (PullableListView) findViewById(R.id.content_view);
            adapter = new ContentLvAdapter(context, mlistInfo, mLvContent);
            mLvContent.setAdapter(adapter);
            pageIndex = 1;
            gotoTop = true;
            positionGlobal = 0;
            loadData(positionGlobal, pageIndex);
        } catch (Exception e) {
            EmptyUtils.saveCrashInfoToSdCard(e);
        }
    }

    @Override
    public void initWidget() {
        try {
            super.initWidget();
            // Rows react only in segment 1, and trade rows ignore clicks. The order is read back
            // from the clicked row's own text views rather than from mlistOrderInfo, so this
            // depends on the row layout filling tv_order_url and tv_order_id.
            mLvContent.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    if (positionGlobal == 1) {
                        TextView tv_order_url = (TextView) view.findViewById(R.id.tv_order_url);
                        String strOrderUrl = String.valueOf(tv_order_url.getText());
                        // A row whose URL text is non-empty opens that URL through
                        // hro.openHtmlActivity. Otherwise its order code goes to
                        // ShoppingDetailActivity under the key orderCode.
                        if (!EmptyUtils.isEmpty(strOrderUrl)) {
                            hro.openHtmlActivity(strOrderUrl);
                        }
                        else {
                            TextView tv_order_id = (TextView) view.findViewById(R.id.tv_order_id);
                            String strOrderCode = String.valueOf(tv_order_id.getText());
                            Bundle bundle = new Bundle();
                            bundle.putSerializable("orderCode", strOrderCode);
                            openActivity(ShoppingDetailActivity.class, bundle);
                        }
                    }
                }
            });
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
    }

    /**
     * 切换记录类型
     */
    @Override
    public void onSegmentViewClick(View v, int position) {
        // Both lists are emptied and a fresh adapter for the chosen segment is attached before the
        // page-1 request. This way no rows of the other segment remain, and the no-data check in
        // ShowList sees an empty list for the new segment.
        try {
            mlistInfo.clear();
            mlistOrderInfo.clear();
            pageIndex = 1;
            gotoTop = true;
            positionGlobal = position;
            if (positionGlobal == 0) {
                adapter = new ContentLvAdapter(context, mlistInfo, mLvContent);
                mLvContent.setAdapter(adapter);
            }
            else {
                orderAdapter = new ContentOrderLvAdapter(context, mlistOrderInfo, mLvContent);
                mLvContent.setAdapter(orderAdapter);
            }
            // Here position and positionGlobal are equal, so the merchant key and the endpoint
            // chosen in loadData agree.
            loadData(position, pageIndex);
        } catch (Exception e) {
            EmptyUtils.saveCrashInfoToSdCard(e);
        }
    }

    /**
     * The parameter pageIndex shadows the field, so the page sent is the argument. The merchant
     * key follows the position argument while the endpoint follows positionGlobal, so callers must
     * pass the current segment for the two to match.
     */
    public void loadData(int position, int pageIndex) {
        try {
            // The token is read from the loginInfo preferences on every request and defaults to
            // the empty string when absent.
            spUserInfo = getSharedPreferences("loginInfo", android.content.Context.MODE_PRIVATE);
            String accessToken = spUserInfo.getString("accessToken", "");

            JSONObject payJson = new JSONObject();
            try {
                payJson.put("accessToken", accessToken);
                payJson.put("pageNum", pageIndex);
                if (position == 1)
                    payJson.put("merchant", "yhd");
            } catch (JSONException e1) {
                e1.printStackTrace();
            }

            CommonAsynTask cat = null;
            // android端控制 0:交易记录，1：商家消费记录
            if (positionGlobal == 1) {
                // The path is passed again as the last argument, and ShowList compares flg against
                // the account-log path to pick which list to fill.
                cat = new CommonAsynTask(this, "/order/getOrderList", payJson, this, "/order/getOrderList");
            } else {
                cat = new CommonAsynTask(this, "/order/getAccountLog", payJson, this, "/order/getAccountLog");
            }
            cat.execute();
        } catch (Exception e) {
            EmptyUtils.saveCrashInfoToSdCard(e);
        }
    }

    @Override
    public void onRefresh(PullToRefreshLayout pullToRefreshLayout) {
        // 下拉刷新操作
        try {
            // A pull-down asks for page 1. Only when it answers does the task clear the lists and
            // restart the index at page 1, so a failed refresh keeps the rows and the paging.
            ShowData(1, true, pullToRefreshLayout);
        } catch (Exception e) {
            EmptyUtils.saveCrashInfoToSdCard(e);
        }
    }

    @Override
    public void onLoadMore(PullToRefreshLayout pullToRefreshLayout) {
        // 加载操作
        try {
            // The index is raised before the request, so after page 1 the next pull asks for page
            // 2. The task lowers it again if the request fails.
            pageIndex++;
            ShowData(pageIndex, false, pullToRefreshLayout);
        } catch (Exception e) {
            EmptyUtils.saveCrashInfoToSdCard(e);
        }
    }

    /**
     * 上拉下拉数据查询
     * @param page
     * @param isTop 是否到顶
     */
    private void ShowData(int page, boolean isTop, PullToRefreshLayout pullToRefreshLayout) {
        // Builds the same body as loadData but takes the segment from positionGlobal alone. It
        // runs PullAsyncTask so that the reply first passes through its bookkeeping. For example,
        // in segment 1 on page 2 the body holds accessToken, pageNum 2 and merchant.
        try {
            spUserInfo = getSharedPreferences("loginInfo", android.content.Context.MODE_PRIVATE);
            String accessToken = spUserInfo.getString("accessToken", "");

            JSONObject payJson = new JSONObject();
            try {
                payJson.put("accessToken", accessToken);
                payJson.put("pageNum", page);
                if (positionGlobal == 1)
                    payJson.put("merchant", "yhd");
            } catch (JSONException e1) {
                e1.printStackTrace();
            }

            PullAsyncTask pat = null;
            // android端控制 0:交易记录，1：商家消费记录
            if (positionGlobal == 1) {
                pat = new PullAsyncTask(this, "/order/getOrderList", payJson, isTop, pullToRefreshLayout);
            } else {
                pat = new PullAsyncTask(this, "/order/getAccountLog", payJson, isTop, pullToRefreshLayout);
            }
            pat.execute();
        } catch (Exception e) {
            EmptyUtils.saveCrashInfoToSdCard(e);
        }
    }

    /**
     * 异步线程回调
     */
    @Override
    public void onCallBack(JSONObject jsonResult, String flg) {
        // 查询更新数据
        try {
            ShowList(jsonResult, flg);
        } catch (Exception e) {
            EmptyUtils.saveCrashInfoToSdCard(e);
        }
    }

    /**
     * A non-zero status means success, and only then are rows parsed. On status 0 a toast explains
     * the failure, with a fixed message for a tourist login type and otherwise the string resource
     * that ErrorsMap gives for statusCode. isEnd is read in either case.
     */
    private void ShowList(JSONObject jsonResult, String flg) {
        try {
            // 解析Json的返回值
            try {
                if (jsonResult.getInt("status") != 0) {
                    if (jsonResult.has("result")) {
                        JSONArray itemArray = jsonResult.getJSONArray("result");

                        int len = itemArray.length();
                        // An empty result with no rows already loaded in this segment shows the
                        // no-data text and hides the list; the segment switch stays to go back.
                        tv_nodata = hro.getTextView(R.id.tv_nodata);
                        // For example, if ten rows are shown in segment 0 and a load-more returns
                        // none, mlistInfo is not empty, so the list stays visible.
                        if (len == 0 && ("/order/getAccountLog".equals(flg) ? mlistInfo : mlistOrderInfo).isEmpty()) {
                            tv_nodata.setVisibility(View.VISIBLE);
                            prl.setVisibility(View.GONE);
                            sv.setVisibility(View.VISIBLE);
                        }
                        else {
                            tv_nodata.setVisibility(View.GONE);
                            prl.setVisibility(View.VISIBLE);
                            sv.setVisibility(View.VISIBLE);
                        }

                        // Any flg other than the account-log path is treated as an order reply and
                        // goes to mlistOrderInfo and orderAdapter.
                        if ("/order/getAccountLog".equals(flg)) {
                            for (int i = 0; i < len; i++) {
                                TradeInfo tradeInfo = new TradeInfo();
                                // Each field is read with getString, so a row missing a key throws
                                // JSONException. That stops parsing at that row; rows already
                                // added stay, and the notify, scroll and isEnd steps of this call
                                // are skipped.
                                tradeInfo.setTransDate(EmptyUtils.formatDateTime8(itemArray.getJSONObject(i).getString("transDate")));
                                tradeInfo.setAmount(EmptyUtils.formatCurrencyWithoutLabel(itemArray.getJSONObject(i).getString("amount")));
                                tradeInfo.setBalance(EmptyUtils.formatCurrencyWithoutLabel(itemArray.getJSONObject(i).getString("balance")));
                                tradeInfo.setType(itemArray.getJSONObject(i).getString("type"));
                                tradeInfo.setMemo(itemArray.getJSONObject(i).getString("memo"));
                                mlistInfo.add(tradeInfo);
                            }
                            adapter.notifyDataSetChanged();
                        }
                        else {
                            for (int i = 0; i < len; i++) {
                                OrderInfo orderInfo = new OrderInfo();
                                orderInfo.setMerchantName(itemArray.getJSONObject(i).getString("merchantName"));
                                orderInfo.setOrderStatus(itemArray.getJSONObject(i).getString("orderStatus"));
                                orderInfo.setAmount(EmptyUtils.formatCurrencyWithoutLabel(itemArray.getJSONObject(i).getString("amount")));
                                orderInfo.setOrderTime(itemArray.getJSONObject(i).getString("orderTime"));
                                orderInfo.setOrderCode(itemArray.getJSONObject(i).getString("orderCode"));
                                // The image address is a fixed prefix joined with merchantIcon.
                                // The url field is optional, and when it is absent the order URL
                                // is left unset.
                                orderInfo.setMerchantImage("http://m.shop.example:8888/app/merchant-icon/"
                                        + itemArray.getJSONObject(i).getString("merchantIcon"));
                                if (itemArray.getJSONObject(i).has("url")) {
                                    orderInfo.setOrderUrl(itemArray.getJSONObject(i).getString("url"));
                                }
                                mlistOrderInfo.add(orderInfo);
                            }
                            orderAdapter.notifyDataSetChanged();
                        }
                        if (gotoTop) {
                            mLvContent.setSelection(0);
                        }
                    }
                }
                else {
                    int statusCode = jsonResult.getInt("statusCode");
                    // spUserInfo was assigned by loadData or ShowData when the request that
                    // produced this reply was built.
                    String type = spUserInfo.getString("LOGINTYPE", "");
                    if (getResources().getString(R.string.type_tourist).equals(type)) {
                        Toast.makeText(getApplicationContext(), getResources().getString(R.string.type_tourist_cost), Toast.LENGTH_SHORT)
                                .show();
                    }
                    else {
                        Toast.makeText(getApplicationContext(),
                                getResources().getString(ErrorsMap.getInstance().get(statusCode)), Toast.LENGTH_SHORT).show();
                    }
                }

                // isEnd false lets further load-more pulls happen. A missing isEnd throws
                // JSONException and leaves the pull layout's previous setting in place.
                if (!jsonResult.getBoolean("isEnd")) {
                    prl.setHasNextData(true);
                }
                else {
                    prl.setHasNextData(false);
                }

            } catch (JSONException e) {
                e.printStackTrace();
            }

        } catch (Exception e) {
            EmptyUtils.saveCrashInfoToSdCard(e);
        }
    }

    /**
     * 异步加载类
     */
    public class PullAsyncTask extends AsyncTask<Integer, Void, JSONObject> {

        /**
         * isTop tells a pull-down refresh (true) from a load-more (false). It decides which finish
         * call onPostExecute makes and how it changes pageIndex.
         */
        private PullToRefreshLayout pullToRefreshLayout;
        private String requestURL = null;
        private JSONObject payJson = null;
        private boolean isTop = false;

        public PullAsyncTask() {
        }

        public PullAsyncTask(Context context, String requestURL, JSONObject jsonObject,
                boolean isTop, PullToRefreshLayout pullToRefreshLayout) {
            this.payJson = jsonObject;
            this.pullToRefreshLayout = pullToRefreshLayout;
            this.requestURL = requestURL;
            this.isTop = isTop;
        }

        @Override
        protected JSONObject doInBackground(Integer... params) {
            // Any failure in the request leaves null as the result, which onPostExecute counts as
            // not ok.
            JSONObject jsonObject = null;
            try {
                jsonObject = SendData.postData(requestURL, payJson);
            } catch (Exception e) {
                EmptyUtils.saveCrashInfoToSdCard(e);
            }
            return jsonObject;
        }

        @Override
        protected void onPostExecute(JSONObject result) {
            try {
                // A successful refresh clears both lists on the UI thread just before the new first
                // page is appended, so the view never shows an empty gap while waiting; a failed one
                // keeps them. A failed load-more gives back its page index.
                boolean ok = result != null && result.optInt("status") != 0;
                // Example: pages 1 to 3 are loaded and a refresh succeeds, so pageIndex goes from
                // 3 to 1 and the next load-more asks for page 2. A reply without a status key
                // counts as failed, because optInt yields 0.
                if (isTop) {
                    if (ok) {
                        mlistInfo.clear();
                        mlistOrderInfo.clear();
                        pageIndex = 1;
                    }
                    pullToRefreshLayout.refreshFinish(0);
                }
                else {
                    if (!ok) {
                        pageIndex--;
                    }
                    // 加载结束
                    pullToRefreshLayout.loadmoreFinish(0);
                }
                // Cleared before ShowList so that neither a refresh nor a load-more jumps the list
                // back to the first row.
                gotoTop = false;

                // requestURL doubles as flg, so ShowList fills the list of the segment this task
                // was started in.
                ShowList(result, requestURL);

            } catch (Exception e) {
                EmptyUtils.saveCrashInfoToSdCard(e);
            }
        }
    }
}
