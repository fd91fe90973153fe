/*
 * Builds a service application form at runtime from a template fetched from the server, lets the
 * user attach photos to picture fields, and submits the collected values. onCreate reads the
 * intent extras and wires the upload panel, then InitUI requests the template with flag "0".
 * onCallBack stores that reply in getJSONData, renders each element through AddLayout and appends
 * the submit button. A picture upload runs on a background thread and returns through handler,
 * which stores the returned image URL on the tapped field. Save later walks the same template,
 * reads each value back by its elementId tag through getValue, and either only builds paras or
 * posts them with flag "1".
 */
package com.norvovex.app.hro;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ContentResolver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.content.res.Resources;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.norvovex.app.common.BaseActivity;
import com.norvovex.app.hro.asyntask.CommonAsynTask;
import com.norvovex.app.hro.asyntask.DownImageAsynTask;
import com.norvovex.app.hro.listener.OnCallBackBitmapListener;
import com.norvovex.app.hro.listener.OnCallBackListener;
import com.norvovex.app.utils.CheckBoxGroup;
import com.norvovex.app.utils.ErrorsMap;
import com.norvovex.app.utils.GetAppInfo;
import com.norvovex.app.utils.HttpClientUploadManager;
import com.norvovex.app.utils.UITool;
import com.norvovex.app.utils.UserUtils;
import com.norvovex.app.utils.ohs.EmptyUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.lang.reflect.Method;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ServiceFormActivity extends BaseActivity implements View.OnClickListener,OnCallBackListener,OnCallBackBitmapListener {

	/**
	 * Extras handed to WorkProgressActivity after a successful submit.
	 */
	Bundle bundle;
	private LinearLayout rootLayout;
	private LinearLayout uploadLayout;

	private String customerNo;
	private String itemId;
	private String title;

	private ImageView ivShow;
	/**
	 * View id of the picture-field ImageView last tapped; handler looks the view up by this id
	 * once the upload reply arrives.
	 */
	private int iCurrentId;
	/**
	 * Raw text of the last upload reply, forwarded as "jsonResult" to ServiceSubmitActivity.
	 */
	private String strImgResult;

	/**
	 * Template reply saved by the flag "0" callback; Save reads status and elementList from it, so
	 * it must arrive before Save runs.
	 */
	private JSONObject getJSONData;
	/**
	 * Request body built by Save, also forwarded as a string to ServiceSubmitActivity.
	 */
	JSONObject paras;

	private Button btnSubmit;
	private ImageView iv_head;

	private Button uploadImage, selectImage, btnClose;
	private ImageView imageView;
	/**
	 * Absolute path of the chosen image; null means nothing is chosen, and the upload click then
	 * only shows a toast.
	 */
	private String picPath = null;
	/**
	 * Both are set on the main thread before the upload thread starts, and the runnable only reads
	 * them.
	 */
	private String uploadurl = null;
	private String newPath = null;

	/**
	 * Passed to DownImageAsynTask so the downloaded bitmap comes back to onCallBackBitmap.
	 */
	private OnCallBackBitmapListener ocbbListener = this;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		try {
			super.onCreate(savedInstanceState);
			//注意设置的内容
			this.setContent(R.layout.activity_service_form);
			// InitValues must run before InitUI because the template request sends customerNo and
			// itemId.
			InitValues();
			initTabs();
			InitUI();
		} catch (Exception e) {
			EmptyUtils.saveCrashInfoToSdCard(e);
		}
	}

	private void initTabs(){
		try {
			rootLayout = (LinearLayout) findViewById(R.id.rootLayout);
			uploadLayout = (LinearLayout) findViewById(R.id.uploadLayout);
			uploadLayout.setAlpha(100);
			btnClose = (Button) findViewById(R.id.btnClose);
			btnClose.setOnClickListener(this);
			selectImage = (Button) findViewById(R.id.selectImage);
			uploadImage = (Button) findViewById(R.id.uploadImage);
			selectImage.setOnClickListener(this);
			uploadImage.setOnClickListener(this);
			imageView = (ImageView) findViewById(R.id.imageView);
		} catch (Exception e) {
			EmptyUtils.saveCrashInfoToSdCard(e);
		}
	}

	private void InitValues(){
		try {
			//customerNo, itemId
			Bundle bundle = this.getIntent().getExtras();
			customerNo = bundle.getString("customerNo");
			itemId = bundle.getString("itemId");
			title = bundle.getString("title");
			this.setTitle(title);
		} catch (Exception e) {
			EmptyUtils.saveCrashInfoToSdCard(e);
		}
	}

	@SuppressLint("NewApi")
	private void InitUI() {
		try {
			JSONObject requestData = new JSONObject();
			String token = "";
			try {
				token = new UserUtils(getApplicationContext()).getProperty("loginInfo", "accessToken");
				requestData.put("accessToken", token);
				requestData.put("customerNo", customerNo);
				requestData.put("itemId", itemId);
				//获取BOM内容 获取表单模板
				CommonAsynTask cat = new CommonAsynTask(this, "/items/getTemplateOfItem", requestData, this, "0");
				cat.execute();
			} catch (JSONException e) {
				e.printStackTrace();
			}
		} catch (Exception e) {
			EmptyUtils.saveCrashInfoToSdCard(e);
		}
	}

	/**
	 * Inflates one row per template element, chosen by elementType, and tags the input view with
	 * the elementId so getValue can find it again under rootLayout.
	 */
	private void AddLayout(JSONObject obj, int idx) throws JSONException {
		try {
			String elementType = obj.getString("elementType");
			String language = GetAppInfo.getLanguage();
			LinearLayout v = null;
			String Cname, InitValue, Hint, elementId;
			// The language picks the key prefix: "zh" uses c keys, "en" uses e keys, and any other
			// language uses t keys; a missing key throws and the catch drops this element.
			if(language.equals("zh")){
				Cname = obj.getString("cName");
				InitValue = obj.getString("cInitValue");
				Hint = obj.getString("cHint");
			}else if(language.equals("en")){
				Cname = obj.getString("eName");
				InitValue = obj.getString("eInitValue");
				Hint = obj.getString("eHint");
			}else{
				Cname = obj.getString("tName");
				InitValue = obj.getString("tInitValue");
				Hint = obj.getString("tHint");
			}
			// Without an elementId, the first such element becomes E001 when no view tagged E001
			// is found under rootLayout; every later one finds it and becomes E002.
			if(obj.has("elementId")) elementId = obj.getString("elementId");
			else {
				View viewE001 = UITool.findViewByTag(rootLayout, "E001");
				if(viewE001 == null) elementId = "E001";
				else elementId = "E002";
			}
			//edittext字体颜色
			final Resources resource = this.getBaseContext().getResources();
			ColorStateList csl = resource.getColorStateList(R.color.black);
			if(elementType.equals("E01")){
				//单选框
				v = (LinearLayout) getLayoutInflater().inflate(R.layout.item_type_e01, null);
				RadioGroup RadioGroupSelect = (RadioGroup) v.findViewById(R.id.RadioGroupSelect);
				TextView txtName = (TextView) v.findViewById(R.id.txtName);
				txtName.setText(Cname);
				// Options are separated by "&&&", so "Yes&&&No" gives two radio buttons; an empty
				// string gives one button with empty text.
				String[] valArr = InitValue.split("&&&");
				for(int i=0;i<valArr.length;i++){
					RadioButton radio = new RadioButton(getApplicationContext());
					radio.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
					radio.setText(valArr[i]);
					//radio字体颜色
					radio.setTextColor(Color.BLACK);
					radio.setButtonDrawable(R.drawable.radio);
					radio.setPadding(10, 10, 0, 0);
					RadioGroupSelect.addView(radio);
				}
				// The tag sits on the RadioGroup itself, so getValue can cast the found view
				// straight to RadioGroup.
				RadioGroupSelect.setTag(elementId);
			}else if(elementType.equals("E02")){
				//多选框
				v = (LinearLayout) getLayoutInflater().inflate(R.layout.item_type_e02, null);
				TextView txtName = (TextView) v.findViewById(R.id.txtName);
				txtName.setText(Cname);
				CheckBoxGroup CheckBoxGroup1 = (CheckBoxGroup) v.findViewById(R.id.CheckBoxGroup1);
				String[] arr = InitValue.split("&&&");
				CheckBoxGroup1.list = arr;
				CheckBoxGroup1.InitList();
				// getValue reads the selection back through GetVal on this tagged view.
				CheckBoxGroup1.setTag(elementId);
			}else if(elementType.equals("E03")){
				//输入框
				v = (LinearLayout) getLayoutInflater().inflate(R.layout.item_type_e03, null);
				TextView txtName = (TextView) v.findViewById(R.id.txtName);
				EditText txtVal = (EditText) v.findViewById(R.id.txtVal);
				txtVal.setBackgroundResource(0); //去边框
				txtVal.setEnabled(false);       //不可点击
				txtVal.setTextColor(csl);
				txtName.setText(Cname);
				// A JSON null read through getString arrives as the text "null", so it also shows
				// the hint instead of a value.
				if(InitValue.equals("") || InitValue==null || InitValue.equals("null")) txtVal.setHint(Hint);
				else txtVal.setText(InitValue);
				txtVal.setTag(elementId);
			}else if(elementType.equals("E04")){
				//输入框
				v = (LinearLayout) getLayoutInflater().inflate(R.layout.item_type_e04, null);
				TextView txtName = (TextView) v.findViewById(R.id.txtName);
				txtName.setText(Cname);
				EditText txtVal = (EditText) v.findViewById(R.id.txtVal);
				txtVal.setBackgroundResource(0);
				// Same as E03, except the text may wrap onto several lines.
				txtVal.setSingleLine(false);
				txtVal.setEnabled(false);
				txtVal.setTextColor(csl);
				if(InitValue.equals("") || InitValue==null || InitValue.equals("null")) txtVal.setHint(Hint);
				else txtVal.setText(InitValue);
				txtVal.setTag(elementId);
			}else if(elementType.equals("E05")){
				LinearLayout ll;
				//上传图片
				ll = (LinearLayout) getLayoutInflater().inflate(R.layout.item_type_e05, null);
				TextView txtName = (TextView) ll.findViewById(R.id.txtName);
				txtName.setText(Cname);
				ImageView uploadBtn = (ImageView) ll.findViewById(R.id.uploadBtn);
				// A generated id keeps several picture fields apart, since iCurrentId must
				// identify exactly one of them.
				uploadBtn.setId(View.generateViewId());
				/* 注册按钮事件 */
				uploadBtn.setOnClickListener(new ImageView.OnClickListener() {
					public void onClick(View arg0) {
						iCurrentId = arg0.getId();
						//覆盖可见的上传提示框
						btnSubmit.setEnabled(false);
						uploadLayout.setVisibility(View.VISIBLE);

					}
				});
				// getValue reads this ImageView's content description, which handler sets to the
				// uploaded image URL.
				uploadBtn.setTag(elementId);
				// The picture row is added here and v stays null, so it is skipped below; for an
				// unknown type v is also null, addView throws, and the catch logs it.
				rootLayout.addView(ll);
			}
			if(!elementType.equals("E05")) rootLayout.addView(v);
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
	 * Calls DocumentsContract.isDocumentUri through reflection; any failure in lookup or call
	 * leaves the result false.
	 */
	public static boolean isDocumentUri(Activity activity, Uri uri){
		Class<?> c = null;
		boolean res = false;
		try {
			c = Class.forName("android.provider.DocumentsContract");
			Method get = c.getMethod("isDocumentUri", new Class[]{Context.class, Uri.class});
			res = (Boolean) get.invoke(c, activity, uri);
		} catch (Exception ignored) {
			try {
				ignored.getMessage();
			} catch (Exception e) {
				EmptyUtils.saveCrashInfoToSdCard(e);
				res = false;
			}
		}
		return res;
	}

	/**
	 * Calls DocumentsContract.getDocumentId through reflection; a failure leaves the result null.
	 */
	public static String getDocumentId(Uri uri) {
		Class<?> c = null;
		String res = null;
		try {
			c = Class.forName("android.provider.DocumentsContract");
			Method get = c.getMethod("getDocumentId", new Class[]{Uri.class});
			res = (String) get.invoke(c, uri);
		} catch (Exception ignored) {
			try {
				ignored.getMessage();
			} catch (Exception e) {
				EmptyUtils.saveCrashInfoToSdCard(e);
				res = "";
			}
		}
		return res;
	}

	private String newGetPath(Uri uri) {
		String s = "";
		try {
			// A document id such as "image:42" splits on ':' to "42", which is then matched
			// against the MediaStore _ID column; a null id throws and yields "".
			final String id = getDocumentId(uri).split(":")[1];
			final String[] column = {MediaStore.Images.Media.DATA};
			final String sel = MediaStore.Images.Media._ID + "=?";
			Cursor cursor = getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, column, sel, new String[]{id}, null);
			int columnIndex = cursor.getColumnIndex(column[0]);
			if (cursor.moveToFirst()) {
				s = cursor.getString(columnIndex);
			}
			cursor.close();
		} catch (Exception e) {
			EmptyUtils.saveCrashInfoToSdCard(e);
			s = "";
		}
		return s;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		try {
			if(resultCode == RESULT_OK) {
				Uri uri = null;
				String path = "";
				// Code 1 is the gallery pick and code 2 the camera capture, matching the requests
				// made in ShowPickDialog.
				if (requestCode == 1) {
					uri = data.getData();
					String[] projection = { MediaStore.Images.Media.DATA };
					@SuppressWarnings("deprecation")
					Cursor cursor = managedQuery(uri, projection, null, null, null);
					if (cursor != null) {
						int colunm_index = cursor
								.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
						cursor.moveToFirst();
						path = cursor.getString(colunm_index);
						// Some content URIs return no DATA path, so the document id is resolved
						// through MediaStore instead.
						if (path == null) {
							path = newGetPath(uri);
						}
					} else {
						alert();
					}
				} else if (requestCode == 2) {
					// The camera was told to write to this same temp.jpg, so the path is rebuilt
					// rather than read from data.
					path = Environment.getExternalStorageDirectory() + "/temp.jpg";
					File temp = new File(path);
					uri = Uri.fromFile(temp);
				}
				try {
					Bitmap bitmap;
					ContentResolver cr = this.getContentResolver();
					// Only the path's ending decides acceptance: "/x/IMG_1.jpg" is accepted, while
					// a ".gif" or empty path opens the failure dialog.
					if (path.endsWith("jpg") || path.endsWith("png") || path.endsWith("jpeg")) {
						// The preview is decoded from the URI, but the upload later reads the file
						// at picPath.
						picPath = path;
						InputStream in = cr.openInputStream(uri);
						bitmap = BitmapFactory.decodeStream(in);
						imageView.setImageBitmap(bitmap);
						in.close();
					} else {
						alert();
					}
				} catch (Exception e) {
				}
			}
			// super.onActivityResult is called for every result, whether accepted or not.
			super.onActivityResult(requestCode, resultCode, data);
		} catch (Exception e) {
			EmptyUtils.saveCrashInfoToSdCard(e);
		}

	}
/**
 * 失败的对话框
 */
	private void alert() {
		try {
			Dialog dialog = new AlertDialog.Builder(this)
					.setTitle(getResources().getString(R.string.tip))
					// 设置显示的内容

					.setMessage(getResources().getString(R.string.not_useable_image))
					.setPositiveButton(
							getResources().getString(R.string.confirm),
							new DialogInterface.OnClickListener() {
								// 添加确定按钮
								@Override
								public void onClick(DialogInterface dialog,
										int which) {// 确定按钮的响应事件

									// Clearing the path makes a later upload click stop at the
									// "please choose image" toast.
									picPath = null;
								}

							}).create();// 创建
			// 显示对话框
			dialog.show();
		} catch (Exception e) {
			EmptyUtils.saveCrashInfoToSdCard(e);
		}
	}

	/**
	 * 处理点击事件
	 */
	@Override
	public void onClick(View v) {
		try {
			// Only the upload panel's buttons are routed here; picture fields and the submit
			// button have their own listeners.
			switch (v.getId()) {
			case R.id.btnClose:
				//CLOSE 按钮
				uploadLayout.setVisibility(View.GONE);
				btnSubmit.setEnabled(true);
				break;
			case R.id.selectImage:
				//点击选择照片
				ShowPickDialog();
				break;
			case R.id.uploadImage:
				//点击上传照片
				if (picPath == null) {
					Toast.makeText(this, getResources().getString(R.string.please_choose_image),
							Toast.LENGTH_SHORT).show();
					return;
				}
				// The three panel buttons stay disabled until handler re-enables them, which
				// blocks a second upload while one is running.
				uploadImage.setEnabled(false);
				btnClose.setEnabled(false);
				selectImage.setEnabled(false);
				// 上传照片的具体内容.
				File file = new File(picPath);
				if (file != null && picPath != null && picPath.length() > 0) {
					String token = "";
					token = new UserUtils(getApplicationContext()).getProperty("loginInfo", "accessToken");
					uploadurl = "http://m.service.example:8888/hro/v1//appUser/upload/"
							+ token;
					// The image is copied next to itself as attachment.png, after any earlier copy
					// is removed, and that copy is what gets sent; handler deletes it afterwards.
					newPath = file.getParent() + File.separatorChar
							+ "attachment.png";
					deleteFile(newPath);
					copyFile(picPath, newPath);
					// The network upload runs off the main thread, and its result returns through
					// handler.
					Thread thread = new Thread(runnable);
					thread.start();
				}
				break;
			default:
				break;
			}
		} catch (Exception e) {
			EmptyUtils.saveCrashInfoToSdCard(e);
		}
	}

	/**
	 * 显示选择对话框
	 */
	private void ShowPickDialog() {
		try {
			new AlertDialog.Builder(this)
					.setTitle(
							getResources().getString(R.string.set_idcard_image))
					.setNegativeButton(getResources().getString(R.string.photos),
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog,
										int which) {
									dialog.dismiss();
									Intent intent = new Intent();
									intent.setType("image/*");
									intent.setAction(Intent.ACTION_GET_CONTENT);
									startActivityForResult(intent, 1);

								}
							})
					.setPositiveButton(getResources().getString(R.string.take_photo),
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog,
										int whichButton) {
									dialog.dismiss();
									Intent intent = new Intent(
											MediaStore.ACTION_IMAGE_CAPTURE);
									intent.putExtra(
											MediaStore.EXTRA_OUTPUT,
											Uri.fromFile(new File(Environment
													.getExternalStorageDirectory(),
													"temp.jpg")));
									startActivityForResult(intent, 2);

								}
							}).show();
		} catch (Exception e) {
			EmptyUtils.saveCrashInfoToSdCard(e);
		}
	}

	/**
	 * Streams the file in 1444-byte chunks, so a 3000-byte file is read as 1444, 1444 and 112
	 * bytes; a missing source writes nothing, and errors are only logged.
	 */
	public void copyFile(String oldPath, String newPath) {
		try {
			int bytesum = 0;
			int byteread = 0;
			File oldfile = new File(oldPath);
			if (oldfile.exists()) {
				try (InputStream inStream = new FileInputStream(oldPath);
						FileOutputStream fs = new FileOutputStream(newPath)) {
					byte[] buffer = new byte[1444];
					while ((byteread = inStream.read(buffer)) != -1) {
						bytesum += byteread;
						System.out.println(bytesum);
						fs.write(buffer, 0, byteread);
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
			EmptyUtils.saveCrashInfoToSdCard(e);
		}
	}

	@Override
	public boolean deleteFile(String sPath) {
		boolean flag = false;
		try {
			File file = new File(sPath);
			// 路径为文件且不为空则进行删除
			if (file.isFile() && file.exists()) {
				file.delete();
				flag = true;
			}
		} catch (Exception e) {
			EmptyUtils.saveCrashInfoToSdCard(e);
			flag = false;
		}
		return flag;
	}

	Runnable runnable = new Runnable() {
		@Override
		public void run() {
			try {
				// handler expects the reply text as a String in msg.obj.
				HttpClientUploadManager.upload(handler, uploadurl, newPath, "deployWar",
						new HashMap<String, String>());
			} catch (Exception e) {
				EmptyUtils.saveCrashInfoToSdCard(e);
			}
		}
	};
	@SuppressLint("HandlerLeak")
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			try {
				super.handleMessage(msg);
				// The temporary attachment.png is removed first, whatever the reply holds.
				deleteFile(newPath);
				String res = (String) msg.obj;
				strImgResult = res;
				String imgUrl = "";
				try {
					// A good reply looks like {"result":{"avatar":"<url>"}}; anything else shows
					// the error toast and re-enables the buttons, and the panel stays open for
					// another try.
					JSONObject getJSONData = new JSONObject(res);
					JSONObject obj = getJSONData.getJSONObject("result");
					imgUrl = obj.getString("avatar");

				} catch (JSONException e) {
					e.printStackTrace();
					//上传失败: 提示, 可重新选择或上传
					Toast.makeText(getApplicationContext(), R.string.error_code_0, Toast.LENGTH_SHORT).show();
					uploadImage.setEnabled(true);
					btnClose.setEnabled(true);
					selectImage.setEnabled(true);
					return;
				}
				// The tapped field is shown, and its content description carries the URL that
				// getValue returns for E05.
				ivShow = (ImageView) findViewById(iCurrentId);
				ivShow.setVisibility(View.VISIBLE);
				ivShow.setContentDescription(imgUrl);
				imageView.setImageResource(R.drawable.uploadimg);
				uploadLayout.setVisibility(View.GONE);
				btnSubmit.setEnabled(true);
				uploadImage.setEnabled(true);
				btnClose.setEnabled(true);
				selectImage.setEnabled(true);
				picPath = null;
				//显示新上传的图片
				DownImageAsynTask di = new DownImageAsynTask(ServiceFormActivity.this, ivShow, ocbbListener, "bitmap");
		        di.execute(new String[]{imgUrl, "4"});
			} catch (Exception e) {
				EmptyUtils.saveCrashInfoToSdCard(e);
			}
		}
	};

	/**
	 * Decodes a local file into a bitmap; a missing file gives null.
	 */
	public static Bitmap getLoacalBitmap(String url) {
		Bitmap bitmap = null;
		try {
			try {
				FileInputStream fis = new FileInputStream(url);
				bitmap = BitmapFactory.decodeStream(fis);
			} catch (FileNotFoundException e) {
				e.printStackTrace();
			}
		} catch (Exception e) {
			EmptyUtils.saveCrashInfoToSdCard(e);
		}
		return bitmap;
	}

	/**
	 * A blocking download, so it must not run on the main thread; a malformed URL leaves myFileUrl
	 * null, the next call throws, and null is returned.
	 */
	public static Bitmap getHttpBitmap(String url) {
		Bitmap bitmap = null;
		try {
			URL myFileUrl = null;
			try {
				myFileUrl = new URL(url);
			} catch (MalformedURLException e) {
				e.printStackTrace();
			}
			try {
				HttpURLConnection conn = (HttpURLConnection) myFileUrl
						.openConnection();
				// For HttpURLConnection a timeout of 0 means waiting without limit.
				conn.setConnectTimeout(0);
				conn.setDoInput(true);
				conn.connect();
				InputStream is = conn.getInputStream();
				bitmap = BitmapFactory.decodeStream(is);
				is.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		} catch (Exception e) {
			EmptyUtils.saveCrashInfoToSdCard(e);
			bitmap = null;
		}
		return bitmap;

	}

	/**
	 * Assembles paras from the stored template: E01 to E04 values go into contents and E05 URLs
	 * into attachment, for example contents {"A1":"Yes"} and attachment {"P1":"<url>"}.
	 */
	private void Save(boolean flg) throws JSONException, UnsupportedEncodingException {
		try {
			paras = new JSONObject();
			JSONObject contents = new JSONObject();
			JSONObject attachment = new JSONObject();
			String token = "";
			token = new UserUtils(getApplicationContext()).getProperty("loginInfo", "accessToken");
			paras.put("accessToken", token);
			paras.put("itemId", itemId);
			paras.put("customerNo", customerNo);
			paras.put("entry", "android");

			int status = getJSONData.getInt("status");
			int statusCode = getJSONData.getInt("statusCode");
			// status 0 shows the message that ErrorsMap maps to statusCode, and paras then holds
			// only the four header fields.
			if (status == 0) {
				Toast.makeText(getApplicationContext(), getResources().getString(ErrorsMap.getInstance().get(statusCode)),
						Toast.LENGTH_SHORT).show();
			} else if (status == 1) {
				JSONObject obj = getJSONData.getJSONObject("result");
				JSONArray elementList = obj.getJSONArray("elementList");
				for (int i = 0; i < elementList.length(); i++) {
					JSONObject elementobj = elementList.getJSONObject(i);
					String elementType = elementobj.getString("elementType");
					// A null from getValue makes JSONObject.put remove the key, so that field is
					// left out of the request.
					String getVal = getValue(elementobj);
					String id = elementobj.getString("elementId");
					if (elementType.equals("E01")) {
						contents.put(id, getVal);
					} else if (elementType.equals("E02")) {
						contents.put(id, getVal);
					} else if (elementType.equals("E03") || elementType.equals("E04")) {
						contents.put(id, getVal);
					} else if (elementType.equals("E05")) {
						attachment.put(id, getVal);
					}
				}
				paras.put("contents", contents);
				paras.put("attachment", attachment);
				//flg 为 false 的时候 只组装参数
				//flg 为 true 的时候 提交到服务
				if (flg) {
					CommonAsynTask cat = new CommonAsynTask(this, "/appUser/apply", paras, this, "1");
					cat.execute();
				}
			}
		} catch (Exception e) {
			EmptyUtils.saveCrashInfoToSdCard(e);
		}
	}

	/**
	 * Finds the view tagged with the elementId and reads it according to its type; a missing view
	 * or wrong cast throws and yields null.
	 */
	private String getValue(JSONObject obj) throws JSONException {
		String s = "";
		try {
			String elementId = "";
			if (obj.has("elementId")) {
				elementId = obj.getString("elementId");
			}
			String elementType = obj.getString("elementType");
			View view = UITool.findViewByTag(rootLayout, elementId);
			if (elementType.equals("E01")) {
				RadioGroup RadioGroupSelect = (RadioGroup) view;
				for (int i = 0; i < RadioGroupSelect.getChildCount(); i++) {
					RadioButton radio = (RadioButton) RadioGroupSelect.getChildAt(i);
					// Returns the first checked option's text, or "" when none is checked.
					if (radio.isChecked()) {
						s = radio.getText().toString();
						break;
					}
				}
			} else if (elementType.equals("E02")) {
				CheckBoxGroup checkBoxGroup = (CheckBoxGroup) view;
				s = checkBoxGroup.GetVal();
			} else if (elementType.equals("E03")) {
				EditText text = (EditText) view;
				s = text.getText().toString();
			}else if (elementType.equals("E04")) {
				EditText text = (EditText) view;
				s = text.getText().toString();
			} else if (elementType.equals("E05")) {
				ImageView iv = (ImageView) view;
				// When no upload happened the description is null and String.valueOf gives the
				// text "null".
				s = String.valueOf(iv.getContentDescription());
			}
		} catch (Exception e) {
			EmptyUtils.saveCrashInfoToSdCard(e);
			s = null;
		}
		return s;
	}

	/**
	 * Holds an item's identifiers and its names in three variants with the same c, e and t
	 * prefixes that AddLayout selects by language.
	 */
	class ListItem {
		public String customerNo;
		public String itemId;
		public String cItemName;
		public String eItemName;
		public String tItemName;
		public String cItemTypeName;
		public String eItemTypeName;
		public String tItemTypeName;
		public String itemTypeId;
	}

	//flg: 0 -- 获取表单模板, 1 -- 提交数据
	@Override
	public void onCallBack(JSONObject jsonResult, String flg) {
		try {
			if("0".equals(flg)){
				//只保存模板的回复, Save 据此组装参数
				getJSONData = jsonResult;
				try {
					int status = getJSONData.getInt("status");
					int statusCode = getJSONData.getInt("statusCode");
					// statusCode 4401 or status 0 both show the IsOperated message and close this
					// screen.
					if(statusCode==4401){
						Toast.makeText(this,R.string.IsOperated,Toast.LENGTH_SHORT).show();
						finish();
					} else if (status == 0) {
						Toast.makeText(this,R.string.IsOperated,Toast.LENGTH_SHORT).show();
						finish();
					} else if (status == 1) {
						JSONObject obj = getJSONData.getJSONObject("result");
						final String needExpress = obj.getString("needExpress");
						// 根据 needExpress 1 or 0 判断图片
						iv_head = hro.getImageView(R.id.iv_head);
						if("1".equals(needExpress)) iv_head.setBackgroundResource(R.drawable.hasexpress);
						else iv_head.setBackgroundResource(R.drawable.noexpress);
						LinearLayout btnSubmitLinearLayout = new LinearLayout(this);
						LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(android.view.ViewGroup.LayoutParams.MATCH_PARENT, android.view.ViewGroup.LayoutParams.WRAP_CONTENT);
						lp.setMargins(10, 20, 10, 10);
						btnSubmitLinearLayout.setLayoutParams(lp);
						btnSubmitLinearLayout.setOrientation(LinearLayout.HORIZONTAL);
						btnSubmitLinearLayout.setPadding(80, 30, 80, 30);
						// btnSubmit must exist before the AddLayout loop, because picture fields
						// disable it when their upload panel opens.
						btnSubmit = new Button(this);
						btnSubmit.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
						btnSubmit.setBackgroundResource(R.drawable.button_style);
						JSONArray elementList = obj.getJSONArray("elementList");
						for (int i = 0; i < elementList.length(); i++) {
							JSONObject elementobj = elementList.getJSONObject(i);
							AddLayout(elementobj, i);
						}
						if("1".equals(needExpress)) btnSubmit.setText(R.string.next);
						else btnSubmit.setText(R.string.btn_submit);
						final Resources resource = this.getBaseContext().getResources();
						ColorStateList csl = resource.getColorStateList(R.color.white);
						btnSubmit.setTextColor(csl);
						btnSubmit.setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View arg0) {//needExpress
								// When needExpress is "1", Save(false) only builds paras, and the
								// intent's own extras bundle is filled with them and the upload
								// reply before moving to ServiceSubmitActivity.
								if("1".equals(needExpress)){
									Bundle bundle = ServiceFormActivity.this.getIntent().getExtras();
									customerNo = bundle.getString("customerNo");
									itemId = bundle.getString("itemId");
									title = bundle.getString("title");
									bundle.putString("jsonResult", strImgResult);
									try {
										Save(false);
									} catch (UnsupportedEncodingException e) {
										e.printStackTrace();
									} catch (JSONException e) {
										e.printStackTrace();
									}
									bundle.putString("params", paras+"");
									openActivity(ServiceSubmitActivity.class, bundle);

								}else{
									try {
										// Otherwise the form is posted straight away, with the
										// reply arriving under flag "1".
										Save(true);
									} catch (UnsupportedEncodingException e) {
										e.printStackTrace();
									} catch (JSONException e) {
										e.printStackTrace();
									}
								}
							}
						});
						btnSubmitLinearLayout.addView(btnSubmit);
						btnSubmitLinearLayout.setGravity(Gravity.CENTER_HORIZONTAL);
						// The button row is added after every field row, so it always sits at the
						// bottom of the form.
						rootLayout.addView(btnSubmitLinearLayout);
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}else if("1".equals(flg)){
				try{
					int status = jsonResult.getInt("status");
					int statusCode = jsonResult.getInt("statusCode");
					if (status == 0) {
						Toast.makeText(getApplicationContext(), getResources().getString(ErrorsMap.getInstance().get(statusCode)),
								Toast.LENGTH_SHORT).show();
					} else if (status == 1) {
						Toast.makeText(this,R.string.submitSuccess,Toast.LENGTH_SHORT).show();
						bundle = new Bundle();
						bundle.putSerializable("todoItemId", jsonResult.getString("processingItemId"));
						bundle.putSerializable("status", "0");
						openActivity(WorkProgressActivity.class, bundle);
						removeActivity(ServiceFormActivity.class);
					}
				}catch(JSONException e){
					e.printStackTrace();
				}
			}
		} catch (Exception e) {
			EmptyUtils.saveCrashInfoToSdCard(e);
		}
	}

	@Override
	public void onCallBackBitmap(Bitmap bitmap, String flg) {
		try {
			if("bitmap".equals(flg)) {
				// ivShow is the field set by handler for the latest upload, so the bitmap lands in
				// that picture field.
				ivShow.setImageBitmap(bitmap);
			}
		} catch (Exception e) {
			EmptyUtils.saveCrashInfoToSdCard(e);
		}
	}
}
