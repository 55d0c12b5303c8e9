package com.tech.other;

import android.content.Context;
import android.content.SharedPreferences;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.util.Log;

import java.io.UnsupportedEncodingException;
import java.util.Date;
import java.util.UUID;

/**
 * Builds the ID once and keeps it in shared preferences, so later instances return the same
 * string.
 */
public class UuidFactory {
	private final String TAG = "SmartMonitor_" + getClass().getSimpleName();
	
	protected static final String PREFS_FILE = "com.teach.dubhe";
	protected static final String PREFS_DEVICE_ID = "P2P_UUID";
	
	protected String m_strUuid;
	protected UUID uuid;
	
	public UuidFactory(Context context) {
		if (uuid == null) {
			synchronized (UuidFactory.class) {
				if (uuid == null) {
					final SharedPreferences prefs = context.getSharedPreferences( PREFS_FILE, 0);
					final String id = prefs.getString(PREFS_DEVICE_ID, null );

					if (id != null)
					{
						// Use the ids previously computed and stored in the
						// prefs file
						m_strUuid = id;
					} 
					else 
					{
						final String androidId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID );

						// Use the Android ID unless it's broken, in which case
						// fallback on deviceId,
						// unless it's not available, then fallback on a random
						// number
						try 
						{
							// The Android ID is used unless it is null or equals this literal. In that case
							// the telephony device ID is used, or a random UUID if that is null.
							if ( androidId != null && !"9774d56d682e549c".equals(androidId) )
							{
								uuid = UUID.nameUUIDFromBytes(androidId.getBytes("utf8"));
							}
							else
							{
								Log.d(TAG,"Device ID = 9774d56d682e549c");
								String deviceId = ((TelephonyManager)context.getSystemService( Context.TELEPHONY_SERVICE )).getDeviceId();
								uuid = deviceId != null ? UUID.nameUUIDFromBytes(deviceId.getBytes("utf8")) : UUID.randomUUID();
							}
						} 
						catch (UnsupportedEncodingException e) 
						{
							throw new RuntimeException(e);
						}
						
						Date date = new Date();
						Log.d(TAG,date.getYear() + " " + date.getMonth() + " " + date.getDate());
						
						// getYear() counts from 1900, so 2015 gives 115 - 114 + 97 = 'b'.
						// getMonth() is 0-based, so January gives 'a'.
						String strYear = String.valueOf((char) (date.getYear() - 114 + 97)); // year, counted from 2014
						String strMonth = String.valueOf((char) (date.getMonth() + 97)); 	// month
						String strDay;
						// Days 1 to 26 give 'a' to 'z'. Day 27 gives 27 - 25 + 65 = 'C', and day
						// 31 gives 'G'.
						if ( date.getDate() > 26 )
							strDay = String.valueOf((char) (date.getDate() - 25 + 65));		// 	day				
						else
							strDay = String.valueOf((char) (date.getDate() - 1 + 97));		// 	day
						
						// Hex of the low 32 bits of nanoTime, 1 to 8 digits.
						String strEnd = Integer.toHexString((int)System.nanoTime());
						
						// At most 36 + 3 + 8 = 47 characters.
						m_strUuid = uuid.toString() + strYear + strMonth + strDay + strEnd; 
						
						// Write the value out to the prefs file
						prefs.edit().putString(PREFS_DEVICE_ID, m_strUuid).commit();
					}
				}
			}
		}
	}
	
	// 传递设备UUID
	public String getDeviceUuid()
	{
		Log.d(TAG,"PhoneUUid size = " + m_strUuid.length());
		// Only a longer value already stored under P2P_UUID can exceed 72 here.
		if (m_strUuid.length() > 72)
			return m_strUuid.substring(0, 72);
		else
			return m_strUuid;
	}
}
