/*
 * Keeps the state of one peer-to-peer device in a plain bean: status, type, version, channel
 * count, video status, identity and credentials, flags, and a notice counter. Fields are
 * package-private, so code in com.tech.struct can reach them without the getters. Several getters
 * use names that differ from their fields.
 */
package com.tech.struct;

public class StructP2pDevInfo
{
  /**
   * Meant for s32DevStatus through setDevStatus; the setter accepts any int and does not check it
   * against these.
   */
  public static final int STA_ONLINE = 0;
  public static final int STA_OFFLINE = 1;
  public static final int STA_LOGIN_OK = 2;
  public static final int STA_LOGIN_FAIL = 3;
  
  /**
   * The ints start at 0 except runFlag, which starts at 1; name and the other strings start as
   * null.
   */
  int devNum ;
  int s32DevStatus; // 设备状态: 0在线;1离线;2登陆成功;3登陆失败
  int s32DevType; // 设备类型
  int s32Version; //设备版本
  int s32Ch; //摄像机通道数
  int s32VideoStatus; // 摄像机状态
  String name = null;
  String tel;
  String userId;
  String did;
  String psw;
  int runFlag = 1; // 运行标志
  boolean isDefense=false;
  boolean isShare=false;
  int type;
  int userNum;
  int noticeCnt;
  int wlType;
  public int getDevNum()
  {
    return devNum;
  }

  public void setDevNum(int devNum)
  {
    this.devNum = devNum;
  }

  public int getDevStatus()
  {
    return s32DevStatus;
  }

  public void setDevStatus(int s32DevStatus)
  {
    this.s32DevStatus = s32DevStatus;
  }

  public int getDevType()
  {
    return s32DevType;
  }

  public void setDevType(int s32DevType)
  {
    this.s32DevType = s32DevType;
  }

  public int getVersion()
  {
    return s32Version;
  }

  public void setVersion(int s32Version)
  {
    this.s32Version = s32Version;
  }

  /**
   * Returns s32Ch, the camera channel count, under the name VideoCh.
   */
  public int getVideoCh()
  {
    return s32Ch;
  }

  public void setVideoCh(int s32Ch)
  {
    this.s32Ch = s32Ch;
  }

  public int getVideoStatus()
  {
    return s32VideoStatus;
  }

  public void setVideoStatus(int s32VideoStatus)
  {
    this.s32VideoStatus = s32VideoStatus;
  }

  public String getName()
  {
    return name;
  }

  public void setName(String name)
  {
    this.name = name;
  }

  public String getTel()
  {
    return tel;
  }

  public void setTel(String tel)
  {
    this.tel = tel;
  }

  public String getUserId()
  {
    return userId;
  }

  public void setUserId(String userId)
  {
    this.userId = userId;
  }

  public String getDid()
  {
    return did;
  }

  public void setDid(String did)
  {
    this.did = did;
  }

  public String getPsw()
  {
    return psw;
  }

  public void setPsw(String psw)
  {
    this.psw = psw;
  }

  public int getRunFlag()
  {
    return runFlag;
  }

  public void setRunFlag(int runFlag)
  {
    this.runFlag = runFlag;
  }

  /**
   * The getter is isDefense and the setter is setDefense, both for the isDefense field; isShare
   * follows the same pattern.
   */
  public boolean isDefense()
  {
    return isDefense;
  }

  public void setDefense(boolean isDefense)
  {
    this.isDefense = isDefense;
  }

  public boolean isShare()
  {
    return isShare;
  }

  public void setShare(boolean isShare)
  {
    this.isShare = isShare;
  }

  public int getType()
  {
    return type;
  }

  public void setType(int type)
  {
    this.type = type;
  }

  public int getUserNum()
  {
    return userNum;
  }

  public void setUserNum(int userNum)
  {
    this.userNum = userNum;
  }
  
  /**
   * Adds one with no upper check, so past Integer.MAX_VALUE the count wraps to Integer.MIN_VALUE;
   * setNoticeCnt(0) resets it.
   */
  public void updateNotice()
  {
    noticeCnt++;
  }
  
  public int getNoticeCnt()
  {
    return noticeCnt;
  }
  
  public void setNoticeCnt(int cnt)
  {
    noticeCnt = cnt;
  }

  public int getWlType()
  {
    return wlType;
  }

  public void setWlType(int wlType)
  {
    this.wlType = wlType;
  }

}
