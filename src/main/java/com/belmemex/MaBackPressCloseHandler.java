/*
 * Closes an activity only on a second back press within 2000 ms of the first, showing an exit hint
 * toast on the first press.
 */
package com.belmemex;

import android.app.Activity;
import android.widget.Toast;

public class MaBackPressCloseHandler
{
	private long m_s64BackKeyPressedTime = 0;
	private Activity m_activity;
	private Toast m_toast;

	public MaBackPressCloseHandler(Activity context)
	{
		m_activity = context;
	}

	public void onBackPressed()
	{
		// The stored time starts at 0, so the first press always shows the hint; for example, a
		// press at 10000 then 11500 finishes, because 11500 is not past 12000.
		if (System.currentTimeMillis() > m_s64BackKeyPressedTime + 2000)
		{
			m_s64BackKeyPressedTime = System.currentTimeMillis();
			showGuide();
			return;
		}
		if (System.currentTimeMillis() <= m_s64BackKeyPressedTime + 2000)
		{
			m_activity.finish();
			m_toast.cancel();
		}
	}

	private void showGuide()
	{
		m_toast = Toast.makeText(m_activity, "exit the app", Toast.LENGTH_SHORT);
		m_toast.show();
	}
}
