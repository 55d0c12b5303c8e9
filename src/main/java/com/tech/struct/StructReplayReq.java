/*
 * Builds a replay request: a priority, a start time split into year, month, day, hour, minute and
 * second, and a length. The fields are only set from outside, through the setters, and then
 * getByteArrayOutputStream writes them into a new in-memory buffer through ReverseDataOutput.
 */
package com.tech.struct;

import com.tech.io.ReverseDataOutput;
import com.tech.util.LogUtil;

import java.io.ByteArrayOutputStream;
import java.io.DataOutput;
import java.io.DataOutputStream;
import java.io.IOException;

public class StructReplayReq
{
  int priority; // 优先级
  short year; // 查询的年份
  byte mon; // 查询的月份
  byte day; // 查询的日期
  short hour; // 查询的小时
  byte min; // 查询的分钟
  byte sec; // 查询的秒数
  int len; // 查询的时长

  private final String TAG = "SmartMonitor" + getClass().getSimpleName();
  
  public void setPriority(int priority)
  {
    this.priority = priority;
  }

  public void setYear(short year)
  {
    this.year = year;
  }

  public void setMon(byte mon)
  {
    this.mon = mon;
  }

  public void setDay(byte day)
  {
    this.day = day;
  }

  public void setHour(short hour)
  {
    this.hour = hour;
  }

  public void setMin(byte min)
  {
    this.min = min;
  }

  public void setSec(byte sec)
  {
    this.sec = sec;
  }

  public void setLen(int len)
  {
    this.len = len;
  }

  /**
   * The layout is 4 + 2 + 1 + 1 + 2 + 1 + 1 + 4 = 16 bytes; hour takes two bytes as a short while
   * min and sec take one each, so changing any field's type shifts every later offset.
   */
  public ByteArrayOutputStream getByteArrayOutputStream() throws IOException
  {
    ByteArrayOutputStream os = new ByteArrayOutputStream();

    DataOutput out = new ReverseDataOutput(new DataOutputStream(os));

    out.writeInt(priority);
    out.writeShort(year);
    out.write(mon);
    out.write(day);
    out.writeShort(hour);
    out.write(min);
    out.write(sec);
    out.writeInt(len);

    LogUtil.d("Set : " + this.toString());
    return os;

  }

  /**
   * Numbers print with no zero padding, so month 3 shows as 3, not 03; the byte fields print as
   * signed values.
   */
  public String toString()
  {
    return "{" + "priority" + " = " + priority + ", time" + ":" + year + "-" + mon + "-" + day + " " + hour + ":" + min + ":" + sec + ", len" + " = " + len + '}';
  }

}
