/*
 * Offers the two reset actions named by setting_default_restore_all and setting_default_clear_dev
 * for one device. Tapping a row opens a confirmation dialog. Confirming sends a Client/LoadDefault
 * request through NetManageAll, and the two actions differ only in the value sent for ClrWlsDev.
 * m_handler turns each reply into a success or failure toast based on its Err result code, and it
 * handles SetTestMode and GetGsmSta replies in the same style.
 */
package com.miledor;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.database.MsgDefined;
import com.miledor.adapter.MaSimpleEditAdapter;
import com.miledor.struct.StructEditItem;
import com.seldeto.manage.NetManageAll;
import com.belmemex.MaApplication;
import com.belmemex.MaBaseActivity;
import com.belmemex.R;
import com.tech.custom.CustomDialog;
import com.tech.struct.StructDocument;
import com.tech.xml.XmlDevice;
import com.util.UiUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * 恢复出厂设置页面
 * 
 */
public class SettingDefaultFactoryActivity extends MaBaseActivity {
	private final String TAG = "SmartMonitor_" + this.getClass().getSimpleName();

	private Context m_context;
	/**
	 * Target device: the IT_DID extra when the version type is 1, otherwise the logged-in device.
	 */
	private String m_strDid;

	private boolean m_bIsDestroy = false;

	private List<StructEditItem> m_listStructXmlParam;
	/**
	 * Reused for every request and cleared before it is refilled, so each request carries exactly
	 * one ClrWlsDev entry.
	 */
	private HashMap<String, String> m_editMapLabel = new HashMap<String, String>();

	private ListView m_lvSettingCenter;

	MaSimpleEditAdapter m_simpleTextAdapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		m_context = this;
		if (MaApplication.getVersionType() == 1) {
			m_strDid = this.getIntent().getStringExtra("IT_DID");
		} else {
			m_strDid = MaApplication.getLoginDid();
		}
		setContentView(R.layout.activity_module_list_para);
		((TextView) findViewById(R.id.tv_title)).setText(getString(R.string.setting_default));

		m_lvSettingCenter = (ListView) findViewById(R.id.lv_setting_system);

		m_listStructXmlParam = new ArrayList<StructEditItem>();

		// 类型13：菜单项
		m_listStructXmlParam.add(new StructEditItem(getString(R.string.setting_default_restore_all), null, 13));
		// Row order matters, because the list position becomes showUserDialog's Type: 0 is restore
		// all and 1 is clear device.
		m_listStructXmlParam.add(new StructEditItem(getString(R.string.setting_default_clear_dev), null, 13));

		m_simpleTextAdapter = new MaSimpleEditAdapter(this, m_listStructXmlParam);
		m_lvSettingCenter.setAdapter(m_simpleTextAdapter);
		m_lvSettingCenter.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				showUserDialog(position);
			}
		});

		findViewById(R.id.btn_back).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				NetManageAll.getSingleton().registerHandler(null);
				m_bIsActivityFinished = true;
				finish();
				overridePendingTransition(R.anim.slide_left_in, R.anim.slide_right_out);
			}
		});
	}

	/**
	 * The cancel label is on the positive button and the confirm label is on the negative one, so
	 * the request is sent from the negative handler. A Type other than 0 or 1 shows no message,
	 * and confirming it sends nothing.
	 */
	public void showUserDialog(final int Type) {
		CustomDialog.Builder builder = new CustomDialog.Builder(this);
		builder.setTitle(R.string.all_tips);
		if (Type == 0) {
			builder.setMessage(getString(R.string.setting_default_restore_all) + "?");
		} else if (Type == 1) {
			builder.setMessage(getString(R.string.setting_default_clear_dev) + "?");
		}
		builder.setPositiveButton(R.string.all_cancel, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				dialog.cancel();
			}
		});
		builder.setNegativeButton(R.string.all_decided, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				// The dialog is closed before the request is sent. No loading state is shown, so
				// the only feedback is the toast from m_handler.
				dialog.cancel();
				switch (Type) {
				case 0:// 恢复默认
					// Case 0 and case 1 build the same request except for the ClrWlsDev value.
					m_editMapLabel.clear();
					m_editMapLabel.put("ClrWlsDev", "BOL|F");

					NetManageAll.getSingleton().ReqSimpleSet(m_handler, m_strDid, "Client", "LoadDefault",
							m_editMapLabel, new String[] { "ClrWlsDev" });
					break;
				case 1:// 删除配件
					m_editMapLabel.clear();
					m_editMapLabel.put("ClrWlsDev", "BOL|T");

					NetManageAll.getSingleton().ReqSimpleSet(m_handler, m_strDid, "Client", "LoadDefault",
							m_editMapLabel, new String[] { "ClrWlsDev" });
					break;
				default:
					break;
				}

			}
		});
		builder.create().show();
	}

	/**
	 * Replies are matched by label. An Err result of "00" counts as success, and anything else,
	 * including a missing Err, counts as failure.
	 */
	private Handler m_handler = new Handler(new Handler.Callback() {
		@Override
		public boolean handleMessage(Message msg) {
			Log.d(TAG, "m_handler 0x" + Integer.toHexString(msg.what));
			if (m_bIsDestroy) {
				return false;
			}
			switch (msg.what) {
			case MsgDefined.CMD_XML: // 获取/设置结果
				StructDocument structDocument = (StructDocument) msg.obj;
				HashMap<String, String> mapLabel;
				// A reply without a label is dropped with no toast.
				if (structDocument.getLabel() == null) {
					return false;
				} else if (structDocument.getLabel().equals("LoadDefault")) {
					mapLabel = XmlDevice.parseThird(structDocument.getDocument());
					if (XmlDevice.getLabelResult(mapLabel.get("Err")) != null
							&& XmlDevice.getLabelResult(mapLabel.get("Err")).equals("00")) {
						// A duration of 0 is Toast.LENGTH_SHORT.
						Toast.makeText(SettingDefaultFactoryActivity.this, getString(R.string.all_ctrl_success), 0).show();
					} else {
						Toast.makeText(SettingDefaultFactoryActivity.this, getString(R.string.all_ctrl_fail), 0).show();
					}
				} else if (structDocument.getLabel().equals("SetTestMode")) {
					mapLabel = XmlDevice.parseThird(structDocument.getDocument());
					if (XmlDevice.getLabelResult(mapLabel.get("Err")) != null
							&& XmlDevice.getLabelResult(mapLabel.get("Err")).equals("00")) {
						Toast.makeText(SettingDefaultFactoryActivity.this, getString(R.string.all_ctrl_success), 0).show();
					} else {
						Toast.makeText(SettingDefaultFactoryActivity.this, getString(R.string.all_ctrl_fail), 0).show();
					}
				} else if (structDocument.getLabel().equals("GetGsmSta")) {
					mapLabel = XmlDevice.parseThird(structDocument.getDocument());
					if (XmlDevice.getLabelResult(mapLabel.get("Err")) != null
							&& XmlDevice.getLabelResult(mapLabel.get("Err")).equals("00")) {
						// On success the parsed Status value itself becomes the toast text. If
						// Status is absent, nothing is shown.
						if (mapLabel.containsKey("Status")) {
							UiUtil.showToastTips(XmlDevice.getLabelResult(mapLabel.get("Status")));
						}
					} else {
						Toast.makeText(SettingDefaultFactoryActivity.this, getString(R.string.all_ctrl_fail), 0).show();
					}
				}
				break;
			case MsgDefined.CMD_TIME_OUT: // 超时
				// A timeout only informs the user, and the request is not retried.
				Toast.makeText(SettingDefaultFactoryActivity.this, getString(R.string.all_network_timeout), 0).show();
				break;
			default:
				break;
			}
			return false;
		}
	});

	/**
	 * The flag is set before super.onDestroy, so messages the handler processes later are ignored.
	 */
	protected void onDestroy() {
		m_bIsDestroy = true;
		super.onDestroy();
	}
}
