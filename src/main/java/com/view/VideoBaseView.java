/*
 * Abstract FrameLayout base for the app's video panes: it declares the live-play, replay, pause
 * and PTZ operations each pane must implement. It also holds the callback and click-listener
 * interfaces, a package-prefixed broadcast action and the command codes. setICallBack,
 * setOnVideoClickListener and changeMode are empty here, so a pane that does not override them
 * ignores those calls.
 */
package com.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import com.belmemex.MaApplication;

public abstract class VideoBaseView extends FrameLayout
{
	// 广播
	public static final String BROADCAST_FLAG= MaApplication.getAppPackageName()+".VideoBaseView";
	
	// 播放视图回调
	public static interface ICallBack
	{
		/**
		 * @param what
		 * @param i
		 */
		public void onVideoCallBack(int what, int i);
	}
	
	/**
	 * 设置回调
	 * @param videoCb
	 */
    public void setICallBack(ICallBack videoCb)
    {
    	
    }
	
	// 发布的广播类型： 播放视图，请求播放视频
	public static final String DATA_VIDEO_PLAY= "DATA_VIDEO_PLAY";
	// 点击命令
	public static final int CMD_PLAY_CLICK= 1;
	public static final int CMD_LONG_CLICK= 2; // 长按广播命令
	public static final int CMD_REMOTELY_CLICK= 3;
	public static final int CMD_LOCAL_CLICK= 4;
	
    /** 
     * 类描述：选框的点击事件
     */
    public static interface OnVideoClickListener
    {
    	/**
    	 * @param command
    	 * @param param
    	 */
    	void setOnClick(int command, int param);
    }
    
    /**
     * @param cb
     * @param param
     */
    public void setOnVideoClickListener(OnVideoClickListener cb, int param)
    {
    	
    }
    public abstract void setShowBorder(boolean bolShow);
	
	public VideoBaseView(Context context, AttributeSet attrs, int defStyle)
	{
		super(context, attrs, defStyle);
	}

	public VideoBaseView(Context context, AttributeSet attrs)
	{
		super(context, attrs);
	}

	public VideoBaseView(Context context)
	{
		super(context);
	}
	
	/**
	 * No-op by default; the channel argument has no effect unless a subclass overrides this.
	 */
	public void changeMode(int s32Ch)
	{
		
	}
	
	/**
	 * 停止播放正常视频
	 */
	public abstract void	stopPlayReal();
	
    public abstract void	startRealPlayMain();
    
    public abstract void	startRealPlay();
    
    /**
     * 停止回放
     */
    public abstract void	stopReplay();

	public abstract void	setWaitReplayTime(String devID, int ch, int streamType, short year, byte month, byte day, int time);
	
	// 暂停回放
	public abstract void	pausePlayback();
	
	/**
	 * 是否在播放
	 */
	public abstract boolean isPlay();
	
	/**
	 * @param bolEnable
	 */
	public abstract void	setPtzCtrl(boolean bolEnable);
}
