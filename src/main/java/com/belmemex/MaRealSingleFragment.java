/*
 * Shows a pager of live video views, one page per RealView, with controls for camera movement,
 * recording, screenshots, audio and two-way talk on the page in view. The host calls setReal, and
 * optionally setSelect, setLandScape and setTalkBack, before the fragment's views are created.
 * onActivityCreated builds the pager and fills its page list on a background thread, and a message
 * to the handler then attaches the adapter and jumps to the chosen page. Each page change stops
 * playback and recording on the page being left, then swaps view borders after a delay. The flag
 * m_bisCanOpenVideo limits playback to one start at a time, and the tap, page-change, timer and
 * stopVideo paths share it.
 */
package com.belmemex;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.graphics.Color;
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
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class MaRealSingleFragment extends Fragment
{
    private final String TAG = "SmartMonitor_" + this.getClass().getSimpleName();
    private LinearLayout m_layoutVideo;
    private LinearLayout m_layoutCtrl;
    private FrameLayout m_layoutArrow;
    private RelativeLayout m_layoutTools;

    private Button m_btnArrow;
    private Button m_btnRecord;
    private Button m_btnVolume;
    private Button m_btnTalkBack;
    private Button m_btnTools;
    private Button m_btnSelect;

    /**
     * Supplied by the host through setReal. It must be set before onCreateView, which reads its
     * length, and every index stored in this class is an index into it.
     */
    private RealView[] m_realView = null;
    /**
     * Page to jump to once the pager is filled; -1 means no jump is pending. onPageSelected reads
     * it to tell that jump apart from a user swipe.
     */
    private int m_s32FirstSelect = -1;
    /**
     * Index of the page in view. Every control acts on m_realView at this index.
     */
    private int m_s32Select = 0;
    private boolean m_bIsLandScape = false;
    /**
     * Index of the view whose audio was opened from the volume button, or -1 when none is open.
     * Talkback is refused while this is not -1.
     */
    private int m_s32VolumeNum = -1;

    /**
     * Pager pages. They are the RealView objects themselves, added by ThreadAdd in array order.
     */
    private List<View> m_listViews;
    private AdapterViewPager m_adapterViewPager;
    private ViewPager m_viewPager;
    /**
     * Stays null if the reflective swap in onActivityCreated fails, so every use of it is
     * null-checked.
     */
    private FixedSpeedScroller m_fixedSpeedScroller;

    private TextView m_tvAbout;
    private GridView m_gridView;
    private AdapterVideo m_adapterVideo;
    private List<StructSingleDev> m_listStructSingleDev;

    private Toast m_toast;
    private TalkBack m_talkBack;

    /**
     * Gate for starting playback. onClickView clears it when it starts a view. It is set again by
     * a page change, by stopVideo, or 500 ms after a stop. Volatile because the Timer thread
     * writes it.
     */
    private volatile boolean m_bisCanOpenVideo = true;

    /**
     * Created when the fragment object is built, so it is bound to that thread's looper.
     * Background threads post here so that UI changes happen on that thread.
     */
    Handler m_handler = new Handler()
    {
        @Override
        public void handleMessage(Message msg)
        {
            super.handleMessage(msg);
            // Sent by DisappearThread: arg1 is the page left, which gets a border again, and arg2
            // is the new page, whose border is hidden. This matches setReal, where only the
            // selected view has no border.
            if (1 == msg.what)
            {
                m_realView[msg.arg1].setShowBorder(true);
                m_realView[msg.arg2].setShowBorder(false);
            }
            else
            {
                // Any other message comes from ThreadAdd once the page list is full. The adapter
                // is attached only then, so getCount never sees a half-filled list.
                m_viewPager.setAdapter(m_adapterViewPager);
                m_viewPager.setCurrentItem(m_s32FirstSelect);
                // Also cleared here because the pager does not report a change to the page it is
                // already on. For example, setSelect(0) raises no onPageSelected, which would
                // leave the jump flag set.
                m_s32FirstSelect = -1;
            }
        }
    };


    /**
     * 添加对应视图
     */
    class ThreadAdd extends Thread
    {
        /**
         * Fills m_listViews off the UI thread, then sends an empty message (what 0) so the handler
         * attaches the adapter.
         */
        public void run()
        {
            for (int j = 0; j < m_realView.length; j++)
            {
                m_listViews.add(m_realView[j]);
            }
            m_handler.sendMessage(new Message());
        }
    }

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
        View layout = inflater.inflate(R.layout.fregment_ma_real, container, false);

        m_layoutVideo = (LinearLayout)layout.findViewById(R.id.layout_video);
        m_layoutCtrl = (LinearLayout)layout.findViewById(R.id.layout_ctrl);
        m_layoutArrow = (FrameLayout)layout.findViewById(R.id.layout_arrow);
        m_layoutTools = (RelativeLayout)layout.findViewById(R.id.layout_tool);

        m_tvAbout = (TextView)layout.findViewById(R.id.tv_about);

        m_gridView = (GridView)layout.findViewById(R.id.gv_ch);
        m_gridView.setSelector(new ColorDrawable(Color.TRANSPARENT));
        // The grid gets one cell per RealView, so setReal must have been called by now.
        m_adapterVideo = new AdapterVideo(getActivity(), m_realView.length);
        m_gridView.setAdapter(m_adapterVideo);

        return layout;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState)
    {
        super.onActivityCreated(savedInstanceState);
        Log.d(TAG, "onActivityCreated");
        InitListener();

        // InitListener runs first and finds its buttons through the activity, so the inflated
        // layout must already be attached.
        m_listViews = new ArrayList<View>();
        m_viewPager = new ViewPager(getActivity());
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
        m_viewPager.setLayoutParams(lp);
        m_adapterViewPager = new AdapterViewPager();

        m_layoutVideo.addView(m_viewPager);

        // Replace the pager's scroller so the page switch duration can be adjusted
        try
        {
            // ViewPager keeps its scroller in the private field mScroller. Replacing it lets the
            // page-switch duration be set through setmDuration. If reflection fails, the stack
            // trace is printed and the default scroller is kept.
            Field mScroller = ViewPager.class.getDeclaredField("mScroller");
            mScroller.setAccessible(true);
            m_fixedSpeedScroller = new FixedSpeedScroller(
                    m_viewPager.getContext(), new AccelerateInterpolator());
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
                m_adapterVideo.setSelect(arg0);
                m_adapterVideo.notifyDataSetChanged();

                // When m_s32FirstSelect is -1 the change came from the user, so playback and any
                // recording on the page being left are stopped, and the gate reopens for the new
                // page. The initial jump only clears the flag and leaves the old page untouched.
                int s32Previous = m_s32Select;
                if (-1 == m_s32FirstSelect)
                {
                    if (m_realView[m_s32Select].isPlay())
                    {
                        m_realView[m_s32Select].stopPlayReal();
                        if (m_realView[m_s32Select].isRecord())
                        {
                            m_realView[m_s32Select].stopRecordVideo();
                            m_btnRecord.setBackgroundResource(R.drawable.video_replay_close);
                        }
                    }
                    m_bisCanOpenVideo = true;
                }
                else
                {
                    m_s32FirstSelect = -1;
                }
                // m_s32Select is updated only after the old page is stopped, since the stop code
                // above reads it.
                m_s32Select = arg0;
                int s32Next = m_s32Select;
                m_realView[m_s32Select].refresh();

                // Only the volume icon is reset here. m_s32VolumeNum keeps its value.
                m_btnVolume.setBackgroundResource(R.drawable.video_volume_open);
                // Borders swap about 500 ms later, through DisappearThread and the handler.
                new Thread(new DisappearThread(s32Previous, s32Next)).start();
            }

            @Override
            public void onPageScrolled(int arg0, float arg1, int arg2)
            {
            }

            @Override
            public void onPageScrollStateChanged(int arg0)
            {
            }
        });
        // Applies the orientation stored by setLandScape before the views existed.
        setLandScapeNow(m_bIsLandScape);
        new ThreadAdd().start();
    }

    /**
     * Records the page to open first. It must be called before the ThreadAdd message reaches the
     * handler.
     */
    public void setSelect(int s32Select)
    {
        this.m_s32FirstSelect = s32Select;
    }

    /**
     * Shows a border on every view except index 0, matching a first selection of 0. An empty array
     * makes no changes.
     */
    public void setReal(RealView[] realView)
    {
        this.m_realView = realView;
        if (0 != m_realView.length)
        {
            for (int i = 0; i < m_realView.length; i++)
            {
                if (0 == i)
                {
                    m_realView[i].setShowBorder(false);
                }
                else
                {
                    m_realView[i].setShowBorder(true);
                }
            }
        }
    }

    /**
     * Only returns the current page index. It stops nothing.
     */
    public int setStop()
    {
        return m_s32Select;
    }

    /**
     * Waits 500 ms off the UI thread, then sends a what=1 message carrying the previous and next
     * indices for the border swap.
     */
    public class DisappearThread implements Runnable
    {
        int m_s32Previous;
        int m_s32Next;

        public DisappearThread(int s32Previous, int s32Next)
        {
            m_s32Previous = s32Previous;
            m_s32Next = s32Next;
        }

        @Override
        public void run()
        {
            try
            {
                Thread.sleep(500);
                Message msg = new Message();
                msg.what = 1;
                msg.arg1 = m_s32Previous;
                msg.arg2 = m_s32Next;
                m_handler.sendMessage(msg);
            }
            catch (InterruptedException e)
            {
                e.printStackTrace();
            }
        }
    }

    /**
     * Pages are the list's views themselves. The object returned for a position is the view that
     * was added, so isViewFromObject compares by identity.
     */
    private class AdapterViewPager extends PagerAdapter
    {

        @Override
        public void destroyItem(View arg0, int arg1, Object arg2)
        {
            ((ViewPager)arg0).removeView(m_listViews.get(arg1));
        }

        @Override
        public void finishUpdate(View arg0)
        {

        }

        @Override
        public int getCount()
        {
            return m_listViews.size();
        }

        @Override
        public Object instantiateItem(View arg0, int arg1)
        {

            ((ViewPager)arg0).addView(m_listViews.get(arg1), 0);
            // Returning the view itself is what makes the identity check in isViewFromObject work.
            return m_listViews.get(arg1);
        }

        @Override
        public boolean isViewFromObject(View arg0, Object arg1)
        {
            return arg0 == arg1;
        }

        @Override
        public void restoreState(Parcelable arg0, ClassLoader arg1)
        {
        }

        @Override
        public Parcelable saveState()
        {
            // Saves nothing, so the pager keeps no page state across recreation.
            return null;
        }

        @Override
        public void startUpdate(View arg0)
        {
        }
    }

    /**
     * Toggles playback of the given view. A playing view is stopped, along with any recording, and
     * the gate reopens 500 ms later. A stopped view starts only if the gate is open, so repeated
     * taps cannot start it twice while a start is pending. typeID is not read.
     */
    void onClickView(int typeID, int s32Index)
    {
        if (m_realView[s32Index].isPlay())
        {
            m_realView[s32Index].stopPlayReal();
            if (m_realView[s32Index].isRecord())
            {
                m_realView[s32Index].stopRecordVideo();
                m_btnRecord.setBackgroundResource(R.drawable.video_replay_close);
            }
            // The timer cancels itself after its single run, so its thread ends.
            final Timer timer = new Timer();
            TimerTask task = new TimerTask()
            {
                @Override
                public void run()
                {
                    m_bisCanOpenVideo = true;
                    timer.cancel();
                }
            };
            timer.schedule(task, 500);
        }
        else
        {
            if (m_bisCanOpenVideo)
            {
                playThread(s32Index);
                m_bisCanOpenVideo = false;
            }

        }
    }

    /**
     * Runs startRealPlay in the background so that stream setup does not block the UI thread.
     * executeOnExecutor needs API 11, which the lint suppression covers.
     */
    @SuppressLint("NewApi")
    public void playThread(int s32Index)
    {
        LogUtil.d("playThread()");
        final int num = s32Index;
        AsyncTask<Object, Object, Object> asyncTask = new AsyncTask<Object, Object, Object>()
        {
            protected Object doInBackground(Object... arg0)
            {
                m_realView[num].startRealPlay();
                return null;
            }
        };
        // The thread-pool executor lets this start run alongside other AsyncTasks instead of
        // queuing behind them on the serial default.
        asyncTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    /**
     * Wires the camera-movement buttons with a touch listener and the other controls with a click
     * listener. It looks the buttons up through the activity, so it depends on the fragment's
     * layout being attached.
     */
    private void InitListener()
    {
        View.OnTouchListener touch = new View.OnTouchListener()
        {
            @Override
            public boolean onTouch(View view, MotionEvent event)
            {
                // On press, the button id is mapped to a code and sent to the current view; on
                // release, 0 is sent.
                if (event.getAction() == MotionEvent.ACTION_DOWN)
                {
                    LogUtil.d("MotionEvent.ACTION_DOWN");
                    // PTZ command code sent to the device
                    int s32Code = 1;
                    int s32Id = view.getId();
                    switch (s32Id)
                    {
                        case R.id.btn_circleUp:
                            s32Code = 3;
                            break;
                        case R.id.btn_circleDown:
                            s32Code = 4;
                            break;
                        // Left has no assignment, so it sends the initial value, 1.
                        case R.id.btn_circleLeft:
                            break;
                        case R.id.btn_circleRight:
                            s32Code = 2;
                            break;
                        case R.id.btn_circleCenter:
                            s32Code = 19;
                            break;
                        case R.id.btn_zoomBig:
                            s32Code = 39;
                            break;
                        case R.id.btn_zoomSmall:
                            s32Code = 40;
                            break;
                        // A touch from any other view id sends 0.
                        default:
                            s32Code = 0;
                            break;
                    }
                    m_realView[m_s32Select].setPtz(s32Code);
                    m_realView[m_s32Select].setPtz(s32Code);
                }
                else if (event.getAction() == MotionEvent.ACTION_UP)
                {
                    LogUtil.d("MotionEvent.ACTION_UP");
                    m_realView[m_s32Select].setPtz(0);
                    m_realView[m_s32Select].setPtz(0);
                }
                // Returning false leaves the event unconsumed, so the button's own press handling
                // still runs.
                return false;
            }
        };
        ButtonUtil.setButtonListener(getActivity(), R.id.btn_circleUp, touch);
        ButtonUtil.setButtonListener(getActivity(), R.id.btn_circleDown, touch);
        ButtonUtil.setButtonListener(getActivity(), R.id.btn_circleLeft, touch);
        ButtonUtil.setButtonListener(getActivity(), R.id.btn_circleRight, touch);
        ButtonUtil.setButtonListener(getActivity(), R.id.btn_zoomBig, touch);
        ButtonUtil.setButtonListener(getActivity(), R.id.btn_zoomSmall, touch);
        View.OnClickListener click = new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                switch (v.getId())
                {
                    case R.id.btn_arrow:
                        // The movement pad, the tools panel and the channel grid are mutually
                        // exclusive: opening one hides the other two. Each toggle button's
                        // selected state mirrors its panel's visibility.
                        if (m_btnArrow.isSelected())
                        {
                            m_layoutArrow.setVisibility(View.INVISIBLE);
                            m_btnArrow.setSelected(false);
                            m_btnArrow.setBackgroundResource(R.drawable.video_ctrl);
                        }
                        else
                        {
                            if (m_btnSelect.isSelected())
                            {
                                m_gridView.setVisibility(View.INVISIBLE);
                                m_btnSelect.setSelected(false);
                                m_btnSelect.setBackgroundResource(R.drawable.video_select);
                            }
                            if (m_btnTools.isSelected())
                            {
                                m_layoutTools.setVisibility(View.INVISIBLE);
                                m_btnTools.setSelected(false);
                                m_btnTools.setBackgroundResource(R.drawable.video_tools);
                            }
                            setAnimation(m_layoutArrow, R.anim.fade_into);
                            m_layoutArrow.setVisibility(View.VISIBLE);
                            m_btnArrow.setSelected(true);
                            m_btnArrow.setBackgroundResource(R.drawable.video_ctrl_sel);
                        }
                        break;
                    case R.id.btn_record:
                        Log.d(TAG, "Taking Video");
                        if (!m_realView[m_s32Select].isRecord())
                        {
                            // startRecordVideo returns 0 on success. On any other value the icon
                            // stays unchanged, so a failed start does not look like recording.
                            if (0 == m_realView[m_s32Select].startRecordVideo())
                            {
                                m_btnRecord.setBackgroundResource(R.drawable.video_replay_close_sel);
                            }
                        }
                        else
                        {
                            m_realView[m_s32Select].stopRecordVideo();
                            m_btnRecord.setBackgroundResource(R.drawable.video_replay_close);
                        }
                        break;
                    case R.id.btn_shotScreen:
                        m_realView[m_s32Select].shotScreen();
                        break;
                    case R.id.btn_volume:
                        // Audio is toggled only while talkback is idle; otherwise a tip is shown.
                        // The button icon changes only when openAudio or closeAudio reports
                        // success.
                        if (!m_talkBack.isPlay())
                        {
                            if (!m_realView[m_s32Select].isAudio())
                            {
                                if (m_realView[m_s32Select].openAudio())
                                {
                                    m_btnVolume.setBackgroundResource(R.xml.video_volume_close_selector);
                                    // Remembers which view has audio open, which blocks talkback
                                    // until it is closed.
                                    m_s32VolumeNum = m_s32Select;
                                }
                            }
                            else
                            {
                                if (m_realView[m_s32Select].closeAudio())
                                {
                                    m_btnVolume.setBackgroundResource(R.xml.video_volume_open_selector);
                                    m_s32VolumeNum = -1;
                                }
                            }
                        }
                        else
                        {
                            showToastTips(R.string.real_close_talkback);
                        }
                        break;
                    case R.id.btn_talkBack:
                        Log.d(TAG, "TalkBack Click");
                        // Talkback starts only when no view has audio open (m_s32VolumeNum is -1),
                        // so audio and talkback never run together from these buttons.
                        if (-1 == m_s32VolumeNum)
                        {
                            if (!m_talkBack.isPlay())
                            {
                                // Talkback is pointed at the logged-in device id before play is
                                // called.
                                StructNetInfo stuctNetInfo = new StructNetInfo();
                                stuctNetInfo.setDid(MaApplication.getLoginDid());
                                m_talkBack.setNetInfo(stuctNetInfo);
                                if (m_talkBack.play())
                                {
                                    m_btnTalkBack.setBackgroundResource(R.drawable.video_talkback_open);
                                }
                            }
                            else
                            {
                                if (m_talkBack.stop())
                                {
                                    m_btnTalkBack.setBackgroundResource(R.drawable.video_talkback_close);
                                }
                            }
                        }
                        else
                        {
                            showToastTips(R.string.all_no_permiss);
                        }
                        break;
                    case R.id.btn_tools:
                        if (m_btnTools.isSelected())
                        {
                            m_layoutTools.setVisibility(View.INVISIBLE);
                            m_btnTools.setSelected(false);
                            m_btnTools.setBackgroundResource(R.drawable.video_tools);
                        }
                        else
                        {
                            if (m_btnSelect.isSelected())
                            {
                                m_gridView.setVisibility(View.INVISIBLE);
                                m_btnSelect.setSelected(false);
                                m_btnSelect.setBackgroundResource(R.drawable.video_select);
                            }
                            if (m_btnArrow.isSelected())
                            {
                                m_layoutArrow.setVisibility(View.INVISIBLE);
                                m_btnArrow.setSelected(false);
                                m_btnArrow.setBackgroundResource(R.drawable.video_ctrl);
                            }
                            setAnimation(m_layoutTools, R.anim.fade_into);
                            m_layoutTools.setVisibility(View.VISIBLE);
                            m_btnTools.setSelected(true);
                            m_btnTools.setBackgroundResource(R.drawable.video_tools_sel);
                        }
                        break;
                    case R.id.btn_select:
                        if (m_btnSelect.isSelected())
                        {
                            m_gridView.setVisibility(View.INVISIBLE);
                            m_btnSelect.setSelected(false);
                            // With the grid hidden, page switches take 300 ms; with it shown, 800
                            // ms (set below). Both changes are skipped if the scroller swap
                            // failed.
                            if (null != m_fixedSpeedScroller)
                            {
                                m_fixedSpeedScroller.setmDuration(300);
                            }
                            m_btnSelect.setBackgroundResource(R.drawable.video_select);
                        }
                        else
                        {
                            if (m_btnArrow.isSelected())
                            {
                                m_layoutArrow.setVisibility(View.INVISIBLE);
                                m_btnArrow.setSelected(false);
                                m_btnArrow.setBackgroundResource(R.drawable.video_ctrl);
                            }
                            if (m_btnTools.isSelected())
                            {
                                m_layoutTools.setVisibility(View.INVISIBLE);
                                m_btnTools.setSelected(false);
                                m_btnTools.setBackgroundResource(R.drawable.video_tools);
                            }
                            setAnimation(m_gridView, R.anim.fade_into);
                            m_gridView.setVisibility(View.VISIBLE);
                            m_btnSelect.setSelected(true);
                            m_btnSelect.setBackgroundResource(R.drawable.video_select_sel);
                            if (null != m_fixedSpeedScroller)
                            {
                                m_fixedSpeedScroller.setmDuration(800);
                            }
                        }
                        break;
                }
            }
        };
        // setButtonListener returns the button it wires, and these fields keep those buttons for
        // the icon and selected-state updates.
        m_btnArrow = ButtonUtil.setButtonListener(getActivity(), R.id.btn_arrow, click);
        m_btnTools = ButtonUtil.setButtonListener(getActivity(), R.id.btn_tools, click);
        m_btnRecord = ButtonUtil.setButtonListener(getActivity(), R.id.btn_record, click);
        m_btnSelect = ButtonUtil.setButtonListener(getActivity(), R.id.btn_select, click);
        ButtonUtil.setButtonListener(getActivity(), R.id.btn_shotScreen, click);
        m_btnVolume = ButtonUtil.setButtonListener(getActivity(), R.id.btn_volume, click);
        m_btnTalkBack = ButtonUtil.setButtonListener(getActivity(), R.id.btn_talkBack, click);
        // Tapping a grid cell marks it and moves the pager, and onPageSelected then handles
        // stopping the old page and the borders.
        m_gridView.setOnItemClickListener(new AdapterView.OnItemClickListener()
        {
            @Override
            public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
                                    long arg3)
            {
                m_adapterVideo.setSelect(arg2);
                m_adapterVideo.notifyDataSetChanged();
                m_viewPager.setCurrentItem(arg2);
            }
        });
    }

    /**
     * Loads the animation resource and starts it on the view. Callers make the view visible right
     * after.
     */
    private void setAnimation(View view, int s32AnimationId)
    {
        Animation animation = AnimationUtils.loadAnimation(getActivity(), s32AnimationId);
        view.startAnimation(animation);
    }

    @Override
    public void onDestroyView()
    {
        LogUtil.d("onDestroyView()");
        // Removes the RealViews from the pager so they can be added to another parent, since a
        // view may have only one parent.
        m_viewPager.removeAllViewsInLayout();
        super.onDestroyView();
    }

    /**
     * Only stores the flag. It is applied in onActivityCreated, and setLandScapeNow applies it at
     * once.
     */
    public void setLandScape(boolean bIsLandScape)
    {
        this.m_bIsLandScape = bIsLandScape;
    }

    /**
     * Needs setReal and onActivityCreated to have run. It stops the current view and any
     * recording, then reopens the gate.
     */
    public void stopVideo()
    {
        m_realView[m_s32Select].stopPlayReal();
        if (m_realView[m_s32Select].isRecord())
        {
            m_realView[m_s32Select].stopRecordVideo();
            m_btnRecord.setBackgroundResource(R.drawable.video_replay_close);
        }
        m_bisCanOpenVideo = true;
    }

    /**
     * GONE rather than INVISIBLE, so in landscape the control row takes no space.
     */
    public void setLandScapeNow(boolean bIsLandScape)
    {
        if (bIsLandScape)
        {
            m_layoutCtrl.setVisibility(View.GONE);
        }
        else
        {
            m_layoutCtrl.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Must be called before the volume or talkback buttons are used, since both read m_talkBack.
     * The volume index passed in seeds the audio-versus-talkback rule.
     */
    public void setTalkBack(TalkBack talkBack, int s32VolumeNum)
    {
        this.m_talkBack = talkBack;
        this.m_s32VolumeNum = s32VolumeNum;
        m_talkBack.setTalkBackListener(new TalkBack.TalkBackListener()
        {
            @Override
            public void onTalkBackCallBack(int s32Type, int result)
            {
                // Any talkback callback, whatever its type or result, resets the button to its
                // closed icon.
                m_btnTalkBack.setBackgroundResource(R.drawable.video_talkback_close);
            }
        });
    }

    /**
     * Returns the index of the view with open audio, or -1 when none is open.
     */
    public int getVolumeNum()
    {
        return m_s32VolumeNum;
    }

    public void setStuctSingleDevList(List<StructSingleDev> listStructSingleDev)
    {
        this.m_listStructSingleDev = listStructSingleDev;
    }

    /**
     * Cancels the previous tip first, so repeated taps replace the toast instead of queuing more.
     */
    private void showToastTips(int resID)
    {
        if (null != m_toast)
        {
            m_toast.cancel();
        }
        m_toast = Toast.makeText(getActivity(), getString(resID), Toast.LENGTH_SHORT);
        m_toast.show();
    }

}
