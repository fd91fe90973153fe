/*
 * Shows fullscreen welcome pages whose images come from the server. onCreate posts to
 * /appUser/getWelcomePages. onCallBack turns the result array into BannerImage entries and calls
 * initVP, which builds one page per image up to four and loads their images through initSIV, then
 * initDots, which shows the matching dots. onPageSelected keeps the current page's dot lit. The
 * button on the last page closes the pager, and opens MainActivity first only when the "from"
 * extra names LoadingADActivity.
 */
package com.norvovex.app.hro;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.Toast;

import com.norvovex.app.adapters.ViewPagerAdapter;
import com.norvovex.app.common.BaseActivity;
import com.norvovex.app.hro.asyntask.CommonAsynTask;
import com.norvovex.app.hro.entities.BannerImage;
import com.norvovex.app.hro.listener.OnCallBackListener;
import com.norvovex.app.utils.ErrorsMap;
import com.norvovex.app.utils.ohs.EmptyUtils;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

@SuppressWarnings("deprecation")
public class LoadingPagerActivity extends BaseActivity implements ViewPager.OnPageChangeListener, OnCallBackListener {

    /**
     * Pages in display order. initVP fills it, and initSIV, initDots and the last-page button all
     * index into it, so it must be built first.
     */
    private List<View> views = new ArrayList<View>();

    private ImageView[] dots;

    /**
     * sivid and ids map a page index to its image and dot view ids; with four entries each, the
     * pager holds at most four pages.
     */
    private int[] sivid = { R.id.vp_1, R.id.vp_2, R.id.vp_3, R.id.vp_4 };

    private ImageView[] vpsiv;

    private ViewPagerAdapter vpAdapter;

    private ViewPager viewPager;

    private int[] ids = { R.id.iv_dot_1, R.id.iv_dot_2, R.id.iv_dot_3, R.id.iv_dot_4 };

    private Button btn_to_main;

    private List<BannerImage> list = new ArrayList<BannerImage>();

    /**
     * Count of image URLs from the reply, which can exceed the four pages shown; onPageSelected
     * clamps it against ids.length.
     */
    private int len = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        try {
            // Fullscreen
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
            requestWindowFeature(Window.FEATURE_NO_TITLE);
            super.onCreate(savedInstanceState);
            setContentView(R.layout.activity_loading_pager);
            JSONObject paramJson = new JSONObject();
            try {
                paramJson.put("accessToken", "");
            } catch (JSONException e) {
                e.printStackTrace();
            }
            // onCallBack does not check the "" flag, so any reply to this activity is handled as
            // the welcome-page reply.
            CommonAsynTask cat = new CommonAsynTask(this, "/appUser/getWelcomePages", paramJson, LoadingPagerActivity.this, "");
            cat.execute();

        } catch (Exception e) {
            EmptyUtils.saveCrashInfoToSdCard(e);
        }
    }

    /**
     * 按图片数量初始化引导页
     */
    @SuppressLint("InflateParams")
    private void initVP(List<BannerImage> list) {
        try {

            len = list.size();
            LayoutInflater inflater = LayoutInflater.from(this);

            // Example: three URLs add layouts one, two and three; six URLs still stop at four
            // pages.
            if (len > 0) {
                views.add(inflater.inflate(R.layout.one, null));
            }

            if (len > 1) {
                views.add(inflater.inflate(R.layout.two, null));
            }

            if (len > 2) {
                views.add(inflater.inflate(R.layout.three, null));
            }

            if (len > 3) {
                views.add(inflater.inflate(R.layout.four, null));
            }

            vpAdapter = new ViewPagerAdapter(views, this);// 初始化Adapter
            viewPager = (ViewPager) findViewById(R.id.viewpager);
            viewPager.setAdapter(vpAdapter);// 绑定Adapter
            initSIV();
            // The button is looked up and made visible only on the last page.
            btn_to_main = (Button) views.get(views.size() - 1).findViewById(R.id.btn_to_main);
            btn_to_main.setVisibility(View.VISIBLE);
            btn_to_main.setOnClickListener(new View.OnClickListener() {
                public void onClick(View arg0) {
                    Bundle bundle = getIntent().getExtras();
                    if ("LoadingADActivity".equals(bundle.getString("from"))) {
                        openActivity(MainActivity.class);
                    }
                    closeActivity(LoadingPagerActivity.class);
                }
            });
            viewPager.setOnPageChangeListener(this);// 绑定事件监听器
        } catch (Exception e) {
            EmptyUtils.saveCrashInfoToSdCard(e);
        }
    }

    /**
     *
     * 描述：初始化图片</br>
     *
     * @return void
     */
    private void initSIV() {
        try {
            ImageLoaderConfiguration configuration = new ImageLoaderConfiguration.Builder(this).build();
            ImageLoader.getInstance().init(configuration);
            ImageLoader imageLoader = ImageLoader.getInstance();
            vpsiv = new ImageView[views.size()];
            // Page i uses image view sivid[i] and URL list.get(i); views.size() is never larger
            // than list.size(), so the lookup stays in range.
            for (int i = 0; i < views.size(); i++) {
                vpsiv[i] = (ImageView) views.get(i).findViewById(sivid[i]);
                imageLoader.displayImage(String.valueOf(list.get(i).getUrl()), vpsiv[i]);
            }
        } catch (Exception e) {
            EmptyUtils.saveCrashInfoToSdCard(e);
        }
    }

    /**
     * 初始化点
     */
    private void initDots() {
        try {
            dots = new ImageView[views.size()];
            for (int i = 0; i < views.size(); i++) {
                dots[i] = (ImageView) findViewById(ids[i]);
                dots[i].setVisibility(View.VISIBLE);
            }

            // A single page hides its only dot, since there is nothing to switch to.
            if (views.size() == 1) {
                dots[0].setVisibility(View.GONE);
            }
        } catch (Exception e) {
            EmptyUtils.saveCrashInfoToSdCard(e);
        }
    }

    public void onPageScrollStateChanged(int arg0) {

    }

    public void onPageScrolled(int arg0, float arg1, int arg2) {

    }

    public void onPageSelected(int position) {
        try {
            // Example: six URLs give len 6, so count is min(4, 6) = 4; selecting position 2 lights
            // the third dot and darkens the others.
            int count = ids.length;
            if (count > this.len) {
                count = this.len;
            }

            for (int i = 0; i < count; i++) {
                if (position == i) {
                    dots[i].setImageResource(R.drawable.dot_light);
                } else {
                    dots[i].setImageResource(R.drawable.dot_dark);
                }
            }
        } catch (Exception e) {
            EmptyUtils.saveCrashInfoToSdCard(e);
        }
    }

    @Override
    public void onCallBack(JSONObject jsonResult, String flg) {
        try {
            try {
                // Here a nonzero status means success; status 0 shows the ErrorsMap message for
                // statusCode and builds no pages.
                if (jsonResult.getInt("status") != 0) {
                    JSONArray itemArray = jsonResult.getJSONArray("result");
                    list.clear();
                    // This loop's len is the array length and hides the field of the same name,
                    // which initVP sets later. Each element is stored as its string form.
                    for (int j = 0, len = itemArray.length(); j < len; j++) {
                        BannerImage bi = new BannerImage();
                        bi.setUrl(String.valueOf(itemArray.get(j)));
                        list.add(bi);
                    }

                    // initVP must run before initDots, because the dot count comes from views.
                    initVP(list);
                    initDots();
                } else {
                    int statusCode = jsonResult.getInt("statusCode");
                    Toast.makeText(getApplicationContext(),
                            getResources().getString(ErrorsMap.getInstance().get(Integer.valueOf(statusCode)).intValue()),
                            Toast.LENGTH_SHORT).show();
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        } catch (Exception e) {
            EmptyUtils.saveCrashInfoToSdCard(e);
        }
    }

}
