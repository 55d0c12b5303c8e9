/*
 * Lays out a set of RealView channel panels four to a page inside a ViewPager, and sends user
 * actions such as tap, snapshot, record, audio and talk-back to the selected channel. The host
 * must call setReal before the activity is created, because onActivityCreated sizes its arrays
 * from the channel count and places each RealView into a four-slot page. A worker thread then
 * fills the page list, and a Handler message installs the adapter and jumps to the page of the
 * channel given to setSelect. m_s32Select is the highlighted channel, m_s32Page the visible page,
 * and m_s32VolumeNum the channel whose audio is open, or -1.
 */
package com.belmemex;

import android.annotation.SuppressLint;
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
import android.view.animation.AnimationUtils;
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
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

public class MaRealIndexMultiFragMent extends Fragment {

	private final String TAG = "SmartMonitor_" + this.getClass().getSimpleName();
	private static final int WHAT_STOP_RECORD = 0;

	private TalkBack m_talkBack;

	/**
	 * Channel count set by setReal; it is also the length of m_layoutReal.
	 */
	private int m_s32Chs = 0;
	private LinearLayout m_layoutVideo;

	private LinearLayout[] m_layoutReal;
	private View[] m_viewReal;
	private List<View> m_listViews;
	/**
	 * One flag per page slot (channel index modulo 4); onClickView starts playback only while the
	 * slot's flag is true, and TimeTast sets it again 500 ms after a stop.
	 */
	private boolean[] m_bIsCanOpenVideo;

	private List<StructSingleDev> m_listStructSingleDev;

	private AdapterViewPager m_adapterViewPager;
	private ViewPager m_viewPager;
	private FixedSpeedScroller m_fixedSpeedScroller;

	/**
	 * Visible page index, kept in 0..pages-1 by taking the adapter position modulo the page count.
	 */
	private int m_s32Page = 0;

	private int m_s32Select = 0;
	/**
	 * Channel to show first, set by setSelect; while not -1, the next page selection is taken as
	 * that initial jump and no video is stopped.
	 */
	private int m_s32FirstSelect = -1;
	/**
	 * Channel whose audio is open, or -1; talk-back is refused while this is not -1.
	 */
	private int m_s32VolumeNum = -1;
	

	private Toast m_toast;
	private boolean m_bIsCanTalkBack = true;

	private RealView[] m_realView = null;

	private VideoCallBackIndexFragmentListener m_callBackListener;

	private int m_s32PageFold = 0;//折叠页数
	private int m_s32PageNums = 0;//页上显示通道数

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		Log.d(TAG, "onAttach");



	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		Log.d(TAG, "onCreateView");
		View view = inflater.inflate(R.layout.fregment_ma_real_video, container, false);

		m_layoutVideo = (LinearLayout) view.findViewById(R.id.layout_video);
		return view;

	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		Log.d(TAG, "onActivityCreated");

	
		// One flag for each of the four quadrants of a page.
		m_bIsCanOpenVideo = new boolean[4];
		m_bIsCanOpenVideo[0] = true;
		m_bIsCanOpenVideo[1] = true;
		m_bIsCanOpenVideo[2] = true;
		m_bIsCanOpenVideo[3] = true;
		
		m_listViews = new ArrayList<View>();

		m_viewPager = new ViewPager(getActivity());

		LinearLayout.LayoutParams pp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);

		m_viewPager.setLayoutParams(pp);

		m_adapterViewPager = new AdapterViewPager();

		m_layoutVideo.addView(m_viewPager);

		// Replace the ViewPager's scroller to control the page switch speed
		try {
			// The ViewPager's private mScroller is swapped through reflection; if that fails, the
			// exception is printed and the default scroller stays.
			Field mField = ViewPager.class.getDeclaredField("mScroller");
			mField.setAccessible(true);
			m_fixedSpeedScroller = new FixedSpeedScroller(m_viewPager.getContext(), new AccelerateInterpolator());
			mField.set(m_viewPager, m_fixedSpeedScroller);
		} catch (Exception e) {
			e.printStackTrace();
		}

		m_viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

			@Override
			public void onPageSelected(int position) {
				// On a real page change, every playing channel on the page being left is stopped,
				// because m_s32Page still holds the old page until the last line, and all four
				// slots are re-enabled; h is 4 except on the trailing partial page.
				if (m_s32FirstSelect == -1) {
					int i=0;
					int h=4;
					if (m_s32Page == m_s32PageFold) {
						h=m_s32PageNums;
					}
					for (i=0; i<h; i++) {
						if (m_realView[m_s32Page*4+i].isPlay()) {
							m_realView[m_s32Page*4+i].stopPlayReal();
						}
					}
					m_bIsCanOpenVideo[0] = true;
					m_bIsCanOpenVideo[1] = true;
					m_bIsCanOpenVideo[2] = true;
					m_bIsCanOpenVideo[3] = true;
				} else {
					// The first selection after setup comes from the Handler's setCurrentItem and
					// only clears the marker.
					m_s32FirstSelect = -1;
				}
				// Positions can be huge with endless paging; with 3 pages, position 152 gives page
				// 2.
				m_s32Page = position%m_listViews.size();
			}

			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

			}

			@Override
			public void onPageScrollStateChanged(int state) {

			}

		});
		// Slot index to quadrant container in view_video_four.
		Map<Integer, Integer> map = new HashMap<Integer, Integer>();
		map.put(0, R.id.layout_video1);
		map.put(1, R.id.layout_video2);
		map.put(2, R.id.layout_video3);
		map.put(3, R.id.layout_video4);
		int h=0;

		// A trailing partial page is added when the channel count is not a multiple of 4.
		if (m_s32PageNums == 0) {
			m_viewReal = new View[m_s32PageFold];
		} else {
			m_viewReal = new View[m_s32PageFold + 1];
		}

		// Indexed by channel: entry i is the quadrant container holding m_realView[i].
		m_layoutReal = new LinearLayout[m_s32Chs];

		// Each full page inflates its own four-quadrant layout and takes channels i*4 to i*4+3; h
		// advances in step with those indexes.
		for (int i=0; i<m_s32PageFold; i++) {
			m_viewReal[i] = LayoutInflater.from(getActivity()).inflate(R.layout.view_video_four, null);
			
			m_layoutReal[i*4] = (LinearLayout) m_viewReal[i].findViewById(map.get(0));
			m_layoutReal[i*4+1] = (LinearLayout) m_viewReal[i].findViewById(map.get(1));
			m_layoutReal[i*4+2] = (LinearLayout) m_viewReal[i].findViewById(map.get(2));
			m_layoutReal[i*4+3] = (LinearLayout) m_viewReal[i].findViewById(map.get(3));
			
			m_layoutReal[i*4].addView(m_realView[h++], pp);
			m_layoutReal[i*4+1].addView(m_realView[h++], pp);
			m_layoutReal[i*4+2].addView(m_realView[h++], pp);
			m_layoutReal[i*4+3].addView(m_realView[h++], pp);
		}

		if (m_s32PageNums != 0) {
			m_viewReal[m_s32PageFold] = LayoutInflater.from(getActivity()).inflate(R.layout.view_video_four, null);
			// The trailing page gets only the leftover channels, each in slot i%4, and its
			// remaining quadrants stay empty.
			for (int i=m_s32PageFold*4; i<m_realView.length; i++) {
				m_layoutReal[i] = (LinearLayout) m_viewReal[m_s32PageFold].findViewById(map.get(i%4));
				m_layoutReal[i].addView(m_realView[i], pp);
			}
		}

		new ThreadAdd().start();

		

	}

	/**
	 * Adds ceil(channels/4) pages to m_listViews, which matches the length of m_viewReal; for
	 * example, 6 channels give 1+1 = 2 pages.
	 */
	class ThreadAdd extends Thread {

		@Override
		public void run() {
			int len =0;
			len = m_realView.length/4;
			if (m_realView.length%4 != 0) {
				len++;
			}

			for (int i=0; i<len; i++) {
				m_listViews.add(m_viewReal[i]);
			}

			// The empty message tells the Handler that the list is complete.
			handler.sendMessage(new Message());
		};

	}

	Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			Log.d(TAG, "Message()");
			// The adapter is attached only now, since getCount depends on the filled page list.
			m_viewPager.setAdapter(m_adapterViewPager);
			// With one page there is no jump. With two pages the adapter count is exact, so the
			// target page is m_s32FirstSelect/4. With three or more, the start is size*50 plus
			// that page so the user can swipe either way; for example, 3 pages and channel 9 give
			// 150+2 = 152, which is page 2.
			if (m_listViews.size() == 1) {
				m_s32FirstSelect = -1;
			} else if (m_listViews.size() == 2) {
				if (m_s32FirstSelect / 4 == 0) {
					// Page 0 is already current, so no page-selected event will clear the flag.
					m_s32FirstSelect = -1;
				}
				m_viewPager.setCurrentItem(m_s32FirstSelect /4);
			} else {
				m_viewPager.setCurrentItem(m_listViews.size()*50+m_s32FirstSelect /4);
			}
		}

	};

	/**
	 * Stores the channel views and derives the page counts, highlights only channel 0, turns off
	 * PTZ control, starts previews that have not finished, and detaches each view from any former
	 * parent so onActivityCreated can add it to a page container.
	 */
	public void setReal(RealView[] realView) {
		LogUtil.d("setReal()");
		m_realView = realView;
		m_s32Chs = m_realView.length;
		// For 10 channels this gives 2 full pages and 2 channels on a third page: 0-3, 4-7 and
		// 8-9.
		m_s32PageFold = m_s32Chs/4;//折叠页数
		m_s32PageNums = m_s32Chs%4;//页上显示通道数


		if (m_s32Chs > 0) {
			for (int i = 0; i < m_s32Chs; i++) {
				if (i == 0) {
					m_realView[0].setShowBorder(true);
				} else {
					m_realView[i].setShowBorder(false);
				}
				m_realView[i].setPtzCtrl(false);
				if (!m_realView[i].IsPreViewFinished()) {
					m_realView[i].startPreRealPlay();
				}

				if (m_realView[i].getParent() != null) {
					((ViewGroup) m_realView[i].getParent()).removeView(m_realView[i]);
				}
			}
		}
	}

	/**
	 * Records the initial channel and moves the highlight to it; setReal must come first, and num
	 * must be a valid channel index.
	 */
	public void setSelect(int num) {
		m_s32FirstSelect = num;
		if (m_s32Chs > 0) {
			m_realView[m_s32Select].setShowBorder(false);
			m_s32Select = m_s32FirstSelect;
			m_realView[m_s32Select].setShowBorder(true);
		}
		
	}

	/**
	 * Stops every playing channel on the visible page except the selected one, and returns the
	 * selected index, or the current selection if there are no channels.
	 */
	public int setStop() {
		if (m_realView == null || m_realView.length == 0) {
			return m_s32Select;
		}
		Log.d(TAG, "m_s32Page = " + m_s32Page);
		int i = 0;
		int h = 4;
		if (m_s32Page == m_s32PageFold) {
			h = m_s32PageNums;
		}
		for (i = 0; i < h; i++) {
			if (m_s32Page*4+i != m_s32Select) {
				if (m_realView[m_s32Page*4+i] != null && m_realView[m_s32Page*4+i].isPlay()) {
					m_realView[m_s32Page*4+i].stopPlayReal();
				}
			}
		}
		
		return m_s32Select;
	}

	public void setLandScape(boolean isLand) {
	}

	public void shotScreen() {
		m_realView[m_s32Select].shotScreen();
	}

	/**
	 * Toggles recording on the selected channel.
	 */
	public void recordVideo() {
		if (!m_realView[m_s32Select].isRecord()) {
			m_realView[m_s32Select].startRecordVideo();
		} else {
			m_realView[m_s32Select].stopRecordVideo();
		}
	}

	/**
	 * Toggles talk-back, using the logged-in device ID, but only while no channel audio is open.
	 */
	public void talkBack() {
		if (m_s32VolumeNum == -1) {
			if (!m_talkBack.isPlay()) {
				StructNetInfo netInfo = new StructNetInfo();
				netInfo.setDid(MaApplication.getLoginDid());
				m_talkBack.setNetInfo(netInfo);
				m_talkBack.play();
			} else {
				m_talkBack.stop();
				m_bIsCanTalkBack = true;
			}
		} else {
			showToastTips(R.string.real_close_ch);
		}
	}

	/**
	 * Allowed only while talk-back is off. It first closes audio on any other channel, so that at
	 * most one is open, then toggles audio on the selected channel; m_s32VolumeNum changes only
	 * when the open or close call returns true.
	 */
	public void muteVoice() {
		if (!m_talkBack.isPlay()) {
			if (m_s32VolumeNum != -1) {
				if (m_s32Select != m_s32VolumeNum) {
					if (m_realView[m_s32VolumeNum].closeAudio()) {
						m_s32VolumeNum = -1;
					}
				}
			}

			if (!m_realView[m_s32Select].isAudio()) {
				if (m_realView[m_s32Select].openAudio()) {
					m_s32VolumeNum = m_s32Select;
				}
			} else {
				if (m_realView[m_s32Select].closeAudio()) {
					m_s32VolumeNum = -1;
				}
			}
		} else {
			Toast.makeText(getActivity(), getString(R.string.real_close_talkback), Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * page is unused. Tapping the highlighted playing channel stops it, tapping another playing
	 * channel moves the highlight, and tapping an idle channel highlights it and starts it if its
	 * slot flag allows.
	 */
	void onClickView(int page, int num) {
		if (m_realView == null) {
			return;
		}

		if (m_realView[num].isPlay()) {
			if (m_realView[num].isShowBorder()) {
				m_realView[num].stopPlayReal();
				// Each stop gets its own Timer, and the task cancels that timer after running so
				// its thread ends.
				final Timer timer = new Timer();
				timer.schedule(new TimeTast(num) {
					@Override
					public void run() {
						super.run();
						timer.cancel();
					}
				}, 500);
			} else {
				m_realView[m_s32Select].setShowBorder(false);
				m_s32Select = num;
				m_realView[m_s32Select].setShowBorder(true);
			}
		} else {
			m_realView[m_s32Select].setShowBorder(false);
			m_s32Select = num;
			m_realView[m_s32Select].setShowBorder(true);

			// The slot flag is num%4; for example, channel 6 uses flag 2, which it shares with
			// channels 2 and 10.
			if (m_bIsCanOpenVideo[num % 4]) {
				playThread(num);
				m_bIsCanOpenVideo[num % 4] = false;
			}
		}

	}

	@SuppressLint("NewApi")
	public void playThread(final int num) {

		AsyncTask<Object, Object, Object> asyncTask = new AsyncTask<Object, Object, Object>() {

			@Override
			protected void onPreExecute() {
				super.onPreExecute();
			}

			@Override
			protected Object doInBackground(Object... params) {
				m_realView[num].startRealPlay();
				return null;
			}

			@Override
			protected void onPostExecute(Object result) {
				super.onPostExecute(result);
			}
		};
		asyncTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);

	}

	/**
	 * Sets the slot flag of channel m_s32Num again; callers subclass it to also cancel their
	 * timer.
	 */
	public class TimeTast extends TimerTask {
		int m_s32Num = 0;

		public TimeTast(int nu) {
			m_s32Num = nu;
		}

		@Override
		public void run() {
			m_bIsCanOpenVideo[m_s32Num % 4] = true;
		}
	};

	/**
	 * Reuses the prebuilt page views instead of creating them, and maps every position onto them
	 * modulo the page count.
	 */
	private class AdapterViewPager extends PagerAdapter {

		@Override
		public int getCount() {
			// Up to two pages the real count is reported; above that the count is effectively
			// endless.
			if (m_listViews.size() <= 2) {
				return m_listViews.size();
			} else {
				return Integer.MAX_VALUE;
			}

		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			return view == object;
		}

		/**
		 * Pages are never removed here, so instantiateItem must detach a view before adding it
		 * again.
		 */
		@Override
		public void destroyItem(View container, int position, Object object) {
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			// With endless paging, one page view can be asked for at several positions, for
			// example 150 and 153 with 3 pages, so it is removed from its current parent first.
			if (m_listViews.get(position % m_listViews.size()).getParent() != null) {
				((ViewGroup) m_listViews.get(position % m_listViews.size()).getParent())
						.removeView(m_listViews.get(position % m_listViews.size()));
			}
			((ViewPager) container).addView(m_listViews.get(position % m_listViews.size()), 0);
			return m_listViews.get(position % m_listViews.size());

		}

		@Override
		public void finishUpdate(View container) {

		}

		@Override
		public void restoreState(Parcelable state, ClassLoader loader) {

		}

		@Override
		public Parcelable saveState() {
			return null;
		}

		@Override
		public void startUpdate(View container) {

		}

	}

	private void setAnimation(View view, int anim) {
		view.startAnimation(AnimationUtils.loadAnimation(getActivity(), anim));
	}

	/**
	 * Empties each channel container so the RealViews can be added again on the next
	 * onActivityCreated, and resets the selection to channel 0.
	 */
	@Override
	public void onDestroyView() {
		LogUtil.d("onDestroyView()");

		if (m_realView != null) {
			for (int i = 0; i < m_realView.length; i++) {
				m_layoutReal[i].removeAllViews();
			}
		}

		m_s32Select = 0;
		super.onDestroyView();
	}

	/**
	 * Stops the selected channel if it plays and is highlighted, re-enabling its slot after 500
	 * ms; an active recording is stopped and reported to the listener as WHAT_STOP_RECORD.
	 */
	public void stopVideo() {
		if (m_realView[m_s32Select].isPlay()) {
			if (m_realView[m_s32Select].isShowBorder()) {
				m_realView[m_s32Select].stopPlayReal();
				final Timer timer = new Timer();
				timer.schedule(new TimeTast(m_s32Select) {
					@Override
					public void run() {
						super.run();
						timer.cancel();
					}
				}, 500);
			}

			if (m_realView[m_s32Select].isRecord()) {
				m_realView[m_s32Select].stopRecordVideo();
				if (m_callBackListener != null) {
					m_callBackListener.onCallBack(WHAT_STOP_RECORD, null);
				}
			}

		}
	}

	/**
	 * ss becomes the open-audio channel; any talk-back callback allows talk-back again.
	 */
	public void setTalkBack(TalkBack talkBack, int ss) {
		this.m_talkBack = talkBack;
		this.m_s32VolumeNum = ss;
		this.m_talkBack.setTalkBackListener(new TalkBack.TalkBackListener() {

			@Override
			public void onTalkBackCallBack(final int connType, final int s32Status) {
				m_bIsCanTalkBack = true;
			}
		});
	}

	public int getVolumeNum() {
		return m_s32VolumeNum;
	}

	public void setStuctSingleDevList(List<StructSingleDev> list) {
		m_listStructSingleDev = list;
	}

	/**
	 * Refused while channel audio is open. A running talk-back is stopped and allowed again after
	 * 500 ms. Otherwise the connection info comes from the selected channel's entry in
	 * m_listStructSingleDev, which must be in the same order as m_realView.
	 */
	public void clickTalkBack() {
		if (m_s32VolumeNum != -1) {
			Toast.makeText(getActivity(), getString(R.string.real_close_ch), 0).show();
			return;
		}

		if (m_talkBack.isPlay()) {
			m_talkBack.stop();
			final Timer timer = new Timer();
			timer.schedule(new TimerTask() {

				@Override
				public void run() {
					m_bIsCanTalkBack = true;
					timer.cancel();
				}
			}, 500);

			return;
		}

		StructNetInfo netInfo = new StructNetInfo();
		netInfo.setId(m_listStructSingleDev.get(m_s32Select).getUserId());
		netInfo.setDid(m_listStructSingleDev.get(m_s32Select).getUserId());
		netInfo.setCh(m_listStructSingleDev.get(m_s32Select).getCh());

		m_talkBack.setNetInfo(netInfo);

		if (m_listStructSingleDev.get(m_s32Select).isOnline() && m_bIsCanTalkBack) {
			// The flag is cleared before play, so repeated taps are refused until a callback or a
			// stop sets it again.
			m_bIsCanTalkBack = false;
			m_talkBack.play();
		} else {
			Toast.makeText(getActivity(), getString(R.string.all_offline), 0).show();
		}

	}

	/**
	 * Cancels the previous toast so that tips replace each other instead of queuing.
	 */
	private void showToastTips(int id) {
		if (m_toast != null) {
			m_toast.cancel();
		}

		m_toast = Toast.makeText(getActivity(), getString(id), 0);
		m_toast.show();
	}

	public void shotSreen() {
		m_realView[m_s32Select].shotScreen();
	}

	/**
	 * Returns true only when recording starts with status 0; stopping always returns false.
	 */
	public boolean recordVideo(View view) {
		if (!m_realView[m_s32Select].isRecord()) {
			return m_realView[m_s32Select].startRecordVideo() == 0 ? true : false;
		} else {
			m_realView[m_s32Select].stopRecordVideo();
			return false;
		}
	}

	/**
	 * Follows the same audio rules as muteVoice.
	 */
	public void setAudio(View view) {
		if (!m_talkBack.isPlay()) {
			if (m_s32VolumeNum != -1) {
				if (m_s32Select != m_s32VolumeNum) {
					if (m_realView[m_s32VolumeNum].closeAudio()) {
						m_s32VolumeNum = -1;
					}
				}
			}

			if (!m_realView[m_s32Select].isAudio()) {
				if (m_realView[m_s32Select].openAudio()) {
					m_s32VolumeNum = m_s32Select;
				}
			} else {
				if (m_realView[m_s32Select].closeAudio()) {
					m_s32VolumeNum = -1;
				}
			}

		} else {
			Toast.makeText(getActivity(), getString(R.string.real_close_talkback), Toast.LENGTH_SHORT).show();
		}
	}

	@Override
	public void onStop() {
		LogUtil.d("onStop()");
		super.onStop();
	}

	/**
	 * Detaches the pages and the pager, empties the page list and drops the adapter.
	 */
	public void onStopBackGroundRun() {
		LogUtil.d("onStopBackGroundRun()");
		m_viewPager.removeAllViewsInLayout();
		m_layoutVideo.removeAllViewsInLayout();

		m_listViews.clear();

		m_adapterViewPager = null;
		
		
	}

	public void setLandScapeNow(boolean isLand) {
	}

	public void setCallBackListener(VideoCallBackIndexFragmentListener listener) {
		m_callBackListener = listener;
	}

	/**
	 * In this fragment, status is WHAT_STOP_RECORD and data is null.
	 */
	public static interface VideoCallBackIndexFragmentListener {
		public void onCallBack(int status, String data);
	}

}
