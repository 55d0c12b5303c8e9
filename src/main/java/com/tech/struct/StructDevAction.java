/*
 * Mutable bean for one action on a device: function code, device number, name, type, command,
 * delay time, a last-item flag and a multi-point selection. Every field has a plain getter and
 * setter, and none checks its input.
 */
package com.tech.struct;

public class StructDevAction {
	private String strFun;		// 功能码
	private int devNo;			// 设备号
	private String devName;
	private int devType;
	private int actCmd;
	private int delayTime;
	
	/**
	 * Defaults to false until setIsLastItem changes it.
	 */
	private boolean mIsLastItem;
	/**
	 * Starts at 0, like the other int fields; the strings start as null.
	 */
	private int multiPointSel = 0;
	
	public int getMultiPointSel() {
		return multiPointSel;
	}
	
	public void setMultiPointSel(int multiPointSel) {
		this.multiPointSel = multiPointSel;
	}
	
	public String getActionFun()
	{
		return strFun;
	}
	public void setActionFun(String strFun)
	{
		this.strFun = strFun;
	}
	
	public String getDevName() {
		return devName;
	}
	public void setDevName(String devName) {
		this.devName = devName;
	}
	public int getDevType() {
		return devType;
	}
	public void setDevType(int devType) {
		this.devType = devType;
	}
	
	public boolean isLastItem() {
		return mIsLastItem;
	}
	public void setIsLastItem(boolean mIsLastItem) {
		this.mIsLastItem = mIsLastItem;
	}
	
	public int getDevNo() {
		return devNo;
	}
	public void setDevNo(int devNo) {
		this.devNo = devNo;
	}
	public int getActCmd() {
		return actCmd;
	}
	public void setActCmd(int actCmd) {
		this.actCmd = actCmd;
	}
	public int getDelayTime() {
		return delayTime;
	}
	public void setDelayTime(int delayTime) {
		this.delayTime = delayTime;
	}
	
	
}
