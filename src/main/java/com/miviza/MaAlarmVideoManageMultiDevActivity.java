/*
 * Shows live video from a device when an alarm arrives: onCreate starts the alarm sound and asks
 * for a screen unlock, and each resume builds one RealView per video channel. The views go to a
 * multi-channel fragment or a single-channel fragment, which share the same views and talk-back
 * object. m_bIsMultiMode decides which fragment gets each command from the buttons, the two bottom
 * tabs and a double tap on a view. The accelerometer and the full-screen button drive rotation,
 * and the layout for each orientation is applied on resume and on configuration change. onStop
 * stops playback and frees the views on a timer thread, and a 5 s timer hides the mode bar through
 * the main-thread handler.
 */
package com.miviza;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.PowerManager;
import android.support.v4.app.Fragment;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import com.adapter.AdapterMenuText;
import com.seldeto.manage.NetManageAll;
import com.belmemex.MaApplication;
import com.belmemex.MaBaseFragmentActivity;
import com.belmemex.R;
import com.tech.custom.CallBackResultListener;
import com.tech.custom.SlidingTabView;
import com.tech.struct.StructNetInfo;
import com.tech.struct.StructP2pDevInfo;
import com.tech.util.LogUtil;
import com.tech.util.SystemResourceUtil;
import com.tech.util.ViewUtil;
import com.view.RealView;
import com.view.TalkBack;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

public class MaAlarmVideoManageMultiDevActivity extends MaBaseFragmentActivity implements SensorEventListener{

	private final String TAG = "SmartMonitor_" + this.getClass().getSimpleName();
	
	/**
	 * Device id whose channels are shown; it is also passed to every RealView, the talk-back and
	 * both fragments.
	 */
	private String m_strDid;

	private View m_layoutHead;
	private LinearLayout m_layoutVideoBlock, m_layoutCtrlBlock;
	private SlidingTabView m_slidingTabView;
	private SeekBar m_sbPtzPercent;
	private TextView m_tvPtzPercent;

	/**
	 * One view per channel, indexed by channel number; it is null before the first resume and
	 * again after the delayed release in removeVideoView.
	 */
	private RealView[] m_realView = null;
	/**
	 * Channel count; onCreate forces it to at least 1, so createVideoView always builds views on a
	 * fresh start.
	 */
	private int m_s32Chs = 0;
	private TalkBack m_talkBack;
	private FragmentTalk m_fragmentTalk;
	private FragmentMore m_fragmentMore;
	private boolean m_bIsVideoViewCreated = false;
	/**
	 * True while the landscape layout is shown; there is no separate full-screen mode.
	 */
	private boolean m_bIsFullScreen = false;
	private boolean m_bIsPtzCtrl = false, m_bIsOnlyOneCh = false, m_bIsDoorBell = false;
	private Button m_btnModeShotScreen, m_btnModeRecord,m_btnEdit,m_btnModePtz,m_btnModeFullScreen,m_btnAudio;
	private MaDevSingleRealFragMent m_realIndexSingleFragment;
	private MaDevMultiRealFragMent m_realIndexMutilFragment;
	private RelativeLayout m_layoutMode;
	private LinearLayout m_layoutPtzTime;
	private Handler m_handler;
	private Context m_context;
	private Timer m_timer, m_timerDelayStop;
	private HiddenTask m_task;
	private int m_s32PtzSpeedPercent;

	private long m_s64TapPressedTime = 0;
	/**
	 * m_s32TapCh is the channel of the last counted tap; m_s32VolumeNum stays -1 until a fragment
	 * swap reads a value from the outgoing fragment.
	 */
	private int m_s32TapCh,m_s32VolumeNum = -1;

	private PowerManager.WakeLock m_wakeLock;//电源锁

	private boolean m_bIsMultiMode = true;
	/**
	 * Read from the IT_DESTROY extra, default true; when true, leaving opens the main tab screen
	 * instead of only finishing.
	 */
	private boolean m_bIsDestroy;

	/**
	 * Tab icons in pairs, normal then selected, in the same order as the tab titles.
	 */
	private List<Drawable> m_listDrawables = null;
	
	//for sensor
	private SensorManager m_sensorManager;
	private Sensor m_sensor;
	/**
	 * Last accelerometer x and y, in m/s², kept only for the check in onSensorChanged.
	 */
	private float m_fX, m_fY;
	
	//for popupwindow
	private PopupWindow m_popupEdit;
	private ListView m_lvMenu;
	private AdapterMenuText m_adapterMenu;
	private String[] m_arrayDataMenu;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		LogUtil.d("onCreate()");
		m_context = this;
		setContentView(R.layout.activity_ma_video_manage_multi_dev);

		// The handler is created on the main thread, so a message sent from HiddenTask's timer
		// thread hides the mode bar on the UI thread. Every message, whatever its content, hides
		// it.
		m_handler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				m_layoutMode.setVisibility(View.GONE);
				super.handleMessage(msg);
			}
		};

		m_layoutHead = (View) findViewById(R.id.title_layout);
		m_layoutVideoBlock = (LinearLayout) findViewById(R.id.layout_video_block);
		m_layoutCtrlBlock = (LinearLayout) findViewById(R.id.layout_ctrl_block);
		m_layoutMode = (RelativeLayout) findViewById(R.id.layout_mode);
		m_layoutPtzTime = (LinearLayout) findViewById(R.id.layout_ptz_time);

		m_slidingTabView = (SlidingTabView) findViewById(R.id.tab_ctrl);
		// A limit of 5 is above the two tab pages, so neither tab fragment is torn down when the
		// user switches tabs.
		m_slidingTabView.getViewPager().setOffscreenPageLimit(5);

		m_sbPtzPercent = (SeekBar) findViewById(R.id.sb_percent);
		m_tvPtzPercent = (TextView) findViewById(R.id.tv_percent);
		m_s32PtzSpeedPercent = 20;
		// With the default speed of 20 the label reads "20%".
		m_tvPtzPercent.setText(String.format("%d%%", m_s32PtzSpeedPercent));
		m_sbPtzPercent.setProgress(m_s32PtzSpeedPercent);
		// The listener is attached after the initial setProgress, so that value never reaches the
		// fragments, which do not exist until onResume.
		m_sbPtzPercent.setOnSeekBarChangeListener(m_seekBarChangeListener);

		m_fragmentTalk = new FragmentTalk();
		m_fragmentTalk.setOnClickListener(m_callbackTalkFragment);
		m_fragmentMore = new FragmentMore();
		m_fragmentMore.setOnClickListener(m_callbackMoreFragment);
		List<Fragment> listFragment = new ArrayList<Fragment>();
		listFragment.add(m_fragmentTalk);
		listFragment.add(m_fragmentMore);
		List<String> titles = new ArrayList<String>();
		titles.add(getString(R.string.video_talkback));
		titles.add(getString(R.string.video_more));
		m_slidingTabView.setTabTextColor(Color.parseColor("#585858"));
		m_slidingTabView.setTabSelectColor(Color.parseColor("#16a8ff"));
		m_slidingTabView.setBackgroundColor(getResources().getColor(R.color.bottom_bg));
		m_listDrawables = new ArrayList<Drawable>();
		m_listDrawables.add(getResources().getDrawable(R.drawable.video_talkback));
		m_listDrawables.add(getResources().getDrawable(R.drawable.video_talkback_sel));
		m_listDrawables.add(getResources().getDrawable(R.drawable.video_more));
		m_listDrawables.add(getResources().getDrawable(R.drawable.video_more_sel));
		m_slidingTabView.addItemViews(titles, listFragment, m_listDrawables);
		m_slidingTabView.setTabPadding(2, 2, 2, 2);

		ViewUtil.setViewListener(this, R.id.btn_audio, m_onClickListener);
		ViewUtil.setViewListener(this, R.id.btn_stopVideo, m_onClickListener);
		m_btnModeShotScreen = (Button) ViewUtil.setViewListener(this, R.id.btn_mode_shotscreen, m_onClickListener);
		m_btnModeRecord = (Button) ViewUtil.setViewListener(this, R.id.btn_mode_record, m_onClickListener);
		m_btnModePtz = (Button) ViewUtil.setViewListener(this, R.id.btn_mode_ptz, m_onClickListener);
		m_btnModeFullScreen = (Button) ViewUtil.setViewListener(this, R.id.btn_fullscreen, m_onClickListener);
		ViewUtil.setViewListener(this, R.id.btn_back, m_onClickListener);

		m_btnEdit = (Button) ViewUtil.setViewListener(this, R.id.btn_menu, m_onClickListener);
		m_btnEdit.setText(getString(R.string.all_silence));

		Intent intent = getIntent();
		m_bIsDestroy = intent.getBooleanExtra("IT_DESTROY", true);

		// For version type 1 the device comes from the intent and its channel count from the P2P
		// device record, where type 3 marks a doorbell. Otherwise the count and id come from the
		// current login.
		if(MaApplication.getVersionType() == 1){
			m_strDid = intent.getStringExtra("IT_DID");
			LogUtil.d("onCreate(): " + m_strDid);
			StructP2pDevInfo stDev = NetManageAll.getSingleton().getP2pDevInfo(m_strDid);
			if (stDev != null) {
				LogUtil.i("stDev:" + stDev);
				m_s32Chs = stDev.getVideoCh();
				//是门铃设备
				if(stDev.getDevType() == 3){
					m_bIsDoorBell  = true;
				}
			}
		}else{
			m_s32Chs = NetManageAll.getSingleton().getCh();
			m_strDid = MaApplication.getLoginDid();
		}
		// A missing device record or a zero count falls back to a single channel.
		if (m_s32Chs == 0) {
			LogUtil.e("m_s32Chs == 0, m_strDid:" + m_strDid);
			m_s32Chs = 1;
		}
		
		//for sensor
		m_sensorManager = (SensorManager) getSystemService(Context.SENSOR_SERVICE); 
		m_sensor = m_sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER); 
		
		// The sound starts only here, once per instance; onPause stops it, and a later resume does
		// not restart it.
		playAlarmAudio();
	}

	@Override
	protected void onResume() {
		super.onResume();
		LogUtil.d("onResume()");
		// The alarming flag is set for the visible span of this screen and cleared in onPause.
		MaApplication.setIsAlarming(true);
		
		// The views are rebuilt on every resume because onStop destroys them.
		createVideoView();
		
		// This applies the header and button layout for the current orientation, since no
		// configuration change is delivered on resume.
		changeOrientation();
		PowerManager pm = (PowerManager) this.getSystemService(Context.POWER_SERVICE);  
		// The wake lock is made on the first resume, acquired on each resume and released in
		// onStop. It keeps the screen bright while the alarm video is visible, and
		// ON_AFTER_RELEASE keeps the screen on briefly after release.
		if (null == m_wakeLock) {
			m_wakeLock  = pm.newWakeLock(PowerManager.SCREEN_BRIGHT_WAKE_LOCK|PowerManager.ON_AFTER_RELEASE, TAG);
		}
        if (null != m_wakeLock && !m_wakeLock.isHeld()) {  
            m_wakeLock.acquire(); //申请设备电源锁  
        }
        // The sensor is registered only while resumed; onPause unregisters it.
        m_sensorManager.registerListener(this, m_sensor, SensorManager.SENSOR_DELAY_NORMAL); 
        
        // Only channel 0 is started, one second after resume. The null checks matter because an
        // onStop in that second may already have cleared the array.
        new Handler().postDelayed(new Runnable() {
			public void run() {
				if (m_realView != null && m_realView[0] != null) {
					m_realView[0].startRealPlay();
				}
			}
		}, 1000);
	}

	@Override
	protected void onPause() {
		// onPause stops both the alarm flag and the alarm sound, so leaving the screen in any way
		// silences it.
		MaApplication.setIsAlarming(false);
		stopAlarmAudio();
		m_sensorManager.unregisterListener(this);
        super.onPause();
	}

	@Override
	protected void onStop() {
		LogUtil.d("onStop()");
		// The views are stopped here and freed a moment later; the wake lock is then released,
		// letting the screen dim.
		removeVideoView();
        if (null != m_wakeLock && m_wakeLock.isHeld()) {  
        	m_wakeLock.release(); // 释放设备电源锁  
        }
		super.onStop();
	}

	@Override
	protected void onDestroy() {
		LogUtil.d("onDestory()");
		// The listener is unregistered a second time in case onPause did not run first.
		m_sensorManager.unregisterListener(this);
		super.onDestroy();
	}

	/** 显示视频 */
	private void createVideoView() {
		// The flag blocks a second build while views exist; removeVideoView clears it.
		if (!m_bIsVideoViewCreated) {
			LogUtil.e("m_s32Chs:" + m_s32Chs);
			if (m_s32Chs > 0) {
				m_realView = new RealView[m_s32Chs];
				// Each view gets its own StructNetInfo with the same device id and its index as
				// the channel.
				for (int i = 0; i < m_s32Chs; i++) {
					m_realView[i] = new RealView(this);
					StructNetInfo netInfo = new StructNetInfo();
					netInfo.setDid(m_strDid);
					netInfo.setCh(i);
					m_realView[i].setNetInfo(netInfo);
				}

				for (int i = 0; i < m_s32Chs; i++) {
					m_realView[i].setOnClick(new RealView.ICallBack() {

						@Override
						public void onClickView(int index, int s32Ch) {

							// A second tap on the same channel within 800 ms swaps fragments and
							// is consumed here. A single tap shows the mode bar and passes the
							// click to the current fragment; the multi fragment receives the
							// channel twice, the single fragment receives 0 as its third argument.
							if (onOnePressed(s32Ch)) {
								return;
							}
							showModeBar();
							if (m_bIsMultiMode)
								m_realIndexMutilFragment.onClickView(index, s32Ch, s32Ch);
							else
								m_realIndexSingleFragment.onClickView(index, s32Ch, 0);
						}
					}, i);

				}

				m_talkBack = new TalkBack(this);
				// The talk tab talks to this device, as on the live-video screen.
				StructNetInfo talkNetInfo = new StructNetInfo();
				talkNetInfo.setDid(m_strDid);
				m_talkBack.setNetInfo(talkNetInfo);
				m_fragmentTalk.setTalkBack(m_talkBack);
				m_realIndexMutilFragment = new MaDevMultiRealFragMent();
				m_realIndexMutilFragment.setDeviceId(m_strDid);
				m_realIndexSingleFragment = new MaDevSingleRealFragMent();
				m_realIndexSingleFragment.setDeviceId(m_strDid);
				m_realIndexSingleFragment.setCallBackListener(m_callBackResultListener);
				m_realIndexMutilFragment.setCallBackListener(m_callBackResultListener);
				// With more than one channel the multi fragment is committed first, but
				// changeFragment at the end of this method swaps at once to the single fragment on
				// the channel the multi fragment reports. With one channel the single fragment
				// stays, because m_bIsOnlyOneCh makes changeFragment return early.
				if (m_s32Chs > 1) {
					m_realIndexMutilFragment.setReal(m_realView, 0);
					m_realIndexMutilFragment.setSelect(0);
					m_realIndexMutilFragment.setTalkBack(m_talkBack,m_s32VolumeNum);
					getSupportFragmentManager().beginTransaction().replace(R.id.layout_video, m_realIndexMutilFragment).commit();
					m_bIsMultiMode = true;//标记为多通道
				} else if (m_s32Chs == 1) {
					m_realIndexSingleFragment.setReal(m_realView, 0);
					m_realIndexSingleFragment.setSelect(0);
					m_realIndexSingleFragment.setTalkBack(m_talkBack,m_s32VolumeNum);
					m_realIndexSingleFragment.setTalkBackNetInfo();
					getSupportFragmentManager().beginTransaction().replace(R.id.layout_video, m_realIndexSingleFragment).commit();
					m_bIsMultiMode = false;
					m_bIsOnlyOneCh = true;// 标记为单通道
				}
				m_layoutMode.setVisibility(View.VISIBLE);
				// The mode bar appears and is hidden after 5 s unless a tap restarts the timer.
				setHiddenTime(5000);// 显示视频5s后隐藏模式栏
				m_bIsVideoViewCreated = true;
			}

		} else {
			// Reaching this branch returns early, so the PTZ reset and fragment swap below run
			// only after a fresh build.
			LogUtil.e("createVideoView() m_bIsVideoViewCreated");
			return;
		}
		// A new build always starts with PTZ off: normal button icon, speed bar hidden and tabs
		// shown.
		m_bIsPtzCtrl = false;
		m_btnModePtz.setBackgroundResource(R.drawable.video_mode_ptz);
		m_layoutPtzTime.setVisibility(View.GONE);
		m_slidingTabView.setVisibility(View.VISIBLE);
		//for DoorBell
		if(m_bIsDoorBell && !m_bIsMultiMode){
			m_realIndexSingleFragment.onClickView(0, 0 , 0);
		}
		changeFragment();
	}

	/** 销毁视频 */
	private void removeVideoView() {
		// Playback is stopped at once, but the views are destroyed 10 ms later on a daemon Timer
		// thread, which also clears the array. A release still pending from an earlier stop is
		// cancelled and replaced.
		if (m_s32Chs > 0 && m_realView != null) {
			// 开始销毁
			for (int i = 0; i < m_s32Chs; i++) {
				if (m_realView[i] != null && m_realView[i].isPlay()) {
					m_realView[i].stopPlayReal();
				}
			}
			
			if (m_timerDelayStop != null) {
				m_timerDelayStop.cancel();
			}
			
			m_timerDelayStop = new Timer(true);
			m_timerDelayStop.schedule(new TimerTask() {
				@Override
				public void run() {
					// 延时释放控件
					if (m_realView!= null) {
						for (int i = 0; i < m_s32Chs; i++) {
							if (m_realView[i]!= null) {
								m_realView[i].destroy();
							}
							m_realView[i] = null;
						}
						m_realView = null;
					}
				}
			}, 10);
		}
		if(m_talkBack != null && m_talkBack.isPlay()){
			m_talkBack.stop();
		}
		// Cleared right away, so the next resume builds new views even if the delayed release has
		// not run yet.
		m_bIsVideoViewCreated = false;
	}

	private void changeOrientation() {
		// Landscape hides the header and control block and shows the screenshot and record
		// buttons; portrait does the reverse. onConfigurationChanged applies the same rules and
		// must stay in step with this.
		if (this.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
			LogUtil.d("onConfigurationChanged() orientation_landscape");
			m_layoutHead.setVisibility(View.GONE);// 设置横屏不显示头部
			m_layoutCtrlBlock.setVisibility(View.GONE);
			m_btnModeShotScreen.setVisibility(View.VISIBLE);
			m_btnModeRecord.setVisibility(View.VISIBLE);
			m_btnModeFullScreen.setBackgroundResource(R.drawable.video_mode_default_srceen);
			m_bIsFullScreen = true;
		} else {
			LogUtil.d("onConfigurationChanged() orientation_portrait");
			m_layoutHead.setVisibility(View.VISIBLE);// 设置竖屏显示头部layout
			m_layoutCtrlBlock.setVisibility(View.VISIBLE);
			m_btnModeShotScreen.setVisibility(View.GONE);
			m_btnModeRecord.setVisibility(View.GONE);
			m_btnModeFullScreen.setBackgroundResource(R.drawable.video_mode_fullscreen);
			m_bIsFullScreen = false;
		}
	}

	/**
	 * Command 1 toggles talk-back and command 0 toggles audio on the active fragment, whose result
	 * is returned to the tab; any other command returns false.
	 */
	FragmentTalk.OnClickListener m_callbackTalkFragment = new FragmentTalk.OnClickListener() {

		@Override
		public boolean onClickCmd(int s32Cmd) {
			if (s32Cmd == 1) {
				if (m_bIsMultiMode) {
					return m_realIndexMutilFragment.clickTalkBack();
				} else {
					return m_realIndexSingleFragment.clickTalkBack();
				}
			} else if (s32Cmd == 0) {
				if (m_bIsMultiMode) {
					return m_realIndexMutilFragment.clickAudio();
				} else {
					return m_realIndexSingleFragment.clickAudio();
				}
			}
			return false;
		}
	};

	/**
	 * Command 0 records and command 1 takes a screenshot on the active fragment; the result is
	 * always false.
	 */
	FragmentMore.OnClickListener m_callbackMoreFragment = new FragmentMore.OnClickListener() {

		@Override
		public boolean onClickCmd(int s32Cmd) {
			if (s32Cmd == 0) {
				if (m_bIsMultiMode) {
					m_realIndexMutilFragment.recordVideo();
				} else {
					m_realIndexSingleFragment.recordVideo();
				}
			} else if (s32Cmd == 1) {
				if (m_bIsMultiMode) {
					m_realIndexMutilFragment.shotSreen();
				} else {
					m_realIndexSingleFragment.shotSreen();
				}
			}
			return false;
		}
	};

	/**
	 * This toggles between fragments. The outgoing fragment's volume number is saved, and its
	 * setStop result becomes the incoming fragment's selected channel, so the same channel stays
	 * chosen. commitAllowingStateLoss does not throw if the state has already been saved.
	 */
	void changeFragment() {
		if (!m_bIsMultiMode) {
			if (m_bIsOnlyOneCh)
				return;
			// 单通道转为多通道
            m_s32VolumeNum = m_realIndexSingleFragment.getVolumeNum();
			int s32Select = m_realIndexSingleFragment.setStop();
			m_realIndexMutilFragment.setReal(m_realView, 0);
			m_realIndexMutilFragment.setSelect(s32Select);
			m_realIndexMutilFragment.setTalkBack(m_talkBack,m_s32VolumeNum);
			
			getSupportFragmentManager().beginTransaction().replace(R.id.layout_video, m_realIndexMutilFragment).commitAllowingStateLoss();
			// Multi mode has no PTZ, so leaving single mode with PTZ on turns the PTZ bar off and
			// restores the tabs.
			if(m_bIsPtzCtrl){
				m_btnModePtz.setBackgroundResource(R.drawable.video_mode_ptz);
				m_layoutPtzTime.setVisibility(View.GONE);
				m_slidingTabView.setVisibility(View.VISIBLE);
				m_btnModePtz.setBackgroundResource(R.drawable.video_mode_ptz);
				m_bIsPtzCtrl = false;
			}
		} else {
			// 多通道转为单通道
            m_s32VolumeNum = m_realIndexMutilFragment.getVolumeNum();
			int s32Select = m_realIndexMutilFragment.setStop();
			m_realIndexSingleFragment.setReal(m_realView, 0);
			m_realIndexSingleFragment.setSelect(s32Select);
			m_realIndexSingleFragment.setTalkBack(m_talkBack,m_s32VolumeNum);
			getSupportFragmentManager().beginTransaction().replace(R.id.layout_video, m_realIndexSingleFragment).commitAllowingStateLoss();
		}
		// The flag flips only after the swap, so the branches above read the mode being left.
		m_bIsMultiMode = !m_bIsMultiMode;
	}

	/**
	 * In portrait and landscape the steps are the same. When PTZ is on it is turned off, and the
	 * fragment is told only in single mode. When PTZ is off it is turned on only in single mode,
	 * with the current speed, hiding the tabs and fading in the speed bar. In multi mode with PTZ
	 * off the method returns without toggling the flag.
	 */
	private void displayPtzView() {
		if(!m_bIsFullScreen){//竖屏状态下单击PTZ
			if(m_bIsPtzCtrl){
				m_btnModePtz.setBackgroundResource(R.drawable.video_mode_ptz);
				if (!m_bIsMultiMode)
					m_realIndexSingleFragment.setPtzCtrl(false,m_s32PtzSpeedPercent);
				
				m_layoutPtzTime.setVisibility(View.GONE);
				m_slidingTabView.setVisibility(View.VISIBLE);
				m_btnModePtz.setBackgroundResource(R.drawable.video_mode_ptz);
			}else{
				if(m_bIsMultiMode){// 多通道模式下不处理
					return;
				}
				// 单通道播放，进行云台控制
				if (!m_bIsMultiMode)
					m_realIndexSingleFragment.setPtzCtrl(true,m_s32PtzSpeedPercent);
				m_slidingTabView.setVisibility(View.GONE);
				setAnimation(m_layoutPtzTime, R.anim.fade_into);
				m_layoutPtzTime.setVisibility(View.VISIBLE);
				m_btnModePtz.setBackgroundResource(R.drawable.video_mode_ptz_desel);
			}
			m_bIsPtzCtrl = !m_bIsPtzCtrl;
		}else{//全屏模式下呼出云台控制栏
			if(m_bIsPtzCtrl){
				m_btnModePtz.setBackgroundResource(R.drawable.video_mode_ptz);
				if (!m_bIsMultiMode)
					m_realIndexSingleFragment.setPtzCtrl(false,m_s32PtzSpeedPercent);

				m_layoutPtzTime.setVisibility(View.GONE);
				m_slidingTabView.setVisibility(View.VISIBLE);
				m_btnModePtz.setBackgroundResource(R.drawable.video_mode_ptz);
			}else{
				if(m_bIsMultiMode){// 多通道模式下不处理
					return;
				}
				// 单通道播放，进行云台控制
				if (!m_bIsMultiMode)
					m_realIndexSingleFragment.setPtzCtrl(true,m_s32PtzSpeedPercent);
					m_slidingTabView.setVisibility(View.GONE);
					setAnimation(m_layoutPtzTime, R.anim.fade_into);
					m_layoutPtzTime.setVisibility(View.VISIBLE);
					m_btnModePtz.setBackgroundResource(R.drawable.video_mode_ptz_desel);
			}
			m_bIsPtzCtrl = !m_bIsPtzCtrl;
		}
	}

	/**
	 * Forwards a new PTZ speed to whichever fragment is active, in either mode.
	 */
	public void setPtzCtrl(int s32PtzSpeedPercent){
		if (!m_bIsMultiMode){
			m_realIndexSingleFragment.setPtzCtrl(s32PtzSpeedPercent);
		}else{
			m_realIndexMutilFragment.setPtzCtrl(s32PtzSpeedPercent);
		}
	}

	private void initPopupMenuWindow() {
		View view = getLayoutInflater().inflate(R.layout.popup_edit_menu, null);
		m_lvMenu = (ListView) view.findViewById(R.id.popup_edit_area_listview);
		// The "text" key matches the maps built by getPopupWindowData, and each value goes into
		// tv_name.
		SimpleAdapter adapter = new SimpleAdapter(m_context, getPopupWindowData(), R.layout.item_right_top_menu,
				new String[] { "text" }, new int[] { R.id.tv_name });
		m_lvMenu.setAdapter(adapter);
		m_lvMenu.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
				if (m_popupEdit != null) {
					m_popupEdit.dismiss();
				}
				Intent intent = new Intent();
				// Row 0 opens replay and row 1 opens video download, both for this device; the
				// menu is dismissed first.
				switch (position) {
				case 0:// 回放
					intent.setClass(m_context, MaReplayTimeSeekActivity.class);
					intent.putExtra("IT_DID", m_strDid);
					startActivity(intent);
					break;
				case 1:// 下载录像
					intent.setClass(m_context, SingleVideoDownloadActivity.class);
					intent.putExtra("IT_DID", m_strDid);
					startActivity(intent);
					break;
				default:
					break;
				}
			}
		});
		DisplayMetrics metrics = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(metrics);
		// On a 1080 px wide screen the menu is 360 px wide; its height follows its content.
		int s32Width = metrics.widthPixels / 3;// 菜单宽度为屏幕宽度的1/3
		m_popupEdit = new PopupWindow(view, s32Width, LinearLayout.LayoutParams.WRAP_CONTENT);
		m_popupEdit.setFocusable(true);
		// Measuring with unspecified size (0, 0) lets the content report its natural size before
		// the window is shown.
		m_popupEdit.getContentView().measure(0, 0);
		LinearLayout layoutMenu = (LinearLayout) view.findViewById(R.id.layout_menu);
		m_popupEdit.update();
		// Focusable and outside-touchable together let a tap outside or the back key close the
		// menu.
		m_popupEdit.setOutsideTouchable(true);
		m_popupEdit.setBackgroundDrawable(getResources().getDrawable(R.drawable.list_blockbg_normal_selectlist));
	}

	private List<Map<String, String>> getPopupWindowData() {
		// Two rows, replay then download, in the order the item-click switch expects.
		String[] arrayText = new String[2];
		arrayText[0] = getString(R.string.title_replay);
		arrayText[1] = getString(R.string.title_download_video);
		List<Map<String, String>> list = new ArrayList<Map<String, String>>();
		Map<String, String> map = new HashMap<String, String>();
		for (int i = 0; i < arrayText.length; i++) {
			map = new HashMap<String, String>();
			map.put("text", arrayText[i]);
			list.add(map);
		}
		return list;
	}

	/**
	 * Fragments report through this listener when audio or talk-back is turned off, so the talk
	 * tab's icons are switched off to match. cmd and status are ignored, and the result is always
	 * 0.
	 */
	CallBackResultListener m_callBackResultListener = new CallBackResultListener() {
		/**
		 * 同步fragmentTalk中音频、按键说话图标的显示
		 */
		@Override
		public int onResultCallBack(int s32Cmd, int s32Status, String strMsg) {
			
			if (strMsg.equals("CloseAudioIcon")) {
				m_fragmentTalk.setAudioOn(false);
			}
			if (strMsg.equals("CloseTalkbackIcon")) {
				m_fragmentTalk.setTalkBackOn(false);
			}
			return 0;
		}
	};

	View.OnClickListener m_onClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			int id = v.getId();
			Intent intent = new Intent();
			switch (id) {
			case R.id.btn_menu:
				// The menu button is labelled with the all-silence string, and it only stops the
				// alarm sound.
				stopAlarmAudio();// 停止报警音乐
				break;
			case R.id.btn_back:
				// With m_bIsDestroy the main tab screen is opened before finishing. Otherwise the
				// network manager's handler is cleared and the inherited finished flag is set, and
				// the screen then finishes without opening another.
				if (m_bIsDestroy) {
					intent.setClass(m_context, MaMainTabActivity.class);
					startActivity(intent);
					finish();
				} else {
					NetManageAll.getSingleton().registerHandler(null);
					m_bIsActivityFinished = true;
					finish();
				}
				overridePendingTransition(R.anim.slide_left_in, R.anim.slide_right_out);
				break;
			case R.id.btn_audio:
				if (m_bIsMultiMode) {
					m_realIndexMutilFragment.clickAudio();
				} else {
					m_realIndexSingleFragment.clickAudio();
				}			
				break;
			case R.id.btn_mode_shotscreen:
			case R.id.btn_pic_screen:
				if (m_bIsMultiMode) {
					m_realIndexMutilFragment.shotSreen();
				} else {
					m_realIndexSingleFragment.shotSreen();
				}
				break;
			case R.id.btn_mode_ptz:
				displayPtzView();
				break;
			case R.id.btn_mode_record:
			case R.id.btn_playback:
				if (m_bIsMultiMode) {
					m_realIndexMutilFragment.recordVideo();
				} else {
					m_realIndexSingleFragment.recordVideo();
				}
				break;
			case R.id.btn_stopVideo:
				if (m_bIsMultiMode) {
					m_realIndexMutilFragment.stopVideo();
				} else {
					m_realIndexSingleFragment.stopVideo();
				}
				break;
			case R.id.btn_fullscreen:
				// The button locks the opposite orientation with sensor variants;
				// setSensorOrientation gives control back to the sensor once the device is turned
				// to match.
				if (m_bIsFullScreen) {
					setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT);
				} else {
					setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
				}
				break;
			case R.id.btn_talk:
				if (m_bIsMultiMode) {
					m_realIndexMutilFragment.clickTalkBack();
				} else {
					m_realIndexSingleFragment.clickTalkBack();
				}
				break;
			}
		}
	};

	private class HiddenTask extends TimerTask {
		public void run() {
			// This locks the activity, like setHiddenTime, so a run and a reschedule cannot
			// interleave. A task that was replaced after it had already started finds m_task is
			// not itself and sends nothing.
			synchronized (MaAlarmVideoManageMultiDevActivity.this) {
				if (m_task != this) {
					return;
				}
				Message message = new Message();
				// The message only wakes m_handler, which hides the mode bar whatever the message
				// holds.
				m_handler.sendMessage(message);
				if (m_task != null) {
					m_task.cancel();
					m_task = null;
				}
				if (m_timer != null) {
					m_timer.cancel();
					m_timer = null;
				}
			}
		}
	}

	/**
	 * Each call cancels the pending task and timer and starts a fresh daemon timer. Example:
	 * showModeBar at 0 s and again at 3 s hides the bar at 8 s, not at 5 s.
	 */
	private synchronized void setHiddenTime(int s32Delay) {
		if (m_task != null) {
			m_task.cancel();
			m_task = null;
		}
		if (m_timer != null) {
			m_timer.cancel();
			m_timer = null;
		}
		m_task = new HiddenTask();
		m_timer = new Timer(true);
		m_timer.schedule(m_task, s32Delay);
	}

	void showModeBar() {
		m_layoutMode.setVisibility(View.VISIBLE);
		setHiddenTime(5000);// 显示后5s 后隐藏截屏，录像
	}

	/**
	 * A tap counts as a double tap when it comes within 800 ms of the last counted tap on the same
	 * channel. Example: taps on channel 2 at 1000 and 1500 ms give 1500 ≤ 1800, so fragments swap
	 * and the time resets to 0, and a third tap starts fresh. A quick tap on another channel
	 * returns false without updating the stored time or channel.
	 */
	public boolean onOnePressed(int s32Ch) {
		if (System.currentTimeMillis() > m_s64TapPressedTime + 800) {
			m_s64TapPressedTime = System.currentTimeMillis();
			m_s32TapCh = s32Ch;
			return false;
		} else if (System.currentTimeMillis() <= m_s64TapPressedTime + 800) {
			if (m_s32TapCh == s32Ch) {
				changeFragment();
				m_s64TapPressedTime = 0;
				return true;
			}
		}
		return false;
	}

	private SeekBar.OnSeekBarChangeListener m_seekBarChangeListener = new SeekBar.OnSeekBarChangeListener() {

		@Override
		public void onStopTrackingTouch(SeekBar seekBar) {
		}

		@Override
		public void onStartTrackingTouch(SeekBar seekBar) {
		}

		@Override
		public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
			// Progress is used directly as the percent, e.g. 35 shows "35%". In single mode the
			// fragment is sent PTZ on with the new speed whenever the bar moves.
			m_s32PtzSpeedPercent = progress;
			m_tvPtzPercent.setText(String.format("%d%%", m_s32PtzSpeedPercent));
			if (!m_bIsMultiMode){
				m_realIndexSingleFragment.setPtzCtrl(true,m_s32PtzSpeedPercent);
			}
		}
	};

	/**
	 * This runs the animation once on the view; the caller sets visibility itself.
	 */
	private void setAnimation(View v, int resId) {
		Animation animation = AnimationUtils.loadAnimation(this, resId);
		v.startAnimation(animation);
	}
	
	public void stopAlarmAudio(){//停止播放报警声音
		SystemResourceUtil.stopPlaySound();
	}
	
	public void playAlarmAudio(){
		SystemResourceUtil.startPlayAlarmSound();
		SystemResourceUtil.reqScreenUnlock();//判断手机屏是否锁定，锁定自动解锁
	}
	
	/**
	 * x is across the screen and y along it, in m/s². |x| ≥ 7 means the device is on its side (1)
	 * and y ≥ 8 means upright (0). Between these, e.g. x=5 and y=6, nothing changes, so small
	 * tilts do not flip the screen.
	 */
	@Override
	public void onSensorChanged(SensorEvent event) {
		/* 根据重力方向判断横竖屏 */  
		m_fX = event.values[0];  
		m_fY = event.values[1];
		if (Math.abs(m_fX) >= 7 ) {
			setSensorOrientation(1);
		}else if (m_fY >= 8 ) {
			setSensorOrientation(0);
		} 
	}
	
	/**
	 * A lock set by the full-screen button is kept until the device is turned to match it, then
	 * handed back to the sensor. Otherwise this acts only when the tilt disagrees with the current
	 * layout, e.g. sideways while in portrait, and SCREEN_ORIENTATION_SENSOR lets the system rotate.
	 */
	public void setSensorOrientation(int orientation){
		int s32Requested = getRequestedOrientation();
		if (s32Requested == ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE
				|| s32Requested == ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT) {
			// Example: the button locked SENSOR_LANDSCAPE while the phone is upright, so
			// orientation 0 compares false with true and the lock stays. Once the phone is turned
			// sideways, true equals true and control goes back to the sensor.
			if ((orientation == 1)
					== (s32Requested == ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE)) {
				setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);
			}
		} else if (orientation == 1 && !m_bIsFullScreen){
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);//自适应横竖屏切换
		}else if (orientation == 0 && m_bIsFullScreen){
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);//自适应横竖屏切换
		}
	}
	
	@Override
	public void onAccuracyChanged(Sensor sensor, int accuracy) {
	}
	
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		// Same layout rules as changeOrientation, here taken from the new configuration rather
		// than the current resources.
		if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
			m_layoutHead.setVisibility(View.GONE);// 设置横屏不显示头部
			m_layoutCtrlBlock.setVisibility(View.GONE);
			m_btnModeShotScreen.setVisibility(View.VISIBLE);
			m_btnModeRecord.setVisibility(View.VISIBLE);
			m_btnModeFullScreen.setBackgroundResource(R.drawable.video_mode_default_srceen);
			m_bIsFullScreen = true;
			
		} else {
			m_layoutHead.setVisibility(View.VISIBLE);// 设置竖屏显示头部layout
			m_layoutCtrlBlock.setVisibility(View.VISIBLE);
			m_btnModeShotScreen.setVisibility(View.GONE);
			m_btnModeRecord.setVisibility(View.GONE);
			m_btnModeFullScreen.setBackgroundResource(R.drawable.video_mode_fullscreen);
			m_bIsFullScreen = false;
		}
		super.onConfigurationChanged(newConfig);
	}
	
	/** 按键事件监听 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Only the first back press counts; held repeats are ignored. Both branches stop the alarm
		// sound and finish, and only an m_bIsDestroy screen opens the main tab screen first.
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
			if (m_bIsDestroy) {
				startActivity(new Intent(this, MaMainTabActivity.class));
				stopAlarmAudio();// 停止播放报警声音
				finish();
			} else {
				stopAlarmAudio();// 停止播放报警声音
				finish();
			}
			overridePendingTransition(R.anim.slide_left_in, R.anim.slide_right_out);
		}
		// The method does not call super and returns false for every key.
		return false;
	}
}
