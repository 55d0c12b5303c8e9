/*
 * Wraps one StructDevice with two display flags, an area index, a string-keyed map and a bitmask
 * of selected points. The bit methods set, clear and test single bits of that mask; the other
 * members only store and return values.
 */
package com.tech.struct;

import java.util.HashMap;

public class StructDeviceClassify {
	private StructDevice deviceInfo;
	private HashMap<String, Object> devMap;
	private boolean isHeadName;
	private boolean isShowCtrl;		// 显示设备更多操作动作
	private int	areaIndexNum;
	/**
	 * Bit n set means point n is selected; 0 means no point is selected.
	 */
	private int multiPointSel = 0;		/*多路灯选择*/
	
	public int getMultiPointSel() {
		return multiPointSel;
	}
	
	/**
	 * Example: starting from 0, setMultiPointBit(2) gives 4 and setMultiPointBit(0) gives 5;
	 * clearMultiPointBit(2) then gives 1. Java uses only the low 5 bits of an int shift count, so
	 * bit 32 acts on bit 0.
	 */
	public void setMultiPointBit(int bit) {
		multiPointSel = (multiPointSel |  (1<<bit));
	}
	
	public void clearMultiPointBit(int bit) {
		multiPointSel = (multiPointSel & (~(1<<bit)));
	}
	
	/**
	 * Returns true only when the selected bit is 1, whatever the other bits hold.
	 */
	public boolean isMultiPointIsBitSet(int bit){
		if (((multiPointSel) & (1<<bit)) == (1<<bit))
			return true;
		else
			return false;
	}
	
	public boolean isShowCtrl() {
		return isShowCtrl;
	}

	public void setIsShowCtrl(boolean isShowCtrl) {
		this.isShowCtrl = isShowCtrl;
	}
	
	public boolean isHeadName() {
		return isHeadName;
	}

	public void setIsHeadName(boolean isHeadName) {
		this.isHeadName = isHeadName;
	}
	
	public StructDevice getDeviceInfo() {
		return deviceInfo;
	}
	
	public void setDeviceInfo(StructDevice deviceInfo) {
		this.deviceInfo = deviceInfo;
	}
	
	public int getAreaIndexNum() {
		return areaIndexNum;
	}
	
	/**
	 * This int overload sets areaIndexNum, not deviceInfo; Java picks the overload by the
	 * argument's type.
	 */
	public void setDeviceInfo(int areaIndexNum) {
		this.areaIndexNum = areaIndexNum;
	}
	
	public void setDevMap(HashMap<String, Object> map) {
		this.devMap = map;
	}
	
	public HashMap<String, Object> getDevMap() {
		return this.devMap;
	}
}
