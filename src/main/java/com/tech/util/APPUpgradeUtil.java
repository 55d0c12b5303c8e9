/*
 * Checks a remote version file against the installed app's version code and, on request, downloads
 * the newest APK to external storage and hands it to the system installer. The static initializer
 * fixes the storage paths once, at class load, and only if external storage is mounted then.
 * check_upgrade treats a null PROJECT_FOLDER_PATH as having no SD card. downloadApk writes the APK
 * under APK_FILE_PATH and then calls installApk, which opens the same fixed file name, so the two
 * must agree on it.
 */
package com.tech.util;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.util.Log;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.BinaryHttpResponseHandler;
import com.loopj.android.http.SyncHttpClient;
import com.belmemex.R;
import com.tech.xml.XmlDevice;

import java.io.BufferedOutputStream;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

import org.apache.http.Header;

public class APPUpgradeUtil {
	private Context m_context;
	private static final String CHECK_UPGRADE_URL_STRING = StringUtil.servedUrl("http://www.monitor-vendor.example/download/mobil/smartmonitor_version.xml");
	private static final String DOWNLOAD_APK__URL_STRING = StringUtil.servedUrl("http://www.monitor-vendor.example/download/mobil/SmartMonitor.apk");
	/**
	 * Stays null when external storage was not mounted at class load, and check_upgrade reads that
	 * null as having no SD card.
	 */
	public static String PROJECT_FOLDER_PATH;
	public static String APK_FILE_PATH;
	/**
	 * One shared asynchronous client, used only by downloadApk; check_upgrade creates its own
	 * SyncHttpClient for each call instead.
	 */
	private static AsyncHttpClient client; // 网络连接对象
	
	public APPUpgradeUtil(Context context) {
		this.m_context = context;
	}

	static {
		// Evaluated once per class load, so storage mounted later is not picked up by these paths.
		if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
			PROJECT_FOLDER_PATH = Environment.getExternalStorageDirectory() + File.separator + "smartmonitor" + File.separator;
			APK_FILE_PATH = PROJECT_FOLDER_PATH + "download" + File.separator;
		}
		client = new AsyncHttpClient();
	}
	
	public boolean check_upgrade() {
		if (null == PROJECT_FOLDER_PATH) {
			new ToastUtil(m_context).show(m_context.getString(R.string.sd_card_not_exist));
			return false;
		}
		// A one-element array lets the anonymous handler set the result. It stays false when the
		// request fails or the reply cannot be parsed.
		final boolean[] bIsUpgrade = new boolean[1];
		// A synchronous request, so the reply is known on return; the caller runs this off the main thread.
		new SyncHttpClient().get(CHECK_UPGRADE_URL_STRING, new AsyncHttpResponseHandler() {
			public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
				// The version file holds the newest version code, <VersionCode>2</VersionCode>; a higher one
				// than the installed app's is an upgrade.
				try {
					// Parses the reply as XML and takes the root element's whole text content as
					// the code. Text that is not numeric throws, is logged, and leaves the result
					// false.
					String strCode = XmlDevice.parseInStreamToDoc(new ByteArrayInputStream(responseBody)).getDocumentElement().getTextContent();
					bIsUpgrade[0] = Integer.parseInt(strCode.trim()) > m_context.getPackageManager()
							.getPackageInfo(m_context.getPackageName(), 0).versionCode;
				} catch (Exception e) {
					Log.e("", "Bad version file: " + e);
				}
			}
			@Override
			public void onFailure(int statusCode, Header[] headers, byte[] responseBody,
					Throwable error) {
			}	
		});
		return bIsUpgrade[0];
	}
	
	public void downloadApk() {
		// Asynchronous: this returns at once, and the write and install happen later in the
		// callback.
		client.get(DOWNLOAD_APK__URL_STRING, new BinaryHttpResponseHandler() {

			@Override
			public void onSuccess(int statusCode, Header[] headers, byte[] binaryData) {
				if (null == binaryData) {
					Log.e("", "Can't download newest version apk.");
					return;
				}
				// Checked again because the paths were fixed at class load and the card may have
				// been removed since.
				if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {//SD卡已经安装
					try {
						File apkFilePath = new File(	APK_FILE_PATH);
						if (!apkFilePath.exists()){
							// Creates the download folder along with any missing parent folders.
							apkFilePath.mkdirs();//创建文件夹
						}
						String myFilePath = APK_FILE_PATH + "smartmonitor.apk";
						File myFile = new File(myFilePath);
						if (!myFile.exists()){
							myFile.createNewFile(); //创建文件
						}
						Log.d("", "download file: " + myFilePath);
						FileOutputStream output = null;
						BufferedOutputStream bOutput = null;
						try {
						// Opening the stream truncates an earlier download with the same name, so
						// the new bytes replace it.
						output = new FileOutputStream(myFile);
						bOutput = new BufferedOutputStream(output);
						bOutput.write(binaryData);
						bOutput.flush();
						output.flush();
						} finally {
						// Closing happens in finally, so the file handle is released even when the
						// write throws.
						if (null != bOutput) {
							bOutput.close();
						}
						if (null != output) {
							output.close();
						} //下载文件
						}
						// Reached only after the file is fully written and closed; an IOException
						// above skips the install.
						installApk();//安装文件
						Log.d("", "download file: " + myFilePath);
					} catch (FileNotFoundException e) {
						e.printStackTrace();
					} catch (IOException e) {
						e.printStackTrace();
					}
				} else {
					Log.e("", "SDCard isn't exist. ");
				}
			}

			@Override
			public void onFailure(int statusCode, Header[] headers,
					byte[] binaryData, Throwable error) {
				
			}
        });
	}
	
	public void installApk() {
		Intent intent =new Intent(Intent.ACTION_VIEW);
		// Must name the same file that downloadApk writes.
		Uri fileUri = Uri.fromFile(new File(APK_FILE_PATH + "smartmonitor.apk"));
		// The APK MIME type routes the intent to the system package installer.
		intent.setDataAndType(fileUri, "application/vnd.android.package-archive");
		m_context.startActivity(intent);
	}
	
}
