package com.tencent.android.tpush;

/**
 * Stand-in for the Tencent XG push SDK's XGPushRegisterResult: the outcome of a registration, with the device token.
 */
public class XGPushRegisterResult {
	private String m_strToken;

	public String getToken() {
		return m_strToken;
	}
}
