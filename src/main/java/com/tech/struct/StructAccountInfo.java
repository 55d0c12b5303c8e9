/*
 * Mutable holder for one saved account: record id, account name, password, server address and
 * port, a remember flag, a type and a uid. Each field has a plain getter and setter with no
 * checks. Strings stay null and ints stay 0 until set.
 */
package com.tech.struct;

/**
 * Saved login account row (UserDataBase/MaDataBase).
 */
public class StructAccountInfo {
	private String m_strId;
	private String m_strAccount;
	private String m_strPsw;
	private String m_strIp;
	/**
	 * No range check is made; any int is stored as given.
	 */
	private int m_s32Port;
	private int m_s32Remember;
	private int m_s32Type;
	private String m_strUid;

	public String getId() {
		return m_strId;
	}

	public void setId(String id) {
		m_strId = id;
	}

	public String getAccount() {
		return m_strAccount;
	}

	public void setAccount(String account) {
		m_strAccount = account;
	}

	public String getPsw() {
		return m_strPsw;
	}

	public void setPsw(String psw) {
		m_strPsw = psw;
	}

	public String getIp() {
		return m_strIp;
	}

	public void setIp(String ip) {
		m_strIp = ip;
	}

	public int getPort() {
		return m_s32Port;
	}

	public void setPort(int port) {
		m_s32Port = port;
	}

	public int getRemember() {
		return m_s32Remember;
	}

	public void setRemember(int remember) {
		m_s32Remember = remember;
	}

	public int getType() {
		return m_s32Type;
	}

	public void setType(int type) {
		m_s32Type = type;
	}

	public String getUid() {
		return m_strUid;
	}

	public void setUid(String uid) {
		m_strUid = uid;
	}
}
