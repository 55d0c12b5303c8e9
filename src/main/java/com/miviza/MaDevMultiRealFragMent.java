/*
 * Shows a set of RealView video previews four to a page in a ViewPager, and routes playback,
 * selection border, audio, talkback, recording, snapshot and PTZ commands to the selected preview.
 * setReal must hand over the views before onActivityCreated runs, because that method builds the
 * pages from them and returns early without them. A background ThreadAdd fills the page list and
 * posts a message to m_handler, which attaches the adapter and jumps to the page chosen through
 * setSelect. Page changes stop previews on the page being left, and per-slot flags with a 500 ms
 * TimerTask keep a slot from being reopened too soon after a stop.
 */
package com.miviza;

import android.app.Activity;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Parcelable;
import android.support.v4.app.Fragment;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateInterpolator;
import android.widget.LinearLayout;

import com.adapter.AdapterVideo;
import com.android.FixedSpeedScroller;
import com.belmemex.R;
import com.tech.custom.CallBackResultListener;
import com.tech.struct.StructNetInfo;
import com.tech.util.LogUtil;
import com.view.RealView;
import com.view.TalkBack;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

/**
 * 多目实时显示
 */
public class MaDevMultiRealFragMent extends Fragment
{
	/** 日志标签 */
	private final String TAG = "SmartMonitor_" + getClass().getSimpleName();
	
	/** 父Activity监听 */
	private CallBackResultListener m_callBackResultListener;
	
	/** 预览控件数组 */
	private RealView[] m_arrayRealView = null;
	/** 预览控件数 */
	private int m_s32Chs = 0;
	/** 倍数页数 */
	private int m_s32PageFold = 0;
	/** 余数页数 */
	private int m_s32PageNums = 0;
	/** 当前页数 */
	private int m_s32Page = 0;
	/** 选中预览索引 */
	private int m_s32Select = 0;
	/** 最初页数 */
	private int m_s32FirstSelect = -1;
	/** 对讲控件引用 */
	private TalkBack m_talkBack;
	/** 开始音频的视频索引 */
	private int m_s32VolumeNum = -1;
	/** true表示视频解码允许播放 */
	private boolean[] m_arrayIsCanOpenVideo;
	/** 是否横屏 */
	private boolean m_bIsLandScape = false;
	/** 是否允许对讲 */
	private boolean m_bIsCanTalkBack = true;
	/** 是否销毁 */
	private boolean m_bIsViewCreated = false;
	/** 设备ID */
	private String m_strDid;

	/** 多画面最外层布局 */
	private LinearLayout m_layoutVideo;
	/** 预览小布局 */
	private LinearLayout[] m_layoutReal;
	
	/** pageAdapter加载 */
	private AdapterViewPager m_adapterViewPager;
	/** viewPager */
	private ViewPager m_viewPager;
	/** 每页实时视频的View */
	private View[] m_viewReal;
	/** 实时视频List */
	private List<View> m_listViews;
	
	/** viewPager滑动 */
	private FixedSpeedScroller m_fixedSpeedScroller;
	/** 控制布局 */
	private LinearLayout m_layoutCtrl;
	/** 适配实时视频嵌套图 */
	private AdapterVideo m_adapterVideo;
	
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
		
		View v = inflater.inflate(R.layout.fregment_ma_real, container, false);
		m_layoutVideo = (LinearLayout)v.findViewById(R.id.layout_video);
		
		// The control bar is hidden here, and onActivityCreated hides it again before building the
		// pages.
		m_layoutCtrl = (LinearLayout)v.findViewById(R.id.layout_ctrl);
		m_layoutCtrl.setVisibility(View.GONE);
		return v; 
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) 
	{
		super.onActivityCreated(savedInstanceState);
		Log.d(TAG, "onActivityCreated");
		// If setReal has not been called yet there are no previews to lay out, so no pager or
		// pages are built and the container stays empty.
		if (m_arrayRealView == null)
		{
			return;
		}
		
		m_layoutCtrl.setVisibility(View.GONE);
		
		// There is one flag per slot position on a page (channel index % 4), not one per channel,
		// and all four start true so any slot may be opened.
		m_arrayIsCanOpenVideo = new boolean[4];
		m_arrayIsCanOpenVideo[0] = true;
		m_arrayIsCanOpenVideo[1] = true;
		m_arrayIsCanOpenVideo[2] = true;
		m_arrayIsCanOpenVideo[3] = true;
		
		m_listViews = new ArrayList<View>();

		m_viewPager = new ViewPager(getActivity());
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
		m_viewPager.setLayoutParams(params);
		m_adapterViewPager = new AdapterViewPager();
		m_layoutVideo.addView(m_viewPager);
		
		// Replaces ViewPager's private mScroller through reflection with a FixedSpeedScroller that
		// uses an accelerating interpolator; if the field cannot be reached, the exception is
		// printed and the default scroller stays.
		try 
		{
			Field mScroller;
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
			@Override
			public void onPageSelected(int arg0)
			{
				m_adapterVideo = new AdapterVideo(getActivity(), arg0);
				m_adapterVideo.setSelect(arg0);
				m_adapterVideo.notifyDataSetChanged();

				// m_s32FirstSelect is -1 for a user swipe, so the previews on the page being left
				// are stopped and every slot flag is reset; m_s32Page still holds the old page at
				// this point. A jump made by m_handler leaves it set, so that jump only clears it
				// and keeps the chosen preview playing.
				if (m_s32FirstSelect == -1)
				{
					// The last page holds only the remainder; with 10 previews, page 2 holds 10 %
					// 4 = 2 and the other pages hold 4.
					int s32Count = (m_s32Page == m_s32PageFold) ? m_s32PageNums : 4;
					for (int i = 0; i < s32Count; i++)
					{
						if (m_arrayRealView[m_s32Page * 4 + i].isPlay())
						{
							m_arrayRealView[m_s32Page * 4 + i].stopPlayReal();
						}
					}
					m_arrayIsCanOpenVideo[0] = true;
					m_arrayIsCanOpenVideo[1] = true;
					m_arrayIsCanOpenVideo[2] = true;
					m_arrayIsCanOpenVideo[3] = true;
				}
				else
				{
					m_s32FirstSelect = -1;
				}
				m_s32Page = arg0;
			}
			
			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2) {}
			
			@Override
			public void onPageScrollStateChanged(int arg0) {}
		});

		Map<Integer, Integer> m_maps = new HashMap<Integer, Integer>();
		m_maps.put(0, R.id.layout_video1);
		m_maps.put(1, R.id.layout_video2);
		m_maps.put(2, R.id.layout_video3);
		m_maps.put(3, R.id.layout_video4);

		// Page count is full pages plus one for any remainder, e.g. 10 previews give 2 + 1 = 3
		// pages and 8 give 2.
		int s32Index = 0;
		if (m_s32PageNums == 0)
		{
			m_viewReal = new View[m_s32PageFold];
		}
		else
		{
			m_viewReal = new View[m_s32PageFold + 1];
		}
		
		m_layoutReal = new LinearLayout[m_s32Chs];
		
		// Each full page inflates the four-slot layout and puts previews 4i to 4i+3 into slots 1
		// to 4 in order, so preview n sits on page n / 4 in slot n % 4.
		for (int i = 0; i < m_s32PageFold; i++)
		{
			m_viewReal[i] = LayoutInflater.from(getActivity()).inflate(R.layout.view_video_four, null);
			m_layoutReal[i * 4 + 0] = (LinearLayout) m_viewReal[i].findViewById(m_maps.get(0));
			m_layoutReal[i * 4 + 1] = (LinearLayout) m_viewReal[i].findViewById(m_maps.get(1));
			m_layoutReal[i * 4 + 2] = (LinearLayout) m_viewReal[i].findViewById(m_maps.get(2));
			m_layoutReal[i * 4 + 3] = (LinearLayout) m_viewReal[i].findViewById(m_maps.get(3));

			m_layoutReal[i * 4 + 0].addView(m_arrayRealView[s32Index++], params);
			m_layoutReal[i * 4 + 1].addView(m_arrayRealView[s32Index++], params);
			m_layoutReal[i * 4 + 2].addView(m_arrayRealView[s32Index++], params);
			m_layoutReal[i * 4 + 3].addView(m_arrayRealView[s32Index++], params);
		}

		// The partial last page reuses the four-slot layout but fills only its first m_s32PageNums
		// slots, leaving the rest empty.
		if (m_s32PageNums != 0)
		{
			m_viewReal[m_s32PageFold] = LayoutInflater.from(getActivity()).inflate(R.layout.view_video_four, null);
			for(int i  = m_s32PageFold * 4; i < m_arrayRealView.length; i++)
			{
				m_layoutReal[i] = (LinearLayout) m_viewReal[m_s32PageFold].findViewById(m_maps.get(i % 4));
				m_layoutReal[i].addView(m_arrayRealView[i], params);
			}
		}
		
		// Set before ThreadAdd starts so m_handler accepts its "Add" message; onDestroyView clears
		// it so a message arriving later is ignored.
		m_bIsViewCreated = true;
		new ThreadAdd().start();
	}
	
	/** 
	 * 设置控件对象
	 * 
	 * @param [in] arrayRealView:控件对象数组
	 * @param [in] orientation:横竖屏
	 */
	public void setReal(RealView[] arrayRealView, int orientation)
	{
		m_arrayRealView = arrayRealView;
		m_s32Chs = m_arrayRealView.length;
		// Splits the previews into full pages and a remainder, e.g. 6 previews give m_s32PageFold
		// 1 and m_s32PageNums 2.
		m_s32PageFold = m_s32Chs / 4;
		m_s32PageNums = m_s32Chs % 4;

		if (m_s32Chs > 0)
		{
			// Only preview 0 starts with the border, matching the initial m_s32Select of 0; PTZ
			// control is turned off on each preview.
			for (int i = 0; i < m_s32Chs; i++)
			{
				if (i == 0)
				{
					m_arrayRealView[i].setShowBorder(true);
				}
				else
				{
					m_arrayRealView[i].setShowBorder(false);
				}
				m_arrayRealView[i].setPtzCtrl(false);

				// A preview still attached to an earlier parent is detached here because
				// onActivityCreated adds it to a new slot layout, and an Android view can have
				// only one parent.
				if (m_arrayRealView[i].getParent() != null)
				{
					((ViewGroup) m_arrayRealView[i].getParent()).removeView(m_arrayRealView[i]);
				}
			}
		}
	}
	
	/** 
	 * 设置通道
	 * 
	 * @param [in] s32Chn:当前预览控件索引
	 */
	public void setSelect(int s32Chn)
	{
		// Remembered so m_handler can open the pager on page s32Chn / 4 once the pages are
		// attached.
		m_s32FirstSelect = s32Chn;
		
		if (m_s32Chs > 0)
		{
			// The border moves from the old selection to the new one, so it follows m_s32Select.
			m_arrayRealView[m_s32Select].setShowBorder(false);
			m_s32Select = m_s32FirstSelect;
			m_arrayRealView[m_s32Select].setShowBorder(true);
		}
	}
	
	/** 
	 * 停止当前页中未选中的预览
	 * 
	 * @return 返回选中预览索引
	 */
	public int setStop()
	{
		// Stops every playing preview on the current page except the selected one; e.g. on page 1
		// with selection 5, previews 4, 6 and 7 are stopped.
		if (m_arrayRealView.length != 0)
		{
			Log.d(TAG, "m_s32Page = " + m_s32Page);
			int s32Count = (m_s32Page == m_s32PageFold) ? m_s32PageNums : 4;
			for (int i = 0; i < s32Count; i++)
			{
				if (m_s32Page * 4 + i == m_s32Select)
				{
				}
				else
				{
					if (m_arrayRealView[m_s32Page * 4 + i].isPlay())
					{
						m_arrayRealView[m_s32Page * 4 + i].stopPlayReal();
					}
				}
			}
		}
		return m_s32Select;
	}
	
	/** 
	 * 点击屏幕响应
	 * 
	 * @param [in] s32X:X坐标
	 * @param [in] s32Y:Y坐标
	 * @param [in] s32Chn:预览控件索引
	 */
	void onClickView(int s32X, int s32Y, int s32Chn)
	{
		// Tapping a playing preview only moves the border there if it is not already there.
		// Tapping a stopped preview selects it and starts it only when its slot flag is true; the
		// flag is cleared at once so repeated taps do not start it twice, and is set again by a
		// page change or by TimeTast after stopVideo.
		if (m_arrayRealView[s32Chn].isPlay())
		{
			if (m_arrayRealView[s32Chn].isShowBorder())
			{
			}
			else
			{
				m_arrayRealView[m_s32Select].setShowBorder(false);
				m_s32Select = s32Chn;
				m_arrayRealView[m_s32Select].setShowBorder(true);
			}
		}
		else
		{
			m_arrayRealView[m_s32Select].setShowBorder(false);
			m_s32Select = s32Chn;
			m_arrayRealView[m_s32Select].setShowBorder(true);
			
			if (m_arrayIsCanOpenVideo[s32Chn % 4])
			{
				playThread(s32Chn);
				m_arrayIsCanOpenVideo[s32Chn % 4] = false;
			}
		}
	}

	public void playThread(final int s32Num) 
	{
		// startRealPlay runs in doInBackground on an AsyncTask worker thread; nothing is done when
		// it finishes.
		new AsyncTask<Object, Object, Object>() 
		{
			protected void onPreExecute() 
			{
				super.onPreExecute();
			}

			protected Object doInBackground(Object... params) 
			{
				m_arrayRealView[s32Num].startRealPlay();
				return null;
			}

			protected void onPostExecute(Object result) 
			{
				super.onPostExecute(result);
			} 
		}.execute();
	}
	
	/** 延时允许重新打开预览 */
	public class TimeTast extends TimerTask
	{
		/** 预览控件ID */
		int m_s32Num = 0;
		
		public TimeTast(int s32Num)
		{
			m_s32Num = s32Num;
		}
		
		@Override
		public void run() 
		{
			// The field is read once into a local because onDestroyView, on another thread, may
			// set it to null; a null array means the view is gone and the flag is dropped.
			boolean[] arrayIsCanOpenVideo = m_arrayIsCanOpenVideo;
			if (arrayIsCanOpenVideo != null)
			{
				arrayIsCanOpenVideo[m_s32Num % 4] = true;
			}
		}
	}

	@Override
	public void onDestroyView() 
	{
		LogUtil.d("onDestroyView()");
		m_bIsViewCreated = false;
		// Detaches each preview from its slot layout so a later setReal and onActivityCreated can
		// place it again; dropping the flag array makes pending TimeTast tasks do nothing.
		if (m_arrayRealView != null)
		{
			for (int i = 0; i < m_arrayRealView.length; i++)
			{
				m_layoutReal[i].removeAllViews();
			}
		}
		
		if (m_arrayIsCanOpenVideo != null)
		{
			m_arrayIsCanOpenVideo = null;
		}
		
		// Selection and page go back to the first preview, matching the border that setReal gives
		// preview 0.
		m_s32Select = 0;
		m_s32Page = 0;
		super.onDestroyView();
	}

	/** 
	 * 设置Activity跳转回调接口
	 * 
	 * @param [in] callBackResultListener:回调接口
	 */
	public void setCallBackListener(CallBackResultListener callBackResultListener)
	{
		m_callBackResultListener = callBackResultListener;

	}

	/** 
	 * 设置横竖屏
	 * 
	 * @param [in] bIsLandScape:是否为横屏
	 */
	public void setLandScape(boolean bIsLandScape)
	{
		m_bIsLandScape = bIsLandScape;
	}
	
	/** 
	 * 关闭预览
	 */
	public void stopVideo()
	{
		// Only a playing, bordered selected preview is stopped, and its slot is allowed to open
		// again 500 ms later by TimeTast on a Timer thread; any recording on it is stopped too.
		if (m_arrayRealView[m_s32Select].isPlay())
		{
			if (m_arrayRealView[m_s32Select].isShowBorder())
			{
				m_arrayRealView[m_s32Select].stopPlayReal();
				new Timer().schedule(new TimeTast(m_s32Select), 500);
			}

			if (m_arrayRealView[m_s32Select].isRecord())
			{
				m_arrayRealView[m_s32Select].stopRecordVideo();
			}
		}
	}
	
	/** 
	 * 获取正在播放音频预览索引
	 */
	public int getVolumeNum()
	{
		return m_s32VolumeNum;
	}
	
	/** 
	 * 设置对讲控件对象
	 * 
	 * @param [in] talkBack:对讲控件对象
	 * @param [in] s32vNum:播放音频预览索引
	 */
	public void setTalkBack(TalkBack talkBack, int s32vNum)
	{
		m_talkBack = talkBack;
		m_s32VolumeNum = s32vNum;
		
		// Registers a listener that ignores talkback state callbacks.
		m_talkBack.setTalkBackListener(new TalkBack.TalkBackListener()
		{
			@Override
			public void onTalkBackCallBack(int s32State, int s32Chn) {}
		});
	}
	
	/** 
	 * 设置设备ID
	 * 
	 * @param [in] strDid:设备ID
	 */
	public void setDeviceId(String strDid)
	{
		m_strDid = strDid;
	}
	
	/** 
	 * 点击对讲响应
	 * 
	 * @return true表示对讲已开启
	 */
	public boolean clickTalkBack()
	{
		// An m_s32VolumeNum of -1 means no preview is playing sound, so the tap toggles talkback:
		// it starts with the device ID when idle and returns true, and stops otherwise and returns
		// false.
		if (m_s32VolumeNum == -1)
		{
			if (!m_talkBack.isPlay())
			{
				StructNetInfo netInfo = new StructNetInfo();
				netInfo.setDid(m_strDid);
				m_talkBack.setNetInfo(netInfo);
				m_talkBack.play();
				return true;
			}
			else
			{
				m_talkBack.stop();
				return false;
			}
	
		}
		else
		{
			// When a preview is playing sound, its audio must close first; talkback starts only if
			// closing succeeds and talkback is idle, and in every other case false is returned.
			if (m_arrayRealView[m_s32VolumeNum].closeAudio())
			{
				m_s32VolumeNum = -1;
				if (!m_talkBack.isPlay())
				{
					StructNetInfo netInfo = new StructNetInfo();
					netInfo.setDid(m_strDid);
					m_talkBack.setNetInfo(netInfo);
					m_talkBack.play();
					return true;
				}
			}
			return false;
		}
	}
	
	/** 
	 * 截图
	 */
	public void shotSreen()
	{
		m_arrayRealView[m_s32Select].shotScreen();
	}
	
	/** 
	 * 录制视频
	 * 
	 * @return 返回成功或失败
	 */
	public boolean recordVideo() 
	{	
		// Returns true only when startRecordVideo returns 0; on a preview that is already
		// recording, the call stops it and returns false.
		if (!m_arrayRealView[m_s32Select].isRecord())
		{
			return m_arrayRealView[m_s32Select].startRecordVideo() == 0 ? true : false;
		}
		else
		{
			m_arrayRealView[m_s32Select].stopRecordVideo();	
			return false;
		}
	}
	
	/** 
	 * 点击音频响应
	 * 
	 * @return 返回是否成功点击
	 */
	public boolean clickAudio() 
	{
		// Without talkback, sound moves to the selected preview: audio on any other preview is
		// closed, then the selected preview's audio is toggled, and the result is true when its
		// audio is on afterwards.
		if (!m_talkBack.isPlay())
		{
			if (m_s32VolumeNum != -1 && m_s32Select != m_s32VolumeNum)
			{
				m_arrayRealView[m_s32VolumeNum].closeAudio();
			}
			
			if (!m_arrayRealView[m_s32Select].isAudio())
			{
				if (m_arrayRealView[m_s32Select].openAudio())
				{
					m_s32VolumeNum = m_s32Select;			
					return true;
				}
				else
				{
					return false;
				}
			}
			else
			{
				if (m_arrayRealView[m_s32Select].closeAudio())
				{
					m_s32VolumeNum = -1;
					return false;
				}
				else
				{
					return true;
				}
			}
		}
		else
		{
			// With talkback running, talkback is stopped first. The selected preview's audio is
			// opened only if it is not the current sound preview; if it is, false is returned and
			// its audio is left as it was.
			if (m_talkBack != null)
			{
				m_talkBack.stop();
			}

			if (m_s32Select != m_s32VolumeNum)
			{
				if (m_s32VolumeNum != -1)
				{
					m_arrayRealView[m_s32VolumeNum].closeAudio();
				}
				if (!m_arrayRealView[m_s32Select].isAudio())
				{
					if (m_arrayRealView[m_s32Select].openAudio())
					{
						m_s32VolumeNum = m_s32Select;						
						return true;
					}
					return false;
				}
			}
			return false;
		}
	}
	
	/** 
	 * 云台控制
	 * 
	 * @param [in] s32Flag:指令值
	 */
	public void setPtzCtrl(int s32Flag)
	{
		m_arrayRealView[m_s32Select].setPtz(s32Flag);
	}
	
	/** 分页适配 */
	private class AdapterViewPager extends PagerAdapter 
	{
		/**
		 * Pages come from m_listViews and each page's view serves as its own key object, so
		 * isViewFromObject compares identity and destroyItem removes that same view.
		 */
		@Override
		public int getCount() 
		{
			return m_listViews.size();
		}

		@Override
		public boolean isViewFromObject(View arg0, Object arg1) 
		{
			return arg0 == arg1;
		}

		@Override
		public void destroyItem(View container, int position, Object object) 
		{
			((ViewPager) container).removeView(m_listViews.get(position));
		}

		@Override
		public Object instantiateItem(View container, int position) 
		{
			((ViewPager) container).addView(m_listViews.get(position), 0);
			return m_listViews.get(position);
		}

		@Override
		public void finishUpdate(View arg0) {}

		@Override
		public void restoreState(Parcelable arg0, ClassLoader arg1) {}

		/**
		 * No state is saved, so the pages are always rebuilt from m_listViews.
		 */
		@Override
		public Parcelable saveState() 
		{
			return null;
		}

		@Override
		public void startUpdate(View arg0) {}
	}
	
	/** 多线程增加页面 */
	class ThreadAdd extends Thread
	{
		@Override
		public void run() 
		{
			// Computes the same page count as onActivityCreated: full pages plus one for any
			// remainder.
			int s32Pages = m_arrayRealView.length % 4;
			int s32num = m_arrayRealView.length / 4;
			int s32item = 0;
			if (s32Pages != 0)
			{
				s32item = s32num + 1;
			}
			else
			{
				s32item = s32num;
			}

			// m_listViews is filled on this thread, and the adapter is attached only afterwards in
			// m_handler, so the pager does not read the list while it is being filled.
			for (int i = 0; i < s32item; i++)
			{
				m_listViews.add(m_viewReal[i]);
			}
			
			Message msg = new Message();
			msg.obj = "Add";
			m_handler.sendMessage(msg);
		}
	}

	/** 线程跟进 */
	Handler m_handler = new Handler()
	{
		// The Handler runs on the looper of the thread that created the fragment.
		public void handleMessage(Message msg) 
		{
			super.handleMessage(msg);
			if (m_bIsViewCreated)
			{
				if (((String)msg.obj).equals("Add"))
				{
					m_viewPager.setAdapter(m_adapterViewPager);

					// A chosen preview below 4 is already on page 0, so only the flag is cleared.
					// Otherwise setCurrentItem jumps to page m_s32FirstSelect / 4 (e.g. 9 goes to
					// page 2), and onPageSelected then clears the flag without stopping any
					// preview.
					if (m_s32FirstSelect < 4)
					{
						m_s32FirstSelect = -1;
					}
					else
					{
						m_viewPager.setCurrentItem(m_s32FirstSelect / 4);
					}
				}
			}
		};
	};
}
