/*
 * Shows the signed-in user's available service items, grouped by customer, as a list whose rows
 * each hold a nested child list. Each resume posts the stored access token to the item-list
 * endpoint through CommonAsynTask, and onCallBack parses the JSON result into ServiceItem rows
 * with Item children, replacing the outer adapter's contents. ListAdapter binds each customer row
 * and sizes its nested ListView to fit all of its children, while ChildListAdapter picks names by
 * app language and sends a tap either to the work progress screen or to the service form. Both
 * paths write the shared bundle field before opening the next activity, and exceptions in
 * lifecycle and handler methods are passed to EmptyUtils.saveCrashInfoToSdCard instead of being
 * thrown.
 */
package com.norvovex.app.hro;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.norvovex.app.classes.EXPGroup;
import com.norvovex.app.common.BaseActivity;
import com.norvovex.app.hro.asyntask.CommonAsynTask;
import com.norvovex.app.hro.listener.OnCallBackListener;
import com.norvovex.app.utils.ErrorsMap;
import com.norvovex.app.utils.GetAppInfo;
import com.norvovex.app.utils.UserUtils;
import com.norvovex.app.utils.ohs.EmptyUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 服务分页
 */
public class ServicesActivity extends BaseActivity implements
		OnCallBackListener {

	/**
	 * Set by onCallBack for each parsed customer: hidden when the customer has an "items" key and
	 * shown when it lacks one, so the last customer in the result decides its final state.
	 */
	private TextView tv_noservice;

	/**
	 * Outer list adapter, filled only by onCallBack, which clears it before each refill.
	 */
	private ListAdapter adapter;
	private ListView expListView;
	/**
	 * Filled once by createGroupList with a single key that holds three fixed entries.
	 */
	private Map<String, List<EXPGroup>> groups;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		try {
			super.onCreate(savedInstanceState);
			setContent(R.layout.activity_services);
			setTitle(R.string.title_activity_services);
			// initUI creates the adapter and looks up tv_noservice; onCallBack needs both of them
			// later, after onResume starts the request.
			initUI();
			initExp();
		} catch (Exception e) {
			EmptyUtils.saveCrashInfoToSdCard(e);
		}
	}

	@Override
	public void initValue() {
		try {
			super.initValue();
		} catch (Exception e) {
			EmptyUtils.saveCrashInfoToSdCard(e);
		}
	}

	@Override
	public void initWidget() {
		try {
			super.initWidget();
			// The right-hand action, labelled with the worklist string, opens WorkListActivity.
			this.setRight(R.string.worklist, new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// 显示 worklist 画面
					ServicesActivity.this.openActivity(WorkListActivity.class);
				}
			});
		} catch (Exception e) {
			EmptyUtils.saveCrashInfoToSdCard(e);
		}
	}

	// 初始化
	private void initExp() {
		try {
			createGroupList();
		} catch (Exception e) {
			EmptyUtils.saveCrashInfoToSdCard(e);
		}
	}

	// 分组单位 部品
	private void createGroupList() {
		try {
			groups = new HashMap<String, List<EXPGroup>>();

			List<EXPGroup> g = new ArrayList<EXPGroup>();
			g.add(new EXPGroup("abc", "九潮云"));
			g.add(new EXPGroup("def", "迷走"));
			g.add(new EXPGroup("ghi", "开弈"));

			groups.put("sss", g);
		} catch (Exception e) {
			EmptyUtils.saveCrashInfoToSdCard(e);
		}
	}

	/**
	 * Shared by both click paths in ChildListAdapter, and replaced with a new Bundle on each tap,
	 * so it only ever holds the extras of the latest navigation.
	 */
	private Bundle bundle;

	// 初始化选项
	private void initUI() {
		try {
			// Because a text view id is given, super.getView inflates services_item and writes the
			// item's toString into txtName; ListAdapter.getView then overwrites that text with
			// customerName.
			adapter = new ListAdapter(this, R.layout.services_item,
					R.id.txtName);
			this.expListView = (ListView) findViewById(R.id.elv_services);
			expListView.setAdapter(adapter);

			expListView.setFocusable(false);

			tv_noservice = hro.getTextView(R.id.tv_noservice);
		} catch (Exception e) {
			EmptyUtils.saveCrashInfoToSdCard(e);
		}
	}

	/**
	 * This method converts dp unit to equivalent pixels, depending on device
	 * density.
	 * 
	 * @param pixels
	 *            A value in dp (density independent pixels) unit. Which we need
	 *            to convert into pixels
	 * @return An int value to represent px equivalent to dp depending on
	 *         device density, or 0 on failure
	 */
	public int getDipsFromPixel(float pixels) {
		// Get the screen's density scale
		try {
			// The cast truncates, so adding 0.5 rounds non-negative results to the nearest pixel:
			// 15dp at density 1.5 gives 22.5 + 0.5 = 23.0, so 23; 10dp at density 2.0 gives 20.5,
			// so 20.
			final float scale = this.getResources().getDisplayMetrics().density;
			// Convert the dps to pixels, based on density scale
			return (int) (pixels * scale + 0.5f);
		} catch (Exception e) {
			EmptyUtils.saveCrashInfoToSdCard(e);
		}
		return 0;
	}

	@Override
	protected void onResume() {
		try {
			super.onResume();
			// Fetching in onResume rather than onCreate reloads the list every time the user comes
			// back from a screen this activity opened.
			initList();

		} catch (Exception e) {
			EmptyUtils.saveCrashInfoToSdCard(e);
		}

	}

	/**
	 * Reads the access token saved under "loginInfo" and posts it with the empty flag, so the
	 * reply reaches onCallBack on this activity. A JSONException can only come from put and is
	 * just printed, with no request sent.
	 */
	private void initList() {
		try {
			String accessToken = new UserUtils(getApplicationContext())
					.getProperty("loginInfo", "accessToken");
			JSONObject data = new JSONObject();
			try {
				data.put("accessToken", accessToken);
				CommonAsynTask tat = new CommonAsynTask(context,
						"/appUser/getAvailableItemList", data, this, "");
				tat.execute();
			} catch (JSONException e) {
				e.printStackTrace();
			}
		} catch (Exception e) {
			EmptyUtils.saveCrashInfoToSdCard(e);
		}
	}

	/**
	 * Both enable checks return false, so outer rows cannot be selected or clicked; taps only act
	 * through the listeners that ChildListAdapter sets on child rows.
	 */
	public class ListAdapter extends ArrayAdapter<ServiceItem> {
		public ListAdapter(Context context, int resource, int textViewResourceId) {
			super(context, resource, textViewResourceId);
		}

		@Override
		public boolean areAllItemsEnabled() {
			return false;
		}

		@Override
		public boolean isEnabled(int position) {
			return false;
		}

		@SuppressLint("NewApi")
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			try {
				View v = super.getView(position, convertView, parent);
				ServiceItem item = getItem(position);

				TextView txtName = (TextView) v.findViewById(R.id.txtName);
				txtName.setText(item.customerName);

				ListView childList = (ListView) v.findViewById(R.id.childList);

				List<Item> list = item.childList;

				// A new child adapter is built on every bind, so a recycled row view never keeps
				// the children of the customer it showed before.
				ChildListAdapter adapter = new ChildListAdapter(
						getApplicationContext(), R.layout.services_child_item,
						R.id.txtName1);

				childList.setAdapter(adapter);

				for (Item item2 : list) {
					adapter.add(item2);
				}
				// 计算子列表的总高度
				int totalheight = 0;
				// measure(0, 0) passes an unspecified MeasureSpec, so each child reports its
				// natural height. Summing these heights lets the nested ListView be tall enough to
				// show every child row without scrolling inside the outer row.
				for (int i = 0; i < adapter.getCount(); i++) {
					View childv = adapter.getView(i, null, childList);
					childv.measure(0, 0);
					totalheight += childv.getMeasuredHeight();
				}
				ViewGroup.LayoutParams params = childList.getLayoutParams();
				// Dividers sit only between rows, so there is one fewer than the row count (none
				// without rows). For example, 3 rows of 48px with a 1px divider give 144 + 2 = 146px.
				params.height = totalheight
						+ (childList.getDividerHeight() * Math.max(adapter.getCount() - 1, 0));
				childList.setLayoutParams(params);
				return v;
			} catch (Exception e) {
				EmptyUtils.saveCrashInfoToSdCard(e);
			}
			// Reached only after an exception is logged, in which case the row has no view.
			return null;
		}

	}

	/**
	 * One customer row built by onCallBack; after parsing, childList is never null, though it
	 * stays empty when the response has no "items" key.
	 */
	class ServiceItem {
		public String customerName;
		public String customerNo;
		public List<Item> childList;
	}

	/**
	 * One child entry: the c-, e- and t-prefixed names are chosen by language in ChildListAdapter,
	 * and progressItemId is empty unless the response carried "processingItemId".
	 */
	class Item {
		public String cItemName;

		public String tItemTypeName;

		public String tItemName;

		public String customerNo;

		public String eItemName;

		public String eItemTypeName;

		public String cItemTypeName;

		public String itemId;

		public String itemTypeId;

		public String progressItemId;

	}

	@Override
	protected void onDestroy() {
		try {
			super.onDestroy();
		} catch (Exception e) {
			EmptyUtils.saveCrashInfoToSdCard(e);
		}

	}

	@Override
	public void onCallBack(JSONObject jsonResult, String flg) {
		try {
			JSONObject responseData = jsonResult;
			try {
				// Both keys are required; if either is missing the JSONException is printed and
				// the list is left as it was.
				int status = responseData.getInt("status");
				int statusCode = responseData.getInt("statusCode");

				// Status 0 shows the string that ErrorsMap maps from statusCode and keeps the
				// current rows; status values other than 0 and 1 change nothing.
				if (status == 0) {
					Toast.makeText(
							getApplicationContext(),
							getResources().getString(
									ErrorsMap.getInstance().get(statusCode)),
							Toast.LENGTH_SHORT).show();
				} else if (status == 1) {
					JSONArray data = responseData.getJSONArray("result");
					// Clearing first stops each resume from appending a second copy of every row.
					adapter.clear();
					for (int i = 0; i < data.length(); i++) {
						JSONObject obj = data.getJSONObject(i);
						ServiceItem item = new ServiceItem();
						item.customerName = obj.getString("customerName");
						item.childList = new ArrayList<Item>();
						item.customerNo = obj.getString("customerNo");

						if (obj.has("items")) {
							tv_noservice.setVisibility(View.GONE);
							JSONArray childItems = obj.getJSONArray("items");
							for (int j = 0; j < childItems.length(); j++) {
								JSONObject childobj = childItems
										.getJSONObject(j);
								Item childItem = new Item();
								// Every child field except processingItemId is read with
								// getString, so one missing key throws. Parsing stops there, the
								// current customer is never added, and the customers added before
								// it stay in the list.
								childItem.cItemName = childobj
										.getString("cItemName");

								childItem.tItemTypeName = childobj
										.getString("tItemTypeName");

								childItem.tItemName = childobj
										.getString("tItemName");

								childItem.customerNo = childobj
										.getString("customerNo");

								childItem.eItemName = childobj
										.getString("eItemName");

								childItem.eItemTypeName = childobj
										.getString("eItemTypeName");

								childItem.cItemTypeName = childobj
										.getString("cItemTypeName");

								childItem.itemId = childobj.getString("itemId");

								childItem.itemTypeId = childobj
										.getString("itemTypeId");

								// The empty default is what ChildListAdapter treats as having no
								// item in progress.
								childItem.progressItemId = "";
								if (childobj.has("processingItemId")) {
									childItem.progressItemId = childobj
											.getString("processingItemId");

								}

								item.childList.add(childItem);
							}
							// An empty items array gets a placeholder child. The noservicedata
							// text is copied into the c, t and e names so every language shows it,
							// and itemId "nodata" makes taps on it do nothing.
							if (childItems.length() == 0) {
								Item childItem = new Item();
								childItem.cItemName = getResources().getString(
										R.string.noservicedata);

								childItem.tItemTypeName = "";

								childItem.tItemName = childItem.cItemName;

								childItem.customerNo = "";

								childItem.eItemName = childItem.cItemName;

								childItem.eItemTypeName = "";

								childItem.cItemTypeName = "";

								childItem.itemId = "nodata";

								childItem.itemTypeId = "";

								childItem.progressItemId = "";
								item.childList.add(childItem);
							}
						} else {
							// The customer is still added below, but with an empty child list.
							tv_noservice.setVisibility(View.VISIBLE);
						}
						adapter.add(item);
					}
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		} catch (Exception e) {
			EmptyUtils.saveCrashInfoToSdCard(e);
		}

	}

	/**
	 * Binds the children of one customer row and gives each bound row a click listener that
	 * chooses the next screen.
	 */
	public class ChildListAdapter extends ArrayAdapter<Item> {

		public ChildListAdapter(Context context, int resource,
				int textViewResourceId) {
			super(context, resource, textViewResourceId);
		}

		@Override
		public View getView(final int position, View convertView,
				ViewGroup parent) {
			try {
				View view = super.getView(position, convertView, parent);
				final Item item = getItem(position);

				TextView tv1 = (TextView) view.findViewById(R.id.txtName1);
				tv1.setTextColor(Color.BLACK);
				TextView tv2 = (TextView) view.findViewById(R.id.txtName2);
				TextView tv_item_id = (TextView) view
						.findViewById(R.id.tv_itemid);
				// The progress id is written into the row's tv_itemid so the click listener reads
				// it back from the tapped view.
				tv_item_id.setText(item.progressItemId);
				if (!"".equals(item.progressItemId)) {
					ImageView iv_ing = (ImageView) view
							.findViewById(R.id.iv_ing);
					iv_ing.setBackgroundResource(R.drawable.ing);
				}
				String language = GetAppInfo.getLanguage();

				String itemName;
				String ItemTypeName;
				// "zh" selects the c-prefixed names and "en" the e-prefixed ones. Every other
				// language uses the t-prefixed names.
				if (language.equals("zh")) {
					itemName = item.cItemName;
					ItemTypeName = item.cItemTypeName;
				} else if (language.equals("en")) {
					itemName = item.eItemName;
					ItemTypeName = item.eItemTypeName;
				} else {
					itemName = item.tItemName;
					ItemTypeName = item.tItemTypeName;
				}

				tv1.setText(itemName);
				tv2.setText(ItemTypeName);

				// These are copied into final locals so the anonymous listener can capture them.
				final String customeNo = item.customerNo;
				final String itemId = item.itemId;
				final String title = itemName;
				view.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View arg0) {
						TextView tv_progressitemid = (TextView) arg0
								.findViewById(R.id.tv_itemid);
						if (!"".equals(String
								.valueOf(tv_progressitemid.getText()))) {
							// 传递待办项ID与状态
							bundle = new Bundle();
							bundle.putSerializable("todoItemId", String
									.valueOf(tv_progressitemid.getText()));
							bundle.putSerializable("status", "0");

							ServicesActivity.this.openActivity(
									WorkProgressActivity.class, bundle);

						} else {
							// 当item不为nodata时 跳转页面
							if (!"nodata".equals(item.itemId)) {
								Redirect(customeNo, itemId, title);
							}
						}
					}
				});

				return view;
			} catch (Exception e) {
				EmptyUtils.saveCrashInfoToSdCard(e);
			}
			return null;
		}

		/**
		 * 跳转到服务表单页面
		 */
		private void Redirect(String customeNo, String itemId, String title) {
			try {
				// ServiceFormActivity receives customerNo, itemId and the localized item name as
				// title.
				bundle = new Bundle();
				bundle.putString("customerNo", customeNo);
				bundle.putString("itemId", itemId);
				bundle.putString("title", title);

				ServicesActivity.this.openActivity(ServiceFormActivity.class,
						bundle);
			} catch (Exception e) {
				EmptyUtils.saveCrashInfoToSdCard(e);
			}

		}
	}

}
