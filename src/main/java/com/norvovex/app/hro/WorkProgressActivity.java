/*
 * Shows the handling history of one work item and lets the user revoke it. initValue reads the
 * item id and status passed by WorkListActivity, adds a cancel action unless the status is -1 or
 * 4, and starts loadData. onCallBack tells detail and revoke replies apart by the flag string
 * given to CommonAsynTask. Detail replies fill mlistInfo, which ContentLvAdapter draws as a
 * timeline with a highlighted first row, and may reveal a tracking number that opens a web page. A
 * confirmed revoke posts to the cancel endpoint and, on success, returns to ServicesActivity.
 */
package com.norvovex.app.hro;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.ColorStateList;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.norvovex.app.common.BaseActivity;
import com.norvovex.app.common.BaseLvAdapter;
import com.norvovex.app.hro.asyntask.CommonAsynTask;
import com.norvovex.app.hro.entities.WorkProgressInfo;
import com.norvovex.app.hro.listener.OnCallBackListener;
import com.norvovex.app.utils.ErrorsMap;
import com.norvovex.app.utils.ohs.EmptyUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class WorkProgressActivity extends BaseActivity implements
		View.OnClickListener, OnCallBackListener {
	/**
	 * Only the LOADDATA branch of onCallBack fills this list. loadData is called from initValue
	 * and not from onResume, so resuming this screen does not request or append the rows again.
	 */
	private List<WorkProgressInfo> mlistInfo = new ArrayList<WorkProgressInfo>();
	private ListView mLvContent;
	private ContentLvAdapter adapter;

	/** 快递单号 */
	private String strExpressNo;

	/**
	 * tv_express gets its click listener in initWidget. expressNo holds the label text: the
	 * express string resource followed by the number.
	 */
	private TextView tv_express;
	private String expressNo;
	
	/**
	 * The work item id from WorkListActivity's extras, sent in both the detail request and the
	 * cancel request.
	 */
	private String strTodoItemId;
	
	/**
	 * The status key as text, the same key WorkListActivity used to pick its icon; here it only
	 * decides whether the cancel action is offered.
	 */
	private String strStatus;
	
	private SharedPreferences spUserInfo;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		try {
			super.onCreate(savedInstanceState);
			setContent(R.layout.workprogress_activity_layout);
			setTitle(R.string.workprogress);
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

	@Override
	public void initValue() {
		try {
			super.initValue();
			mLvContent = hro.getListView(R.id.lv_content);
			Intent intent = getIntent();
			Bundle bundle = intent.getExtras();
			// getExtras returns null when the screen is started without extras. In that case the
			// outer handler records the exception and loadData is not reached.
			strTodoItemId = (String) bundle.getSerializable("todoItemId");
			strStatus = (String) bundle.getSerializable("status");
			// Statuses -1 and 4 get no cancel action. An item with status 0, for example, shows
			// it, and tapping it asks for confirmation first.
			if(!"-1".equals(strStatus)
					&& !"4".equals(strStatus)) {
				setRight(getString(R.string.workprogress_cancel), new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						ReVokeAlert();
					}
				});
			}
			loadData();
		} catch (Exception e) {
			EmptyUtils.saveCrashInfoToSdCard(e);
		}
	}

	@Override
	public void initWidget() {
		try {
			super.initWidget();
			tv_express = (TextView) hro.findViewById(R.id.tv_express);
			tv_express.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View arg0) {
					// Opens the tracking page for strExpressNo through an ACTION_VIEW intent, so
					// the system picks an app that handles the URL.
					String uri = "http://m.kuaidi100.com/result.jsp?nu="
							+ strExpressNo;
					Intent intent = new Intent();
					// 指定action
					intent.setAction("android.intent.action.VIEW");
					// 指定URI
					Uri content_url = Uri.parse(uri);
					intent.setData(content_url);
					// 开始执行跳转
					startActivity(intent);

				}
			});
			mLvContent.setOnItemClickListener(new AdapterView.OnItemClickListener() {

				@Override
				public void onItemClick(AdapterView<?> parent, View view,
						int position, long id) {
					ImageView iv_arrow = (ImageView) view.findViewById(R.id.iv_right);
					// getView makes the arrow visible only on row 0 and only when its operation
					// key is 0, so only that row opens the reason screen. It passes the row's
					// tv_reason text under the key tv_comment.
					if(iv_arrow.getVisibility() == View.VISIBLE) {
						// 转到"理由详细"画面
						TextView tv_comment = (TextView) view.findViewById(R.id.tv_reason);
						Bundle bundle = new Bundle();
						bundle.putSerializable("tv_comment", String.valueOf(tv_comment.getText()));
						openActivity(ReasonDetailActivity.class, bundle);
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
	 * The LOADDATA flag routes the reply to the detail branch of onCallBack.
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
				json.put("todoItemId", strTodoItemId);
			} catch (JSONException e1) {
				e1.printStackTrace();
			}
			CommonAsynTask tat = new CommonAsynTask(context,
					"/appUser/queryProgressDetails", json, this, "LOADDATA");
			tat.execute();
		} catch (Exception e) {
			EmptyUtils.saveCrashInfoToSdCard(e);
		}
	}

	/**
	 * 撤销警告框
	 * */
	private void ReVokeAlert() {
		try {
			// Revoke runs only from the positive button; each button dismisses the dialog first.
			new AlertDialog.Builder(this).setMessage(R.string.revokeMsg)
					.setPositiveButton(R.string.confirm, new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface arg0, int arg1) {
							arg0.dismiss();
							Revoke();
						}
					})
					.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface arg0, int arg1) {
							arg0.dismiss();
						}
					}).show();
		} catch (Exception e) {
			EmptyUtils.saveCrashInfoToSdCard(e);
		}
	}
	
	/** 撤销 */
	private void Revoke() {
		try {
			spUserInfo = getSharedPreferences("loginInfo",
					Activity.MODE_PRIVATE);
			String accessToken = spUserInfo.getString(
					"accessToken", "");
			JSONObject json = new JSONObject();
			try {
				json.put("accessToken", accessToken);
				json.put("todoItemId", strTodoItemId);
			} catch (JSONException e1) {
				e1.printStackTrace();
			}
			// The REVOKE flag makes onCallBack treat a successful reply as the end of this screen.
			CommonAsynTask tat = new CommonAsynTask(this,
					"/appUser/cancel", json, this, "REVOKE");
			tat.execute();
		} catch (Exception e) {
			EmptyUtils.saveCrashInfoToSdCard(e);
		}
	}

	@Override
	public void onCallBack(JSONObject jsonResult, String flg) {
		try {
			// A reply carrying any other flag is ignored.
			if(flg.equals("LOADDATA")) {
			JSONObject object = jsonResult;
			try {
				// As in WorkListActivity, a non-zero status means success; zero shows the
				// ErrorsMap message for statusCode.
				if (object.getInt("status") != 0) {
					//快递单号
					strExpressNo = object.getString("expressNo");
					// The tracking row is shown only for a non-empty number, and nothing here
					// hides it again.
					if (!EmptyUtils.isEmpty(strExpressNo)) {
						//显示"快递单号"画面
						hro.getRelativeLayout(R.id.rl_express).setVisibility(View.VISIBLE);
						TextView tv_express = hro.getTextView(R.id.tv_express);
						expressNo = getResources().getString(R.string.express)+strExpressNo;
						tv_express.setText(expressNo);
					}
					
					JSONArray itemArray = object.getJSONArray("result");
					int len = itemArray.length();
					// roleFrom, operation and roleTo arrive as strings and are parsed to integers.
					// A non-numeric value throws NumberFormatException, which the outer handler
					// catches, leaving earlier rows added without a notifyDataSetChanged.
					for (int i = 0; i < len; i++) {
						WorkProgressInfo workObj = new WorkProgressInfo();
						workObj.setProgressDateTime(itemArray.getJSONObject(i)
								.getString("time"));
						workObj.setProgressFrom(Integer.valueOf(itemArray.getJSONObject(i)
								.getString("roleFrom")));

						workObj.setProgressOperation(Integer.valueOf(itemArray.getJSONObject(i)
								.getString("operation")));

						workObj.setProgressTo(Integer.valueOf(itemArray.getJSONObject(i)
								.getString("roleTo")));

						workObj.setProgressReason(itemArray.getJSONObject(i)
								.getString("comments"));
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
			}else if(flg.equals("REVOKE")) {
			JSONObject object = jsonResult;
			try {
				// On failure the user stays on this screen with a toast and can try again.
				if (object.getInt("status") != 0) {
					backToActivity(ServicesActivity.class);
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
		 * Binds rows to workprogress_list_item through the base adapter's inflater.
		 */
		public ContentLvAdapter(Context context, List<?> list, View view) {
			super(context, list, view);
			res = R.layout.workprogress_list_item;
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
				/**
				 * vh.tvTime = 时间 vh.tvPre = 处理人,从 vh.tvOpe = 操作
				 * vh.tvNext = 处理人，到 vh.tvReason = 理由
				 * */
				vh.tvTime.setText(mlistInfo.get(position).getProgressDateTime());
				vh.tvPre.setText(mlistInfo.get(position).getProgressFrom());
				vh.tvOpe.setText(mlistInfo.get(position)
						.getProgressOperation());
				vh.tvNext.setText(mlistInfo.get(position).getProgressTo());
				// This flg is the row's operation key, not the request flag used in onCallBack. It
				// decides both whether the reason shows and whether row 0 gets its arrow.
				int flg = mlistInfo.get(position).getProgressOperationKey();
				// Operation key 0 is the case that has a reason, so the label and text are
				// revealed; a recycled row of another key hides them again.
				if (flg == 0) {
					vh.tvReasonlbl.setVisibility(View.VISIBLE);
					vh.tvReason.setVisibility(View.VISIBLE);
					vh.tvReason.setText(mlistInfo.get(position)
							.getProgressReason());
				} else {
					vh.tvReasonlbl.setVisibility(View.GONE);
					vh.tvReason.setVisibility(View.GONE);
				}
				// 复用的行先隐藏箭头
				vh.ivArrow.setVisibility(View.GONE);

				// 判断如果是最后一条
				if (position == 0) {
					// 设置框框的背景颜色
					vh.fl.setBackgroundResource(R.color.lightpink);
					// 设置各个textView 的态色
					ColorStateList csl = getBaseContext().getResources()
							.getColorStateList(R.color.darkpink);
					// TextColor
					vh.tvTime.setTextColor(csl);
					vh.tvPre.setTextColor(csl);
					vh.tvOpe.setTextColor(csl);
					vh.tvNext.setTextColor(csl);

					// The left timeline icon depends on position and list size. With one row, row
					// 0 gets progress_0. With three rows, rows 0, 1 and 2 get progress_3,
					// progress_2 and progress_1.
					if (mlistInfo.size() == 1) {
						vh.ivLeft.setBackgroundResource(R.drawable.progress_0);
					} else {
						vh.ivLeft.setBackgroundResource(R.drawable.progress_3);
					}
					// Only row 0 can show the red detail arrow, and only when it carries a reason;
					// the item click listener checks this visibility.
					if (flg == 0) {
						vh.ivArrow
								.setBackgroundResource(R.drawable.progress_detail_red);
						vh.ivArrow.setVisibility(View.VISIBLE);
					}
				} else {// 如果 不是最后一条
					// 复用的行恢复默认的背景和字色
					vh.fl.setBackgroundResource(R.color.white);
					// The time text turns gray and the other three turn black, undoing the dark
					// pink a recycled first row may have left.
					ColorStateList gray = getBaseContext().getResources()
							.getColorStateList(R.color.gray);
					ColorStateList black = getBaseContext().getResources()
							.getColorStateList(R.color.black);
					vh.tvTime.setTextColor(gray);
					vh.tvPre.setTextColor(black);
					vh.tvOpe.setTextColor(black);
					vh.tvNext.setTextColor(black);
					// A single-row list never reaches this check, because its only row is row 0.
					if (mlistInfo.size() - 1 == position) {
						vh.ivLeft.setBackgroundResource(R.drawable.progress_1);
					} else {
						vh.ivLeft.setBackgroundResource(R.drawable.progress_2);
					}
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
		FrameLayout fl;
		ImageView ivLeft;
		ImageView ivArrow;
		TextView tvTime;
		TextView tvPre;
		TextView tvOpe;
		TextView tvNext;
		TextView tvReason;
		TextView tvReasonlbl;

		/**
		 * Caches the child views of workprogress_list_item once per inflated row; getView reuses
		 * them through the view's tag.
		 */
		public ViewHolder(View convertView) {
			try {
				this.fl = (FrameLayout) convertView
						.findViewById(R.id.item_layout);
				this.ivLeft = (ImageView) convertView.findViewById(R.id.iv_left);
				this.ivArrow = (ImageView) convertView
						.findViewById(R.id.iv_right);
				this.tvTime = (TextView) convertView.findViewById(R.id.tv_time);
				this.tvPre = (TextView) convertView.findViewById(R.id.tv_from);
				this.tvOpe = (TextView) convertView
						.findViewById(R.id.tv_operation);
				this.tvNext = (TextView) convertView.findViewById(R.id.tv_to);
				this.tvReason = (TextView) convertView
						.findViewById(R.id.tv_reason);
				this.tvReasonlbl = (TextView) convertView
						.findViewById(R.id.tv_reasonlbl);
			} catch (Exception e) {
				EmptyUtils.saveCrashInfoToSdCard(e);
			}
		}
	}
}
