/*
 * Models the header that goes before a message: a head marker, a length, a type, a channel and a
 * command. writeObject and readObject move these fields through a DataOutput or DataInput in the
 * same order, so bytes written by one can be read back by the other. The caller supplies the
 * stream, and with it the byte order.
 */
package com.tech.struct;

import android.util.Log;

import com.database.MsgDefined;

import java.io.DataInput;
import java.io.DataOutput;
import java.io.IOException;

public class StructHeader
{
  /**
   * Every new header starts with this marker, so a sender that never calls setHead still writes
   * it.
   */
  private char head = MsgDefined.ALL_HEAD; // 头部
  private char length = 0; //长度
  private byte type = 0; //类型
  private byte channel = 0; //通道
  private char command = 0; //消息命令
  
  private final String TAG = "SmartMonitor_" + getClass().getSimpleName();
  
  public char getHead()
  {
    return head;
  }

  public void setHead(char head)
  {
    this.head = head;
  }

  public char getLength()
  {
    return length;
  }

  public void setLength(char length)
  {
    this.length = length;
  }

  public byte getType()
  {
    return type;
  }

  public void setType(byte type)
  {
    this.type = type;
  }

  public byte getChannel()
  {
    return channel;
  }

  public void setChannel(byte channel)
  {
    this.channel = channel;
  }

  public char getCommand()
  {
    return command;
  }

  public void setCommand(char command)
  {
    this.command = command;
  }

  /**
   * Writes 2 + 2 + 1 + 1 + 2 = 8 bytes; writeShort keeps the low 16 bits, which is the whole of a
   * char, so no char value is lost.
   */
  public void writeObject(final DataOutput out)throws IOException
  {
    out.writeShort(head); 
    out.writeShort(length);
    out.writeByte(type);
    out.writeByte(channel);
    out.writeShort(command);
  }
  
  /**
   * Reads the same 8 bytes in the same order; readChar gives an unsigned 16-bit value, so 0xFFFF
   * reads back as 0xFFFF, not -1. The stream must be positioned at a header start, and head is not
   * checked against the marker.
   */
  public void readObject(final DataInput in) throws IOException
  {
    head = in.readChar();
    length = in.readChar();
    type = in.readByte();
    channel = in.readByte();
    command = in.readChar();
    Log.d(TAG, "Recv : " + this.toString());
  }

  public String toString()
  {
    return "Header{" + "head = 0x" + Integer.toHexString((int) head) + ", length = " + (int) length + ", type = " + (int) type + ", channel = " + (int) channel + ", command = 0x"
        + Integer.toHexString((int) command) + " }";
  }
}
