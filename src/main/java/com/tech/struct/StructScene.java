/*
 * Mutable holder for one scene's number, type, name and mode. The setters store values unchecked;
 * numbers stay 0 and the name stays null until set.
 */
package com.tech.struct;

/**
 * Smart-home scene from a scene list reply: number, type, name and control mode.
 */
public class StructScene {
	private int m_s32ScenceNo;
	private int m_s32ScenceType;
	private String m_strScenceName;
	/**
	 * Stored as a plain int with no range check.
	 */
	private int m_s32ScenceMode;

	public int getScenceNo() {
		return m_s32ScenceNo;
	}

	public void setScenceNo(int scenceNo) {
		m_s32ScenceNo = scenceNo;
	}

	public int getScenceType() {
		return m_s32ScenceType;
	}

	public void setScenceType(int scenceType) {
		m_s32ScenceType = scenceType;
	}

	public String getScenceName() {
		return m_strScenceName;
	}

	public void setScenceName(String scenceName) {
		m_strScenceName = scenceName;
	}

	public int getScenceMode() {
		return m_s32ScenceMode;
	}

	public void setScenceMode(int scenceMode) {
		m_s32ScenceMode = scenceMode;
	}
}
