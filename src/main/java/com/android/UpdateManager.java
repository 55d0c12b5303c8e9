package com.android;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.os.AsyncTask;

import com.belmemex.R;
import com.tech.custom.CustomDialog;
import com.tech.util.APPUpgradeUtil;

/**
 * App update check through APPUpgradeUtil: its check reads the upgrade server's version file (a
 * network request, so it runs off the main thread), then the dialog of the device update screens
 * offers the new version (downloaded and installed by APPUpgradeUtil) or says there is none.
 */
public class UpdateManager {
	private Context m_context;

	public UpdateManager(Context context) {
		m_context = context;
	}

	public void checkUpdate() {
		final APPUpgradeUtil upgradeUtil = new APPUpgradeUtil(m_context);
		if (APPUpgradeUtil.PROJECT_FOLDER_PATH == null) {
			// No SD card to download to: the check says so (on this thread) and asks nothing.
			upgradeUtil.check_upgrade();
			return;
		}
		new AsyncTask<Object, Object, Boolean>() {
			@Override
			protected Boolean doInBackground(Object... params) {
				return upgradeUtil.check_upgrade();
			}

			@Override
			protected void onPostExecute(Boolean bIsUpgrade) {
				if (m_context instanceof Activity && ((Activity) m_context).isFinishing())
					return;
				showUpdateDialog(bIsUpgrade, upgradeUtil);
			}
		}.execute();
	}

	private void showUpdateDialog(boolean bIsUpgrade, final APPUpgradeUtil upgradeUtil) {
		CustomDialog.Builder builder = new CustomDialog.Builder(m_context);
		builder.setTitle(R.string.all_tips);
		if (bIsUpgrade) {
			builder.setMessage(m_context.getString(R.string.soft_update_info));
			builder.setNegativeButton(R.string.all_sure, new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					dialog.cancel();
					upgradeUtil.downloadApk();
				}
			});
			builder.setPositiveButton(R.string.all_cancel, null);
		} else {
			builder.setMessage(m_context.getString(R.string.soft_update_no));
			builder.setPositiveButton(R.string.all_sure, null);
		}
		builder.create().show();
	}
}
