/*
 * Holds one area's number, type, name, video channel and status as plain settable fields. No
 * values are checked, and unset fields stay 0 or null.
 */
package com.tech.struct;

/**
 * Area (room) of the alarm host, filled from an AreaList/AddArea reply by XmlDevice.
 */
public class StructArea {
	private int m_s32AreaNo;
	private int m_s32Type;
	private String m_strName;
	/**
	 * Stored as given; no channel range is enforced.
	 */
	private int m_s32VideoCh;
	private int m_s32Status;

	public int getAreaNo() {
		return m_s32AreaNo;
	}

	public void setAreaNo(int areaNo) {
		m_s32AreaNo = areaNo;
	}

	public int getType() {
		return m_s32Type;
	}

	public void setType(int type) {
		m_s32Type = type;
	}

	public String getName() {
		return m_strName;
	}

	public void setName(String name) {
		m_strName = name;
	}

	public int getVideoCh() {
		return m_s32VideoCh;
	}

	public void setVideoCh(int videoCh) {
		m_s32VideoCh = videoCh;
	}

	public void setStatus(int status) {
		m_s32Status = status;
	}
}
