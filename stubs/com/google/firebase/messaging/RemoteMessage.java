package com.google.firebase.messaging;

import java.util.Map;

/**
 * Stand-in for the Firebase SDK's RemoteMessage: a received FCM message with its data payload (key/value strings).
 */
public class RemoteMessage {
	private final Map<String, String> m_mapData;

	public RemoteMessage(Map<String, String> data) {
		m_mapData = data;
	}

	public Map<String, String> getData() {
		return m_mapData;
	}
}
