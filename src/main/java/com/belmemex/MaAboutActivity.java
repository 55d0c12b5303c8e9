/*
 * Shows the installed version name and offers a back button and an update check, with one click
 * listener for both. The version is looked up by passing MaApplication.getPreferencesName() as the
 * package name. If no package matches, the exception is printed and the text view keeps its layout
 * default.
 */
package com.belmemex;

import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import com.android.UpdateManager;
import com.tech.util.ViewUtil;

public class MaAboutActivity extends MaBaseActivity
{
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_ma_update);

		// show the installed version
		PackageManager pm = this.getPackageManager();

		try
		{

			PackageInfo packInfo = pm.getPackageInfo(MaApplication.getPreferencesName(), 0);
			TextView tvVersion = (TextView) this.findViewById(R.id.tv_version);
			tvVersion.setText(packInfo.versionName);

		}
		catch (PackageManager.NameNotFoundException e)
		{
			e.printStackTrace();
		}
		ViewUtil.setViewListenerEx(this, R.id.btn_back, m_clickListener);
		ViewUtil.setViewListenerEx(this, R.id.btn_update, m_clickListener);
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event)
	{
		// Only the first press closes the screen with the slide-back animation, and repeats from a
		// held key are ignored. Returning false reports the event as unhandled either way.
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0)
		{
			this.finish();
			this.overridePendingTransition(R.anim.slide_left_in, R.anim.slide_right_out);
		}

		return false;
	}
	
	public final View.OnClickListener m_clickListener = new View.OnClickListener()
	{

		@Override
		public void onClick(View v)
		{
			switch (v.getId())
			{
				case R.id.btn_back:
					MaAboutActivity.this.finish();
					MaAboutActivity.this.overridePendingTransition(R.anim.slide_left_in, R.anim.slide_right_out);
					break;
				case R.id.btn_update:
					// A new UpdateManager is built on every tap, so each press starts its own
					// check.
					new UpdateManager(MaAboutActivity.this).checkUpdate();
					break;
			}

		}
	};
}
