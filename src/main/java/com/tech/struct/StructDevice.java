package com.tech.struct;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Fields are package-private, so classes in com.tech.struct can change them without going through
 * the setters.
 */
public class StructDevice implements Parcelable{
	public static final int STATUS_OPEN  = 0;
	public static final int STATUS_CLOSE = 1;
	
	int areaNo;
	int devNo;
	String mac;
	String wlId;
	
	/**< 设备类型 */
	int type;
	/**< 设备子类型 */
	int subType;
	/**< 控制类型（单路/多路） */
	int ctrlType;
	
	/**
	 * Starts at 0, which equals STATUS_OPEN.
	 */
	int status 			= 0;	/**< 设备状态 */
	int isOnline;
	String name;
	
	private StructDeviceAction deviceAction;
	
	/**
	 * led 红外位图状态
	 */
	String ledbitStatus;
	/**
	 * Null until setEndpointStatus is called.
	 */
	int[] endpointStatus;

	/**
	 * @Title: getDevStatus 设备状态返回
	 * @param : @return
	 * @return StructDeviceAction
	 */
	public StructDeviceAction getDevStatus() {
		return deviceAction;
	}

	/**
	 * @Title: setDevStatus 
	 * @param : @param deviceAction
	 * @return void
	 */
	public void setDevStatus(StructDeviceAction deviceAction) {
		this.deviceAction = deviceAction;
	}

	/**
	 * 获取设备MAC
	 * @return
	 */
	public String getDevMac() {
		return this.mac;
	}

	/**
	 * 设置设备MAC
	 * @param mac 设备mac
	 */
	public void setDevMac(String mac) {
		this.mac = mac;
	}

	/**
	 * 获取设备号
	 * @return
	 */
	public int getDevNo() {
		return this.devNo;
	}

	/**
	 * 设置设备号
	 * @param devNo 设备号
	 */
	public void setDevNo(int devNo) {
		this.devNo = devNo;
	}

	/**
	 * @Title: getWlId 设备无线ID
	 * @return String
	 */
	public String getWlId() {
		return this.wlId;
	}

	/**
	 * @Title: setWlId 设备无线ID
	 * @param : @param wlId
	 * @return void
	 */
	public void setWlId(String wlId) {
		this.wlId = wlId;
	}

	/**
	 * @Title: getType 获取设备类型
	 * @return int
	 */
	public int getType() {
		return this.type;
	}

	/**
	 * @Title: setType 设置设备类型
	 * @param : @param type
	 * @return void
	 */
	public void setType(int type) {
		this.type = type;
	}

	/**
	 * @Title: getSubType 获取设备子类型
	 * @return int
	 */
	public int getSubType() {
		return this.subType;
	}

	/**
	 * @Title: setSubType 设置设备子类型
	 * @param : @param subType
	 * @return void
	 */
	public void setSubType(int subType) {
		this.subType = subType;
	}

	/**
	 * @Title: getCtrlType 获取窗帘设备控制类型（单路/多路）
	 * @return int
	 */
	public int getCtrlType() {
		return ctrlType;
	}

	/**
	 * @Title: setCtrlType 设置窗帘设备控制类型（单路/多路）
	 * @param : @param ctrlType
	 * @return void
	 */
	public void setCtrlType(int ctrlType) {
		this.ctrlType = ctrlType;
	}
	
	/**
	 * @Title: getName 获取设备名称
	 * @return String
	 */
	public String getName() {
		return this.name;
	}

	/**
	 * @Title: setName 设置设备名称
	 * @param : @param name
	 * @return void
	 */
	public void setName(String name) {
		this.name = name;
	}
	
	/**
	 * @Title: getStatus 获取设备状态
	 * @return int  STATUS_OPEN / STATUS_CLOSE
	 */
	public int getStatus() {
		return status;
	}

	/**
	 * @Title: setStatus 设置设备状态
	 * @param : @param status
	 * @return void
	 */
	public void setStatus(int status) {
		this.status = status;
	}

	public int getAreaNo() {
		return areaNo;
	}

	public void setAreaNo(int areaNo) {
		this.areaNo = areaNo;
	}

	public int getIsOnline() {
		return isOnline;
	}

	public void setIsOnline(int isOnline) {
		this.isOnline = isOnline;
	}

	public String getBitStatus() {
		return ledbitStatus;
	}

	public void setBitStatus(String status) {
		ledbitStatus = status;
	}

	/**
	 * Keeps the caller's array itself, so later changes to it show here. getEndpointStatus hands
	 * out that same array.
	 */
	public void setEndpointStatus(int endpointStatus[])
	{
		this.endpointStatus = endpointStatus;
	}
	
	public int[] getEndpointStatus()
	{
		return this.endpointStatus;
	}
	
	/**
	 * 0 means the parcel carries no file descriptors.
	 */
	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {

	}
}
