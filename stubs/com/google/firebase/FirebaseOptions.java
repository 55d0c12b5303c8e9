/*
 * Keeps the four builder settings without the SDK's getters, and build() accepts an unset
 * application id, which the SDK's build() rejects.
 */
package com.google.firebase;

/**
 * Stand-in for the Firebase SDK's FirebaseOptions (no artifact of the old firebase-iid/messaging 17 API is served):
 * the project settings read from google-services.json.
 */
public final class FirebaseOptions {
	private final String m_strApiKey;
	private final String m_strApplicationId;
	private final String m_strDatabaseUrl;
	private final String m_strGcmSenderId;

	private FirebaseOptions(Builder b) {
		m_strApiKey = b.m_strApiKey;
		m_strApplicationId = b.m_strApplicationId;
		m_strDatabaseUrl = b.m_strDatabaseUrl;
		m_strGcmSenderId = b.m_strGcmSenderId;
	}

	public static final class Builder {
		private String m_strApiKey;
		private String m_strApplicationId;
		private String m_strDatabaseUrl;
		private String m_strGcmSenderId;

		public Builder setApiKey(String apiKey) {
			m_strApiKey = apiKey;
			return this;
		}

		public Builder setApplicationId(String applicationId) {
			m_strApplicationId = applicationId;
			return this;
		}

		public Builder setDatabaseUrl(String databaseUrl) {
			m_strDatabaseUrl = databaseUrl;
			return this;
		}

		public Builder setGcmSenderId(String gcmSenderId) {
			m_strGcmSenderId = gcmSenderId;
			return this;
		}

		public FirebaseOptions build() {
			return new FirebaseOptions(this);
		}
	}
}
