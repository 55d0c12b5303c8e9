package com.tech.custom;

/**
 * Device-control callback from the smart-device adapters: device number, index, sub-index and value.
 */
public interface CallbackCtrlDev {
	public void onCtrlDev(int s32DevNo, int s32Index, int s32SubIndex, int s32Value);
}
