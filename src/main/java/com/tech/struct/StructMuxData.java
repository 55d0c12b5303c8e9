/*
 * Wraps a query result: an error number, a total and an offset, an optional label map and a
 * StructMuxList that holds the rows.
 */
package com.tech.struct;

import java.util.HashMap;

public class StructMuxData
{
  private int errNo;
  private int total;
  private int offset;

  /**
   * Null until setMapLabel is called, whereas muxList starts as an empty StructMuxList, so
   * getMuxList returns an object before anything is set.
   */
  private HashMap<String, String> mapLabel = null;
  private StructMuxList muxList = new StructMuxList();

  public int getErrNo()
  {
    return errNo;
  }

  public void setErrNo(int errNo)
  {
    this.errNo = errNo;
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

  public HashMap<String, String> getMapLabel()
  {
    return mapLabel;
  }

  public void setMapLabel(HashMap<String, String> mapLabel)
  {
    this.mapLabel = mapLabel;
  }

  public StructMuxList getMuxList()
  {
    return muxList;
  }

  public void setMuxList(StructMuxList muxList)
  {
    this.muxList = muxList;
  }
}
