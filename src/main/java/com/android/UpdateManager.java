package com.android;

import android.content.Context;
import android.content.DialogInterface;

import com.belmemex.R;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.tech.util.APPUpgradeUtil;
import com.tech.util.LogUtil;
import com.tech.xml.XmlDevice;
import com.util.UiUtil;

import org.apache.http.Header;
import org.w3c.dom.Document;

import java.io.ByteArrayInputStream;

import javax.xml.parsers.DocumentBuilderFactory;

/**
 * App update check against the upgrade server's version file,
 * {@code <Update><VersionCode>12</VersionCode><VersionName>1.2.0</VersionName></Update>}: a higher
 * VersionCode than the installed app's offers the new version, downloaded and installed by
 * APPUpgradeUtil; otherwise "no update" is shown.
 */
public class UpdateManager {
	/** The version file next to the APK that APPUpgradeUtil downloads. */
	private static final String CHECK_URL = "http://www.monitor-vendor.example/download/mobil/smartmonitor_version.xml";
	private Context m_context;

	public UpdateManager(Context context) {
		m_context = context;
	}

	public void checkUpdate() {
		new AsyncHttpClient().get(CHECK_URL, new AsyncHttpResponseHandler() {
			@Override
			public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
				try {
					Document doc = DocumentBuilderFactory.newInstance().newDocumentBuilder()
							.parse(new ByteArrayInputStream(responseBody));
					int s32Code = Integer.parseInt(XmlDevice.getXmlNodeValue(doc, "/Update/VersionCode").trim());
					String strName = XmlDevice.getXmlNodeValue(doc, "/Update/VersionName");
					int s32Installed = m_context.getPackageManager().getPackageInfo(m_context.getPackageName(), 0).versionCode;
					if (s32Code > s32Installed) {
						showUpdateDialog(strName != null ? strName : String.valueOf(s32Code));
					} else {
						UiUtil.showToastTips(R.string.soft_update_no);
					}
				} catch (Exception e) {
					LogUtil.e("bad version file: " + e);
				}
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
				LogUtil.e("version check failed: " + statusCode + " " + error);
			}
		});
	}

	private void showUpdateDialog(String strVersion) {
		MaCustomDialog.Builder builder = new MaCustomDialog.Builder(m_context);
		builder.setTitle(R.string.all_tips);
		builder.setMessage(m_context.getString(R.string.soft_update_info) + "\n"
				+ m_context.getString(R.string.update_version) + " " + strVersion);
		builder.setPositiveButton(R.string.all_sure, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				new APPUpgradeUtil(m_context).downloadApk();
			}
		});
		builder.setNegativeButton(R.string.all_cancel, null);
		builder.create().show();
	}
}
