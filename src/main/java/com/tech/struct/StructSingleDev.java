package com.tech.struct;

/**
 * Device channel shown in a video grid: device id, channel and online state.
 */
public class StructSingleDev {
	private String m_strUserId;
	private int m_s32Ch;
	private boolean m_bOnline;

	public String getUserId() {
		return m_strUserId;
	}

	public int getCh() {
		return m_s32Ch;
	}

	public boolean isOnline() {
		return m_bOnline;
	}
}
