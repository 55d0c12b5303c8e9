/*
 * Holds the filters for an alarm search (camera, user, alarm code, start and end time, type and a
 * defense-area number) and turns them into a request body. Callers fill the fields through the
 * setters, then call getByteArrayOutputStream, which writes them in a fixed order into a new
 * in-memory buffer through ReverseDataOutput. That write order, not the declaration order, sets
 * the layout: defenseArea goes between the end time and alarmType.
 */
package com.tech.struct;

import com.tech.io.ReverseDataOutput;
import com.tech.util.LogUtil;
import com.tech.util.StreamUtil;

import java.io.ByteArrayOutputStream;
import java.io.DataOutput;
import java.io.DataOutputStream;
import java.io.IOException;

public class StructEavsAlarmSearchInfoEx
{
  /**
   * The string fields start as empty strings rather than null, so a serialized object has a value
   * for every string even if no setter was called.
   */
  String camId = ""; // 查询的摄像机Id
  String userName = ""; // 所属用户名
  String alarmCode = ""; // AlarmCode
  String alarmDateTimeS = ""; // 开始时间
  String alarmDateTimeE = ""; // 结束时间
  String alarmType = ""; // 报警类型

  /**
   * Defaults to 0 and is written as a 4-byte int.
   */
  int defenseArea;

  /**
   * Widths passed to StreamUtil.writeStringGbk: the first five strings use 32, and the trailing
   * alarmType uses 28.
   */
  private static int STR_SIZE = 32;
  private static int STR_SIZE_TYPE = 28;

  private final String TAG = "SmartMonitor_" + getClass().getSimpleName();

  public String getCamId()
  {
    return camId;
  }

  public void setCamId(String camId)
  {
    this.camId = camId;
  }

  public String getUserName()
  {
    return userName;
  }

  public void setUserName(String userName)
  {
    this.userName = userName;
  }

  public String getAlarmCode()
  {
    return alarmCode;
  }

  public void setAlarmCode(String alarmCode)
  {
    this.alarmCode = alarmCode;
  }

  public String getAlarmDateTimeS()
  {
    return alarmDateTimeS;
  }

  public void setAlarmDateTimeS(String alarmDateTimeS)
  {
    this.alarmDateTimeS = alarmDateTimeS;
  }

  public String getAlarmDateTimeE()
  {
    return alarmDateTimeE;
  }

  public void setAlarmDateTimeE(String alarmDateTimeE)
  {
    this.alarmDateTimeE = alarmDateTimeE;
  }

  public String getAlarmType()
  {
    return alarmType;
  }

  public void setAlarmType(String alarmType)
  {
    this.alarmType = alarmType;
  }

  public int getDefenseArea()
  {
    return defenseArea;
  }

  public void setDefenseArea(int defenseArea)
  {
    this.defenseArea = defenseArea;
  }

  /**
   * Each call builds a new buffer and keeps no reference to it, so setters called afterwards do
   * not change a buffer already returned.
   */
  public ByteArrayOutputStream getByteArrayOutputStream() throws IOException
  {
    ByteArrayOutputStream os = new ByteArrayOutputStream();
    DataOutput out = new ReverseDataOutput(new DataOutputStream(os));
    StreamUtil.writeStringGbk(out, camId, STR_SIZE);
    StreamUtil.writeStringGbk(out, userName, STR_SIZE);
    StreamUtil.writeStringGbk(out, alarmCode, STR_SIZE);
    StreamUtil.writeStringGbk(out, alarmDateTimeS, STR_SIZE);
    StreamUtil.writeStringGbk(out, alarmDateTimeE, STR_SIZE);
    out.writeInt(defenseArea);
    StreamUtil.writeStringGbk(out, alarmType, STR_SIZE_TYPE);

    // The log line is built from toString, so every field value, user name included, goes to the
    // debug log.
    LogUtil.d("Set : " + toString());
    return os;
  }

  public String toString()
  {
    return "{" + "camId " + " = '" + camId + '\'' + ", userName " + " = '" + userName + '\'' + ", alarmCode " + " = '" + alarmCode + '\''
        + ", alarmDateTimeS " + " = '" + alarmDateTimeS + '\'' + ", alarmDateTimeE " + " = '" + alarmDateTimeE + '\'' + ", defenseArea" + " = " + defenseArea + ", alarmType " + " = '"
        + alarmType + '\'' + '}';
  }
}
