/*
 * Captures microphone audio as 8 kHz mono 16-bit PCM and feeds it into a NetCore handle for
 * sending. The constructor opens the handle, registers this object as its callback target,
 * attaches the shared network manager and builds the recorder. setNetInfo passes the connection
 * details to the handle. play starts the handle, the recorder and a reader thread that forwards
 * each chunk while m_bIsRecording is set. stop clears that flag. destroy waits for the reader,
 * then closes the handle and releases the recorder.
 */
package com.view;

import android.content.Context;
import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaRecorder;
import android.os.Handler;
import android.os.Message;

import com.seldeto.api.NetCore;
import com.seldeto.manage.NetManageAll;
import com.tech.struct.StructNetInfo;
import com.tech.util.LogUtil;

import java.io.ByteArrayOutputStream;
import java.io.IOException;

/**
 * 音频采集发送类
 * */
public class Speaker {

	private final String TAG = "SmartMonitor_" + this.getClass().getSimpleName();
	
	private Context m_context;
	private SpeakerListener m_speakerListener;
	
	
	private long m_s64Handle;
	private AudioRecord m_audioRecord;
	private int m_s32RecordBufferSize = 0;
	/**
	 * Volatile because stop and destroy clear it on the caller's thread while the reader thread
	 * polls it. The loop exits at its next check after the current read returns.
	 */
	private volatile boolean m_bIsRecording = false;
	private Thread m_audioThread;
	
	//回调函数
	public void SKCallBack(int s32PlayType, int s32Status)
	{ 
	}
	
	public interface SpeakerListener {
		void onSpeakerCallBack(int type, int value);
	}
	
	public void setSpeakerListener(SpeakerListener listener) {
		m_speakerListener = listener;
	}
	
	private Handler m_handler = new Handler() {
		
		public void handleMessage(Message msg) {
		
		};
	};
	
	public Speaker(Context conetxt) {
		m_context = conetxt;
		
		// The handle must exist before the callback and the network manager are attached, because
		// both calls take it.
		m_s64Handle = NetCore.SKOpenHandle(4);
		NetCore.SKSetCallBack(m_s64Handle, this);
		NetCore.SKSetNetManageAll(m_s64Handle, NetManageAll.getSingleton().getManageAll());
		
		creatAudioRecord();
	}
	
	public void setNetInfo(StructNetInfo info){
		try {
			// Serialises the info and passes the bytes with their length. On an IOException the
			// info is not applied and only the stack trace is printed.
			ByteArrayOutputStream out = info.getByteArrayOutputStream();
			NetCore.SKSetNetInfo(m_s64Handle, out.toByteArray(), out.size());
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * 播放
	 * */
	public boolean play(){
		LogUtil.d("play()");
		NetCore.SKStartPlay(m_s64Handle);
		// Recording and the flag are set before the thread starts, so the loop condition is
		// already true on its first check.
		m_audioRecord.startRecording();
		m_bIsRecording = true;
		m_audioThread = new Thread(new AudioThread());
		m_audioThread.start();
		return false;
	}
	
	/**
	 * 停止播放
	 * */
	public boolean stop() {
		LogUtil.d("stop()");
		NetCore.SKStopPlay(m_s64Handle);
		m_bIsRecording = false;
		m_audioRecord.stop();
		return false;
	}
	
	/**
	 * 设置是否静音
	 * */
	public void setSilent(boolean bSilent) {
		// destroy sets the handle to 0, so this guard skips the native call once the handle is
		// closed.
		if(m_s64Handle != 0)
		{
			NetCore.SKSetSilent(m_s64Handle, bSilent);
		}
	}
	
	/**
	 * The smallest buffer size the platform allows for these parameters is also used as the
	 * recorder's buffer size.
	 */
	public void creatAudioRecord() {
		// 获得缓冲区字节大小
		m_s32RecordBufferSize = AudioRecord.getMinBufferSize(8000,
				AudioFormat.CHANNEL_CONFIGURATION_MONO,
				AudioFormat.ENCODING_PCM_16BIT);
		m_audioRecord = new AudioRecord(MediaRecorder.AudioSource.MIC, 8000,
				AudioFormat.CHANNEL_CONFIGURATION_MONO,
				AudioFormat.ENCODING_PCM_16BIT, m_s32RecordBufferSize);
	}
	
	public void destroy() {
		m_bIsRecording = false;
		// Joining first lets the reader finish its last send before the handle it uses is closed.
		if (m_audioThread != null) {
			try {
				m_audioThread.join();
			} catch (InterruptedException e) {
				Thread.currentThread().interrupt();
			}
		}
		NetCore.SKCloseHandle(m_s64Handle);
		m_s64Handle = 0;
		m_audioRecord.release();
	}
	
	class AudioThread implements Runnable {

		@Override
		public void run() {
			try {
				// 320 bytes hold 160 16-bit samples, which is 20 ms at 8000 Hz.
				byte[] audiodata = new byte[320];
				while (m_bIsRecording) {
					int size = m_audioRecord.read(audiodata, 0, audiodata.length);
					// A recorder that is not recording returns ERROR_INVALID_OPERATION, and a 5 ms
					// sleep keeps the loop from spinning. Zero and other negative results are
					// skipped without sleeping.
					if (AudioRecord.ERROR_INVALID_OPERATION != size) {
						if(size > 0) {
							NetCore.SKSendDataToQueue(m_s64Handle, audiodata,
									size);
						}
					}else {
						Thread.sleep(5);
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			
			LogUtil.d("AudioThread run() finish");
		}
		
	}
	
}
