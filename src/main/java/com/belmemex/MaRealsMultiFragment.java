/*
 * Shows a device's video channels four to a page in a swipeable ViewPager, with a channel grid for
 * jumping between pages and a control bar for pan/zoom keys, recording, screenshots, audio and
 * talkback on the selected channel. The host must call setReal before the view is created, because
 * onCreateView and onActivityCreated size every array and page from that RealView array, and must
 * call setTalkBack before the volume or talkback buttons are used. onActivityCreated inflates the
 * pages, ThreadAdd moves them into m_listViews, and a message to handler then attaches the adapter
 * and may jump to the page of a channel chosen by setSelect. m_s32Select is the selection shared
 * by all controls, and leaving a page stops what was playing on it unless the change came from
 * setSelect.
 */
package com.belmemex;

import android.app.Activity;
import android.graphics.drawable.ColorDrawable;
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
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.adapter.AdapterVideo;
import com.android.ButtonUtil;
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

/**
 * 多画面 Fragment
 *
 */
public class MaRealsMultiFragment extends Fragment {
    private final String TAG = "SmartMonitor_" + getClass().getSimpleName();
    
    private ViewPager m_ViewPager; // 分组布局
    /**
     * Put in place of the ViewPager's own scroller in onActivityCreated; its duration is set to
     * 800 while the channel grid is open and back to 300 when it closes.
     */
    private FixedSpeedScroller m_FixedSpeedScroller;

    /**
     * One entry per page, filled by ThreadAdd from m_viewReal; the pager adapter reads pages only
     * from this list.
     */
    private List<View> m_listViews; // 当前显示view
    /**
     * One container per channel, indexed page * 4 + slot, so channel 6 sits in slot 2 of page 1.
     */
    private LinearLayout[] m_layoutReal; // 包含RealView的layout
    private AdapterViewPager m_adapterViewPager;
    
    private LinearLayout m_layoutVideo; //视频 layout
    private LinearLayout m_layoutCtrl; //控制按钮 layout
    private FrameLayout m_layoutArrow; //二级菜单 layout（子layout）
    private RelativeLayout m_layoutTools; //父layout
    
    private GridView m_gridView;
    private AdapterVideo m_adapterVideo;
    
    private RealView[] m_real = null; // RealView 数组
    /**
     * One inflated four-slot layout per page: m_nPageFold entries, plus one when a partial last
     * page exists.
     */
    private View[] m_viewReal; // realView 数组布局（4个realView）
    /**
     * Indexed by slot within the page (channel % 4), not by channel, so channels 2 and 6 share a
     * flag. A slot's flag goes false once a play starts there. It becomes true again when the page
     * is left, or 500 after a stop through TimeTast.
     */
    private boolean[] m_bisCanOpenVideo; // 是否可以开启视频
    
    private TextView m_tvAbout;
    
    private Button m_btnSelect; // GridView（通道选择）
    private Button m_btnArrow; 
    private Button m_btnRecord; // 录像
    private Button m_btnTools; // 工具栏
    private Button m_btnVolume; // 音量
    private Button m_btnTalkBack; // 对讲
    
    /**
     * With 10 channels, setReal gives m_nChs 10, m_nPageFold 2 and m_nPageNums 2: pages 0 and 1
     * hold four channels and page 2 holds two.
     */
    private int m_nChs = 0; // 通道数
    private int m_nPageFold = 0; // 满4通道的页数
    private int m_nPageNums = 0; // 最后一页的通道数（不足4个）
    /**
     * Assigned only at the end of onPageSelected, so inside that callback it still names the page
     * being left.
     */
    private int m_nPage = 0; // 当前屏幕索号
    /**
     * The bordered channel; the pan/zoom keys, record, screenshot and volume act on it, and
     * setStop keeps it playing.
     */
    private int m_s32Select = 0; //当前通道选中
    /**
     * Set by setSelect; while it is not -1 the next page change leaves playback running and resets
     * it to -1.
     */
    private int m_nFirstSelect = -1; // 通道选择，选中
    private boolean m_bIsLandScape = false; // 屏幕方向（是否为横向？）
    /**
     * Also seeded by setTalkBack; only one channel's audio is tracked, and talkback refuses to
     * start while this is not -1.
     */
    private int m_nVolumeNum = -1; // 当前开启声音的通道，-1 表示无
    private TalkBack m_TalkBack; // 对讲
    
    private Toast m_toast;
    private List<StructSingleDev> m_listStructSingleDev;
    
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        Log.d(TAG, "onAttach");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Log.d(TAG, "onCreateView");
        
        View rootView = inflater.inflate(R.layout.fregment_ma_real, container, false);
        m_layoutVideo = (LinearLayout)rootView.findViewById(R.id.layout_video);
        m_layoutCtrl = (LinearLayout)rootView.findViewById(R.id.layout_ctrl);
        m_layoutArrow = ((FrameLayout)rootView.findViewById(R.id.layout_arrow));
        m_layoutTools = (RelativeLayout)rootView.findViewById(R.id.layout_tool);
        m_tvAbout = (TextView)rootView.findViewById(R.id.tv_about);
        m_gridView = (GridView)rootView.findViewById(R.id.gv_ch);
        // A transparent selector, so the grid's highlight comes only from AdapterVideo.setSelect.
        m_gridView.setSelector(new ColorDrawable(0));
        m_adapterVideo = new AdapterVideo(getActivity(), m_real.length); //通道适配器
        m_gridView.setAdapter(m_adapterVideo);
        return rootView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        Log.d(TAG, "onActivityCreated");
        
        // All four slots may start playback at first. InitListener runs next and needs m_gridView,
        // which onCreateView has already set.
        m_bisCanOpenVideo = new boolean[4];
        m_bisCanOpenVideo[0] = true;
        m_bisCanOpenVideo[1] = true;
        m_bisCanOpenVideo[2] = true;
        m_bisCanOpenVideo[3] = true;
        
        // 初始化按钮监听器
        InitListener();
        
        // Created before ThreadAdd starts, since that thread adds the pages to it.
        m_listViews = new ArrayList<View>();
        m_ViewPager = new ViewPager(getActivity());
        // 设置 ViewPager 的布局
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT,
                LinearLayout.LayoutParams.FILL_PARENT);
        m_ViewPager.setLayoutParams(layoutParams);

        // 播放适配器
        m_adapterViewPager = new AdapterViewPager();
        m_layoutVideo.addView(m_ViewPager); // 放入 ViewPager

        // 替换 ViewPager 的 Scroller 以控制滑动速度
        try {
            Field mField;
            // mScroller is a private ViewPager field reached by reflection; if the lookup or set
            // fails, the stack trace is printed and the pager keeps its default scroller.
            mField = ViewPager.class.getDeclaredField("mScroller");
            mField.setAccessible(true);
            m_FixedSpeedScroller = new FixedSpeedScroller(m_ViewPager.getContext(), new AccelerateInterpolator());
            mField.set(m_ViewPager, m_FixedSpeedScroller);
        } catch (Exception e) {
            e.printStackTrace();
        }

        // 监听页面的滑动
        m_ViewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            // When m_nFirstSelect is -1 (a swipe or a grid tap), every playing channel on the page
            // being left is stopped, along with its recording. Then all four slot flags are reset.
            @Override
            public void onPageSelected(int page) {
                // 设置选中
                m_adapterVideo.setSelect(page);
                m_adapterVideo.notifyDataSetChanged();
                
                if (-1 == m_nFirstSelect) {
                    int nums = 4;
                    // The page being left is the partial last page, so only m_nPageNums slots
                    // exist there; with 10 channels, leaving page 2 checks channels 8 and 9 only.
                    if (m_nPage == m_nPageFold) { // 如果为最后一页时，重新赋值
                        nums = m_nPageNums;
                    }

                    for (int i = 0; i < nums; i++) {
                        if (m_real[m_nPage * 4 + i].isPlay()) {
                            m_real[m_nPage * 4 + i].stopPlayReal();
                            if (m_real[m_nPage * 4 + i].isRecord()) {
                                m_real[m_nPage * 4 + i].stopRecordVideo();
                                m_btnRecord.setBackgroundResource(R.drawable.video_replay_close); // 停止录像
                            }
                        }
                    }
                    // After leaving a page, any slot may start playback on the new page.
                    m_bisCanOpenVideo[0] = true;
                    m_bisCanOpenVideo[1] = true;
                    m_bisCanOpenVideo[2] = true;
                    m_bisCanOpenVideo[3] = true;
                    
                } else {
                    // The change came from handler after setSelect, so running videos are kept and
                    // the one-shot flag is used up.
                    m_nFirstSelect = -1;
                }
                // Changing page 1 gives the range text "5 - 8"; the range always spans four
                // numbers, even on a partial last page.
                m_nPage = page;
                // 显示当前通道选项
                m_tvAbout.setText("  " + getString(R.string.select_ch) + (m_nPage * 4 + 1) + " - " + (m_nPage * 4 + 4));
            }

            @Override
            public void onPageScrolled(int arg0, float arg1, int arg2) {
            }

            @Override
            public void onPageScrollStateChanged(int arg0) {
            }
        });

        // Maps slot 0 to 3 onto the four containers of the view_video_four layout.
        Map<Integer, Integer> viewsID = new HashMap<Integer, Integer>();
        viewsID.put(0, R.id.layout_video1);
        viewsID.put(1, R.id.layout_video2);
        viewsID.put(2, R.id.layout_video3);
        viewsID.put(3, R.id.layout_video4);

        // 8 channels give 2 pages; 10 channels give 3, the last one partly empty.
        if (m_nPageNums == 0) {
            m_viewReal = new View[m_nPageFold];
        } else {
            m_viewReal = new View[m_nPageFold + 1];
        }
        
        // 显示的realview LayoutView
        m_layoutReal = new LinearLayout[m_nChs];

        // 填充 ViewPager
        int viewRealIndex = 0;
        // Fills full pages; viewRealIndex advances in step with i * 4 + slot, so each channel
        // lands in the container of the same index.
        for (int i = 0; i < m_nPageFold; i++) {
            // 绑定视图
            m_viewReal[i] = LayoutInflater.from(getActivity()).inflate(R.layout.view_video_four, null);

            // 得到view_real_ 面板
            m_layoutReal[i * 4 + 0] = (LinearLayout)m_viewReal[i].findViewById(viewsID.get(0));
            m_layoutReal[i * 4 + 1] = (LinearLayout)m_viewReal[i].findViewById(viewsID.get(1));
            m_layoutReal[i * 4 + 2] = (LinearLayout)m_viewReal[i].findViewById(viewsID.get(2));
            m_layoutReal[i * 4 + 3] = (LinearLayout)m_viewReal[i].findViewById(viewsID.get(3));
            
            m_layoutReal[i * 4 + 0].addView(m_real[viewRealIndex++], layoutParams);
            m_layoutReal[i * 4 + 1].addView(m_real[viewRealIndex++], layoutParams);
            m_layoutReal[i * 4 + 2].addView(m_real[viewRealIndex++], layoutParams);
            m_layoutReal[i * 4 + 3].addView(m_real[viewRealIndex++], layoutParams);
        }

        if (m_nPageNums != 0) { // 最后一页
            m_viewReal[m_nPageFold] = LayoutInflater.from(getActivity()).inflate(R.layout.view_video_four, null);
            // Partial last page: with 6 channels, channels 4 and 5 go into slots 4 % 4 = 0 and 5 %
            // 4 = 1 of page 1, and slots 2 and 3 stay empty.
            for (int i = m_nPageFold * 4; i < m_real.length; i++) {
                m_layoutReal[i] = (LinearLayout)m_viewReal[m_nPageFold].findViewById(viewsID.get(i % 4));
                m_layoutReal[i].addView(m_real[i], layoutParams);
            }
        }

        // 设置全屏或者正屏
        setLandScapeNow(m_bIsLandScape);
        
        // Pages are inflated above, so the thread only needs to copy them into m_listViews before
        // handler attaches the adapter.
        new ThreadAdd().start();
    }
    
    /**
     * 加载视频实例到列表中
     *
     */
    class ThreadAdd extends Thread {
        @Override
        public void run() {
            int pageNum = m_real.length % 4; // 最后一页的通道数
            int pageSize = m_real.length / 4;
            if (0 != pageNum) { // 不足4个的通道也占一页
                pageSize++;
            }

            for (int i = 0; i < pageSize; i++) {
                m_listViews.add(m_viewReal[i]);
            }

            handler.sendMessage(new Message());
        }
    }
    
    // 设置 RealView 数组
    public void setReal(RealView[] real) {
        // Must be called before the view is created. Only channel 0 gets a border, which matches
        // m_s32Select's starting value of 0.
        m_real = real;
        m_nChs = m_real.length; // 获取视频播放器的总路数
        m_nPageFold = m_nChs / 4; // 满4通道的页数
        m_nPageNums = m_nChs % 4; // 最后一页的通道数（不足4个）
        if (m_nChs > 0) {
            for (int i = 0; i < m_nChs; i++) {
                if (i == 0) {
                    m_real[i].setShowBorder(true);
                } else {
                    m_real[i].setShowBorder(false);
                }
            }
        }
    }
    
    /**
     * Moves the border from the current channel to select and records it in m_nFirstSelect.
     * handler uses that to open select's page, and onPageSelected uses it to keep playback
     * running. With no channels, only the field is stored.
     */
    public void setSelect(int select) {
        m_nFirstSelect = select;
        if (m_nChs > 0) {
            m_real[m_s32Select].setShowBorder(false);
            m_s32Select = m_nFirstSelect;
            m_real[m_s32Select].setShowBorder(true);
        }
    }
    
    /**
     * Stops every playing channel on the current page except the selected one, with their
     * recordings, and returns the selected index. For example, on page 1 with channel 5 selected,
     * channels 4, 6 and 7 are checked.
     */
    public int setStop() {

        if (m_real.length != 0) {
            Log.d(TAG, "m_nPage = " + m_nPage);
            int nums = 4;
            if (m_nPage == m_nPageFold) { // 如果为最后一页时，重新赋值
                nums = m_nPageNums;
            }
            for (int i = 0; i < nums; i++) {
                if (m_nPage * 4 + i != m_s32Select
                        && m_real[m_nPage * 4 + i].isPlay()) {
                    m_real[m_nPage * 4 + i].stopPlayReal();
                    if (m_real[m_nPage * 4 + i].isRecord()) {
                        m_real[m_nPage * 4 + i].stopRecordVideo();
                        m_btnRecord.setBackgroundResource(R.drawable.video_replay_close); // 停止录像
                    }
                }
            }
        }
        return m_s32Select;
    }

    /*
     * 每个view的监听回调
     */
    void onClickView(int nId, int nView) {
        // Three cases. Tapping the bordered, playing view stops it and any recording. Tapping
        // another playing view only moves the border to it. Tapping an idle view selects it and
        // starts playback if its slot's flag allows.
        if (m_real[nView].isPlay()) { // 如果正在播放
            if (m_real[nView].isShowBorder()) { // 当前View已选择，停止播放
                m_real[nView].stopPlayReal();
                if (m_real[nView].isRecord()) {
                    m_real[nView].stopRecordVideo();
                    m_btnRecord.setBackgroundResource(R.drawable.video_replay_close); // 停止录像
                }

                // 延时后允许重新开启视频
                final Timer timer = new Timer();
                TimeTast timeTast = new TimeTast(nView) {
                    @Override
                    public void run() {
                        super.run();
                        timer.cancel();
                    }
                };
                timer.schedule(timeTast, 500);
            } else {
                m_real[m_s32Select].setShowBorder(false);
                m_s32Select = nView; // 选择播放视频
                m_real[m_s32Select].setShowBorder(true);
            }
        } else { // 没有视频播放
            m_real[m_s32Select].setShowBorder(false);
            m_s32Select = nView; // 选择播放视频
            m_real[m_s32Select].setShowBorder(true);
            // Slot flag check: tapping idle channel 5 tests and then clears flag 1, so a second
            // tap before the play begins cannot start it twice.
            if (m_bisCanOpenVideo[m_s32Select % 4]) {
                playThread(nView); // 开启播放
                m_bisCanOpenVideo[m_s32Select % 4] = false;
            }
        }
    }

    /*
     * 初始化监听器
     */
    private void InitListener() {

        // Touch 监听
        View.OnTouchListener l = new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Press sends the button's PTZ key to the selected channel, and release sends 0 to
                // end the motion. Any other action except a move shows the toast. An unknown button id sends key
                // 0.
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    LogUtil.d("MotionEvent.ACTION_DOWN");
                    int key = 0;
                    switch (v.getId()) {
                    case R.id.btn_circleCenter:
                        key = 19;
                        break;
                    case R.id.btn_circleUp:
                        key = 3;
                        break;
                    case R.id.btn_circleDown:
                        key = 4;
                        break;
                    case R.id.btn_circleLeft:
                        key = 1;
                        break;
                    case R.id.btn_circleRight:
                        key = 2;
                        break;
                    case R.id.btn_zoomSmall:
                        key = 40;
                        break;
                    case R.id.btn_zoomBig:
                        key = 39;
                        break;
                    }
                    m_real[m_s32Select].setPtz(key);// 云台控制
                } else if (event.getAction() == MotionEvent.ACTION_UP) {
                    LogUtil.d("MotionEvent.ACTION_UP");
                    m_real[m_s32Select].setPtz(0);
                } else if (event.getAction() != MotionEvent.ACTION_MOVE) {
                    showToastTips(R.string.all_no_permiss);
                }
                // Returning false leaves the event unconsumed, so the button still gets its normal
                // handling.
                return false;
            }
        };
        ButtonUtil.setButtonListener(getActivity(), R.id.btn_circleUp, l);
        ButtonUtil.setButtonListener(getActivity(), R.id.btn_circleDown, l);
        ButtonUtil.setButtonListener(getActivity(), R.id.btn_circleLeft, l);
        ButtonUtil.setButtonListener(getActivity(), R.id.btn_circleRight, l);
        ButtonUtil.setButtonListener(getActivity(), R.id.btn_zoomBig, l);
        ButtonUtil.setButtonListener(getActivity(), R.id.btn_zoomSmall, l);

        // Click监听
        View.OnClickListener ocl = new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The channel grid, the arrow panel and the tool bar are mutually exclusive.
                // Opening one closes whichever of the others is open, and each button's selected
                // state mirrors whether its panel is visible.
                switch (v.getId()) {
                case R.id.btn_select:
                    if (m_btnSelect.isSelected()) { // 已经选择
                        m_gridView.setVisibility(View.INVISIBLE);
                        m_btnSelect.setSelected(false);
                        // The grid is closing, so page changes go back to the shorter scroll
                        // duration.
                        m_FixedSpeedScroller.setmDuration(300);
                        m_btnSelect.setBackgroundResource(R.drawable.video_select);
                    } else {
                        // 关闭二级菜单
                        if (m_btnArrow.isSelected()) {
                            m_layoutArrow.setVisibility(View.INVISIBLE);
                            m_btnArrow.setSelected(false);
                            m_btnArrow.setBackgroundResource(R.drawable.video_ctrl);
                        }
                        
                        // 关闭工具栏
                        if (m_btnTools.isSelected()) {
                            m_layoutTools.setVisibility(View.INVISIBLE);
                            m_btnTools.setSelected(false);
                            m_btnTools.setBackgroundResource(R.drawable.video_tools);
                        }
                        
                        setAnimation(m_gridView,R.anim.fade_into); // Selector Grid显示
                        m_gridView.setVisibility(View.VISIBLE);
                        m_btnSelect.setSelected(true);
                        m_btnSelect.setBackgroundResource(R.drawable.video_select_sel);
                        
                        // While the grid is open, the page jumps it triggers use the longer scroll
                        // duration.
                        m_FixedSpeedScroller.setmDuration(800);
                    }
                    break;

                case R.id.btn_arrow:
                    if (m_btnArrow.isSelected()) { // 已经选择
                        m_layoutArrow.setVisibility(View.INVISIBLE);
                        m_btnArrow.setSelected(false);
                        m_btnArrow.setBackgroundResource(R.drawable.video_ctrl);
                    } else {
                        
                        // 关闭选择Grid
                        if (m_btnSelect.isSelected()) {
                            m_gridView.setVisibility(View.INVISIBLE);
                            m_btnSelect.setSelected(false);
                            m_btnSelect.setBackgroundResource(R.drawable.video_select);
                        }
                        
                        // 关闭工具栏
                        if (m_btnTools.isSelected()) {
                            m_layoutTools.setVisibility(View.INVISIBLE);
                            m_btnTools.setSelected(false);
                            m_btnTools.setBackgroundResource(R.drawable.video_tools);
                        }
                     
                        setAnimation(m_layoutArrow,R.anim.fade_into);
                        m_layoutArrow.setVisibility(View.VISIBLE);
                        m_btnArrow.setSelected(true);
                        m_btnArrow.setBackgroundResource(R.drawable.video_ctrl_sel);
                    }
                    break;

                case R.id.btn_tools:
                    if (m_btnTools.isSelected()) { // 已经选择
                        
                        m_layoutTools.setVisibility(View.INVISIBLE);
                        m_btnTools.setSelected(false);
                        m_btnTools.setBackgroundResource(R.drawable.video_tools);
                    } else {
                        
                        // 关闭选择Grid
                        if (m_btnSelect.isSelected()) {
                            m_gridView.setVisibility(View.INVISIBLE);
                            m_btnSelect.setSelected(false);
                            m_btnSelect.setBackgroundResource(R.drawable.video_select);
                        }
                        
                        if (m_btnArrow.isSelected()) {
                            m_layoutArrow.setVisibility(View.INVISIBLE);
                            m_btnArrow.setSelected(false);
                            m_btnArrow.setBackgroundResource(R.drawable.video_ctrl);
                        }
                        
                        setAnimation(m_layoutTools,R.anim.fade_into); // 工具栏显示
                        
                        m_layoutTools.setVisibility(View.VISIBLE);
                        m_btnTools.setSelected(true);
                        m_btnTools.setBackgroundResource(R.drawable.video_tools_sel);
                    }
                    break;

                case R.id.btn_record:
                    // 录像
                    Log.d(TAG, "Taking Video");
                    // The record icon changes only when startRecordVideo returns 0; stopping
                    // always resets it.
                    if (!m_real[m_s32Select].isRecord()) {
                        int ret = m_real[m_s32Select].startRecordVideo();
                        if (ret == 0) {
                            m_btnRecord.setBackgroundResource(R.drawable.video_replay_close_sel);
                        }
                        
                    } else {
                        m_real[m_s32Select].stopRecordVideo();
                        m_btnRecord.setBackgroundResource(R.drawable.video_replay_close);
                    }
                    break;

                case R.id.btn_shotScreen:
                    // 截屏
                    m_real[m_s32Select].shotScreen();
                    break;

                case R.id.btn_volume:
                    // 音量
                    if(m_TalkBack.isPlay()){
                        showToastTips(R.string.real_close_talkback);
                        break;
                    }
                    
                    // Only one channel plays sound. Audio on a different channel is closed first,
                    // and m_nVolumeNum is cleared only if the close succeeds.
                    if (m_nVolumeNum != -1 && m_nVolumeNum != m_s32Select) { // 关闭上一个播放通道声音
                        if (m_real[m_nVolumeNum].closeAudio()) {
                            m_nVolumeNum = -1;
                        }
                    }
                    
                    if (m_real[m_s32Select].isAudio()) { // 已经开启，关闭音量
                        // 关闭视频音量
                        if (m_real[m_s32Select].closeAudio()) {
                            m_btnVolume.setBackgroundResource(R.xml.video_volume_open_selector);
                            m_nVolumeNum = -1;
                        }
                    } else { // 未开启，开启音量
                        // 开启视频音量
                        if (m_real[m_s32Select].openAudio()) {
                            m_btnVolume.setBackgroundResource(R.xml.video_volume_close_selector);
                            m_nVolumeNum = m_s32Select;
                        }
                    }
                    break;

                case R.id.btn_talkBack:
                    // 对讲
                    if(m_nVolumeNum != -1){
                        showToastTips(R.string.real_close_ch);
                        break;
                    }
                    
                    if (!m_TalkBack.isPlay()) { // 未播放
                        // Talkback is addressed with the device id of the current login from
                        // MaApplication.
                        StructNetInfo netInfo = new StructNetInfo();
                        netInfo.setDid(MaApplication.getLoginDid());
                        m_TalkBack.setNetInfo(netInfo);

                        if (m_TalkBack.play()) {
                            m_btnTalkBack.setBackgroundResource(R.drawable.video_talkback_open);
                        }

                    } else {
                        if (m_TalkBack.stop()) {
                            m_btnTalkBack.setBackgroundResource(R.drawable.video_talkback_close);
                        }
                    }
                   
                    break;
                default:
                    break;
                }
            }
        };

        m_btnArrow = ButtonUtil.setButtonListener(getActivity(), R.id.btn_arrow, ocl);
        m_btnTools = ButtonUtil.setButtonListener(getActivity(), R.id.btn_tools, ocl);
        m_btnRecord = ButtonUtil.setButtonListener(getActivity(), R.id.btn_record, ocl);
        m_btnSelect = ButtonUtil.setButtonListener(getActivity(), R.id.btn_select, ocl);
        ButtonUtil.setButtonListener(getActivity(), R.id.btn_shotScreen, ocl);
        m_btnVolume = ButtonUtil.setButtonListener(getActivity(), R.id.btn_volume, ocl);
        m_btnTalkBack = ButtonUtil.setButtonListener(getActivity(), R.id.btn_talkBack, ocl);

        // 通道选择监听
        m_gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int pos, long id) {
                // Highlights the tapped channel and turns to its page: position 6 gives page 6 / 4
                // = 1. Since m_nFirstSelect stays -1, the resulting page change stops playback on
                // the page being left.
                m_adapterVideo.setSelect(pos);
                m_adapterVideo.notifyDataSetChanged();
                m_ViewPager.setCurrentItem(pos / 4);
            }
        });
    }

    
    
    // 加载动画效果
    private void setAnimation(View layoutView, int animId) {
        // Loads the animation resource and starts it on the view; the caller sets the view visible
        // right after.
        Animation animation = AnimationUtils.loadAnimation(getActivity(), animId);
        layoutView.startAnimation(animation);
    }
    
    /**
     * ViewPager 视图适配器
     *
     */
    private class AdapterViewPager extends PagerAdapter {

        /**
         * Each page object is the page view itself, taken from m_listViews by position; destroying
         * a page just detaches that view from the pager.
         */
        @Override
        public void destroyItem(View container, int position, Object object) {
            ((ViewPager) container).removeView(m_listViews.get(position));
        }

        @Override
        public void finishUpdate(View container) {
        }

        @Override
        public int getCount() {
            return m_listViews.size();
        }

        /**
         * Adds the stored page view to the pager and returns that same view as the page's key.
         */
        @Override
        public Object instantiateItem(View container, int position) {
            ((ViewPager) container).addView(m_listViews.get(position), 0);
            return m_listViews.get(position);
        }

        @Override
        public boolean isViewFromObject(View arg0, Object arg1) {
            // Identity match, because instantiateItem returns the view itself.
            return arg0 == arg1;
        }

        @Override
        public void restoreState(Parcelable arg0, ClassLoader arg1) {
        }

        @Override
        public Parcelable saveState() {
            // No pager state is saved; pages are rebuilt from m_listViews.
            return null;
        }

        @Override
        public void startUpdate(View container) {
        }
    }

    /**
     * Runs after ThreadAdd has filled m_listViews: attaches the adapter, then opens the page of
     * the channel given to setSelect.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            Log.d(TAG, "Message()");
            m_ViewPager.setAdapter(m_adapterViewPager);
            // A channel on page 0 needs no page change, so the flag is cleared here. Otherwise,
            // for channel 6, the pager moves to page 1, and onPageSelected clears the flag without
            // stopping playback.
            if (m_nFirstSelect < 4) { // 选中通道在第一页
                m_nFirstSelect = -1;
            } else {
                m_ViewPager.setCurrentItem(m_nFirstSelect / 4);
            }
        }
    };

    /**
     * 开启播放线程
     *
     * @param num
     *            通道索引
     */
    public void playThread(final int num) {
        // startRealPlay runs off the UI thread. The thread pool executor lets several channels
        // start at the same time rather than one after another.
        AsyncTask<Object, Object, Object> task = new AsyncTask<Object, Object, Object>() {
            @Override
            protected void onPreExecute() {
                super.onPreExecute();
            }

            @Override
            protected Object doInBackground(Object... params) {
                m_real[num].startRealPlay();// 开始视频监控
                return null;
            }

            @Override
            protected void onPostExecute(Object result) {
                super.onPostExecute(result);
            }
        };

        task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }


    @Override
    public void onDestroyView() {
        LogUtil.d("onDestroyView()");
        
        // Detaches every RealView from its container so the same instances can be added to freshly
        // inflated layouts when the view is created again; a view can have only one parent.
        if (m_real != null) {
            for (int i = 0; i < m_real.length; i++) {
                m_layoutReal[i].removeAllViews();
            }
        }
        // Selection goes back to channel 0, matching the border setReal gives channel 0.
        m_s32Select = 0;

        super.onDestroyView();
    }
    
    public void setLandScape(boolean isLandScape) {
        m_bIsLandScape = isLandScape;
    }
    
    /**
     * Stops the selected channel only, and its recording if one is running, resetting the record
     * icon.
     */
    public void stopVideo() {
        m_real[m_s32Select].stopPlayReal();
        if (m_real[m_s32Select].isRecord()) {
            m_real[m_s32Select].stopRecordVideo();
            m_btnRecord.setBackgroundResource(R.drawable.video_replay_close); // 停止录像
        }
    }
    
    /*
     * 设置当前屏幕方向
     */
    public void setLandScapeNow(boolean isLandScape) {
        // In landscape the control bar is hidden entirely (GONE), so the video area takes its
        // space.
        if (isLandScape) {
            m_layoutCtrl.setVisibility(View.GONE);
        } else {
            m_layoutCtrl.setVisibility(View.VISIBLE);
        }
    }
    
    /**
     * Stores the talkback object and the channel whose audio is already on, -1 for none. The
     * listener resets the talkback icon on every callback, whatever ret and nStatus are.
     */
    public void setTalkBack(TalkBack talkBack, int nVolumeFlag) {
        m_TalkBack = talkBack;
        m_nVolumeNum = nVolumeFlag;
        
        m_TalkBack.setTalkBackListener(new TalkBack.TalkBackListener() {
            @Override
            public void onTalkBackCallBack(int ret, int nStatus) {
                m_btnTalkBack.setBackgroundResource(R.drawable.video_talkback_close);
            }
        });
    } 
    
    public int getVolumeNum() {
        return m_nVolumeNum;
    }
    
    public void setStuctSingleDevList(List<StructSingleDev> deviceList) {
        m_listStructSingleDev = deviceList;
    }
    
    /**
     * Cancels the previous toast first, so repeated taps show only the latest tip instead of
     * queuing them.
     */
    private void showToastTips(int nResId){
        if (m_toast != null) {
            m_toast.cancel();
        }
        m_toast = Toast.makeText(getActivity(), getString(nResId), Toast.LENGTH_SHORT);
        m_toast.show();
    }
    
    /**
     * TimerTast 类
     *
     */
    public class TimeTast extends TimerTask {
        /**
         * The channel whose slot, m_s32Num % 4, is allowed to start playback again when the task
         * runs.
         */
        int m_s32Num = 0;
        
        public TimeTast(int s32Num) {
            m_s32Num = s32Num;
        }

        @Override
        public void run() {
            // Channel 5 re-enables slot 1, the same flag that onClickView cleared when that
            // channel started playing.
            m_bisCanOpenVideo[m_s32Num % 4] = true;
        }
    }
}
