/*
 * Holds the settings of one editable item as plain mutable state: a title and content with
 * optional sub-lines, an int type from the TYPE_ constants, an optional selector array with a
 * chosen position, flags, input limits and two colour values. Every member apart from the
 * constructor stores or returns a field without checks, so nothing here ties the fields to one
 * another or to the type.
 */
package com.miledor.struct;

public class StructEditItem
{

	public static final int TYPE_TEXT = 0x01;
	public static final int TYPE_SLIP_BUTTON = 0x02;
	public static final int TYPE_SELECTOR = 0x03;// 单列
	/**
	 * The TYPE_REG_ values 0x01 to 0x04 reuse the numbers of TYPE_TEXT, TYPE_SLIP_BUTTON,
	 * TYPE_SELECTOR and TYPE_EMPTY, so a bare number cannot show which group it came from.
	 */
	public static final int TYPE_REG_IP = 0x01;// IP 输入框
	public static final int TYPE_REG_NUM_LEN = 0x02;// 数字 不包含0
	public static final int TYPE_REG_NUM_FIX_LEN = 0x03;// 数字 不包含0 定长
	public static final int TYPE_REG_NUM_VAL = 0x04;// 数字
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
	/**
	 * TYPE_PAIR_TEXT is 0x0F here but 0x14 in StructXmlParam, where 0x0F is TYPE_DATE, so type
	 * numbers cannot be passed between the two classes unchanged.
	 */
	public static final int TYPE_PAIR_TEXT = 0x0F;
	public static final int TYPE_TRAN_TEXT = 0x10;

	private String title, content;
	private String titleSub, contentSub;// 副标题
	private String[] selectors;
	private int selectedPos;
	private boolean isSelected;
	private boolean btnEnable;
	private int type;
	private String txtHint;// EdiText 提醒
	private int textInputtype;// 0 txt; 1 number; 2 psw
	private int textRegType;
	private boolean isEditMode = true;
	private int inputMaxLen;// 只用于数值
	private int inputMinLen;
	private int minVal, maxVal;// 只用于数值

	private int status;
	/**
	 * Starts at -1, as does backgroundColor, while the other int fields start at 0, so until a
	 * setter runs these two differ from a stored 0.
	 */
	private int textColorId = -1;
	private int backgroundColor = -1;


	/**
	 * Sets only title, content and type from the arguments and puts textInputtype, inputMaxLen and
	 * textRegType to 0 and isEditMode to true. The remaining fields keep their initial values:
	 * null strings and selectors, false flags, 0 for numbers and -1 for both colours.
	 */
	public StructEditItem(String title, String content,
						  int type)
	{
		this.title = title;
		this.content = content;
		this.type = type;
		this.textInputtype = 0;
		this.inputMaxLen = 0;
		this.textRegType = 0;
		this.isEditMode = true;
	}

	public String[] getSelectors()
	{
		return selectors;
	}

	/**
	 * Keeps the caller's array itself rather than a copy, so later writes to that array show
	 * through getSelectors.
	 */
	public void setSelectors(String[] selectors)
	{
		this.selectors = selectors;
	}

	public boolean isSelected()
	{
		return isSelected;
	}

	public void setSelected(boolean isSelected)
	{
		this.isSelected = isSelected;
	}

	public boolean isBtnEnable()
	{
		return btnEnable;
	}

	public void setBtnEnable(boolean btnEnable)
	{
		this.btnEnable = btnEnable;
	}

	public boolean isEditMode()
	{
		return isEditMode;
	}

	public void setEditMode(boolean isEditMode)
	{
		this.isEditMode = isEditMode;
	}

	public String getTxtHint()
	{
		return txtHint;
	}

	public void setTxtHint(String txtHint)
	{
		this.txtHint = txtHint;
	}

	public String getTitle()
	{
		return title;
	}

	public void setTitle(String title)
	{
		this.title = title;
	}

	public String getContent()
	{
		return content;
	}

	public void setContent(String content)
	{
		this.content = content;
	}

	public String getTitleSub()
	{
		return titleSub;
	}

	public void setTitleSub(String titleSub)
	{
		this.titleSub = titleSub;
	}

	public String getContentSub()
	{
		return contentSub;
	}

	public void setContentSub(String contentSub)
	{
		this.contentSub = contentSub;
	}

	public int getSelectedPos()
	{
		return selectedPos;
	}

	/**
	 * Stores the position without checking it against the length of the selectors array, which may
	 * also still be null.
	 */
	public void setSelectedPos(int selectedPos)
	{
		this.selectedPos = selectedPos;
	}

	public int getStatus()
	{
		return status;
	}

	public void setStatus(int status)
	{
		this.status = status;
	}

	public int getInputMaxLen()
	{
		return inputMaxLen;
	}

	public void setInputMaxLen(int inputMaxLen)
	{
		this.inputMaxLen = inputMaxLen;
	}

	public int getInputMinLen()
	{
		return inputMinLen;
	}

	public void setInputMinLen(int inputMinLen)
	{
		this.inputMinLen = inputMinLen;
	}

	public int getMaxVal()
	{
		return maxVal;
	}

	/**
	 * setMinVal and setMaxVal, like setInputMinLen and setInputMaxLen, accept any pair of values,
	 * so nothing here keeps the minimum at or below the maximum.
	 */
	public void setMaxVal(int maxVal)
	{
		this.maxVal = maxVal;
	}

	public int getMinVal()
	{
		return minVal;
	}

	public void setMinVal(int minVal)
	{
		this.minVal = minVal;
	}

	public int getTextColorId()
	{
		return textColorId;
	}

	public void setTextColorId(int textColorId)
	{
		this.textColorId = textColorId;
	}


	public int getBackgroundColor()
	{
		return backgroundColor;
	}

	public void setBackgroundColor(int backgroundColor)
	{
		this.backgroundColor = backgroundColor;
	}

	public int getType()
	{
		return type;
	}

	public void setType(int type)
	{
		this.type = type;
	}

	public int getTextInputtype()
	{
		return textInputtype;
	}

	public void setTextInputtype(int textInputtype)
	{
		this.textInputtype = textInputtype;
	}

	public int getTextRegType()
	{
		return textRegType;
	}

	public void setTextRegType(int textRegType)
	{
		this.textRegType = textRegType;
	}
}
