package com.view;

/**
 * Video-surface event callback: event code and value.
 */
public interface VideoListener {
	public void onVideoCallBack(int s32Type, int s32Value);
}
