/*
 * Shows live video from one device's channels, switching between a multi-channel and a
 * single-channel fragment and forwarding recording, screenshot, audio, talkback and PTZ commands
 * to whichever of the two m_bIsMultiMode selects. onCreate reads the device id and channel count
 * and builds the bottom tabs and the popup menu. onResume builds one RealView per channel, a
 * TalkBack and both fragments, then takes a screen wake lock and registers the accelerometer.
 * onStop stops the views, destroys them 10 ms later on a timer and releases the wake lock, so the
 * next resume rebuilds everything. A double tap on one channel toggles the fragments, and
 * accelerometer readings together with the full-screen button decide the requested orientation,
 * whose layout is applied by changeOrientation and onConfigurationChanged.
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
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.FrameLayout;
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
import com.tech.util.ViewUtil;
import com.view.RealView;
import com.view.TalkBack;
import com.view.TalkBackDialog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Implements SensorEventListener so that the accelerometer readings registered in onResume arrive
 * in onSensorChanged; the listener is removed again in onStop and in onDestroy.
 */
public class MaVideoManageMultiDevActivity extends MaBaseFragmentActivity implements SensorEventListener {
    
    /**
     * Built from the runtime class name and used as the wake-lock tag in onResume.
     */
    private final String TAG = "SmartMonitor_" + this.getClass().getSimpleName();
    
    private Context m_context;
    
    private View m_view;
    
    private RelativeLayout m_layoutMode;
    private LinearLayout m_layoutPtzTime;
    
    private Button m_btnModeShotScreen;
    private Button m_btnModeRecord;
    private Button m_btnModePtz;
    private Button m_btnModeFullScreen;
    
    private AdapterMenuText m_adapterMenu;
    private String[] m_arrayDataMenu;
    private ListView m_lvMenu;
    
    private SlidingTabView m_slidingTabView;
    
    private SeekBar m_sbPtzPercent;
    private TextView m_tvPtzPercent;
    /**
     * Starts at 20 in onCreate, follows the seek bar afterwards, and is the speed passed with
     * every setPtzCtrl(boolean, int) call to the single-channel fragment.
     */
    private int m_s32PtzSpeedPercent;
    
    private Button m_btnEdit;
    
    private PopupWindow m_popupEdit;
    
    /**
     * Created in createVideoView only when there is at least one channel; the talk button's touch
     * handler and the close button call it directly.
     */
    private TalkBack m_talkBack = null;
    private TalkBackDialog m_dialogWait;
    private FragmentTalk m_fragmentTalk;
    private FragmentMore m_fragmentMore;
    
    /**
     * One view per channel, indexed by channel number; rebuilt in createVideoView and set to null
     * by the delayed task in removeVideoView.
     */
    private RealView[] m_realView = null;
    
    // video channel count
    private int m_s32Chs = 0;
    
    // talk back volume
    private int m_s32VolumeNum = -1;
    
    /**
     * Both fragments are recreated on each pass of createVideoView that builds views, and
     * m_bIsMultiMode decides which of them receives the commands.
     */
    private MaDevMultiRealFragMent m_realIndexMutilFragment;
    private MaDevSingleRealFragMent m_realIndexSingleFragment;
    
    private Button m_btnAudio;
    
    public boolean m_bIsOpenAudio;
    
    // multi-video
    private boolean m_bIsMultiMode = true;
    /**
     * Stops createVideoView from building a second set of views while one exists; removeVideoView
     * clears it in onStop.
     */
    private boolean m_bIsVideoViewCreated = false;
    
    /**
     * True while the layout is landscape; set only by changeOrientation and
     * onConfigurationChanged, never by the full-screen button, which only requests an orientation.
     */
    private boolean m_bIsFullScreen = false;
    /**
     * True while the PTZ panel is open; toggled by displayPtzView and reset by createVideoView and
     * by a switch back to multi mode.
     */
    private boolean m_bIsPtzCtrl = false;
    
    /**
     * Set when the device has exactly one channel, which makes changeFragment return without
     * switching.
     */
    private boolean m_bIsOnlyOneCh = false;
    
    // device have door bell
    private boolean m_bIsDoorBell = false;
    
    // for fullscreen
    private View m_layoutHead;
    private LinearLayout m_layoutVideoBlock;
    private LinearLayout m_layoutCtrlBlock;
    private FrameLayout m_flCtrl;
    
    private SensorManager m_sensorManager;
    private Sensor m_sensor;
    /**
     * Last x and y accelerometer values in m/s²; with gravity near 9.8, a device held upright
     * reads y close to 9.8 and one turned sideways reads x close to ±9.8.
     */
    private float m_fX;
    private float m_fY;
    
    /**
     * Time in milliseconds of the last tap counted as a first tap. It is reset to 0 after a double
     * tap, so the next tap is again taken as a first tap.
     */
    private long m_s64TapPressedTime = 0;
    private int m_s32TapCh;
    
    private String m_strDid;
    
    private boolean m_bIsDestroy;
    
    /**
     * Timer for the delayed destruction of the views in removeVideoView; it is cancelled and
     * replaced on each call, and cancelling discards its pending task.
     */
    private Timer m_timerDelayStop;
    
    /**
     * Holds the normal and selected icon for each tab in turn, in the same order as the titles and
     * fragments handed to addItemViews.
     */
    private List<Drawable> m_listDrawables = null;
    
    private PowerManager.WakeLock m_wakeLock;
    
    /**
     * Receives commands from the talk tab: 1 means talkback and 0 means audio, each sent to the
     * active fragment with its result passed back; any other value returns false.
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
     * Receives commands from the more tab: 0 records and returns the fragment's result, 1 takes a
     * screenshot and then returns false like any other value.
     */
    FragmentMore.OnClickListener m_callbackMoreFragment = new FragmentMore.OnClickListener() {
        @Override
        public boolean onClickCmd(int s32Cmd) {
            if (s32Cmd == 0) {
                if (m_bIsMultiMode) {
                    return m_realIndexMutilFragment.recordVideo();
                } else {
                    return m_realIndexSingleFragment.recordVideo();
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
     * Fragments report back through this listener; the tags "CloseAudioIcon" and
     * "CloseTalkbackIcon" switch off the matching icon on the talk tab, and the result is 0
     * whatever the tag.
     */
    CallBackResultListener m_callBackResultListener = new CallBackResultListener() {
        
        @Override
        public int onResultCallBack(int s32flag, int crc, String s_funcTag) {
            
            if (s_funcTag.equals("CloseAudioIcon")) {
                m_fragmentTalk.setAudioOn(false);
            }
            
            if (s_funcTag.equals("CloseTalkbackIcon")) {
                m_fragmentTalk.setTalkBackOn(false);
            }
            
            return 0;
        }
    };
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Lets the layout draw under a translucent status bar.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        LogUtil.d("onCreate()");
        
        m_context = this;
        setContentView(R.layout.activity_ma_video_manage_multi_dev);
        
        if (findViewById(R.id.tv_title_public) != null) {
            ((TextView)findViewById(R.id.tv_title_public)).setText(R.string.title_video);
        }
        
        m_layoutHead = findViewById(R.id.title_layout);
        m_layoutVideoBlock = (LinearLayout)findViewById(R.id.layout_video_block);
        m_layoutCtrlBlock = (LinearLayout)findViewById(R.id.layout_ctrl_block);
        m_flCtrl = (FrameLayout)findViewById(R.id.fl_ctrl);
        
        m_view = (View)findViewById(R.id.v_view);
        
        m_layoutMode = (RelativeLayout)findViewById(R.id.layout_mode);
        m_layoutPtzTime = (LinearLayout)findViewById(R.id.layout_ptz_time);
        
        m_slidingTabView = (SlidingTabView)findViewById(R.id.tab_ctrl);
        
        // Keeps up to five pages on either side of the current one alive, more than the two tabs,
        // so neither tab fragment is destroyed when the user switches tabs.
        m_slidingTabView.getViewPager().setOffscreenPageLimit(5);
        
        m_sbPtzPercent = (SeekBar)findViewById(R.id.sb_percent);
        m_tvPtzPercent = (TextView)findViewById(R.id.tv_percent);
        
        // The label and the seek bar start from the same value, so at 20 the label reads "20%" and
        // the thumb sits at 20.
        m_s32PtzSpeedPercent = 20;
        m_tvPtzPercent.setText(String.format("%d%%", m_s32PtzSpeedPercent));
        m_sbPtzPercent.setProgress(m_s32PtzSpeedPercent);
        m_sbPtzPercent.setOnSeekBarChangeListener(m_seekBarChangeListener);
        
        m_fragmentTalk = new FragmentTalk();
        m_fragmentTalk.setOnClickListener(m_callbackTalkFragment);
        
        m_fragmentMore = new FragmentMore();
        m_fragmentMore.setOnClickListener(m_callbackMoreFragment);
        
        // Tab 0 is talkback and tab 1 is more; the fragment list, the title list and the icon
        // pairs must stay in this same order.
        List<Fragment> list = new ArrayList<Fragment>();
        list.add(m_fragmentTalk);
        list.add(m_fragmentMore);
        
        List<String> titleList = new ArrayList<String>();
        titleList.add(getString(R.string.video_talkback));
        titleList.add(getString(R.string.video_more));
        
        m_slidingTabView.setTabTextColor(Color.parseColor("#585858"));
        m_slidingTabView.setTabSelectColor(Color.parseColor("#16a8ff"));
        m_slidingTabView.setBackgroundColor(getResources().getColor(R.color.bottom_bg));
        
        m_listDrawables = new ArrayList<Drawable>();
        m_listDrawables.add(getResources().getDrawable(R.drawable.video_talkback));
        m_listDrawables.add(getResources().getDrawable(R.drawable.video_talkback_sel));
        m_listDrawables.add(getResources().getDrawable(R.drawable.video_more));
        m_listDrawables.add(getResources().getDrawable(R.drawable.video_more_sel));
        m_slidingTabView.addItemViews(titleList, list, m_listDrawables);
        
        m_slidingTabView.setTabPadding(2, 2, 2, 2);
        
        // ViewUtil.setViewListener attaches the shared click listener and returns the view, which
        // is why its result can be cast and kept for the mode buttons below.
        ViewUtil.setViewListener(this, R.id.btn_audio, m_onClickListener);
        ViewUtil.setViewListener(this, R.id.btn_stopVideo, m_onClickListener);
        ViewUtil.setViewListener(this, R.id.iv_close, m_onClickListener);
        
        m_btnModeShotScreen = (Button)ViewUtil.setViewListener(this, R.id.btn_mode_shotscreen, m_onClickListener);
        m_btnModeRecord = (Button)ViewUtil.setViewListener(this, R.id.btn_mode_record, m_onClickListener);
        m_btnModePtz = (Button)ViewUtil.setViewListener(this, R.id.btn_mode_ptz, m_onClickListener);
        m_btnModeFullScreen = (Button)ViewUtil.setViewListener(this, R.id.btn_fullscreen, m_onClickListener);
        
        ViewUtil.setViewListener(this, R.id.btn_back, m_onClickListener);
        
        m_btnEdit = (Button)ViewUtil.setViewListener(this, R.id.btn_menu, m_onClickListener);
        
        m_btnEdit.setBackgroundResource(R.drawable.add2);
        // The popup is built once here and only shown later by the menu button.
        initPopupMenuWindow();
        
        Intent intent = getIntent();
        
        // With version type 1 the device id comes from the intent and the channel count from the
        // P2P device record; if no record is found the count stays 0 and createVideoView builds
        // nothing. Device type 3 marks a door bell.
        if (MaApplication.getVersionType() == 1) {
            m_strDid = intent.getStringExtra("IT_DID");
            
            StructP2pDevInfo p2pDevInfo = NetManageAll.getSingleton().getP2pDevInfo(m_strDid);
            if (p2pDevInfo != null) {
                m_s32Chs = p2pDevInfo.getVideoCh();
                
                if (p2pDevInfo.getDevType() == 3) {
                    m_bIsDoorBell = true;
                }
            }
        } else {
            // Otherwise the channel count comes from the network manager and the device id from
            // the logged-in device.
            m_s32Chs = NetManageAll.getSingleton().getCh();
            m_strDid = MaApplication.getLoginDid();
        }
        
        // Only looked up here; the listener is registered in onResume and removed in onStop.
        m_sensorManager = (SensorManager)getSystemService(Context.SENSOR_SERVICE);
        m_sensor = m_sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
        
        // Wait dialog shown for as long as the talk button is held.
        m_dialogWait = new TalkBackDialog(this);
        m_dialogWait.setText(R.string.video_start_talkback);
        Button btnTalk = (Button)findViewById(R.id.btn_talk);
        // Press makes the talkback silent and shows the dialog; release or cancel undoes both.
        // Returning false leaves the touch unconsumed, so the button's normal press handling still
        // runs.
        btnTalk.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                switch (motionEvent.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        m_talkBack.setSilent(true);
                        m_dialogWait.show();
                        break;
                    case MotionEvent.ACTION_UP:
                    case MotionEvent.ACTION_CANCEL:
                        m_talkBack.setSilent(false);
                        m_dialogWait.dismiss();
                        break;
                    default:
                        break;
                }
                return false;
            }
        });
        
    }
    
    /**
     * Routes the buttons; most commands go to the multi-channel or the single-channel fragment
     * according to m_bIsMultiMode.
     */
    View.OnClickListener m_onClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            switch (view.getId()) {
                case R.id.btn_back:
                    // Clears the handler registered with the network manager and marks the
                    // activity finished before closing it.
                    NetManageAll.getSingleton().registerHandler(null);
                    m_bIsActivityFinished = true;
                    finish();
                    
                    // Called right after finish() so that the exit uses the slide animation.
                    overridePendingTransition(R.anim.slide_left_in,
                            R.anim.slide_right_out);
                    
                    break;
                
                case R.id.btn_mode_ptz:
                    displayPtzView();
                    break;
                
                case R.id.btn_menu:
                    // The menu offers playback (MaReplayTimeSeekActivity) and download (SingleVideoDownloadActivity).
                    m_popupEdit.showAsDropDown(view);
                    break;
                
                case R.id.btn_mode_record:
                case R.id.btn_playback:
                    if (m_bIsMultiMode) {
                        m_realIndexMutilFragment.recordVideo();
                    } else {
                        m_realIndexSingleFragment.recordVideo();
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
                
                case R.id.btn_stopVideo:
                    if (m_bIsMultiMode) {
                        m_realIndexMutilFragment.stopVideo();
                    } else {
                        m_realIndexSingleFragment.stopVideo();
                    }
                    
                    break;
                
                case R.id.btn_audio:
                    if (m_bIsMultiMode) {
                        m_realIndexMutilFragment.clickAudio();
                    } else {
                        m_realIndexSingleFragment.clickAudio();
                    }
                    
                    break;
                
                case R.id.btn_talk:
                    if (m_bIsMultiMode) {
                        m_realIndexMutilFragment.clickTalkBack();
                    } else {
                        m_realIndexSingleFragment.clickTalkBack();
                    }
                    break;
                
                case R.id.iv_close:
                    
                    // Hides the landscape talkback panel and stops the talkback.
                    LinearLayout layoutCtrlLandscape = (LinearLayout)findViewById(R.id.ll_talkback);
                    layoutCtrlLandscape.setVisibility(View.GONE);
                    
                    m_talkBack.stop();
                    
                    break;
                
                // Requests a sensor-driven landscape or portrait lock; the layout itself changes
                // only when the new configuration arrives, and setSensorOrientation later hands
                // the orientation back to the sensor.
                case R.id.btn_fullscreen:
                    if (m_bIsFullScreen) {
                        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT);
                        
                    } else {
                        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
                    }
                    break;
                
                default:
                    break;
            }
        }
    };
    
    /**
     * A Handler made with no looper argument uses the looper of the thread that creates it, here
     * the activity's main thread, so HiddenTask can post from its timer thread and the mode bar is
     * hidden on the UI thread. Any message hides it.
     */
    Handler m_handler = new Handler() {  
        public void handleMessage(Message msg) {  
            m_layoutMode.setVisibility(View.GONE);
            super.handleMessage(msg);  
        }  
    };
    
    @Override
    protected void onStop() {
        LogUtil.d("onStop()");
        
        // Stops the video before the sensor and the wake lock are released.
        removeVideoView();
        m_sensorManager.unregisterListener(this);
        
        if (m_wakeLock != null && m_wakeLock.isHeld()) {
            m_wakeLock.release();
        }
        
        super.onStop();
    }
    
    @Override
    protected void onDestroy() {
        
        LogUtil.d("onDestory()");
        
        // Repeats the unregister done in onStop.
        m_sensorManager.unregisterListener(this);
        
        super.onDestroy();
    }
    
    @Override
    protected void onResume() {
        super.onResume();
        
        LogUtil.d("onResume()");
        
        // Builds the views first and then matches the layout to the orientation in force at
        // resume.
        createVideoView();
        changeOrientation();
        PowerManager pManager = (PowerManager)getSystemService(
                Context.POWER_SERVICE);
        
        // A lock still held is released before a new one replaces it, so no held lock loses its
        // reference.
        if (m_wakeLock != null && m_wakeLock.isHeld()) {
            m_wakeLock.release();
        }
        // Keeps the screen on and bright while the video is shown; ON_AFTER_RELEASE lets it stay
        // lit for a short while after release.
        m_wakeLock = pManager.newWakeLock(PowerManager.SCREEN_BRIGHT_WAKE_LOCK
                | PowerManager.ON_AFTER_RELEASE, TAG);
        if (m_wakeLock != null && m_wakeLock.isHeld() == false) {
            m_wakeLock.acquire();
        }
        
        m_sensorManager.registerListener(this, m_sensor,
                SensorManager.SENSOR_DELAY_NORMAL);
    }
    
    private void createVideoView() {
        // Taken before the flag is set below, so it tells whether this call builds new views.
        boolean bIsNewViews = !m_bIsVideoViewCreated;
        // With zero channels nothing is built, and the flag stays false.
        if (!m_bIsVideoViewCreated && m_s32Chs > 0) {
            m_realView = new RealView[m_s32Chs];
            
            // init video view
            for (int s32Ch = 0; s32Ch < m_s32Chs; ++s32Ch) {
                // Each view is bound to the device id and its own channel number.
                m_realView[s32Ch] = new RealView(this);
                StructNetInfo netInfo = new StructNetInfo();
                netInfo.setDid(m_strDid);
                netInfo.setCh(s32Ch);
                m_realView[s32Ch].setNetInfo(netInfo);
            }
            
            for (int s32Ch = 0; s32Ch < m_s32Chs; ++s32Ch) {
                // A tap is first checked for a double tap, which switches the mode and ends the
                // handling; otherwise the mode bar is shown and the tap goes to the active
                // fragment, which in single mode receives 0 as its third argument.
                m_realView[s32Ch].setOnClick(new RealView.ICallBack() {
                    // a double tap on the same channel switches between single and multi mode
                    @Override
                    public void onClickView(int ch, int s32TapCh) {
                        if (onOnePressed(s32TapCh)) {
                            return;
                        }
                        
                        showModeBar();
                        
                        if (m_bIsMultiMode) {
                            m_realIndexMutilFragment.onClickView(ch, s32TapCh, s32TapCh);
                        } else {
                            m_realIndexSingleFragment.onClickView(ch, s32TapCh, 0);
                        }
                    }
                }, s32Ch);
            }
            
            // The talkback gets the device id but no channel.
            m_talkBack = new TalkBack(this);
            StructNetInfo netInfo = new StructNetInfo();
            netInfo.setDid(m_strDid);
            m_talkBack.setNetInfo(netInfo);
            
            // create video fragment
            m_realIndexMutilFragment = new MaDevMultiRealFragMent();
            m_realIndexMutilFragment.setDeviceId(m_strDid);
            
            m_realIndexSingleFragment = new MaDevSingleRealFragMent();
            m_realIndexSingleFragment.setDeviceId(m_strDid);
            
            m_realIndexSingleFragment.setCallBackListener(
                    m_callBackResultListener);
            m_realIndexMutilFragment.setCallBackListener(m_callBackResultListener);
            
            m_fragmentTalk.setTalkBack(m_talkBack);
            // set the default display
            if (m_s32Chs > 1) {
                m_realIndexMutilFragment.setReal(m_realView, 0);
                m_realIndexMutilFragment.setSelect(0);
                m_realIndexMutilFragment.setTalkBack(m_talkBack, m_s32VolumeNum);
                getSupportFragmentManager().beginTransaction()
                        .replace(R.id.layout_video, m_realIndexMutilFragment)
                        .commit();
                
                m_bIsMultiMode = true;
                
            } else if (m_s32Chs == 1) {
                m_realIndexSingleFragment.setReal(m_realView, 0);
                m_realIndexSingleFragment.setSelect(0);
                m_realIndexSingleFragment.setTalkBack(m_talkBack, m_s32VolumeNum);
                m_realIndexSingleFragment.setTalkBackNetInfo();
                getSupportFragmentManager().beginTransaction()
                        .replace(R.id.layout_video, m_realIndexSingleFragment)
                        .commit();
                
                m_bIsMultiMode = false;
                m_bIsOnlyOneCh = true;
                
            }
            
            // Shows the mode bar and hides it again after 5000 ms.
            m_layoutMode.setVisibility(View.VISIBLE);
            setHiddenTime(5000);
            
            m_bIsVideoViewCreated = true;
        }
        
        // Each resume, whether or not views were rebuilt, closes the PTZ panel and shows the tabs
        // again.
        m_bIsPtzCtrl = false;
        m_btnModePtz.setBackgroundResource(R.drawable.video_mode_ptz);
        m_layoutPtzTime.setVisibility(View.GONE);
        m_slidingTabView.setVisibility(View.VISIBLE);
        
        if (m_bIsDoorBell && !m_bIsMultiMode) {
            // A door bell in single mode is opened as if channel 0 had been tapped.
            m_realIndexSingleFragment.onClickView(0, 0, 0);
        }
        
        // changeFragment toggles the mode, so views just built here flip from the view set up to
        // the other one; a resume that keeps its views keeps its mode. With only one channel it
        // returns without changing anything, and with no video views it is not called.
        if (m_bIsVideoViewCreated && bIsNewViews) {
            changeFragment();
        }
    }
    
    private void removeVideoView() {
        // Playing channels are stopped at once; their views are destroyed and the array set to
        // null by a task 10 ms later.
        if (m_s32Chs > 0 && m_realView != null) {
            for (int chIndex = 0; chIndex < m_s32Chs; ++chIndex) {
                if (m_realView[chIndex] != null && m_realView[chIndex].isPlay()) {
                    m_realView[chIndex].stopPlayReal();
                }
            }
            
            if (m_timerDelayStop != null) {
                m_timerDelayStop.cancel();
            }
            
            // A daemon timer, so its thread does not keep the process alive.
            m_timerDelayStop = new Timer(true);
            
            m_timerDelayStop.schedule(new TimerTask() {
                
                @Override
                public void run() {
                    if (m_realView != null) {
                        for (int ch = 0; ch < m_s32Chs; ++ch) {
                            if (m_realView[ch] != null) {
                                m_realView[ch].destroy();
                            }
                            m_realView[ch] = null;
                        }
                        
                        m_realView = null;
                    }
                }
            }, 10);
        }
        
        if (m_talkBack != null && m_talkBack.isPlay()) {
            m_talkBack.stop();
        }
        
        // Cleared right away so that the next createVideoView builds a new set of views.
        m_bIsVideoViewCreated = false;
    }
    
    private void changeOrientation() {
        // Reads the configuration in force at this moment and applies the same layout as
        // onConfigurationChanged, without touching the status bar or the requested orientation.
        int ori = getResources().getConfiguration().orientation;
        if (ori == Configuration.ORIENTATION_LANDSCAPE) {
            LogUtil.d("onConfigurationChanged()" + " orientation_landscape");
            // Landscape hides the header, the control block, the divider view and the control
            // frame, and shows the screenshot and record mode buttons instead.
            m_layoutHead.setVisibility(View.GONE);
            m_layoutCtrlBlock.setVisibility(View.GONE);
            m_view.setVisibility(View.GONE);
            m_flCtrl.setVisibility(View.GONE);
            
            m_btnModeShotScreen.setVisibility(View.VISIBLE);
            m_btnModeRecord.setVisibility(View.VISIBLE);
            
            m_btnModeFullScreen.setBackgroundResource(R.drawable.video_mode_default_srceen);
            
            m_bIsFullScreen = true;
        } else {
            LogUtil.d("onConfigurationChanged()" + " orientation_portrait");
            m_layoutHead.setVisibility(View.VISIBLE);
            m_layoutCtrlBlock.setVisibility(View.VISIBLE);
            m_view.setVisibility(View.VISIBLE);
            m_flCtrl.setVisibility(View.VISIBLE);
            m_btnModeShotScreen.setVisibility(View.GONE);
            m_btnModeRecord.setVisibility(View.GONE);
            
            m_btnModeFullScreen.setBackgroundResource(R.drawable.video_mode_fullscreen);
            
            m_bIsFullScreen = false;
        }
    }
    
    /**
     * single-channel and multi-channel fragment transformation when display
     * mode option have been selected
     * 
     */
    void changeFragment() {
        
        // The flag still describes the mode being left, and it is flipped only at the end.
        if (!m_bIsMultiMode) {
            if (m_bIsOnlyOneCh) {
                return;
            }
            // single mode->multi mode
            
            m_s32VolumeNum = m_realIndexSingleFragment.getVolumeNum();
            
            // setStop returns the channel selected in the fragment being left, which becomes the
            // selection of the other one so the same channel stays in view.
            int s32SelectIndex = m_realIndexSingleFragment.setStop();
            
            m_realIndexMutilFragment.setReal(m_realView, 0);
            m_realIndexMutilFragment.setSelect(s32SelectIndex);
            m_realIndexMutilFragment.setTalkBack(m_talkBack, m_s32VolumeNum);
            
            // commitAllowingStateLoss lets the replacement go through even after the activity's
            // state has been saved, where commit would throw.
            getSupportFragmentManager().beginTransaction()
                    .replace(R.id.layout_video, m_realIndexMutilFragment)
                    .commitAllowingStateLoss();
            
            // Multi mode has no PTZ, so an open PTZ panel is closed and the tabs shown again.
            if (m_bIsPtzCtrl) {
                // set ptz mode to view mode
                m_btnModePtz.setBackgroundResource(R.drawable.video_mode_ptz);
                m_layoutPtzTime.setVisibility(View.GONE);
                m_slidingTabView.setVisibility(View.VISIBLE);
                m_btnModePtz.setBackgroundResource(R.drawable.video_mode_ptz);
                m_bIsPtzCtrl = false;
            }
            
        } else {
            // multi channel mode->single channel mode
            
            m_s32VolumeNum = m_realIndexMutilFragment.getVolumeNum();
            
            int s32SelectIndex = m_realIndexMutilFragment.setStop();
            
            m_realIndexSingleFragment.setReal(m_realView, 0);
            m_realIndexSingleFragment.setSelect(s32SelectIndex);
            m_realIndexSingleFragment.setTalkBack(m_talkBack, m_s32VolumeNum);
            getSupportFragmentManager().beginTransaction()
                    .replace(R.id.layout_video, m_realIndexSingleFragment)
                    .commitAllowingStateLoss();
        }
        
        // transform mode flag
        m_bIsMultiMode = !m_bIsMultiMode;
    }
    
    /**
     * changed to ptz ctrl interface
     */
    private void displayPtzView() {
        // The full-screen and the normal branch run the same steps.
        if (!m_bIsFullScreen) {
            // Closing: the PTZ icon is reset, single mode stops PTZ with the current speed, the
            // panel is hidden and the tabs shown.
            if (m_bIsPtzCtrl) {
                m_btnModePtz.setBackgroundResource(R.drawable.video_mode_ptz);
                // in single channel mode, stop ptz
                if (!m_bIsMultiMode) {
                    m_realIndexSingleFragment.setPtzCtrl(false,
                            m_s32PtzSpeedPercent);
                }
                m_layoutPtzTime.setVisibility(View.GONE);
                m_slidingTabView.setVisibility(View.VISIBLE);
                m_btnModePtz.setBackgroundResource(R.drawable.video_mode_ptz);
            } else {
                
                // Opening is refused in multi mode, and the flag is left unchanged.
                if (m_bIsMultiMode) {
                    return;
                }
                
                // Starts PTZ at the current speed, hides the tabs and fades the PTZ panel in.
                m_realIndexSingleFragment.setPtzCtrl(true, m_s32PtzSpeedPercent);
                m_slidingTabView.setVisibility(View.GONE);
                
                setAnimation(m_layoutPtzTime, R.anim.fade_into);
                m_layoutPtzTime.setVisibility(View.VISIBLE);
                m_btnModePtz.setBackgroundResource(R.drawable.video_mode_ptz_desel);
            }
            
            m_bIsPtzCtrl = !m_bIsPtzCtrl;
        } else {
            if (m_bIsPtzCtrl) {
                
                m_btnModePtz.setBackgroundResource(R.drawable.video_mode_ptz);
                // in single channel mode, stop ptz
                if (!m_bIsMultiMode) {
                    m_realIndexSingleFragment.setPtzCtrl(false,
                            m_s32PtzSpeedPercent);
                }
                m_layoutPtzTime.setVisibility(View.GONE);
                m_slidingTabView.setVisibility(View.VISIBLE);
                m_btnModePtz.setBackgroundResource(R.drawable.video_mode_ptz);
            } else {
                
                if (m_bIsMultiMode) {
                    return;
                }
                m_realIndexSingleFragment.setPtzCtrl(true, m_s32PtzSpeedPercent);
                m_slidingTabView.setVisibility(View.GONE);
                setAnimation(m_layoutPtzTime, R.anim.fade_into);
                m_layoutPtzTime.setVisibility(View.VISIBLE);
                m_btnModePtz.setBackgroundResource(R.drawable.video_mode_ptz_desel);
            }
            
            m_bIsPtzCtrl = !m_bIsPtzCtrl;
        }
    }
    
    /**
     * Forwards a raw PTZ control code to whichever fragment is active.
     */
    public void setPtzCtrl(int s32Ctrl) {
        if (!m_bIsMultiMode) {
            m_realIndexSingleFragment.setPtzCtrl(s32Ctrl);
        } else {
            m_realIndexMutilFragment.setPtzCtrl(s32Ctrl);
        }
    }
    
    private void initPopupMenuWindow() {
        // Built with no parent, so the popup window supplies the layout parameters.
        final View contentView = getLayoutInflater().inflate(R.layout.popup_edit_menu, null);
        
        // init xml
        m_lvMenu = (ListView)contentView.findViewById(R.id.popup_edit_area_listview);
        
        SimpleAdapter adapter = new SimpleAdapter(m_context,
                getPopupWindowData(), R.layout.item_right_top_menu,
                new String[] {
                "text"
        }, new int[] {
                R.id.tv_name
        });
        
        m_lvMenu.setAdapter(adapter);
        
        // Each choice closes the popup and opens replay (position 0) or download (position 1) for
        // the same device id; the positions follow the order of getPopupWindowData.
        m_lvMenu.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View itemView, int s32Pos,
                    long id) {
                
                if (m_popupEdit != null) {
                    m_popupEdit.dismiss();
                }
                Intent intent = new Intent();
                switch (s32Pos) {
                    case 0:
                        intent.setClass(m_context, MaReplayTimeSeekActivity.class);
                        intent.putExtra("IT_DID", m_strDid);
                        startActivity(intent);
                        break;
                    
                    case 1:
                        intent.setClass(m_context, SingleVideoDownloadActivity.class);
                        intent.putExtra("IT_DID", m_strDid);
                        startActivity(intent);
                        break;
                
                    default:
                        break;
                }
            }
        });
        
        DisplayMetrics metric = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(metric);
        // The popup is a third of the screen width, for example 360 px on a screen 1080 px wide.
        int s32Width = metric.widthPixels / 3;
        
        m_popupEdit = new PopupWindow(contentView, s32Width,
                RelativeLayout.LayoutParams.WRAP_CONTENT);
        m_popupEdit.setFocusable(true);
        
        // Measures the content with unspecified size limits, since a spec of 0 means unspecified
        // with size 0.
        m_popupEdit.getContentView().measure(0, 0);
        LinearLayout spacer = (LinearLayout)contentView.findViewById(R.id.layout_menu);
        
        m_popupEdit.update();
        // Focusable and outside-touchable, so a touch outside the popup closes it.
        m_popupEdit.setOutsideTouchable(true);
        m_popupEdit.setBackgroundDrawable(getResources().getDrawable(
                R.drawable.list_blockbg_normal_selectlist));
        
    }
    
    /**
     * One map per entry under the key "text", the same key given to the SimpleAdapter, in the
     * order replay then download.
     */
    private List<Map<String, String>> getPopupWindowData() {
        List<Map<String, String>> list = new ArrayList<Map<String, String>>();
        Map<String, String> map = new HashMap<String, String>();
        
        String[] s = new String[] {
                getString(R.string.title_replay),
                getString(R.string.title_download_video)
        };
        
        for (int pos = 0; pos < s.length; ++pos) {
            HashMap<String, String> map1 = new HashMap<String, String>();
            map1.put("text", s[pos]);
            list.add(map1);
        }
        
        return list;
    }
    
    /**
     * Runs on the timer thread: it posts an empty message so that m_handler hides the mode bar,
     * and then, holding the activity's lock, clears the task and timer fields only if they still
     * refer to this run; a newer task scheduled by setHiddenTime is left in place.
     */
    private class HiddenTask extends TimerTask {
        
        @Override
        public void run() {
            Message message = new Message();  
            m_handler.sendMessage(message);  
            
            synchronized (MaVideoManageMultiDevActivity.this) {
                if (m_task == this) {
                    m_task.cancel();
                    m_task = null;
                    if (m_timer != null) {
                        m_timer.cancel();
                        m_timer = null;
                    }
                }
            }
            
        }
        
    }
    
    private HiddenTask m_task;
    private Timer m_timer;
    
    /**
     * Synchronized on the activity, the same lock HiddenTask takes, and restarts the countdown
     * each time: taps at 0 ms and 3000 ms with 5000 ms each hide the bar at 8000 ms, because the
     * first task is cancelled.
     */
    private synchronized void setHiddenTime(int s32time) {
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
        m_timer.schedule(m_task, s32time); // initial delay is s32time. unit:ms
    }
    
    void showModeBar() {
        m_layoutMode.setVisibility(View.VISIBLE);
        setHiddenTime(5000);
    }
    
    public boolean onOnePressed(int s32TapCh) {
        // A tap more than 800 ms after the last recorded one starts a new pair. Example: channel 2
        // at t=1000 is recorded and returns false; channel 2 again at t=1500 is within 1800, so
        // the mode toggles and the method returns true.
        if (System.currentTimeMillis() > m_s64TapPressedTime + 800) { // single tap
            m_s64TapPressedTime = System.currentTimeMillis();
            m_s32TapCh = s32TapCh;
            return false;
        } else if (System.currentTimeMillis() <= m_s64TapPressedTime + 800
                && (m_s32TapCh == s32TapCh)) { // double tap on the same channel
            changeFragment();
            m_s64TapPressedTime = 0;
            return true;
        }
        
        return false;
    }
    
    private void setAnimation(View view, int s32Id) {
        // Loads the animation resource and starts it on the view at once.
        Animation anim = AnimationUtils.loadAnimation(this, s32Id);
        view.startAnimation(anim);
    }
    
    private SeekBar.OnSeekBarChangeListener m_seekBarChangeListener = new SeekBar.OnSeekBarChangeListener() {
        
        @Override
        public void onStopTrackingTouch(SeekBar seekBar) {
            
        }
        
        @Override
        public void onStartTrackingTouch(SeekBar seekBar) {
            
        }
        
        @Override
        public void onProgressChanged(SeekBar seekBar, int progress,
                boolean fromUser) {
            // Updates the speed and its label on every change; in single mode PTZ is also sent
            // again with the new speed.
            m_s32PtzSpeedPercent = progress;
            m_tvPtzPercent.setText(String.format("%d%%", m_s32PtzSpeedPercent));
            
            if (!m_bIsMultiMode) {
                m_realIndexSingleFragment.setPtzCtrl(true, m_s32PtzSpeedPercent);
            }
        }
    };
    
    @Override
    public void onSensorChanged(SensorEvent event) {
        // Index 0 is the x axis and index 1 the y axis of the accelerometer.
        m_fX = event.values[0];
        m_fY = event.values[1];
        
        // |x| at or above 7 counts as landscape (1); otherwise y at or above 8 counts as portrait
        // (0). A device lying flat, with x and y near 0, matches neither and changes nothing.
        if (Math.abs(m_fX) >= 7.0f) {
            // horizontal mode
            setSensorOrientation(1);
        }
        else if (m_fY >= 8.f) {
            // vertical mode
            setSensorOrientation(0);
        }
    }
    
    /**
     * A lock set by the full-screen button is kept until the device is turned to match it, then
     * handed back to the sensor. Otherwise the orientation is handed back to the sensor only when
     * the reading disagrees with the current layout, and readings that agree cause no further
     * requests.
     */
    public void setSensorOrientation(int s32Orientation) {
        // Trace: the full-screen button in portrait requests SENSOR_LANDSCAPE, portrait readings
        // (0) keep that lock, and the first landscape reading (1) makes both sides of the
        // comparison true and hands the orientation back to SENSOR.
        int s32Requested = getRequestedOrientation();
        if (s32Requested == ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE
                || s32Requested == ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT) {
            if ((s32Orientation == 1)
                    == (s32Requested == ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE)) {
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);
            }
        } else if ((s32Orientation == 1) && (!m_bIsFullScreen)) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);
        } else if ((s32Orientation == 0) && m_bIsFullScreen) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);
        }
    }
    
    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {
        
    }
    
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        // Landscape hides the header and controls and also sets the window's full-screen flag;
        // portrait restores them and clears that flag.
        if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            m_layoutHead.setVisibility(View.GONE);
            m_layoutCtrlBlock.setVisibility(View.GONE);
            m_view.setVisibility(View.GONE);
            m_flCtrl.setVisibility(View.GONE);
            
            m_btnModeShotScreen.setVisibility(View.VISIBLE);
            m_btnModeRecord.setVisibility(View.VISIBLE);
            
            m_btnModeFullScreen.setBackgroundResource(R.drawable.video_mode_default_srceen);
            
            m_bIsFullScreen = true;
            
            hideBar();
        } else {
            
            m_layoutHead.setVisibility(View.VISIBLE);
            m_layoutCtrlBlock.setVisibility(View.VISIBLE);
            m_view.setVisibility(View.VISIBLE);
            m_flCtrl.setVisibility(View.VISIBLE);
            
            m_btnModeShotScreen.setVisibility(View.GONE);
            m_btnModeRecord.setVisibility(View.GONE);
            
            m_btnModeFullScreen.setBackgroundResource(R.drawable.video_mode_fullscreen);
            
            m_bIsFullScreen = false;
            
            showBar();
        }
        
        // Hands the orientation to the sensor unless the full-screen button has fixed one, which
        // setSensorOrientation releases once the device is turned to match.
        int s32Requested = getRequestedOrientation();
        if (s32Requested != ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE
                && s32Requested != ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);
        }
        
        // Removes the no-limits layout flag and sets keep-screen-on on the window after each
        // orientation change.
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON,
                WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        super.onConfigurationChanged(newConfig);
    }
    
    /**
     * Clears only the FULLSCREEN bit and keeps the other window flags, so the status bar shows
     * again.
     */
    private void showBar() {
        WindowManager.LayoutParams attr = getWindow().getAttributes();
        attr.flags &= (~WindowManager.LayoutParams.FLAG_FULLSCREEN);
        getWindow().setAttributes(attr);
    }
    
    /**
     * Sets only the FULLSCREEN bit, which hides the status bar and leaves the other window flags
     * as they are.
     */
    private void hideBar() {
        WindowManager.LayoutParams attr = getWindow().getAttributes();
        attr.flags |= WindowManager.LayoutParams.FLAG_FULLSCREEN;
        getWindow().setAttributes(attr);
    }
    
}
