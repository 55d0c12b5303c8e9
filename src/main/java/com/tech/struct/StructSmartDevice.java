/*
 * Holds one device entry: number, numeric type and the same type as an XML string, default name,
 * MAC and IP strings, and an added flag. The numeric and string types are separate fields, and
 * nothing keeps them consistent. All setters store values unchecked.
 */
package com.tech.struct;

/**
 * Smart device found by a Wi-Fi/Zigbee/RF search, with whether it is already added.
 */
public class StructSmartDevice {
	private int m_s32DevNum;
	private int m_s32DevType;
	private String m_strDevTypeXmlVal;
	private String m_strDefName;
	private String m_strMacAddr;
	private String m_strIp;
	/**
	 * Starts false and changes only through setAdded.
	 */
	private boolean m_bAdded;

	public int getDevNum() {
		return m_s32DevNum;
	}

	public void setDevNum(int devNum) {
		m_s32DevNum = devNum;
	}

	public int getDevType() {
		return m_s32DevType;
	}

	public void setDevType(int devType) {
		m_s32DevType = devType;
	}

	public String getDevTypeXmlVal() {
		return m_strDevTypeXmlVal;
	}

	public void setDevTypeXmlVal(String devTypeXmlVal) {
		m_strDevTypeXmlVal = devTypeXmlVal;
	}

	public String getDefName() {
		return m_strDefName;
	}

	public void setDefName(String defName) {
		m_strDefName = defName;
	}

	public String getMacAddr() {
		return m_strMacAddr;
	}

	public void setMacAddr(String macAddr) {
		m_strMacAddr = macAddr;
	}

	public String getIp() {
		return m_strIp;
	}

	public boolean isAdded() {
		return m_bAdded;
	}

	public void setAdded(boolean added) {
		m_bAdded = added;
	}
}
