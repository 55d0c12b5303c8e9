/*
 * Wraps one native video player handle from NetCore in an OpenGL ES 2.0 surface that renders only
 * when asked. The constructor opens the handle, registers this object for native callbacks and
 * installs itself as renderer. The public control methods cover live play, local files, playback,
 * downloads, recording, screenshots, audio, PTZ and view gestures, and each forwards to NetCore
 * with the handle. Native events come back through VPCallBack, which turns them into listener
 * codes and frame requests. onDrawFrame and finalClose take the same lock, so a draw does not
 * overlap the handle being closed.
 */
package com.view;

import android.annotation.SuppressLint;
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

public class FishSurface extends GLSurfaceView implements GLSurfaceView.Renderer {
	private final String TAG = "SmartMonitor_" + getClass().getSimpleName();

	/**
	 * Native player handle, where 0 means there is no player; most methods check it before any
	 * native call. It is volatile because the GL render thread reads it while finalClose on
	 * another thread clears it.
	 */
	private volatile long m_s64VideoPlayer = 0L;
	private Context m_context;

	/**
	 * Set by the first CONNECTED callback so that listener code 25 is sent only once for the
	 * lifetime of this surface.
	 */
	private boolean m_bIsPrePlayed = false;
	private Toast m_toast;
	private VideoListener m_videoListener = null;

	public FishSurface(Context context) {
		super(context);

		m_context = context;
		// The handle is opened before setRenderer, so the renderer callbacks that follow find a
		// nonzero handle to pass on.
		m_s64VideoPlayer = NetCore.VSOpenHandle(); // 打开播放器
		NetCore.VSSetCallBack(m_s64VideoPlayer, this); // 设置消息回调
		setEGLContextClientVersion(2); // 设置egl版本2.0
		// Requests 8 bits each for red, green, blue and alpha, a 16-bit depth buffer and no
		// stencil buffer.
		setEGLConfigChooser(8, 8, 8, 8, 16, 0); // 设置egl参数
		setRenderer(this);

		getHolder().setFormat(PixelFormat.TRANSLUCENT); // 颜色格式
		getHolder().setType(SurfaceHolder.SURFACE_TYPE_GPU);

		// Frames are drawn only after requestRender, which refresh and VPCallBack call.
		setRenderMode(GLSurfaceView.RENDERMODE_WHEN_DIRTY);
	}

	public void setVideoListener(VideoListener videoListener) {
		m_videoListener = videoListener;
	}
	
	/**
	 * Created with the no-argument constructor, so it runs on the looper of the thread that builds
	 * the view. arg1 of 1 shows the connect-failure toast; any other value, including 0 from a
	 * bare Message, shows the download-failure toast.
	 */
	@SuppressLint("HandlerLeak") private Handler m_handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
        	if(msg.arg1 == 1) {
        		UiUtil.showToastTips(R.string.real_connect_fail); // 连接失败
        	} else {
        		UiUtil.showToastTips(R.string.real_download_fail); // 下载失败
        	}
        }
    };
	
	/**
	 * Serializes the network info to bytes and passes them with their length. If serialization
	 * throws IOException, the trace is printed and neither native call is made.
	 */
	public void setNetInfo(StructNetInfo structNetInfo) {
		try {
			ByteArrayOutputStream popStructOutputStream = structNetInfo
					.getByteArrayOutputStream();
			
			if (m_s64VideoPlayer != 0L)
				NetCore.VSSetNetInfo(m_s64VideoPlayer, popStructOutputStream.toByteArray(), popStructOutputStream.size());
			
			NetCore.VSSetNetManageAll(m_s64VideoPlayer, NetManageAll.getSingleton().getManageAll());
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
	
	public boolean isPlay() {
		if(m_s64VideoPlayer == 0L)
			return false;
		
		return NetCore.VSIsPlay(m_s64VideoPlayer);
	}
	
	public boolean isAudio() {
		if(m_s64VideoPlayer == 0L)
			return false;
		
		return NetCore.VSIsAudio(m_s64VideoPlayer);
	}
	
	/**
	 * Acts only when not playing, resuming first and then starting the live stream; channel is
	 * passed on but startPlayReal does not use it.
	 */
	public void continueSubVideo(int channel) {
		if(!isPlay()) {
			continuePlay();
			startPlayReal(channel);
		}
	}

	/**
	 * Reverses continueSubVideo: it pauses and then stops the live stream, and only while playing.
	 */
	public void pauseSubVideo(int channel) {
    	if(isPlay()) {
    		pausePlay();
    		stopPlayReal(channel);
		}
    }
	
	public void startPlayLocalFile(String path) {
		// Any running local file is stopped before a new one starts. A path that does not exist is
		// skipped without a message, and a nonzero start result posts arg1 = 1 for the
		// connect-failure toast.
		stopPlayLocalFile();

		File file = new File(path);
		if (m_s64VideoPlayer != 0L && file.exists()) {
			if (0 != NetCore.VSStartPlayLocalFile(m_s64VideoPlayer, path)) {
				Message msg = new Message();
				msg.arg1 = 1; // 连接失败
				m_handler.sendMessage(msg);
			}
		}
	}
	
	public void stopPlayLocalFile() {
		if (m_s64VideoPlayer != 0L)
			NetCore.VSStopPlayLocalFile(m_s64VideoPlayer);
	}
	
	public void pausePlay() {
		if (m_s64VideoPlayer != 0L)
			NetCore.VSPausePlay(m_s64VideoPlayer);
	}
	
	public void pausePlayback() {
		if (m_s64VideoPlayer != 0L)
			NetCore.VSReqXmlPausePlayback(m_s64VideoPlayer);
	}
	
	public void continuePlay() {
		if (m_s64VideoPlayer != 0L)
			NetCore.VSContinuePlay(m_s64VideoPlayer);
	}
	
	public boolean isPause() {
		if(m_s64VideoPlayer == 0L)
			return false;
		
		return NetCore.VSIsPause(m_s64VideoPlayer);
	}
	
	public boolean isRecord() {
		if(m_s64VideoPlayer == 0L)
			return false;
		
		return NetCore.VSIsRecord(m_s64VideoPlayer);
	}
	
	public void startDownLoadVideoFile(int nIdx) {
		if(m_s64VideoPlayer != 0L) {
			// Example: nIdx 3 writes "3Replay.h264" in getLocalVideoPath(). A nonzero
			// return shows the download-failure toast.
			if (0 != NetCore.VSStartDownLoadVideoFile(m_s64VideoPlayer, nIdx, MaApplication.getLocalVideoPath() + "/" + nIdx + "Replay.h264")) {
				Message msg = new Message();
				m_handler.sendMessage(msg);
			}
		}
	}
	
	public void startDownLoadCloudVideoFile(int nIdx) {
		// Unlike startDownLoadVideoFile, the target name has no index prefix and the native result
		// is not checked.
		if (m_s64VideoPlayer != 0L)
			NetCore.VSStartDownLoadCloudVideoFile(m_s64VideoPlayer, nIdx, MaApplication.getLocalVideoPath() + "/Replay.h264");
	}
	
	public void stopDownLoadVideoFile() {
		if (m_s64VideoPlayer != 0L)
			NetCore.VSStopDownLoadVideoFile(m_s64VideoPlayer);
	}
	
	/**
	 * Returns the native result, where 0 also shows the success toast; when nothing is playing it
	 * shows a prompt and returns -1.
	 */
	public int startRecordVideo() {
		if (isPlay()) {
			int nRet = NetCore.VSStartRecordVideo(m_s64VideoPlayer, MaApplication.getLocalVideoPath());
			if (nRet == 0)
				UiUtil.showToastTips(R.string.video_take_video_success);
			
			return nRet;
		}
		
		UiUtil.showToastTips(R.string.video_open_please);
		return -1;
	}
	
	public void stopRecordVideo() {
		if(m_s64VideoPlayer != 0L)
			NetCore.VSStopRecordVideo(m_s64VideoPlayer);
		
		// The finish toast is shown even when there is no handle.
		UiUtil.showToastTips(R.string.video_take_video_finish);
	}
	
	public void shotScreen() {
		if (isPlay()) {
			// Shows the success toast only when the native capture into the picture path returns
			// 0, and the failure toast otherwise.
			if (m_s64VideoPlayer != 0L && 0 == NetCore.VSShotScreen(m_s64VideoPlayer, MaApplication.getPicPath()))
				UiUtil.showToastTips(R.string.video_shot_screen_success);
			else
				UiUtil.showToastTips(R.string.video_shot_screen_fail);
		} else {
			UiUtil.showToastTips(R.string.video_open_please);
			return;
		}
	}
	
	public void refresh() {
		requestRender(); // Render one frame when RENDERMODE_WHEN_DIRTY changes.
	}
	
	/**
	 * Called by the native player. Type 0 sends code 2 only while still playing. Type 1 sends 1,
	 * then 27 with the value, requests a frame and sends 25 the first time only. Types 3, 4 and 6
	 * pass the value on as 15, 16 and 17. Type 7 sends 18, and type 14 only requests a frame. Type
	 * 2 and unlisted types do nothing.
	 */
	public void VPCallBack(int nAVPlayerCallBackType, int nAVPlayerCallBackValue) {
		if (nAVPlayerCallBackType == 0) { // CLOSE
			if (isPlay()) {
				m_videoListener.onVideoCallBack(2, 0); // 通知停止
			} 
		} else if(nAVPlayerCallBackType == 1) { // CONNECTED
			m_videoListener.onVideoCallBack(1, 0); // 连接成功
			m_videoListener.onVideoCallBack(27, nAVPlayerCallBackValue);
			
			requestRender(); // Render one frame when RENDERMODE_WHEN_DIRTY changes.
			
			if (m_bIsPrePlayed == false) {
				m_videoListener.onVideoCallBack(25, 0);
				m_bIsPrePlayed = true;
			}
		} else if(nAVPlayerCallBackType == 2) { // CONNECTING
			
		} else if(nAVPlayerCallBackType == 3) { // DOWNLOAD_SUCCESS
			m_videoListener.onVideoCallBack(15, nAVPlayerCallBackValue);
		} else if(nAVPlayerCallBackType == 4) { // DOWNLOAD_FAIL
			m_videoListener.onVideoCallBack(16, nAVPlayerCallBackValue);
		} else if(nAVPlayerCallBackType == 6) { // Video Finish
			m_videoListener.onVideoCallBack(17, nAVPlayerCallBackValue);
		} else if(nAVPlayerCallBackType == 7) { // Start Record Video
			m_videoListener.onVideoCallBack(18, 0);
		} else if(nAVPlayerCallBackType == 14) {
			requestRender(); // Render one frame when RENDERMODE_WHEN_DIRTY changes.
		}
	}
	
	public void startPlayReal(int channel) {
		LogUtil.d("startPlayReal()");
		if (m_s64VideoPlayer != 0L) {
			// A nonzero start result shows the connect-failure toast and, if a listener is set,
			// sends codes 1 and then 4.
			if (0 != NetCore.VSStartPlayRealMain(m_s64VideoPlayer)) {
				Message msg = new Message();
				msg.arg1 = 1; // 连接失败
				m_handler.sendMessage(msg);
				
				if (m_videoListener != null) {
					m_videoListener.onVideoCallBack(1, 0);
					m_videoListener.onVideoCallBack(4, 0);
				}
			}
		}
	}
	
	/**
	 * 关闭子码流视频播放
	 */
	public void stopPlayReal(int channel) {
		// Checks for playback through isPlay, which already returns false for a 0 handle.
		LogUtil.d("stopSubVideo()");
		if (isPlay()) {
			NetCore.VSStopPlayReal(m_s64VideoPlayer);
		}
	}

	/**
	 * 最终关闭播放视频
	 */
	public synchronized void finalClose() {
		// Stops the live stream before closing the handle. The handle is set to 0 whatever
		// VSCloseHandle returns, so every later call that checks it skips its native work.
		Log.d(TAG, "finalClose()");
		if (isPlay() && (m_s64VideoPlayer != 0L)) {
			NetCore.VSStopPlayReal(m_s64VideoPlayer);
		}
		if (m_s64VideoPlayer != 0L && (0 == NetCore.VSCloseHandle(m_s64VideoPlayer)))
			m_s64VideoPlayer = 0L;
		
		m_s64VideoPlayer = 0L;
	}

	/**
	 * 打开音频
	 */
	public boolean openAudio(int channel) {
		// Returns true only when playing and audio was off. When audio is already on it returns
		// false without a toast.
		Log.d(TAG, "openAudio()");
		if (isPlay()) {
			if (isAudio() == false) {
				NetCore.VSStartAudio(m_s64VideoPlayer);
				UiUtil.showToastTips(R.string.video_open_audio_success);
				
				return true;
			}
		} else {
			UiUtil.showToastTips(R.string.video_open_please);
			return false;
		}

		return false;
	}
	
	/**
	 * Same flow as openAudio, but it starts audio through VSStartAudioEx with nType.
	 */
	public boolean openAudioEx(int channel, int nType) {
		Log.d(TAG, "openAudio()");
		if (isPlay()) {
			if (isAudio() == false) {
				NetCore.VSStartAudioEx(m_s64VideoPlayer, nType);
				UiUtil.showToastTips(R.string.video_open_audio_success);
				
				return true;
			}
		} else {
			UiUtil.showToastTips(R.string.video_open_please);
			return false;
		}

		return false;
	}

	/**
	 * 关闭音频
	 */
	public boolean closeAudio(int channel) {
		// Returns true only when playing and audio was on. When audio is already off it returns
		// false without a toast.
		Log.d(TAG, "closeAudio()");
		if (isPlay()) {
			if (isAudio()) {
				NetCore.VSStopAudio(m_s64VideoPlayer);
				UiUtil.showToastTips(R.string.video_close_audio_success);
				
				return true;
			}
		} else {
			UiUtil.showToastTips(R.string.video_open_please);
			return false;
		}
		
		return false;
	}

	public void setPtz(int nDirection) {
		if (m_s64VideoPlayer != 0L) {
			NetCore.VSSetPtz(m_s64VideoPlayer, nDirection);
		}
	}

	public void setPtzEx(int nOperation, int nDirection) {
		if (m_s64VideoPlayer != 0L) {
			NetCore.VSSetPtzEx(m_s64VideoPlayer, nOperation, nDirection);
		}
	}

	public boolean isFast() {
		if(m_s64VideoPlayer == 0L)
			return false;
		
		return NetCore.VSIsFastMode(m_s64VideoPlayer);
	}

	public void setFast() {
		if (m_s64VideoPlayer != 0L) {
			NetCore.VSSetFastMode(m_s64VideoPlayer);
		}
	}
	
	public void setNormal() {
		if (m_s64VideoPlayer != 0L) {
			NetCore.VSSetNormalMode(m_s64VideoPlayer);
		}
	}

	public void startPlayback(String strName, int nType) { // play back
		// The XML request is built even when there is no handle; it is sent only when one exists.
		byte[] xmlBuffer = XmlDevice.playbackOpen(strName, nType);
		if (m_s64VideoPlayer != 0L) {
			NetCore.VSReqXmlStartPlayback(m_s64VideoPlayer, xmlBuffer, xmlBuffer.length);
		}
	}

	public void stopPlayback() {
		byte[] xmlBuffer = XmlDevice.playbackClose();
		if (m_s64VideoPlayer != 0L) {
			NetCore.VSReqXmlStopPlayback(m_s64VideoPlayer, xmlBuffer, xmlBuffer.length);
		}
	}

	public void setWaitReplayTime(HashMap<String, String> param) {

		// Sends the PlaybackTime parameters from param through the start-playback request, and
		// prints any exception from the native call.
		byte[] xmlBuffer = XmlDevice.setSimplePara("Client", "PlaybackTime", param, R.array.PlaybackTimeLabel);
		try {
			if (m_s64VideoPlayer != 0L) {
				NetCore.VSReqXmlStartPlayback(m_s64VideoPlayer, xmlBuffer, xmlBuffer.length);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public void stopTimeBarReplay(HashMap<String, String> param) {
		// Builds the same PlaybackTime XML as setWaitReplayTime but sends it through the
		// stop-playback request.
		byte[] xmlBuffer = XmlDevice.setSimplePara("Client", "PlaybackTime", param, R.array.PlaybackTimeLabel);
		try {
			if (m_s64VideoPlayer != 0L) {
				NetCore.VSReqXmlStopPlayback(m_s64VideoPlayer, xmlBuffer, xmlBuffer.length);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public void setSilent(boolean isSlient) {
		if (m_s64VideoPlayer != 0L) {
			NetCore.VSSetSilent(m_s64VideoPlayer, isSlient);
		}
	}
	
	// GLSurfaceView handle
	public void onDrawFrame(GL10 notUsed) { // 画一帧
		// Copies the handle to a local variable inside the lock, so the check and the draw use the
		// same value while finalClose is kept out.
		synchronized (this) {
			long s64Handle = m_s64VideoPlayer;
			if (s64Handle != 0L)
				NetCore.VSOnNdkDrawFrame(s64Handle);
		}
	}

	public void onSurfaceChanged(GL10 gl, int width, int height) {
		if (m_s64VideoPlayer != 0L)
			NetCore.VSOnNdkSurfaceChanged(m_s64VideoPlayer, width, height);
	}

	public void onSurfaceCreated(GL10 gl, EGLConfig config) {
		// Uses the fish-eye variant of native surface setup for the new GL surface.
		if (m_s64VideoPlayer != 0L)
			NetCore.VSOnNdkSurfaceCreatedFishEye(m_s64VideoPlayer);
	}
	
	/**
	 * Forwards the gesture's x and y distances to the native view transform.
	 */
	public void transByPoint(float disx, float disy) {
		if (m_s64VideoPlayer != 0L)
			NetCore.VSTransByPoint(m_s64VideoPlayer, disx, disy);
	}
	
	public void rotateByPoint(int IRx, float rotate) {
		if (m_s64VideoPlayer != 0L)
			NetCore.VSRotateByPoint(m_s64VideoPlayer, IRx, rotate);
	}
	
	/**
	 * Passes the scale factor straight to the native view with no range check here.
	 */
	public void scaleByFloat(float scale) {
		if (m_s64VideoPlayer != 0L)
			NetCore.VSScaleByFloat(m_s64VideoPlayer, scale);
	}

	@Override
    protected void finalize() throws Throwable {
        // Only logs before delegating to the superclass; it does not release the native handle,
        // which is left to finalClose.
        Log.i(TAG, "finalize()");
        super.finalize();
    }
}
