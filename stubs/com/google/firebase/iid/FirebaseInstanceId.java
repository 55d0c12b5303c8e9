package com.google.firebase.iid;

import android.content.Context;
import android.content.Intent;

import com.google.firebase.FirebaseApp;

import java.io.IOException;
import java.util.UUID;

/**
 * Stand-in for the Firebase SDK's FirebaseInstanceId. There is no FCM server here, so the instance id and its token are
 * made locally (random) and live as long as the process. A new token is announced as the SDK does it: an
 * com.google.firebase.INSTANCE_ID_EVENT intent to the app's FirebaseInstanceIdService, which calls onTokenRefresh.
 */
public class FirebaseInstanceId {
	static final String ACTION_INSTANCE_ID_EVENT = "com.google.firebase.INSTANCE_ID_EVENT";
	private static FirebaseInstanceId s_instance;
	private final FirebaseApp m_app;
	private String m_strId;
	private String m_strToken;

	private FirebaseInstanceId(FirebaseApp app) {
		m_app = app;
	}

	public static FirebaseInstanceId getInstance() {
		return getInstance(FirebaseApp.getInstance());
	}

	public static synchronized FirebaseInstanceId getInstance(FirebaseApp app) {
		if (s_instance == null || s_instance.m_app != app) {
			s_instance = new FirebaseInstanceId(app);
		}
		return s_instance;
	}

	public synchronized String getToken() {
		if (m_strToken == null) {
			if (m_strId == null) {
				m_strId = UUID.randomUUID().toString().replace("-", "").substring(0, 11);
			}
			m_strToken = m_strId + ":" + UUID.randomUUID().toString().replace("-", "");
			Context context = m_app.getApplicationContext();
			try {
				context.startService(new Intent(ACTION_INSTANCE_ID_EVENT).setPackage(context.getPackageName()));
			} catch (IllegalStateException e) {
				// background start refused: the token is still handed out by getToken
			}
		}
		return m_strToken;
	}

	public synchronized void deleteInstanceId() throws IOException {
		m_strId = null;
		m_strToken = null;
	}

	public synchronized void deleteToken(String authorizedEntity, String scope) throws IOException {
		m_strToken = null;
	}
}
