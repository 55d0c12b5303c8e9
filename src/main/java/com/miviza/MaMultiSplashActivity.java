/*
 * Shows three guide images and a final enter page on the first launch, then opens
 * MaMultilLoginActivity; later launches go straight to that screen. First launch is tracked by
 * storing FIRST_START_MARKED_NUM under "FIRST_APP_USED" in the app's private preferences. The
 * marker is saved before the guide is built, so leaving the guide early still counts as having
 * used it. The dots in guide_dots follow the current pager page through the page change listener
 * and setCurrentDot.
 */
package com.miviza;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.belmemex.MaApplication;
import com.belmemex.R;

import java.util.ArrayList;

public class MaMultiSplashActivity extends Activity {
	private final int[] m_images = {
			R.drawable.guide_page1,
			R.drawable.guide_page2,
			R.drawable.guide_page3 };
	private ImageView[] m_imageDots;
	private int m_s32CurrentIndex;
	private ViewPager m_viewPager;
	private ViewPagerAdapter m_viewAdapter;
	private ArrayList<View> m_listViews;
	private Button m_btnStart;
	private static final int FIRST_START_MARKED_NUM = 153; // 是否是第一次使用的标志，随意设置即可，主要是配合SharedPreferences类使用

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// 设置状态栏透明
		Window window = getWindow();
		window.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);

		// 若果是不是第一次启动，则不显示导航页面，直接跳转登入界面
		if (getFirstStartMarked() == FIRST_START_MARKED_NUM) {
			// Returning before setContentView means no guide views or listeners are created on
			// later launches.
			startActivity(new Intent(this, MaMultilLoginActivity.class));
			finish();
			return;
		}

		saveFirstMarked(); // 保存第一次启动后的标志

		setContentView(R.layout.activity_multi_splash);

		setRequestedOrientation(android.content.pm.ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		initView();
		initDot();
		m_viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

			@Override
			public void onPageSelected(int position) {
				setCurrentDot(position);
			}

			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) { }

			@Override
			public void onPageScrollStateChanged(int state) { }
		});

		// start click listener 
		m_btnStart.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(MaMultiSplashActivity.this, MaMultilLoginActivity.class);
				startActivity(intent);
				finish();	
			}
		});
	}

	/**
	 * 保存是否是第一次使用后的标志值到sharedPreferences中
	 */
	public void saveFirstMarked() {
		SharedPreferences.Editor editor = getSharedPreferences(
				MaApplication.getPreferencesName(), Activity.MODE_PRIVATE).edit();
		editor.putInt("FIRST_APP_USED", FIRST_START_MARKED_NUM);
		// commit writes the marker synchronously, so it is stored before the guide appears.
		editor.commit();
	}

	/**
	 * 获取是否是第一次使用标志
	 */
	public int getFirstStartMarked() {
		SharedPreferences sharedPreferences = getSharedPreferences(
				MaApplication.getPreferencesName(), Activity.MODE_PRIVATE);
		// Defaults to 0 when the key is absent, which never matches FIRST_START_MARKED_NUM, so a
		// fresh install shows the guide.
		return sharedPreferences.getInt("FIRST_APP_USED", 0);
	}

	/**
	 *  
	 * <p>Title: initView</p>   
	 * <p>Description: ViewPager scroll list initial function.</p>   
	 */
	private void initView() {

		m_viewPager = (ViewPager) findViewById(R.id.guide_view_pager);
		m_listViews = new ArrayList<View>();
		// One ImageView per drawable, in array order; the enter page is appended afterwards,
		// giving four pages.
		for (int i = 0; i < m_images.length; i++) {
			ImageView iv = new ImageView(this);
			iv.setBackgroundResource(m_images[i]);
			m_listViews.add(iv);
		}

		View enterView = LayoutInflater.from(this).inflate(R.layout.view_guide_enter_page, null);
		m_listViews.add(enterView);

		// The start button lives inside the enter page, so it can only be tapped on the last page.
		m_btnStart = (Button) enterView.findViewById(R.id.btn_start);

		m_viewAdapter = new ViewPagerAdapter(m_listViews);
		m_viewPager.setAdapter(m_viewAdapter);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	/**
	 * 	
	 * <p>Title: initDot</p>   
	 * <p>Description: initial view dot</p>
	 */
	private void initDot() {
		LinearLayout dotsLayout = (LinearLayout) findViewById(R.id.guide_dots);

		// One dot per page (four). guide_dots must already hold at least that many ImageView
		// children, in page order.
		m_imageDots = new ImageView[m_listViews.size()];

		for (int i = 0; i < m_listViews.size(); i++) {
			m_imageDots[i] = (ImageView) dotsLayout.getChildAt(i);
			m_imageDots[i].setSelected(false);
		}

		m_s32CurrentIndex = 0;
		m_imageDots[m_s32CurrentIndex].setSelected(true);
	}

	/**
	 * 
	 * <p>Title: setCurrentDot</p>   
	 * <p>Description: Change the dot select states depending on the current view </p>   
	 * @param position
	 */
	private void setCurrentDot(int position) {
		// Out-of-range positions and the current page are ignored. For example, moving from page 0
		// to 1 selects dot 1 and clears dot 0.
		if (position < 0 || position > m_listViews.size() - 1 || m_s32CurrentIndex == position) {
			return;
		}

		m_imageDots[position].setSelected(true);
		m_imageDots[m_s32CurrentIndex].setSelected(false);
		m_s32CurrentIndex = position;
	}

	/**
	 * 
	 * <p>Description: ViewPager Adapter</p> 
	 */
	public class ViewPagerAdapter extends PagerAdapter {

		/**
		 * Holds the same list the activity built, so pages are looked up by the pager position.
		 */
		private final ArrayList<View> m_listViews;

		public ViewPagerAdapter (ArrayList<View> views) {
			m_listViews = views;
		}

		@Override
		public int getCount() {
			return null != m_listViews ? m_listViews.size() : 0;
		}

		@Override
		public int getItemPosition(Object object) {
			return super.getItemPosition(object);
		}

		@Override
		public Object instantiateItem(View container, int position) {
			( (ViewPager) container).addView(m_listViews.get(position), 0);
			return m_listViews.get(position);
		}

		@Override
		public void destroyItem(View container, int position, Object object) {
			( (ViewPager) container).removeView(m_listViews.get(position));
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			return view == (object);
		}
	}
}
