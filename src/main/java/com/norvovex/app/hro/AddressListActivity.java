/*
 * Shows the current user's shipping addresses, fetched from a web API, and lets the user pick one
 * for an order, edit one or add a new one. Each onResume calls initDatas, which posts the access
 * token through CommonAsynTask. The reply arrives in onCallBack, which rebuilds the shared list
 * field and a fresh adapter over it, or shows the no-address image when the result is empty.
 * Tapping a row reads that same list and returns the chosen address to ConfirmOrderActivity in a
 * Bundle. The adapter's edit icon opens ProductAddressEdit with the row's fields, and the
 * new-address button opens ProductAddressNew.
 */
package com.norvovex.app.hro;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.norvovex.app.common.BaseActivity;
import com.norvovex.app.hro.asyntask.CommonAsynTask;
import com.norvovex.app.hro.entities.ShippingAddressListItem;
import com.norvovex.app.hro.listener.OnCallBackListener;
import com.norvovex.app.utils.UserUtils;
import com.norvovex.app.utils.ohs.EmptyUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AddressListActivity extends BaseActivity implements
        View.OnClickListener, OnCallBackListener, AdapterView.OnItemClickListener {

    /**
     * Stays null until the first successful address reply, and is replaced on each later success;
     * onItemClick reads rows from it by position.
     */
    private List<ShippingAddressListItem> list;
    private ListView lvShippingAddress;
    private AddressListActivityAdapter saAdapter;
    private Button btnNewAddress;
    private ImageView imgNoAddr;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
	try {
	    super.onCreate(savedInstanceState);
	    setTitle(R.string.orderAddress);
	    setContent(R.layout.activity_address_list);

	    initUI();
	} catch (Exception e) {
	    // Any failure during setup is written out through saveCrashInfoToSdCard instead of being
	    // rethrown, so the screen may open with its views unbound.
	    EmptyUtils.saveCrashInfoToSdCard(e);
	}
    }

    /**
     * 画面の部品を初期化します
     */
    public void initUI() {
	try {
	    // 新規住所追加
	    btnNewAddress = hro.getButton(R.id.btn_new_address);
	    btnNewAddress.setOnClickListener(this);

	    // アドレスのリスト
	    lvShippingAddress = hro.getListView(R.id.lv_shipping_address);
	    lvShippingAddress.setOnItemClickListener(this);

	    imgNoAddr = hro.getImageView(R.id.iv_has_no_addr);
	    // The empty-state image starts hidden and is shown only after a successful reply with zero
	    // addresses.
	    imgNoAddr.setVisibility(View.GONE);

	} catch (Exception e) {
	    EmptyUtils.saveCrashInfoToSdCard(e);
	}
    }

    @Override
    protected void onResume() {
	try {
	    super.onResume();

	    // Reloading here rather than in onCreate refreshes the list each time the screen returns
	    // to the front, for example after the new or edit screen closes.
	    initDatas();
	} catch (Exception e) {
	    EmptyUtils.saveCrashInfoToSdCard(e);
	}

    }

    /**
     * 必要なデータを初期化してバインドします<br>
     * 現在の携帯端末に登録されている配送先住所の情報をリスト表示します<br>
     * WebAPIで現在使用者の配送先住所情報を取得します
     */
    public void initDatas() {

	try {
	    // The shown list stays until a successful reply makes a fresh one, so rows tapped before
	    // the reply, or after a failed one, are still in it.
	    String token = new UserUtils(getApplicationContext()).getProperty("loginInfo","accessToken");
	    JSONObject addJson = new JSONObject();
	    try {
		addJson.put("accessToken", token);
		// The last argument is the same path string that onCallBack compares flg against to pick
		// the reply branch.
		CommonAsynTask cat = new CommonAsynTask(this,
			"/appUser/getAddressList", addJson, this,
			"/appUser/getAddressList");
		cat.execute();
	    } catch (JSONException e) {
		e.printStackTrace();
	    }
	} catch (Exception e) {
	    EmptyUtils.saveCrashInfoToSdCard(e);
	}

    }

    /**
     * リスナクリックのリスナ<br>
     * クリック部品によって処理を分岐します<br>
     * <ul>
     * <li>btnNewAddress：新規住所追加</li>
     * </ul>
     */
    @Override
    public void onClick(View v) {

	try {
	    int id = v.getId();
	    switch (id) {
	    	case R.id.btn_new_address:
	    		openActivity(ProductAddressNew.class);
	    		break;
	    }
	} catch (Exception e) {
	    EmptyUtils.saveCrashInfoToSdCard(e);
	}
    }

    /**
     * 項目リスナクリックのリスナ<br>
     * クリックした部品の配送先住所は注文に使います<br>
     * 注文画面に遷移します
     */
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position,
	    long id) {

	try {
	    Bundle bundle = new Bundle();
	    // The keys AddrName, AddrRegion, AddrDetail, AddrPhone and AddressId are the names the
	    // receiving order screen reads; position indexes the list that the current adapter was
	    // built from.
	    bundle.putString("AddrName", list.get(position).getCusName());
	    bundle.putString("AddrRegion", list.get(position).getRegin());
	    bundle.putString("AddrDetail", list.get(position).getAddress());
	    bundle.putString("AddrPhone", list.get(position).getPhoneNum());
	    bundle.putString("AddressId", list.get(position).getAddressId());

	    // Bundle --> Activity;そしてActivityに返す
	    backToActivity(ConfirmOrderActivity.class, bundle);
	} catch (Exception e) {
	    EmptyUtils.saveCrashInfoToSdCard(e);
	}
    }

    @Override
    public void onCallBack(JSONObject jsonResult, String flg) {
	try {

	    // Replies are told apart only by flg, so every request made with this activity as listener
	    // must use one of these two strings to be handled.
	    if ("/appUser/getAddressList".equals(flg)) {
	    	try {
	    		// A status other than 1 leaves the list, adapter and visibility unchanged; a
	    		// missing status throws JSONException, which is printed and ignored.
	    		if (jsonResult.getInt("status") == 1) {
			    	list = new ArrayList<ShippingAddressListItem>();
			    	JSONArray retArray = jsonResult
	    	    			.getJSONArray("result");
	    	    	int length = retArray.length();
	    	    	// For example, a result of [] gives length 0, so the list is hidden and the
	    	    	// no-address image is shown.
	    	    	if (length != 0) {
	    	    	    imgNoAddr.setVisibility(View.GONE);
		    	    lvShippingAddress.setVisibility(View.VISIBLE);
		    	    for (int i = 0; i < length; i++) {
		    	    	ShippingAddressListItem addrInfo = new ShippingAddressListItem();
		    	    	addrInfo.setRegin(retArray.getJSONObject(i).getString("region"));
	    	    	    addrInfo.setCusName(retArray.getJSONObject(i).getString("consignee"));
	    	    	    addrInfo.setAddress(retArray.getJSONObject(i).getString("detailedAddress"));
	    	    	    addrInfo.setIsDefault(retArray.getJSONObject(i).getString("isDefault"));
	    	    	    // Only the phone number is trimmed; every other field is stored exactly as
	    	    	    // received.
	    	    	    addrInfo.setPhoneNum(retArray.getJSONObject(i).getString("contactNumber").trim());
	    	    	    addrInfo.setAddressId(retArray.getJSONObject(i).getString("userAddressId"));
	    	    	    
		    	    	list.add(addrInfo);
		    	    }
		    		// The new adapter shares the new list instance, so rows on screen and
		    		// onItemClick positions stay in step.
		    		saAdapter = new AddressListActivityAdapter(this, list);
		    		lvShippingAddress.setAdapter(saAdapter);
	    	    } else {
		    		lvShippingAddress.setVisibility(View.GONE);
		    		imgNoAddr.setVisibility(View.VISIBLE);
	    	    }
	    		}
	    	} catch (JSONException e) {
	    		e.printStackTrace();
	    	}
	    } else if ("/appUser/modifyAddress".equals(flg)) {
	    	try {
	    		if (jsonResult.getInt("status") == 1) {
		    		// On a successful modify reply the activity is closed through closeActivity.
		    		closeActivity(AddressListActivity.class);
	    		}
	    	} catch (JSONException e) {
	    		e.printStackTrace();
	    	}
	    }
	} catch (Exception e) {
	    EmptyUtils.saveCrashInfoToSdCard(e);
	}
    }

    /**
     * アダプタクラス<br>
     * アドレス情報などを格納する<br>
     *
     */
    public class AddressListActivityAdapter extends BaseAdapter {

	private Context context;
	private List<ShippingAddressListItem> list;

	public AddressListActivityAdapter(Context context,
		List<ShippingAddressListItem> list) {
	    this.context = context;
	    this.list = list;
	}

	@Override
	public int getCount() {
	    // Returns 0 when the list cannot be read, so the ListView shows no rows instead of
	    // failing.
	    int size = 0;
	    try {
		size = list.size();
		return size;
	    } catch (Exception e) {
		EmptyUtils.saveCrashInfoToSdCard(e);
	    }
	    return size;
	}

	@Override
	public Object getItem(int position) {
	    Object obj = null;
	    try {
		obj = list.get(position);
	    } catch (Exception e) {
		EmptyUtils.saveCrashInfoToSdCard(e);
	    }
	    return obj;
	}

	@Override
	public long getItemId(int position) {
	    // The row position doubles as its id because the items carry no numeric key.
	    return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

	    View view = null;
	    ViewHolder holder = null;
	    try {
			// A recycled row keeps its ViewHolder in its tag, so each view is looked up once per
			// inflated row rather than on every bind.
			if (convertView == null) {
			    new View(context);
			    LayoutInflater inflater = (LayoutInflater) context
				    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			    // Bind view.
			    convertView = inflater.inflate(
				    R.layout.activity_address_list_item, null);
			    holder = new ViewHolder(convertView);
			    // Attach the hold view.
			    convertView.setTag(holder);
			} else {
			    holder = (ViewHolder) convertView.getTag();
			}
			// The listener is set again on every bind because a recycled row now shows a different
			// position, and the click must read that position's item.
			holder.ivEditAddress.setOnClickListener(new View.OnClickListener() {
		
			    @Override
			    public void onClick(View v) {
			        Bundle bundle = new Bundle();
			        bundle.putString("userAddressId", list.get(position).getAddressId());
			        bundle.putString("consignee", list.get(position).getCusName());
			        bundle.putString("contactNumber", list.get(position).getPhoneNum());
			        bundle.putString("region", list.get(position).getRegin());
			        bundle.putString("detailedAddress", list.get(position).getAddress());
			        bundle.putString("isDefault", list.get(position).getIsDefault());
			        openActivity(ProductAddressEdit.class, bundle);
			    }
			});
		    holder.tvName.setText(list.get(position).getCusName());
		    holder.tvPhone.setText(list.get(position).getPhoneNum());
		    holder.tvRegion.setText(list.get(position).getRegin());
		    // Region and detail are joined with no separator; region "A" and address "B" display
		    // as "AB".
		    holder.tvAddress.setText(list.get(position).getRegin() + list.get(position).getAddress());
		    // Only the exact string "1" marks the default address; clearing the image otherwise
		    // stops a recycled row from keeping a previous row's tick.
		    if ("1".equals(list.get(position).getIsDefault())) {
		    	holder.ivAddressChoosed.setImageResource(R.drawable.tick);
		    } else {
		    	holder.ivAddressChoosed.setImageDrawable(null);
		    }
		    view = convertView;
	    } catch (Exception e) {
	    	EmptyUtils.saveCrashInfoToSdCard(e);
	    }
	    // Stays null if binding threw, since view is assigned only after every field was set.
	    return view;
	}

	/**
	 * 項目用クラス<br>
	 * 氏名、電話番号、地域、住所、既定表示、編集ボタン<br>
	 * などを格納する<br>
	 *
	 */
	class ViewHolder {
	    private ImageView ivAddressChoosed;
	    private TextView tvName;
	    private TextView tvPhone;
	    private TextView tvRegion;
	    private TextView tvAddress;
	    private ImageView ivEditAddress;

	    public ViewHolder(View convertView) {

            try {
    		// Each lookup runs once, when the row layout is first inflated.
    		ivAddressChoosed = (ImageView) convertView
    			.findViewById(R.id.iv_address_choosed);
    		tvName = (TextView) convertView
    			.findViewById(R.id.tv_address_name);
    		tvPhone = (TextView) convertView
    			.findViewById(R.id.tv_address_phone_num);
    		tvRegion = (TextView) convertView
    			.findViewById(R.id.tv_address_region);
    		tvAddress = (TextView) convertView
    			.findViewById(R.id.tv_address_detail_address);
    		ivEditAddress = (ImageView) convertView.findViewById(R.id.iv_address_edit);
            } catch (Exception e) {
    		EmptyUtils.saveCrashInfoToSdCard(e);
            }

	    }

	}

    }

}
