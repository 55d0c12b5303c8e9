/*
 * Wraps a native video decoder handle from NetCore in a view that shows its output on one to four
 * ScreenShow panes, plus a play-time label and a wait spinner. The constructor opens the handle
 * and registers this view for callbacks; the changeMode methods rebuild the panes and register
 * each one with the handle. Network, audio, playback, recording and snapshot calls are passed
 * through to NetCore with the handle. Native callbacks go through a Handler to update the spinner
 * and time label. destroy removes the panes, closes the handle on a background thread and sets it
 * to 0, which turns the guarded calls into no-ops.
 */
package com.view;

import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.seldeto.api.NetCore;
import com.belmemex.MaApplication;
import com.belmemex.R;
import com.tech.struct.StructNetInfo;
import com.tech.util.ToastUtil;
import com.tech.util.ViewUtil;

import java.io.ByteArrayOutputStream;
import java.io.IOException;

//视频解码门面类。用户操作此类，来控制视频解码部分
public class FishViewEx extends VideoBaseView
{
	
	private ProgressBar m_progressBar;
	private LinearLayout m_layoutOne;
	private LinearLayout m_layoutTwo;
	private LinearLayout m_layoutThree;
	private LinearLayout m_layoutFour;
	private LinearLayout m_layoutTop;
	private LinearLayout m_layoutBottom;
	/**
	 * Time overlay added on top of the inflated layout; filled in from the callback message with
	 * code 1.
	 */
	private TextView m_tvTime;
	
	private Context m_context;
	
	private ScreenShow m_screenShowOne;
	private ScreenShow m_screenShowTwo;
	private ScreenShow m_screenShowThree;
	private ScreenShow m_screenShowFour;
	
	/**
	 * Native decoder handle from VDOpenHandle; destroy sets it to 0, and most methods check it
	 * against 0 before calling NetCore.
	 */
	private long m_s64Handle;
	/**
	 * Last mode applied by changeMode; nothing assigns it before the constructor reads it, so it
	 * starts at Java's default of 0.
	 */
	private int m_s32Mode;
	
	
	public FishViewEx(Context context)
	{
		super(context);
		
		m_context = context;
		View view = LayoutInflater.from(m_context).inflate(R.layout.view_fish_eye, (ViewGroup) null);
		// The inflated layout fills this view, and the time label added after it is drawn above
		// it.
		addView(view, new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		
		m_progressBar = (ProgressBar) view.findViewById(R.id.pb_wait);
		m_layoutOne = (LinearLayout) findViewById(R.id.layout_one);
		m_layoutTwo = (LinearLayout) findViewById(R.id.layout_two);
		m_layoutThree = (LinearLayout) findViewById(R.id.layout_three);
		m_layoutFour = (LinearLayout) findViewById(R.id.layout_four);
		m_layoutTop = (LinearLayout) findViewById(R.id.layout_top);
		m_layoutBottom = (LinearLayout) findViewById(R.id.layout_bottom);
		
		m_tvTime = new TextView(m_context);
		m_tvTime.setTextColor(Color.WHITE);
		m_tvTime.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		m_tvTime.setGravity(Gravity.BOTTOM | Gravity.LEFT);
		m_tvTime.setPadding(ViewUtil.dp2px(3), 0, 0, 0);
		
		addView(m_tvTime);
		
		// The handle must exist before the mode switch below, because each changeMode method
		// registers its panes with it; m_s32Mode is still 0 here, so the switch always runs
		// changeMode0.
		m_s64Handle = NetCore.VDOpenHandle();
		NetCore.VDSetCallBack(m_s64Handle, this);
		switch (m_s32Mode)
		{
		case 0:
			changeMode0();
			break;
		case 1:
			changeMode1();
			break;
		case 2:
			changeMode2();
			break;
		case 3:
			changeMode3();
			break;
		default:
			changeMode0();
			break;
		}
	}
	/**
	 * 函数作用： 抄送接收数据的对象
	 * @param netInfo
	 */
	public void setNetInfo(StructNetInfo netInfo)
	{
		// Sends the bytes held by netInfo's stream to the decoder with their length; an
		// IOException from getting the stream is only printed, and nothing is sent.
		try {
			ByteArrayOutputStream byteArrayOutputStream = netInfo.getByteArrayOutputStream();
			if(0 != m_s64Handle)
				NetCore.VDSetNetInfo(m_s64Handle, byteArrayOutputStream.toByteArray(), byteArrayOutputStream.size());
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * 函数作用： 抄送发送数据的对象
	 * @param s64Handle
	 */
	public void setNetManage(long s64Handle)
	{
		if(0 != m_s64Handle)
			NetCore.VDSetNetManage(m_s64Handle, s64Handle);
	}
	
	/**
	 * 函数作用： 抄送发送数据的对象
	 * @param s64Handle
	 */
	public void setNetManageAll(long s64Handle)
	{
		if(0 != m_s64Handle)
			NetCore.VDSetNetManageAll(m_s64Handle, s64Handle);
	}
	
	@Override
	public void changeMode(int mode)
	{
		// Asking for the current mode again is ignored, so the panes are not rebuilt for nothing.
		if (m_s32Mode == mode)
		{
			return;
		}
		switch (mode) {
		case 0:
			changeMode0();
			break;
		case 1:
			changeMode1();
			break;
		case 2:
			changeMode2();
			break;
		case 3:
			changeMode3();
			break;
		// Mode 4 only changes the existing first pane and does not rebuild; a value outside 0 to 4
		// changes no panes, but it is still stored in m_s32Mode below.
		case 4:
			changeMode4();
		default:
			break;
		}
		
		m_s32Mode = mode;
		// The new panes are added to the layouts, so the time label is raised again to stay
		// visible above them.
		m_tvTime.bringToFront();
	}
	
	/**
	 * Single full pane in draw mode 0; the other pane containers and the bottom row are hidden.
	 */
	public void changeMode0()
	{
		clearSubView();
		m_layoutOne.setVisibility(View.VISIBLE);
		m_layoutTwo.setVisibility(View.GONE);
		m_layoutThree.setVisibility(View.GONE);
		m_layoutFour.setVisibility(View.GONE);
		m_layoutBottom.setVisibility(View.GONE);
		
		m_screenShowOne = new ScreenShow(m_context);
		m_screenShowOne.initMode(0);
		m_layoutOne.addView(m_screenShowOne, new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		NetCore.VDAddScreen(m_s64Handle, m_screenShowOne.getHandle());
		
	}
	
	/**
	 * Two panes, one in each of containers one and three, both in draw mode 1, with the bottom row
	 * shown.
	 */
	public void changeMode1()
	{
		clearSubView();
		m_layoutOne.setVisibility(View.VISIBLE);
		m_layoutTwo.setVisibility(View.GONE);
		m_layoutThree.setVisibility(View.VISIBLE);
		m_layoutFour.setVisibility(View.GONE);
		m_layoutBottom.setVisibility(View.VISIBLE);
		m_screenShowOne = new ScreenShow(m_context);
		m_screenShowOne.initMode(1);
		m_layoutOne.addView(m_screenShowOne, new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		NetCore.VDAddScreen(m_s64Handle, m_screenShowOne.getHandle());
		
		m_screenShowThree = new ScreenShow(m_context);
		m_screenShowThree.initMode(1);
		m_layoutThree.addView(m_screenShowThree, new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		NetCore.VDAddScreen(m_s64Handle, m_screenShowThree.getHandle());
	}
	
	/**
	 * Four panes in draw mode 0 that differ only in the third initPositionAndRotate argument,
	 * which steps 0, 90, 180 and 270 from pane one to pane four.
	 */
	public void changeMode2()
	{
		clearSubView();
		m_layoutOne.setVisibility(View.VISIBLE);
		m_layoutTwo.setVisibility(View.VISIBLE);
		m_layoutThree.setVisibility(View.VISIBLE);
		m_layoutFour.setVisibility(View.VISIBLE);
		m_layoutBottom.setVisibility(View.VISIBLE);
		m_screenShowOne = new ScreenShow(m_context);
		m_screenShowOne.initPositionAndRotate(0, 360, 0);
		m_screenShowOne.initMode(0);
		m_layoutOne.addView(m_screenShowOne, new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		NetCore.VDAddScreen(m_s64Handle, m_screenShowOne.getHandle());
		
		m_screenShowTwo = new ScreenShow(m_context);
		m_screenShowTwo.initPositionAndRotate(0, 360, 90);
		m_screenShowTwo.initMode(0);
		m_layoutTwo.addView(m_screenShowTwo, new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		NetCore.VDAddScreen(m_s64Handle, m_screenShowTwo.getHandle());
		
		m_screenShowThree = new ScreenShow(m_context);
		m_screenShowThree.initPositionAndRotate(0, 360, 180);
		m_screenShowThree.initMode(0);
		m_layoutThree.addView(m_screenShowThree, new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		NetCore.VDAddScreen(m_s64Handle, m_screenShowThree.getHandle());
		
		m_screenShowFour = new ScreenShow(m_context);
		m_screenShowFour.initPositionAndRotate(0, 360, 270);
		m_screenShowFour.initMode(0);
		m_layoutFour.addView(m_screenShowFour, new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		NetCore.VDAddScreen(m_s64Handle, m_screenShowFour.getHandle());
	}
	
	/**
	 * Single full pane, like mode 0 but with draw mode 2.
	 */
	public void changeMode3()
	{
		clearSubView();
		m_layoutOne.setVisibility(View.VISIBLE);
		m_layoutTwo.setVisibility(View.GONE);
		m_layoutThree.setVisibility(View.GONE);
		m_layoutFour.setVisibility(View.GONE);
		m_layoutBottom.setVisibility(View.GONE);
		
		m_screenShowOne = new ScreenShow(m_context);
		m_screenShowOne.initMode(2);
		m_layoutOne.addView(m_screenShowOne, new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		NetCore.VDAddScreen(m_s64Handle, m_screenShowOne.getHandle());
	}
	
	/**
	 * Changes only the draw mode of the existing first pane, without clearing or registering;
	 * m_screenShowOne must not be null here.
	 */
	public void changeMode4()
	{
		m_screenShowOne.initMode(3);
	}
	
	public void openAudio()
	{
		if (0 != m_s64Handle)
		{
			NetCore.VDStartAudio(m_s64Handle);
		}
	}
	
	public void closeAudio()
	{
		if (0 != m_s64Handle)
		{
			NetCore.VDStopAudio(m_s64Handle);
		}
	}

	@Override
	public void stopPlayReal() 
	{
		if (0 != m_s64Handle) 
		{
			NetCore.VDStopPlayReal(m_s64Handle);
		}
	
	}

	@Override
	public boolean isPlay()
	{
		if (0 != m_s64Handle)
		{
			return NetCore.VDIsPlay(m_s64Handle);
		}
		return false;
	}
	
	/**
	 * Called at the start of each rebuild and by destroy; destroy calls it before setting the
	 * handle to 0, so VDDelScreen still gets a live handle. Each existing pane is removed from the
	 * decoder and closed, then the containers are emptied and the fields set to null, so the next
	 * rebuild starts from nothing.
	 */
	public void clearSubView() 
	{
		if (null != m_screenShowOne) 
		{
			NetCore.VDDelScreen(m_s64Handle, m_screenShowOne.getHandle());
			m_screenShowOne.finalClose();
		}
		if (null != m_screenShowTwo) 
		{
			NetCore.VDDelScreen(m_s64Handle, m_screenShowTwo.getHandle());
			m_screenShowTwo.finalClose();
		}
		if (null != m_screenShowThree) 
		{
			NetCore.VDDelScreen(m_s64Handle, m_screenShowThree.getHandle());
			m_screenShowThree.finalClose();
		}
		if (null != m_screenShowFour) 
		{
			NetCore.VDDelScreen(m_s64Handle, m_screenShowFour.getHandle());
			m_screenShowFour.finalClose();
		}
		m_layoutOne.removeAllViews();
		m_layoutTwo.removeAllViews();
		m_layoutThree.removeAllViews();
		m_layoutFour.removeAllViews();
		
		m_screenShowOne = null;
		m_screenShowTwo = null;
		m_screenShowThree = null;
		m_screenShowFour = null;
	}
	
	@Override
	public void pausePlayback() {
		
	}

	@Override
	public void setPtzCtrl(boolean isCtrl) 
	{

	}

	@Override
	public void setShowBorder(boolean isShow) 
	{

	}

	@Override
	public void startRealPlay() 
	{
		if (0 != m_s64Handle) 
		{
			NetCore.VDStartPlayReal(m_s64Handle);
		}
		
	}
	@Override
	public void startRealPlayMain()
	{
		if (0 != m_s64Handle)
		{
			NetCore.VDStartPlayRealMain(m_s64Handle);
		}
		
	}

	/**
	 * Returns -1 when there is no handle, otherwise the native result; a success toast is shown
	 * only when that result is 0.
	 */
	public int startRecordVideo()
	{
		int s32Ret = -1;
		if (0 != m_s64Handle) 
		{
			s32Ret = NetCore.VDStartRecordVideo(m_s64Handle, MaApplication.getLocalVideoPath());
			if (0 == s32Ret) 
			{
				ToastUtil.showTips(R.string.video_take_video_success);
			}
		}
		return s32Ret;
	}
	
	public void stopRecordVideo()
	{
		if (0 != m_s64Handle) 
		{
			NetCore.VDStopRecordVideo(m_s64Handle);
			ToastUtil.showTips(R.string.video_take_video_finish);
		}
	}
	
	/**
	 * The failure toast also shows when there is no handle, because a 0 handle skips the native
	 * call and falls into the else branch.
	 */
	public void shotScreen()
	{
		if (0 != m_s64Handle && NetCore.VDShotScreenJpeg(m_s64Handle, MaApplication.getPicPath()) == 0)
		{
			ToastUtil.showTips(R.string.video_shot_screen_success);
		}
		else
		{
			ToastUtil.showTips(R.string.video_shot_screen_fail);
		}
	}
	
	public boolean isRecord()
	{
		if (0 == m_s64Handle) 
		{
			return false;
		}
		return NetCore.VDIsRecord(m_s64Handle);
	}

	@Override
	public void setWaitReplayTime(String recvT, int recvStartSec, 
			int recvStopSec, short cstartYear, byte cstartMonth, 
			byte cstartDay, int startTime)
	{
	}

	@Override
	public void stopReplay() {
	}
	
	/**
	 * Callback target registered with VDSetCallBack; it only forwards to setLabel, which queues a
	 * message for m_handler so the view changes run in handleMessage on that Handler's thread.
	 */
	public void VDCallBack(int message, int value) 
	{
		setLabel(message, value);
	}
	
	public void setLabel(int message, int value)
	{
		Message msg = m_handler.obtainMessage();
		msg.what = message;
		msg.arg1 = value;
		msg.sendToTarget();
	}
	
	/**
	 * Created with no Looper argument, so it runs on the thread that built this view; code 0 shows
	 * the spinner, and code 1 hides it and shows arg1 as elapsed seconds.
	 */
	Handler m_handler = new Handler()
	{
		@Override
		public void handleMessage(Message msg) 
		{
			switch (msg.what) 
			{
			case 0:
				m_progressBar.setVisibility(View.VISIBLE);
				break;
			case 1:
				m_progressBar.setVisibility(View.GONE);
				// Example: arg1 = 3725 gives h = 1, m = (3725 - 3600) / 60 = 2, s = 3725 % 60 = 5,
				// shown as "01:02:05".
				int h = msg.arg1 / 3600;
				int m = (msg.arg1 - h * 3600) / 60;
				int s = msg.arg1 % 60;
				m_tvTime.setText(String.format("%02d:%02d:%02d", h, m, s));
				break;

			default:
				break;
			}
			
		}
	};
	
	/**
	 * Closing happens on a separate thread with a copy of the handle, while the field is set to 0
	 * straight away, so later calls on this view skip NetCore.
	 */
	public void destroy() 
	{
		clearSubView();
		if(0 != m_s64Handle)
		{
			long s64Handle = m_s64Handle;
			new ThreadDestroy(s64Handle).start();
		}
		m_s64Handle = 0;
	}
	
	/**
	 * Holds its own copy of the handle, so the field being set to 0 in destroy does not affect the
	 * close.
	 */
	class ThreadDestroy extends Thread 
	{
		long s_s64Handle = 0;
		public ThreadDestroy(long s64Handle) 
		{
			s_s64Handle = s64Handle;
		}
		@Override
		public void run() 
		{
			if (s_s64Handle != 0) 
			{
				NetCore.VDCloseHandle(s_s64Handle);
			}
		}
	}

}
