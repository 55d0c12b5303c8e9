/*
 * Network settings screen that fetches the device's network parameters, lets the user edit them
 * and sends them back. onCreate sends a GetNetPara request through NetManageAll with m_handler as
 * the reply target. m_handler receives CMD_XML replies and parses them into m_mapLabel. When the
 * Err result is "00", it rebuilds the rows from the labels in R.array.GetNetParaLabel. Edits from
 * MaEditParaActivity and from the adapter callback are written into m_mapLabel, which the save
 * button passes in a SetNetPara request. A looping frame animation covers each pending request and
 * stops when a labelled reply arrives.
 */
package com.belmemex;

import android.content.DialogInterface;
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
import android.widget.LinearLayout;
import android.widget.ListView;

import com.database.MsgDefined;
import com.miledor.MaEditParaActivity;
import com.miledor.adapter.AdapterXmlParam;
import com.miledor.struct.StructXmlParam;
import com.android.ButtonUtil;
import com.seldeto.manage.NetManageAll;
import com.tech.custom.CallBackListener;
import com.tech.custom.CustomDialog;
import com.tech.struct.StructDocument;
import com.tech.util.LogUtil;
import com.tech.xml.XmlDevice;
import com.util.UiUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class MaSettingNetActivity extends MaBaseActivity {
	private final String TAG = "SmartMonitor_" + getClass().getSimpleName();

	/**
	 * Stays false until a GetNetPara reply with result "00" arrives; until then, list item clicks
	 * are ignored.
	 */
	boolean m_bIsEdit = false;
	/**
	 * Device id for every request. It comes from the IT_DID extra for version type 1, otherwise
	 * from the login DID.
	 */
	private String m_strDid;
	/**
	 * Parallel to m_arrayLabel: entry i is the display name for label i. This array must therefore
	 * have at least as many entries as the label array.
	 */
	String[] m_arrayOption;
	String[] m_arrayLabel;
	/**
	 * Rows shown by m_adapterSetting. A row's position doubles as its request code for
	 * MaEditParaActivity.
	 */
	private List<StructXmlParam> m_listStructXmlParam;
	/**
	 * Last parsed GetNetPara reply, mapping label to raw value. It is null until the first reply,
	 * and edits are written into it before saving.
	 */
	HashMap<String, String> m_mapLabel;
	/**
	 * Request map for GetNetPara, holding only the Offset entry set in onCreate.
	 */
	private HashMap<String, String> m_editMapLabel = new HashMap<String, String>();
	
	AdapterXmlParam m_adapterSetting;

	ListView m_listView;

	Button m_btnSave;

	private AnimationDrawable m_frameAnim = null;
	private LinearLayout m_llLoadingFrameAnim = null;

	View.OnClickListener m_listener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.btn_menu:
				Log.d(TAG, "Save");
				// Save does nothing until a reply has filled m_mapLabel. A Dhcp value of exactly
				// "BOL|F" is sent at once; any other value, or a missing Dhcp, goes through the
				// reboot warning first.
				if (m_mapLabel != null) {
					if (m_mapLabel.get("Dhcp") != null && m_mapLabel.get("Dhcp").equals("BOL|F")) {
						NetManageAll.getSingleton().ReqSimpleSet(m_handler, m_strDid, "Client", "SetNetPara", m_mapLabel, R.array.GetNetParaLabel);
						startLoadingAnim();
					} else {
						dialogDhcpTips();
					}
				}
				break;
			case R.id.btn_back:
				Log.d(TAG, "Back");
				NetManageAll.getSingleton().registerHandler(null);
				m_bIsActivityFinished=true;
				MaSettingNetActivity.this.finish();
				MaSettingNetActivity.this.overridePendingTransition(R.anim.slide_left_in, R.anim.slide_right_out);
				break;
			default:
				break;
			}
		}
	};
	
	/**
	 * Replies without a label are ignored and leave the loading animation running. Any labelled
	 * reply stops it, whether it answers GetNetPara, SetNetPara or neither.
	 */
	Handler m_handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {

			case MsgDefined.CMD_XML:
				StructDocument stDoc = (StructDocument)msg.obj;
				if (stDoc.getLabel() == null) {
					
				}
				else 
				{
					stopLoadingAnim();		
					if (stDoc.getLabel().equals("GetNetPara")) {
						m_mapLabel = XmlDevice.parseThird(stDoc.getDocument());
						
						// If getLabelResult of Err is not "00", the previous rows, m_bIsEdit and
						// the save button are left as they were.
						if (XmlDevice.getLabelResult(m_mapLabel.get("Err")) != null 
								&& XmlDevice.getLabelResult(m_mapLabel.get("Err")).equals("00")) {
							m_listStructXmlParam.clear();
							// Walks the labels in resource order, skipping those missing from the
							// reply or with null values. Row index can therefore lag label index:
							// if label 1 is absent, label 2 becomes row 1 but still takes option
							// name 2.
							for (int i = 0; i < m_arrayLabel.length; i++) {
								if (m_mapLabel.containsKey(m_arrayLabel[i])
										&& m_mapLabel.get(m_arrayLabel[i]) != null) {
									StructXmlParam mStructXmlParam = new StructXmlParam();
									mStructXmlParam.setXmlVal(m_mapLabel.get(m_arrayLabel[i]));
									mStructXmlParam.setXmlOptionName(m_arrayOption[i]);
									mStructXmlParam.setXmlLabel(m_arrayLabel[i]);
									
									m_listStructXmlParam.add(mStructXmlParam);
								}
							}
							m_adapterSetting.notifyDataSetChanged();
							m_bIsEdit = true;
							m_btnSave.setVisibility(View.VISIBLE);
						}
					}
					else if (stDoc.getLabel().equals("SetNetPara")) {
						HashMap<String, String> mapLabel = XmlDevice
								.parseThird(stDoc.getDocument());
						// The result only picks the toast; m_mapLabel is not re-read after a set.
						if (XmlDevice.getLabelResult(mapLabel
								.get("Err")) != null
								&& XmlDevice.getLabelResult(
										mapLabel.get("Err")).equals(
										"00")) {
							UiUtil.showToastTips(R.string.all_ctrl_success);
						} else {
							UiUtil.showToastTips(R.string.all_ctrl_fail);
						}
					}
					break;
				}
			}
		};
	};
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		//设置全屏 在 setContentView之前
			getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);  
		
		setContentView(R.layout.activity_ma_setting_net);
		setBaseTitle(R.string.setting_net);
		changeToSave();
		LogUtil.d("onCreate()");

		m_listView = (ListView) findViewById(R.id.lv_list);

		m_btnSave = ButtonUtil.setButtonListener(this, R.id.btn_menu, m_listener);
		ButtonUtil.setButtonListener(this, R.id.btn_back, m_listener);

		Intent intent = getIntent();
		// Version type 1 also restyles the save button, removing its background and setting its
		// text size to 16.
		if (MaApplication.getVersionType() == 1)
		{
			m_strDid=intent.getStringExtra("IT_DID");
			m_btnSave.setBackgroundDrawable(null);
			m_btnSave.setTextSize(16);
		}
		else 
		{
			m_strDid = MaApplication.getLoginDid();
		}
		
		m_editMapLabel.clear();
		m_editMapLabel.put("Offset", "S32,0,65535|0");
		// m_handler was created on the main thread with the activity, so the reply is handled only
		// after onCreate returns. That is why the request can go out before the arrays, list and
		// adapter below exist.
		NetManageAll.getSingleton().ReqSimpleSet(m_handler, m_strDid, "Client", "GetNetPara", m_editMapLabel, R.array.GetNetParaLabel);
		m_arrayOption = getResources().getStringArray(
				R.array.GetNetParaOption);
		m_arrayLabel = getResources().getStringArray(R.array.GetNetParaLabel);
		m_listStructXmlParam = new ArrayList<StructXmlParam>();

		m_adapterSetting = new AdapterXmlParam(this, m_listStructXmlParam);

		m_listView.setAdapter(m_adapterSetting);
		m_listView
				.setOnItemClickListener(new AdapterView.OnItemClickListener() {
					@Override
					public void onItemClick(AdapterView<?> parent, View view,
							int position, long id) {
						if (m_bIsEdit) {
							// Only rows of type 1 open the editor. Their position is passed as the
							// request code so onActivityResult can find the row again.
							if (m_listStructXmlParam.get(position).getType() == 1) {
								Intent intent = new Intent();
								intent.putExtra("TITLE", m_listStructXmlParam
										.get(position).getXmlOptionName());
								intent.putExtra("PARA", m_listStructXmlParam
										.get(position).getXmlVal());
								intent.setClass(MaSettingNetActivity.this,
										MaEditParaActivity.class);
								startActivityForResult(intent, position);
							}
							
						}

					}
				});
		
		
		// The adapter reports an edit with c1 0 and row index t1. Only m_mapLabel is updated under
		// that row's label; the row's shown value is not.
		m_adapterSetting.setCallBackListener(new CallBackListener() {
			
			@Override
			public void onVideoCallBack(int c1, int t1, String str) {
				if (c1 == 0) {
					m_mapLabel.put(m_listStructXmlParam
							.get(t1).getXmlLabel(), str);
				}
			}
		});

		//------------------------加载中anim
				m_llLoadingFrameAnim = (LinearLayout)findViewById(R.id.ll_frame_anim);
				ImageView ivLoading = (ImageView)findViewById(R.id.iv_frame);
				// Two frames of 120 ms each, looped through setOneShot(false). It is started here
				// to cover the initial GetNetPara request.
				m_frameAnim = new AnimationDrawable();
				m_frameAnim.addFrame(getResources().getDrawable(R.drawable.wb_loading_frame1), 120);
				m_frameAnim.addFrame(getResources().getDrawable(R.drawable.wb_loading_frame2), 120);
				m_frameAnim.setOneShot(false);
				ivLoading.setBackgroundDrawable(m_frameAnim);
				ivLoading.setVisibility(View.VISIBLE);
				startLoadingAnim();	

	}
		
	/**
	 * Starts and shows the overlay only when the animation is not already running, so repeated
	 * calls do not restart it.
	 */
	protected void startLoadingAnim(){
		if (m_frameAnim != null ) {
			if (!m_frameAnim.isRunning()) {
				m_frameAnim.start();
				m_llLoadingFrameAnim.setVisibility(View.VISIBLE);	
			}
		}
	}
	
	/**
	 * Hides the overlay only while the animation runs; a second call after a stop changes nothing.
	 */
	protected void stopLoadingAnim(){
		if (m_frameAnim != null ) {
			if (m_frameAnim.isRunning()) {
				m_frameAnim.stop();
				m_llLoadingFrameAnim.setVisibility(View.GONE);
			}
		}
	}
	

	@Override
	protected void onActivityResult(int requestCode, int resultCode,
			Intent intent) {
		// Any other result code changes nothing. The extras must hold PARA; its value goes into
		// both the row at requestCode and m_mapLabel under that row's label.
		if (resultCode == RESULT_OK) {
			Bundle bdl = intent.getExtras();
			String str = bdl.getString("PARA");
			m_listStructXmlParam.get(requestCode).setXmlVal(str);
			m_mapLabel.put(m_listStructXmlParam.get(requestCode).getXmlLabel(),
					str);
			m_adapterSetting.notifyDataSetChanged();
		}
	}


	@Override
	protected void onResume() {
		super.onResume();
		LogUtil.d("onResume()");
	}


	@Override
	protected void onStop() {
		LogUtil.d("onStop()");
		// Stops the animation once the screen is no longer visible; it starts again only with the
		// next request.
		stopLoadingAnim();
		super.onStop();
	}

	@Override
	protected void onDestroy() {
		LogUtil.d("onDestory()");
		super.onDestroy();
	}
	
	/**
	 * Shown when saving with Dhcp not equal to "BOL|F", warning that a reboot follows. The
	 * negative button confirms and sends SetNetPara, and the positive button only cancels.
	 */
	private void dialogDhcpTips() {
		CustomDialog.Builder builder = new CustomDialog.Builder(this);
		builder.setTitle(R.string.all_tips);
		builder.setMessage(getString(R.string.tips_reboot_after_set));
		builder.setNegativeButton(R.string.all_decided,
				new android.content.DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						dialog.cancel();
						NetManageAll.getSingleton().ReqSimpleSet(m_handler, m_strDid, "Client", "SetNetPara", m_mapLabel, R.array.GetNetParaLabel);
						startLoadingAnim();	
					}
				});

		builder.setPositiveButton(R.string.all_cancel,
				new android.content.DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						dialog.cancel();
					}
				});
		builder.create().show();
	}
	
}
