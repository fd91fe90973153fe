/*
 * Shows an existing delivery address, filled in from the launching Intent's extras, and lets the
 * user change or delete it. initButton binds the views and copies the extras into the fields. The
 * submit button strips spaces, checks that each of the four text fields is non-empty and sends a
 * modify request. The title-bar action opens a confirmation dialog whose positive button calls
 * delete. Both requests carry the accessToken from the loginInfo preferences and the userAddressId
 * extra, and onCallBack tells them apart by the path string passed as the task's last argument
 * before showing a toast and closing the screen.
 */
package com.norvovex.app.hro;

import android.app.AlertDialog;
import android.content.ContentResolver;
import android.content.DialogInterface;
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
 * Serves as its own click, toggle and request-callback listener, so the views and both network
 * tasks all report back to this instance.
 */
public class ProductAddressEdit extends BaseActivity implements View.OnClickListener, OnCallBackListener,CompoundButton.OnCheckedChangeListener {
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
     * Its checked state drives isDefault through onCheckedChanged.
     */
    private ToggleButton tbtn_default;

    private ImageView Contacts;

    // 用来存储用户信息
    private SharedPreferences spUserInfo;

    /**
     * Exceptions during setup are handed to EmptyUtils.saveCrashInfoToSdCard and not rethrown, so
     * a failure here leaves a partly built screen in place.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        try{
            super.onCreate(savedInstanceState);
            // 初始化布局
            setContent(R.layout.activity_product_address_edit);
            // 初始化活动名
            setTitle(R.string.title_product_address_edit);
            // 初始化按钮
            initButton();
            // The right title-bar action does not delete at once: it opens the confirmation
            // dialog, and only that dialog's positive button reaches delete.
            setRight(R.string.address_delete, new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    dialog();
                }
            });
        }catch (Exception e){
            EmptyUtils.saveCrashInfoToSdCard(e);
        }
    }

    /**
     * Must run after setContent so findViewById finds the views. Every value is read from
     * getIntent().getExtras(), so launching without extras throws into the catch and leaves the
     * fields empty.
     */
    public void initButton() {
        try{
            Contacts = (ImageView) findViewById(R.id.Contacts);
            Contacts.setOnClickListener(this);

            btn_submit = (Button) findViewById(R.id.btn_submit);
            btn_submit.setOnClickListener(this);

            product_Receiver = (EditText) findViewById(R.id.product_Receiver);
            product_phone = (EditText) findViewById(R.id.product_phone);
            product_address = (EditText) findViewById(R.id.product_address);
            product_address_details = (EditText) findViewById(R.id.product_address_details);
            tbtn_default = (ToggleButton) findViewById(R.id.tbtn_default);
            // The listener is registered before the extras are applied, so the setChecked calls
            // below also run onCheckedChanged and keep isDefault in step with the toggle.
            tbtn_default.setOnCheckedChangeListener(this);

            // 获取传递参数
            consignee = getIntent().getExtras().getString("consignee");
            contactNumber = getIntent().getExtras().getString("contactNumber");
            region = getIntent().getExtras().getString("region");
            detailedAddress = getIntent().getExtras().getString("detailedAddress");
            isDefault = getIntent().getExtras().getString("isDefault");

            // 设置传递参数信息
            product_Receiver.setText(consignee);
            product_phone.setText(contactNumber);
            product_address.setText(region);
            product_address_details.setText(detailedAddress);

            // A default address is shown checked and disabled, so the flag cannot be cleared on
            // this screen. Any value other than "1" or "0", including a missing extra, leaves the
            // toggle as the layout defines it.
            if ("1".equals(isDefault)) {
                tbtn_default.setChecked(true);
                tbtn_default.setEnabled(false);
            } else if ("0".equals(isDefault)) {
                tbtn_default.setChecked(false);
            }
        }catch (Exception e){
            EmptyUtils.saveCrashInfoToSdCard(e);
        }
    }

    /**
     *  发送删除收货地址请求
     */
    public void delete() {
        // Sends only the token and the address id. The reply reaches onCallBack under the
        // deleteAddress path.
        try{
            JSONObject json = new JSONObject();
            //获取登陆用户信息
            spUserInfo = getSharedPreferences("loginInfo", MODE_PRIVATE);
            String accessToken = spUserInfo.getString("accessToken", "");
            // The id is always read from the launching Intent, not from a field, so the request
            // targets the address the screen was opened for.
            String userAddressId = getIntent().getExtras().getString("userAddressId");
            try {
                json.put("accessToken", accessToken);
                json.put("userAddressId", userAddressId);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            // The path string is also passed as the last argument, and onCallBack compares its flg
            // against these path strings to tell the replies apart.
            CommonAsynTask cat = new CommonAsynTask(this, "/appUser/deleteAddress", json, this, "/appUser/deleteAddress");
            cat.execute();
        }catch (Exception e){
            EmptyUtils.saveCrashInfoToSdCard(e);
        }
    }

    /**
     * 对话框显示删除收货地址
     */
    private void dialog() {
        try{
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setMessage(getResources().getString(R.string.sure_delete_address));
            builder.setTitle(getResources().getString(R.string.tip));
            builder.setPositiveButton(getResources().getString(R.string.confirm), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                    delete();
                }
            });
            // Cancel only dismisses the dialog, and no request is sent.
            builder.setNegativeButton(getResources().getString(R.string.cancel), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();

                }
            });
            builder.create().show();
        }catch (Exception e){
            EmptyUtils.saveCrashInfoToSdCard(e);
        }
    }

    @Override
    public void onClick(View v) {
        try{
            int id = v.getId();
            switch (id) {
                case R.id.btn_submit:
                    // 这里修改实收地址信息
                    JSONObject json = new JSONObject();

                    // Every space is removed, not only the outer ones, so "Room 5 B" is sent as
                    // "Room5B". A field holding only spaces becomes empty and fails the checks
                    // below.
                    consignee = product_Receiver.getText().toString().replace(" ", "");
                    contactNumber = product_phone.getText().toString().replace(" ", "");
                    region = product_address.getText().toString().replace(" ", "");
                    detailedAddress = product_address_details.getText().toString().replace(" ", "");

                    // The checks run in field order and break out of the switch at the first empty
                    // field, so only one toast appears and no request is sent.
                    if (EmptyUtils.isEmpty(consignee)) {
                        Toast.makeText(this, getResources().getString(R.string.format_consignee), Toast.LENGTH_SHORT).show();
                        break;
                    }

                    if (EmptyUtils.isEmpty(contactNumber)) {
                        Toast.makeText(this, getResources().getString(R.string.format_contactNumber), Toast.LENGTH_SHORT).show();
                        break;
                    }

                    if (EmptyUtils.isEmpty(region)) {
                        Toast.makeText(this, getResources().getString(R.string.format_region), Toast.LENGTH_SHORT).show();
                        break;
                    }

                    if (EmptyUtils.isEmpty(detailedAddress)) {
                        Toast.makeText(this, getResources().getString(R.string.format_detailedAddress), Toast.LENGTH_SHORT).show();
                        break;
                    }

                    //获取登陆用户信息
                    spUserInfo = getSharedPreferences("loginInfo", MODE_PRIVATE);
                    // A missing token is sent as an empty string.
                    String accessToken = spUserInfo.getString("accessToken", "");
                    // Unlike the add screen, the modify request also carries the address id from
                    // the Intent.
                    String userAddressId = getIntent().getExtras().getString("userAddressId");

                    try {
                        json.put("accessToken", accessToken);
                        json.put("userAddressId", userAddressId);
                        json.put("consignee", consignee);
                        json.put("contactNumber", contactNumber);
                        json.put("region", region);
                        json.put("detailedAddress", detailedAddress);
                        // Holds the value the toggle last set; if the toggle never changed, it
                        // keeps the value taken from the extra.
                        json.put("isDefault", isDefault);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    CommonAsynTask cat = new CommonAsynTask(this, "/appUser/modifyAddress", json, this, "/appUser/modifyAddress");
                    cat.execute();
                    break;
                // Request code 0 is never checked in onActivityResult, which treats any returned
                // data as a contact pick.
                case R.id.Contacts:
                    // 从通讯录选择联系人
                    startActivityForResult(new Intent(Intent.ACTION_PICK, ContactsContract.Contacts.CONTENT_URI), 0);
                    break;
            }
        }catch (Exception e){
            EmptyUtils.saveCrashInfoToSdCard(e);
        }
    }

    /**
     * Reads the picked contact's display name and id, then queries the phone table for rows with
     * that contact id.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        try{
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
                // Each phone row overwrites contactNumber and both fields, so a contact with three
                // numbers ends up showing the last one returned. A contact with no numbers leaves
                // both fields' text unchanged, although the consignee variable has already been
                // updated.
                while (phone.moveToNext()) {
                    contactNumber = phone.getString(phone
                            .getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER));
                    product_Receiver.setText(consignee);
                    product_phone.setText(contactNumber);
                }
                phone.close();
            }
        }catch (Exception e){
            EmptyUtils.saveCrashInfoToSdCard(e);
        }
    }

    /**
     * Maps the toggle to the "1" or "0" string that the modify request sends as isDefault.
     */
    @Override
    public void onCheckedChanged(CompoundButton arg0, boolean isChecked) {
        try{
            if (isChecked) {
                isDefault = "1";
            } else {
                isDefault = "0";
            }
        }catch (Exception e){
            EmptyUtils.saveCrashInfoToSdCard(e);
        }
    }

    /**
     * A matching tag shows a success toast and closes the screen without reading jsonResult. Any
     * other tag does nothing.
     */
    @Override
    public void onCallBack(JSONObject jsonResult, String flg) {
        try{
            if ("/appUser/modifyAddress".equals(flg)) {
                Toast.makeText(this, getResources().getString(R.string.modify_success), Toast.LENGTH_SHORT).show();
                closeActivity(ProductAddressEdit.class);
            } else if ("/appUser/deleteAddress".equals(flg)) {
                Toast.makeText(this, getResources().getString(R.string.delete_success), Toast.LENGTH_SHORT).show();
                closeActivity(ProductAddressEdit.class);
            }
        }catch (Exception e){
            EmptyUtils.saveCrashInfoToSdCard(e);
        }
    }
}
