/*
 * Shows an array of RealView video views as pages of an endlessly scrolling ViewPager and sends
 * snapshot, record, audio, talkback and play/stop commands to the view on the current page.
 * setSelect and then setReal must run before onActivityCreated, because ThreadAdd reads m_realView
 * and the handler uses m_s32FirstSelect to pick the starting page. ThreadAdd fills m_listViews off
 * the UI thread and posts to handler, which sets the adapter. Each page change stops the previous
 * view, and after 500 ms DisappearThread posts a message that moves the border highlight.
 * m_bIsCanOpenVideo is shared by all paths and allows only one pending PlayThread until the video
 * is stopped.
 */
package com.belmemex;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Parcelable;
import android.support.v4.app.Fragment;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateInterpolator;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.android.FixedSpeedScroller;
import com.tech.struct.StructNetInfo;
import com.tech.struct.StructSingleDev;
import com.tech.util.LogUtil;
import com.view.RealView;
import com.view.TalkBack;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class MaRealIndexSingleFragMent extends Fragment
{
	private final String TAG = "SmartMonitor_" + getClass().getSimpleName();

	/**
	 * Holds the index passed to setSelect, or -1 once the first page selection has been handled.
	 * It tells onPageSelected not to stop the video that setReal started.
	 */
	private int m_s32FirstSelect = -1;
	/**
	 * Index into m_realView for the page on screen, kept as the pager position modulo the array
	 * length.
	 */
	private int m_s32Select = 0;
	/**
	 * Index of the view whose audio is open, or -1 when none is; talkBack refuses to start unless
	 * this is -1.
	 */
	private int m_s32VolumeNum = -1;
	
	private boolean m_bIsLandScape = false;// 横屏显示
	private boolean m_bIsCtrlLayoutShow = true;// ctrlLayoutView是否显示
	/**
	 * Gate for onClickView: cleared when a PlayThread starts, and set again by stopVideo, by a
	 * page change, or 500 ms after a click stops playback.
	 */
	private boolean m_bIsCanOpenVideo = true;// 是否可以点击打开视频
	private boolean m_bIsPtzCtrl = false;// 是否预置位操作
	
	private List<View> m_listViews;
	private FixedSpeedScroller m_fixedSpeedScroller;
	private AdapterViewPager m_adapterViewPager;
	private ScrollViewPager m_viewPager;
	private Toast m_toast;
	private TalkBack m_talkBack;// 对讲
	private VideoCallBackIndexSingleListener m_callBackListener = null;// 用来设置回掉函数

	private LinearLayout m_layoutVideo;
	private RealView[] m_realView = null;

	@Override
	public void onAttach(Activity activity)
	{
		super.onAttach(activity);

		Log.d(TAG, "onAttach");
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		Log.d(TAG, "onCreateView");

		View view = inflater.inflate(R.layout.fregment_ma_real_video, container, false);// 主页面

		m_layoutVideo = (LinearLayout) view.findViewById(R.id.layout_video);

		return view;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState)
	{
		super.onActivityCreated(savedInstanceState);

		Log.d(TAG, "onActivityCreated");
		
		m_listViews  = new ArrayList<View>();
		m_viewPager = new ScrollViewPager(getActivity());
		LinearLayout.LayoutParams layoutViewPagerParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
		m_viewPager.setLayoutParams(layoutViewPagerParams);
		m_adapterViewPager = new AdapterViewPager();
		m_layoutVideo.addView(m_viewPager);

		try
		{
			// 通过反射替换ViewPager的滚动器以固定切换速度
			Field mScroller = null;
			// Reads the private mScroller field of the support ViewPager. If the lookup or the set
			// fails, the exception is only printed and the default scroller stays in use.
			mScroller = ViewPager.class.getDeclaredField("mScroller");
			mScroller.setAccessible(true);
			m_fixedSpeedScroller = new FixedSpeedScroller(m_viewPager.getContext(), new AccelerateInterpolator());
			mScroller.set(m_viewPager, m_fixedSpeedScroller);
		} 
		catch (Exception e)
		{
			e.printStackTrace();
		}

		m_viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener()
		{
			public void onPageSelected(int num)
			{
				int s32Previous = m_s32Select;
				// Normally the page being left is stopped and its recording ended. On the first
				// selection, the one made by the handler's setCurrentItem, the flag is only
				// cleared, so the video started for the chosen view keeps playing.
				if (m_s32FirstSelect == -1)
				{// 是否是第一次显示
					if (m_realView[m_s32Select].isPlay())
					{
						m_realView[m_s32Select].stopPlayReal();
						if (m_realView[m_s32Select].isRecord())
						{// 是否在录像
							m_realView[m_s32Select].stopRecordVideo();// 停止录像
						}
					}
					m_bIsCanOpenVideo = true;
				}
				else
				{
					m_s32FirstSelect = -1;
				}
				// The pager position is far larger than the array, so it is reduced by modulo:
				// with 3 views, position 151 gives 151 % 3 = 1.
				m_s32Select = num % m_realView.length;
				int s32Next = m_s32Select;
				m_realView[m_s32Select].refresh();
				// Passes the old and new indices on, so that after a delay the handler can show
				// the border on the page just left and hide it on the page now shown.
				new Thread(new DisappearThread(s32Previous, s32Next)).start();
			}

			public void onPageScrolled(int arg0, float arg1, int arg2)
			{
			}

			public void onPageScrollStateChanged(int arg0)
			{
			}
		});

		// m_bIsCanOpenVideo is set here so a click can open a video even if onPageSelected never
		// runs.
		new ThreadAdd().start();
		m_bIsCanOpenVideo = true;
	}
	
	/**
	 * 
	 * @Description:显示/隐藏ctrlLayoutView
	 * @param visibility
	 */
	public void setCtrlLayoutView(boolean visibility)
	{
		m_bIsCtrlLayoutShow = visibility;
	}

	/**
	 * 
	 * @Description:设置首次默认选择
	 * @param select
	 */
	public void setSelect(int select)
	{
		m_s32FirstSelect = select;
		m_s32Select = select;
	}

	/**
	 * 
	 * @Description:切换预置位操作状态
	 * @return:boolean 预置位状态
	 */
	public boolean setPtzCtrl()
	{
		// While preset control is on, every view is switched and page swiping is turned off, so
		// drags go to the video instead of changing pages.
		m_bIsPtzCtrl = !m_bIsPtzCtrl;
		for (int i = 0; i < m_realView.length; i++)
		{
			m_realView[i].setPtzCtrl(m_bIsPtzCtrl);
		}
		if (m_viewPager != null)
		{
			m_viewPager.setIsCanScroll(!m_bIsPtzCtrl);
		}
		return m_bIsPtzCtrl;
	}

	/**
	 * 
	 * @Description:设置视频对象
	 * @param realView
	 */
	public void setReal(RealView[] realView)
	{
		LogUtil.d("setReal()");
		this.m_realView = realView;
		// A null or empty array is stored as given, and the loop is skipped.
		if (m_realView == null || m_realView.length == 0)
		{
			return;
		}
		for (int i = 0; i < m_realView.length; i++)
		{
			// The view chosen by setSelect starts playing without a border; each other view shows
			// a border and fetches a preview image if it has none yet.
			if (i == m_s32FirstSelect)
			{// 是否选择的是第一次显示的
				m_realView[i].setShowBorder(false);
				new PlayThread(m_s32FirstSelect).start();
			}
			else
			{
				m_realView[i].setShowBorder(true);
				if (!m_realView[i].IsPreViewFinished())
				{// 是否预览图获取成功了
					m_realView[i].startPreRealPlay();// 开始获取预览图
				}
			}
			// Detaching each view from any earlier parent lets the adapter add it to the pager
			// without the error a view with two parents would raise.
			if (m_realView[i].getParent() != null)
			{
				ViewGroup viewGroup = (ViewGroup) m_realView[i].getParent();
				viewGroup.removeView(m_realView[i]);
			}
		}
	}

	/**
	 * 
	 * @Description:该碎片被停止
	 * @return:int 当前显示的
	 */
	public int setStop()
	{
		// Only reports which view was showing; playback itself is not stopped here.
		return m_s32Select;
	}

	/**
	 * 
	 * @Description:截屏
	 */
	public void shotScreen()
	{
		m_realView[m_s32Select].shotScreen();
	}

	/**
	 * 
	 * @Description:录制视频
	 */
	public void recordVideo()
	{
		if (!m_realView[m_s32Select].isRecord())
		{// 是否在录像
			m_realView[m_s32Select].startRecordVideo();
		}
		else
		{
			m_realView[m_s32Select].stopRecordVideo();
		}
	}

	/**
	 * 
	 * @Description:对讲
	 */
	public void talkBack()
	{
		// Talkback is allowed only while no view has its audio open, and each call toggles it on
		// or off.
		if (m_s32VolumeNum == -1)
		{

			if (!m_talkBack.isPlay())
			{// 是否未在对讲
				StructNetInfo structNetInfo = new StructNetInfo();
				structNetInfo.setDid(MaApplication.getLoginDid());
				m_talkBack.setNetInfo(structNetInfo);
				m_talkBack.play();// 开始对讲
			}
			else
			{
				m_talkBack.stop();// 停止对讲
			}
		}
		else
		{
			showToastTips(R.string.all_no_permiss);
		}
	}

	/**
	 * 
	 * @Description:声音
	 */
	public void muteVoice()
	{
		// Audio can't be toggled during talkback. m_s32VolumeNum changes only when openAudio or
		// closeAudio reports success.
		if (!m_talkBack.isPlay())
		{// 是否未在对讲
			if (!m_realView[m_s32Select].isAudio())
			{// 是否静音
				if (m_realView[m_s32Select].openAudio())
				{
					m_s32VolumeNum = m_s32Select;
				}
			}
			else
			{
				if (m_realView[m_s32Select].closeAudio())
				{
					m_s32VolumeNum = -1;
				}
			}
		}
		else
		{
			showToastTips(R.string.real_close_talkback);
		}
	}
	
	/**
	 * 
	 * @Description:点击view打开/关闭视频
	 * @param click_tal
	 * @param click_num
	 */
	void onClickView(final int click_tal, final int click_num)
	{
		if (m_realView == null)
		{
			return;
		}
		// If a listener is set, clicking a playing view only calls it with code 0 and nothing is
		// stopped. Without a listener the video stops, and reopening is allowed again after 500
		// ms.
		if (m_realView[click_num].isPlay())
		{// 是否正在播放
			if (m_callBackListener != null)
			{
				m_callBackListener.onCallBack(0, null);
			}
			else
			{
				m_realView[click_num].stopPlayReal();// 停止播放视频
				if (m_realView[click_num].isRecord())
				{// 是否在录像
					m_realView[click_num].stopRecordVideo();// 停止录像
				}
				
				// A one-shot Timer that cancels itself after it fires, so its thread does not
				// linger.
				final Timer timer = new Timer();
				timer.schedule(new TimerTask()
				{
					@Override
					public void run()
					{
						m_bIsCanOpenVideo = true;
						timer.cancel();
					}
				}, 500);
			}
		}
		else
		{
			// If the view has no video, the listener (when set) gets code 0 and nothing is
			// started. Otherwise a new PlayThread starts only if the gate is open.
			if (!m_realView[click_num].getIsHaveVideo())
			{
				if (m_callBackListener != null)
				{
					m_callBackListener.onCallBack(0, null);
				}
				return;
			}
			if (m_bIsCanOpenVideo)
			{
				new PlayThread(click_num).start();
				m_bIsCanOpenVideo = false;
			}
		}
	}

	@Override
	public void onDestroyView()
	{
		LogUtil.d("onDestroyView()");
		m_viewPager.removeAllViewsInLayout();
		super.onDestroyView();
	}

	/**
	 * 
	 * @Description:移除页面视图
	 */
	public void onStopBackGroundRun()
	{
		LogUtil.d("onStopBackGroundRun()");
		// Empties the pager, the layout and the page list and drops the adapter, so the views are
		// free to join another parent.
		m_viewPager.removeAllViewsInLayout();
		m_layoutVideo.removeAllViewsInLayout();

		m_listViews.clear();
		m_adapterViewPager = null;
	}

	/**
	 * 
	 * @Description:横/竖屏显示
	 * @param isLandScape
	 */
	public void setLandScape(boolean isLandScape)
	{
		m_bIsLandScape = isLandScape;
	}
	
	/**
	 * 
	 * @Description:停止视频
	 */
	public void stopVideo()
	{
		// Stops whatever view is current, ends its recording, and reopens the click gate.
		m_realView[m_s32Select].stopPlayReal();
		/**停止录像*/
		if (m_realView[m_s32Select].isRecord())
		{// 是否在录像
			m_realView[m_s32Select].stopRecordVideo();// 停止录像
		}
		m_bIsCanOpenVideo = true;
	}
	
	/**
	 * 
	 * @Description:设置对讲类和音户编号
	 * @param talkBack
	 * @param volumeNum
	 */
	public void setTalkBack(TalkBack talkBack, int volumeNum)
	{
		m_talkBack = talkBack;
		m_s32VolumeNum = volumeNum;
		m_talkBack.setTalkBackListener(new TalkBack.TalkBackListener()
		{

			@Override
			public void onTalkBackCallBack(int code, int num)
			{
			}
		});
	}

	/**
	 * 
	 * @Description:获取音户编号
	 * @return:int
	 */
	public int getVolumeNum()
	{
		return m_s32VolumeNum;
	}
	
	/**
	 * 
	 * @Description:显示toast提示
	 * @param string_id
	 */
	private void showToastTips(int string_id)
	{
		// Cancelling the previous toast lets rapid repeated messages replace each other instead of
		// queueing.
		if (m_toast != null)
		{
			m_toast.cancel();
		}
		m_toast = Toast.makeText(getActivity(), getString(string_id), Toast.LENGTH_SHORT);
		m_toast.show();
	}
	
	/**
	 * 
	 * @Description:用来设置回调函数
	 * @param listener
	 */
	public void setCallBackListener(VideoCallBackIndexSingleListener listener)
	{
		m_callBackListener = listener;
	}
	
	/**
	 * 
	 * @Description:设置设备对象列表
	 * @param listStuctDevs
	 */
	public void setStuctSingleDevList(List<StructSingleDev> listStuctDevs)
	{
	}

	class ThreadAdd extends Thread
	{
		public void run()
		{
			// With an empty array no message is posted, so the adapter is never set.
			if (m_realView.length > 0)
			{
				for (int i = 0; i < m_realView.length; i++)
				{
					m_listViews.add(m_realView[i]);
				}
				// An empty Message has what equal to 0, which sends handler to its adapter-setup
				// branch.
				handler.sendMessage(new Message());
			}
		}
	}

	public class PlayThread extends Thread
	{
		int m_s32Num = 0;

		public PlayThread(int num)
		{
			LogUtil.d("PlayThread()");
			m_s32Num = num;
		}

		/**
		 * startRealPlay runs on this worker thread rather than on the UI thread.
		 */
		public void run()
		{
			/** 开始打开视频 */
			m_realView[m_s32Num].startRealPlay();
		}
	}

	Handler handler = new Handler()
	{
		public void handleMessage(Message msg)
		{
			super.handleMessage(msg);
			// what 1 comes from DisappearThread and moves the border. Any other value comes from
			// ThreadAdd and sets the adapter.
			if (msg.what == 1)
			{
				m_realView[msg.arg1].setShowBorder(true);
				m_realView[msg.arg2].setShowBorder(false);
			}
			else
			{
				m_viewPager.setAdapter(m_adapterViewPager);
				// Starting at a multiple of the view count lets the user swipe back as well as
				// forward. With 4 views and a first select of 2 the item is 202, and 202 % 4 = 2.
				m_viewPager.setCurrentItem(m_listViews.size() * 50 + m_s32FirstSelect);
			}
		}
	};

	public class DisappearThread implements Runnable
	{
		int m_s32Previous = 0;
		int m_s32Next = 0;

		public DisappearThread(int previous, int next)
		{
			m_s32Previous = previous;
			m_s32Next = next;
		}

		public void run()
		{
			try
			{
				// The 500 ms delay lets the page switch finish before the border change is posted
				// back to the UI thread.
				Thread.sleep(500);
				Message msg = new Message();
				msg.what = 1;
				msg.arg1 = m_s32Previous;
				msg.arg2 = m_s32Next;
				handler.sendMessage(msg);
			} catch (InterruptedException e)
			{
				e.printStackTrace();
			}
		}
	}

	private class AdapterViewPager extends PagerAdapter
	{

		public AdapterViewPager()
		{
		}

		public int getCount()
		{
			// An effectively unbounded page count makes paging endless; each position maps back to
			// a view by modulo.
			return Integer.MAX_VALUE;// 返回viewpager的个数
		}

		public boolean isViewFromObject(View arg0, Object arg1)
		{
			// Pages are the views themselves, as instantiateItem returns.
			return arg0 == arg1;
		}

		public Object instantiateItem(ViewGroup container, int position)
		{
			// The same view object serves many positions, so it is removed from its current parent
			// before being added again. destroyItem does nothing, so views stay attached until
			// they are reused.
			if (m_listViews.get(position % m_listViews.size()).getParent() != null)
			{
				((ViewGroup) m_listViews.get(position % m_listViews.size()).getParent()).removeView(m_listViews.get(position % m_listViews.size()));
			}
			((ViewPager) container).addView(m_listViews.get(position % m_listViews.size()), 0);
			return m_listViews.get(position % m_listViews.size());
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object)
		{
		}

		@Override
		public void finishUpdate(View arg0)
		{

		}

		@Override
		public void restoreState(Parcelable arg0, ClassLoader arg1)
		{

		}

		@Override
		public Parcelable saveState()
		{
			return null;
		}

		@Override
		public void startUpdate(View arg0)
		{

		}
	}

	public class ScrollViewPager extends ViewPager
	{
		private boolean isCanScroll = true;

		public ScrollViewPager(Context context)
		{
			super(context);
		}

		public ScrollViewPager(Context context, AttributeSet attrs)
		{
			super(context, attrs);
		}

		public void setIsCanScroll(boolean isCanScroll)
		{
			this.isCanScroll = isCanScroll;
		}

		@Override
		public void scrollTo(int x, int y)
		{
			super.scrollTo(x, y);
		}

		@Override
		public boolean onTouchEvent(MotionEvent ev)
		{
			// When scrolling is disabled, both touch handling and interception return false, so
			// swipes reach neither the pager nor its paging. setCurrentItem still changes pages.
			if (isCanScroll)
			{
				return super.onTouchEvent(ev);
			}
			else
			{
				return false;
			}
		}

		@Override
		public void setCurrentItem(int item, boolean smoothScroll)
		{
			super.setCurrentItem(item, smoothScroll);
		}

		@Override
		public void setCurrentItem(int item)
		{
			super.setCurrentItem(item);
		}

		@Override
		public boolean onInterceptTouchEvent(MotionEvent arg0)
		{
			if (isCanScroll)
			{
				return super.onInterceptTouchEvent(arg0);
			}
			else
			{
				return false;
			}
		}
	}

	/**
	 * 
	 * @ClassName:VideoCallBackIndexSingleListener
	 * @Description:控制视频回调接口
	 */
	public interface VideoCallBackIndexSingleListener
	{
		/**
		 * 
		 * @Description:视频回调函数
		 * @param param_code
		 *            传给该类回调的代码字段
		 * @param param_obj
		 *            传给该类回调的对象
		 */
		public void onCallBack(int param_code, String param_obj);
	}
}
