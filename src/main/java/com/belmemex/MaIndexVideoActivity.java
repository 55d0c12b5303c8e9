/*
 * Shows live camera video for the first P2P device and switches between two fragments that share
 * one array of per-channel RealView objects and one TalkBack. onCreate reads the device id,
 * channel count and video-status bitmask from NetManageAll, builds both fragments with callbacks
 * that toggle between them, registers a screen-off receiver and sends a GetDoorBell request.
 * onResume builds the views through createVideoView and takes a wake lock, while onStop releases
 * the lock and tears the views down through removeVideoView, so the two must stay paired.
 * m_bIsVideoMangeFragment records which fragment is shown and steers back handling, orientation
 * changes and teardown.
 */
package com.belmemex;

import android.app.ActivityManager;
import android.app.KeyguardManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.PowerManager;
import android.view.KeyEvent;
import android.view.Window;
import android.view.WindowManager;

import com.seldeto.manage.NetManageAll;
import com.tech.struct.StructNetInfo;
import com.tech.util.LogUtil;
import com.util.UiUtil;
import com.view.RealView;
import com.view.TalkBack;

import java.util.HashMap;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class MaIndexVideoActivity extends MaBaseFragmentActivity{
	
	private final String TAG = "SmartMonitor_" + this.getClass().getSimpleName();
	
	/**
	 * Destroys a detached RealView array shortly after removeVideoView stops it; each call cancels
	 * the previous timer before making a new one.
	 */
	private Timer m_timerDelayStop;	
	
	private String m_strDid;
	private RealView[] m_realView = null;
	/**
	 * Stays -1 until read from the fragment being left, then is handed with the TalkBack to the
	 * fragment being shown.
	 */
	private int m_s32VolumeNum = -1;
	/**
	 * The value 2 makes createVideoView open the manage fragment first; it is reset to -1 there so
	 * later resumes open the index fragment.
	 */
	private int m_s32LoginType = -1;		//设置切换到单窗口
	
	private MaIndexFragment m_indexVideoFragment;				//默认显示
	private MaRealVideoManageFragment m_realVideoManageFragement;	//多窗口调整，默认隐藏
	private boolean m_bIsVideoViewCreated = false;
	private boolean m_bIsVideoMangeFragment = false;			//表示显示的Fragment是否为MaRealVideoManageFragment，用来做Fragment切换用
	private TalkBack m_talkBack;								//对讲对象
	
	/**
	 * Bit i set means channel i has video, e.g. 5 (binary 101) with 3 channels gives video on
	 * channels 0 and 2.
	 */
	private int m_s32VideoStatus;									//某一个通道是否有视频
	private int m_s32Chs;											//摄像头通道数
	/**
	 * Holds milliseconds from System.currentTimeMillis despite the s32 prefix.
	 */
	private long m_s32BackKeyPressedTime = 0;						//按下back按钮的时间，用于判断是否要退出				
	
	private PowerManager.WakeLock m_wakeLock;								//唤醒锁

	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		LogUtil.d("onCreate()");
		
        //获取设备信息
    	m_strDid = NetManageAll.getSingleton().getP2pDevInfo(0).getDid();
		
		setContentView(R.layout.activity_ma_index_video_main);
		
		//获得intent
		Intent intent = getIntent();
		
		// Defaults to -1 when the push extra is absent, which selects the index fragment.
		m_s32LoginType = intent.getIntExtra("PUSH_LOGIN_TYPE", -1);
		
		//初始化fragment
		m_realVideoManageFragement = new MaRealVideoManageFragment();
		// Both fragment callbacks ignore action and param, so any callback just toggles the shown
		// fragment.
		m_realVideoManageFragement.setCallBackListener(new MaRealVideoManageFragment.RealVideoCallBack() {			
			@Override
			public void onCallBack(int action, String param) {
				changeFragment();
			}
		});
		
		//初始化fragment
		m_indexVideoFragment = new MaIndexFragment();	
		m_indexVideoFragment.setDid(m_strDid);
		m_indexVideoFragment.setCallBackListener(new MaIndexFragment.IndexVideoCallBack() {			
			@Override
			public void onCallBack(int action, String param) {
				changeFragment();
			}
		});
		
		//初始化摄像头通道
		m_s32Chs = NetManageAll.getSingleton().getCh();
		m_s32VideoStatus = NetManageAll.getSingleton().getVideoStatus();
		
    	//设置上下文信息
    	MaApplication.setIndexActivityContext(this);
    	
    	//注册广播
    	registerBoradcastReceiver();
    	
    	//初始化门铃
		HashMap<String, String> editMapLabel = new HashMap<String, String>();
		// The handler is null, so any reply to this request is not handled by this activity.
		NetManageAll.getSingleton().ReqSimpleSet(null, m_strDid, "Client", "GetDoorBell", editMapLabel, R.array.GetDoorBell);

	}

	@Override
	protected void onResume() {
		super.onResume();
		LogUtil.d("onResume()");
		
		// During an alarm the window may show over the lock screen and dismiss the keyguard;
		// onStop clears the keyguard flags again.
		if (MaApplication.getIsAlarming()) {
			WindowManager.LayoutParams params = getWindow().getAttributes();  
			params.flags |= WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED;  
			params.flags |= WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD;  
			params.flags |= WindowManager.LayoutParams.FLAG_ALLOW_LOCK_WHILE_SCREEN_ON;  			
			getWindow().setAttributes(params);
		}
		
		// Returns at once when the views already exist, so repeated resumes do not rebuild them.
		createVideoView();
		
		//增加视频告警
		if (MaApplication.getIsAlarming() && !m_bIsVideoMangeFragment) {
			this.changeFragment();	
		}
		
		//唤醒锁
	    PowerManager pm = (PowerManager) getSystemService(Context.POWER_SERVICE);
	    // One wake lock is kept, acquired on each resume and released in onStop, so the screen stays
	    // bright while this activity is visible.
	    if (m_wakeLock == null) {
	    	m_wakeLock = pm.newWakeLock((PowerManager.SCREEN_BRIGHT_WAKE_LOCK | PowerManager.ON_AFTER_RELEASE), TAG);
	    }
	    // Wake locks count acquires by default, so skipping a held lock keeps the single release
	    // in onStop sufficient.
	    if (m_wakeLock != null && !m_wakeLock.isHeld()) {
	    	m_wakeLock.acquire();
	    }
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		LogUtil.d("onDestory()");
		
		//取消广播
		try{
			if (m_broadcastReceiver != null) {
				// unregisterReceiver throws if the receiver is not registered; the catch keeps
				// onDestroy from failing.
				unregisterReceiver(m_broadcastReceiver);
			}
		}catch(Exception e){				
		}		
	};
	
	@Override
	protected void onStop() {
		Window win = this.getWindow();
		win.clearFlags(WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD);
		win.clearFlags(WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED);
		if (m_wakeLock != null && m_wakeLock.isHeld()) {
			m_wakeLock.release();
		}
		
		removeVideoView();
		super.onStop();
	}
	
	/**
	 * Runs on screen off: unlike removeVideoView it destroys the views at once, then tears down
	 * the TalkBack and tells the visible fragment to stop.
	 */
	private void onStopBackGroundRun() {
		if (m_realView != null) {
			for (int i = 0; i < m_s32Chs; i++) {
				if (m_realView[i].isPlay()) {
					m_realView[i].stopPlayReal();
				}
				
				m_realView[i].destroy();
				m_realView[i] = null;
			}
			
			m_realView = null;
		}
		
		if (m_talkBack != null) {
			m_talkBack.stop();
			m_talkBack.destroy();
			
			m_talkBack = null;
		}
		
		if (m_bIsVideoMangeFragment) {
			m_realVideoManageFragement.onStopBackGroundRun();
		}
		else {
			m_indexVideoFragment.onStopBackGroundRun();
		}
	}
	
	/**
	 * 测试oncreate后创建videoview
	 */
	private void createVideoView() {
		LogUtil.d("createVideoView() m_s32Chs = " + m_s32Chs);
		// Needs at least one channel; with zero channels no views, TalkBack or fragment are set
		// up.
		if (m_bIsVideoViewCreated == false && m_s32Chs > 0) {

			if (m_s32Chs > 0) {
				m_realView = new RealView[m_s32Chs];
				
				int s32VideoStatus = m_s32VideoStatus;
				
				for (int i = 0; i < m_s32Chs; i++) {
					m_realView[i] = new RealView(this);
					m_realView[i].setOnClick(null, i);
					
					StructNetInfo netInfo = new StructNetInfo();
					netInfo.setDid(MaApplication.getLoginDid());
					netInfo.setCh(i);
					m_realView[i].setNetInfo(netInfo);

					// Tests the lowest bit and then shifts, e.g. status 6 (binary 110) gives
					// channel 0 no video and channels 1 and 2 video.
					boolean bIsHaveVideo = (s32VideoStatus & 0x01) == 0x01;
					m_realView[i].setIsHaveVideo(bIsHaveVideo);	//设置通道是否有视频
					
					s32VideoStatus >>= 1;
				}
			}
			else {
				m_realView = null;
			}
			
			// A new TalkBack is made on each creation; removeVideoView stops and destroys it.
			m_talkBack = new TalkBack(this);
			
			LogUtil.d("createVideoView() m_s32LoginType = " + m_s32LoginType);
			// Push login type 2 opens the manage fragment on channel 0; the type is cleared so
			// this happens once.
			if (m_s32LoginType == 2) {
				m_s32LoginType = -1;
				m_s32VolumeNum = m_indexVideoFragment.getVolumeNum();

				m_realVideoManageFragement.setSelect(0);
				m_realVideoManageFragement.setReal(m_realView);
				m_realVideoManageFragement.setTalkBack(m_talkBack, m_s32VolumeNum);
				
				getSupportFragmentManager().beginTransaction().replace(R.id.layout_index_video_main_fragment, m_realVideoManageFragement).commit();
				m_bIsVideoMangeFragment = true;
			}
			else {
				m_indexVideoFragment.setSelect(0);
				m_indexVideoFragment.setReal(m_realView);
				m_indexVideoFragment.setTalkBack(m_talkBack, m_s32VolumeNum);				
				
				getSupportFragmentManager().beginTransaction().replace(R.id.layout_index_video_main_fragment, m_indexVideoFragment).commit();
				m_bIsVideoMangeFragment = false;
			}
			
			//增加视频告警
			if (MaApplication.getIsAlarming() && !m_bIsVideoMangeFragment) {
				this.changeFragment();	
			}
			else {
				if (m_bIsVideoMangeFragment) {					
					m_realVideoManageFragement.setReal(m_realView);
					m_realVideoManageFragement.setTalkBack(m_talkBack, m_s32VolumeNum);
					
					m_realVideoManageFragement.onResumeForegroundRun();
				}
				else {
					m_indexVideoFragment.setReal(m_realView);
					m_indexVideoFragment.setTalkBack(m_talkBack, m_s32VolumeNum);				
					
					m_indexVideoFragment.onResumeForegroundRun();
				}
			}
			
			//是否还有视频，如果不能存在视频，不用启动显示
			if (m_realView != null) {
				// The status is read again because it can change after onCreate, and paused
				// channels are resumed.
				m_s32VideoStatus = NetManageAll.getSingleton().getVideoStatus();
				int s32VideoStatus = m_s32VideoStatus;
				
				for (int i = 0; i < m_s32Chs; i++) {
					if (m_realView[i] != null) {
						boolean bIsHaveVideo = (s32VideoStatus & 0x01) == 0x01;
						m_realView[i].setIsHaveVideo(bIsHaveVideo);	//设置通道是否有视频	
					}	
					
					s32VideoStatus >>= 1;
					
					if (m_realView[i] != null && m_realView[i].isPause()) {
						m_realView[i].continueSubVideo();
					}
				}
			
			}
			
			m_bIsVideoViewCreated = true;
		}		
	}
	/**
	 * 移除videoview
	 */
	private void removeVideoView() {
		
		//停止播放，稍后销毁
		if (m_s32Chs > 0 && m_realView != null) {
			for (int i = 0; i < m_s32Chs; i++) {
				if (m_realView[i] != null && m_realView[i].isPlay()) {
					m_realView[i].stopPlayReal();
				}
			}
			
			if (m_timerDelayStop != null) {
				m_timerDelayStop.cancel();
			}
			
			final RealView[] realViews = m_realView;
			m_realView = null;
			m_timerDelayStop = new Timer(true);
			m_timerDelayStop.schedule(new TimerTask() {				
				@Override
				public void run() {
					if (realViews != null) {
						// Reads m_s32Chs when the task runs, which matches the array length as
						// long as the channel count is unchanged.
						for (int i = 0; i < m_s32Chs; i++) {
							if (realViews[i] != null) {
								realViews[i].destroy();
							}
							realViews[i] = null;
						}
					}
				}
			}, 10);	
		}
		
		//析构时，判断是否还在通话中，如果在则关闭通话，外部要关闭会话，否则不能退出
		if (m_talkBack != null) {
			// The call is stopped only while playing, but the TalkBack is always destroyed.
			if (m_talkBack.isPlay()) {
				LogUtil.d("m_talkBack.stop()");
				m_talkBack.stop();
			}
			m_talkBack.destroy();
			m_talkBack = null;
		}		
		
		m_bIsVideoViewCreated = false;
	}

	/**
	 * 检测按键，back两秒内提示两次，才会退出当前activity
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {			
			// On the manage fragment, back returns to the index fragment instead of leaving.
			if (m_bIsVideoMangeFragment) {
				changeFragment();
				return false;
			}
			else {
				onBackPressed();
				return false;
			}
		}
		
		return super.onKeyDown(keyCode, event);
	}

	@Override
	public void onBackPressed() {
		// The first press, or one over 2000 ms after the last, only records the time and shows a
		// hint, e.g. presses at 10000 and 11500 exit, while a second press at 12500 shows the hint
		// again.
		if (System.currentTimeMillis() > m_s32BackKeyPressedTime + 2000) {
			m_s32BackKeyPressedTime = System.currentTimeMillis();
			UiUtil.showToastTips(R.string.exit_oneclick_more);
			return;
		}
		else if (System.currentTimeMillis() <= m_s32BackKeyPressedTime + 2000) {
			//退出前暂停视频
			for (int i = 0; i < m_s32Chs; i++) {
				// Playing channels are paused, not stopped, before the activity finishes.
				if (m_realView != null && m_realView[i] != null && m_realView[i].isPlay()) {
					m_realView[i].pauseSubVideo();
				}
			}

			finish();
			return;
		}		
	}
	
	/**
	 * Reads the volume and selected channel (returned by setStop) from the outgoing fragment,
	 * passes them with the views and TalkBack to the incoming one, swaps it into the container and
	 * then flips the flag.
	 */
	private void changeFragment() {
		int s32Select;
		
		if (m_bIsVideoMangeFragment == false) {
			LogUtil.d("changeFragment() m_bIsVideoMangeFragment true");
			
			m_s32VolumeNum = m_indexVideoFragment.getVolumeNum();
			s32Select = m_indexVideoFragment.setStop();
			
			m_realVideoManageFragement.setSelect(s32Select);
			m_realVideoManageFragement.setReal(m_realView);
			m_realVideoManageFragement.setTalkBack(m_talkBack, m_s32VolumeNum);
			
			getSupportFragmentManager().beginTransaction().replace(R.id.layout_index_video_main_fragment, m_realVideoManageFragement).commit();
		}
		else {
			LogUtil.d("changeFragment() m_bIsVideoMangeFragment false");
			
			m_s32VolumeNum = m_realVideoManageFragement.getVolumeNum();
			s32Select = m_realVideoManageFragement.setStop();
			
			m_indexVideoFragment.setReal(m_realView);
			m_indexVideoFragment.setSelect(s32Select);
			m_indexVideoFragment.setTalkBack(m_talkBack, m_s32VolumeNum);
			
			getSupportFragmentManager().beginTransaction().replace(R.id.layout_index_video_main_fragment, m_indexVideoFragment).commit();
		}
		
		m_bIsVideoMangeFragment = !m_bIsVideoMangeFragment;
	}
	
    /**
     * True only when a running process with this package name has foreground importance; a null
     * process list gives false.
     */
    public boolean isAppOnForeground() {     
        ActivityManager activityManager = (ActivityManager) getApplicationContext().getSystemService(Context.ACTIVITY_SERVICE);  
        String packageName = getApplicationContext().getPackageName();  
        List<ActivityManager.RunningAppProcessInfo> appProcesses = activityManager.getRunningAppProcesses();  
        if (appProcesses == null) {
            return false;  
        }
        
        for (ActivityManager.RunningAppProcessInfo appProcess : appProcesses) {  
            if (appProcess.processName.equals(packageName) && appProcess.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND) {  
                return true;
            }  
        }  
        return false;  
    }

    public boolean isScreenLocked() {
        KeyguardManager keyguardManager = (KeyguardManager)getSystemService(Context.KEYGUARD_SERVICE);
        return keyguardManager.inKeyguardRestrictedInputMode(); //锁屏：true 未锁屏：false
        
    }  
	
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		// Forwards the new configuration to whichever fragment is showing before the default
		// handling.
		if (m_bIsVideoMangeFragment) {
			m_realVideoManageFragement.changeOrientation(newConfig);
		}
		else {
			m_indexVideoFragment.changeOrientation(newConfig);
		}
		
		super.onConfigurationChanged(newConfig);
	}

    private BroadcastReceiver m_broadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
        	String action = intent.getAction();
        	// Only screen-off is registered, so this is the only action handled.
        	if (action.equals(Intent.ACTION_SCREEN_OFF)) {	//当按下电源后有锁屏的效果发生
        		LogUtil.d("screen off...");
        		onStopBackGroundRun();
        	}
        }        

    };		

    /**
     * 注册广播接收器
     */
    public void registerBoradcastReceiver(){
        // Registered in onCreate and unregistered in onDestroy.
        IntentFilter filter = new IntentFilter();
        filter.addAction(Intent.ACTION_SCREEN_OFF);  
        registerReceiver(m_broadcastReceiver, filter);
    }
	
	
}
