/*
 * Collects a device ID, user name and password in a four-row list and saves them as a new device.
 * Tapping rows 0 to 2 opens MaEditParaActivity with the row index as the request code. The scan
 * row's adapter callback opens MaMipcaCaptureActivity with request code 255, and onActivityResult
 * writes either result back into m_listStructXmlParam. Saving reads rows 0 to 2. For the "admin"
 * login it stores the device locally at once; for any other account it sends a "ListAdd" request
 * through NetManageAll and stores the device only when m_handler receives a successful reply.
 */
package com.miviza;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.database.MsgDefined;
import com.miledor.MaEditParaActivity;
import com.miledor.adapter.AdapterXmlParam;
import com.miledor.struct.StructXmlParam;
import com.android.ButtonUtil;
import com.database.MaDataBase;
import com.seldeto.manage.NetManageAll;
import com.belmemex.MaApplication;
import com.belmemex.MaBaseActivity;
import com.belmemex.MaMipcaCaptureActivity;
import com.belmemex.R;
import com.tech.custom.CallBackListener;
import com.tech.struct.StructDocument;
import com.tech.struct.StructP2pDevInfo;
import com.tech.xml.XmlDevice;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * 添加设备信息
 */
public class MaSaveDeviceActivity extends MaBaseActivity {
	private ListView m_listView;
	/**
	 * Row order is fixed: 0 is the device ID, 1 the user name, 2 the password and 3 the scan
	 * action. The save handler and onActivityResult read and write these rows by index, so
	 * reordering the rows breaks both.
	 */
	private List<StructXmlParam> m_listStructXmlParam;
	private AdapterXmlParam m_adapterSetting;
	private Context m_context;
	/**
	 * Overlay that holds m_frameAnim; it is shown only while a server request is waiting for its
	 * reply.
	 */
	private LinearLayout m_llLoadingFrameAnim;
	private AnimationDrawable m_frameAnim;

	// 设备信息
	private String m_strDidXmlVal;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// 透明状态栏
		getWindow().addFlags(
				WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);

		m_context = this;

		// May be null if the caller sets no extra; it becomes row 0's initial value.
		m_strDidXmlVal = getIntent().getStringExtra("DID_XMLVAL");

		setContentView(R.layout.activity_module_list_para);

		// 标题
		TextView tvTitle = (TextView) findViewById(R.id.tv_title_public);
		tvTitle.setText(getString(R.string.all_add_device));

		changeToSave();

		m_listView = (ListView) findViewById(R.id.lv_setting_system);

		m_listStructXmlParam = new ArrayList<StructXmlParam>();

		// 设备
		StructXmlParam k = new StructXmlParam();
		k.setXmlOptionName(getString(R.string.device_device));
		k.setXmlVal(m_strDidXmlVal);
		k.setType(25);
		m_listStructXmlParam.add(k);

		// 用户名
		k = new StructXmlParam();
		k.setXmlOptionName(getString(R.string.create_id));
		// Row values hold a prefix, "|", then the text, so the user name defaults to admin and the
		// password below starts empty.
		k.setXmlVal("STR,16|admin");
		m_listStructXmlParam.add(k);

		// 密码
		k = new StructXmlParam();
		k.setXmlOptionName(getString(R.string.create_psw));
		k.setXmlVal("STR,16|");
		m_listStructXmlParam.add(k);

		// 二维码
		k = new StructXmlParam();
		k.setType(16);
		k.setXmlOptionName(getString(R.string.create_quick_scan));
		m_listStructXmlParam.add(k);

		// 创建适配器
		m_adapterSetting = new AdapterXmlParam(this, m_listStructXmlParam);
		m_listView.setAdapter(m_adapterSetting);
		m_listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				Intent i = new Intent();

				// The request code equals the row position, which lets the default branch of
				// onActivityResult write the edited value back with get(reqCode). Row 3 is
				// excluded because it is handled by the adapter callback.
				if (position == 1 || position == 2 || position == 0) {
					i.putExtra("TITLE",
							m_listStructXmlParam.get(position).getXmlOptionName());
					i.putExtra("PARA", m_listStructXmlParam.get(position).getXmlVal());
					i.setClass(m_context, MaEditParaActivity.class);
					startActivityForResult(i, position);
				}
			}
		});

		m_adapterSetting.setCallBackListener(new CallBackListener() {
			@Override
			public void onVideoCallBack(int groupPos, int childPos, String val) {
				// 扫描二维码
				if (groupPos == 1) {
					Intent i = new Intent();
					i.setClass(m_context, MaMipcaCaptureActivity.class);
					i.putExtra("FROM_ACTIVITY", 1);
					// 255 cannot clash with the row-index request codes 0 to 2, so
					// onActivityResult can tell a scan result apart.
					startActivityForResult(i, 255);
				}
			}
		});

		// 返回按钮
		ButtonUtil.setButtonListener(this, R.id.btn_back, listener);
		// 保存
		Button cfgbtn = ButtonUtil.setButtonListener(this, R.id.btn_menu,
				listener);
		cfgbtn.setVisibility(View.VISIBLE);
		cfgbtn.setBackgroundDrawable(null);
		cfgbtn.setTextSize(16);

		// 动画
		m_llLoadingFrameAnim = (LinearLayout) findViewById(R.id.ll_frame_anim);
		ImageView animIv = (ImageView) findViewById(R.id.iv_frame);
		m_frameAnim = new AnimationDrawable();
		m_frameAnim.addFrame(getResources().getDrawable(R.drawable.wb_loading_frame1), 120);
		m_frameAnim.addFrame(getResources().getDrawable(R.drawable.wb_loading_frame2), 120);
		m_frameAnim.setOneShot(false);
		animIv.setBackgroundDrawable(m_frameAnim);
		animIv.setVisibility(View.VISIBLE);
	}

	// 事件管理响应
	View.OnClickListener listener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.btn_back:
				// 清空消息接收
				NetManageAll.getSingleton().registerHandler(null);
				// m_handler checks this flag and drops any server reply that arrives after the
				// user leaves.
				m_bIsActivityFinished = true;
				finish();
				overridePendingTransition(R.anim.slide_left_in,
						R.anim.slide_right_out);
				break;

			case R.id.btn_menu:
				StructP2pDevInfo devInfo = new StructP2pDevInfo();

				// 获取设备信息
				String strDidXmlVal=m_listStructXmlParam.get(0).getXmlVal();
				String strUserXmlVal=m_listStructXmlParam.get(1).getXmlVal();
				String strPswXmlVal=m_listStructXmlParam.get(2).getXmlVal();

				// An empty or missing device ID ends the save silently, with no message to the
				// user.
				String strDid = XmlDevice.getStrResult(strDidXmlVal);

				if (strDid == null || strDid.length() <= 0) {
					return;
				}

				devInfo.setDid(strDid);
				devInfo.setUserId(XmlDevice.getStrResult(strUserXmlVal));
				devInfo.setPsw(XmlDevice.getStrResult(strPswXmlVal));
				devInfo.setRunFlag(1);

				// 添加到本地数据库
				if (MaApplication.getLoginAccount().equals("admin")) {
					MaDataBase db = new MaDataBase(m_context);
					// Duplicate check is keyed by the DID and the region flag; on a match a toast
					// is shown and the screen stays open.
					if (db.isExistLocalDevice(devInfo.getDid(),
							MaApplication.isChina())) {
						Toast.makeText(MaSaveDeviceActivity.this,
								R.string.device_add_exist, Toast.LENGTH_SHORT)
								.show();
						return;
					}
					NetManageAll.getSingleton().addDevInfo(devInfo);
					// The device is added to NetManageAll's memory before the database insert,
					// then RESULT_OK tells the caller to refresh.
					db.insertLocalDeviceOneData(devInfo, MaApplication.isChina());

					Intent i = new Intent();
					i.setClass(m_context, MaMainTabActivity.class);
					setResult(Activity.RESULT_OK, i);
					finish();
				} else {
					// 向服务器添加设备的参数
					HashMap<String, String> serverParamsMap = new HashMap<String, String>();

					serverParamsMap.clear();
					serverParamsMap.put("Account", XmlDevice
							.setStrXmlValue(MaApplication.getLoginAccount()));
					// Both passwords are encoded with setPwdXmlValue, while the account, DID and
					// user ID use setStrXmlValue.
					serverParamsMap.put("Psw", XmlDevice
							.setPwdXmlValue(MaApplication.getLoginPsw()));
					serverParamsMap
							.put("Did", XmlDevice.setStrXmlValue(devInfo.getDid()));
					serverParamsMap.put("UserId",XmlDevice.setStrXmlValue(devInfo.getUserId()));
					serverParamsMap.put("UserPsw",
							XmlDevice.setPwdXmlValue(devInfo.getPsw()));

					// 将给服务器发送的数据字符串化
					byte[] reqBuf = XmlDevice.documentToBytes(XmlDevice.createThreeNodeWithPara("Reg",
							"ListAdd", serverParamsMap,
							R.array.AddDevToServerLabel));
					/*
					 * 发送给服务端：设备关联信息
					 */
					NetManageAll.getSingleton().reqServerXml(m_handler, reqBuf);
					// The animation keeps running until a "ListAdd" reply reaches m_handler, which
					// stops it.
					startLoadingAnim();
				}

				break;
			}
		}
	};

	Handler m_handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			// Set by the back button, so replies that arrive late do not finish an activity that
			// is already closed.
			if (m_bIsActivityFinished)
				return;

			switch (msg.what) {
			case MsgDefined.CMD_XML:
				StructDocument docStr = (StructDocument) msg.obj;
				String label = docStr.getLabel();
				if (label == null)
					return;

				if (label.equals("ListAdd")) {
					// The animation stops whatever the result; if Err is not "00", nothing is
					// shown and the form stays open for another try.
					stopLoadingAnim();
					HashMap<String, String> hashMap = XmlDevice
							.parseThird(docStr.getDocument());
					if (XmlDevice.getLabelResult(hashMap.get("Err")) != null
							&& XmlDevice.getLabelResult(hashMap.get("Err"))
									.equals("00")) {
						// 获取设备信息
						String strDid = XmlDevice.getStrResult(hashMap
								.get("Did"));
						String strId = XmlDevice.getStrResult(hashMap
								.get("UserId"));
						String strPwd = XmlDevice.getStrResult(hashMap
								.get("UserPsw"));

						// /////////////添加到数据库/////////////////
						StructP2pDevInfo devInfo = new StructP2pDevInfo();
						devInfo.setDid(strDid);
						devInfo.setUserId(strId);
						devInfo.setPsw(strPwd);
						devInfo.setRunFlag(1);
						// 添加设备信息到内存
						NetManageAll.getSingleton().addDevInfo(devInfo);
						// 添加到数据库
						MaDataBase db = new MaDataBase(MaSaveDeviceActivity.this);
						db.insertDeviceOneData(devInfo);

						Intent i = new Intent();
						i.setClass(m_context, MaMainTabActivity.class);
						setResult(Activity.RESULT_OK, i);
						finish();
					}
				}

				break;
			}
		}
	};

	/**
	 * 启动动画
	 */
	protected void startLoadingAnim() {
		// The isRunning guard keeps a second save tap from restarting the animation; the overlay
		// becomes visible together with it.
		if (m_frameAnim != null && !m_frameAnim.isRunning()) {
			m_frameAnim.start();
			m_llLoadingFrameAnim.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * 停止动画
	 */
	protected void stopLoadingAnim() {
		// Stopping only a running animation makes repeated replies harmless.
		if (m_frameAnim != null && m_frameAnim.isRunning()) {
			m_frameAnim.stop();
			m_llLoadingFrameAnim.setVisibility(View.GONE);
		}
	}

	@Override
	protected void onActivityResult(int reqCode, int resCode, Intent data) {
		super.onActivityResult(reqCode, resCode, data);
		// Cancelled edits or scans return a non-OK code and leave the list unchanged.
		if (resCode == Activity.RESULT_OK) {
			switch (reqCode) {
			case 255:
				String strDid = data.getStringExtra("IT_DID"); // 设备ID
				String strPsw = data.getStringExtra("PSW"); // 设备密码
				// Each row keeps the prefix taken by getXmlStrPrefix, and only the text after "|"
				// is replaced. For example, scanning ID abc with password 123 sets row 0 to its
				// prefix plus "|abc" and row 2 to its prefix plus "|123".
				String strDidPrefix = m_listStructXmlParam.get(0).getXmlVal(); // 获取设备ID前缀
				String strPswPrefix = m_listStructXmlParam.get(2).getXmlVal(); // 获取设备密码前缀

				// 设置LIST数据
				strDidPrefix = XmlDevice.getXmlStrPrefix(strDidPrefix);
				strPswPrefix = XmlDevice.getXmlStrPrefix(strPswPrefix);
				m_listStructXmlParam.get(0).setXmlVal(
						strDidPrefix + "|" + strDid);
				m_listStructXmlParam.get(2).setXmlVal(
						strPswPrefix + "|" + strPsw);

				// The list view only shows the new values after this notification.
				m_adapterSetting.notifyDataSetChanged();

				break;
			default:
				// Reached for request codes 0 to 2; the returned PARA string replaces that row's
				// whole value, prefix included.
				String strVal = data.getExtras().getString("PARA");
				m_listStructXmlParam.get(reqCode).setXmlVal(strVal);

				m_adapterSetting.notifyDataSetChanged();
				break;
			}
		}
	}
}
