/*
 * Shows live video from one fisheye channel of the device named by m_strDid, with a tab strip of
 * control, talkback and "more" fragments, a push-to-talk button, a lock-password panel opened by a
 * broadcast, and accelerometer-driven orientation. onCreate builds the tabs, the paging video area
 * and the listeners. Each onResume tears down and rebuilds the video views. ThreadAdd then fills
 * the page list and posts to m_handler, which attaches the pager adapter, and a delayed runnable
 * starts playback on channel 0. onStop destroys the views and cancels that pending start. The
 * fragment callbacks, the talk button, recording and screenshots all act on
 * m_ivsView[m_s32Select], so that index must stay inside the array rebuilt on each resume.
 */
package com.miviza;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Parcelable;
import android.os.PowerManager;
import android.support.v4.app.Fragment;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.InputType;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.AccelerateInterpolator;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.android.FixedSpeedScroller;
import com.database.MsgDefined;
import com.miviza.broadcastreceiver.SendSlidingLockBroadcast;
import com.seldeto.manage.NetManageAll;
import com.belmemex.MaApplication;
import com.belmemex.MaBaseFragmentActivity;
import com.belmemex.R;
import com.permissions.state.management.CheckAudioPermission;
import com.tech.custom.CustomDialog;
import com.tech.custom.SlidingTabView;
import com.tech.struct.StructDocument;
import com.tech.struct.StructNetInfo;
import com.tech.util.ButtonUtil;
import com.tech.util.LogUtil;
import com.tech.util.ViewUtil;
import com.tech.xml.XmlDevice;
import com.util.KeyboardUtil;
import com.util.UiUtil;
import com.view.FishView;
import com.view.PasswordInputView;
import com.view.Speaker;
import com.view.SquareLinearLayout;
import com.view.TalkBackDialog;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * 鱼眼类型
 */
public class MaIvsActivity extends MaBaseFragmentActivity implements SensorEventListener {
    /**
     * Used as the tag of the wake lock created in onResume.
     */
    private final String TAG = "SmartMonitor_"
            + this.getClass().getSimpleName();
    /**
     * Device id, taken from the "IT_DID" intent extra when the version type is 1 and from the
     * login id otherwise; it goes into every StructNetInfo, the slide fragment, the replay
     * activity and the unlock command.
     */
    private String m_strDid;

    /**
     * One FishView per channel, rebuilt by createVideoView; page positions map onto it modulo its
     * length.
     */
    private FishView[] m_ivsView = null;
    /**
     * Tab icons in normal/selected pairs, in the same order as the three fragments and titles.
     */
    private List<Drawable> m_listDrawables = null;
    /**
     * 0 until the first page selection, which sets it to -1; it is both the offset added to the
     * starting page in m_handler and the flag that lets the first selection skip stopping
     * playback.
     */
    private int m_s32FirstSelect = 0;
    /**
     * Index of the shown channel, kept as the selected page modulo the number of views.
     */
    private int m_s32Select = 0;
    /**
     * Channel count; removeVideoView resets it to 0 so that a second teardown skips all destroy
     * calls.
     */
    private int m_s32Chs = 0;

    /**
     * Paging container placed inside the video area, with touch paging switched off in onCreate.
     */
    private ScrollViewPager m_viewPager;
    /**
     * Views served by the pager adapter; ThreadAdd fills it after createVideoView replaces it with
     * an empty list.
     */
    private List<View> m_listViews;
    private AdapterViewPager m_adapterViewPager;

    private SquareLinearLayout m_layoutVideo;

    private PowerManager.WakeLock m_wakeLock;
    private Runnable m_runnablePlay;

    /**
     * Start of the current double-tap window; 0 after a double tap is detected, so the next tap
     * always opens a new window.
     */
    private long m_s64TapPressedTime = 0;
    private int m_s32TapChannel;
    /**
     * Its showSlipButton is called when the user leaves the activity and after a password is
     * entered.
     */
    private SendSlidingLockBroadcast m_showSlipLock;
    /**
     * Installed into the pager's private scroller field by reflection in onCreate.
     */
    private FixedSpeedScroller m_fixedSpeedScroller;

    // 动画效果辅助变量
    ReceiveBroadCast m_receiver;
    /**
     * Password panel, looked up again on each received broadcast.
     */
    private LinearLayout m_linearLayout;

    // 视频解竖屏
    private SensorManager m_sensorManager;
    private Sensor m_sensor;
    /**
     * Last x and y acceleration read in onSensorChanged.
     */
    private float m_fX;
    private float m_fY;
    /**
     * Talkback audio source, recreated in createVideoView and destroyed in removeVideoView.
     */
    private Speaker m_speaker;
    /**
     * Read by setSensorOrientation to decide whether a tilt should request sensor-driven
     * orientation.
     */
    private boolean m_bIsFullScreen = false;
    /**
     * Header and control block are hidden in landscape and shown again in other orientations.
     */
    private RelativeLayout m_layoutHeader;

    private LinearLayout m_layoutCtrlBlock;
    /**
     * Shown while the talk button is held down.
     */
    private TalkBackDialog m_dialogWait;
    private SlidingTabView m_slidingTabView;
    private FragmentSlide m_fragmentSlide;
    private FragmentSpeak m_fragmentSpeak;
    private FragmentMore m_fragmentMore;


    /**
     * Builds the video views for the current device and clears the pager, leaving it blank until
     * ThreadAdd posts back to m_handler. Tapping an idle view starts playback. On a playing view
     * only a double tap reaches setIvsMode. A new Speaker is bound to the device id and handed to
     * the talkback fragment, so m_fragmentSpeak and m_viewPager from onCreate must already exist.
     */
    private void createVideoView() {
        // Fixed at one channel; the loops, the modulo paging and the border handling also work for
        // larger counts.
        m_s32Chs = 1;
        m_ivsView = new FishView[m_s32Chs];
        for (int i = 0; i < m_s32Chs; i++) {
            m_ivsView[i] = new FishView(this);
            StructNetInfo info = new StructNetInfo();
            info.setDid(m_strDid);
            info.setCh(i);
            info.setType(4);
            m_ivsView[i].setNetInfo(info);
            // Borders start off; m_handler changes them after a page switch.
            m_ivsView[i].setShowBorder(false);
        }

        for (int i = 0; i < m_s32Chs; i++) {
            // Inside the callback, s32Param is used as the index into m_ivsView; i is the value
            // passed to setOnClick with the callback.
            m_ivsView[i].setOnClick(new FishView.ICallBack() {
                @Override
                public void onClickView(int s32Type, int s32Param) {
                    // Only click type 0 is handled; other types are ignored.
                    if (s32Type == 0) {
                        if (m_ivsView[s32Param].isPlay() == false) {
                            m_ivsView[s32Param].startRealPlay();
                        } else {
                            if (checkDoubleClick(s32Param)) {
                                m_ivsView[s32Param].setIvsMode();
                            }
                        }
                    }
                }
            }, i);
        }

        m_speaker = new Speaker(this);
        StructNetInfo info = new StructNetInfo();
        info.setDid(m_strDid);
        m_speaker.setNetInfo(info);
        m_fragmentSpeak.setSpeaker(m_speaker);

        // The adapter is detached before the list is replaced. Otherwise the pager could query an
        // empty list: getCount would return Integer.MAX_VALUE for size 0, and the modulo in
        // instantiateItem would divide by zero.
        m_viewPager.setAdapter(null);
        m_listViews = new ArrayList<View>();

        m_ivsView[0].setPtzCtrl(true);
        // Fills m_listViews on a worker thread; the attach step then happens on the main thread
        // through m_handler.
        new ThreadAdd().start();
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {

    }

    /**
     * Stops playback on each view that is playing, destroys every view and the speaker, then sets
     * the count to 0. The count guards make repeated calls harmless; onStop and the following
     * onResume both call this.
     */
    private void removeVideoView() {
        if (m_s32Chs > 0 && m_ivsView != null) {
            for (int i = 0; i < m_s32Chs; i++) {
                if (m_ivsView[i] != null) {
                    if (m_ivsView[i].isPlay() == true) {
                        m_ivsView[i].stopPlayReal();
                    }
                    m_ivsView[i].destroy();
                }

            }
        }

        if (m_s32Chs > 0 && m_speaker != null) {
            m_speaker.destroy();
        }
        m_s32Chs = 0;
    }

    /**
     * Returns true only for a second tap on the same channel within 800 ms of the tap that opened
     * the window. A true result resets the window: taps at 1000, 1500 and 1700 ms return
     * false, true, false, and the tap at 1700 opens a new window. A tap on
     * another channel inside the window returns false and leaves the window as it is.
     */
    public boolean checkDoubleClick(int s32Param) {
        if (System.currentTimeMillis() > m_s64TapPressedTime + 800) {
            m_s64TapPressedTime = System.currentTimeMillis();
            m_s32TapChannel = s32Param;
            return false;
        } else if (System.currentTimeMillis() <= m_s64TapPressedTime + 800) {
            if (m_s32TapChannel == s32Param) {
                m_s64TapPressedTime = 0;
                return true;
            }
        }
        return false;
    }

    /**
     * Adds every current video view to the page list, then sends m_handler a message whose what
     * field is 0. The handler treats that as "attach the adapter and jump to the start page".
     */
    class ThreadAdd extends Thread {

        @Override
        public void run() {
            for (int i = 0; i < m_ivsView.length; i++) {
                m_listViews.add(m_ivsView[i]);
            }
            // A new Message has what 0, so m_handler takes its attach branch, not the border
            // branch.
            m_handler.sendMessage(new Message());
        }
    }

    /**
     * Serves the same view objects for every page: a position maps to m_listViews.get(position %
     * size), so views are reused and never recreated.
     */
    private class AdapterViewPager extends PagerAdapter {
        @Override
        public int getCount() {
            // One or two views give exactly that many pages with no wrap-around; three or more
            // give an effectively endless cycle, for example page 151 of 3 views shows view 1.
            if (m_listViews.size() == 1 || m_listViews.size() == 2) {
                return m_listViews.size();
            } else
                return Integer.MAX_VALUE;
        }

        @Override
        public void startUpdate(View container) {
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // A view can have only one parent, so a reused view is detached from its old page
            // before being added at the new position.
            if (m_listViews.get(position % m_listViews.size()).getParent() != null) {

                ((ViewGroup) m_listViews.get(position % m_listViews.size()).getParent())
                        .removeView(m_listViews.get(position % m_listViews.size()));

            }

            ((ViewPager) container).addView(m_listViews.get(position % m_listViews.size()), 0);
            return m_listViews.get(position % m_listViews.size());
        }

        /**
         * Nothing is removed here; a view stays attached until instantiateItem detaches it for
         * reuse.
         */
        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {

        }

        @Override
        public void finishUpdate(View container) {
        }

        @Override
        public boolean isViewFromObject(View arg0, Object arg1) {
            // instantiateItem returns the view itself as the key, so identity comparison is
            // enough.
            return arg0 == (arg1);
        }

        @Override
        public void restoreState(Parcelable state, ClassLoader loader) {
        }

        @Override
        public Parcelable saveState() {
            return null;
        }
    }

    /**
     * ViewPager whose touch paging can be disabled. With scrolling off, both touch hooks return
     * false, so the pager neither pages nor takes gestures from its child views. setCurrentItem
     * still changes pages from code.
     */
    public class ScrollViewPager extends ViewPager {
        private boolean m_bIsCanScroll = true;

        public ScrollViewPager(Context context) {
            super(context);
        }

        public ScrollViewPager(Context context, AttributeSet attrs) {
            super(context, attrs);
        }

        public void setIsCanScroll(boolean bIsCanScroll) {
            this.m_bIsCanScroll = bIsCanScroll;
        }

        @Override
        public void scrollTo(int x, int y) {
            super.scrollTo(x, y);
        }

        @Override
        public boolean onTouchEvent(MotionEvent ev) {
            if (m_bIsCanScroll) {
                return super.onTouchEvent(ev);
            }
            return false;
        }

        @Override
        public boolean onInterceptTouchEvent(MotionEvent ev) {
            if (m_bIsCanScroll) {
                return super.onInterceptTouchEvent(ev);
            }
            return false;
        }

        @Override
        public void setCurrentItem(int item) {
            super.setCurrentItem(item);
        }

        @Override
        public void setCurrentItem(int item, boolean smoothScroll) {
            super.setCurrentItem(item, smoothScroll);
        }

    }

    /**
     * Resolves the device id and builds the static UI: header buttons, the three-tab control
     * strip, the paging video area with its custom scroller and page listener, the accelerometer
     * and the push-to-talk button. Video views are not created here; onResume does that each time.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Makes the status bar translucent so the layout can draw beneath it.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);

        LogUtil.d("onCreate()");

        Intent it = getIntent();

        if (MaApplication.getVersionType() == 1) {
            m_strDid = it.getStringExtra("IT_DID");
        } else {
            m_strDid = MaApplication.getLoginDid();
        }

        setContentView(R.layout.activity_ma_ivs);

        m_layoutHeader = (RelativeLayout) findViewById(R.id.layout_header);
        m_layoutCtrlBlock = (LinearLayout) findViewById(R.id.layout_ctrlBlock);

        // 通用控件--返回按钮设置
        ViewUtil.setViewListener(this, R.id.btn_back, m_onClickListener);
        Button btn = ButtonUtil.setButtonListener(this, R.id.btn_menu, m_onClickListener);
        btn.setVisibility(View.VISIBLE);
        // The menu button is repurposed as the playback entry, opening the replay screen in the
        // click handler.
        btn.setText(getResources().getString(R.string.all_replay));

        List<Fragment> listFragments = new ArrayList<Fragment>();
        m_layoutVideo = (SquareLinearLayout) findViewById(R.id.layout_video);//视频区

        m_fragmentSlide = new FragmentSlide();
        m_fragmentSlide.setDid(m_strDid);
        m_fragmentSpeak = new FragmentSpeak();
        m_fragmentSpeak.setOnClickListener(m_callbackSpeakFragment);
        m_fragmentMore = new FragmentMore();
        m_fragmentMore.setOnClickListener(m_callbackMoreFragment);

        listFragments.add(m_fragmentSlide);
        listFragments.add(m_fragmentSpeak);
        listFragments.add(m_fragmentMore);

        // 绑定标题 - Fragment
        List<String> listTitles = new ArrayList<String>();
        listTitles.add(getString(R.string.video_ctrl));
        listTitles.add(getString(R.string.video_talkback));
        listTitles.add(getString(R.string.video_more));

        // View绑定
        m_slidingTabView = (SlidingTabView) findViewById(R.id.tab_ctrl);

        // 设置缓存个数
        m_slidingTabView.getViewPager().setOffscreenPageLimit(5);

        // 设置文字颜色
        m_slidingTabView.setTabTextColor(Color.parseColor("#585858"));

        // 设置选中后文字颜色
        m_slidingTabView.setTabSelectColor(Color.parseColor("#16a8ff"));

        m_slidingTabView.setBackgroundColor(getResources().getColor(R.color.bottom_bg));

        // Tabs change only by tapping their titles, not by swiping.
        m_slidingTabView.setIsCanScroll(false);

        m_listDrawables = new ArrayList<Drawable>();
        m_listDrawables.add(getResources().getDrawable(
                R.drawable.video_slide));
        m_listDrawables.add(getResources().getDrawable(
                R.drawable.video_slide_sel));

        m_listDrawables.add(getResources().getDrawable(
                R.drawable.video_talkback));
        m_listDrawables.add(getResources().getDrawable(
                R.drawable.video_talkback_sel));

        m_listDrawables.add(getResources().getDrawable(
                R.drawable.video_more));
        m_listDrawables.add(getResources().getDrawable(
                R.drawable.video_more_sel));

        m_slidingTabView.addItemViews(listTitles, listFragments, m_listDrawables);

        m_slidingTabView.setTabPadding(2, 2, 2, 2);

        m_viewPager = new ScrollViewPager(this);
        m_viewPager.setIsCanScroll(false);
        LinearLayout.LayoutParams linearParams = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
        m_viewPager.setLayoutParams(linearParams);

        m_adapterViewPager = new AdapterViewPager();

        m_layoutVideo.addView(m_viewPager);// 添加中间切换的view
        // Replaces ViewPager's private "mScroller" field with a FixedSpeedScroller using an
        // accelerating interpolator. If the field lookup or assignment throws, the trace is
        // printed and the default scroller remains.
        try {
            // 通过反射替换 ViewPager 的滚动器
            Field mField = ViewPager.class.getDeclaredField("mScroller");
            mField.setAccessible(true);
            m_fixedSpeedScroller = new FixedSpeedScroller(m_viewPager.getContext(),
                    new AccelerateInterpolator());
            mField.set(m_viewPager, m_fixedSpeedScroller);
        } catch (Exception e) {
            e.printStackTrace();
        }
        m_viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

            @Override
            public void onPageScrollStateChanged(int arg0) {
            }

            @Override
            public void onPageScrolled(int arg0, float arg1, int arg2) {
            }

            @Override
            public void onPageSelected(int arg0) {
                // Captures the channel being left before m_s32Select is updated, for the border
                // message.
                final int s32Previous = m_s32Select;
                // The first selection, which comes from m_handler's initial setCurrentItem, only
                // clears the flag. Later selections stop live playback, and any recording, on the
                // channel being left.
                if (m_s32FirstSelect == -1) {

                    if (m_ivsView[m_s32Select].isPlay() == true) {
                        m_ivsView[m_s32Select].stopPlayReal();
                        if (m_ivsView[m_s32Select].isRecord() == true) {
                            m_ivsView[m_s32Select].stopRecordVideo();
                        }
                    }
                } else {
                    m_s32FirstSelect = -1;
                }
                // Maps the page to a channel: with 3 views, page 151 selects channel 1.
                m_s32Select = arg0 % m_ivsView.length;
                final int s32Next = m_s32Select;
                m_ivsView[m_s32Select].refresh();
                // The border swap is delayed by DisappearThread and applied on the main thread
                // through m_handler.
                new Thread(new DisappearThread(s32Previous, s32Next)).start();
            }

        });

        m_showSlipLock = new SendSlidingLockBroadcast(this);
        m_sensorManager = (SensorManager) this.getSystemService(Context.SENSOR_SERVICE);
        m_sensor = m_sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);

        m_dialogWait = new TalkBackDialog(this);
        m_dialogWait.setText(R.string.video_start_talkback);

        ViewUtil.setViewListener(this, R.id.iv_close, m_onClickListener);

        // Push-to-talk. Press mutes the view's live audio if it is open, rebinds the speaker to
        // the device and starts it only when the record state is 1; any other state shows a
        // permission prompt instead. Release stops the speaker and hides the wait dialog.
        // Returning false leaves the button's normal touch handling in place.
        Button btnTalk = (Button) findViewById(R.id.btn_talk);
        btnTalk.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        if (m_ivsView[m_s32Select].isAudio()) {
                            m_ivsView[m_s32Select].setSilent(true);
                        }
                        StructNetInfo info = new StructNetInfo();
                        info.setDid(m_strDid);
                        m_speaker.setNetInfo(info);

                        if (CheckAudioPermission.getRecordState() == 1) {
                            m_speaker.setSilent(false);
                            m_speaker.play();
                        } else {
                            CustomDialog.Builder builder = new CustomDialog.Builder(
                                    MaIvsActivity.this);
                            builder.setTitle(R.string.recording_permissions_prompt);
                            builder.setMessage(R.string.all_permissions_prompt_content);
                            builder.setPositiveButton(R.string.all_decided,
                                    new DialogInterface.OnClickListener() {
                                        public void onClick(DialogInterface dialog,
                                                            int which) {
                                            dialog.cancel();
                                        }
                                    });

                            builder.create().show();
                        }

                        // The wait dialog is shown in both branches, including when only the
                        // permission prompt appeared.
                        m_dialogWait.show();
                        break;

                    case MotionEvent.ACTION_UP:
                        m_speaker.stop();
                        m_dialogWait.dismiss();
                        break;

                }
                return false;
            }
        });
    }

    /**
     * Fragment视频相关监听
     */

    FragmentSpeak.OnClickListener m_callbackSpeakFragment = new FragmentSpeak.OnClickListener() {

        private boolean bIsState = true;

        @Override
        public boolean onClickCmd(int s32Cmd) {

            if (s32Cmd == 1) {
                return true;
            } else if (s32Cmd == 2) {
                return true;
            } else if (s32Cmd == 0) {
                if (m_ivsView[m_s32Select].isAudio() == false) {
                    m_ivsView[m_s32Select].openAudio();
                    return true;
                } else {
                    m_ivsView[m_s32Select].closeAudio();
                    return false;
                }
            }
            return false;
        }

    };

    // 更多功能监听器
    FragmentMore.OnClickListener m_callbackMoreFragment = new FragmentMore.OnClickListener() {

        @Override
        public boolean onClickCmd(int cmd) {

            if (cmd == 0) {
                return recordVideo();
            } else if (cmd == 1) {
                shotSreen();
            }

            return false;
        }
    };

    // 通用点击事件处理
    View.OnClickListener m_onClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.btn_back:

                    // 注销处理函数
                    NetManageAll.getSingleton().registerHandler(null);

                    m_bIsActivityFinished = true;
                    finish();
                    overridePendingTransition(R.anim.slide_left_in, R.anim.slide_right_out);
                    break;

                case R.id.btn_menu:

                    // 跳转到回放界面
                    Intent it = new Intent();
                    // m_context comes from the base activity; the replay screen receives the same
                    // device id.
                    it.setClass(m_context, MaReplayTimeSeekActivity.class);
                    it.putExtra("IT_DID", m_strDid);
                    startActivity(it);
                    break;

                case R.id.iv_close:
                    // Closing the talkback panel also stops the speaker, so audio does not keep
                    // streaming after the panel is gone.
                    LinearLayout btnTalk = (LinearLayout) findViewById(R.id.ll_talkback);
                    btnTalk.setVisibility(View.GONE);
                    m_speaker.stop();
                    break;

                default:
                    break;
            }
        }
    };

    @Override
    protected void onResume() {
        super.onResume();
        LogUtil.d("onResume()");

        m_receiver = new ReceiveBroadCast();

        IntentFilter filter = new IntentFilter("anim_passwork_box_start");
        registerReceiver(m_receiver, filter);

        // Teardown first, so views left over from a previous resume are stopped and destroyed
        // before new ones replace them.
        removeVideoView();
        createVideoView();

        // The runnable is kept in a field so onStop can cancel it if the activity stops before it
        // runs.
        m_handler.postDelayed(m_runnablePlay = new Runnable() {
            @Override
            public void run() {
                playThread(0);
            }
        }, 800);

        PowerManager pManager = (PowerManager) getSystemService(Context.POWER_SERVICE);
        // PowerManager.ON_AFTER_RELEASE 释放Lock后屏幕再亮一段时间
        if (m_wakeLock == null) {
            // Created once and reused; ON_AFTER_RELEASE keeps the screen lit briefly after
            // release.
            m_wakeLock = pManager.newWakeLock(PowerManager.SCREEN_BRIGHT_WAKE_LOCK
                    | PowerManager.ON_AFTER_RELEASE, TAG);
        }

        // Acquired only when not already held, matching the single release in onStop.
        if (m_wakeLock != null && !m_wakeLock.isHeld()) {
            m_wakeLock.acquire();
        }

        m_sensorManager.registerListener(this, m_sensor, SensorManager.SENSOR_DELAY_NORMAL);
    }

    @Override
    protected void onPause() {
        super.onPause();
        unregisterReceiver(m_receiver);
    }

    /**
     * Starts live playback of the given channel on an AsyncTask background thread. s32Num must be
     * a valid index into m_ivsView when the task runs.
     */
    public void playThread(final int s32Num) {
        new AsyncTask<Object, Object, Object>() {
            @Override
            protected Object doInBackground(Object... arg0) {
                m_ivsView[s32Num].startRealPlay();
                return null;
            }
        }.execute();
    }

    @Override
    protected void onStop() {
        LogUtil.d("onStop()");

        removeVideoView();
        m_handler.removeCallbacks(m_runnablePlay);
        if (m_wakeLock != null && m_wakeLock.isHeld()) {
            m_wakeLock.release();
        }

        LogUtil.d("onStop() finish()");

        super.onStop();
    }

    @Override
    public void onDestroy() {
        LogUtil.d("onDestroy()");

        // Detaches the pager from the video area, empties the page list and stops accelerometer
        // updates.
        m_layoutVideo.removeAllViewsInLayout();
        m_listViews.clear();
        m_sensorManager.unregisterListener(this);
        super.onDestroy();
    }


    /**
     * Detaches all pages and the pager itself, empties the page list and drops the adapter
     * reference.
     */
    public void onStopBackGroundRun() {
        LogUtil.d("onStopBackGroundRun()");
        m_viewPager.removeAllViewsInLayout();
        m_layoutVideo.removeAllViewsInLayout();
        m_listViews.clear();
        m_adapterViewPager = null;
    }

    /**
     * Stops live playback on the selected channel, and its recording if one is running.
     */
    public void stopVideo() {
        m_ivsView[m_s32Select].stopPlayReal();
        if (m_ivsView[m_s32Select].isRecord() == true) {
            m_ivsView[m_s32Select].stopRecordVideo();
        }
    }

    public void shotSreen() {
        m_ivsView[m_s32Select].shotScreen();
    }

    /**
     * Toggles recording on the selected channel. The return tells whether recording is running
     * now: true only when startRecordVideo returned 0, false after a stop.
     */
    public boolean recordVideo() {
        if (!m_ivsView[m_s32Select].isRecord()) {
            return m_ivsView[m_s32Select].startRecordVideo() == 0;
        } else {
            m_ivsView[m_s32Select].stopRecordVideo();
            return false;
        }
    }

    // 广播获取锁屏密码
    private class ReceiveBroadCast extends BroadcastReceiver {

        private PasswordInputView m_passwordInputView;

        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getStringExtra("data").equals("anim_passwork_box_start")) {

                m_linearLayout = (LinearLayout) findViewById(R.id.ll_password_anim);
                m_passwordInputView = (PasswordInputView) m_linearLayout
                        .findViewById(R.id.et_password);
                // TYPE_NULL keeps the system soft keyboard away, so input comes only from the
                // KeyboardUtil keyboard opened below.
                m_passwordInputView.setInputType(InputType.TYPE_NULL);
                m_linearLayout.setVisibility(View.VISIBLE);
                // Clears any digits left from an earlier entry.
                m_passwordInputView.getText().clear();
                final EditText edittext = (EditText) m_linearLayout.findViewById(R.id.et_password);
                // 打开自定义软键盘
                final KeyboardUtil keyboardUtil = new KeyboardUtil(MaIvsActivity.this,
                        MaIvsActivity.this, edittext, m_linearLayout);
                keyboardUtil.showKeyboard();

                // 输入密码完成后，发送密码至后台验证
                m_passwordInputView.setOnPasswordListener(new PasswordInputView.OnPasswordListener() {
                    @Override
                    public void inputFinish(String strPassword) {
                        HashMap<String, String> hashCmd = new HashMap<String, String>();
                        hashCmd.clear();
                        // The password is passed through XmlDevice.setPwdXmlValue before being put
                        // into the command.
                        hashCmd.put("Pwd", XmlDevice.setPwdXmlValue(strPassword)); // 解锁密码
                        hashCmd.put("Ctrl", "TYP,Open|0");

                        // 发送设置命令
                        NetManageAll.getSingleton().ReqSimpleSet(m_handlerMsg, m_strDid, "Client",
                                "SetSpecialIo", hashCmd, null);
                        m_linearLayout.setVisibility(View.GONE);
                        m_showSlipLock.showSlipButton();
                    }
                });
            }

        }

    }

    @Override
    protected void onUserLeaveHint() {
        m_showSlipLock.showSlipButton();
        super.onUserLeaveHint();
    }

    /**
     * Runs on the main thread and handles two kinds of messages. what 1 comes from
     * DisappearThread: it sets the border on the view at arg1 and clears it on arg2, and when both
     * are the same index the second call wins. Any other what comes from ThreadAdd and attaches
     * the adapter.
     */
    Handler m_handler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.what == 1) {
                m_ivsView[msg.arg1].setShowBorder(true);
                m_ivsView[msg.arg2].setShowBorder(false);
            } else {
                m_viewPager.setAdapter(m_adapterViewPager);
                // Starts far from page 0 so an endless cycle can page both ways: 3 views give page
                // 150, channel 0. With one view getCount is 1, so ViewPager clamps page 50 to 0.
                m_viewPager.setCurrentItem(m_listViews.size() * 50 + m_s32FirstSelect);

            }
        }
    };

    @Override
    public void onSensorChanged(SensorEvent event) {
        m_fX = event.values[0];
        m_fY = event.values[1];
        // 1: 横屏, 0: 竖屏
        if (Math.abs(m_fX) >= 7) {
            setSensorOrientation(1);
        } else if (m_fY >= 8) {
            setSensorOrientation(0);
        }
    }

    /**
     * Both branches hand orientation back to the sensor. A landscape reading acts only when not
     * full screen, and a portrait reading only when full screen.
     */
    public void setSensorOrientation(int screenOrientation) {
        if (screenOrientation == 1 && !m_bIsFullScreen) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);
        } else if (screenOrientation == 0 && m_bIsFullScreen) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            // 全屏
            m_layoutHeader.setVisibility(View.GONE);
            m_layoutCtrlBlock.setVisibility(View.GONE);
        } else {
            m_layoutHeader.setVisibility(View.VISIBLE);
            m_layoutCtrlBlock.setVisibility(View.VISIBLE);
        }
        super.onConfigurationChanged(newConfig);
    }

    /**
     * Waits 500 ms on its own thread, then posts what 1 with the previous and next channel
     * indexes, so the border change happens on the main thread. If interrupted, it posts nothing.
     */
    public class DisappearThread implements Runnable {
        int m_s32Previous;
        int m_s32Next;

        public DisappearThread(int s32Previous, int s32Next) {
            this.m_s32Previous = s32Previous;
            this.m_s32Next = s32Next;

        }


        @Override
        public void run() {
            try {
                Thread.sleep(500);

                Message message = new Message();
                message.what = 1;
                message.arg1 = m_s32Previous;
                message.arg2 = m_s32Next;
                m_handler.sendMessage(message);

            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
    }

    // handler对象，返回时处理
    Handler m_handlerMsg = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            if (msg.what == MsgDefined.CMD_XML) {
                StructDocument doc = (StructDocument) msg.obj;

                if (doc.getLabel() != null) {
                    if (doc.getLabel().equals("SetSpecialIo")) {
                        HashMap<String, String> hashmap = XmlDevice.parseThird(doc.getDocument());
                        if (XmlDevice.getLabelResult(hashmap.get("Err")) != null
                                && XmlDevice.getLabelResult(hashmap.get("Err")).equals("00")) {

                            UiUtil.showToastTips(getString(R.string.all_ctrl_success));
                        } else {
                            UiUtil.showToastTips(getString(R.string.all_ctrl_fail));
                        }
                    }
                }

            }
        }
    };

}
