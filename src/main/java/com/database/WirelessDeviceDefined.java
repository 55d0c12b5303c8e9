/*
 * Lists type codes for wireless devices, contiguous from 0x00 for the panel up to 0x0C, with 0xFF
 * kept for an unknown type. These codes differ from the device numbers in SmartHomeDefined: smoke
 * is 0x03 here but 1 there, so values from the two sets cannot be compared directly.
 */
package com.database;

public class WirelessDeviceDefined {
	public final static int WLS_DEV_PANEL      	 	= 0x00 ;  	//无线主机
	public final static int WLS_DEV_MAGNET        	= 0x01 ;	//无线简单门磁
	public final static int WLS_DEV_PIR           	= 0x02 ;	//无线红外传感器
	public final static int WLS_DEV_SMOKE         	= 0x03 ;	//无线烟雾探测器
	public final static int WLS_DEV_GAS  	       	= 0x04 ;	//无线燃气探测器
	
	public final static int WLS_DEV_WATER         	= 0x05 ;	//无线水浸传感器
	public final static int WLS_DEV_TEMP  	      	= 0x06 ;	//无线温湿度传感器
	public final static int WLS_DEV_SOS            	= 0x07 ;	//SOS紧急按钮
	public final static int WLS_DEV_REMOTE         	= 0x08 ;	//无线遥控器

	public final static int WLS_DEV_KEYBOARD       	= 0x09 ;	//无线电子密码键盘
	public final static int WLS_DEV_SWITCH        	= 0x0A ;	//无线开关模块
	public final static int WLS_DEV_SIREN         	= 0x0B ;	//无线警号
	public final static int WLS_DEV_CO         		= 0x0C ;	//无线一氧化碳探测器
	public final static int WLS_DEV_UNKNOWN 	 	= 0xFF ;	//未知设备
}
