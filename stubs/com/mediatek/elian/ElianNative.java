package com.mediatek.elian;

import android.util.Log;

/**
 * Stand-in for MediaTek's Elian smart-connection library (vendor jar + native lib, not served). The real library
 * broadcasts the Wi-Fi SSID, password and auth mode in encoded packets for a camera to pick up; with no camera
 * (a device) here, it accepts the calls and logs what would be sent. Auth modes are the Ralink/MediaTek
 * NDIS_802_11_AUTHENTICATION_MODE values.
 */
public class ElianNative {
	public static final byte AuthModeOpen = 0;
	public static final byte AuthModeWPAPSK = 4;
	public static final byte AuthModeWPA2 = 6;
	public static final byte AuthModeWPA2PSK = 7;
	public static final byte AuthModeWPA1WPA2 = 8;
	public static final byte AuthModeWPA1PSKWPA2PSK = 9;
	private static final String TAG = "ElianNative";
	private static boolean s_bRunning;

	public static void LoadLib() {
		Log.d(TAG, "LoadLib");
	}

	public static void InitSmartConnection(String target, int sendV1, int sendV4) {
		Log.d(TAG, "InitSmartConnection target=" + target + " v1=" + sendV1 + " v4=" + sendV4);
	}

	public static synchronized void StartSmartConnection(String ssid, String password, String custom, byte authMode) {
		s_bRunning = true;
		Log.d(TAG, "StartSmartConnection ssid=" + ssid + " auth=" + authMode + " custom=" + custom);
	}

	public static synchronized void StopSmartConnection() {
		if (s_bRunning) {
			Log.d(TAG, "StopSmartConnection");
		}
		s_bRunning = false;
	}
}
