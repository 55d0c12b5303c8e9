package com.tencent.android.tpush;

/**
 * Stand-in for the Tencent XG push SDK's XGPushClickedResult: a notification action (0 opened, 2 cleared) with the
 * notification's content.
 */
public class XGPushClickedResult {
	private long m_s64ActionType;
	private String m_strContent;

	public long getActionType() {
		return m_s64ActionType;
	}

	public String getContent() {
		return m_strContent;
	}
}
