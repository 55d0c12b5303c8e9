/*
 * Attaches click, long-click and press-darkening touch listeners to views, given directly or found
 * by id, and converts between dp and pixels from display metrics. The "Ex" variants add the shared
 * TouchDark listener, which darkens a view's background on press and restores it on release or
 * cancel. showRightTopMenu combines dip2px and getStatusHeight to place a popup below the status
 * bar.
 */
package com.tech.util;

import android.app.Activity;
import android.content.Context;
import android.graphics.ColorMatrixColorFilter;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnLongClickListener;
import android.view.View.OnTouchListener;
import android.view.WindowManager;
import android.widget.PopupWindow;

import com.belmemex.MaApplication;

public class ViewUtil {
	
	public static View setViewListener(View view, OnClickListener listener) {
		view.setOnClickListener(listener);
		return view;
	}
	
	/**
	 * findViewById returns null for an id missing from the layout, and the listener call then
	 * throws, so the id must exist.
	 */
	public static View setViewListener(Activity act, int id, OnClickListener listener) {
		View view = act.findViewById(id);
		view.setOnClickListener(listener);
		
		return view;
	}
	
	public static View setViewListener(View parent, int id, OnClickListener listener) {
		View view = parent.findViewById(id);
		view.setOnClickListener(listener);
		
		return view;
	}
	
	public static View setViewLongListener(Activity act, int id, OnLongClickListener listener) {
		View view = act.findViewById(id);
		view.setOnLongClickListener(listener);
		
		return view;
	}
	
	public static View setViewListenerEx(Activity act, int id, OnClickListener listener) {
		View view = act.findViewById(id);
		view.setOnClickListener(listener);
		view.setOnTouchListener(TouchDark);
		return view;
	}
	
	public static View setViewListenerEx(View view, OnClickListener listener) {
		view.setOnClickListener(listener);
		view.setOnTouchListener(TouchDark);
		return view;
	}
	
	public static View setViewListenerEx(View parent, int id, OnClickListener listener) {
		View view = parent.findViewById(id);
		view.setOnClickListener(listener);
		view.setOnTouchListener(TouchDark);
		return view;
	}
	
	public static View setLayoutListenerEx(Activity act, int layoutId,
			OnClickListener listener) {
		View view = act.findViewById(layoutId);
		view.setOnClickListener(listener);
		view.setOnTouchListener(TouchDark);
		return view;
	}

	/**
	 * One instance serves every view, and each view must have a background because getBackground
	 * is used without a check.
	 */
	public static final OnTouchListener TouchDark = new OnTouchListener() {
		// As a ColorMatrix, the pressed matrix subtracts 50 from red, green and blue and keeps
		// alpha; the other is the identity.
		public final float[] BT_SELECTED = new float[] { 1, 0, 0, 0, -50, 0, 1,
				0, 0, -50, 0, 0, 1, 0, -50, 0, 0, 0, 1, 0 };
		public final float[] BT_NOT_SELECTED = new float[] { 1, 0, 0, 0, 0, 0,
				1, 0, 0, 0, 0, 0, 1, 0, 0, 0, 0, 0, 1, 0 };

		@Override
		public boolean onTouch(View v, MotionEvent event) {
			if (event.getAction() == MotionEvent.ACTION_DOWN) {
				v.getBackground().setColorFilter(
						new ColorMatrixColorFilter(BT_SELECTED));
				v.setBackgroundDrawable(v.getBackground());
			} else if (event.getAction() == MotionEvent.ACTION_UP
					|| event.getAction() == MotionEvent.ACTION_CANCEL) {
				v.getBackground().setColorFilter(
						new ColorMatrixColorFilter(BT_NOT_SELECTED));
				v.setBackgroundDrawable(v.getBackground());
			}
			// Returning false leaves the event unconsumed, so the click listener still fires.
			return false;
		}
	};
	
	public static int getWindowWidth(Context context) {
		WindowManager wm = (WindowManager)context.getSystemService(Context.WINDOW_SERVICE);
		DisplayMetrics dm = new DisplayMetrics();
		wm.getDefaultDisplay().getMetrics(dm);
		return dm.widthPixels;
	}
	
	public static int getWindowHeigh(Context context) {
		WindowManager wm = (WindowManager)context.getSystemService(Context.WINDOW_SERVICE);
		DisplayMetrics dm = new DisplayMetrics();
		wm.getDefaultDisplay().getMetrics(dm);
		return dm.heightPixels;
	}
	

	 public static int dip2px(Context context, float dpVal)  
	 {  
	     // Adding 0.5 before truncating rounds to nearest: 3 dp at density 1.5 is 4.5 + 0.5,
	     // giving 5 px.
	     return (int) (dpVal * context.getResources().getDisplayMetrics().density + 0.5f);  
	 }  
	  
	 public static int px2dip(Context context, float pxVal)  
	 {  
	     return (int) (pxVal / context.getResources().getDisplayMetrics().density + 0.5f);  
	 }  
	 
	 /**
	  * Finds the status bar height dimension id in the platform's internal R class by reflection;
	  * any failing step leaves -1.
	  */
	 public static int getStatusHeight(Context activity) {
		 int statusHeight = -1;
		 try {
			 Class<?> clazz = Class.forName("com.android.internal.R$dimen");
			 Object object = clazz.newInstance();
			 int height = Integer.parseInt(clazz.getField("status_bar_height").get(object).toString());
			 statusHeight = activity.getResources().getDimensionPixelSize(height);
		 } catch (Exception e) {
			 e.printStackTrace();
		 }
		 return statusHeight;
	 }
	 
	 public static void showRightTopMenu(Context context, PopupWindow popWindow,View anchor) {
			// With density 2 and a 48 px status bar, the popup sits 20 px from the right edge and
			// 68 px from the top.
			popWindow.showAtLocation(anchor, Gravity.TOP | Gravity.RIGHT, ViewUtil.dip2px(context, 10), ViewUtil.dip2px(context, 10)
					+ ViewUtil.getStatusHeight(context));
	}
	 
	/**
	 * Same rounding as dip2px, but reads the density through the application context.
	 */
	public static int dp2px(int dip) {  
		return (int) (dip * MaApplication.getContext().getResources().getDisplayMetrics().density + 0.5f);  

	}
}
