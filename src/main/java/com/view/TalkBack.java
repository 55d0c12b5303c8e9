/*
 * Drives a NetCore two-way talk handle and reports its state to the user as toasts. The
 * constructor opens the handle, registers this object for callbacks and attaches the shared
 * network manager. play, playEx and stop first ask TBIsPlay, so a repeated start or stop does
 * nothing and returns false. Both the user actions and the statuses from TBCallBack are posted as
 * codes in msg.arg1 to m_handler. That way the toasts and the listener run on the thread that
 * created the Handler, whatever thread the callback arrives on.
 */
package com.view;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.seldeto.api.NetCore;
import com.seldeto.manage.NetManageAll;
import com.belmemex.R;
import com.tech.struct.StructNetInfo;
import com.util.UiUtil;

import java.io.ByteArrayOutputStream;
import java.io.IOException;

/**
 * 双向对讲类
 * */
public class TalkBack {

	private final String TAG = "SmartMonitor_" + this.getClass().getSimpleName();
	
	private Context m_Context;
	private long m_s64Handle;
	private TalkBackListener m_talkBackoListener;

	/**
	 * Operation codes (1, 2) and status codes (3 to 5) share msg.arg1, so all five values must
	 * stay distinct.
	 */
	private static final int TB_OP_OPEN = 1;
	private static final int TB_OP_CLOSE = 2;
	
	private static final int TB_STATUS_OPEN = 3;
	private static final int TB_STATUS_CLOSE = 4;
	private static final int TB_STATUS_OCCUPIED = 5;
	
	public interface TalkBackListener {
		void onTalkBackCallBack(int type, int value);
	}
	
	public void setTalkBackListener(TalkBackListener listener) {
		m_talkBackoListener = listener;
	}
	
	private Handler m_handler = new Handler() {
		
		public void handleMessage(Message msg) {
			if(msg.arg1 == TB_OP_OPEN) {
				UiUtil.showToastTips(R.string.talkback_open);
			} else if(msg.arg1 == TB_OP_CLOSE) {
				UiUtil.showToastTips(R.string.talkback_close);
			} else if(msg.arg1 == TB_STATUS_OPEN) {
				UiUtil.showToastTips(R.string.talkback_open_success);
			} else if(msg.arg1 == TB_STATUS_CLOSE) {
				// Only a failed open reaches the listener, and always with (0, 0).
				UiUtil.showToastTips(R.string.talkback_open_fail);
				if(m_talkBackoListener != null) {
					m_talkBackoListener.onTalkBackCallBack(0, 0);
				}
			} else if(msg.arg1 == TB_STATUS_OCCUPIED) {
				UiUtil.showToastTips(R.string.talkback_ocuppied);
			}
		};
	};
	
	public TalkBack(Context context) {
		m_Context = context;
		m_s64Handle = NetCore.TBOpenHandle(4);
		NetCore.TBSetCallBack(m_s64Handle, this);
		NetCore.TBSetNetManageAll(m_s64Handle, NetManageAll.getSingleton().getManageAll());
	}
	
	public void setNetInfo(StructNetInfo info){
		try {
			ByteArrayOutputStream out = info.getByteArrayOutputStream();
			NetCore.TBSetNetInfo(m_s64Handle, out.toByteArray(), out.size());
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	// 回调函数
	public void TBCallBack(int s32ReturnType, int s32Status) {
		// Each call builds a fresh Message. A return type other than 1, 10 or 11 posts nothing.
		Message msg = new Message();
		switch (s32ReturnType) {
			case 1:// 双向对讲已被占用
				msg.arg1 = TB_STATUS_OCCUPIED;
				m_handler.sendMessage(msg);
				break;
	
			case 10:// 开启成功
				Log.d(TAG, "Open success");
				msg.arg1 = TB_STATUS_OPEN;
				m_handler.sendMessage(msg);
				break;
	
			case 11:// 开启失败
				Log.d(TAG, "Open wrong");
				msg.arg1 = TB_STATUS_CLOSE;
				m_handler.sendMessage(msg);
				break;

		}

	}
	
	/**
	 * 设置是否静音
	 * */
	public int setSilent(boolean bSilent) {
		// Returns the NetCore result unchanged.
		return NetCore.TBSetSilent(m_s64Handle, bSilent);
	}
	
	/**
	 * 获取对讲是否开启
	 * */
	public boolean isPlay() {
		return NetCore.TBIsPlay(m_s64Handle);
	}

	/**
	 * 开始播放
	 * */
	public boolean play() {
		// For example, calling play twice: the second call sees isPlay true, only logs, and
		// returns false without posting a toast.
		if (!isPlay()) {
			Log.d(TAG, "play()");
			NetCore.TBStartPlay(m_s64Handle);
			Message msg = new Message();
			msg.arg1 = TB_OP_OPEN;
			m_handler.sendMessage(msg);
			return true;
		} else {
			Log.d(TAG, "TalkBack is play");
		}

		 return false;
	}
	
	/**
	 * 开始播放扩展
	 * */
	public boolean playEx() {
		if (!isPlay()) {
			Log.d(TAG, "playEx()");
			// Behaves like play, but starts the handle through TBStartPlayEx with argument 2.
			NetCore.TBStartPlayEx(m_s64Handle, 2);
			Message msg = new Message();
			msg.arg1 = TB_OP_OPEN;
			m_handler.sendMessage(msg);
			return true;
		} else {
			Log.d(TAG, "TalkBack is play");
		}
		
		return false;
	}
	
	/**
	 *停止对讲
	 * */
	public boolean stop() {
		// Stops and shows the close toast only while talk is active. Otherwise it returns false.
		if (isPlay()) {
			Log.d(TAG, "stop()");
			NetCore.TBStopPlay(m_s64Handle);
			Message msg = new Message();
			msg.arg1 = TB_OP_CLOSE;
			m_handler.sendMessage(msg);
			return true;
		} else {
			Log.d(TAG, "TalkBack is close");
		}
		
		return false;
	}
	
	public void destroy() {
		NetCore.TBCloseHandle(m_s64Handle);
	}
	
}
