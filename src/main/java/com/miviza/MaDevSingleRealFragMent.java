/*
 * Shows a set of RealView video windows, one per page of a ViewPager, and sends playback, audio,
 * talkback, recording, snapshot and PTZ commands to the selected window. The host calls setReal,
 * and optionally setSelect, before onActivityCreated. That method builds the pager, replaces its
 * scroller through reflection and starts ThreadAdd, which fills m_listViews and posts "Add" to
 * m_handler; the handler then attaches the adapter and jumps to the first page. After the initial
 * selection, a page change stops the old window if it is playing; 500 ms later a "Change" message
 * swaps borders and starts the new one. m_bIsCanOpenVideo allows one start until a stop resets it,
 * and m_s32VolumeNum records which window has audio, so audio and talkback are not left on
 * together.
 */
package com.miviza;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.os.AsyncTask;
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

import com.android.FixedSpeedScroller;
import com.belmemex.R;
import com.permissions.state.management.CheckAudioPermission;
import com.tech.custom.CallBackResultListener;
import com.tech.custom.CustomDialog;
import com.tech.struct.StructNetInfo;
import com.tech.util.LogUtil;
import com.view.RealView;
import com.view.TalkBack;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

public class MaDevSingleRealFragMent extends Fragment
{
    private final String TAG = "SmartMonitor_" + this.getClass().getSimpleName();

    /**
     * Set by setReal and shared by index with m_listViews; every index below (m_s32Select,
     * m_s32VolumeNum, message args) points into this array.
     */
    private RealView[] m_realView = null;
    /**
     * -1 means no window has audio open; clickAudio and clickTalkBack keep this in step with the
     * audio state.
     */
    private int m_s32VolumeNum = -1; // 正在播放声音的视图号
    /**
     * Holds the window to show first until the first onPageSelected after the adapter is attached
     * clears it back to -1; while it is not -1, that page change does not stop the previous
     * window.
     */
    private int m_s32FirstSelect = -1;
    private int m_s32Select = 0; // 选中窗口

    private TalkBack m_talkBack;
    private LinearLayout m_layoutVideo;
    private ScrollViewPager m_viewPager;
    private AdapterViewPager m_adapterViewPager;
    private List<View> m_listViews;
    /**
     * Gate so a window is started only once: set false when playThread is launched, and reset to
     * true by stopVideo, by a page change that stops the old window, and by onActivityCreated.
     */
    private boolean m_bIsCanOpenVideo = true;
    private boolean m_bIsPtzCtrl = false;
    /**
     * Read by m_handler so that "Add" or "Change" messages arriving after onDestroyView are
     * ignored.
     */
    private boolean m_bIsViewCreated = false;
    private int m_s32PlayType;
    private boolean m_bIsLandScape = false;
    private CallBackResultListener m_callBackResultListener;
    private FixedSpeedScroller m_FixedSpeedScroller;
    private String m_strDid;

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
        View view = inflater.inflate(R.layout.fregment_ma_single_video, container, false);
        m_layoutVideo = (LinearLayout) view.findViewById(R.id.layout_video);
        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState)
    {
        super.onActivityCreated(savedInstanceState);
        Log.d(TAG, "onActivityCreated");
        // The setup steps that follow need setReal to have been called already, because ThreadAdd
        // and onPageSelected index m_realView directly.
        m_listViews = new ArrayList<>();
        /** Add View Pager **/
        m_viewPager = new ScrollViewPager(getActivity());
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        m_viewPager.setLayoutParams(params);
        m_adapterViewPager = new AdapterViewPager();
        m_layoutVideo.addView(m_viewPager);

        // 设置ViewPager动画滑动速度
        try
        {
            // Replaces ViewPager's private mScroller with a FixedSpeedScroller to control the page
            // animation; if the field is missing or inaccessible, the exception is only printed
            // and the default scroller stays.
            Field mScroller;
            mScroller = ViewPager.class.getDeclaredField("mScroller");
            mScroller.setAccessible(true);
            m_FixedSpeedScroller = new FixedSpeedScroller(m_viewPager.getContext(),
                    new AccelerateInterpolator());
            mScroller.set(m_viewPager, m_FixedSpeedScroller);
        } catch (Exception e)
        {
            e.printStackTrace();
        }

        m_viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener()
        {
            @Override
            public void onPageScrolled(int arg0, float arg1, int arg2)
            {
            }

            @Override
            public void onPageSelected(int position)
            {
                int previous = m_s32Select;
                // 第一次选中不进行关窗操作
                if (m_s32FirstSelect == -1)
                {
                    // 取消选中时，如果正在播放则关闭窗口
                    if (m_realView[m_s32Select].isPlay())
                    {
                        m_realView[m_s32Select].stopPlayReal();
                        closeAudioIcon();
                    }
                    m_bIsCanOpenVideo = true;
                } else
                {
                    m_s32FirstSelect = -1;
                }

                // Maps the pager position onto a window index; with 4 windows, position 201 gives
                // 201 % 4 = 1. With 1 or 2 windows, position is already below the length, so the
                // modulo leaves it unchanged.
                switch (m_realView.length)
                {
                    case 1:
                    case 2:
                        m_s32Select = position % m_realView.length;
                        break;
                    default:
                        m_s32Select = position % m_realView.length;
                        break;
                }

                int next = m_s32Select;
                // 选中视图窗口
                m_realView[m_s32Select].refresh();
                // 显示窗口框动画
                new Thread(new DisappearThread(previous, next)).start();

            }

            @Override
            public void onPageScrollStateChanged(int arg0)
            {
            }
        });

        m_bIsViewCreated = true;
        // The window list is filled off the calling thread; the adapter is attached only when the
        // resulting "Add" message is handled, so getCount sees the full list.
        new ThreadAdd().start();
        m_bIsCanOpenVideo = true;
    }

    /** 设置回调接口 **/
    public void setCallBackListener(CallBackResultListener callBackListener)
    {
        this.m_callBackResultListener = callBackListener;
    }

    /**
     * 设置选中的View
     *
     * @param num
     */
    public void setSelect(int num)
    {
        // Must be called before the "Add" message is handled to affect the starting page; see
        // m_handler for how the page number is derived from it.
        m_s32FirstSelect = num;
        m_s32Select = m_s32FirstSelect;
    }

    /**
     * Hides every window's border and detaches each view from any previous parent, since a View
     * can be added to only one ViewGroup and the adapter will add these views to the pager.
     */
    public void setReal(RealView[] realViews, int type)
    {
        m_s32PlayType = type;
        this.m_realView = realViews;
        for (int i = 0; i < m_realView.length; i++)
        {
            m_realView[i].setShowBorder(false);

            if (m_realView[i].getParent() != null)
            {
                ((ViewGroup) m_realView[i].getParent()).removeView(m_realView[i]);
            }
        }
    }

    /**
     * Returns the selected window index without stopping anything.
     */
    public int setStop()
    {
        return m_s32Select;
    }

    /**
     * 点击事件
     *
     * @param id
     * @param num
     */
    void onClickView(int id, int num, int type)
    {
        m_s32PlayType = type;
        boolean bIsPlay = m_realView[num].isPlay();
        if (!bIsPlay && m_bIsCanOpenVideo)
        {
            playThread(num);
            m_bIsCanOpenVideo = false;
        }
    }

    /**
     * Runs startRealPlay on an AsyncTask so the start does not block the UI thread.
     */
    public void playThread(final int s32Num)
    {
        new AsyncTask<Object, Object, Object>()
        {

            @Override
            protected Object doInBackground(Object... params)
            {
                m_realView[s32Num].startRealPlay();
                return null;
            }
        }.execute();
    }

    @Override
    public void onDestroyView()
    {
        LogUtil.d("onDestroyView()");
        // Clearing m_bIsViewCreated makes m_handler drop messages still queued from ThreadAdd or
        // DisappearThread.
        m_layoutVideo.removeAllViewsInLayout();
        m_listViews.clear();
        m_bIsViewCreated = false;
        super.onDestroyView();
    }

    public void onStopBackGroundRun()
    {
        LogUtil.d("onStopBackGroundRun()");
        m_viewPager.removeAllViewsInLayout();
        m_layoutVideo.removeAllViewsInLayout();
        m_listViews.clear();
        m_adapterViewPager = null;
    }

    public void setLandScape(boolean bIsLandScape)
    {
        this.m_bIsLandScape = bIsLandScape;
    }

    public void stopVideo()
    {
        this.m_realView[this.m_s32Select].stopPlayReal();
        // 停正在录像
        if (m_realView[this.m_s32Select].isRecord())
        {
            m_realView[this.m_s32Select].stopRecordVideo();
        }
        this.m_bIsCanOpenVideo = true;
    }

    /**
     * 设置Talk back
     */
    public void setTalkBack(TalkBack talkback, int num)
    {
        this.m_talkBack = talkback;
        this.m_s32VolumeNum = num;
        m_talkBack.setTalkBackListener(new TalkBack.TalkBackListener()
        {
            @Override
            public void onTalkBackCallBack(int state, int num)
            {
            }
        });
    }

    /**
     * 获取开启声音窗口号
     *
     * @return
     */
    public int getVolumeNum()
    {
        return this.m_s32VolumeNum;
    }

    public void setDeviceId(String strDeviceId)
    {
        m_strDid = strDeviceId;
    }

    /**
     * 开启talc back
     */
    public boolean clickTalkBack()
    {
        // -1 means no view has audio open, so talkback is simply toggled. Otherwise that
        // view's audio is closed first, because talkback and view audio are not kept on together.
        if (-1 == m_s32VolumeNum)
        {
            if (!m_talkBack.isPlay())
            {
                StructNetInfo structNet = new StructNetInfo();
                structNet.setDid(m_strDid);
                m_talkBack.setNetInfo(structNet);
                //如果有录音权限，我们就开启Talkback功能
                int nState = CheckAudioPermission.getRecordState();
                // A record state of 1 means permission is present. Otherwise a dialog is shown
                // instead of playing, and the method still returns true.
                if (nState == 1)
                    m_talkBack.play();
                else
                {
                    CustomDialog.Builder builder = new CustomDialog.Builder(getActivity());
                    builder.setTitle(R.string.recording_permissions_prompt);
                    builder.setMessage(R.string.all_permissions_prompt_content);
                    builder.setPositiveButton(R.string.all_decided, new android.content.DialogInterface.OnClickListener()
                    {
                        @Override
                        public void onClick(DialogInterface dialog, int which)
                        {
                            dialog.cancel();
                        }
                    });
                    CustomDialog dialog = builder.create();
                    dialog.show();
                }

                return true;
            } else
            {
                m_talkBack.stop();
                return false;
            }
        } else
        {
            // If the window's audio fails to close, nothing changes and the method returns false
            // with talkback off.
            if (m_realView[m_s32VolumeNum].closeAudio())
            {
                this.m_s32VolumeNum = -1;
                StructNetInfo structNet = new StructNetInfo();
                structNet.setDid(m_strDid);
                m_talkBack.setNetInfo(structNet);
                m_talkBack.play();
                return true;
            }
        }
        return false;
    }

    // 开启或者关闭声音
    public boolean clickAudio()
    {
        // The return value is true only when this call opened audio on the selected window;
        // closing audio, or any failure, returns false.
        if (!m_talkBack.isPlay())
        {
            if (!m_realView[m_s32Select].isAudio())
            {
                if (m_realView[m_s32Select].openAudio())
                {
                    this.m_s32VolumeNum = m_s32Select;
                    return true;
                } else
                {
                    return false;
                }
            } else
            {
                if (m_realView[m_s32Select].closeAudio())
                {
                    this.m_s32VolumeNum = -1;
                    return false;
                } else
                {
                    return false;
                }
            }
        } else
        {
            // Talkback is stopped before audio is opened, so both are not on at once. If the
            // selected window already has audio, only talkback stops and false is returned.
            if (null != m_talkBack)
                m_talkBack.stop();
            if (!m_realView[m_s32Select].isAudio())
            {
                if (m_realView[m_s32Select].openAudio())
                {
                    this.m_s32VolumeNum = m_s32Select;
                    return true;
                } else
                {
                    return false;
                }
            }
        }
        return false;
    }

    /**
     * Notifies the host through the callback with the "CloseAudioIcon" tag; with no listener set,
     * it does nothing.
     */
    public void closeAudioIcon()
    {
        if (null != m_callBackResultListener)
            m_callBackResultListener.onResultCallBack(0, 0, "CloseAudioIcon");
    }

    public void closeTalkbackIcon()
    {
        if (null != m_callBackResultListener)
            m_callBackResultListener.onResultCallBack(0, 0, "CloseTalkbackIcon");
    }

    public void shotSreen()
    {
        m_realView[m_s32Select].shotScreen();
    }

    /**
     * Returns whether recording is now running: true only when startRecordVideo returns 0, and
     * false after stopping.
     */
    public boolean recordVideo()
    {
        if (!m_realView[m_s32Select].isRecord())
        {
            // 开始录像
            return (m_realView[m_s32Select].startRecordVideo() == 0) ? true : false;
        } else
        {
            m_realView[m_s32Select].stopRecordVideo();
            return false;
        }
    }

    /**
     * Flips m_bIsPtzCtrl on every call, whatever nType is, and passes nType and nValue to every
     * window. While nType is true, the pager ignores swipes so drag gestures can steer the camera.
     */
    public boolean setPtzCtrl(boolean nType, int nValue)
    {
        m_bIsPtzCtrl = !m_bIsPtzCtrl;
        for (int i = 0; i < m_realView.length; i++)
            m_realView[i].setPtzCtrl(nType, nValue);

        if (null != m_viewPager)
            m_viewPager.setIsCanScroll(!nType);

        // 打开云台控制
        return m_bIsPtzCtrl;
    }

    /**
     * Sends a PTZ value to the selected window only and leaves m_bIsPtzCtrl unchanged.
     */
    public boolean setPtzCtrl(int nValue)
    {
        m_realView[m_s32Select].setPtz(nValue);
        return m_bIsPtzCtrl;
    }


    private class AdapterViewPager extends PagerAdapter
    {
        public AdapterViewPager()
        {
        }

        @Override
        public int getCount()
        {
            int num = m_listViews.size();
            // With 1 or 2 windows the pager has exactly that many pages. Otherwise it reports
            // Integer.MAX_VALUE pages, and positions wrap by modulo so swiping seems endless.
            return (num == 1 || num == 2) ? m_listViews.size() : Integer.MAX_VALUE;
        }


        @Override
        public void destroyItem(ViewGroup container, int position, Object object)
        {
        }

        @Override
        public void finishUpdate(View container)
        {
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position)
        {

            // The same few views serve many positions, so a view is detached from whatever parent
            // holds it before being added again.
            if (m_listViews.get(position % m_listViews.size()).getParent() != null)
                ((ViewGroup) m_listViews.get(position % m_listViews.size()).getParent()).removeView(m_listViews.get(position % m_listViews.size()));

            ((ViewPager) container).addView(m_listViews.get(position
                    % m_listViews.size()), 0);

            return m_listViews.get(position % m_listViews.size());
        }

        @Override
        public boolean isViewFromObject(View arg0, Object arg1)
        {
            // Identity comparison works because instantiateItem returns the page view itself as
            // the key object.
            return arg0 == arg1;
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
        public void startUpdate(View container)
        {
        }
    }

    public class ScrollViewPager extends ViewPager
    {
        private boolean m_bIsCanScroll = true;

        public ScrollViewPager(Context context)
        {
            super(context);
        }

        public ScrollViewPager(Context context, AttributeSet attrs)
        {
            super(context, attrs);
        }

        public void setIsCanScroll(boolean bIsCanScroll)
        {
            this.m_bIsCanScroll = bIsCanScroll;
        }

        @Override
        public void scrollTo(int x, int y)
        {
            super.scrollTo(x, y);
        }

        @Override
        public boolean onTouchEvent(MotionEvent ev)
        {
            // When scrolling is disabled, touches are neither intercepted nor handled, so swipes
            // do not change pages; setCurrentItem still moves the pager from code.
            if (m_bIsCanScroll)
                return super.onTouchEvent(ev);
            return false;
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
        public boolean onInterceptTouchEvent(MotionEvent ev)
        {
            if (m_bIsCanScroll)
                return super.onInterceptTouchEvent(ev);
            return false;
        }

    }

    /**
     * A no-argument Handler uses the Looper of the thread that creates the fragment, so work
     * posted from ThreadAdd and DisappearThread runs there.
     */
    Handler m_handler = new Handler()
    {
        @Override
        public void handleMessage(Message msg)
        {
            super.handleMessage(msg);
            if (m_bIsViewCreated)
            {
                if (msg.obj == null)
                    return;
                String str = (String) msg.obj;
                if (str.equals("Add"))
                {
                    m_viewPager.setAdapter(m_adapterViewPager);
                    int s32Size = m_listViews.size();
                    if (s32Size == 1 || s32Size == 2)
                    {
                        // The modulo keeps the item in range, e.g. for 2 windows and
                        // m_s32FirstSelect 1, the item is (1 + 2) % 2 = 1.
                        int s32Item = (m_s32FirstSelect + s32Size) % s32Size;
                        // No page-selected event comes for the page already current, so the flag is cleared here.
                        if (s32Item == m_viewPager.getCurrentItem())
                            m_s32FirstSelect = -1;
                        m_viewPager.setCurrentItem(s32Item);
                    } else
                        m_viewPager.setCurrentItem(s32Size * 50 + m_s32FirstSelect);
                } else if (str.equals("Change"))
                {
                    int previous = msg.arg1;
                    int next = msg.arg2;
                    // The previous window gets its border back and the new selection loses it; the
                    // new one then starts playing only if the gate is open.
                    m_realView[previous].setShowBorder(true);
                    m_realView[next].setShowBorder(false);

                    // 播放当前窗口视图
                    if (m_bIsCanOpenVideo)
                    {
                        playThread(next);
                        m_bIsCanOpenVideo = false;
                    }
                }
            }
        }
    };

    public class DisappearThread implements Runnable
    {
        int m_s32Previous;
        int m_s32Next;

        public DisappearThread(int previous, int next)
        {
            this.m_s32Previous = previous;
            this.m_s32Next = next;
        }

        @Override
        public void run()
        {
            try
            {
                Thread.sleep(500);
                Message message = new Message();
                message.obj = "Change";
                // what and arg1 both carry the previous index; the handler reads only arg1 and
                // arg2.
                message.what = message.arg1 = m_s32Previous;
                message.arg2 = m_s32Next;
                m_handler.sendMessage(message);
            } catch (InterruptedException e)
            {
                e.printStackTrace();
            }
        }

    }

    class ThreadAdd extends Thread
    {

        @Override
        public void run()
        {
            // m_realView must already be set, or this loop throws on the background thread and
            // "Add" is never sent.
            for (int i = 0; i < m_realView.length; i++)
                m_listViews.add(m_realView[i]);
            Message message = new Message();
            message.obj = "Add";
            m_handler.sendMessage(message);
        }
    }

    public void setTalkBackNetInfo()
    {
    }

}
