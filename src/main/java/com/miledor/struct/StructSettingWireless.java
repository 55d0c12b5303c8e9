/*
 * Gathers a list of wireless entries, each an int type with a string code, together with int
 * counters and a boolean flag that callers read and write. addWireless is the only member that
 * does more than store or return a field.
 */
package com.miledor.struct;

import java.util.ArrayList;
import java.util.List;

public class StructSettingWireless
{

	/**
	 * Starts as an empty ArrayList; setList swaps in the caller's list, and if that list is null,
	 * addWireless then throws NullPointerException.
	 */
	private List<StructSingleWireless> list = new ArrayList<StructSingleWireless>();
	private boolean m_bReqContinue = false;
	private int total = 0;
	private int offset = 0;	
	private int repeatCall;
	private int errNo;
	private int m_numMinLen;
	private int m_numMaxLen;
	
	public StructSettingWireless()
	{
	}

	public List<StructSingleWireless> getList()
	{
		return list;
	}

	public void setList(List<StructSingleWireless> list)
	{
		this.list = list;
	}

	/**
	 * Builds an entry bound to this outer object and appends it, so entries keep the order in
	 * which they were added.
	 */
	public void addWireless(int type, String code){
		StructSingleWireless wireless = new StructSingleWireless(type, code);
		list.add(wireless);
	}
	
	public int getTotal()
	{
		return total;
	}

	public void setTotal(int total)
	{
		this.total = total;
	}

	public int getOffset()
	{
		return offset;
	}

	public void setOffset(int offset)
	{
		this.offset = offset;
	}

	public int getRepeatCall()
	{
		return repeatCall;
	}

	public void setRepeatCall(int repeatCall)
	{
		this.repeatCall = repeatCall;
	}

	public int getErrNo()
	{
		return errNo;
	}

	public void setErrNo(int errNo)
	{
		this.errNo = errNo;
	}

	public boolean isM_bReqContinue() {
		return m_bReqContinue;
	}

	public void setM_bReqContinue(boolean m_bReqContinue) {
		this.m_bReqContinue = m_bReqContinue;
	}
	public int getM_numMinLen() {
		return m_numMinLen;
	}

	public void setM_numMinLen(int m_numMinLen) {
		this.m_numMinLen = m_numMinLen;
	}
	public int getM_numMaxLen() {
		return m_numMaxLen;
	}

	public void setM_numMaxLen(int m_numMaxLen) {
		this.m_numMaxLen = m_numMaxLen;
	}
	
	/**
	 * As a non-static inner class, each instance holds a reference to the StructSettingWireless
	 * that created it, and code outside this class needs an outer instance to construct one.
	 */
	public class StructSingleWireless
	{
		private int type;
		private String code;

		public StructSingleWireless(int type, String code)
		{
			this.type = type;
			this.code = code;
		}
		
		public int getType()
		{
			return type;
		}

		public void setType(int type)
		{
			this.type = type;
		}

		public String getCode()
		{
			return code;
		}

		public void setCode(String code)
		{
			this.code = code;
		}

	}


}
