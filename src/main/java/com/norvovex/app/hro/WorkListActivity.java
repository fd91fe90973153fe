/*
 * Lists the signed-in user's submitted work items and opens the progress screen for a tapped one.
 * On each resume, mlistInfo is emptied and loadData posts the saved access token to the
 * progress-list endpoint. The reply arrives in onCallBack, which turns each JSON item into a
 * WorkListInfo and appends it to mlistInfo. That is the same list the ContentLvAdapter created in
 * updateviews reads by position. A tapped row passes its id and status key, read back from the
 * row's own views, to WorkProgressActivity.
 */
package com.norvovex.app.hro;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.norvovex.app.common.BaseActivity;
import com.norvovex.app.common.BaseLvAdapter;
import com.norvovex.app.hro.asyntask.CommonAsynTask;
import com.norvovex.app.hro.entities.WorkListInfo;
import com.norvovex.app.hro.listener.OnCallBackListener;
import com.norvovex.app.utils.ErrorsMap;
import com.norvovex.app.utils.GetAppInfo;
import com.norvovex.app.utils.ohs.EmptyUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class WorkListActivity extends BaseActivity implements View.OnClickListener,
		OnCallBackListener {
	/**
	 * onCallBack appends to this list and getView reads it by position. It is also handed to the
	 * adapter's constructor, and new rows appear only after notifyDataSetChanged.
	 */
	private List<WorkListInfo> mlistInfo = new ArrayList<WorkListInfo>();
	private ListView mLvContent;
	private ContentLvAdapter adapter;
	private TextView tv_nolist;
	private SharedPreferences spUserInfo;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		try {
			super.onCreate(savedInstanceState);
			setContent(R.layout.worklist_activity_layout);
			setTitle(R.string.worklist);
		} catch (Exception e) {
			EmptyUtils.saveCrashInfoToSdCard(e);
		}
	}

	@Override
	protected void onResume() {
		try {
			super.onResume();
			// The list is cleared before each reload because onCallBack only appends; without
			// this, returning from the detail screen would show every row twice. The adapter is
			// told at once, so the list never lays out a count it no longer has.
			mlistInfo.clear();
			adapter.notifyDataSetChanged();
			loadData();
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

	@Override
	public void initValue() {
		try {
			super.initValue();
			mLvContent = hro.getListView(R.id.lv_content);
			tv_nolist = hro.getTextView(R.id.tv_nolist);
		} catch (Exception e) {
			EmptyUtils.saveCrashInfoToSdCard(e);
		}
	}

	@Override
	public void initWidget() {
		try {
			super.initWidget();
			// The values are read back from the tapped row's tv_id and tv_status_key views rather
			// than from mlistInfo, so getView must fill both views on every row.
			// WorkProgressActivity reads the two extras under these same keys.
			mLvContent.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View view,
						int position, long id) {
					// 把todoItemId 传递到详情画面
					TextView tv_id = (TextView) view.findViewById(R.id.tv_id);
					TextView tv_status_key = (TextView) view
							.findViewById(R.id.tv_status_key);
					Bundle bundle = new Bundle();
					bundle.putSerializable("todoItemId",
							String.valueOf(tv_id.getText()));

					bundle.putSerializable("status",
							String.valueOf(tv_status_key.getText()));
					openActivity(WorkProgressActivity.class, bundle);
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
			adapter = new ContentLvAdapter(context, mlistInfo, mLvContent);
			mLvContent.setAdapter(adapter);
		} catch (Exception e) {
			EmptyUtils.saveCrashInfoToSdCard(e);
		}
	}

	@Override
	public void onClick(View v) {
		try {
			switch (v.getId()) {
			default:
				break;
			}
		} catch (Exception e) {
			EmptyUtils.saveCrashInfoToSdCard(e);
		}
	}

	/**
	 * Sends the access token saved at login, or an empty string if none is stored. onCallBack
	 * never reads the empty flag passed here, so this is the only reply it handles.
	 */
	public void loadData() {
		try {
			spUserInfo = getSharedPreferences("loginInfo",
					Activity.MODE_PRIVATE);
			String accessToken = spUserInfo.getString(
					"accessToken", "");
			JSONObject json = new JSONObject();
			try {
				json.put("accessToken", accessToken);
			} catch (JSONException e1) {
				e1.printStackTrace();
			}

			CommonAsynTask tat = new CommonAsynTask(context,
					"/appUser/queryProgressList", json, this, "");
			tat.execute();
		} catch (Exception e) {
			EmptyUtils.saveCrashInfoToSdCard(e);
		}
	}

	@Override
	public void onCallBack(JSONObject jsonResult, String flg) {
		try {
			JSONObject object = jsonResult;
			try {
				// A non-zero status counts as success. Zero means failure, and its statusCode is
				// mapped through ErrorsMap to a string resource shown as a toast.
				if (object.getInt("status") != 0) {
					JSONArray itemArray = object.getJSONArray("result");
					int len = itemArray.length();
					// The empty-list notice depends only on this reply's item count; a failed
					// reply leaves its visibility as it was.
					if (len == 0) {

						tv_nolist.setVisibility(View.VISIBLE);
					} else {
						tv_nolist.setVisibility(View.GONE);
					}
					// Each item must carry all six keys. A missing key throws JSONException, which
					// is only printed, so rows parsed before it stay in the list and
					// notifyDataSetChanged is skipped. A non-numeric status throws
					// NumberFormatException, which the outer handler records instead.
					for (int i = 0; i < len; i++) {
						WorkListInfo workObj = new WorkListInfo();
						workObj.setWorkId(itemArray.getJSONObject(i).getString(
								"id"));
						workObj.setWorkCName(itemArray.getJSONObject(i)
								.getString("cName"));
						workObj.setWorkTName(itemArray.getJSONObject(i)
								.getString("tName"));
						workObj.setWorkEName(itemArray.getJSONObject(i)
								.getString("eName"));
						workObj.setWorkTime(itemArray.getJSONObject(i)
								.getString("applyTime"));

						workObj.setWorkStatus(Integer.valueOf(itemArray
								.getJSONObject(i).getString("status")));
						mlistInfo.add(workObj);
					}
					adapter.notifyDataSetChanged();
				} else {
					int statusCode = object.getInt("statusCode");
					Toast.makeText(
							getApplicationContext(),
							getResources().getString(
									ErrorsMap.getInstance().get(statusCode)),
							Toast.LENGTH_SHORT).show();
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		} catch (Exception e) {
			EmptyUtils.saveCrashInfoToSdCard(e);
		}
	}

	/**
	 * ListView的数据适配器
	 */
	private class ContentLvAdapter extends BaseLvAdapter {
		/**
		 * Points the base adapter at worklist_item; getView inflates it through the base class's
		 * inflater.
		 */
		public ContentLvAdapter(Context context, List<?> list, View view) {
			super(context, list, view);
			res = R.layout.worklist_item;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			try {
				ViewHolder vh;
				if (convertView == null) {
					convertView = inflater.inflate(res, null, false);
					vh = new ViewHolder(convertView);

					convertView.setTag(vh);
				} else {
					vh = (ViewHolder) convertView.getTag();
				}
				// tv_id is filled on every row because the item click listener takes the work id
				// from it.
				vh.tv_id.setText(mlistInfo.get(position).getWorkId());

				String language = GetAppInfo.getLanguage();
				// "zh" shows cName, "en" shows eName, and every other language falls back to
				// tName.
				if (language.equals("zh")) {
					vh.tv_content.setText(mlistInfo.get(position)
							.getWorkCName());// 传入只有中文
				} else if (language.equals("en")) {
					vh.tv_content.setText(mlistInfo.get(position)
							.getWorkEName());// 传入只有英文
				} else {
					vh.tv_content.setText(mlistInfo.get(position)
							.getWorkTName());// 传入只有台湾语
				}
				vh.tv_time.setText(mlistInfo.get(position).getWorkTime());
				// The status is shown between full-width parentheses.
				vh.tv_status.setText("（" + mlistInfo.get(position).getWorkStatus()
						+ "）");

				// The status key text is stored in tv_status_key for the click listener and also
				// picks the icon. For example, key 1 gives progress_completed, and any key other
				// than -1, 0 or 1 gives progress_canceled.
				String status = String.valueOf(mlistInfo.get(position)
						.getWorkStatusKey());
				vh.tv_status_key.setText(status);
				if ("-1".equals(status)) {
					vh.iv_status_image.setImageResource(R.drawable.progress_rejected);
				} else if ("0".equals(status)) {
					vh.iv_status_image.setImageResource(R.drawable.progress_ing);
				} else if ("1".equals(status)) {
					vh.iv_status_image.setImageResource(R.drawable.progress_completed);
				} else {
					vh.iv_status_image.setImageResource(R.drawable.progress_canceled);
				}
				return convertView;
			} catch (Exception e) {
				EmptyUtils.saveCrashInfoToSdCard(e);
				return null;
			}
		}
	}

	/**
	 * ListView的数据适配器的ViewHolder
	 */
	private class ViewHolder {
		TextView tv_content;
		TextView tv_time;
		TextView tv_id;
		TextView tv_status;
		TextView tv_status_key;
		ImageView iv_status_image;

		/**
		 * Looks each child view up once per inflated row, so getView can refill recycled rows
		 * through the tag without searching again.
		 */
		public ViewHolder(View convertView) {
			try {
				this.tv_content = (TextView) convertView
						.findViewById(R.id.tv_content);
				this.tv_time = (TextView) convertView.findViewById(R.id.tv_time);
				this.tv_id = (TextView) convertView.findViewById(R.id.tv_id);
				this.tv_status = (TextView) convertView
						.findViewById(R.id.tv_status);
				this.tv_status_key = (TextView) convertView
						.findViewById(R.id.tv_status_key);
				this.iv_status_image = (ImageView) convertView
						.findViewById(R.id.iv_status_image);
			} catch (Exception e) {
				EmptyUtils.saveCrashInfoToSdCard(e);
			}
		}
	}

}
