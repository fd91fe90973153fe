/*
 * Shows a confirmation screen for one product passed in through the intent extras. The buyer can
 * change the quantity, pick a delivery address and enter a payment password before the order is
 * sent. onCreate binds the views and fills them from the extras, and onResume either applies an
 * address held in resumeBundle or requests the default address from the server. The submit button
 * opens a password keypad, and the keypad's finish callback calls createOrder. Both server
 * requests report back to onCallBack, which tells them apart by a flag string equal to the request
 * path. After a successful order, clickType changes so the same button closes this screen and the
 * product details screen.
 */
package com.norvovex.app.hro;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.norvovex.app.common.BaseActivity;
import com.norvovex.app.hro.asyntask.CommonAsynTask;
import com.norvovex.app.hro.listener.OnCallBackListener;
import com.norvovex.app.utils.ErrorsMap;
import com.norvovex.app.utils.KeyboardUtil;
import com.norvovex.app.utils.ohs.EmptyUtils;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 购物订单确认页面
 */
public class ConfirmOrderActivity extends BaseActivity implements View.OnClickListener, OnCallBackListener {
    private TextView addText;
    private TextView reduceText;
    /**
     * Three views show the same quantity and are always set together; createOrder reads the order
     * quantity back from pruduct_number2.
     */
    private TextView pruduct_number1, pruduct_number2, pruduct_number3;
    private TextView product_price;
    private TextView product_name;
    private TextView shop_name;
    private TextView count_products;
    private Button shop_submit_button;
    private TextView tvBuyerName, tvBuyerAddress, tvBuyerTel;
    private EditText etRemark;  //买家留言

    private RelativeLayout rl_password;//密码框
    private KeyboardUtil keyBoard;  //虚拟键盘
    private TextView tv_create_addr;
    private RelativeLayout ll_addr_Info_left;   //地址信息布局
    private RelativeLayout personalInfor;
    private LinearLayout ll_attr1, ll_attr2;  //属性布局
    private View v_attr;

    /**
     * Current quantity; onClick never lets it fall below 1, and it starts at 1 to match the "1"
     * written in initGoods.
     */
    private int num = 1; //商品数量
    /**
     * Last computed total, num times the unit price parsed from product_price; only onClick writes
     * it.
     */
    private float count = 0.00f; //商品开始所有的总价
    private String goodsName;
    private String goodsPrice;
    private String goodsAttributesName1, goodsAttributesName2;  //商品属性名称
    private String goodsAttributesId1, goodsAttributesId2;       //商品属性ID
    private String goodsValues1, goodsValues2;  //商品属性值
    private String goodsNo; //商品编号
    /**
     * Address id sent as userAddressId; it is set from resumeBundle in onResume or from the
     * default-address reply, and stays null until one of them supplies it.
     */
    private String addrId;
    private String shopName;
    private Bundle bundle;

    private TextView tv_goodsAttributesName1, tv_goodsAttributesName2;
    private TextView tv_goodsValues1, tv_goodsValues2;
    private LinearLayout layout_input;  //密码键盘布局
    private TextView tv_tap; //完成按钮
    /**
     * Decides what the submit button does; it changes to GOONSHOPING only when the order success
     * dialog is confirmed.
     */
    private String clickType = "COMMITORDER";   //提交:COMMITORDER, 继续购物:GOONSHOPING
    private ImageView ivPdt;    //商品图片
    private SharedPreferences userInfo;
    private SharedPreferences spUserInfo; //个人信息

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        try {
            super.onCreate(savedInstanceState);
            getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN); //键盘遮挡
            setTitle(R.string.order_confirm);
            setContent(R.layout.confirm_order_activity);
            // Views must be looked up first, because initGoods writes into them and attaches their
            // listeners.
            initButton();
            initGoods();
        } catch (Exception e) {
            // Any exception during setup is passed to saveCrashInfoToSdCard instead of
            // propagating, so the screen may be left only partly set up.
            EmptyUtils.saveCrashInfoToSdCard(e);
        }
    }

    /**
     * Only looks up views; listeners and content are added in initGoods.
     */
    private void initButton() {
        try {
            pruduct_number1 = (TextView) findViewById(R.id.product_number1);
            pruduct_number2 = (TextView) findViewById(R.id.pruduct_number2);
            pruduct_number3 = (TextView) findViewById(R.id.pruduct_number3);
            count_products = (TextView) findViewById(R.id.count_products);
            product_price = (TextView) findViewById(R.id.product_price);
            product_name = (TextView) findViewById(R.id.product_name);
            shop_name = (TextView) findViewById(R.id.shop_name);
            addText = (TextView) findViewById(R.id.add_product_button);
            reduceText = (TextView) findViewById(R.id.reduce_product_button);

            tv_create_addr = hro.getTextView(R.id.tv_create_addr);
            shop_submit_button = (Button) findViewById(R.id.shop_submit_button);

            rl_password = (RelativeLayout) findViewById(R.id.rl_password);

            tvBuyerName = hro.getTextView(R.id.Buyer_name);
            tvBuyerAddress = hro.getTextView(R.id.Buyer_address);
            tvBuyerTel = hro.getTextView(R.id.Buyer_tel);
            personalInfor = (RelativeLayout) findViewById(R.id.personal_infor);
            ll_addr_Info_left = hro.getRelativeLayout(R.id.ll_addr_Info_left);

            tv_goodsAttributesName1 = (TextView) findViewById(R.id.tv_goodsAttributesName1);
            tv_goodsAttributesName2 = (TextView) findViewById(R.id.tv_goodsAttributesName2);
            tv_goodsValues1 = (TextView) findViewById(R.id.package_color);
            tv_goodsValues2 = (TextView) findViewById(R.id.teste_type);
            etRemark = hro.getEditText(R.id.massage);
            ivPdt = hro.getImageView(R.id.product_image);
            ll_attr1 = hro.getLinearLayout(R.id.ll_attr1);
            ll_attr2 = hro.getLinearLayout(R.id.ll_attr2);
            v_attr = hro.getView(R.id.v_attr);
            tv_tap = hro.getTextView(R.id.tv_tap);
        } catch (Exception e) {
            EmptyUtils.saveCrashInfoToSdCard(e);
        }
    }

    //进入订单确认页面时商品金额
    private void initGoods() {
        try {
            pruduct_number3.setText("1");
            pruduct_number2.setText("1");
            pruduct_number1.setText("1");
            // getExtras returns null when the activity was started without extras; the next line
            // then throws, the catch below records it, and the rest of the setup is skipped.
            bundle = getIntent().getExtras();
            // Every extra defaults to an empty string, so a missing key gives "" rather than null
            // in the setText calls and isEmpty checks below.
            shopName = bundle.getString("shopName", "");
            goodsPrice = bundle.getString("goodsPrice", "");
            goodsName = bundle.getString("goodsName", "");
            goodsNo = bundle.getString("goodsNo", "");
            goodsValues1 = bundle.getString("goodsValues1", "");
            goodsValues2 = bundle.getString("goodsValues2", "");

            goodsAttributesName1 = bundle.getString("goodsAttributesName1", "");
            goodsAttributesName2 = bundle.getString("goodsAttributesName2", "");
            goodsAttributesId1 = bundle.getString("goodsAttributesId1", "");
            goodsAttributesId2 = bundle.getString("goodsAttributesId2", "");

            // The shared divider v_attr is hidden when either attribute name is missing, so it
            // shows only when both attribute rows are visible.
            if (EmptyUtils.isEmpty(goodsAttributesName1)) {
                ll_attr1.setVisibility(View.GONE);
                v_attr.setVisibility(View.GONE);
            }
            if (EmptyUtils.isEmpty(goodsAttributesName2)) {
                ll_attr2.setVisibility(View.GONE);
                v_attr.setVisibility(View.GONE);
            }

            // The global loader is initialised with a default configuration before use;
            // displayImage then loads the trimmed image URL from the extras into ivPdt.
            ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(this).build();
            ImageLoader.getInstance().init(config);// 初始化imageLoader
            ImageLoader loader = ImageLoader.getInstance();
            String url = bundle.getString("goodsImagesForOrder", "").trim();
            loader.displayImage(url, ivPdt);

            shop_name.setText(shopName);
            product_price.setText(goodsPrice);

            product_name.setText(goodsName);//商品名称
            // With num at 1, the total is the price text copied unchanged, without parsing or
            // formatting.
            count_products.setText(product_price.getText().toString());
            // Attribute rows are filled even when they were hidden above.
            tv_goodsAttributesName1.setText(goodsAttributesName1);
            tv_goodsAttributesName2.setText(goodsAttributesName2);
            tv_goodsValues1.setText(goodsValues1);
            tv_goodsValues2.setText(goodsValues2);

            addText.setOnClickListener(this);
            reduceText.setOnClickListener(this);
            shop_submit_button.setOnClickListener(this);
            personalInfor.setOnClickListener(this);
            tv_tap.setOnClickListener(this);

            //虚拟键盘回调
            layout_input = (LinearLayout) findViewById(R.id.layout_input);
            // KeyboardUtil passes the entered password to inputHasOver; the order request is
            // started first, then the password panel and keypad are hidden.
            keyBoard = new KeyboardUtil(this, this, layout_input, new KeyboardUtil.InputFinishListener() {
                public void inputHasOver(String onceAgainPass) {
                    // 输入完支付密码后提交订单
                    createOrder(onceAgainPass);
                    rl_password.setVisibility(View.GONE);
                    keyBoard.hideKeyboard();
                }
            });
            // Touching the input area reopens the keypad; returning false leaves the touch event
            // unconsumed.
            layout_input.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    keyBoard.showKeyboard();
                    return false;
                }
            });
        } catch (Exception e) {
            EmptyUtils.saveCrashInfoToSdCard(e);
        }
    }

    @Override
    public void onClick(View v) {
        try {
            switch (v.getId()) {
                // Hands the product extras on to the address list; onResume reads any address
                // placed in resumeBundle.
                case R.id.personal_infor:
                    openActivity(AddressListActivity.class, bundle);
                    break;

                case R.id.add_product_button:
                    // Each press adds one with no upper limit, and the three quantity views and
                    // the total are refreshed together.
                    num++;
                    pruduct_number3.setText(String.valueOf(num));
                    pruduct_number2.setText(String.valueOf(num));
                    pruduct_number1.setText(String.valueOf(num));
                    // The unit price is re-parsed from the displayed price ("#,###.00") after
                    // stripping the thousands commas, e.g. "1,299.00" with num 3 gives 3897.
                    count = num * Float.parseFloat(product_price.getText().toString().replace(",", ""));
                    // The float total is turned into a string and passed through formatCurrency
                    // for display.
                    count_products.setText(EmptyUtils.formatCurrency(String.valueOf(count)));
                    break;

                case R.id.reduce_product_button:
                    // Decrement, then clamp: from 3 the quantity shows 2, while from 2 or from 1
                    // it reaches the else branch and shows 1, so it never drops below 1.
                    num--;
                    if (num > 1) {
                        pruduct_number3.setText(String.valueOf(num));

                        pruduct_number2.setText(String.valueOf(num));

                        pruduct_number1.setText(String.valueOf(num));

                        count = num * Float.parseFloat(product_price.getText().toString().replace(",", ""));
                        count_products.setText(EmptyUtils.formatCurrency(String.valueOf(count)));
                    } else {
                        num = 1;
                        pruduct_number3.setText(String.valueOf(num));
                        pruduct_number2.setText(String.valueOf(num));
                        pruduct_number1.setText(String.valueOf(num));
                        // The total is recalculated even at the floor, so with "1,299.00" shown,
                        // count becomes 1299.0.
                        count = num * Float.parseFloat(product_price.getText().toString().replace(",", ""));
                        count_products.setText(EmptyUtils.formatCurrency(String.valueOf(count)));
                    }
                    break;

                case R.id.shop_submit_button:
                    //强制隐藏软键盘
                    InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
                    // In COMMITORDER mode, a press only opens the password panel; the order itself
                    // is sent from the keypad callback.
                    if ("COMMITORDER".equals(clickType)) {
                        rl_password.setVisibility(View.VISIBLE);
                        keyBoard.showKeyboard();
                    } else if ("GOONSHOPING".equals(clickType)) {
                        // After a successful order, a press closes this screen and the product
                        // details screen.
                        closeActivity(ConfirmOrderActivity.class);
                        closeActivity(ProductDetailsActivity.class);
                    }
                    break;

                // Closes the password panel without sending an order.
                case R.id.tv_tap:   //完成按钮
                    rl_password.setVisibility(View.GONE);
                    keyBoard.hideKeyboard();
                    break;
            }
        } catch (Exception e) {
            EmptyUtils.saveCrashInfoToSdCard(e);
        }
    }

    @Override
    protected void onResume() {
        try {
            super.onResume();
            // When resumeBundle holds an address, its fields fill the address header and set
            // addrId, and no server request is made.
            if (resumeBundle != null) {
                tvBuyerName.setText(resumeBundle.getString("AddrName", ""));
                tvBuyerAddress.setText(resumeBundle.getString("AddrRegion", "") + " " + resumeBundle.getString("AddrDetail", ""));
                tvBuyerTel.setText(resumeBundle.getString("AddrPhone", ""));
                ll_addr_Info_left.setVisibility(View.VISIBLE);
                tv_create_addr.setVisibility(View.GONE);
                addrId = resumeBundle.getString("AddressId");
            } else {//没有传回地址时加载默认地址
                // Otherwise the default address is requested, and onCallBack applies the reply.
                loadData();
            }
        } catch (Exception e) {
            EmptyUtils.saveCrashInfoToSdCard(e);
        }
    }

    //检查默认地址是不是存在
    public void loadData() {
        try {
            spUserInfo = getSharedPreferences("loginInfo", MODE_PRIVATE);
            String accessToken = spUserInfo.getString("accessToken", "");
            JSONObject requestData = new JSONObject();
            try {
                requestData.put("accessToken", accessToken);
            } catch (JSONException e1) {
                e1.printStackTrace();
            }
            CommonAsynTask cat = new CommonAsynTask(context,
                    "/appUser/getDefaultAddress", requestData,
                    this, "/appUser/getDefaultAddress");
            cat.execute();
        } catch (Exception e) {
            EmptyUtils.saveCrashInfoToSdCard(e);
        }
    }

    //生成订单的网络请求
    private void createOrder(String payPassword) {
        try {
            userInfo = getSharedPreferences("loginInfo", MODE_PRIVATE);
            String accessToken = userInfo.getString("accessToken", "");
            JSONObject json = new JSONObject();
            // Read from the view, which onClick always keeps equal to num.
            String goodsNum = pruduct_number2.getText().toString().trim();
            String remark = etRemark.getText().toString().trim();

            JSONArray arrGoodsAttributes = new JSONArray();
            JSONObject jsonGoodsAttributes = new JSONObject();
            try {
                // Attribute ids go out under fixed keys, the first as color and the second as
                // size, inside a one-element array; missing ids are sent as empty strings.
                jsonGoodsAttributes.put("color", goodsAttributesId1);
                jsonGoodsAttributes.put("size", goodsAttributesId2);
            } catch (JSONException e1) {
                e1.printStackTrace();
            }
            arrGoodsAttributes.put(jsonGoodsAttributes);

            try {
                json.put("accessToken", accessToken);
                json.put("goodsNo", goodsNo);
                json.put("goodsNum", goodsNum);
                // If addrId is still null, org.json's put removes the userAddressId key instead of
                // storing a null value.
                json.put("userAddressId", addrId);
                json.put("remark", remark);
                json.put("goodsAttributes", arrGoodsAttributes);
                json.put("payPassword", payPassword);
            } catch (JSONException e) {
                e.printStackTrace();
            }

            CommonAsynTask cat = new CommonAsynTask(this,
                    "/order/createOrder", json, this,
                    "/order/createOrder");
            cat.execute();
        } catch (Exception e) {
            EmptyUtils.saveCrashInfoToSdCard(e);
        }
    }


    @Override
    public void onCallBack(JSONObject jsonResult, String flg) {
        try {
            // The default-address reply is applied only when status is 1; in that case hasData
            // chooses between showing the address and showing the create-address prompt.
            if ("/appUser/getDefaultAddress".equals(flg)) {
                JSONObject responseData = jsonResult;
                try {
                    int status = responseData.getInt("status");
                    if (status == 1) {
                        boolean hasData = responseData.getBoolean("hasData");
                        if (hasData) {
                            ll_addr_Info_left.setVisibility(View.VISIBLE);
                            tv_create_addr.setVisibility(View.GONE);
                            // Stored so that a later createOrder sends this address id.
                            addrId = responseData.getString("userAddressId");
                            tvBuyerName.setText(responseData.getString("consignee"));
                            tvBuyerAddress.setText(responseData.getString("region") + " " + responseData.getString("detailedAddress"));
                            tvBuyerTel.setText(responseData.getString("contactNumber"));
                        } else {
                            ll_addr_Info_left.setVisibility(View.GONE);
                            tv_create_addr.setVisibility(View.VISIBLE);
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }

            } else if ("/order/createOrder".equals(flg)) {
                try {
                    if (jsonResult.getInt("status") == 1) {
                        // getString throws JSONException when orderId is absent, so the success
                        // dialog appears only for replies that include it.
                        jsonResult.getString("orderId");
                        View viewDialog = LayoutInflater.from(getApplicationContext())
                                .inflate(R.layout.dialog_with_img_layout, null);
                        TextView tvInDialog = (TextView) viewDialog
                                .findViewById(R.id.tv_in_dialog);
                        tvInDialog.setText(getResources().getString(R.string.make_order_success));
                        new AlertDialog.Builder(this)
                                .setView(viewDialog)
                                .setPositiveButton(getResources().getString(R.string.tourist_tip_button),
                                        new DialogInterface.OnClickListener() {
                                            public void onClick(DialogInterface dialog, int which) {
                                                dialog.dismiss();
                                                // Confirming the dialog turns the submit button into
                                                // continue shopping, which changes how onClick
                                                // handles the next press.
                                                shop_submit_button.setText(R.string.goon_shoping);
                                                clickType = "GOONSHOPING";
                                            }
                                        }
                                )
                                .show();
                    } else {
                        // On failure, statusCode is mapped through ErrorsMap to a string resource
                        // id for the toast text.
                        int statusCode = jsonResult.getInt("statusCode");
                        Toast.makeText(this, getResources().getString(ErrorsMap.getInstance().get(statusCode)), Toast.LENGTH_LONG).show();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        } catch (Exception e) {
            EmptyUtils.saveCrashInfoToSdCard(e);
        }
    }
}
