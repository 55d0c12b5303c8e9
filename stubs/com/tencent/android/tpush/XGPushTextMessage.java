package com.tencent.android.tpush;

/**
 * Stand-in for the Tencent XG push SDK's XGPushTextMessage: a pushed (pass-through) text message.
 */
public class XGPushTextMessage {
	private final String m_strContent;

	XGPushTextMessage(String content) {
		m_strContent = content;
	}

	public String getContent() {
		return m_strContent;
	}
}
