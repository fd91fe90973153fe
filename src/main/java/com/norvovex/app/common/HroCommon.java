/*
 * Extends the base helper with a slide animation that resizes a view frame by frame, a shared
 * image loader with its display options, and shortcuts that open the web page activity with a URI.
 * slideAnimate drives one ValueAnimator whose listener rewrites the target's width or height and
 * then requests layout on each frame. getImageLoader initialises the global loader once from this
 * helper's context, and getImageOptions caches one options object in mOptions for reuse by every
 * later call.
 */
package com.norvovex.app.common;

import android.animation.IntEvaluator;
import android.animation.ValueAnimator;
import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.norvovex.app.hro.R;
import com.norvovex.app.hro.welfaremail.web.HtmlActivity;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.SimpleBitmapDisplayer;

public class HroCommon extends BaseCommon {
	//出客方向（left向左出客、top向上出客、right向右出客、bottom向下出客）
	public static final int SLIDE_LEFT = 0;
	/**
	 * These codes are read by slideAnimate; any value other than SLIDE_TOP, SLIDE_LEFT or
	 * SLIDE_RIGHT takes the SLIDE_BOTTOM path.
	 */
	public static final int SLIDE_TOP = 1;
	public static final int SLIDE_RIGHT = 2;
	public static final int SLIDE_BOTTOM = 3;
	
	public static final String	CUSTOMER	=	"客户";
	public static final String	TRAVELER	=	"游客";
		
    public DisplayImageOptions mOptions;
	
	public HroCommon(Context context,View layout){
		super(context,layout);
	}
	
	
	/**
	 * @param target 动画对象
	 * @param start  p开始值-->如果start<=0 target出客动画.    end表示目标尺寸
	 * @param end    p需要移动到的值-->如果start>=0 入宾动画.  end表示初始尺寸
	 * @param time   p动画持续时间
	 * @param direction 方向（left或right或top或bottom）
	 */
	@SuppressLint("NewApi")
	public void slideAnimate(final View target, final int start, final int end, float time, final int direction) {
		// Animates 1 to 100 rather than pixels; each frame turns that into a fraction from 0.01 to
		// 1 and maps it onto start..end with IntEvaluator, which computes start + fraction * (end
		// - start).
		ValueAnimator valueAnimator = ValueAnimator.ofInt(1, 100);
		valueAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
			private IntEvaluator mEvaluator = new IntEvaluator();
			@Override
			public void onAnimationUpdate(ValueAnimator animation) {
				
				int currentValue = (Integer) animation.getAnimatedValue();
				float fraction = currentValue / 100f;

				ViewGroup.LayoutParams lp = target.getLayoutParams();
				if (lp instanceof LinearLayout.LayoutParams) {
					LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) lp;
					// For SLIDE_TOP the height is the plain interpolated value, e.g. start 0 and
					// end 300 give 150 halfway and 300 on the last frame.
					if(direction == SLIDE_TOP){    //上
						params.height = mEvaluator.evaluate(fraction, start, end);
					}else if(direction == SLIDE_LEFT){  //左出客 或              左入宾
						if(start > 0){  //出宾
							params.width =  - ( start - mEvaluator.evaluate(fraction, start, end));
						}else{			//入宾
							params.width =  - ( end - mEvaluator.evaluate(fraction, start, end));
						}							
					}else if(direction == SLIDE_RIGHT){ 
						if(start > 0){  //出宾
							params.width =  - ( start - mEvaluator.evaluate(fraction, start, end));
						}else{			//入宾
							params.width =  - ( end - mEvaluator.evaluate(fraction, start, end));
						}
					}
					else{
						if(start > 0){  //出宾
							params.height =  - ( start - mEvaluator.evaluate(fraction, start, end));
						}else{			//入宾
							params.height =  - ( end - mEvaluator.evaluate(fraction, start, end));
						}
					}
					
				}else if(lp instanceof RelativeLayout.LayoutParams){
					// The RelativeLayout and FrameLayout branches apply exactly the same formulas
					// as the LinearLayout branch.
					RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) lp;
					if(direction == SLIDE_TOP){    //上
						params.height = mEvaluator.evaluate(fraction, start, end);
					}else if(direction == SLIDE_LEFT){  //左
						if(start > 0){  //出宾
							params.width =  -(start - mEvaluator.evaluate(fraction, start, end));
						}else{			//入宾
							params.width =  - ( end - mEvaluator.evaluate(fraction, start, end));
						}
					}else if(direction == SLIDE_RIGHT){
						if(start > 0){  //出宾
							params.width =  - ( start - mEvaluator.evaluate(fraction, start, end));
						}else{			//入宾
							params.width =  - ( end - mEvaluator.evaluate(fraction, start, end));
						}
					}else{
						if(start > 0){  //出宾
							params.height =  - ( start - mEvaluator.evaluate(fraction, start, end));
						}else{			//入宾
							params.height =  - ( end - mEvaluator.evaluate(fraction, start, end));
						}
					}
				}else if(lp instanceof FrameLayout.LayoutParams){
					FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) lp;
					if(direction == SLIDE_TOP){    //上
						params.height = mEvaluator.evaluate(fraction, start, end);
					}else if(direction == SLIDE_LEFT){  //左
						if(start > 0){  //出宾
							params.width =  -(start - mEvaluator.evaluate(fraction, start, end));
						}else{			//入宾
							params.width =  - ( end - mEvaluator.evaluate(fraction, start, end));
						}
					}else if(direction == SLIDE_RIGHT){
						if(start > 0){  //出宾
							params.width =  - ( start - mEvaluator.evaluate(fraction, start, end));
						}else{			//入宾
							params.width =  - ( end - mEvaluator.evaluate(fraction, start, end));
						}
					}else{
						if(start > 0){  //出宾
							params.height =  - ( start - mEvaluator.evaluate(fraction, start, end));
						}else{			//入宾
							params.height =  - ( end - mEvaluator.evaluate(fraction, start, end));
						}
					}
				}else{
					// Layout params of any other class leave the view untouched and skip
					// requestLayout for this frame.
					return;
				}
				// Sizes written into the params only take effect once a new layout pass is
				// requested.
				target.requestLayout();
			}
		});

		// time is in seconds, e.g. 0.3 gives a 300 ms animation.
		valueAnimator.setDuration((long) (1000 * time)).start();
	}
	
	
	/**
	 * 获取图片加载器
	 */
	public ImageLoader getImageLoader(){
		ImageLoader imageloader = ImageLoader.getInstance();
        // ImageLoader is a process-wide singleton; init is skipped once done, so the first
        // caller's default configuration stays in effect.
        if (!imageloader.isInited()) {
        	imageloader.init(ImageLoaderConfiguration.createDefault(context));
        }
         
        return imageloader;
	}
	
	/**
	 * 获取图片加载配置器
	 */
    public DisplayImageOptions getImageOptions() {
        if (mOptions == null) {
        	// Built once and reused; the same drawable is shown while loading, for an empty URI
        	// and on failure, and RGB_565 stores two bytes per pixel with no alpha.
        	mOptions = new DisplayImageOptions.Builder()  
    			.showImageOnLoading(R.drawable.ic_hro)   //显示正在加载的图片
    			.showImageForEmptyUri(R.drawable.ic_hro) //显示加载地址为空时的图片
    			.showImageOnFail(R.drawable.ic_hro)  //显示加载失败时的图片
    			.cacheInMemory(true)
    			.cacheOnDisc(true)
    			.considerExifParams(true)
    			.imageScaleType(ImageScaleType.EXACTLY_STRETCHED)
    			.bitmapConfig(Bitmap.Config.RGB_565)
    			.resetViewBeforeLoading(true)
    			.displayer(new SimpleBitmapDisplayer())  //正常显示
    			.build(); // 创建配置过得DisplayImageOption对象  
        }
        return mOptions;
    }

    /**
     * 打开WebView
     * */
	public void openHtmlActivity(String uri){
		Intent intent = new Intent(context, HtmlActivity.class);
		Bundle bundle = new Bundle();
		// The target activity reads the address from the "URI" extra; the two-argument form adds
		// the "flg" extra alongside it.
		bundle.putString("URI", uri);
		intent.putExtras(bundle);
		context.startActivity(intent);
	}
	
    /** 
     * 打开WebView，并传递flg参数
     * */ 
	 public void openHtmlActivity(String uri,String  flg){ 
		 Intent intent = new Intent(context, HtmlActivity.class); 
		 Bundle bundle = new Bundle();
		 bundle.putString("URI", uri);
		 bundle.putString("flg", flg);
		 intent.putExtras(bundle);
		 context.startActivity(intent); 
	 }

}
