package com.google.firebase;

import android.content.Context;

import com.google.firebase.iid.FirebaseInstanceId;

/**
 * Stand-in for the Firebase SDK's FirebaseApp: the default app, made from the app's options. As in the SDK (automatic
 * instance-id init), initializing it creates the instance-id token at once.
 */
public class FirebaseApp {
	private static FirebaseApp s_app;
	private final Context m_context;
	private final FirebaseOptions m_options;

	private FirebaseApp(Context context, FirebaseOptions options) {
		m_context = context;
		m_options = options;
	}

	public static FirebaseApp initializeApp(Context context, FirebaseOptions options) {
		s_app = new FirebaseApp(context.getApplicationContext(), options);
		FirebaseInstanceId.getInstance(s_app).getToken();
		return s_app;
	}

	public static FirebaseApp getInstance() {
		if (s_app == null) {
			throw new IllegalStateException("Default FirebaseApp is not initialized in this process");
		}
		return s_app;
	}

	public Context getApplicationContext() {
		return m_context;
	}
}
