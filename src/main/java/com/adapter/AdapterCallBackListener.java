package com.adapter;

/**
 * Adapter to screen callback: command, row position, an extra value and a string parameter.
 */
public interface AdapterCallBackListener {
	public void onListenerCallBack(int s32Cmd, int s32Position, int s32Extra, String strParam);
}
