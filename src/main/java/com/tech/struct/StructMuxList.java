/*
 * Holds list rows in two forms, as string-pair maps in labelData and as plain strings in
 * stringData, plus a fourLabel map and paging state: total, offset, a continue flag and an error
 * number kept as a string.
 */
package com.tech.struct;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class StructMuxList
{
  private int total;
  private int offset;
  private boolean isContinue;
  /**
   * Null until set, while the ints start at 0 and isContinue at false.
   */
  private String errNum;
  /**
   * All three collections start empty rather than null, and their getters return the stored
   * objects, so a caller who adds to a returned list or map changes this object directly.
   */
  private HashMap<String, String> fourLabel = new HashMap<String, String>();

  private List<HashMap<String, String>> labelData = new ArrayList<HashMap<String, String>>();
  private List<String> stringData = new ArrayList<String>();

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

  public boolean isContinue()
  {
    return isContinue;
  }

  public void setContinue(boolean isContinue)
  {
    this.isContinue = isContinue;
  }

  public String getErrNum()
  {
    return errNum;
  }

  public void setErrNum(String errNum)
  {
    this.errNum = errNum;
  }

  public HashMap<String, String> getFourLabel()
  {
    return fourLabel;
  }

  public void setFourLabel(HashMap<String, String> fourLabel)
  {
    this.fourLabel = fourLabel;
  }

  public List<HashMap<String, String>> getLabelData()
  {
    return labelData;
  }

  public void setLabelData(List<HashMap<String, String>> labelData)
  {
    this.labelData = labelData;
  }

  public List<String> getStringData()
  {
    return stringData;
  }

  public void setStringData(List<String> stringData)
  {
    this.stringData = stringData;
  }

}
