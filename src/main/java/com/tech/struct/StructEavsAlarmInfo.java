/*
 * Decodes one fixed-layout alarm record from a DataInput and exposes its fields through getters.
 * readObject fills the fields in a strict order: ten GBK strings of fixed width read by
 * StreamUtil.readStringGbk, three ints, three more strings, three floats and a final int. It then
 * logs the record through toString. getSize adds up the same widths in the same order, so the two
 * methods must change together.
 */
package com.tech.struct;

import android.util.Log;

import com.tech.util.StreamUtil;

import java.io.DataInput;
import java.io.IOException;

public class StructEavsAlarmInfo {
	private final String TAG = "SmartMonitor_" + getClass().getSimpleName();

	/**
	 * These widths are instance fields, so the static getSize cannot use them and repeats them as
	 * literals; change a width here and the matching literal there too.
	 */
	private int STR_SIZE_NAME = 64;	
	private int STR_SIZE_ID = 32;
	private int STR_SIZE_PSW = 32;
	private int STR_SIZE_PHONE = 64;
	private int STR_SIZE_TIME = 32;
	private int STR_SIZE_MOBILE = 64;
	private int STR_SIZE_ADDR = 256;
	private int STR_SIZE_EMAIL = 64;
	private int STR_SIZE_REMARK = 256;
	private int STR_SIZE_OTHER = 32;
	private int STR_SIZE_URL = 128;
	private int STR_SIZE_TEXT = 128;
	
	String alarmID;						//'报警事件ID'
	String userID;						//'用户名ID'
	String userName;					//'用户名'			
	String alarmCode;					//'报警原因代码'       
	String alarmText;					//'报警原因描述'       
	String alarmPicture;				//'相片URL'          
	String alarmRecord;					//'录像URL'          
	String alarmDateTime;				//'报警时间'         
	String dealWithingTime;				//'开始处理时间'        
	String dealWithTime;				//'处理时间'     
	int channel;						//'通道'
	int defenceArea;					//'防区'
	int isDealWith;						//'是否已经处理'
	String delWithRemark;				//'处理备注'
	String dealWithingID;				//'正在处理人ID'
	String dealWithID;					//'处理人ID'
	float longitude;					//'设备经度
	float latitude;						//'设备纬度'
	float height;						//'设备高度
	int streamingType;					//'码流类型
	
	public String getAlarmID() {
		return alarmID;
	}
	public String getUserID() {
		return userID;
	}
	public String getUserName() {
		return userName;
	}
	public String getAlarmCode() {
		return alarmCode;
	}
	public String getAlarmText() {
		return alarmText;
	}
	public String getAlarmPicture() {
		return alarmPicture;
	}
	public String getAlarmRecord() {
		return alarmRecord;
	}
	public String getAlarmDateTime() {
		return alarmDateTime;
	}
	public String getDealWithingTime() {
		return dealWithingTime;
	}
	public String getDealWithTime() {
		return dealWithTime;
	}
	public int getChannel() {
		return channel;
	}
	public int getDefenceArea() {
		return defenceArea;
	}
	public int getIsDealWith() {
		return isDealWith;
	}
	public String getDelWithRemark() {
		return delWithRemark;
	}
	public String getDealWithingID() {
		return dealWithingID;
	}
	public String getDealWithID() {
		return dealWithID;
	}
	public float getLongitude() {
		return longitude;
	}
	public float getLatitude() {
		return latitude;
	}
	public float getHeight() {
		return height;
	}
	public int getStreamingType() {
		return streamingType;
	}
	
	/**
	 * @Title: readObject 
	 * @param : @param dataIn
	 * @param : @throws IOException
	 * @return void
	 */
	public void readObject(DataInput dataIn) throws IOException {
		// The read order is the wire layout. Moving, adding or removing any read shifts every
		// field after it, and values would then be read from the wrong bytes.
		alarmID 		= StreamUtil.readStringGbk(dataIn, STR_SIZE_ID);					//'报警事件ID'
		userID 			= StreamUtil.readStringGbk(dataIn, STR_SIZE_ID);					//'用户名ID'
		userName 		= StreamUtil.readStringGbk(dataIn, STR_SIZE_NAME);			//'用户名'			
		alarmCode 		= StreamUtil.readStringGbk(dataIn, STR_SIZE_OTHER);		//'报警原因代码'       
		alarmText 		= StreamUtil.readStringGbk(dataIn, STR_SIZE_TEXT);			//'报警原因描述'       
		alarmPicture 	= StreamUtil.readStringGbk(dataIn, STR_SIZE_URL);				//'相片URL'          
		alarmRecord 	= StreamUtil.readStringGbk(dataIn, STR_SIZE_URL);				//'录像URL'          
		alarmDateTime 	= StreamUtil.readStringGbk(dataIn, STR_SIZE_TIME);				//'报警时间'         
		dealWithingTime = StreamUtil.readStringGbk(dataIn, STR_SIZE_TIME);				//'开始处理时间'        
		dealWithTime 	= StreamUtil.readStringGbk(dataIn, STR_SIZE_TIME);			//'处理时间'   
		// Each readInt and readFloat takes 4 bytes, using the byte order of whatever DataInput the
		// caller passes in.
		channel 		= dataIn.readInt();						//'通道'
		defenceArea 	= dataIn.readInt();						//'防区'
		isDealWith 		= dataIn.readInt();						//'是否已经处理'	
		delWithRemark 	= StreamUtil.readStringGbk(dataIn, STR_SIZE_REMARK);		//'处理备注'	
		dealWithingID 	= StreamUtil.readStringGbk(dataIn, STR_SIZE_ID);			//'正在处理人ID'	
		dealWithID 		= StreamUtil.readStringGbk(dataIn, STR_SIZE_ID);			//'处理人ID'	
		longitude   	= dataIn.readFloat();						//'设备经度'
		latitude    	= dataIn.readFloat();						//'设备纬度'
		height      	= dataIn.readFloat();						//'设备高度'
		streamingType   = dataIn.readInt();						//'码流类型'
				
		// Every decoded record is logged in full at debug level.
		Log.d(TAG, "Recv : " + toString());
	}

	/**
	 * @Title: toString 
	 * @param : @return
	 * @return String
	 */
	@Override
	public String toString() {
		// String fields are shown in quotes and numeric fields without; a null field prints as
		// null.
		return  "{"
				+ "alarmID  = '" + alarmID + '\'' + ", userID  = '" + userID + '\''
				+ ", userName  = '" + userName + '\'' + ", alarmCode  = '"
				+ alarmCode + '\'' + ", alarmText  = '" + alarmText + '\''
				+ ", alarmPicture  = '" + alarmPicture + '\''
				+ ", alarmRecord  = '" + alarmRecord + '\''
				+ ", alarmDateTime  = '" + alarmDateTime + '\''
				+ ", dealWithingTime = '" + dealWithingTime + '\''
				+ ", dealWithTime = '" + dealWithTime + '\''
				+ ", channel = " + channel 
				+ ", defenceArea = " + defenceArea 
				+ ", isDealWith = " + isDealWith 
				+ ", delWithRemark = '" + delWithRemark + '\''
				+ ", dealWithingID = '" + dealWithingID + '\''
				+ ", dealWithID = '" + dealWithID + '\''
				+ ", longitude = " + longitude 
				+ ", latitude = " + latitude 
				+ ", height = " + height 
				+ ", streamingType = " + streamingType 
				+ '}';
	}
	
	/**
	 * Static, so it can be called without an instance. The sum is 10 strings (640 bytes) + 3 ints
	 * (12) + 256 + 64 + 3 floats (12) + 1 int (4) = 988, matching the widths that readObject uses.
	 */
	public static int getSize(){
		return 32
			+ 32 
			+ 64 
			+ 32 
			+ 128 
			+ 128 
			+ 128 
			+ 32 
			+ 32 
			+ 32 
			+ 4 
			+ 4 
			+ 4 
			+ 256 
			+ 32 
			+ 32 
			+ 4 
			+ 4 
			+ 4 
			+ 4;
	}
}
