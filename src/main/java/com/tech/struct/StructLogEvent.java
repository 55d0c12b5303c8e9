/*
 * Collects one page of log results: paging state (total, offset, a continue flag, an error number)
 * plus a list of StructSingleLog entries. addLog builds each entry from raw fields and appends it
 * in call order, and getM_list hands out that same list. StructSingleLog is a non-static inner
 * class, so each entry is tied to an enclosing StructLogEvent.
 */
package com.tech.struct;

import java.util.ArrayList;
import java.util.List;

public class StructLogEvent
{
  private int logType;
  private int total = 0;
  private int offset = 0;
  /**
   * False until a caller sets it; total and offset likewise start at 0.
   */
  private boolean m_bReqContinue = false;
  private int errNum;

  /**
   * Starts empty, so addLog works with no setup; after setM_list(null), addLog throws
   * NullPointerException.
   */
  private List<StructSingleLog> m_listStructXmlParam = new ArrayList<StructLogEvent.StructSingleLog>();

  /**
   * Values land under other names: logNum becomes the entry's zone number, catalogCode its
   * optCode, logType its optType (not this object's logType), ALARM_NAME its area name and
   * DEV_NAME its device name. Duplicate entries are all kept.
   */
  public void addLog(String logTime, String logCid, int logNum, int catalogCode, int logType, String operator, int logEvent, String ALARM_NAME, String DEV_NAME)
  {
    StructSingleLog structXmlParamItem = new StructSingleLog(logTime, logCid, logNum, catalogCode, logType, operator, logEvent,ALARM_NAME, DEV_NAME);

    m_listStructXmlParam.add(structXmlParamItem);
  }

  /**
   * One log record, filled by the constructor; the area and device names have getters but no
   * setters.
   */
  public class StructSingleLog
  {
    private String m_logTime;
    private String m_logCid;
    private int m_ZoneNum;
    private int m_optCode;
    private int m_optType;
    private String m_operator;
    private int m_logEvent;
    private String m_zoneName;
    private String mAreaName;
    private String mDevName;
    public StructSingleLog(String logTime, String logCid, int logNum, int optCode, int optType, String operator, int logEvent, String areaName, String devName)
    {
      m_logTime = logTime;
      m_logCid = logCid;
      m_ZoneNum = logNum;
      m_optCode = optCode;
      m_optType = optType;
      m_operator = operator;
      m_logEvent = logEvent;
      mAreaName = areaName;
      mDevName = devName;
    }
    public String getAreaName()
    {
      return mAreaName;
    }
    public String getDevName()
    {
      return mDevName;
    }
    public String getM_logTime()
    {
      return m_logTime;
    }

    public void setM_logTime(String logTime)
    {
      m_logTime = logTime;
    }

    public String getM_logCid()
    {
      return m_logCid;
    }

    public void setM_logCid(String logCid)
    {
      m_logCid = logCid;
    }

    /**
     * Reads m_ZoneNum, the value passed to addLog as logNum.
     */
    public int getM_logNum()
    {
      return m_ZoneNum;
    }

    public void setM_logNum(int m_logNum)
    {
      this.m_ZoneNum = m_logNum;
    }

    public int getM_optCode()
    {
      return m_optCode;
    }

    public void setM_optCode(int optCode)
    {
      m_optCode = optCode;
    }

    public int getM_optType()
    {
      return m_optType;
    }

    public void setM_optType(int optType)
    {
      m_optType = optType;
    }

    public String getM_operator()
    {
      return m_operator;
    }

    public void setM_operator(String operator)
    {
      m_operator = operator;
    }

    public int getM_logEvent()
    {
      return m_logEvent;
    }

    public void setM_logEvent(int logEvent)
    {
      m_logEvent = logEvent;
    }

  }

  public int getLogType()
  {
    return logType;
  }

  public void setLogType(int logType)
  {
    this.logType = logType;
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

  public boolean isM_bReqContinue()
  {
    return m_bReqContinue;
  }

  public void setM_bReqContinue(boolean bReqContinue)
  {
    m_bReqContinue = bReqContinue;
  }

  public int getErrNum()
  {
    return errNum;
  }

  public void setErrNum(int errNum)
  {
    this.errNum = errNum;
  }

  /**
   * Returns the live list, so a caller's changes to it show up here and the reverse.
   */
  public List<StructSingleLog> getM_list()
  {
    return m_listStructXmlParam;
  }

  public void setM_list(List<StructSingleLog> m_list)
  {
    this.m_listStructXmlParam = m_list;
  }

}
