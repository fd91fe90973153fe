/*
 * Shows one shop's products as a pullable list that can be sorted by price or sales and extended
 * page by page. onCreate and the two sort headers call initPdtData with page 1 and gotoTop set,
 * which posts a "goods/list" query through CommonAsynTask whose reply comes back through
 * onCallBack. onLoadMore raises pageNum and posts the next page through the inner PullAsynTask,
 * reusing the sortBy and sortType last chosen. Both replies end in showList, which clears the rows
 * first when gotoTop is true and otherwise appends. pdtDataList and imgList are handed to the
 * adapter and filled in step, one entry each per product.
 */
package com.norvovex.app.hro;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;
import android.widget.Toast;

import com.norvovex.app.common.BaseActivity;
import com.norvovex.app.hro.adapter.ProductListItemAdapter;
import com.norvovex.app.hro.asyntask.CommonAsynTask;
import com.norvovex.app.hro.customcontroller.PullLoadMoreLayout;
import com.norvovex.app.hro.customcontroller.PullableListView;
import com.norvovex.app.hro.entities.BannerImage;
import com.norvovex.app.hro.entities.ProductListItem;
import com.norvovex.app.hro.listener.OnCallBackListener;
import com.norvovex.app.utils.ErrorsMap;
import com.norvovex.app.utils.SendData;
import com.norvovex.app.utils.ohs.EmptyUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 
 * 该模块功能是：商品列表
 * 
 */
public class ProductListActivity extends BaseActivity implements View.OnClickListener, AdapterView.OnItemClickListener,
        OnCallBackListener, PullLoadMoreLayout.OnLoadMoreListener {
    private PullableListView lvPdtList;

    /**
     * Built over pdtDataList and imgList; showList calls notifyDataSetChanged on it after it
     * changes those lists.
     */
    private ProductListItemAdapter pAdapter;
    private TextView tvOrderByPrice;
    private TextView tvOrderBySales;
    private PullLoadMoreLayout plml; // 刷新组件

    /**
     * Set true by each new query (onCreate, sort clicks) and false by PullAsynTask before it hands
     * over its reply, so showList knows whether to replace or append rows and whether to scroll to
     * the first row.
     */
    private boolean gotoTop = false; // 默认刷新后不跳至顶部
    /**
     * Toggled before each price click is handled, so the first price click sends true (descending)
     * and the next sends false (ascending).
     */
    private boolean priceFlag = false; // 默认为从低到高排序
    /**
     * Toggled before each sales click is handled, so the first sales click sends false (ascending)
     * and the next sends true (descending).
     */
    private boolean salesFlag = true; // 默认为从高到低排序

    /**
     * Type keys that initPdtData compares against; onClick passes them as its type argument.
     */
    private String price = "PRICE";
    private String sales = "SALES";
    /**
     * Entry i of pdtDataList and entry i of imgList belong to the same product, because showList
     * adds one to each for every JSON item.
     */
    private List<ProductListItem> pdtDataList = new ArrayList<ProductListItem>();
    private List<BannerImage> imgList = new ArrayList<BannerImage>(); // 图片列表
    /**
     * Page of the last request, starting at 1; every new query resets it to 1, onLoadMore raises
     * it, and PullAsynTask lowers it again when its request returns nothing.
     */
    private int pageNum = 1;
    private String sortBy = "", sortType = "asc"; // 当前排序，加载更多时沿用

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        try {
            super.onCreate(savedInstanceState);
            // The title comes from the "shopName" extra, while every request uses the separate
            // "strShopName" extra.
            setTitle(getIntent().getStringExtra("shopName").toString());
            setContent(R.layout.activity_product_list);
            this.inits();

            // First load is page 1 with type "all", which sends an empty sortBy; the flag passed
            // with "all" has no effect.
            this.pageNum = 1;
            gotoTop = true;
            this.initPdtData("all", true, this.pageNum);

        } catch (Exception e) {
            EmptyUtils.saveCrashInfoToSdCard(e);
        }

    }

    /**
     * 绑定
     */
    public void inits() {

        try {
            this.lvPdtList = (PullableListView) this.findViewById(R.id.p_ablelv_pdt_list);

            // The adapter is created before any data arrives, over the still-empty lists that
            // showList fills later.
            pAdapter = new ProductListItemAdapter(this, pdtDataList, imgList);
            lvPdtList.setAdapter(pAdapter); // 绑定adapter

            /** 下拉刷新组件 Begin */
            plml = (PullLoadMoreLayout) this.findViewById(R.id.pull_refresh_view);
            // Registers this activity as the layout's listener; its onLoadMore is what requests
            // each further page.
            plml.setOnRefreshListener(this);

            /** 下拉刷新组件 End */

            this.lvPdtList.setOnItemClickListener(this); // 设置事件监听

            this.tvOrderByPrice = hro.getTextView(R.id.tv_order_by);
            this.tvOrderByPrice.setOnClickListener(this);

            this.tvOrderBySales = hro.getTextView(R.id.tv_order_by_sales);
            this.tvOrderBySales.setOnClickListener(this);
        } catch (Exception e) {
            EmptyUtils.saveCrashInfoToSdCard(e);
        }
    }

    /**
     * Type "PRICE" picks a price sort and "SALES" a sales sort: flag true sends "desc", false sends
     * "asc". Any other type, such as "all", sends an empty sortBy with sortType "asc". Only a price
     * sort sets an arrow other than the default.
     */
    public void initPdtData(String type, boolean flag, int pageNum) { // 传入方式:all,sales,price;flag:true从高到低，false从低到高
        try {
            // Defaults for a price sort; the branches below only override what differs, so a
            // descending price sort ends as "price" with "desc".
            sortBy = "price";
            sortType = "asc";
            Drawable arrow;

            // Example: initPdtData("PRICE", false, 1) keeps "price" with "asc" and shows the
            // ascending arrow.
            if (type.equals(this.price) && flag == true) {
                arrow = this.getResources().getDrawable(R.drawable.arrow_desc);
                sortType = "desc";
            } else if (type.equals(this.price) && flag == false) {
                arrow = this.getResources().getDrawable(R.drawable.arrow_asc);
            } else if (type.equals(this.sales)) {
                arrow = this.getResources().getDrawable(R.drawable.arrow_default);
                sortBy = "sales";
                sortType = flag ? "desc" : "asc";
            } else {
                arrow = this.getResources().getDrawable(R.drawable.arrow_default);
                sortBy = "";
            }

            // setCompoundDrawables draws a drawable only within bounds already set, so the arrow
            // is given its minimum size here.
            arrow.setBounds(0, 0, arrow.getMinimumWidth(), arrow.getMinimumHeight());
            // Only the price header carries an arrow; a sales sort or "all" puts arrow_default
            // there.
            tvOrderByPrice.setCompoundDrawables(null, null, arrow, null);

            String idShopName = getIntent().getStringExtra("strShopName");

            JSONObject pdtJson = new JSONObject();
            try {
                pdtJson.put("shopName", idShopName);
                pdtJson.put("sortBy", sortBy);
                pdtJson.put("sortType", sortType);
                pdtJson.put("pageNum", pageNum);

                // The pageNum sent is the parameter, which shadows the field; every caller here
                // sets the field to 1 and passes it.
                CommonAsynTask cat = new CommonAsynTask(this, "goods/list", pdtJson, ProductListActivity.this, "0");
                cat.execute();
            } catch (JSONException e) {
                e.printStackTrace();
            }
        } catch (Exception e) {
            EmptyUtils.saveCrashInfoToSdCard(e);
        }
    }

    /**
     * 事件监听
     */
    @Override
    public void onClick(View v) {
        try {
            switch (v.getId()) {
            case R.id.tv_order_by_sales:
                // Toggles salesFlag, then highlights sales in red and greys out price; each click
                // restarts at page 1 and scrolls to the top.
                salesFlag = !salesFlag ? true : false;
                tvOrderByPrice.setTextColor(getResources().getColor(R.color.darkgray));
                tvOrderBySales.setTextColor(getResources().getColor(R.color.red));
                gotoTop = true;
                this.pageNum = 1;
                this.initPdtData(sales, salesFlag, this.pageNum);
                break;

            case R.id.tv_order_by:
                // Same as the sales case with the colours swapped and priceFlag toggled.
                priceFlag = !priceFlag ? true : false;
                tvOrderByPrice.setTextColor(getResources().getColor(R.color.red));
                tvOrderBySales.setTextColor(getResources().getColor(R.color.darkgray));
                gotoTop = true;
                this.pageNum = 1;
                this.initPdtData(price, priceFlag, this.pageNum);
                break;

            default:
                break;
            }
        } catch (Exception e) {
            EmptyUtils.saveCrashInfoToSdCard(e);
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        try {
            // position is read straight from pdtDataList, and the product's goodsNo and shopName
            // go to ProductDetailsActivity in a Bundle.
            String goodsNo = this.pdtDataList.get(position).getGoodNo();
            String shopName = this.pdtDataList.get(position).getShopName();
            Bundle bundle = new Bundle();
            bundle.putString("goodsNo", goodsNo);
            bundle.putString("shopName", shopName);
            openActivity(ProductDetailsActivity.class, bundle);
        } catch (Exception e) {
            EmptyUtils.saveCrashInfoToSdCard(e);
        }
    }

    @Override
    public void onRefresh(PullLoadMoreLayout pullLoadMoreLayout) {
    }

    @Override
    public void onLoadMore(PullLoadMoreLayout pullLoadMoreLayout) {
        try {
            // The page is raised before the request; PullAsynTask lowers it again if nothing comes
            // back, so the next load-more retries the same page.
            pageNum++;
            JSONObject loadJson = new JSONObject();
            String shopName = getIntent().getStringExtra("strShopName");

            try {
                loadJson.put("shopName", shopName);
                loadJson.put("pageNum", pageNum);
                // Reuses the sort of the last initPdtData call so later pages keep the same order.
                loadJson.put("sortBy", sortBy);
                loadJson.put("sortType", sortType);
                // PullAsynTask keeps the layout so it can call loadmoreFinish when the reply
                // arrives.
                PullAsynTask pat = new PullAsynTask(ProductListActivity.this, loadJson, false, pullLoadMoreLayout);
                pat.execute();
            } catch (JSONException e) {
                e.printStackTrace();
            }

        } catch (Exception e) {
            EmptyUtils.saveCrashInfoToSdCard(e);
        }
    }

    /**
     * 接口回调,在主线程执行
     */
    @Override
    public void onCallBack(JSONObject jsonResult, String flg) {
        try {
            // A reply tagged "goods/list" clears both lists here; under any other tag, clearing is
            // left to the gotoTop check in showList.
            if ("goods/list".equals(flg)) {
                this.pdtDataList.clear();
                this.imgList.clear();
            }

            this.showList(jsonResult);
        } catch (Exception e) {
            EmptyUtils.saveCrashInfoToSdCard(e);
        }

    }

    public void showList(final JSONObject jsonResult) { // 处理异步加载返回JSON
        try {
            // A new query (gotoTop) replaces the rows; a load-more page is appended to them.
            if (gotoTop) {
                this.pdtDataList.clear();
                this.imgList.clear();
                pAdapter.notifyDataSetChanged();
            }

            try {
                // A missing status, result, statusCode or isEnd key throws JSONException, caught
                // below and only printed; rows already added before the throw stay in the lists.
                if (jsonResult.getInt("status") == 1) {
                    JSONArray pdtData = jsonResult.getJSONArray("result");
                    int length = pdtData.length();
                    if (length != 0) {
                        ProductListItem pdt;
                        for (int i = 0; i < length; i++) {
                            pdt = new ProductListItem();
                            // isNew "1" wins over isHot; a product with neither gets no badge.
                            if ("1".equals(pdtData.getJSONObject(i).getString("isNew"))) {
                                pdt.setHotOrNewImg(R.drawable.pdt_new);
                            } else if ("1".equals((pdtData.getJSONObject(i)).getString("isHot"))) {
                                pdt.setHotOrNewImg(R.drawable.pdt_hot);
                            }

                            // shopName is read from the top level of the reply, so every row of
                            // one page shares it.
                            pdt.setShopName(jsonResult.getString("shopName"));

                            pdt.setGoodNo(pdtData.getJSONObject(i).getString("goodsNo"));
                            pdt.setGoodsName(pdtData.getJSONObject(i).getString("goodsName"));
                            // marketPrice becomes the old price and goodsPrice the new one, each
                            // trimmed before formatting.
                            pdt.setOldprice(EmptyUtils.formatCurrencyWithoutLabel((pdtData.getJSONObject(i).getString(
                                    "marketPrice")).trim()));
                            pdt.setNewPrice(EmptyUtils.formatCurrencyWithoutLabel((pdtData.getJSONObject(i).getString(
                                    "goodsPrice")).trim()));

                            this.pdtDataList.add(pdt);

                            BannerImage bi = new BannerImage();
                            // A BannerImage is added even when goodsImg is empty, with no URL set,
                            // so imgList keeps one entry per product.
                            if (!EmptyUtils.isEmpty(pdtData.getJSONObject(i).getString("goodsImg"))) {
                                bi.setUrl(pdtData.getJSONObject(i).getString("goodsImg"));
                            }
                            imgList.add(bi);
                        }

                        pAdapter.notifyDataSetChanged();

                        // Only a new query scrolls back to the first row; an appended page keeps
                        // the current scroll position.
                        if (gotoTop) {
                            lvPdtList.setSelection(0);// location to the top
                        }
                    } else {
                        // An empty page marks no next page and shows product_not_on_sell; the
                        // isEnd check below still sets the final value.
                        plml.setHasNextData(false); // 没有下一页
                        Toast.makeText(this, getResources().getString(R.string.product_not_on_sell), Toast.LENGTH_LONG)
                                .show();
                    }
                } else {
                    // Any status other than 1 shows the message that ErrorsMap maps to statusCode.
                    int statusCode = jsonResult.getInt("statusCode");
                    Toast.makeText(getApplicationContext(),
                            getResources().getString(ErrorsMap.getInstance().get(statusCode)), Toast.LENGTH_SHORT)
                            .show();
                }

                // 是否最后一页
                if (!jsonResult.getBoolean("isEnd")) {
                    plml.setHasNextData(true); // 有下一页
                } else {
                    plml.setHasNextData(false); // 没有下一页
                }

            } catch (JSONException e) {
                e.printStackTrace();
            }
        } catch (Exception e) {
            EmptyUtils.saveCrashInfoToSdCard(e);
        }
    }

    /**
     * Posts one load-more page off the main thread and hands the reply to showList in
     * onPostExecute, which AsyncTask runs on the main thread.
     */
    public class PullAsynTask extends AsyncTask<Integer, Void, JSONObject> { // 加载更多

        private JSONObject payJson;
        private PullLoadMoreLayout pullLoadMoreLayout;

        public PullAsynTask(Context context, JSONObject jsonString, boolean inTop, PullLoadMoreLayout pullLoadMoreLayout) {

            payJson = jsonString;
            this.pullLoadMoreLayout = pullLoadMoreLayout;

        }

        @Override
        protected JSONObject doInBackground(Integer... params) {
            // Stays null when postData throws, which onPostExecute treats as a failed request.
            JSONObject object = null;
            try {
                // 请求服务器
                object = SendData.postData("goods/list", payJson);

            } catch (Exception e) {
                EmptyUtils.saveCrashInfoToSdCard(e);
            }
            return object;
        }

        @Override
        protected void onPostExecute(JSONObject result) {
            try {
                // The footer is reset before showList so it stops spinning even if showList fails.
                // A null result (failed request) shows the failure there and ends inside showList's
                // own exception handler.
                if (result == null) {
                    pageNum--; // 请求失败，下次加载更多重新请求该页
                }
                // loadmoreFinish gets 1 for a failed request and 0 for one that returned a reply.
                pullLoadMoreLayout.loadmoreFinish(result == null ? 1 : 0);
                // Clearing gotoTop makes showList append this page instead of replacing the rows.
                gotoTop = false;
                showList(result);
                super.onPostExecute(result);
            } catch (Exception e) {
                EmptyUtils.saveCrashInfoToSdCard(e);
            }
        }
    }

}
