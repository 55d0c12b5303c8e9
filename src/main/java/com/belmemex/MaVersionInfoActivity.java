/*
 * Shows the app's version name and, on a long press of the logo, a dialog with the UUID and
 * certificate number from MaApplication. onCreate wires the back button and the logo's long-press
 * listener. It caches the two values for the dialog and fills the text view with a resource prefix
 * followed by getVersion's result. The back button closes the screen with a slide-out animation.
 */
package com.belmemex;

import android.content.DialogInterface;
import android.content.pm.PackageInfo;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.tech.custom.CustomDialog;

public class MaVersionInfoActivity extends MaBaseActivity {
	private TextView			m_tvVersionInfo;

	private ImageView			ivLogo;
	private Button				m_btnBack;

	private String				m_strPem, m_strUuid;


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Set before setContentView so the layout is drawn under a translucent status bar.
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
		setContentView(R.layout.activity_version_info);
		setBaseTitle(R.string.info_version);

		dismissView(R.id.btn_menu);

		m_tvVersionInfo = (TextView) findViewById(R.id.tv_version_info);

		ivLogo = (ImageView) findViewById(R.id.iv_logo);


		m_btnBack = (Button) findViewById(R.id.btn_back);

		m_btnBack.setOnClickListener(m_onClickListener);

		ivLogo.setOnLongClickListener(new View.OnLongClickListener() {
			@Override
			public boolean onLongClick(View v) {
				showInfoDialog();
				// Returning false reports the long press as not consumed by this listener.
				return false;
			}
		});


		// Read once here, so the dialog shows these values as they were when the screen was
		// created.
		m_strPem = MaApplication.getPem();
		m_strUuid = MaApplication.getUuid();

		String strVersion = getString(R.string.update_version);
		// getVersion yields "" on any failure, so the text then shows only the prefix.
		strVersion += getVersion();
		m_tvVersionInfo.setText(strVersion);
	}


	View.OnClickListener			m_onClickListener			= new View.OnClickListener() {
																	@Override
																	public void onClick(View v) {
																		int id = v.getId();
																		if (id == R.id.btn_back) {
																			finish();
																			overridePendingTransition(R.anim.slide_left_in, R.anim.slide_right_out);
																		}
																	}
																};


	/**
	 * The message has two lines: "UUID:" plus the UUID, then the certificate label plus the PEM
	 * value. A null value is appended by StringBuilder as the text "null".
	 */
	protected void showInfoDialog() {
		CustomDialog.Builder builder = new CustomDialog.Builder(this);
		builder.setTitle(R.string.all_tips_pust);
		StringBuilder sb = new StringBuilder();
		sb.append("UUID:").append(m_strUuid);
		sb.append("\n").append(getResources().getString(R.string.all_certificate_No)).append(m_strPem);
		builder.setMessage(sb.toString());
		builder.setNegativeButton(R.string.all_sure, new android.content.DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				// The only button just closes the dialog and takes no other action.
				dialog.cancel();
			}
		});
		builder.create().show();
	}


	/**
	 * Looks up this package's own versionName, for example "2.1.0". A null or empty name, or any
	 * exception, which is logged, gives "".
	 */
	private String getVersion() {
		String version = "";
		try {
			PackageInfo pInfo = getPackageManager().getPackageInfo(getPackageName(), 0);
			version = pInfo.versionName;
			if (version != null && version.length() > 0) {
				return version;
			} else {
				return "";
			}
		} catch (Exception e) {
			Log.e("VersionInfo", "Exception", e);
		}

		return version;
	}


	@Override
	protected void onResume() {
		super.onResume();
	}


	@Override
	protected void onStop() {
		super.onStop();
	}


	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

}
