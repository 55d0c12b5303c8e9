/*
 * Runs an alarm screen for one device id: it plays an alarm sound, shows one live video channel,
 * and offers talk, audio, recording, snapshot and remote unlock by password. onCreate reads the
 * device id and builds three bottom fragments. Their callbacks act on the selected FishView and
 * the Speaker. onResume registers a password broadcast receiver, rebuilds the video views and
 * starts channel 0 a second later, and onPause and onStop release all of it and finish the
 * activity. Views reach the pager through a background thread that posts to m_handler, which also
 * applies delayed border changes after page switches. An entered password is sent as a
 * SetSpecialIo request, and m_handlerMsg turns the reply's Err value into a toast.
 */
package com.miviza;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.media.MediaPlayer;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Parcelable;
import android.os.Vibrator;
import android.support.v4.app.Fragment;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.InputType;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.AccelerateInterpolator;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.android.FixedSpeedScroller;
import com.database.MsgDefined;
import com.miviza.broadcastreceiver.SendSlidingLockBroadcast;
import com.seldeto.manage.NetManageAll;
import com.belmemex.MaApplication;
import com.belmemex.MaBaseFragmentActivity;
import com.belmemex.R;
import com.tech.custom.SlidingTabView;
import com.tech.struct.StructDocument;
import com.tech.struct.StructNetInfo;
import com.tech.util.LogUtil;
import com.tech.util.SystemResourceUtil;
import com.tech.util.ViewUtil;
import com.tech.xml.XmlDevice;
import com.util.KeyboardUtil;
import com.util.UiUtil;
import com.view.FishView;
import com.view.PasswordInputView;
import com.view.Speaker;
import com.view.SquareLinearLayout;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class MaAlarmIvsActivity extends MaBaseFragmentActivity {
    private String m_strDid;

    private SlidingTabView m_slidingTabView;
    private ScrollViewPager m_viewPager;
    private SquareLinearLayout m_layoutVideo;

    private Speaker m_speaker;

    private FishView[] m_ivsView = null;
    private List<View> m_listViews;
    private AdapterViewPager m_adapterViewPager;

    private List<Drawable> m_listDrawables = null;

    /**
     * Offset added to the starting pager item, and a first-selection marker: it stays 0 until the
     * first onPageSelected, then becomes -1 so later selections stop the previous view's playback.
     */
    private int m_s32FirstSelect = 0;
    /**
     * Index into m_ivsView of the shown page, kept as pager position modulo the view count; every
     * fragment callback acts on this view.
     */
    private int m_s32Select = 0;
    /**
     * Number of channels; createVideoView sets it to 1, and removeVideoView uses it as its loop
     * bound.
     */
    private int m_s32Chs = 0;

    /**
     * Channel and time of the last unpaired tap, read and reset by checkDoubleClick.
     */
    private int m_s32TapChannel;
    private long m_s64TapPressedTime = 0;

    /**
     * From the IT_DESTROY extra, defaulting to true; when true, leaving the screen opens
     * MaMainTabActivity before finishing.
     */
    private boolean m_bIsDestroy;

    private Vibrator m_vibrator;
    private MediaPlayer m_mediaPlayer;

    ReceiveBroadCast m_receiver;
    private SendSlidingLockBroadcast m_showSlipLock;

    private FixedSpeedScroller m_fixedSpeedScroller;

    private LinearLayout m_linearLayout;
    /**
     * Kept so that onStop can cancel the delayed playback start posted in onResume.
     */
    private Runnable m_runnablePlay;

    private FragmentSlide m_fragmentSlide;
    private FragmentSpeak m_fragmentSpeak;
    private FragmentMore m_fragmentMore;

    /**
     * Commands from the talk fragment: 1 starts talking, 2 stops it, 0 toggles the video's audio.
     * For 0 the result is true when audio was just opened and false when it was closed.
     */
    FragmentSpeak.OnClickListener m_callbackSpeakFragment = new FragmentSpeak.OnClickListener() {
        @Override
        public boolean onClickCmd(int s32Cmd) {
            switch (s32Cmd) {
                case 1: {// open talk
                    // While talking, the video's audio is silenced if it is open; case 2 lifts the
                    // silence the same way.
                    if (m_ivsView[m_s32Select].isAudio()) {
                        m_ivsView[m_s32Select].setSilent(true);
                    }

                    // Before each play or stop, the speaker gets a fresh StructNetInfo that
                    // carries only the device id.
                    StructNetInfo structNetInfo = new StructNetInfo();
                    structNetInfo.setDid(m_strDid);
                    m_speaker.setNetInfo(structNetInfo);
                    m_speaker.play();
                    return true;
                }

                case 2: {// close talk
                    if (m_ivsView[m_s32Select].isAudio()) {
                        m_ivsView[m_s32Select].setSilent(false);
                    }

                    StructNetInfo structNetInfo = new StructNetInfo();
                    structNetInfo.setDid(m_strDid);
                    m_speaker.setNetInfo(structNetInfo);
                    m_speaker.stop();
                    return true;
                }

                case 0: {// toggle audio
                    if (!m_ivsView[m_s32Select].isAudio()) {
                        m_ivsView[m_s32Select].openAudio();
                        return true;
                    } else {
                        m_ivsView[m_s32Select].closeAudio();
                        return false;
                    }
                }
            }
            // Unknown commands are ignored and report false.
            return false;
        }
    };

    FragmentMore.OnClickListener m_callbackMoreFragment = new FragmentMore.OnClickListener() {
        @Override
        public boolean onClickCmd(int s32Cmd) {
            // 0 toggles recording and 1 takes a snapshot; the result is always false, and the
            // result of recordVideo is dropped.
            if (s32Cmd == 0) {
                recordVideo();
            } else if (s32Cmd == 1) {
                shotSreen();
            }
            return false;
        }
    };

    View.OnClickListener m_onClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            int id = v.getId();

            if (id == R.id.btn_back) {
                // Detaches this screen from network callbacks before it closes.
                NetManageAll.getSingleton().registerHandler(null);
                m_bIsActivityFinished = true;
                // With IT_DESTROY true, the main tab screen is opened first so the user lands
                // there instead of on whatever lies behind.
                if (m_bIsDestroy) {
                    Intent it = new Intent(MaAlarmIvsActivity.this, MaMainTabActivity.class);
                    MaAlarmIvsActivity.this.startActivity(it);
                    finish();
                } else {
                    finish();
                }
                overridePendingTransition(R.anim.slide_left_in, R.anim.slide_right_out);

            } else if (id == R.id.btn_menu) {
                // The menu button, labelled as silence, only stops the alarm sound and leaves the
                // video running.
                stopAlarmAudio();
            }
        }
    };

    /* AlarmIvsView */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);

        LogUtil.d("onCreate()");

        // initData must run before initView, because initView hands m_strDid to FragmentSlide.
        initData(); //初始化数据
        setContentView(R.layout.activity_ma_ivs);

        initView(); //初始化View
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Marks the app as alarming only while this screen is in front; onPause clears the mark.
        MaApplication.setIsAlarming(true);

        LogUtil.d("onResume()");

        // A new receiver is registered on each resume and unregistered in onPause, so the two
        // calls stay paired.
        m_receiver = new ReceiveBroadCast();
        IntentFilter filter = new IntentFilter("anim_passwork_box_start");
        registerReceiver(m_receiver, filter);

        // createVideoView attaches the pager adapter asynchronously, so playback of channel 0 is
        // delayed by 1000 ms rather than started at once.
        createVideoView();
        m_handler.postDelayed(m_runnablePlay = new Runnable() {

            @Override
            public void run() {
                m_ivsView[0].startRealPlay();
            }
        }, 1000);
    }

    @Override
    protected void onStop() {
        LogUtil.d("onStop()");
        // Stopping tears down the video, cancels the pending start and finishes, so this screen
        // never survives in the background.
        removeVideoView();
        m_handler.removeCallbacks(m_runnablePlay);
        finish();
        super.onStop();

    }

    @Override
    protected void onPause() {
        unregisterReceiver(m_receiver);
        stopAlarmAudio();
        MaApplication.setIsAlarming(false);
        super.onPause();
    }

    private void initData() {
        Intent it = getIntent();
        // The default of true applies when the extra is absent.
        m_bIsDestroy = it.getBooleanExtra("IT_DESTROY", true);

        // Version type 1 takes the device id from the intent; any other type uses the logged-in
        // device.
        if (MaApplication.getVersionType() == 1) {
            m_strDid = it.getStringExtra("IT_DID");
        } else {
            m_strDid = MaApplication.getLoginDid();
        }
    }

    private void initView() {
        //标题
        ViewUtil.setViewListener(this, R.id.btn_back, m_onClickListener);

        Button buttonMenu = (Button) ViewUtil.setViewListener(this, R.id.btn_menu, m_onClickListener);
        buttonMenu.setText(getString(R.string.all_silence));

        // Fragment order (slide, speak, more) must match the title order and the drawable pairs
        // below.
        List<Fragment> listFragment = new ArrayList<Fragment>();
        m_layoutVideo = (SquareLinearLayout) findViewById(R.id.layout_video);

        //创建当前显示的布局
        m_fragmentSlide = new FragmentSlide();
        m_fragmentSlide.setDid(m_strDid);

        m_fragmentSpeak = new FragmentSpeak();
        m_fragmentSpeak.setOnClickListener(m_callbackSpeakFragment);

        m_fragmentMore = new FragmentMore();
        m_fragmentMore.setOnClickListener(m_callbackMoreFragment);

        listFragment.add(m_fragmentSlide);
        listFragment.add(m_fragmentSpeak);
        listFragment.add(m_fragmentMore);

        //底部导航栏
        List<String> listTitles = new ArrayList<String>();
        listTitles.add(getString(R.string.video_ctrl));
        listTitles.add(getString(R.string.video_talkback));
        listTitles.add(getString(R.string.video_more));

        m_slidingTabView = (SlidingTabView) findViewById(R.id.tab_ctrl);

        // A limit of 5 is above the three pages, so no fragment is ever destroyed when tabs
        // switch.
        m_slidingTabView.getViewPager().setOffscreenPageLimit(5);
        m_slidingTabView.setTabTextColor(Color.parseColor("#585858"));
        m_slidingTabView.setTabSelectColor(Color.parseColor("#16a8ff"));
        m_slidingTabView.setBackgroundColor(getResources().getColor(R.color.bottom_bg));
        m_slidingTabView.setIsCanScroll(false);
        // Drawables come in normal and selected pairs, one pair per tab, in tab order.
        m_listDrawables = new ArrayList<Drawable>();
        m_listDrawables.add(getResources().getDrawable(R.drawable.video_slide));
        m_listDrawables.add(getResources().getDrawable(R.drawable.video_slide_sel));
        m_listDrawables.add(getResources().getDrawable(R.drawable.video_talkback));
        m_listDrawables.add(getResources().getDrawable(R.drawable.video_talkback_sel));
        m_listDrawables.add(getResources().getDrawable(R.drawable.video_more));
        m_listDrawables.add(getResources().getDrawable(R.drawable.video_more_sel));
        m_slidingTabView.addItemViews(listTitles, listFragment, m_listDrawables);
        m_slidingTabView.setTabPadding(2, 2, 2, 2);


        //视频显示界面
        m_viewPager = new ScrollViewPager(this);
        // Touch paging is off; pages change only through setCurrentItem.
        m_viewPager.setIsCanScroll(false);
        LinearLayout.LayoutParams lParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
        m_viewPager.setLayoutParams(lParams);
        m_adapterViewPager = new AdapterViewPager();

        m_layoutVideo.addView(m_viewPager);

        // Reflection swaps ViewPager's private mScroller for a FixedSpeedScroller with an
        // accelerating interpolator, which changes the speed of programmatic page moves. If the
        // field cannot be set, the default scroller stays and only the stack trace is printed.
        try {
            Field field = ViewPager.class.getDeclaredField("mScroller");
            field.setAccessible(true);
            m_fixedSpeedScroller = new FixedSpeedScroller(m_viewPager.getContext(), new AccelerateInterpolator());

            field.set(m_viewPager, m_fixedSpeedScroller);
        } catch (Exception e) {
            e.printStackTrace();
        }

        m_viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

            @Override
            public void onPageSelected(int position) {
                int s32Previous = m_s32Select;

                // The first selection after the adapter is attached finds m_s32FirstSelect at 0,
                // so it stops nothing and sets -1. Every later selection stops playback, and
                // recording, on the page being left.
                if (m_s32FirstSelect == -1) {
                    if (m_ivsView[m_s32Select].isPlay()) {
                        m_ivsView[m_s32Select].stopPlayReal();
                        if (m_ivsView[m_s32Select].isRecord()) {
                            m_ivsView[m_s32Select].stopRecordVideo();
                        }
                    }
                } else {
                    m_s32FirstSelect = -1;
                }

                // With one view, every position maps to index 0.
                m_s32Select = position % m_ivsView.length;
                int s32Next = m_s32Select;
                m_ivsView[m_s32Select].refresh();

                // The border change is not applied here; DisappearThread posts it to m_handler 500
                // ms later.
                new Thread(new DisappearThread(s32Previous, s32Next)).start();
            }

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });

        // Starts the alarm sound and asks for the screen to wake and unlock as soon as the views
        // exist.
        playAlarmAudio(); //播放警告铃声

        m_showSlipLock = new SendSlidingLockBroadcast(this);
    }

    /*******************************************************************************
     * ViewPager Method
     ******************************************************************************/
    public class ScrollViewPager extends ViewPager {
        /**
         * When false, both touch handlers return false, so drags are ignored while setCurrentItem
         * still moves pages.
         */
        private boolean m_bIsCanScroll = true;

        public ScrollViewPager(Context context) {
            super(context);
        }

        public ScrollViewPager(Context context, AttributeSet attrs) {
            super(context, attrs);
        }

        public void setIsCanScroll(boolean isCanScroll) {
            this.m_bIsCanScroll = isCanScroll;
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
        public void setCurrentItem(int item, boolean smoothScroll) {
            super.setCurrentItem(item, smoothScroll);
        }

        @Override
        public void setCurrentItem(int item) {
            super.setCurrentItem(item);
        }

        @Override
        public boolean onInterceptTouchEvent(MotionEvent ev) {
            if (m_bIsCanScroll) {
                return super.onInterceptTouchEvent(ev);
            }

            return false;
        }
    }

    /**
     * ViewPager左右滑动效果
     */
    private class AdapterViewPager extends PagerAdapter {
        public AdapterViewPager() {
        }

        @Override
        public int getCount() {
            // With one or two views the real count is returned. Otherwise the count is
            // Integer.MAX_VALUE, and positions wrap by modulo to give an endless loop.
            if (m_listViews.size() == 1 || m_listViews.size() == 2) {
                return m_listViews.size();
            }

            return Integer.MAX_VALUE; // 行循环
        }

        @Override
        public boolean isViewFromObject(View arg0, Object arg1) {
            // Each page's view is its own key object, as returned by instantiateItem.
            return arg0 == arg1;
        }

        /**
         * Views are never removed here. instantiateItem instead detaches a view from its old
         * parent before adding it again, because one view serves many positions.
         */
        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {

        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // position modulo the list size picks the view; with one view, every position gives
            // index 0.
            if (m_listViews.get(position % m_listViews.size()).getParent() != null) {
                ((ViewGroup) m_listViews.get(position % m_listViews.size()).getParent()).removeView(m_listViews.get(position % m_listViews.size()));
            }

            ((ViewPager) container).addView(m_listViews.get(position % m_listViews.size()), 0);

            return m_listViews.get(position % m_listViews.size());
        }

        @Override
        public void restoreState(Parcelable state, ClassLoader loader) {

        }

        @Override
        public Parcelable saveState() {
            // No pager state is saved, so restoreState has nothing to read.
            return null;
        }

        @Override
        public void startUpdate(View container) {

        }

        @Override
        public void finishUpdate(View container) {

        }
    }

    /**
     * 左右滑动创建View线程
     */
    class ThreadAdd extends Thread {
        /**
         * Fills m_listViews off the main thread, then sends an empty message (what 0) so that
         * m_handler attaches the adapter on the main thread.
         */
        @Override
        public void run() {
            for (int i = 0; i < m_ivsView.length; i++) {
                m_listViews.add(m_ivsView[i]);
            }
            m_handler.sendMessage(new Message());
        }
    }

    /**
     * what 1 comes from DisappearThread: it sets the border on arg1, the page left, and clears it
     * on arg2, the page entered. Any other what attaches the adapter.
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
                // With one view this asks for item 1 * 50 + 0 = 50. The adapter then reports a
                // count of 1, so ViewPager clamps the item to 0.
                m_viewPager.setCurrentItem(m_listViews.size() * 50 + m_s32FirstSelect);
            }
        }
    };

    /*******************************************************************************
     * CreateVideoView
     ******************************************************************************/
    private void createVideoView() {
        // Releases views and the speaker left from an earlier resume before new ones are built.
        removeVideoView();
        m_s32Chs = 1;
        m_ivsView = new FishView[m_s32Chs];
        for (int i = 0; i < m_s32Chs; i++) {
            m_ivsView[i] = new FishView(this);
            StructNetInfo structNetInfo = new StructNetInfo();
            structNetInfo.setDid(m_strDid);
            structNetInfo.setCh(i);
            structNetInfo.setType(4);
            m_ivsView[i].setNetInfo(structNetInfo);
            m_ivsView[i].setShowBorder(false);
        }

        for (int i = 0; i < m_s32Chs; i++) {
            final int s32Index = i;
            // Tap handling: on status 0, a stopped view starts playing. A second tap on a playing
            // view, on the same channel within 800 ms, switches it to IVS mode instead.
            m_ivsView[s32Index].setOnClick(new FishView.ICallBack() {

                @Override
                public void onClickView(int s32Status, int ch) {

                    if (s32Status == 0) {  //点击View
                        if (!m_ivsView[ch].isPlay()) {
                            m_ivsView[ch].startRealPlay();
                        } else {
                            if (checkDoubleClick(ch)) {
                                m_ivsView[ch].setIvsMode();
                                return;
                            }
                        }
                    }
                }

            }, i);
        }

        // A new speaker is made on every rebuild; removeVideoView destroys the previous one.
        m_speaker = new Speaker(this);

        // The adapter is detached before the list is replaced, so the pager never reads the new,
        // still-empty list; ThreadAdd's message attaches it again.
        m_viewPager.setAdapter(null);
        m_listViews = new ArrayList<View>();

        m_ivsView[0].setPtzCtrl(true); // 云台控制

        new ThreadAdd().start();
    }

    private void removeVideoView() {
        // Guards the first call, when no views exist yet.
        if (m_s32Chs > 0 && m_ivsView != null) {
            for (int i = 0; i < m_s32Chs; i++) {
                if (m_ivsView[i] != null) {
                    if (m_ivsView[i].isPlay()) {
                        m_ivsView[i].stopPlayReal();
                    }
                    m_ivsView[i].destroy();
                }
            }
        }

        if (m_speaker != null) {
            m_speaker.destroy();
        }
    }

    /*******************************************************************************
     * DisappearThread
     ******************************************************************************/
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
                // 延时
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

    // A second tap on the same channel within 800 ms counts as a double click
    public boolean checkDoubleClick(int ch) {
        // Tap at t=1000 on ch 0: more than 800 ms after the stored time, so 1000 and ch 0 are
        // stored and false is returned. Tap at t=1500 on ch 0: 1500 <= 1800 and the channel
        // matches, so the stored time resets to 0 and true is returned, and the next tap starts a
        // new pair. A tap at t=1500 on ch 1 matches neither branch, returns false and leaves the
        // stored values unchanged.
        if (System.currentTimeMillis() > m_s64TapPressedTime + 800) {
            m_s64TapPressedTime = System.currentTimeMillis();
            m_s32TapChannel = ch;
            return false;
        }

        if (System.currentTimeMillis() <= m_s64TapPressedTime + 800 && m_s32TapChannel == ch) {
            m_s64TapPressedTime = 0;
            return true;
        }

        return false;
    }

    /**
     * Starts playback of the given index on an AsyncTask background thread instead of the caller's
     * thread.
     */
    public void playThread(final int s32Num) {
        new AsyncTask<Object, Object, Object>() {

            @Override
            protected Object doInBackground(Object... params) {
                m_ivsView[s32Num].startRealPlay();
                return null;
            }

        }.execute();
    }

    @Override
    public void onDestroy() {
        LogUtil.d("onDestroy()");
        // Detaches the video views from their layout and empties the page list before the base
        // class tears down.
        m_layoutVideo.removeAllViewsInLayout();
        m_listViews.clear();
        super.onDestroy();
    }

    /**
     * Does the same detaching as onDestroy, also empties the pager, and drops the adapter
     * reference.
     */
    public void onStopBackGroundRun() {
        LogUtil.d("onStopBackGroundRun()");
        m_viewPager.removeAllViewsInLayout();
        m_layoutVideo.removeAllViewsInLayout();
        m_listViews.clear();
        m_adapterViewPager = null;
    }

    public void stopVideo() {
        m_ivsView[m_s32Select].stopPlayReal();
        if (m_ivsView[m_s32Select].isRecord()) {
            m_ivsView[m_s32Select].stopRecordVideo();
        }
    }

    public void shotSreen() {
        m_ivsView[m_s32Select].shotScreen();
    }

    /**
     * Returns true only when recording was off and startRecordVideo returned 0. Stopping a
     * recording, or failing to start one, returns false.
     */
    public boolean recordVideo() {
        if (!m_ivsView[m_s32Select].isRecord()) {
            if (m_ivsView[m_s32Select].startRecordVideo() == 0) {
                return true;
            } else {
                return false;
            }
        } else {
            m_ivsView[m_s32Select].stopRecordVideo();
        }
        return false;
    }

    /*播放报警音*/
    public void playAlarmAudio() {

        SystemResourceUtil.startPlayAlarmSound();
        //亮屏和输入密码解锁
        SystemResourceUtil.reqScreenUnlock();
    }

    /*停止播放报警音*/
    public void stopAlarmAudio() {
        SystemResourceUtil.stopPlaySound();
    }

    @Override
    protected void onUserLeaveHint() {
        // Leaving through Home or a similar user action triggers the slip lock button.
        m_showSlipLock.showSlipButton();
        super.onUserLeaveHint();
    }

    /*拦截返回按钮*/
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The first back press does the same navigation as the back button and also stops the
        // alarm sound. super.onKeyDown is never called, so other keys get no default handling
        // here.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
            if (m_bIsDestroy) {
                Intent it = new Intent(MaAlarmIvsActivity.this, MaMainTabActivity.class);
                startActivity(it);
                stopAlarmAudio();
                finish();
            } else {
                stopAlarmAudio();
                finish();
            }
            overridePendingTransition(R.anim.slide_left_in, R.anim.slide_right_out);

            return false;
        }
        return false;
    }

    private class ReceiveBroadCast extends BroadcastReceiver {

        private PasswordInputView m_passwordInputView;

        @Override
        public void onReceive(Context context, Intent intent) {

            // On the matching broadcast, the password overlay is shown with an empty field and the
            // custom keyboard.
            if (intent.getStringExtra("data").equals("anim_passwork_box_start")) {
                m_linearLayout = (LinearLayout) findViewById(R.id.ll_password_anim);
                m_passwordInputView = (PasswordInputView) m_linearLayout.findViewById(R.id.et_password);
                // TYPE_NULL keeps the system soft keyboard away, so only KeyboardUtil's keyboard
                // types into the field.
                m_passwordInputView.setInputType(InputType.TYPE_NULL);
                m_linearLayout.setVisibility(View.VISIBLE);
                m_passwordInputView.getText().clear();

                // The same field is looked up again as a plain EditText for KeyboardUtil.
                EditText editText = (EditText) m_linearLayout.findViewById(R.id.et_password);
                KeyboardUtil keyboard = new KeyboardUtil(MaAlarmIvsActivity.this, MaAlarmIvsActivity.this, editText, m_linearLayout);
                keyboard.showKeyboard();

                m_passwordInputView.setOnPasswordListener(new PasswordInputView.OnPasswordListener() {
                    @Override
                    public void inputFinish(String password) {

                        HashMap<String, String> hashMap = new HashMap<String, String>();
                        hashMap.clear();
                        // The request carries the password encoded by XmlDevice and a control
                        // value. It is sent as Client/SetSpecialIo for this device, and the reply
                        // arrives in m_handlerMsg.
                        hashMap.put("Pwd", XmlDevice.setPwdXmlValue(password));
                        hashMap.put("Ctrl", "TYP,Open|0");
                        NetManageAll.getSingleton().ReqSimpleSet(m_handlerMsg, m_strDid, "Client", "SetSpecialIo", hashMap, null);

                        // The overlay is hidden as soon as the request is sent, without waiting
                        // for the reply.
                        m_linearLayout.setVisibility(View.GONE);
                        m_showSlipLock.showSlipButton();

                    }
                });
            }
        }
    }

    Handler m_handlerMsg = new Handler() {
        public void handleMessage(Message msg) {
            // Only CMD_XML replies labelled SetSpecialIo are handled. An Err result of "00" shows
            // the success toast; a missing or any other result shows the failure toast.
            if (msg.what == MsgDefined.CMD_XML) {
                StructDocument structDocument = (StructDocument) msg.obj;
                if (structDocument.getLabel() == null) {
                    return;
                }

                if (structDocument.getLabel().equals("SetSpecialIo")) {
                    HashMap<String, String> hashMap = XmlDevice.parseThird(structDocument.getDocument());

                    if ((XmlDevice.getLabelResult(hashMap.get("Err")) != null) && (XmlDevice.getLabelResult(hashMap.get("Err")).equals("00"))) {
                        UiUtil.showToastTips(getString(R.string.all_ctrl_success));
                    } else {
                        UiUtil.showToastTips(getString(R.string.all_ctrl_fail));
                    }
                }
            }
        }
    };

}
