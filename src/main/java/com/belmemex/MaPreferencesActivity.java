/*
 * Shows the preferences from R.xml.preferences, naming the backing file "com.smart" before the
 * resource loads so values are stored there.
 */
package com.belmemex;

import android.os.Bundle;
import android.preference.PreferenceActivity;

/**
 * Use for set preference.
 * 
 * 
 */

public class MaPreferencesActivity extends PreferenceActivity {
 
	@Override
	public void onCreate(Bundle savedInstanceState) {
		
		super.onCreate(savedInstanceState);
		getPreferenceManager().setSharedPreferencesName("com.smart");
		addPreferencesFromResource(R.xml.preferences);

	}

}
