package com.tech.custom;

/**
 * Generic adapter/view to screen callback: command or position, a second value and a string payload.
 */
public interface CallBackListener {
	public void onVideoCallBack(int s32Arg1, int s32Arg2, String strArg);
}
