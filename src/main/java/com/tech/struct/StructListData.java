/*
 * Holds one page of list results: an error code kept as a string, a total, an offset and the items
 * as untyped Objects.
 */
package com.tech.struct;

import java.util.List;

public class StructListData
{
  private String mErrNo = null;
  private int mTotal = 0;
  private int mOffset = 0;
  /**
   * Null until setListData is called; the getter returns the stored list itself.
   */
  private List<Object> mListData;
  
  public String getErrNo()
  {
    return mErrNo;
  }

  public void setErrNo(String mErrNo)
  {
    this.mErrNo = mErrNo;
  }

  public int getTotal()
  {
    return mTotal;
  }

  public void setTotal(int mTotal)
  {
    this.mTotal = mTotal;
  }

  public int getOffset()
  {
    return mOffset;
  }

  public void setOffset(int mOffset)
  {
    this.mOffset = mOffset;
  }

  public List<Object> getListData()
  {
    return mListData;
  }

  public void setListData(List<Object> mListData)
  {
    this.mListData = mListData;
  }

}
