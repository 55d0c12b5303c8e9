/*
 * Plain mutable holder; the fields keep whatever values are set, null or 0 until then.
 */
package com.tech.struct;

/**
 * Emergency-call contact: name, phone number and type.
 */
public class StructContact {
	private String m_strName;
	private String m_strTel;
	private int m_s32Type;

	public String getName() {
		return m_strName;
	}

	public void setName(String name) {
		m_strName = name;
	}

	public String getTel() {
		return m_strTel;
	}

	public void setTel(String tel) {
		m_strTel = tel;
	}

	public int getType() {
		return m_s32Type;
	}

	public void setType(int type) {
		m_s32Type = type;
	}
}
