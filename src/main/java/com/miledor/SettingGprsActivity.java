/*
 * Shows the device's GPRS parameters as an editable list and writes them back. onCreate builds the
 * list and sends a GetGprsPara request through the NetManageAll singleton. The reply reaches
 * m_handler, which fills m_listStructXmlParam from the parsed labels and turns on editing. Edits
 * come back from the adapter callback or from MaEditParaActivity through onActivityResult, and
 * both are stored in m_mapLabel. The save button sends that map as SetGprsPara, and changeState
 * switches between the loading animation and the save button around each request.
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
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.database.MsgDefined;
import com.miledor.adapter.AdapterXmlParam;
import com.miledor.adapter.MaSimpleEditAdapter;
import com.miledor.struct.StructXmlParam;
import com.seldeto.manage.NetManageAll;
import com.tech.custom.CallBackListener;
import com.belmemex.MaApplication;
import com.belmemex.MaBaseActivity;
import com.belmemex.R;
import com.tech.struct.StructDocument;
import com.tech.util.LogUtil;
import com.tech.xml.XmlDevice;
import com.util.UiUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * GPRS设置
 */
public class SettingGprsActivity extends MaBaseActivity {
	private final String TAG = "SmartMonitor_" + this.getClass().getSimpleName();

	// 以下为UI控件和变量声明
	private Context m_context;
	private Button m_btnSave;

	/**
	 * Rows shown in the list. It holds only the labels present in the reply, so a row's position
	 * need not equal that label's index in m_arrayLabel.
	 */
	private List<StructXmlParam> m_listStructXmlParam;
	private ListView m_lvSettingAlarmGprs;
	private AdapterXmlParam m_adapterSetting;

	private MaSimpleEditAdapter m_simpleTextAdapter;
	/**
	 * Label-to-value map from the last successful get. It is edited in place and sent whole on
	 * save, and it stays null until that reply arrives, which the save button checks.
	 */
	private HashMap<String, String> m_mapLabel;

	// 以下为变量定义 获取到的选项列表数组
	private String[] m_arrayOption;
	// 以下为变量定义 获取到的标签列表数组
	private String[] m_arrayLabel;

	// 以下为变量定义 标志变量
	private boolean m_bIsEdit = false;
	private boolean m_bIsDestroy = false;

	// 以下为变量定义 第一、第二、第三标签
	private String m_strDid;
	private String m_strSecondLabel = "Client";
	/**
	 * The get reply is told apart from the set reply by comparing the document label with these
	 * two strings.
	 */
	private String m_strThirdLabelSet = "SetGprsPara";
	private String m_strThirdLabelGet = "GetGprsPara";

	// 以下为变量定义 编辑XML参数设置内容的Map
	private HashMap<String, String> m_editMapLabel = new HashMap<String, String>();
	// 以下为变量定义 加载动画View
	private ImageView m_ivLoadingView;
	private AnimationDrawable m_animLoad;

	/**
	 * handle处理消息
	 */
	private Handler m_handler = new Handler(new Handler.Callback() {
		public boolean handleMessage(Message msg) {
			Log.d(TAG, "m_handler " + "0x" + Integer.toHexString(msg.what));
			// Replies that arrive after the back button has set the finished flag are dropped.
			if (m_bIsActivityFinished)
				return false;
			switch (msg.what) {
			// XML命令返回成功的消息
			case MsgDefined.CMD_XML: {
				// Loading ends on every XML reply, whether or not it succeeded.
				changeState(0);
				StructDocument document = (StructDocument) msg.obj;
				if (document.getLabel() == null) {
					return false;
				}
				if (document.getLabel().equals(m_strThirdLabelGet)) {
					// 解析内容并填充变量对象
					HashMap<String, String> mapLabel = XmlDevice.parseThird(document.getDocument());
					// Err holds the device result. Only "00" replaces m_mapLabel and rebuilds the
					// list; otherwise the old rows stay and editing stays off.
					if (XmlDevice.getLabelResult(mapLabel.get("Err")) != null) {
						if (XmlDevice.getLabelResult(mapLabel.get("Err")) != null && XmlDevice
								.getLabelResult(mapLabel.get("Err")).equals("00")) {
							m_mapLabel = mapLabel;
							m_listStructXmlParam.clear();
							// Walks the labels in resource order, and the same index picks the
							// option name, so m_arrayOption needs at least as many entries as
							// m_arrayLabel. For example, if the reply lacks label 1, labels 0 and
							// 2 become rows 0 and 1.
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
							// Turns on item clicks. Rows only exist after this success, so
							// m_mapLabel is already non-null for the callbacks that write into it.
							m_bIsEdit = true;
						}
					}
					m_btnSave.setVisibility(View.VISIBLE);
				} else if (document.getLabel().equals(m_strThirdLabelSet)) {
					// A reply to the save request only shows its result as a toast and leaves the
					// list as it is.
					XmlDevice.showXmlResultToastTips(document);
				}
			}
				break;
			// 网络超时
			case MsgDefined.CMD_TIME_OUT:
				changeState(0);
				// changeState(0) also shows the save button again, so the user can retry after a
				// timeout.
				UiUtil.showToastTips(R.string.all_network_timeout);

				break;
			default:
				return false;
			}
			// Returning false lets the Handler's own handleMessage run as well.
			return false;
		}
	});

	/**
	 * onCreate方法,创建Activity执行次方法
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// 创建沉浸式状态栏
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);

		LogUtil.d("onCreate()");
		// 初始化Activity内部工具
		Intent intent = getIntent();
		/** 在一客通版本下，需要设备ID值由Activity传递进来，否则正常登陆，Did值从文件中读取 */
		if (MaApplication.getVersionType() == 1) {
			// 需要从intent中获取Did
			m_strDid = intent.getStringExtra("IT_DID");
		} else {
			// 需要从登录信息获取Did
			m_strDid = MaApplication.getLoginDid();
		}
		m_context = this;
		// 创建默认布局文件xml文件
		setContentView(R.layout.activity_module_list_para);
		// 获取界面控件
		((TextView) findViewById(R.id.tv_title_public)).setText(this.getString(R.string.alarm_gprs_setting));
		// 动画加载
		m_ivLoadingView = (ImageView) findViewById(R.id.loading_icon);
		m_ivLoadingView.setBackgroundResource(R.drawable.loading_anim);
		// The drawable is read back after setBackgroundResource so that changeState can start and
		// stop this animation.
		m_animLoad = (AnimationDrawable) m_ivLoadingView.getBackground();
		changeToSave();
		// 设置GPRS选项
		m_arrayOption = getResources().getStringArray(R.array.GetGprsOption);
		// Label keys that run parallel to the option names loaded just above.
		m_arrayLabel = getResources().getStringArray(R.array.GetGprsLabel);
		m_listStructXmlParam = new ArrayList<StructXmlParam>();
		m_lvSettingAlarmGprs = (ListView) findViewById(R.id.lv_setting_system);
		m_adapterSetting = new AdapterXmlParam(this, m_listStructXmlParam);
		m_lvSettingAlarmGprs.setAdapter(m_adapterSetting);
		m_adapterSetting.setCallBackListener(new CallBackListener() {
			@Override
			public void onVideoCallBack(int s32Cmd, int s32Pos, String strVal) {
				// Code 0 reports an inline edit of row s32Pos, and its value goes straight into
				// m_mapLabel under that row's label.
				if (s32Cmd == 0) {
					m_mapLabel.put(m_listStructXmlParam.get(s32Pos).getXmlLabel(), strVal);
				}
			}
		});
		m_lvSettingAlarmGprs.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				if (m_bIsEdit == true) {
					// Only type 1 rows open the editor. The list position becomes the request
					// code, which onActivityResult then uses as the row index.
					if (m_listStructXmlParam.get(position).getType() == 1) {
						Intent intent = new Intent();
						intent.putExtra("TITLE", m_listStructXmlParam.get(position).getXmlOptionName());
						intent.putExtra("PARA", m_listStructXmlParam.get(position).getXmlVal());
						intent.setClass(SettingGprsActivity.this, MaEditParaActivity.class);
						SettingGprsActivity.this.startActivityForResult(intent, position);
					}
				}
			}
		});
		findViewById(R.id.btn_back).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// Registers null as the handler with NetManageAll and sets the finished flag, so
				// that late replies are ignored.
				NetManageAll.getSingleton().registerHandler(null);
				m_bIsActivityFinished = true;
				finish();
				overridePendingTransition(R.anim.slide_left_in, R.anim.slide_right_out);
			}
		});
		m_btnSave = (Button) findViewById(R.id.btn_menu);
		// Hidden until the first reply arrives and changeState(0) shows it.
		m_btnSave.setVisibility(View.INVISIBLE);
		m_btnSave.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// 发送保存参数的命令
				if (m_mapLabel != null) {
					NetManageAll.getSingleton().ReqSimpleSet(m_handler, m_strDid, m_strSecondLabel, m_strThirdLabelSet, m_mapLabel, m_arrayLabel);
					changeState(1);
				}

			}
		});
		// 获取系统参数的命令发送
		if (m_editMapLabel != null) {
			m_editMapLabel.clear();
			// Sends the cleared m_editMapLabel along with the resource id of the label array,
			// whereas the save call passes the label strings.
			NetManageAll.getSingleton().ReqSimpleSet(m_handler, m_strDid, m_strSecondLabel, m_strThirdLabelGet, m_editMapLabel, R.array.GetGprsLabel);
		}
		// Must come after m_btnSave is assigned, because changeState hides that button.
		changeState(1);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (resultCode == Activity.RESULT_OK) {
			// PARA is the text shown in the row and PARA_SAVE is the value sent to the device, so
			// the row and m_mapLabel may hold different strings.
			String strPara = data.getExtras().getString("PARA");
			String strParaSave = data.getExtras().getString("PARA_SAVE");
			m_listStructXmlParam.get(requestCode).setXmlVal(strPara);
			// 系统参数选择后返回的结果
			m_mapLabel.put(m_listStructXmlParam.get(requestCode).getXmlLabel(), strParaSave);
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
		// Values other than 0 and 1 leave the view unchanged.
		default:
			break;
		}
	}
}
