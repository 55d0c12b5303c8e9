/*
 * Static helpers that turn text into hex byte strings in a chosen charset and back, check digit,
 * IP and MAC text, reformat dotted timestamps, and test whether the current time falls in a
 * same-day window. They also build and parse small "TYPE,len|value" strings. The "BIT" form
 * round-trips: putXmlBitData writes bits lowest first and putXmlToInteger reads them back the same
 * way. preEditLabelContent rewrites "STR" map entries so their length field matches the text, and
 * getWeekDaysString reads a seven-bit day mask against application resources.
 */
package com.tech.util;

import com.belmemex.MaApplication;
import com.belmemex.R;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.http.conn.util.InetAddressUtils;

public class StringUtil {
	
	/**
	 * Maps each non-empty entry to the strResult element at the index where strs holds an equal
	 * string, or to "unknown" when none does. Null and empty entries are dropped, so the result
	 * can be shorter than the input. Example: ["b","z"] with strs ["a","b"] and strResult
	 * ["A","B"] gives ["B","unknown"]. A null or empty list gives null.
	 */
	public static List<String> matchLocalStr(List<String> strings, String strs[], String strResult[]) {
		List<String> items = new ArrayList<String>();
		if (strings != null && strings.size() > 0) {
			for (int i = 0; i < strings.size(); i++) {
				String strLocal = strings.get(i);
				if (strLocal != null && strLocal.length() != 0) {
					int j = 0;
					for (; j < strs.length; j++)
						if (strLocal.equals(strs[j])) {
							items.add(strResult[j]);
							break;
						}
					// j reaches strs.length only when the loop ran out without hitting the break.
					if (j == strs.length)
						items.add("unknown");
				}
			}
			return items;
		} else {
			return null;
		}
	}

	public static String toGb2312HexStr(String src) {
		if (src == null)
			return null;
		StringBuilder sb = new StringBuilder();

		try {
			// GBK is a superset of GB2312. Each byte becomes two lowercase hex digits, and & 0xFF
			// stops negative bytes from sign-extending, so byte -1 gives "ff".
			byte[] bytesSrc = src.getBytes("GBK");
			for (int i = 0; i < bytesSrc.length; i++)
				sb.append(String.format("%02x", bytesSrc[i] & 0xFF));

			return sb.toString();
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
			return null;
		}
	}
	
	/**
	 * Reads two characters per byte, high nibble first. The length is halved, so an odd trailing
	 * character is ignored: "abc" gives the single byte 0xab.
	 */
	public static byte[] HexString2Bytes(String hexstr) {
		byte[] b = new byte[hexstr.length() / 2];
		int j = 0;
		for (int i = 0; i < b.length; i++) {
			char c0 = hexstr.charAt(j++);
			char c1 = hexstr.charAt(j++);
			b[i] = (byte) ((parse(c0) << 4) | parse(c1));
		}
		return b;
	}

	/**
	 * Lowercase is tested first because 'a' sorts above 'A', which sorts above the digits; the
	 * 0x0f mask keeps every result in 0..15.
	 */
	private static int parse(char c) {
		if (c >= 'a')
			return (c - 'a' + 10) & 0x0f;
		if (c >= 'A')
			return (c - 'A' + 10) & 0x0f;
		return (c - '0') & 0x0f;
	}

	public static String toCodeFormatHexStr(String src, String strCode) {
		if (src == null || strCode == null)
			return null;
		StringBuilder sb = new StringBuilder();

		try {
			byte[] bytesSrc = src.getBytes(strCode);
			for (int i = 0; i < bytesSrc.length; i++)
				sb.append(String.format("%02x", bytesSrc[i] & 0xFF));

			return sb.toString();
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
			return null;
		}
	}

	/**
	 * Inverse of toCodeFormatHexStr; an unsupported charset name leaves str null, so the result is
	 * null.
	 */
	public static String HexStringToFormatCode(String src, String strCode) {
		if (src == null)
			return null;
		if (strCode == null)
			return null;

		byte[] bytes = HexString2Bytes(src);

		String str = null;
		try {
			str = new String(bytes, strCode);
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		return str;
	}
	
	public static String HexStringToGb2312(String src) {
		if (src == null)
			return null;

		byte[] bytes = HexString2Bytes(src);

		String str = null;
		try {
			str = new String(bytes, "GB2312");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		return str;
	}

	/**
	 * The pattern also matches the empty string, which then fails parseInt and returns false.
	 * Digit strings too large for int, such as "99999999999", also fail parsing and give false. No
	 * sign is allowed, and both bounds are inclusive.
	 */
	public static boolean isRegNumVal(String str, int nMinValue, int nMaxValue) {
		Pattern pattern = Pattern.compile("[0-9]*");

	    Matcher isNum = pattern.matcher(str);
	    
	    if(isNum.matches() == true){
	    	int nVal = 0;
	    	try {
	    		nVal = Integer.parseInt(str);
			} catch (NumberFormatException e) {
				e.printStackTrace();
				return false;
			}
	    	if(nVal >= nMinValue && nVal <= nMaxValue){
	    		return true;
	    	} else {
	    		return false;
	    	} 	
	    } else {
	    	return false;
	    }  
	}
	
	/**
	 * Only the digit count is checked, inclusively: "007" passes for 1..3, and an empty string
	 * passes when nMinLen is 0.
	 */
	public static boolean isRegNumLen(String str, int nMinLen, int nMaxLen) {
		Pattern pattern = Pattern.compile("[0-9]*");

	    Matcher isNum = pattern.matcher(str);
	    
	    if(isNum.matches() == true){
	    	if(str.length() >= nMinLen && str.length() <= nMaxLen){
	    		return true;
	    	} else {
	    		return false;
	    	}    	
	    } else {
	    	return false;
	    }  
	}
	
	/**
	 * For a value that splits on "|" into exactly two parts with type "STR" before the first
	 * comma, the length field is rewritten to the text length: "STR,0|abc" becomes "STR,3|abc". A
	 * value with nothing after "|" splits into one part, because split drops trailing empty
	 * strings, so it stays unchanged.
	 */
	public static void preEditLabelContent(HashMap<String, String> mapXml) {
		Iterator<Map.Entry<String, String>> itrXml = mapXml.entrySet().iterator();
		while (itrXml.hasNext()) {
			Map.Entry<String, String> entry = (Map.Entry<String, String>) itrXml
					.next();
			String strKey = entry.getKey();
			String[] items = entry.getValue().split("\\|");
			if (items.length == 2) {
				String [] strTypes = items[0].split(",");
				String strType = strTypes[0]; 
				if (strType.equals("STR")) {
					items[0] = "STR," + items[1].length() + "|" + items[1];			
					// Replacing the value of an existing key is not a structural change to a
					// HashMap, so the entry-set iterator keeps going.
					mapXml.put(strKey, items[0]);
				} 
			} else {
				if (items.length != 1) {
					continue;
				}
			}
		}
	}
	
	public static boolean isIpV4Addr(String addr) {
		return InetAddressUtils.isIPv4Address(addr);
	}

	/**
	 * Dotted IPv4 in which any of the four parts may also be "*", e.g. "192.168.*.1"; leading
	 * zeros such as "01" fail.
	 */
	public static boolean isIp(String addr) {
		Pattern pattern = Pattern
				.compile("^((\\d|[1-9]\\d|1\\d\\d|2[0-4]\\d|25[0-5]|[*])\\.){3}(\\d|[1-9]\\d|1\\d\\d|2[0-4]\\d|25[0-5]|[*])$");
		return pattern.matcher(addr).matches();
	}

	/**
	 * Six hex pairs joined only by hyphens, e.g. "00-1A-2B-3C-4D-5E"; colon-separated text fails.
	 */
	public static boolean isMac(String str) {
		Pattern pattern = Pattern.compile("^([0-9A-Fa-f]{2}-){5}[0-9A-Fa-f]{2}$");
		return pattern.matcher(str).matches();
	}
	/*
	 * 2012.10.26.09.49.51转换为2012-10-26 09:49:51
	 */
	public static String formatDateTime(String strDate) {
		// Any other length, or a split that does not give six parts, returns the input unchanged.
		if (strDate == null || strDate.length() != 19)
			return strDate;
		String[] items = strDate.split("\\.");
		

		StringBuilder sb = new StringBuilder();
		if(items.length == 6) {
			
			strDate = sb.append(items[0]+"-")
					.append(items[1]+"-")
					.append(items[2]+" ")
					.append(items[3]+":")
				    .append(items[4]+":")
				    .append(items[5])
					.toString();
		} 
		return strDate;
	}
	
	/**
	 * True when now, placed on today's date, lies between start and end inclusive. Each argument
	 * must be "H:M:S" with three integer parts, or the result is false. Both bounds are set on
	 * today, so a window whose start is later than its end, such as "22:00:00" to "06:00:00",
	 * never returns true.
	 */
	public static boolean isAtTimeRange(String startTime, String endTime) {
		if (startTime == null || endTime == null)
			return false;

		String[] startTimes = startTime.split(":");
		String[] endTimes = endTime.split(":");

		if (startTimes.length != 3 || endTimes.length != 3)
			return false;

		int nStartHour, nStartMinute, nStartSecond;
		int nEndHour, nEndMinute, nEndSecond;

		try {
			nStartHour = Integer.parseInt(startTimes[0]);
			nStartMinute = Integer.parseInt(startTimes[1]);
			nStartSecond = Integer.parseInt(startTimes[2]);

			nEndHour = Integer.parseInt(endTimes[0]);
			nEndMinute = Integer.parseInt(endTimes[1]);
			nEndSecond = Integer.parseInt(endTimes[2]);

		} catch (NumberFormatException e) {
			return false;
		}
		
		Calendar now = Calendar.getInstance(); 
		int nYear = now.get(Calendar.YEAR);
		int nMonth = now.get(Calendar.MONTH);
		int nDay = now.get(Calendar.DAY_OF_MONTH);
		
		Calendar cstartTime = Calendar.getInstance();
		Calendar cendTime = Calendar.getInstance();
		
		cstartTime.set(nYear, nMonth, nDay, nStartHour, nStartMinute, nStartSecond);
		cendTime.set(nYear, nMonth, nDay, nEndHour, nEndMinute, nEndSecond);
		
		int ret = cstartTime.compareTo(now);
		int ret2 = now.compareTo(cendTime);
		
		if(ret <= 0 && ret2 <= 0)
			return true;
		else
			return false;
	}
	
	/**
	 * Also true for the empty string, since "*" allows zero digits.
	 */
	public static boolean isNumeric(String str){ 
		   Pattern pattern = Pattern.compile("[0-9]*"); 
		   Matcher isNum = pattern.matcher(str);
		   if( !isNum.matches() ){
		       return false; 
		   }
		   return true; 
	}
	
	/**
	 * Example: 5 gives "S32,0,65535|5".
	 */
	public static String putXmlS32Data(int nData) {
		
		return "S32"+","+0+","+65535 + "|" + nData;
	}
	
	/**
	 * Character n, when it is '1', adds 2^n, least significant first: "BIT,3|101" gives 5. Any
	 * other shape, a non-numeric length, or a length that differs from the bit count gives 0, so
	 * "BIT,0|0" reads back as 0.
	 */
	public static int putXmlToInteger(String str) {
		String []val = str.split("\\|");
		if(val != null && val.length == 2) {
			String strValue = val[1];
			String []strTypelen = val[0].split(",");
			if(strTypelen != null && strTypelen.length == 2){
				int nLen = 0;
				try {
		    		nLen = Integer.parseInt(strTypelen[1]);
				} catch (Exception e) {
					return 0;
				}
				if(strValue.length() != nLen)
					return 0;
				else
				{
					int nValue = 0;
					for(int n = 0; n < nLen; n++) {
						if(strValue.charAt(n) == '1')
							nValue = nValue + (1 << n);
					}
					return nValue;
				}	
			}
			else
				return 0;
		}
		else
			return 0;
	}
	
	//32bit객체값을 리용하여 선택된 날자얻기
	public static String getWeekDaysString(int n) {
		
		// Bit 0 picks entry 0 of the weekday array and so on up to bit 6; 0x05 lists entries 0 and
		// 2, each followed by a space. Only exactly 0x7f shows the every-day text, so 0xff lists
		// all seven names. Zero or negative shows the run-once text.
		String[] strWeekdayText = MaApplication.getContext().getResources().getStringArray(R.array.WeekdayText);
		
		StringBuilder sb = new StringBuilder();
		
		if(n > 0) {
			if(n == 0x7f) //전부선택된 경우
				sb.append(MaApplication.getContext().getString(R.string.week_everyday));
			else
			{
				for(int nBit = 0; nBit < 7; nBit++) {
					if((n & 0x1) == 1) {
						if(nBit < strWeekdayText.length ) {
							sb.append(strWeekdayText[nBit] + " ");
						}
					}
					n >>= 1;
				}
			}
		} else {
			sb.append(MaApplication.getContext().getString(R.string.run_one_time));
		}

		return sb.toString();
	}
	
	/**
	 * Writes len characters, lowest bit first: (5, 4) gives "BIT,4|1010". Zero or negative data,
	 * or a non-positive len, gives "BIT,0|0".
	 */
	public  static String putXmlBitData(int nData, int bitLen) {
		
		int nLen = bitLen;
		StringBuilder sb = new StringBuilder();
		
		if(nLen <= 0 || nData <= 0)
			sb.append("BIT"+","+0+"|" + 0);
		else {
			sb.append("BIT"+","+nLen+"|");
			for(int i = 0; i < nLen; i++) {
				if((nData & 0x01) == 1)
					sb.append("1");
				else
					sb.append("0");
				nData >>= 1;
			}
		}
		return sb.toString();
	}
	
	/**
	 * Text of only whitespace counts as non-empty.
	 */
	public static boolean isTextEmpty(String text) {
		if (text == null || text.equals(""))
			return true;
		else
			return false;
	}

	/** The setting web.server (a system property) serves every host as web.server + HOST/PATH (a local stand-in). */
	public static String servedUrl(String strUrl) {
		return strUrl.replaceFirst("^https?://", System.getProperty("web.server", "$0"));
	}
}
