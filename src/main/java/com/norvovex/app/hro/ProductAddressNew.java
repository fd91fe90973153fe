/*
 * Collects a new delivery address and posts it to /appUser/addAddress. initButton binds the views
 * of the same layout the edit screen uses and registers this activity as their listener. The
 * submit button strips spaces, requires all four text fields to be non-empty, and sends them with
 * the loginInfo accessToken and the isDefault flag kept by the toggle. The contact icon starts a
 * contact pick whose result fills the receiver and phone fields. onCallBack shows a toast and
 * closes the screen when the addAddress tag comes back.
 */
package com.norvovex.app.hro;

import android.content.ContentResolver;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.view.View;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Toast;
import android.widget.ToggleButton;

import com.norvovex.app.common.BaseActivity;
import com.norvovex.app.hro.asyntask.CommonAsynTask;
import com.norvovex.app.hro.listener.OnCallBackListener;
import com.norvovex.app.utils.ohs.EmptyUtils;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 新增收货地址
 * <p/>
 * <p/>
 * 频道管理：ProductAddressNew
 * <p/>
 * 接口清单：
 * <p/>
 * 接口名称：/appUser/addAddress
 * <p/>
 * 参数清单：
 * <p/>
 * accessToken：用户唯一id
 * consignee：联系人
 * contactNumber：联系电话
 * region：所在地区
 * detailedAddress：详细地址
 * isDefault：是否默认
 */
public class ProductAddressNew extends BaseActivity implements View.OnClickListener, OnCallBackListener,
        CompoundButton.OnCheckedChangeListener {
    /**
     * 用户联系人
     */
    private String consignee;
    /**
     * 用户所在地区
     */
    private String region;
    /**
     * 用户详细地址
     */
    private String detailedAddress;
    /**
     * 用户联系方式
     */
    private String contactNumber;
    /**
     * 是否默认
     */
    private String isDefault = "0";

    private Button btn_submit;
    private EditText product_Receiver;
    private EditText product_address;
    private EditText product_address_details;
    private EditText product_phone;
    /**
     * isDefault starts as "0" and changes only through onCheckedChanged on this toggle.
     */
    private ToggleButton tbtn_default;

    private ImageView Contacts;

    // 用来存储用户信息
    private SharedPreferences spUserInfo;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Reuses the edit layout under a different title; no title-bar action is set here.
        try {
            super.onCreate(savedInstanceState);
            // 初始化布局
            setContent(R.layout.activity_product_address_edit);
            // 初始化活动名
            setTitle(R.string.title_product_address_new);
            // 初始化按钮
            initButton();
        } catch (Exception e) {
            EmptyUtils.saveCrashInfoToSdCard(e);
        }
    }

    /**
     * Nothing is filled in from the Intent, so this screen needs no extras to open.
     */
    public void initButton() {
        try {
            Contacts = (ImageView) findViewById(R.id.Contacts);
            Contacts.setOnClickListener(this);

            btn_submit = (Button) findViewById(R.id.btn_submit);
            btn_submit.setOnClickListener(this);

            product_Receiver = (EditText) findViewById(R.id.product_Receiver);
            product_phone = (EditText) findViewById(R.id.product_phone);
            product_address = (EditText) findViewById(R.id.product_address);
            product_address_details = (EditText) findViewById(R.id.product_address_details);
            tbtn_default = (ToggleButton) findViewById(R.id.tbtn_default);
            tbtn_default.setOnCheckedChangeListener(this);

        } catch (Exception e) {
            EmptyUtils.saveCrashInfoToSdCard(e);
        }
    }

    /**
     * 是否默认收货地址监听
     */
    @Override
    public void onCheckedChanged(CompoundButton arg0, boolean isChecked) {
        // The string form is what the request sends as isDefault.
        try {
            if (isChecked) {
                isDefault = "1";
            } else {
                isDefault = "0";
            }
        } catch (Exception e) {
            EmptyUtils.saveCrashInfoToSdCard(e);
        }
    }

    @Override
    public void onClick(View v) {
        try {
            int id = v.getId();
            switch (id) {
                case R.id.btn_submit:
                    // 提交新增收货地址信息
                    JSONObject json = new JSONObject();

                    // All spaces are removed, so "12 34 56" is sent as "123456". A field of only
                    // spaces becomes empty and fails the checks below.
                    consignee = product_Receiver.getText().toString().replace(" ", "");
                    contactNumber = product_phone.getText().toString().replace(" ", "");
                    region = product_address.getText().toString().replace(" ", "");
                    detailedAddress = product_address_details.getText().toString().replace(" ", "");

                    // The first empty field shows its toast and breaks out of the switch, so later
                    // fields are not checked and nothing is sent.
                    if (EmptyUtils.isEmpty(consignee)) {
                        Toast.makeText(this, getResources().getString(R.string.format_consignee), Toast.LENGTH_SHORT)
                                .show();
                        break;
                    }

                    if (EmptyUtils.isEmpty(contactNumber)) {
                        Toast.makeText(this, getResources().getString(R.string.format_contactNumber),
                                Toast.LENGTH_SHORT).show();
                        break;
                    }

                    if (EmptyUtils.isEmpty(region)) {
                        Toast.makeText(this, getResources().getString(R.string.format_region), Toast.LENGTH_SHORT)
                                .show();
                        break;
                    }

                    if (EmptyUtils.isEmpty(detailedAddress)) {
                        Toast.makeText(this, getResources().getString(R.string.format_detailedAddress),
                                Toast.LENGTH_SHORT).show();
                        break;
                    }

                    // 获取登陆用户信息
                    spUserInfo = getSharedPreferences("loginInfo", MODE_PRIVATE);
                    // With no stored token, an empty string is sent.
                    String accessToken = spUserInfo.getString("accessToken", "");

                    // No userAddressId is sent, unlike the modify request.
                    try {
                        json.put("accessToken", accessToken);
                        json.put("consignee", consignee);
                        json.put("contactNumber", contactNumber);
                        json.put("region", region);
                        json.put("detailedAddress", detailedAddress);
                        json.put("isDefault", isDefault);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    // The path string is repeated as the last argument, and onCallBack matches its
                    // flg against it.
                    CommonAsynTask cat = new CommonAsynTask(this, "/appUser/addAddress", json, this,
                            "/appUser/addAddress");
                    cat.execute();
                    break;
                // Request code 0 is not checked when the result arrives; any returned data is read
                // as a contact.
                case R.id.Contacts:
                    // 从通讯录选择联系人
                    startActivityForResult(new Intent(Intent.ACTION_PICK, ContactsContract.Contacts.CONTENT_URI), 0);
                    break;
            }
        } catch (Exception e) {
            EmptyUtils.saveCrashInfoToSdCard(e);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        try {
            super.onActivityResult(requestCode, resultCode, data);
            // Without returned data, the fields keep their current text.
            if (data != null) {
                ContentResolver contentResolver = getContentResolver();
                Uri contactData = data.getData();
                @SuppressWarnings("deprecation")
                Cursor cursor = managedQuery(contactData, null, null, null, null);
                cursor.moveToFirst();
                consignee = cursor.getString(cursor.getColumnIndex("display_name"));
                String contactId = cursor.getString(cursor.getColumnIndex("_id"));
                Cursor phone = contentResolver.query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI, null,
                        ContactsContract.CommonDataKinds.Phone.CONTACT_ID + " = ?", new String[]{contactId}, null);
                // Each phone row overwrites the phone field, so the last number returned for the
                // contact is the one shown. With no phone rows, neither field's text changes.
                while (phone.moveToNext()) {
                    contactNumber = phone.getString(phone.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER));
                    product_Receiver.setText(consignee);
                    product_phone.setText(contactNumber);
                }
                phone.close();
            }
        } catch (Exception e) {
            EmptyUtils.saveCrashInfoToSdCard(e);
        }
    }

    /**
     * Only the addAddress tag is handled. It shows a success toast and closes the screen without
     * reading jsonResult.
     */
    @Override
    public void onCallBack(JSONObject jsonResult, String flg) {
        try {
            if ("/appUser/addAddress".equals(flg)) {
                Toast.makeText(this, getResources().getString(R.string.add_success), Toast.LENGTH_SHORT).show();
                closeActivity(ProductAddressNew.class);
            }
        } catch (Exception e) {
            EmptyUtils.saveCrashInfoToSdCard(e);
        }
    }
}
