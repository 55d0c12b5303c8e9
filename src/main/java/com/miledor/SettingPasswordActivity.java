/*
 * Lets the user read and change the device's system password entries as a list. onCreate sends a
 * GetSysPwd request through the NetManageAll singleton, and m_handler turns the reply into rows of
 * m_listStructXmlParam. Values edited inline, or in MaEditParaActivity and returned through
 * onActivityResult, are written into m_mapLabel. The save button sends that map as SetSysPwd.
 * Replies are ignored once onDestroy has set m_bIsDestroy, and changeState shows the loading
 * animation while a request is pending.
 */
package com.miledor;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.database.MsgDefined;
import com.miledor.adapter.AdapterXmlParam;
import com.miledor.struct.StructXmlParam;
import com.seldeto.manage.NetManageAll;
import com.belmemex.MaApplication;
import com.belmemex.MaBaseActivity;
import com.belmemex.R;
import com.tech.custom.CallBackListener;
import com.tech.struct.StructDocument;
import com.tech.xml.XmlDevice;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * 系统密码设置界面实现类
 */
public class SettingPasswordActivity extends MaBaseActivity {
	private final String TAG = "SmartMonitor_" + this.getClass().getSimpleName();

	// 以下为UI控制和变量声明
	private Context m_context;
	private Button m_btnSave;
	private ListView m_listView;
	private String m_strDid;

	private List<StructXmlParam> m_listStructXmlParam;
	private AdapterXmlParam m_adapterSetting;
	/**
	 * Latest label-to-value map parsed from a get reply. It is null before any reply, which is
	 * what the save button checks.
	 */
	private HashMap<String, String> m_mapLabel;

	// 加载动画
	private ImageView m_ivLoadingView;
	private AnimationDrawable m_animLoad;

	// 以下为变量定义 获取到的选项列表数组
	private String[] m_arrayOption;
	// 以下为变量定义 获取到的标签列表数组
	private String[] m_arrayLabel;

	// 以下为变量定义 第一、第二、第三标签
	private static String m_strSecondLabel = "Client";
	/**
	 * The reply's document label is compared with these strings to tell a get reply from a set
	 * reply.
	 */
	private static String m_strThirdLabelGet = "GetSysPwd";
	private static String m_strThirdLabelSet = "SetSysPwd";

	// 以下为变量定义 编辑XML参数设置内容的Map
	private HashMap<String, String> m_editMapLabel = new HashMap<String, String>();

	// 标志变量
	private boolean m_bIsEdit = false;
	/**
	 * Set in onDestroy, and the handler checks it to drop messages that arrive afterwards.
	 */
	private boolean m_bIsDestroy = false;

	// 主动协议消息处理
	private Handler m_handler = new Handler(new Handler.Callback() {
		public boolean handleMessage(Message msg) {
			Log.d(TAG, "m_handler 0x" + Integer.toHexString(msg.what));
			// Once destroyed, the activity does no view updates for late replies.
			if (m_bIsDestroy)
				return false;
			switch (msg.what) {
			//返回设置成功或是获取成功
			case MsgDefined.CMD_XML:
				// The spinner stops and the save button shows for any XML reply.
				changeState(0);
				StructDocument document = (StructDocument) msg.obj;
				if (document.getLabel() == null) {
					return false;
				}
				// m_mapLabel is assigned before the Err check, so it holds the latest reply
				// whether or not it succeeded, and save sends that map.
				if (document.getLabel().equals(m_strThirdLabelGet)) {
					// 解析内容并填充变量对象
					m_mapLabel = XmlDevice.parseThird(document.getDocument());
					// 不管是何种原因，只要取不到值，则不显示界面。
					if (XmlDevice.getLabelResult(m_mapLabel.get("Err")) != null) {
						// Only an Err result of "00" rebuilds the rows and turns on editing.
						if (XmlDevice.getLabelResult(m_mapLabel.get("Err")) != null && XmlDevice
								.getLabelResult(m_mapLabel.get("Err")).equals("00")) {
							m_listStructXmlParam.clear();
							// The option at the same index names each row, so
							// HomeGatePasswordOption must have at least as many entries as
							// GetPasswordLabel. Labels missing from the reply or with a null value
							// are skipped, which shifts later rows up.
							for (int i = 0; i < m_arrayLabel.length; i++) {
								if (m_mapLabel.containsKey(m_arrayLabel[i]) && m_mapLabel.get(m_arrayLabel[i]) != null) {
									StructXmlParam structXmlParam = new StructXmlParam();
									structXmlParam.setXmlVal(m_mapLabel.get(m_arrayLabel[i]));
									structXmlParam.setXmlOptionName(m_arrayOption[i]);
									structXmlParam.setXmlLabel(m_arrayLabel[i]);
									m_listStructXmlParam.add(structXmlParam);
								}
							}
							m_adapterSetting.notifyDataSetChanged();
							m_bIsEdit = true;
						}
					}
				} else if (document.getLabel().equals(m_strThirdLabelSet)) {
					// A reply to the save request only shows a toast with its result.
					XmlDevice.showXmlResultToastTips(document);
				}
				break;
			//返回失败
			case MsgDefined.CMD_TIME_OUT:
				changeState(0);
				// A timeout also brings back the save button through changeState(0), so the
				// request can be repeated.
				Toast.makeText(SettingPasswordActivity.this, getString(R.string.all_network_timeout), Toast.LENGTH_SHORT).show();
				break;
			default:
				break;
			}
			return false;
		}
	});

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		m_context = this;

		// 初始化Activity内部工具
		if (MaApplication.getVersionType() == 1) {
			// 需要从intent中获取Did
			Intent intent = getIntent();
			m_strDid = intent.getStringExtra("IT_DID");
		} else {
			// 需要从登录信息获取Did
			m_strDid = MaApplication.getLoginDid();
		}
		// 创建默认布局文件xml文件
		setContentView(R.layout.activity_module_list_para);
		((TextView) findViewById(R.id.tv_title)).setText(this.getString(R.string.setting_pwd));
		// 动画加载
		m_ivLoadingView = (ImageView) findViewById(R.id.loading_icon);
		m_ivLoadingView.setBackgroundResource(R.drawable.loading_anim);
		// The background is read back as an AnimationDrawable for changeState to start and stop.
		m_animLoad = (AnimationDrawable) m_ivLoadingView.getBackground();
		m_arrayOption = getResources().getStringArray(R.array.HomeGatePasswordOption);
		m_arrayLabel = getResources().getStringArray(R.array.GetPasswordLabel);
		m_listStructXmlParam = new ArrayList<StructXmlParam>();
		m_listView = (ListView) findViewById(R.id.lv_setting_system);
		m_adapterSetting = new AdapterXmlParam(this, m_listStructXmlParam);
		m_listView.setAdapter(m_adapterSetting);
		// 点击列表的调用事件，进入编辑密码界面
		m_listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				if (m_bIsEdit == true) {
					// Only type 1 rows open MaEditParaActivity, and the row position is passed as
					// the request code.
					if (m_listStructXmlParam.get(position).getType() == 1) {
						Intent intent = new Intent();
						intent.putExtra("TITLE", m_listStructXmlParam.get(position).getXmlOptionName());
						intent.putExtra("PARA", m_listStructXmlParam.get(position).getXmlVal());
						intent.setClass(SettingPasswordActivity.this, MaEditParaActivity.class);
						SettingPasswordActivity.this.startActivityForResult(intent, position);
					}
				}
			}
		});
		m_adapterSetting.setCallBackListener(new CallBackListener() {
			@Override
			public void onVideoCallBack(int nCode, int nPara1, String nPara2) {
				if (nCode == 0) {
					// Code 0 means row nPara1 was edited inline, so the value is stored under that
					// row's label.
					m_mapLabel.put(m_listStructXmlParam.get(nPara1).getXmlLabel(), nPara2);
				}
			}
		});
		// 返回按钮设置
		findViewById(R.id.btn_back).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// Registers null as the handler with NetManageAll and sets the base class's
				// finished flag before closing with the slide animation.
				NetManageAll.getSingleton().registerHandler(null);
				m_bIsActivityFinished = true;
				finish();
				overridePendingTransition(R.anim.slide_left_in, R.anim.slide_right_out);
			}
		});
		// 保存按钮Button
		m_btnSave = (Button) findViewById(R.id.btn_save);
		// Stays hidden until the first reply, then changeState(0) shows it.
		m_btnSave.setVisibility(View.INVISIBLE);
		m_btnSave.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// 发送保存参数的命令
				if (m_mapLabel != null) {
					// The label array fixes which entries of m_mapLabel the set request carries.
					NetManageAll.getSingleton().ReqSimpleSet(m_handler, m_strDid, m_strSecondLabel, m_strThirdLabelSet, m_mapLabel, m_arrayLabel);
					changeState(1);
				}
			}
		});
		// The get request passes the empty m_editMapLabel and the resource id of the label array.
		// It must follow m_btnSave's assignment, because changeState(1) hides that button.
		NetManageAll.getSingleton().ReqSimpleSet(m_handler, m_strDid, m_strSecondLabel, m_strThirdLabelGet, m_editMapLabel, R.array.GetPasswordLabel);
		changeState(1);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		Log.d(TAG, "onActivityResult = " + requestCode);
		if (resultCode == Activity.RESULT_OK) {
			String strPara = data.getExtras().getString("PARA");
			Log.d(TAG, "strPara = " + strPara);
			// requestCode is the list position from the click handler, and the same PARA value is
			// both shown in the row and stored for saving.
			m_listStructXmlParam.get(requestCode).setXmlVal(strPara);
			// 系统参数选择后返回的结果
			m_mapLabel.put(m_listStructXmlParam.get(requestCode).getXmlLabel(), strPara);
			m_adapterSetting.notifyDataSetChanged();
		}
	}

	/**
	 * 改变界面的状态
	 *
	 * @param iStatus
	 *            状态，0表示加载完成，1表示加载中
	 */
	private void changeState(int iStatus) {
		switch (iStatus) {
		case 0:
			m_animLoad.stop();
			m_ivLoadingView.setVisibility(View.INVISIBLE);
			m_btnSave.setVisibility(View.VISIBLE);
			break;
		case 1:
			m_btnSave.setVisibility(View.INVISIBLE);
			m_ivLoadingView.setVisibility(View.VISIBLE);
			m_animLoad.start();
			break;
		default:
			break;
		}
	}

	@Override
	protected void onDestroy() {
		// Set before super.onDestroy so that any message handled afterwards is ignored.
		m_bIsDestroy = true;
		super.onDestroy();
	}
}
