/*
 * An editing screen that takes one parameter descriptor from the intent, sets up a single EditText
 * to match it, and returns the edited value in two result extras. onCreate splits the ACTION_EDIT
 * extra into a header and a value, picks the behaviour from the header's first comma field (MAC,
 * IPA, PWD, NUM, STR, GBA, UTF, S32 or any other tag), and stores the limits in fields that
 * m_onClickListener reads on save. For byte-limited types a text watcher keeps m_bIsReachMaxStrLen
 * current through isStrLengthReachMax, and save is refused while that flag is set. Back returns
 * RESULT_CANCELED with no extras.
 */
package com.miledor;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.InputFilter;
import android.text.InputType;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.method.PasswordTransformationMethod;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.belmemex.MaApplication;
import com.belmemex.MaBaseActivity;
import com.belmemex.R;
import com.tech.util.ButtonUtil;
import com.tech.util.LogUtil;
import com.tech.util.StringUtil;
import com.tech.util.ViewUtil;
import com.util.UiUtil;

import java.io.UnsupportedEncodingException;

/**
 * 编辑弹窗
 * */
public class MaEditParaActivity extends MaBaseActivity
{
	private final String TAG = "SmartMonitor_" + this.getClass().getSimpleName();
	
	public static String ACTION_TITLE = "TITLE";//标题
	/**
	 * Carries the descriptor "TYPE,limits|value" in both directions: read in onCreate, written
	 * back with the original header on save.
	 */
	public static String ACTION_EDIT = "PARA";//参数
	/**
	 * Set only on the result intent; for PWD, STR, GBA and UTF its header is rebuilt with the new
	 * byte count instead of the original limit.
	 */
	public static String ACTION_SAVE = "PARA_SAVE";//参数(要保存的类型)
	public static String ACTION_PARA = "PARA_PARA";//参数(不需要保存参数，用于特殊情况的标识，和上面的参数配和使用)
	/**
	 * When ACTION_PARA equals this value, the delayed focus task also turns the field into a
	 * masked input of at most six digits.
	 */
	public static String PARA_PWD_LIMIT = "PARA_PWD_LIMIT";// 密码输入, 限6位数字
	
	/**
	 * Digit-count bounds for NUM, taken from "NUM,min,max"; both stay 0 unless the header has
	 * exactly three fields.
	 */
	private int m_s32MaxNumLen = 0;
	private int m_s32MinNumLen = 0;
	/**
	 * Byte limit checked by the text watcher (GBK bytes for GBA, UTF-8 otherwise); 0 or less disables the check.
	 */
	private int m_s32MaxStrByteLen = 0;
	
	/**
	 * Value range for S32, read by the save check; an unparsable max becomes Integer.MAX_VALUE
	 * while an unparsable min becomes 0.
	 */
	private int m_s32MaxNum = 0;
	private int m_s32MinNum = 0;
	
	private EditText m_etPara = null;
	private Button m_btnSave = null;
	/**
	 * Two slots once a descriptor is parsed: [0] is the header (type and limits), [1] is the
	 * current value.
	 */
	private String[] m_arrayPara = null;
	private String m_strType = null;
	/**
	 * Written by the text watcher and read by the save handler; it stays false for types that
	 * install no watcher.
	 */
	private boolean m_bIsReachMaxStrLen = false;
	private String m_strPara = null;
	
	// 参数长度提示
	private LinearLayout m_layoutTips = null;
	private TextView m_tvTips = null;
	
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		this.getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
		setContentView(R.layout.activity_ma_edit_para);
		
		changeToSave();
		
		m_layoutTips = (LinearLayout)findViewById(R.id.layout_tips);
		m_tvTips = (TextView)findViewById(R.id.tv_tips);
		
		ViewUtil.setViewListenerEx(this, R.id.btn_back, m_onClickListener);
		m_btnSave = ButtonUtil.setButtonListener(this,R.id.btn_menu, m_onClickListener);
		m_etPara = (EditText)findViewById(R.id.edt_content);

		TextView tvPublicTitle = (TextView)findViewById(R.id.tv_title_public);
		
		m_btnSave.setBackgroundDrawable(null);
		m_btnSave.setTextSize(16);
		
		Intent intent = this.getIntent();
		
		tvPublicTitle.setText(intent.getStringExtra(ACTION_TITLE));
		String strPara = intent.getStringExtra(ACTION_EDIT);
		m_strPara = intent.getStringExtra(ACTION_PARA);
		
		if (m_strPara != null)
		{
			if (m_strPara.equals(PARA_PWD_LIMIT))
			{
				LogUtil.d("PARA_PWD_LIMIT");
				// The focus and keyboard work is posted 500 ms later so it runs after onCreate has
				// returned and the layout exists.
				Handler handler = new Handler();
				Runnable runnable = new Runnable()
				{
					public void run()
					{
						m_etPara.setFocusable(true);
						m_etPara.setFocusableInTouchMode(true);
						m_etPara.requestFocus();//获取焦点
						m_etPara.findFocus();
						InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
						// toggleSoftInput flips the keyboard state, so if the keyboard is already
						// open this hides it rather than showing it.
						imm.toggleSoftInput(0,InputMethodManager.HIDE_NOT_ALWAYS);

						// Because this runs after onCreate, these calls replace any input type or
						// filters that the type branches below set on the same field.
						m_etPara.setInputType(InputType.TYPE_CLASS_NUMBER);
						InputFilter[] infilers = new InputFilter[1];
						infilers[0] = new InputFilter.LengthFilter(6);
						m_etPara.setFilters(infilers);
						m_etPara.setTransformationMethod(PasswordTransformationMethod.getInstance());
					}
				};
				handler.postDelayed(runnable,500);
			}
			else
			{
				LogUtil.d("PARA other");
			}
		}
		else
		{
			Handler handler = new Handler();
			Runnable runnable = new Runnable()
			{
				public void run()
				{
					m_etPara.setFocusable(true);
					m_etPara.setFocusableInTouchMode(true);
					m_etPara.requestFocus();//获取焦点
					m_etPara.findFocus();
					InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
					imm.toggleSoftInput(0,InputMethodManager.HIDE_NOT_ALWAYS);
				}
			};
			handler.postDelayed(runnable,500);
		}
		
		if (strPara != null)
		{
			m_bIsReachMaxStrLen = false;
			
			m_arrayPara = new String[2];
			
			// "STR,32|hello" gives header "STR,32" and value "hello"; "STR,32|" yields one piece
			// because split drops trailing empty strings, so the value becomes "". Only the first
			// two pieces are kept.
			String []paraTotal = strPara.split("\\|");
			if (paraTotal.length == 1)
			{
				m_arrayPara[0] = paraTotal[0];
				m_arrayPara[1] = "";
			}
			else
			{
				m_arrayPara[0] = paraTotal[0];
				m_arrayPara[1] = paraTotal[1];
			}
			
			if (m_arrayPara.length != 2)
			{
				return;
			}
			
			// The header "NUM,1,8" splits into type NUM, minimum 1 and maximum 8; most types read
			// just one limit from index 1.
			String[] arrayPara = m_arrayPara[0].split(",");
			m_strType = arrayPara[0]; 
			if (m_strType.equals("MAC"))
			{
				m_etPara.setText(m_arrayPara[1]);
				
				int s32MaxLen = 0;
				if (arrayPara[1] != null)
				{
					try
					{
						// An unparsable limit leaves 0, which still shows the tip but makes the
						// byte check report no overflow.
						s32MaxLen = Integer.parseInt(arrayPara[1]);
					}
					catch (NumberFormatException e)
					{
					}
					setTextChangedListener(s32MaxLen);
				}
				
				// 存储格式以"."分隔, 显示时以"-"分隔
				String [] strMac = m_arrayPara[1].split("\\.");
				// Values that do not split into exactly six pieces stay as set above, without
				// dashes.
				if(strMac.length == 6)
				{
					m_etPara.setText(strMac[0] + "-" + strMac[1] + "-" + strMac[2] + "-" + strMac[3] + "-" + strMac[4] + "-" + strMac[5]);
				}
			}
			else if (m_strType.equals("IPA"))
			{
				m_etPara.setText(m_arrayPara[1]);
				// The phone keypad offers digits and dots; a positive limit becomes a
				// character-count filter here, not the byte watcher.
				m_etPara.setInputType(InputType.TYPE_CLASS_PHONE);
				
				int s32MaxLen = 0;
				
				if (arrayPara[1] != null)
				{
					try
					{
						s32MaxLen = Integer.parseInt(arrayPara[1]);
					}
					catch (NumberFormatException e)
					{
					}
					if (s32MaxLen > 0)
					{
						InputFilter[] filters = new InputFilter[1];
						filters[0] = new InputFilter.LengthFilter(s32MaxLen);
						m_etPara.setFilters(filters);
					}
				}
			}
			else if (m_strType.equals("PWD"))
			{
				m_etPara.setText(m_arrayPara[1]);
				m_etPara.setInputType(InputType.TYPE_CLASS_TEXT|InputType.TYPE_TEXT_VARIATION_PASSWORD);
				
				int s32MaxLen = 0;
				if (arrayPara[1] != null)
				{
					try
					{
						s32MaxLen = Integer.parseInt(arrayPara[1]);
					}
					catch (NumberFormatException e)
					{
					}
					setTextChangedListener(s32MaxLen);
				}
			}
			else if(m_strType.equals("NUM"))
			{
				// 格式: NUM,最小长度,最大长度|值
				m_etPara.setText(m_arrayPara[1]);
				m_etPara.setInputType(InputType.TYPE_CLASS_NUMBER);
				
				// A NUM header without exactly three fields gets no length filter, and the save
				// check then runs with both bounds at 0.
				if(arrayPara.length == 3)
				{
					try
					{
						m_s32MinNumLen = Integer.parseInt(arrayPara[1]);
					}
					catch(NumberFormatException e)
					{
						m_s32MinNumLen = 0;
					}
					
					try
					{
						m_s32MaxNumLen = Integer.parseInt(arrayPara[2]);
					}
					catch(NumberFormatException e)
					{
						m_s32MaxNumLen = 0;
					}
					
					// Only the maximum is enforced while typing; the minimum is checked when the
					// user saves.
					if(m_s32MaxNumLen > 0)
					{
						InputFilter[] filters = new InputFilter[1];
						filters[0] = new InputFilter.LengthFilter(m_s32MaxNumLen);
						m_etPara.setFilters(filters);
					}
				}
			}
			else if(m_strType.equals("STR"))
			{
				m_etPara.setText(m_arrayPara[1]);
				
				int s32MaxLen = 0;
				if (arrayPara[1] != null)
				{
					try
					{
						s32MaxLen = Integer.parseInt(arrayPara[1]);
					}
					catch (NumberFormatException e)
					{
					}
					setTextChangedListener(s32MaxLen);
				}
			}
			else if(m_strType.equals("GBA"))
			{
				// The stored value is a hex string; it is decoded with GB2312 for display, and on
				// save the text is encoded back to hex with GBK.
				String strHexStr = StringUtil.HexStringToFormatCode(m_arrayPara[1], "GB2312");
				m_etPara.setText(strHexStr);
				
				int s32MaxLen = 0;
				if (arrayPara[1] != null)
				{
					try
					{
						s32MaxLen = Integer.parseInt(arrayPara[1]);
					}
					catch (NumberFormatException e)
					{
					}
					setTextChangedListener(s32MaxLen);
				}
			}
			else if(m_strType.equals("UTF"))
			{
				// Same as GBA, but the hex value is decoded as UTF-8 and encoded back with UTF-8
				// on save.
				String strHexStr = StringUtil.HexStringToFormatCode(m_arrayPara[1], "UTF-8");
				m_etPara.setText(strHexStr);

				int s32MaxLen = 0;
				if (arrayPara[1] != null)
				{
					try
					{
						s32MaxLen = Integer.parseInt(arrayPara[1]);
					}
					catch (NumberFormatException e)
					{
					}
					setTextChangedListener(s32MaxLen);
				}
			}
			else if(m_strType.equals("S32"))
			{
				// 格式: S32,最小值,最大值|值
				m_etPara.setText(m_arrayPara[1]);
				m_etPara.setInputType(InputType.TYPE_CLASS_NUMBER);
				
				// The range is only checked on save; typing is limited to the number keypad, with
				// no length filter.
				if(arrayPara.length == 3)
				{
					try
					{
						m_s32MinNum = Integer.parseInt(arrayPara[1]);
					}
					catch(NumberFormatException e)
					{
						m_s32MinNum = 0;
					}
					
					try
					{
						m_s32MaxNum = Integer.parseInt(arrayPara[2]);
					}
					catch(NumberFormatException e)
					{
						m_s32MaxNum = Integer.MAX_VALUE;
					}
				}
				
			}
			else
			{
				// Unknown type tags show the value as it is, with no limit, and save returns it
				// under the same header.
				m_etPara.setText(m_arrayPara[1]);
			}
		}
	}
	
	/**
	 * Shows the limit tip and tracks whether the text exceeds s32MaxLen bytes (GBK for GBA, UTF-8 otherwise). Input is
	 * never truncated; only m_bIsReachMaxStrLen changes. Each call adds one more watcher.
	 */
	private void setTextChangedListener(final int s32MaxLen)
	{
		// The tip is shown with the limit even when that limit is 0.
		m_layoutTips.setVisibility(View.VISIBLE);
		String strTips = this.getString(R.string.edit_input_length_tips);
		m_tvTips.setText(String.format(strTips, s32MaxLen));
		
		if (m_etPara == null)
		{
			return;
		}
		
		// Kept in a field so that the watcher and isStrLengthReachMax compare against the same
		// limit.
		m_s32MaxStrByteLen = s32MaxLen;
		m_etPara.addTextChangedListener(new TextWatcher()
		{
			private String temp;
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count)
			{
				// Caches the full text so afterTextChanged can measure it; the Editable passed
				// there is not used.
				temp = s.toString();
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after)
			{
				
			}
			
			@Override
			public void afterTextChanged(Editable s)
			{
				if (!TextUtils.isEmpty(temp))
				{
					// The limit is in bytes, not characters: "中文" is 6 UTF-8 bytes, so a limit of 4
					// flags it.
					if (isStrLengthReachMax(temp, m_s32MaxStrByteLen))
					{
						m_bIsReachMaxStrLen = true;
						// The toast repeats on every edit while the text stays over the limit, and
						// the text itself is left as typed.
						UiUtil.showToastTips(R.string.all_set_input_reach_max, String.valueOf(s32MaxLen));
					}
					else
					{
						m_bIsReachMaxStrLen = false;
					}
				}
				else
				{
					// Clearing the field always lifts the block on saving.
					m_bIsReachMaxStrLen = false;
				}
			}
		});
	}
	
	public final View.OnClickListener m_onClickListener = new View.OnClickListener()
	{
		@Override
		public void onClick(View v)
		{
			// One result intent collects both extras, ACTION_EDIT and ACTION_SAVE, for whichever
			// type branch runs below.
			Intent intent = new Intent();

			switch (v.getId())
			{
			case R.id.btn_back:
			{
				MaEditParaActivity.this.setResult(RESULT_CANCELED,intent);
				MaEditParaActivity.this.finish();
			}
				break;
			case R.id.btn_menu:
			{
				m_etPara.setFocusable(true);
				m_etPara.setFocusableInTouchMode(true);
				m_etPara.requestFocus();
				m_etPara.requestFocusFromTouch();

				InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
				// The keyboard is hidden before validation so any error toast is not covered.
				imm.hideSoftInputFromWindow(v.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
				// Leading and trailing spaces are trimmed before every check and before encoding.
				String strData = m_etPara.getText().toString().trim();
				if (m_bIsReachMaxStrLen == false)
				{
					if (m_strType.equals("IPA"))
					{
						if (!StringUtil.isIpV4Addr(strData))
						{
							UiUtil.showToastTips(R.string.all_set_format_err, "");
							return;
						}
						else
						{
							// Both extras get the same "header|address" string; an address that
							// fails isIpV4Addr keeps the screen open.
							String strTemp = m_arrayPara[0] + "|" + strData;
							intent.putExtra(ACTION_EDIT, strTemp);
							strTemp = m_arrayPara[0] + "|" + strData;
							intent.putExtra(MaEditParaActivity.ACTION_SAVE, strTemp);
						}
					}
					else if (m_strType.equals("MAC"))
					{
						// With version type 4 the text is returned as typed, dashes included, with
						// no format check.
						if (MaApplication.getVersionType() == 4)
						{
							String strTemp = m_arrayPara[0] + "|" + strData;
							
							intent.putExtra(ACTION_EDIT, strTemp);
							intent.putExtra(MaEditParaActivity.ACTION_SAVE, strTemp);
						}
						else
						{
							if (!StringUtil.isMac(strData))
							{
								UiUtil.showToastTips(R.string.all_set_format_err, "");
								return;
							}
							else
							{
								String [] strMac = strData.split("-");
								// Converts the dashed display form back to the stored dotted form,
								// for example "01-02-03-04-05-06" becomes "01.02.03.04.05.06".
								String strTemp = strMac[0] + "." + strMac[1] + "." + strMac[2] + "." + strMac[3] + "." + strMac[4] + "." + strMac[5];
								
								strTemp = m_arrayPara[0] + "|" + strTemp;
								intent.putExtra(ACTION_EDIT, strTemp);
								intent.putExtra(MaEditParaActivity.ACTION_SAVE, strTemp);
							}
						}
					}
					else if (m_strType.equals("PWD"))
					{
						String strTemp = m_arrayPara[0] + "|" + strData;
						intent.putExtra(ACTION_EDIT, strTemp);
						// The byte count comes from getBytes() with the platform default charset:
						// "abc" gives "PWD,3|abc", while ACTION_EDIT keeps the original header.
						strTemp = "PWD" + "," + strData.getBytes().length + "|" + strData;
						intent.putExtra(MaEditParaActivity.ACTION_SAVE, strTemp);
					}
					else if (m_strType.equals("NUM"))
					{
						if(MaApplication.getVersionType() == 4)
						{
							// 此版本不校验长度
						}
						else
						{
							// Empty input is accepted without the length check, so the field can
							// be cleared.
							if(strData != null && !strData.equals(""))
							{
								if(!StringUtil.isRegNumLen(strData, m_s32MinNumLen, m_s32MaxNumLen))
								{
									UiUtil.showToastTips(R.string.all_set_format_err);
									return;
								}
							}
						}
						String strTemp = m_arrayPara[0] + "|" + strData;
						intent.putExtra(ACTION_EDIT, strTemp);
						strTemp = m_arrayPara[0] + "|" + strData;
						intent.putExtra(MaEditParaActivity.ACTION_SAVE, strTemp);
					}
					else if (m_strType.equals("STR"))
					{
						String strTemp = m_arrayPara[0] + "|" + strData;
						intent.putExtra(ACTION_EDIT, strTemp);
						strTemp = "STR" + "," +  strData.getBytes().length + "|" + strData;
						intent.putExtra(MaEditParaActivity.ACTION_SAVE, strTemp);
					}
					else if (m_strType.equals("GBA"))
					{
						// Both extras carry the GBK hex form, but the length in the ACTION_SAVE
						// header comes from getBytes() with the platform default charset, not from
						// the GBK bytes.
						String strHex = StringUtil.toCodeFormatHexStr(strData,"GBK");
						String strTemp = m_arrayPara[0] + "|" + strHex;
						intent.putExtra(ACTION_EDIT, strTemp);
						strTemp = "GBA" + "," +  strData.getBytes().length + "|" + strHex;
						intent.putExtra(MaEditParaActivity.ACTION_SAVE, strTemp);
					}
					else if (m_strType.equals("UTF"))
					{
						String strHex = StringUtil.toCodeFormatHexStr(strData,"UTF-8");
						String strTemp = m_arrayPara[0] + "|" + strHex;
						intent.putExtra(ACTION_EDIT, strTemp);
						strTemp = "UTF" + "," +  strData.getBytes().length + "|" + strHex;
						intent.putExtra(MaEditParaActivity.ACTION_SAVE, strTemp);
					}
					else if (m_strType.equals("S32"))
					{
						if(!strData.equals(""))
						{
							// The range shown in the error toast comes from the header, for
							// example " 0~65535".
							if(!StringUtil.isRegNumVal(strData, m_s32MinNum, m_s32MaxNum))
							{
								UiUtil.showToastTips(R.string.all_set_format_err," " + m_s32MinNum + "~" + m_s32MaxNum);
								return;
							}
						}
						
						String strTemp = m_arrayPara[0] + "|" + strData;
						intent.putExtra(ACTION_EDIT, strTemp);
						strTemp = m_arrayPara[0] + "|" + strData;
						intent.putExtra(MaEditParaActivity.ACTION_SAVE, strTemp);
					}
					else
					{
						String strTemp = m_arrayPara[0] + "|" + strData;
						intent.putExtra(ACTION_EDIT, strTemp);
						strTemp = m_arrayPara[0] + "|" + strData;
						intent.putExtra(MaEditParaActivity.ACTION_SAVE, strTemp);
					}
					
					MaEditParaActivity.this.setResult(RESULT_OK,intent);
					MaEditParaActivity.this.finish();
				}
				else
				{
					// While the text is over the byte limit the screen stays open and no result is
					// set.
					UiUtil.showToastTips(R.string.all_set_input_reach_max);
				}
			}
				break;
			default:
				break;
			}
		}
	};
	
	/**
	 * @param strPara	参数
	 * @param max	字节数
	 * @return 字符串是否超过最大字节数
	 */
	private boolean isStrLengthReachMax(String strPara, int max)
	{
		// A missing string or a limit of 0 or less never counts as over the limit.
		if (strPara == null || max <= 0)
		{
			return false;
		}
		
		int strLen = 0;
		
		try
		{
			// Only GBA is measured in GBK; all other types use UTF-8, so "中" counts 2 bytes for
			// GBA and 3 for the rest.
			strLen = strPara.getBytes("GBA".equals(m_strType) ? "GBK" : "utf-8").length;
		}
		catch (UnsupportedEncodingException e)
		{
			e.printStackTrace();
			// An unsupported encoding is reported as not over the limit, so saving is not blocked.
			return false;
		} 
		
		// The comparison is strict: 4 bytes with a limit of 4 is still allowed.
		if (strLen > max)
		{
			return true;
		}
		else
		{
			return false;
		}
	}
}
