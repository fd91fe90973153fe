/*
 * Builds the user profile screen: it shows the avatar, name or phone, signature and industry from
 * the "loginInfo" preferences, and routes taps to the other settings screens. onCreate shows the
 * stored avatar, or downloads it through DownImageAsynTask, which reports back through
 * onCallBackBitmap. onResume rebinds every view and switches between the logged-in and logged-out
 * layouts. Changing the avatar runs as a chain of activity results: the gallery pick or camera
 * photo goes to crop, then setPicToView, then a background upload, then the handler. The
 * pay-password row sends a CommonAsynTask whose reply reaches onCallBack, keyed by the endpoint
 * path.
 */
package com.norvovex.app.hro;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.norvovex.app.common.BaseActivity;
import com.norvovex.app.consts.Constants;
import com.norvovex.app.hro.asyntask.CommonAsynTask;
import com.norvovex.app.hro.asyntask.DownImageAsynTask;
import com.norvovex.app.hro.listener.OnCallBackBitmapListener;
import com.norvovex.app.hro.listener.OnCallBackListener;
import com.norvovex.app.hro.welfaremail.paypass.ResetPayPassActivity;
import com.norvovex.app.hro.welfaremail.paypass.SetPayPassActivity;
import com.norvovex.app.utils.ErrorsMap;
import com.norvovex.app.utils.GetAppInfo;
import com.norvovex.app.utils.HttpClientUploadManager;
import com.norvovex.app.utils.UserUtils;
import com.norvovex.app.utils.ohs.EmptyUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Method;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class SettingsActivity extends BaseActivity implements
		View.OnClickListener, OnCallBackListener ,OnCallBackBitmapListener{

    /**
     * Reused for each launch of SetPayPassActivity to pass verifyCode=false.
     */
    Bundle bundle;
	private ImageView civ_head;
	/**
	 * Reassigned in several methods. It points at "loginInfo" everywhere except after clearSP,
	 * which leaves it on whatever file name it was given.
	 */
	private SharedPreferences spUser;
	private SharedPreferences spUserInfo;
	private TextView tab_home;
	private TextView tab_salary;
	private TextView tab_user;
	private TextView tab_settings;
	private TextView tv_cName;
	private TextView tv_sign;
	private TextView tv_pro;
	private TextView tv_log_tip;
	private TextView tv_fenge;
	/**
	 * Created in onResume. The click listeners that read it are also attached in onResume, so it
	 * is set before any tap can reach them.
	 */
	private UserUtils uu = null;

	private LinearLayout ll_user;
	private LinearLayout ll_mobile;
	private LinearLayout ll_mail;
	private LinearLayout ll_password;
	private LinearLayout ll_payPass;
	private LinearLayout ll_sign;
	private LinearLayout ll_profession;
	private LinearLayout ll_exit;
	private Button ll_login;
	private LinearLayout ll_tv_msg;
	private String imgUrl;
	/**
	 * uploadurl and newPath are written on the main thread by setPicToView. The upload thread and
	 * the handler read them later.
	 */
	private String uploadurl;
	private String newPath;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Each lifecycle and helper method is wrapped like this: any exception is written out by
		// saveCrashInfoToSdCard and then swallowed, so the screen can end up partly initialised
		// instead of crashing.
		try{
		super.onCreate(savedInstanceState);
		setContent(R.layout.activity_settings);
		setTitle(R.string.title_activity_my_profile);
		setLeft(" ", null);
		spUser = getSharedPreferences("loginInfo", MODE_PRIVATE);
		imgUrl = spUser.getString("avatar", "");
		civ_head = (ImageView) findViewById(R.id.civ_head);
		if (EmptyUtils.isEmpty(imgUrl)) {
			civ_head.setImageResource(R.drawable.default_avatar);
		} else {
			// The task calls back onCallBackBitmap with the "bitmap" flag. That method shows the
			// default avatar if the download yields no bitmap.
			DownImageAsynTask di = new DownImageAsynTask(this,civ_head,this,"bitmap");
			di.execute(imgUrl,"1");
		}
		}catch (Exception e) {
			EmptyUtils.saveCrashInfoToSdCard(e);
		}
	}

	/**
	 * 根据登录状态切换显示内容。
	 */
	@Override
	protected void onResume() {
		try{
		super.onResume();
		// These lookups must run before the visibility switch below. initTabs finds tv_log_tip and
		// tv_fenge, and initButtons finds ll_tv_msg and ll_login.
		initTabs();
		initButtons();
		initUpload();
		initSign();
		// Built fresh on each resume, so a login or logout made on another screen is picked up
		// when the user returns.
		uu = new UserUtils(this.getApplicationContext());
		if (!uu.isLogin()) {
			civ_head.setVisibility(View.GONE);
			ll_tv_msg.setVisibility(View.GONE);
			tv_log_tip.setVisibility(View.VISIBLE);
			tv_fenge.setVisibility(View.VISIBLE);
			ll_login.setVisibility(View.VISIBLE);
		} else {
			tv_log_tip.setVisibility(View.GONE);
			tv_fenge.setVisibility(View.GONE);
			ll_login.setVisibility(View.GONE);
			civ_head.setVisibility(View.VISIBLE);
			ll_tv_msg.setVisibility(View.VISIBLE);
		}
		}catch (Exception e) {
			EmptyUtils.saveCrashInfoToSdCard(e);
		}
	}

	private void initTabs() {
		try{
		tab_home = (TextView) findViewById(R.id.tab_home);
		tab_salary = (TextView) findViewById(R.id.tab_salary);
		tab_user = (TextView) findViewById(R.id.tab_user);
		tab_settings = (TextView) findViewById(R.id.tab_settings);

		tab_home.setOnClickListener(this);
		tab_salary.setOnClickListener(this);
		tab_user.setOnClickListener(this);
		tab_settings.setOnClickListener(this);

		// Marks the user tab as current. setCompoundDrawables draws using the drawable's bounds,
		// so the bounds must be set first or the icon would not show.
		Drawable dComment = getResources().getDrawable(
				R.drawable.tab_icon_user_selected);
		dComment.setBounds(0, 0, dComment.getMinimumWidth(),
				dComment.getMinimumHeight());
		tab_user.setCompoundDrawables(null, dComment, null, null);
		// The fixed ARGB colour used for the selected tab's label.
		tab_user.setTextColor(0xFFC41328);

		tv_log_tip = (TextView) findViewById(R.id.tv_log_tip);
		tv_fenge = (TextView) findViewById(R.id.tv_fenge);
		tv_cName = (TextView) findViewById(R.id.tv_cName);
		tv_sign = (TextView) findViewById(R.id.tv_sign);
		tv_pro = (TextView)findViewById(R.id.tv_pro);
		}catch (Exception e) {
			EmptyUtils.saveCrashInfoToSdCard(e);
		}
	}

	public void initButtons() {
		try{
		ll_tv_msg = (LinearLayout) findViewById(R.id.ll_tv_msg);
		ll_mail = (LinearLayout) findViewById(R.id.ll_mail);
		ll_mail.setOnClickListener(this);
		ll_mobile = (LinearLayout) findViewById(R.id.ll_mobile);
		ll_mobile.setOnClickListener(this);
		ll_password = (LinearLayout) findViewById(R.id.ll_password);
		ll_password.setOnClickListener(this);
        ll_payPass = (LinearLayout) findViewById(R.id.ll_pay_password);
		ll_payPass.setOnClickListener(this);
		ll_user = (LinearLayout) findViewById(R.id.ll_user);
		// This row does not go through onClick's switch. A logged-in user gets the logout
		// confirmation from dialog(), and a logged-out user only gets a toast.
		ll_user.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				if (!uu.isLogin()) {
					Toast.makeText(
							getApplicationContext(),
							getResources().getString(R.string.please_login),
							Toast.LENGTH_SHORT).show();
				} else {
					dialog();
				}
			}
		});
		ll_sign = (LinearLayout) findViewById(R.id.ll_sign);
		ll_sign.setOnClickListener(this);
		ll_profession = (LinearLayout)findViewById(R.id.ll_profession);
		 ll_profession.setOnClickListener(this);
		ll_login = (Button) findViewById(R.id.ll_login);
		ll_login.setOnClickListener(this);
		ll_exit = (LinearLayout) findViewById(R.id.ll_exit);
		ll_exit.setOnClickListener(this);
		}catch (Exception e) {
			EmptyUtils.saveCrashInfoToSdCard(e);
		}
	}
	
	
	public void initSign(){
		try{
	//签名 /公司/职业拆分处理
		spUser = getSharedPreferences("loginInfo", MODE_PRIVATE);
		// LOGINTYPE is compared with the type_tourist string resource. Any other value, including
		// an empty one, takes the registered-user branch.
		String type = spUser.getString("LOGINTYPE", "");
		if(getResources().getString(R.string.type_tourist).equals(type)){
			//获取签名
			String notSet = getResources().getString(R.string.havent_setting);
			// The "not set" text only appears when the key is missing. A stored empty value is
			// passed through, and the check below blanks it.
			tv_sign.setText(spUser.getString("personalMessage", notSet));
			if(EmptyUtils.isEmpty(String.valueOf(tv_sign.getText()))){
				tv_sign.setText("");
			}
			//获取手机号
			String language = GetAppInfo.getLanguage();
		    // Tourists have no stored name, so the formatted mobile number fills the name slot
		    // instead.
		    tv_cName.setText(EmptyUtils.formatPhoneNum(spUser.getString("mobile", "")));
		    //获取职业
		    if("zh".equals(language)){
		    	tv_pro.setText(spUser.getString("userIndustryChs", notSet));
		    }else if("en".equals(language)){
		    	tv_pro.setText(spUser.getString("userIndustryEn", notSet));
		    }else{
		    	tv_pro.setText(spUser.getString("userIndustryCht", notSet));
		    }
		    if(EmptyUtils.isEmpty(String.valueOf(tv_pro.getText()))){
		    	 tv_pro.setText("");
			}
		}else{
			String notSet = getResources().getString(R.string.havent_setting);
			tv_sign.setText(spUser.getString("personalMessage", notSet));
			if(EmptyUtils.isEmpty(String.valueOf(tv_sign.getText()))){
				tv_sign.setText("");
			}
			//获取姓名和职业
			String language = GetAppInfo.getLanguage();
			if("zh".equals(language)){
				  tv_cName.setText(spUser.getString("cName", notSet));
				  tv_pro.setText(spUser.getString("userIndustryChs", notSet));
			}else if("en".equals(language)){
				  // Only English shows eName. Every other language shows cName.
				  tv_cName.setText(spUser.getString("eName", notSet));
				  tv_pro.setText(spUser.getString("userIndustryEn", notSet));
			}else{
				 tv_cName.setText(spUser.getString("cName", notSet));
				 tv_pro.setText(spUser.getString("userIndustryCht", notSet));
			}
			
			if(EmptyUtils.isEmpty(String.valueOf(tv_pro.getText()))){
				 tv_pro.setText("");
			}
		}
		}catch (Exception e) {
			EmptyUtils.saveCrashInfoToSdCard(e);
		}
}
	
	
	
	//修改头像事件
	public void initUpload(){
		try{
		civ_head = (ImageView) findViewById(R.id.civ_head);
		civ_head.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				//点击头像选择图片进行上传
				ShowPickDialog();
			}
		});
		}catch (Exception e) {
			EmptyUtils.saveCrashInfoToSdCard(e);
		}
	}
	
	/**
	 * 选择图片来源
	 */
	private void ShowPickDialog() {
		try{
		new AlertDialog.Builder(this)
				.setTitle(getResources().getString(R.string.set_head_image))
				.setNegativeButton(getResources().getString(R.string.photos),
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int which) {
								dialog.dismiss();
								// Gallery pick with request code 1. onActivityResult sends the
								// returned URI straight to cropping.
								Intent intent = new Intent(Intent.ACTION_PICK,
										null);
								intent.setDataAndType(
										MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
										"image/*");
								startActivityForResult(intent, 1);

							}
						})
				.setPositiveButton(getResources().getString(R.string.take_photo),
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int whichButton) {
								dialog.dismiss();
								// The camera writes the full image to temp.jpg in external
								// storage. Request code 2 is handled by reading that same path
								// back, so the two paths must stay identical.
								Intent intent = new Intent(
										MediaStore.ACTION_IMAGE_CAPTURE);
								// 指定调用相机拍照后照片的储存路径
								intent.putExtra(
										MediaStore.EXTRA_OUTPUT,
										Uri.fromFile(new File(Environment
												.getExternalStorageDirectory(),
												"temp.jpg")));
								startActivityForResult(intent, 2);
							}
						}).show();
		}catch (Exception e) {
			EmptyUtils.saveCrashInfoToSdCard(e);
		}
	}
	
	//本地文件转bitmap :jpg、png、gif
	public static Bitmap getLoacalBitmap(String url) {
		Bitmap bitmap = null;
		try {
			FileInputStream fis = new FileInputStream(url);
			bitmap = BitmapFactory.decodeStream(fis);
			fis.close();
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		}catch (Exception e) {
			EmptyUtils.saveCrashInfoToSdCard(e);
		}
		return bitmap;
	}
	
	@Override
	public boolean deleteFile(String sPath) {
		try{
		boolean flag = false;
		File file = new File(sPath);
		// 路径为文件且存在则进行删除
		if (file.isFile() && file.exists()) {
			file.delete();
			flag = true;
		}
		return flag;
		}catch (Exception e) {
			EmptyUtils.saveCrashInfoToSdCard(e);
		}
		return false;
	}
	
	//拷贝：指定文件拷贝到指定路径
		public void copyFile(String oldPath, String newPath) {
			try {
				int bytesum = 0;
				File oldfile = new File(oldPath);
				if (oldfile.exists()) { // 文件存在时
					InputStream inStream = new FileInputStream(oldPath); // 读入原文件
					FileOutputStream fs = new FileOutputStream(newPath);
					byte[] buffer = new byte[1444];
					int byteread = 0;
					while ((byteread = inStream.read(buffer)) != -1) {
						bytesum += byteread; //字节数文件大小
						System.out.println(bytesum);
						fs.write(buffer, 0, byteread);
					}
					fs.close();
					inStream.close();
				}
			} catch (Exception e) {
				e.printStackTrace();
				EmptyUtils.saveCrashInfoToSdCard(e);
			}
		}
	
	/**
	 * Looks up DocumentsContract by reflection. If the lookup or call fails, the catch only reads
	 * the message, so res stays null.
	 */
	public static String getDocumentId(Uri uri) {
		String res = null;
		try {
			Class<?> c = Class.forName("android.provider.DocumentsContract");
			Method get = c.getMethod("getDocumentId", Uri.class);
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
	
	/**
	 * Uses request code 2, the same as the camera. Its result is therefore handled by the camera
	 * branch, which crops temp.jpg rather than the returned data.
	 */
	public void requestAgain() {
		try{
			Intent intent = new Intent();
			intent.setAction(Intent.ACTION_GET_CONTENT);
			intent.setType("image/*");
			startActivityForResult(intent, 2);
		}catch (Exception e) {
			EmptyUtils.saveCrashInfoToSdCard(e);
		}
	}

	// 照片后回调的方法
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		try{
		// Request codes: 1 is a gallery pick, 2 is a camera capture, and 3 is the finished crop.
		switch (requestCode) {
		case 1:
			// A cancelled pick returns null data, and nothing happens.
			if (data != null) {
				startPhotoZoom(data.getData());
			}
			break;

		case 2: {
			// 取消拍照时没有照片可裁剪
			if (resultCode == RESULT_OK) {
				File temp = new File(Environment.getExternalStorageDirectory()
						+ "/temp.jpg");
				startPhotoZoom(Uri.fromFile(temp));
			}
		}
			break;
		case 3:
			if (data != null) {
				setPicToView(data);
			}
			break;
		default:
			break;
		}
		super.onActivityResult(requestCode, resultCode, data);
		}catch (Exception e) {
			EmptyUtils.saveCrashInfoToSdCard(e);
		}
	}

	// 照片裁剪功能
	public void startPhotoZoom(Uri uri) {
		try{
		// Asks the system crop activity for a 1:1 crop scaled to 360×360. With return-data set,
		// the bitmap comes back in the result extras under "data", which setPicToView reads
		// (request code 3).
		Intent intent = new Intent("com.android.camera.action.CROP");
		intent.setDataAndType(uri, "image/*");
		// 设置裁剪
		intent.putExtra("crop", "true");
		// aspectX aspectY 是宽高的比例
		intent.putExtra("aspectX", 1);
		intent.putExtra("aspectY", 1);
		// outputX outputY 是裁剪图片宽高
		intent.putExtra("outputX", 360);
		intent.putExtra("outputY", 360);
		intent.putExtra("return-data", true);
		startActivityForResult(intent, 3);
		}catch (Exception e) {
			EmptyUtils.saveCrashInfoToSdCard(e);
		}
	}

	@SuppressLint("NewApi")
	private void setPicToView(Intent picdata) {
		try{
		// With no extras there is no bitmap, and neither the display nor the upload happens.
		Bundle extras = picdata.getExtras();
		if (extras != null) {
			// The cropped bitmap is shown at once. The display does not wait for the upload to
			// finish.
			Bitmap photo = extras.getParcelable("data");
			Drawable drawable = new BitmapDrawable(photo);
			civ_head.setImageDrawable(drawable);
			// The same Constants.IMAGENAME path is the saved PNG, the upload source and the file
			// the handler deletes.
			String bitName = Constants.IMAGENAME;
			// 保存收缩图
			saveBitmap(bitName, photo);

			// 上传
			String token = new UserUtils(getApplicationContext())
					.getProperty("loginInfo", "accessToken");
			uploadurl = "http://m.upload-service.example:8888/hro/v1//appUser/upload/" + token;
			// Both fields must be set before the thread starts, because the runnable reads them
			// when it runs.
			newPath = bitName;

			// The upload runs off the main thread, since Android throws
			// NetworkOnMainThreadException for network calls made on it.
			Thread thread = new Thread(runnable);
			thread.start();

		}
		}catch (Exception e) {
			EmptyUtils.saveCrashInfoToSdCard(e);
		}
	}
	
	/**
	 * Writes the bitmap as PNG; PNG is lossless, so the quality value 100 has no effect. If the
	 * output stream cannot be opened, fOut stays null and compress throws, and the outer catch
	 * handles it.
	 */
	private void saveBitmap(String bitName, Bitmap mBitmap) {
		try{
		File f = new File(bitName);
		try {
			f.createNewFile();
		} catch (IOException e) {
		}
		FileOutputStream fOut = null;
		try {
			fOut = new FileOutputStream(f);
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		}
		mBitmap.compress(Bitmap.CompressFormat.PNG, 100, fOut);
		try {
			fOut.flush();
		} catch (IOException e) {
			e.printStackTrace();
		}
		try {
			fOut.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
		}catch (Exception e) {
			EmptyUtils.saveCrashInfoToSdCard(e);
		}
	}
	
	
	//新建线程
	Runnable runnable = new Runnable() {
        @Override
        public void run() {
        	try{
            //上传，结果交由handler处理
        	HttpClientUploadManager.upload(handler, uploadurl,  newPath, "deployWar", new HashMap<>());
            }catch (Exception e) {
            	EmptyUtils.saveCrashInfoToSdCard(e);
			}
        }
    };
    
    
    @SuppressLint("HandlerLeak")
	Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			try{
			super.handleMessage(msg);
            
			//删除创建的头像文件
			deleteFile(newPath);
			
			// The reply is expected as a String in msg.obj. A null or empty value counts as a
			// failed upload.
			String res = (String) msg.obj;
			try {
				if(!EmptyUtils.isEmpty(res)){
					JSONObject jsonRsult = new JSONObject(res);
					// Expects {"result":{"avatar":url}}. The new URL is stored so the next
					// onCreate downloads it, while the cropped bitmap already on screen stays put.
					JSONObject resValue = jsonRsult.getJSONObject("result");
					String imgUrl = resValue.getString("avatar");
					spUser = getSharedPreferences("loginInfo", MODE_PRIVATE);
					SharedPreferences.Editor editor = spUser.edit();
					editor.putString("avatar", imgUrl);
					editor.commit();
				}
			} catch (JSONException e) {
				e.printStackTrace();
				// 返回内容无法解析：头像未保存，同上传失败一样显示默认头像
				civ_head.setImageResource(R.drawable.default_avatar);
			}
			if(EmptyUtils.isEmpty(res)){
				civ_head.setImageResource(R.drawable.default_avatar);
			}
			}catch (Exception e) {
				EmptyUtils.saveCrashInfoToSdCard(e);
			}
		}
	};
	
	
	@Override
	public void clearSP(String spName) {
		try{
		spUser = getSharedPreferences(spName, MODE_PRIVATE);
		SharedPreferences.Editor editor = spUser.edit();
		editor.clear();
		editor.commit();
		}catch (Exception e) {
			EmptyUtils.saveCrashInfoToSdCard(e);
		}
	}

	@Override
	public void logout() {
		try{
		clearSP("loginInfo");
		openActivity(MainActivity.class);
		closeActivity(SettingsActivity.class);
		}catch (Exception e) {
			EmptyUtils.saveCrashInfoToSdCard(e);
		}
	}
	
    public void showDialog(){
    	try{
    	// Shown when a tourist's payment-status reply says no payment account is related. The only
    	// button just dismisses it.
    	new AlertDialog.Builder(this).setTitle(R.string.tip).setMessage(R.string.tourist_tip_message).setPositiveButton(
				getResources().getString(R.string.tourist_tip_button),
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				}).show();
    }catch (Exception e) {
    	EmptyUtils.saveCrashInfoToSdCard(e);
	}
}

	@Override
	public void onClick(View v) {
		try{
		// Read on each tap, because only the pay-password branch uses it and the value can change
		// between visits.
		String type = getSharedPreferences("loginInfo", MODE_PRIVATE).getString("LOGINTYPE", "");
		switch (v.getId()) {
		case R.id.tab_home:
			// Each tab first removes this activity through the base class, then opens the target
			// screen.
			removeActivity(getClass());
			openActivity(MainActivity.class);
			break;
		case R.id.tab_salary: {
			removeActivity(getClass());
			openActivity(MyAccountActivity.class);
			break;
		}
		case R.id.tab_settings:
			 removeActivity(getClass());
			 openActivity(SettingsSystemActivity.class);
			 break;
		case R.id.ll_mobile: {
			// Each profile row sends a logged-out user to LoginActivity instead of its own editor.
			if (!uu.isLogin()) {
				openActivity(LoginActivity.class);
			} else {
				openActivity(SettingsMobileActivity.class);
			}
			break;
		}
		case R.id.ll_profession: {
			if (!uu.isLogin()) {
				openActivity(LoginActivity.class);
			} else {
				openActivity(SettingsProfessionActivity.class);
			}
			break;
		}

		case R.id.ll_mail: {
			if (!uu.isLogin()) {
				openActivity(LoginActivity.class);
			} else {
				openActivity(SettingsMailActivity.class);
			}
			break;
		}
		case R.id.ll_password:{
			if (!uu.isLogin()) {
				openActivity(LoginActivity.class);
			} else {
				openActivity(SettingsPasswordActivity.class);
			}
			break;
		}
        case R.id.ll_pay_password:{
            if (!uu.isLogin()) {
                openActivity(LoginActivity.class);
            } else {
            	// The request body carries only accessToken, which is an empty string if none is
            	// stored.
            	spUserInfo = getSharedPreferences("loginInfo", MODE_PRIVATE);
            	String accessToken = spUserInfo.getString("accessToken", "");
            	JSONObject payJson = new JSONObject();
            	try {
            		payJson.put("accessToken", accessToken);
            	} catch (JSONException e) {
            		e.printStackTrace();
            	}
                // Tourists and registered customers query different endpoints. The flag equals the
                // path, so onCallBack can tell the replies apart. A LOGINTYPE matching neither
                // type sends no request.
                if(getResources().getString(R.string.type_tourist).equals(type)){//游客，鉴定支付账户状态
                	CommonAsynTask cat = new CommonAsynTask(this, "/pay/getPaymentAccountStatus",
                			payJson, this, "/pay/getPaymentAccountStatus");
                	cat.execute();
                }
                 if(getResources().getString(R.string.type_customers).equals(type)){//注册用户，鉴定支付账户
                 	CommonAsynTask cat = new CommonAsynTask(this, "/pay/getPaymentAccount",
                 			payJson, this, "/pay/getPaymentAccount");
                 	cat.execute();
                 }
            }
            break;

        }

		case R.id.ll_sign: {
			if (!uu.isLogin()) {
				openActivity(LoginActivity.class);
			} else {
				openActivity(SettingsSignActivity.class);
			}
			break;
		}

		case R.id.ll_exit: {
			// Closes every tracked activity through the base class, then finishes this one.
			removeAllActivity(SettingsActivity.class);
			finish();
			break;
		}

		case R.id.ll_login: {
			openActivity(LoginActivity.class);
			break;
		}

		default:
			break;
		}
		}catch (Exception e) {
			EmptyUtils.saveCrashInfoToSdCard(e);
		}
	}

	/**
	 * On confirm, the whole "loginInfo" file is cleared, including the token and avatar URL,
	 * before LoginActivity opens.
	 */
	private void dialog() {
		try{
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setMessage(getResources().getString(R.string.sure_exit_account));
		builder.setTitle(getResources().getString(R.string.tip));
		builder.setPositiveButton(getResources().getString(R.string.confirm),
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						// 把保存了信息的文件清空
						spUserInfo = getSharedPreferences("loginInfo", MODE_PRIVATE);
						SharedPreferences.Editor editor = spUserInfo.edit();
						editor.clear();
						editor.commit();
						openActivity(LoginActivity.class);
						closeActivity(SettingsActivity.class);

					}
				});

		builder.setNegativeButton(getResources().getString(R.string.cancel),
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				});

		builder.create().show();
		}catch (Exception e) {
			EmptyUtils.saveCrashInfoToSdCard(e);
		}
	}

	@Override
	public void onCallBack(JSONObject jsonResult, String flg) {
		try{
		// 请求失败（如无网络）时结果为null：提示操作失败
		if (jsonResult == null) {
			Toast.makeText(getApplicationContext(), getResources().getString(R.string.error_code_0), Toast.LENGTH_SHORT).show();
			return;
		}
		// Status reply, fields at the top level. For example,
		// {"status":1,"related":true,"passwordSet":false} opens SetPayPassActivity with verifyCode
		// false. If passwordSet is true, ResetPayPassActivity opens instead. A status other than 1
		// does nothing.
		if ("/pay/getPaymentAccountStatus".equals(flg)) {
			try {
				if(jsonResult.getInt("status")==1){
					if(jsonResult.getBoolean("related")){
						// getString turns a JSON boolean into "false" or "true", so this works for
						// both booleans and strings.
						if("false".equals(jsonResult.getString("passwordSet"))){
							bundle=new Bundle();
							bundle.putBoolean("verifyCode",false);
							openActivity(SetPayPassActivity.class,bundle);
						}else{
							openActivity(ResetPayPassActivity.class);
						}
					}else{
						showDialog();
					}
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}else if ("/pay/getPaymentAccount".equals(flg)) {
			try {
				// Account reply: the fields sit under "result", and related is compared as text. A
				// status of 0 means failure, and statusCode is mapped through ErrorsMap to a
				// string resource for the toast.
				if(jsonResult.getInt("status")!= 0){
					JSONObject retJSON=jsonResult.getJSONObject("result");
					if("true".equals(retJSON.getString("related"))){
						if("false".equals(retJSON.getString("passwordSet"))){
							bundle=new Bundle();
				            bundle.putBoolean("verifyCode",false);
				            openActivity(SetPayPassActivity.class,bundle);
						}else{
							openActivity(ResetPayPassActivity.class);
						}
					}else{
						//未开通支付账户
						Toast.makeText(
								getApplicationContext(),
								getResources().getString(R.string.nocard),
					 			Toast.LENGTH_SHORT).show();
					}
				}else{
					//提示错误编号
					int statusCode = jsonResult.getInt("statusCode");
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
		}catch (Exception e) {
			EmptyUtils.saveCrashInfoToSdCard(e);
		}
	}
	@Override
	public void onCallBackBitmap(Bitmap bitmap, String flg) {
		try{
		if ("bitmap".equals(flg)) {
			if(bitmap!=null){
				civ_head.setImageBitmap(bitmap);
			}else{
				civ_head.setImageResource(R.drawable.default_avatar);
			}
		}
		}catch (Exception e) {
			EmptyUtils.saveCrashInfoToSdCard(e);
		}
	}

}
