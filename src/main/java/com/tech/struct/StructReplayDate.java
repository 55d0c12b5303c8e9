/*
 * Carries a year, month and day for a replay query and writes them into a new in-memory buffer
 * through ReverseDataOutput. getDataInput works on its own: it wraps a given byte array in
 * ReverseDataInput for the caller to read and does not fill this object's fields.
 */
package com.tech.struct;

import com.tech.io.ReverseDataInput;
import com.tech.io.ReverseDataOutput;
import com.tech.util.LogUtil;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInput;
import java.io.DataInputStream;
import java.io.DataOutput;
import java.io.DataOutputStream;
import java.io.IOException;

public class StructReplayDate
{

  /**
   * Set only through the setters, with no getters; an unset field is written as 0.
   */
  short year; // 查询的年份
  byte month; // 查询的月份
  byte day; // 查询的日期

  private final String TAG = "SmartMonitor" + getClass().getSimpleName();

  public void setYear(short year)
  {
    this.year = year;
  }

  public void setMonth(byte month)
  {
    this.month = month;
  }

  public void setDay(byte day)
  {
    this.day = day;
  }

  /**
   * Writes 2 + 1 + 1 = 4 bytes: year with writeShort, then month and day with write, which keeps
   * the low 8 bits of each.
   */
  public ByteArrayOutputStream getByteArrayOutputStream() throws IOException
  {
    ByteArrayOutputStream os = new ByteArrayOutputStream();

    DataOutput out = new ReverseDataOutput(new DataOutputStream(os));

    out.writeShort(year);
    out.write(month);
    out.write(day);

    LogUtil.d("Send : " + this.toString());
    return os;

  }

  public String toString()
  {
    return "{" + "year" + " = " + year + ", month" + " = " + (int) month + ", day" + " = " + (int) day + '}';

  }

  public DataInput getDataInput(byte[] data)
  {
    ByteArrayInputStream is = new ByteArrayInputStream(data);
    DataInput in = new ReverseDataInput(new DataInputStream(is));
    return in;
  }

}
