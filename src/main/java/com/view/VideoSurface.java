/*
 * Wraps a native video player handle in an OpenGL surface; live view, local-file and remote
 * playback, downloads, recording, snapshots, audio and PTZ all go to NetCore with that handle. The
 * constructor opens the handle, attaches it to the shared network manager and registers this
 * object before installing itself as the renderer. The GL callbacks then forward surface and draw
 * events to native code. Rendering is on demand: refresh() and the what==1 event in VPCallBack
 * request redraws. Each NetCore call after construction is guarded by a nonzero handle, and
 * finalClose() zeroes the handle once native release succeeds.
 */
package com.view;

import android.content.Context;
import android.graphics.PixelFormat;
import android.opengl.GLSurfaceView;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.SurfaceHolder;
import android.widget.Toast;

import com.seldeto.api.NetCore;
import com.seldeto.manage.NetManageAll;
import com.belmemex.MaApplication;
import com.belmemex.R;
import com.tech.struct.StructNetInfo;
import com.tech.util.LogUtil;
import com.tech.xml.XmlDevice;
import com.util.UiUtil;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.util.HashMap;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

public class VideoSurface extends GLSurfaceView implements GLSurfaceView.Renderer
{
	/** 日志标识 */
	private final String TAG = "SmartMonitor_" + getClass().getSimpleName();
	/**视频句柄 */
    private volatile long m_s64VideoPlayer;
    private Context m_context;
    /**
     * Set on the first what==1 event, so listener code 25 is reported once; nothing in this class
     * clears it.
     */
    private boolean m_bIsPrePlayed= false; // 是否已进行预览
    private Toast m_toast;
    
    private VideoListener m_videoListener= null;
    
    /**
     * Shows failure toasts on the looper of the constructing thread. arg1 1 means connection
     * failure; any other value, including the 0 sent by the download path, means download failure.
     */
    private Handler m_handler = new Handler()
	{
		@Override
		public void handleMessage(android.os.Message msg)
		{
			if( msg.arg1==1 )
			{
				UiUtil.showToastTips(R.string.real_connect_fail);
			}
			else
			{
				UiUtil.showToastTips(R.string.real_download_fail);
			}
		}
	};

    public VideoSurface(Context context)
    {
        super(context);
        m_context= context;
        
        /**
         * 初始化视频句柄
         */
        m_s64VideoPlayer = NetCore.VPOpenHandle(4);
        
        /** 设置视频句柄 */
        NetCore.VPSetNetManageAll(m_s64VideoPlayer, NetManageAll.getSingleton().getManageAll());
        // The handle is fully set up before setRenderer. GLSurfaceView also requires the EGL
        // version and config chooser to be set before setRenderer, so these steps cannot be
        // reordered.
        NetCore.VPSetCallBack(m_s64VideoPlayer, this);
        
        // Create an OpenGL ES 2.0 context.
        setEGLContextClientVersion(2);
        
        // Set the Renderer for drawing on the GLSurfaceView
        // 设置透明度
        setEGLConfigChooser(8, 8, 8, 8, 16, 0);
        // 设置渲染器
        setRenderer(this);
        
        // 设置透明度Surface背景
        getHolder().setFormat(PixelFormat.TRANSLUCENT);
        // With the 8-bit alpha channel requested above, the translucent holder format lets areas
        // that native rendering leaves transparent show what lies behind the view.
        getHolder().setType(SurfaceHolder.SURFACE_TYPE_GPU);
        
        // Render the view only when there is a change in the drawing data
        // 设定手动渲染
        this.setRenderMode(GLSurfaceView.RENDERMODE_WHEN_DIRTY);
    }
    
    /**
     * 设置视频回调
     * @param videoListener
     */
    public void setVideoListener(VideoListener videoListener)
    {
    	this.m_videoListener= videoListener;
    }

    /**
     * 设置当前选择的网络配置
     * 
     * @param netInfo
     *            网络配置结构体结构体
     * 
     * @return:void
     */
    public void setNetInfo(StructNetInfo netInfo)
    {
		try
		{
	    	// 此处如按位进行复制可能效率较慢
			ByteArrayOutputStream baos;
			// The settings are serialized to bytes and copied to the native player; if
			// serialization throws IOException, the exception is only printed and nothing is sent.
			baos = netInfo.getByteArrayOutputStream();
			if( m_s64VideoPlayer!=0 )
	    		NetCore.VPSetNetInfo(m_s64VideoPlayer, baos.toByteArray(), baos.size());
		} 
		catch (IOException e)
		{
			e.printStackTrace();
		}
    }
    
    /**
     * 方法说明：用于判断当前是否在播放视频
     * @return true：正在播放  false：未在播放
     */
    public boolean isPlay() 
    {
    	if( m_s64VideoPlayer==0 )
    		return false;
    	
        return NetCore.VPIsPlay(m_s64VideoPlayer);
    }
    
    public boolean isAudio()
    {
    	if( m_s64VideoPlayer==0 )
    		return false;
    	return NetCore.VPIsAudio(m_s64VideoPlayer);
    }
    
    /**
     * 方法说明：开始播放视频
     * @param s32Ch 
     */
    public void continueSubVideo(int s32Ch)
    {
        // Acts only when not already playing: it continues the paused stream, then requests live
        // play again.
        if(!isPlay())
		{// 播放继续
        	continuePlay();
        	startPlayReal(s32Ch);
		}
    }
    
    /**
     * 方法说明：停止播放视频
     * @param s32Ch 
     */
    public void pauseSubVideo(int s32Ch) 
    {
        // Acts only while playing: it pauses, then stops live play.
        if(isPlay())
		{// 暂停播放
        	pausePlay();
        	stopPlayReal(s32Ch);
		}
    }
    
    /**
	 * 方法说明：播放本地视频
	 * @param file 本地视频文件路径
	 */
	public void startPlayLocalFile(String file) 
	{
		// Any local file already playing is stopped first. A missing file or a zero handle does
		// nothing silently, and a nonzero native result posts the connect-failure toast (arg1 1).
		stopPlayLocalFile();
		
		File file2 = new File(file);
		
        // 打开句柄
		if( m_s64VideoPlayer!=0 && file2.exists() )
		{
			int s32Ret= NetCore.VPStartPlayLocalFile(m_s64VideoPlayer, file);
			if(s32Ret!=0)
			{
				Message msg= new Message();
				msg.arg1= 1;
				m_handler.sendMessage(msg);
			}
		}
	}
	
	/**
	 * 方法说明：停止本地视频播放
	 */
	public void stopPlayLocalFile()
	{
		if( m_s64VideoPlayer!=0 )
		{
			NetCore.VPStopPlayLocalFile(m_s64VideoPlayer);
		}
	}
	
	/**
	 * 方法说明：播放暂停
	 */
	public void pausePlay()
	{
		if( m_s64VideoPlayer!=0 )
			NetCore.VPPausePlay(m_s64VideoPlayer);
	}
	
	/**
	 * 方法说明：暂停视屏回放
	 */
	public void pausePlayback()
	{
		if( m_s64VideoPlayer!=0 )
			NetCore.VPReqXmlPausePlayback(m_s64VideoPlayer);
	}
	
	/**
	 * 方法说明：播放继续
	 */
	public void continuePlay()
	{
		if( m_s64VideoPlayer!=0 )
			NetCore.VPContinuePlay(m_s64VideoPlayer);
	}
	
	/**
	 * 方法说明：是否暂停
	 * @return 返回是否暂停
	 */
	public boolean isPause()
	{
		if( m_s64VideoPlayer==0 )
    		return false;
		return NetCore.VPIsPause(m_s64VideoPlayer);
	}
	
	/**
	 * 方法说明：是否录像
	 * @return 返回是否录像
	 */
	public boolean isRecord()
	{
		if( m_s64VideoPlayer==0 )
    		return false;
		return NetCore.VPIsRecord(m_s64VideoPlayer);
	}
	
	/**
	 * 方法说明：开始下载视频
	 */
	public void startDownLoadVideoFile(int s32Ch)
	{
		if( m_s64VideoPlayer!=0 )
		{
			// Per-channel name: channel 2 gives "2Replay.h264" in the video directory.
			// The same path is used on every download for that channel.
			String videoPath= MaApplication.getLocalVideoPath()+"/"+s32Ch+"Replay.h264";
			if( NetCore.VPStartDownLoadVideoFile(m_s64VideoPlayer, s32Ch, videoPath)!=0 )
			{
				// A new Message carries arg1 0, which selects the download-failure toast.
				Message msg= new Message();
				m_handler.sendMessage(msg);
			}
		}
	}
	
	/**
	 * 方法说明：开始下载视频
	 */
	public void startDownLoadCloudVideoFile(int s32Ch)
	{
		if( m_s64VideoPlayer!=0 )
		{
			// Cloud downloads use one file name for every channel, and the native result is not
			// checked.
			String videoPath= MaApplication.getLocalVideoPath()+"/Replay.h264";
			NetCore.VPStartDownLoadCloudVideoFile(m_s64VideoPlayer, s32Ch, videoPath);
		}
	}
    
    /**
	 * 方法说明：停止下载视频
	 */
	public void stopDownLoadVideoFile()
	{
		if( m_s64VideoPlayer!=0 )
		{
			NetCore.VPStopDownLoadVideoFile(m_s64VideoPlayer);
		}
	}
    
	/**
	 * 方法说明：录制功能！
	 */
    public int startRecordVideo()
	{
		int s32Ret= 0;
		
		// 如果当前视频没有打开，则无法录屏
		if( !isPlay() )
		{
			UiUtil.showToastTips(R.string.video_open_please);
			return -1;
		}
		
		String videoPath= MaApplication.getLocalVideoPath();
		s32Ret= NetCore.VPStartRecordVideo(m_s64VideoPlayer, videoPath);
		if( s32Ret==0 )
		{
			UiUtil.showToastTips(R.string.video_take_video_success);
		}
		
		return s32Ret;
	}
    
    /**
     * 方法说明：停止录像
     */
    public void stopRecordVideo() 
	{
		if( m_s64VideoPlayer!=0 )
			NetCore.VPStopRecordVideo(m_s64VideoPlayer);
        // The finish toast is shown even when the handle is zero.
        UiUtil.showToastTips(R.string.video_take_video_finish);
	}
    
    /**
     * 方法说明：截取当前画面，保存到图片目录
     */
    public void shotScreen() 
    {
    	if( !isPlay() )
    	{
    		UiUtil.showToastTips(R.string.video_open_please);
    		return;
    	}
    	
    	String picPath= MaApplication.getPicPath();
    	// A zero handle and a nonzero native result both show the failure toast.
    	if( m_s64VideoPlayer!=0 && NetCore.VPShotScreen(m_s64VideoPlayer, picPath)==0 )
		{
			UiUtil.showToastTips(R.string.video_shot_screen_success);
		}
    	else
    	{
    		UiUtil.showToastTips(R.string.video_shot_screen_fail);
    	}
    }
    
    /**
     * 刷新
     */
    public void refresh()
    {
    	requestRender();
    }
    
	/**
	 * 回调方法
	 * @param what 回调类型
	 * @param arg1 回调参数
	 */
	public void VPCallBack(int what, int arg1) 
	{
		// Maps native codes to listener codes: 0 gives 2 if still playing; 1 gives 1, then 27 with
		// arg1, then a redraw; 3 gives 15, 4 gives 16, 6 gives 17 and 7 gives 18. Codes 2, 5 and
		// any others are ignored. These branches call m_videoListener without a null check, so
		// setVideoListener must run before events arrive.
		if( what==0 )
		{
			// 回调播放成功或停止回调都会调用，此处需判断一下回调是否成功
			if( isPlay() )
			{
				m_videoListener.onVideoCallBack(2, 0);
			}
		}
		else if( what==1 )
		{
	    	m_videoListener.onVideoCallBack(1, 0);
	    	
	    	// 音频采样率
	    	m_videoListener.onVideoCallBack(27, arg1);
			requestRender();
			
			// 是否预览
			if( !m_bIsPrePlayed )
			{
				// 视频预览成功
				m_videoListener.onVideoCallBack(25, 0);
				m_bIsPrePlayed= true;
			}
		}
		else if( what==2 )
		{
			// 不做处理
		}
		else if( what==3 )
		{
			m_videoListener.onVideoCallBack(15, arg1);
		}
		else if( what==4 )
		{
			m_videoListener.onVideoCallBack(16, arg1);
		}
		else if( what==6 )
		{
			// 回放的起始时间
			m_videoListener.onVideoCallBack(17, arg1);
		}
		else if( what==7 )
		{
			// 回放结束
			m_videoListener.onVideoCallBack(18, 0);
		}
	}

    /**
     * 开始播放视频
     * @param s32Ch 播放哪一个视频通道
     */
    public void startPlayReal(int s32Ch)
	{
		LogUtil.d("startPlayReal()");
		
        // 打开句柄
		if( m_s64VideoPlayer!=0 && NetManageAll.getSingleton().getManageAll()!=0 )
			if( NetCore.VPStartPlayReal(m_s64VideoPlayer)!=0 )
			{
				Message msg= new Message();
				msg.arg1= 1; // 连接失败
				m_handler.sendMessage(msg);
				
				// 播放失败时通知回调
				if( m_videoListener!=null )
				{
					m_videoListener.onVideoCallBack(1, 0);
					m_videoListener.onVideoCallBack(4, 0);
				}
			}
	}
    
    /**
     * 停止播放视频
     * @param s32Ch 要停止哪一路视频
     */
    public void stopPlayReal(int s32Ch)
	{
		LogUtil.d("stopSubVideo()");
		
		// 停止播放之前，如果视频尚未打开，则直接返回
		if(isPlay() && NetManageAll.getSingleton().getManageAll()!=0 )
		{
			NetCore.VPStopPlayReal(m_s64VideoPlayer);
		}
	}

    /**
     * 方法说明：释放句柄，释放之后就不能再次打开
     */
    public synchronized void finalClose() 
	{
        // Shares this object's lock with onDrawFrame, so the handle cannot be released while a
        // frame is being drawn with it. If VPCloseHandle returns nonzero, the handle is kept and
        // later calls still use it.
        if( m_s64VideoPlayer!=0 )
        {
        	int s32Code= NetCore.VPCloseHandle(m_s64VideoPlayer);
        	if( s32Code==0 )
        	{
        		m_s64VideoPlayer= 0;
        	}
        }
	}
    
    /**
     * 方法说明：打开音频
     */
    public boolean openAudio(int s32Ch)
	{        
		Log.d(TAG, "openAudio()");
		if( this.isPlay() )
		{// 如果是视频播放视频，则可以打开音频
			// Returns true only when audio was off and has been started; if audio is already on,
			// it returns false with no toast.
			if( !isAudio() )
			{
				NetCore.VPStartAudio(m_s64VideoPlayer);
				
				UiUtil.showToastTips(R.string.video_open_audio_success);
				return true;
			}
		}
		else
		{
	        UiUtil.showToastTips(R.string.video_open_please);
		}
        
        return false;
	}
    
    /**
     * 方法说明：打开音频交互
     * @param s32Ch 通道号
     * @param mode 音频模式
     * @return
     */
    public boolean openAudioEx(int s32Ch, int mode)
	{        
		Log.d(TAG, "openAudio()");
		if( this.isPlay() )
		{// 如果是视频播放视频，则可以打开音频
			if( !isAudio() )
			{
				// Same flow as openAudio, but mode is passed to the native start call.
				NetCore.VPStartAudioEx(m_s64VideoPlayer, mode);
				
				UiUtil.showToastTips(R.string.video_open_audio_success);
				return true;
			}
		}
		else
		{
	        UiUtil.showToastTips(R.string.video_open_please);
		}
        
        return false;
	}
	
    /**
     * 方法说明：关闭音频
     */
    public boolean closeAudio(int s32Ch)
	{
		Log.d(TAG, "closeAudio()");
		// 关闭音频之前，音频必须是打开状态
		if( this.isPlay() )
		{
			// Returns true only when audio was on and has been stopped.
			if( isAudio() )
			{
				NetCore.VPStopAudio(m_s64VideoPlayer);
				
				UiUtil.showToastTips(R.string.video_close_audio_success);
				return true;
			}
		}
		else
		{
	        UiUtil.showToastTips(R.string.video_open_please);
		}
		
		return false;
	}
	
	/**
	 * 云台控制
	 * @param command
	 */
    public void setPtz(int command)
    {
    	if( m_s64VideoPlayer!=0 )
    		NetCore.VPSetPtz(m_s64VideoPlayer, command);
    }
    
    /**
     * 云台控制扩展
     * @param command
     * @param s32Value
     */
    public void setPtzEx(int command, int s32Value)
    {
    	if( m_s64VideoPlayer!=0 )
    		NetCore.VPSetPtzEx(m_s64VideoPlayer, command, s32Value);
    }
    
    
    public boolean isFast()
    {
    	if( m_s64VideoPlayer==0 )
    		return false;
    	
    	// The fast-mode state lives in native code; these methods read or change it only while the
    	// handle is open.
    	return NetCore.VPIsFastMode(m_s64VideoPlayer);
    }
    
    public void setFast()
    {
    	if( m_s64VideoPlayer!=0 )
    		NetCore.VPSetFastMode(m_s64VideoPlayer);
    }
    
    public void setNormal()
    {
    	if( m_s64VideoPlayer!=0 )
    		NetCore.VPSetNormalMode(m_s64VideoPlayer);
    }
    
    /**
     * 开始回放
     * @param devID
     * @param s32Ch
     */
    public void startPlayback(String devID, int s32Ch)
    {
    	// The XML request is built even when the handle is zero; only the native call is skipped.
    	byte[] xmlBuffer= XmlDevice.playbackOpen(devID, s32Ch);
    	if( m_s64VideoPlayer!=0 )
    		NetCore.VPReqXmlStartPlayback(m_s64VideoPlayer, xmlBuffer, xmlBuffer.length);
    }
    
    /**
     * 停止回放
     */
    public void stopPlayback()
    {
    	byte[] xmlBuffer= XmlDevice.playbackClose();
    	
    	if( m_s64VideoPlayer!=0 )
    		NetCore.VPReqXmlStopPlayback(m_s64VideoPlayer, xmlBuffer, xmlBuffer.length);
    }
    
    /**
     * 设置等待回放时间
     * 
     * @param map 回放时间参数
     */
    public void setWaitReplayTime(HashMap<String, String> map)
    {
    	// The map is turned into a request by XmlDevice.setSimplePara with the "Client" and
    	// "PlaybackTime" names and the PlaybackTimeLabel labels, then sent as a start-playback
    	// request. stopTimeBarReplay builds the same payload but sends it as a stop request.
    	byte[] xmlBuffer= XmlDevice.setSimplePara("Client", "PlaybackTime", map, R.array.PlaybackTimeLabel);
    	
		try
		{
			// Any exception from the native call is printed and not rethrown.
			if( m_s64VideoPlayer!=0 )
				NetCore.VPReqXmlStartPlayback(m_s64VideoPlayer, xmlBuffer, xmlBuffer.length);
		} 
		catch (Exception e)
		{
			e.printStackTrace();
		}
    }
    
    /**
     * 设置停止回放
     * 
     * @param map 回放时间参数
     */
    public void stopTimeBarReplay(HashMap<String, String> map)
    {
    	byte[] xmlBuffer= XmlDevice.setSimplePara("Client", "PlaybackTime", map, R.array.PlaybackTimeLabel);
    	
		try
		{
			if( m_s64VideoPlayer!=0 )
				NetCore.VPReqXmlStopPlayback(m_s64VideoPlayer, xmlBuffer, xmlBuffer.length);
		} 
		catch (Exception e)
		{
			e.printStackTrace();
		}
    }
    
    /**
     * 设置静音标志
     */
    public void setSilent(boolean bIsSilent)
    {
    	if( m_s64VideoPlayer!=0 )
    		NetCore.VPSetSilent(m_s64VideoPlayer,bIsSilent);
    }

	@Override
	public void onDrawFrame(GL10 arg0)
	{
		synchronized (this)
		{
			// The handle is copied to a local under the lock that finalClose also holds, so the
			// check and the draw use the same value.
			long s64Handle= m_s64VideoPlayer;
			if( s64Handle!=0 )
				NetCore.VPOnNdkDrawFrame(s64Handle);
		}
	}

	@Override
	public void onSurfaceChanged(GL10 arg0, int width, int height)
	{
		// Forwards the new surface size to native code; this is skipped once the handle has been
		// closed.
		if( m_s64VideoPlayer!=0 )
			NetCore.VPOnNdkSurfaceChanged(m_s64VideoPlayer, width, height);
	}

	@Override
	public void onSurfaceCreated(GL10 arg0, EGLConfig arg1)
	{
		if( m_s64VideoPlayer!=0 )
			NetCore.VPOnNdkSurfaceCreated(m_s64VideoPlayer);
	}
}
