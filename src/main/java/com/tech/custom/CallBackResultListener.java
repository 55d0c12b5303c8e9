package com.tech.custom;

/**
 * Video fragment to activity callback that answers with a result code.
 */
public interface CallBackResultListener {
	public int onResultCallBack(int s32Cmd, int s32Value, String strValue);
}
