/*
 * Holds the description of one parameter row: its type from the TYPE_ constants, a title and
 * content with a second pair, selector names and position, a label map, XML-side strings, switch
 * data and a number scale and unit. The constructor sets displayType to TYPE_DISPLAY_ONE_ROW, and
 * type starts at -1, so a new object carries no TYPE_ value. Every other member stores or returns
 * a field without checks.
 */
package com.miledor.struct;

import java.util.HashMap;

public class StructXmlParam
{
	public static final int TYPE_TEXT = 0x01;
	public static final int TYPE_SLIP_BUTTON = 0x02;
	public static final int TYPE_SELECTOR = 0x03;// 单列
	public static final int TYPE_EMPTY = 0x04;// 空
	public static final int TYPE_MULTI_CHOICE = 0x05;// 多选,小时，分，秒
	public static final int TYPE_WHEEL_TIME = 0x06;
	public static final int TYPE_TEXT_RO = 0x07;// text read only
	public static final int TYPE_SELECTOR_ITEM = 0x08;// 单列
	public static final int TYPE_LIST = 0x09;// 单列
	public static final int TYPE_WIRELESS = 0x0A;// 单列
	public static final int TYPE_NUMBER = 0x0B;
	public static final int TYPE_SWITCH = 0x0C;
	public static final int TYPE_TEXT_ONLY = 0x0D;
	public static final int TYPE_SMART_SWITCH = 0x0E;
	public static final int TYPE_DATE = 0x0F;// 日历选择
	public static final int TYPE_LAYOUT_BUTTON = 0x10;
	public static final int TYPE_HEAD_TIPS = 0x11;
	public static final int TYPE_HOUR_MINITURE = 0x12;
	public static final int TYPE_LOGS = 0x13;
	public static final int TYPE_PAIR_TEXT = 0x14;
	public static final int TYPE_BIT_SETTING = 0x15;
	public static final int TYPE_VIDEO_CH = 0x16;//摄像头通道
	public static final int TYPE_STR_WITH_ADD = 0x17;
	public static final int TYPE_THREE_COLUMN = 0x18;
	public static final int TYPE_ONE_CONTENT = 0x19;
	public static final int TYPE_SEARCH_IPC = 0x1A;
	public static final int TYPE_EMPTY_WITH_PARA = 0x1B;
	public static final int TYPE_USER_ACCOUNT = 0x1C;
	public static final int TYPE_WL_DEV = 0x1D;
	public static final int TYPE_ENUM = 0x1E;
	public static final int TYPE_EDIT_AND_SELECTOR = 0x1F;
	/**
	 * The DEV_ values 0x01 to 0x03 are the same numbers as TYPE_TEXT, TYPE_SLIP_BUTTON and
	 * TYPE_SELECTOR, so a number alone cannot show which set it came from.
	 */
	public static final int DEV_ZONE = 0x01;
	public static final int DEV_REMOTE = 0x02;
	public static final int DEV_SWITCH = 0x03;
    /**
     * TYPE_WIFI_SSID, 0x20, continues the type numbering after TYPE_EDIT_AND_SELECTOR, 0x1F, even
     * though it is declared after the DEV_ constants.
     */
    public static final int TYPE_WIFI_SSID = 0x20;
	
	/**
	 * The constructor uses TYPE_DISPLAY_ONE_ROW for displayType; both display values lie above the
	 * 0x01 to 0x20 range of the other TYPE_ constants, so neither equals one of them.
	 */
	public static final int TYPE_DISPLAY_ONE_ROW = 100;
	public static final int TYPE_DISPLAY_TWO_ROW = 101;

	private String m_title2;
	private String m_content2;
	int devType;
	private String m_title;
	private String m_content;
	private String[] selectorName;
	/**
	 * Null until setMapLabel runs; the getter returns the same map object, so changes a caller
	 * makes to it are seen by every other holder of this object.
	 */
	private HashMap<String, String> m_mapLabel;

	private int displayType;
	
	private boolean mSlipButtonEnable;
	private int selPosition;
	private String switchStatusXml;
	
	String switchName, switchID;
	private String xmlVal = null;
	private int type = -1;
	private String label, optionName;
	
	//数值控件需要//
	private boolean isWithScale = false;
	private boolean isWithUnit = false;
	private int numScale;
	private String strUnit;
	
	/**
	 * isNumScale and setIsNumScale read and write the isWithScale field, which starts false.
	 */
	public boolean isNumScale() {
		return isWithScale;
	}

	public void setIsNumScale(boolean isWithScale) {
		this.isWithScale = isWithScale;
	}
	
	public int getNumScale() {
		return numScale;
	}

	public void setNumScale(int numScale) {
		this.numScale = numScale;
	}
	
	public String getNumberUnit() {
		return strUnit;
	}

	public void setNumberUnit(String strUnit) {
		this.strUnit = strUnit;
	}

	public StructXmlParam()
	{
		displayType = TYPE_DISPLAY_ONE_ROW;
	}

	public String getSwitchName()
	{
		return switchName;
	}

	public void setSwitchName(String switchName)
	{
		this.switchName = switchName;
	}

	public String getSwitchID()
	{
		return switchID;
	}

	public void setSwitchID(String switchID)
	{
		this.switchID = switchID;
	}
	
	public int getDisplayType()
	{
		return displayType;
	}

	public void setDisplayType(int displayType)
	{
		this.displayType = displayType;
	}

	public String getTitle()
	{
		return m_title;
	}

	public void setTitle(String title)
	{
		m_title = title;
	}

	public String getContent()
	{
		return m_content;
	}

	public void setContent(String content)
	{
		m_content = content;
	}

	public String getTitle2() {
		return m_title2;
	}

	public void setTitle2(String title2) {
		m_title2 = title2;
	}

	public String getContent2() {
		return m_content2;
	}

	public void setContent2(String content2) {
		m_content2 = content2;
	}
	
	public int getDevType()
	{
		return devType;
	}

	public void setDevType(int devType)
	{
		this.devType = devType;
	}

	public HashMap<String, String> getMapLabel()
	{
		return m_mapLabel;
	}

	public void setMapLabel(HashMap<String, String> m_mapLabel)
	{
		this.m_mapLabel = m_mapLabel;
	}

	/**
	 * getBtnEnable and setBtnEnable work on mSlipButtonEnable, which starts false.
	 */
	public boolean getBtnEnable()
	{
		return mSlipButtonEnable;
	}

	public void setBtnEnable(boolean enable)
	{
		this.mSlipButtonEnable = enable;
	}

	public String[] getSelectorNames()
	{
		return selectorName;
	}

	/**
	 * Keeps the caller's array rather than a copy, and setSelPosition does not check its value
	 * against this array's length.
	 */
	public void setSelectorNames(String[] selectorName)
	{
		this.selectorName = selectorName;
	}

	public int getSelPosition()
	{
		return selPosition;
	}

	public void setSelPosition(int selPosition)
	{
		this.selPosition = selPosition;
	}

	public String getXmlVal() {
		return xmlVal;
	}

	public void setXmlVal(String xmlVal) {
		this.xmlVal = xmlVal;
	}

	/**
	 * Maps to the switchStatusXml field, which has no initializer and so starts null, like xmlVal.
	 */
	public String getSwitchStatusXmlVal() {
		return switchStatusXml;
	}

	public void setSwitchStatusXmlVal(String switchStatusXmlVal) {
		this.switchStatusXml = switchStatusXmlVal;
	}

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}

	/**
	 * getXmlLabel and setXmlLabel work on label, and the option-name pair below works on
	 * optionName; both start null.
	 */
	public String getXmlLabel() {
		return label;
	}

	public void setXmlLabel(String label) {
		this.label = label;
	}

	public String getXmlOptionName() {
		return optionName;
	}

	public void setXmlOptionName(String optionName) {
		this.optionName = optionName;
	}
}
