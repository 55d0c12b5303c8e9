/*
 * Describes a network login target (name, host, port, account id, password, did, uuid, channel and
 * access type) and serializes it for sending. getByteArrayOutputStream writes into a new in-memory
 * buffer through ReverseDataOutput, while writeObject writes the same sequence to a stream the
 * caller passes in; both then log the object. The two bodies write the same fields in the same
 * order with the same widths, so an edit to one must be copied to the other to keep their bytes
 * equal.
 */
package com.tech.struct;

import com.tech.io.ReverseDataOutput;
import com.tech.util.LogUtil;
import com.tech.util.StreamUtil;

import java.io.ByteArrayOutputStream;
import java.io.DataOutput;
import java.io.DataOutputStream;
import java.io.IOException;

public class StructNetInfo
{
  private final String TAG = "Struct_" + getClass().getSimpleName();
  
  /**
   * The type field holds one of these and defaults to 1, TYPE_CMS.
   */
  public static final int TYPE_LOCAL = 0; // LAN接入
  public static final int TYPE_CMS = 1; // CMS接入
  
  public static final int ERROR_NO = 0;
  public static final int ERROR_DATE = -3;
  public static final int ERROR_NET = -10;
  public static final int ERROR_PASSWORD = 112;
  public static final int ERROR_USER = 117;
  
  /**
   * Widths passed to StreamUtil for each string, in write order: name, domain, id, psw, did, uuid.
   */
  private int  STR_SIZE_NAME = 32;
  private int  STR_SIZE_DOMAIN = 128;
  private int  STR_SIZE_ID = 32;
  private int  STR_SIZE_PSW = 16;
  private int  STR_SIZE_DID = 32;
  private int  STR_SIZE_UUID = 16;
  
  private String name = "IPC";
  private String domain = "203.0.113.10";
  private int port = 8000;
  private String id = "";
  private String psw = "";
  private String did = "";
  private String uuid = "";
  /**
   * Held as a char but sent with DataOutput.write, which keeps only the low 8 bits; type is sent
   * the same way.
   */
  private char ch = 0;
  private char type = 1;
  
  public String getName()
  {
    return name;
  }
  public void setName(String name)
  {
    this.name = name;
  }
  public String getDomain()
  {
    return domain;
  }
  public void setDomain(String domain)
  {
    this.domain = domain;
  }
  public int getPort()
  {
    return port;
  }
  public void setPort(int port)
  {
    this.port = port;
  }
  public int getCh()
  {
    return ch;
  }
  /**
   * The int is narrowed to a char, keeping its low 16 bits, and later written as one byte. For
   * example, setCh(300) stores 300, but the wire gets 300 & 0xFF = 44; getCh still returns 300.
   */
  public void setCh(int ch)
  {
    this.ch = (char)ch;
  }
  public String getId()
  {
    return id;
  }
  public void setId(String id)
  {
    this.id = id;
  }
  public String getPsw()
  {
    return psw;
  }
  public void setPsw(String psw)
  {
    this.psw = psw;
  }
  public String getDid()
  {
    return did;
  }
  public void setDid(String did)
  {
    this.did = did;
  }
  public String getUuid()
  {
    return uuid;
  }
  public void setUuid(String uuid)
  {
    this.uuid = uuid;
  }
  public int getType()
  {
    return type;
  }
  public void setType(int type)
  {
    this.type = (char)type;
  }

  public String getTAG()
  {
    return TAG;
  }
  

  /**
   * Write order: name and domain by StreamUtil.writeString, then port as a 4-byte int, then id,
   * psw, did and uuid by StreamUtil.writeString8859, then ch and type at one byte each. A new
   * buffer is made on each call.
   */
  public ByteArrayOutputStream getByteArrayOutputStream()throws IOException
  {
    ByteArrayOutputStream os = new ByteArrayOutputStream();
    DataOutput out = new ReverseDataOutput(new DataOutputStream(os));
    
    StreamUtil.writeString(out, name, STR_SIZE_NAME);
    StreamUtil.writeString(out, domain, STR_SIZE_DOMAIN);
    out.writeInt(port); 
    StreamUtil.writeString8859(out, id, STR_SIZE_ID);
    StreamUtil.writeString8859(out, psw, STR_SIZE_PSW);
    StreamUtil.writeString8859(out, did, STR_SIZE_DID);
    StreamUtil.writeString8859(out, uuid, STR_SIZE_UUID);

    out.write(ch);
    out.write(type);
    LogUtil.d("Send : " + this.toString());
    return os;
  }
  
  /**
   * Same sequence as getByteArrayOutputStream, but written into the caller's stream, so the byte
   * order depends on the DataOutput passed in.
   */
  public void writeObject(final DataOutput out)throws IOException
  {
    StreamUtil.writeString(out, name, STR_SIZE_NAME);
    StreamUtil.writeString(out, domain, STR_SIZE_DOMAIN);
    out.writeInt(port); 
    StreamUtil.writeString8859(out, id, STR_SIZE_ID);
    StreamUtil.writeString8859(out, psw, STR_SIZE_PSW);
    StreamUtil.writeString8859(out, did, STR_SIZE_DID);
    StreamUtil.writeString8859(out, uuid, STR_SIZE_UUID);

    out.write(ch);
    out.write(type);
    LogUtil.d("Send : " + this.toString());
  }
  
  public String toString()
  {
    // password is masked so it never reaches the log
    return "{" +
                      "name  = '" + name + '\'' +
                      ", domain  = '" + domain + '\'' +
                      ", port = " + port +
                      ", id = '" + id + '\'' +
                      ", psw = '" + "******" + '\'' +
                      ", did = '" + did + '\'' +
                      ", uuid = '" + uuid + '\'' +
                      ", ch = " + (int)ch +
                      ", type = " + (int)type +
                      '}';
  }
  
  public static int getSize()
  {
     return 236;
  }
  
}
