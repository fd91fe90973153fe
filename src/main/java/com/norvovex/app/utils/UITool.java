/*
 * Builds badge images and captures or searches an Activity's views through static helpers that
 * share no state. createBadge picks a circular or a widening rounded-rectangle badge, and each
 * draws onto a new ARGB bitmap sized through toPix before wrapping it in a BitmapDrawable.
 * screenShot copies the decor view's drawing cache, and findViewByTag walks a view tree
 * recursively.
 */
package com.norvovex.app.utils;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.text.TextPaint;
import android.util.TypedValue;
import android.view.Display;
import android.view.View;
import android.view.ViewGroup;

public class UITool {
	
	/**
	 * Scales dip by the display density, and the int cast truncates: at density 1.5, 5 dip gives
	 * 7.5 and returns 7.
	 */
	public static int toPix(int dip, Resources rs) {
		return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dip, rs.getDisplayMetrics());
	}
	
	/**
	 * 生成带文字的角标
	 * @param context
	 * @param num 文字
	 * @return
	 */
	public static Drawable createBadge(Context context, String num){
		// Empty or one-character text gets the circle and longer text the rounded rectangle; a
		// null num throws NullPointerException here.
		if (num.length() > 1) {
			return createRoundRectBadge(context, num);
		}else {
			return createRoundBadge(context, num);
		}
	}
	
	/**
	 * 生成带文字的圆形角标
	 * @param context
	 * @param num 文字
	 * @return
	 */
	private static Drawable createRoundBadge(Context context, String num){
		// The badge is a 30-dip square; at density 2 that is 60 px, so the centre is 30 and the
		// red disk's radius below is 24.
		int WIDTH = toPix(30, context.getResources());
		int HEIGHT = toPix(30, context.getResources());
		Bitmap newb = Bitmap.createBitmap(WIDTH, HEIGHT, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(newb);
		
		Paint p = new Paint();
		p.setAntiAlias(true);
		// Each circle is 1 px smaller than the last, so drawing order matters: the greys form a 1
		// px gradient ring, then white, and the red fill drawn last covers the middle.
		p.setColor(Color.rgb(240, 240, 240));
		canvas.drawCircle(WIDTH / 2, HEIGHT / 2, WIDTH / 2 - 1, p);
		p.setColor(Color.rgb(210, 210, 210));
		canvas.drawCircle(WIDTH / 2, HEIGHT / 2, WIDTH / 2 - 2, p);
		p.setColor(Color.rgb(170, 170, 170));
		canvas.drawCircle(WIDTH / 2, HEIGHT / 2, WIDTH / 2 - 3, p);
		p.setColor(Color.rgb(140, 140, 140));
		canvas.drawCircle(WIDTH / 2, HEIGHT / 2, WIDTH / 2 - 4, p);
		p.setColor(Color.WHITE);
		canvas.drawCircle(WIDTH / 2, HEIGHT / 2, WIDTH / 2 - 5, p);
		p.setColor(Color.RED);
		canvas.drawCircle(WIDTH / 2, HEIGHT / 2, WIDTH / 2 - 6, p);

		TextPaint tp = new TextPaint();
		tp.setAntiAlias(true);
		tp.setTypeface(Typeface.DEFAULT_BOLD);
		tp.setTextSize(14*context.getResources().getDisplayMetrics().density);
		tp.setColor(Color.WHITE);

		// Nothing is measured here: text starts 4 dip left of centre with its baseline 5 dip
		// below, which suits a single character.
		float textX = WIDTH / 2 - toPix(4, context.getResources());
		float textY = (HEIGHT / 2 + toPix(5, context.getResources()));
		canvas.drawText(num, textX, textY, tp);

		return new BitmapDrawable(context.getResources(), newb);
	}
	
	/**
	 * 生成带文字的圆角矩形角标
	 * @param context
	 * @param num 文字
	 * @return
	 */
	private static Drawable createRoundRectBadge(Context context, String num){
		// Width grows with text length: 32 dip for two characters, 42 for three, 49 for four or
		// more, while height stays 30 dip.
		int WIDTH = toPix(32, context.getResources());
		int HEIGHT = toPix(30, context.getResources());
		if(num.length()>2){
			WIDTH = toPix(42, context.getResources());
		}
		
		if(num.length()>3){
			WIDTH = toPix(49, context.getResources());
		}
		// Text longer than four characters is cut to its first three plus a dot, so "12345" draws
		// as "123." and fits the 49-dip width.
		if(num.length()>4){
			num = num.substring(0,3)+".";
		}
		Bitmap newb = Bitmap.createBitmap(WIDTH, HEIGHT, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(newb);
		
		Paint p = new Paint();
		p.setAntiAlias(true);
		
		// Insets and corner radii are raw pixels, not scaled by density; each layer sits inside
		// the one before, and the red fill is inset 8 px.
		p.setColor(Color.rgb(240, 240, 240));
		canvas.drawRoundRect(new RectF(1, 1,WIDTH-1,HEIGHT-1), 17, 17, p);
		
		p.setColor(Color.rgb(210, 210, 210));
		canvas.drawRoundRect(new RectF(2, 2,WIDTH-2,HEIGHT-2), 16, 16, p);
		
		p.setColor(Color.rgb(170, 170, 170));
		canvas.drawRoundRect(new RectF(3, 3,WIDTH-3,HEIGHT-3), 15, 15, p);
		
		p.setColor(Color.rgb(140, 140, 140));
		canvas.drawRoundRect(new RectF(4, 4,WIDTH-4,HEIGHT-4), 15, 15, p);
		
		p.setColor(Color.WHITE);
		canvas.drawRoundRect(new RectF(5, 5,WIDTH-5,HEIGHT-5), 14, 14, p);
		
		p.setColor(Color.RED);
		canvas.drawRoundRect(new RectF(8, 8,WIDTH-8,HEIGHT-8), 12, 12, p);

		TextPaint tp = new TextPaint();
		tp.setAntiAlias(true);
		tp.setTypeface(Typeface.DEFAULT_BOLD);
		tp.setTextSize(14*context.getResources().getDisplayMetrics().density);
		tp.setColor(Color.WHITE);
		
		Rect bounds = new Rect();
		tp.getTextBounds(num, 0, num.length(), bounds);//获取字符串的边界，Rect的范围能刚好够到显示出字符的外围

		// Centres the text by its measured width with integer division: a 42-dip badge at density
		// 2 is 84 px, and text 50 px wide starts at (84 - 50) / 2 - 1 = 16.
		float textX = (WIDTH - bounds.width()) / 2 - 1;
		float textY = (HEIGHT / 2 + toPix(6, context.getResources()));
		canvas.drawText(num, textX, textY, tp);

		return new BitmapDrawable(context.getResources(), newb);
	}
	
	/**
	 * 截屏
	 * @param activity
	 * @return
	 */
	public static Bitmap screenShot(Activity activity){
		
		@SuppressWarnings("deprecation")
		View v = activity.getWindow().getDecorView();
		Display display = activity.getWindowManager().getDefaultDisplay();
		Point outSize = new Point();
		display.getSize(outSize);
		// Forces the decor view's bounds to the full display size so the drawing cache covers the
		// whole screen.
		v.layout(0, 0, outSize.x, outSize.y);
		v.setDrawingCacheEnabled(true);
		Bitmap bmp = Bitmap.createBitmap(v.getDrawingCache());
		// 获取当前Activity的默认背景
		Resources.Theme theme = activity.getTheme();
		final TypedArray ta = theme.obtainStyledAttributes(new int[] { android.R.attr.windowBackground, });
		// 将这个背景(资源或颜色)作为Drawable读取,并将它绘制到一个Bitmap对象里; 主题没有背景时为null
		Drawable background = ta.getDrawable(0);
		// The drawable is read before recycle because a recycled TypedArray can no longer be read.
		ta.recycle();
		if (background != null) {
			background.draw(new Canvas(bmp));
		}
		return bmp;
	}
	
	/**
	 * 获取布局下的目标view
	 * @param v 父布局
	 * @param tag 目标view的tag
	 * @return
	 */
	public static View findViewByTag(View v, String tag) {
        View re = null;
        // Search is depth-first, parent before children, returning the first match; equals is
        // called on tag, so untagged views never match and a null tag throws NullPointerException.
        if (tag.equals(v.getTag())) {// 直接通过设置的tag即可把view找出，然后返回
            re = v;
        } else if (v instanceof ViewGroup) {// 如果不是view，则看它是不是布局layout
            final ViewGroup vg = (ViewGroup) v;// 如果是布局，那么循环取出val，递归此方法寻找，返回找到的view
            for (int i = 0; i < vg.getChildCount(); i++) {
                final View c = vg.getChildAt(i);
                re = findViewByTag(c, tag);
                if (re!=null) {
                    return re;
                }
            }
        }
        return re;
    }
}
