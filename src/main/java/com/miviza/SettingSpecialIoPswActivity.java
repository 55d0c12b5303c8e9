/*
 * Lets the user change a device password from a three-row form: old password, new password and the
 * new password repeated. Each row's value is kept twice: as the display value in
 * m_listStructXmlParam, and as the value to send in m_editMapLabel under the row's label. Both
 * start as the same initial string and are updated together when the editor screen returns. Saving
 * checks that the two new entries match. It then sends the old and new values through NetManageAll
 * with m_handler as the reply target and shows a wait dialog, which the handler dismisses when a
 * labelled reply or a timeout comes back.
 */
package com.miviza;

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

import com.database.MsgDefined;
import com.miledor.MaEditParaActivity;
import com.miledor.adapter.AdapterXmlParam;
import com.miledor.struct.StructXmlParam;
import com.android.LoadingDialog;
import com.seldeto.manage.NetManageAll;
import com.belmemex.MaApplication;
import com.belmemex.MaBaseActivity;
import com.belmemex.R;
import com.tech.struct.StructDocument;
import com.tech.struct.StructP2pDevInfo;
import com.tech.xml.XmlDevice;
import com.util.UiUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class SettingSpecialIoPswActivity extends MaBaseActivity {
	private Context m_context;
	private ListView m_lvList;
	private List<StructXmlParam> m_listStructXmlParam;
	private AdapterXmlParam m_adapterSetting;
	private String m_strDid;
	private int m_s32DevNum;
	
	private LinearLayout m_headView;
	private ImageView m_ivLoading;
	private AnimationDrawable m_loadAnim;
	
	/**
	 * Maps each row label (OldPwd, NewPwd, NewPwdAgain) to the value that reqSetPwd reads and
	 * sends; onActivityResult overwrites an entry with the editor's PARA_SAVE result.
	 */
	private HashMap<String, String> m_editMapLabel = new HashMap<String, String>();
	
	
	private LoadingDialog m_dialogWait = null;
	
	/**
	 * Third-level label used both to build the request and to recognise its reply in m_handler.
	 */
	private String m_strThirdLabelSet = "ModifySpecialIoPwd";
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
		
		Intent intent = getIntent();
        // Version type 1 takes the device id from the IT_DID extra; any other type uses the
        // logged-in device id.
        if (MaApplication.getVersionType() == 1)
            m_strDid = intent.getStringExtra("IT_DID");
        else
            m_strDid = MaApplication.getLoginDid();
		m_context = this;
		StructP2pDevInfo structP2pDevInfo = NetManageAll.getSingleton().getP2pDevInfo(m_strDid);
		if (structP2pDevInfo != null)
		{
			m_s32DevNum = structP2pDevInfo.getDevNum();
		}
		
		setContentView(R.layout.activity_module_list_para);
		
		TextView textView = (TextView) findViewById(R.id.tv_title_public);
        textView.setText(getString(R.string.set_admin_pwd));
        changeToSave();
        m_listStructXmlParam = new ArrayList<StructXmlParam>();
        m_lvList = (ListView) findViewById(R.id.lv_setting_system);
        m_adapterSetting = new AdapterXmlParam(this, m_listStructXmlParam);
		m_adapterSetting.setContentEditMode(false);
		m_lvList.setAdapter(m_adapterSetting);
		m_lvList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Only rows whose type is 1 open the editor; taps on rows of any other type do
				// nothing.
				switch (m_listStructXmlParam.get(position).getType()) {
				case 1:
					Intent intent = new Intent();
					intent.putExtra(MaEditParaActivity.ACTION_TITLE, m_listStructXmlParam.get(position).getXmlOptionName());
					intent.putExtra(MaEditParaActivity.ACTION_EDIT, m_listStructXmlParam.get(position).getXmlVal());
					intent.putExtra(MaEditParaActivity.ACTION_PARA, MaEditParaActivity.PARA_PWD_LIMIT);
					intent.setClass(m_context, MaEditParaActivity.class);
					// The row position is the request code, so onActivityResult can find which row
					// the edited value belongs to; this relies on the row order fixed later in
					// onCreate.
					startActivityForResult(intent, position);
					break;

				default:
					break;
				}
			}
		});
		
		Button btnSave = (Button) findViewById(R.id.btn_menu);
		btnSave.setVisibility(View.VISIBLE);
		btnSave.setOnClickListener(m_onClickListener);
		
		findViewById(R.id.btn_back).setOnClickListener(m_onClickListener);
		
		// Rows are added in a fixed order, 0 old, 1 new, 2 repeat, and request codes from the
		// click listener index into this order.
		StructXmlParam structXmlParam = new StructXmlParam();
		structXmlParam.setXmlVal("PWD,6|");
		m_editMapLabel.put("OldPwd", "PWD,6|");
		structXmlParam.setXmlOptionName(getString(R.string.old_pwd));
		structXmlParam.setXmlLabel("OldPwd");
		m_listStructXmlParam.add(structXmlParam);
		
		StructXmlParam structXmlParam2 = new StructXmlParam();
		structXmlParam2.setXmlVal("PWD,6|");
		m_editMapLabel.put("NewPwd", "PWD,6|");
		structXmlParam2.setXmlOptionName(getString(R.string.new_pwd));
		structXmlParam2.setXmlLabel("NewPwd");
		m_listStructXmlParam.add(structXmlParam2);
		
		StructXmlParam structXmlParam3 = new StructXmlParam();
		structXmlParam3.setXmlVal("PWD,6|");
		m_editMapLabel.put("NewPwdAgain", "PWD,6|");
		structXmlParam3.setXmlOptionName(getString(R.string.new_pwd));
		structXmlParam3.setXmlLabel("NewPwdAgain");
		m_listStructXmlParam.add(structXmlParam3);
		
		m_adapterSetting.notifyDataSetChanged();
		
		// One dialog is created here and reused by reqSetPwd to show and by m_handler and onStop
		// to dismiss.
		m_dialogWait = new LoadingDialog(this);
		m_dialogWait.setText(getString(R.string.all_please_wait));
	}
	
	private void reqSetPwd() {
		if (m_editMapLabel != null) {
			// The strings compared are the results that XmlDevice.getStrResult extracts from the
			// stored values, not the stored strings themselves.
			String strNewPwd = XmlDevice.getStrResult(m_editMapLabel.get("NewPwd"));
			String strNewPwdAgain = XmlDevice.getStrResult(m_editMapLabel.get("NewPwdAgain"));
			
			// If either extracted value is null or the two differ, a mismatch toast is shown and
			// no request is sent.
			if ((strNewPwd != null) && (strNewPwdAgain != null) && strNewPwd.equals(strNewPwdAgain)) {
				
				// Only OldPwd and NewPwd are sent, with their stored values as they are;
				// NewPwdAgain serves only the local match check.
				HashMap<String, String> map = new HashMap<String, String>();
				map.put("OldPwd", m_editMapLabel.get("OldPwd"));
				map.put("NewPwd", m_editMapLabel.get("NewPwd"));
				
				NetManageAll.getSingleton().ReqSimpleSet(m_handler, m_strDid, "Client", m_strThirdLabelSet, map, null);
				// The dialog is shown only if it is not already up, so repeated taps on save do
				// not show it twice.
				if (m_dialogWait != null && !m_dialogWait.isShowing()) {
					m_dialogWait.show();
				}
			} else {
				UiUtil.showToastTips(R.string.all_input_pwd_diff);
			}
		}
	}

	View.OnClickListener m_onClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.btn_menu:
				reqSetPwd();
				break;
			case R.id.btn_back:
				// Unregisters the network handler and sets m_bIsActivityFinished so any late reply
				// is dropped by m_handler before the activity finishes.
				NetManageAll.getSingleton().registerHandler(null);
				m_bIsActivityFinished = true;
				finish();
				overridePendingTransition(R.anim.slide_left_in, R.anim.slide_right_out);
				break;
			}
		}
	};
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// A cancelled edit leaves both the row and m_editMapLabel unchanged.
		if (resultCode == RESULT_OK) {
			String strEdit = data.getExtras().getString("PARA_SAVE");
			String strPara = data.getExtras().getString("PARA");
			// PARA becomes the value displayed in the row, while PARA_SAVE is what reqSetPwd later
			// reads for that row's label.
			m_listStructXmlParam.get(requestCode).setXmlVal(strPara);
			m_editMapLabel.put(m_listStructXmlParam.get(requestCode).getXmlLabel(), strEdit);
			m_adapterSetting.notifyDataSetChanged();
		}
	}
	
	@Override
	protected void onStop() {
		super.onStop();
		// Dismissing here keeps the dialog from staying attached after the screen is no longer
		// visible.
		if (m_dialogWait != null && m_dialogWait.isShowing()) {
			m_dialogWait.dismiss();
		}
	}

	private Handler m_handler = new Handler(new Handler.Callback() {
		
		@Override
		public boolean handleMessage(Message msg) {
			
			// Once the back button has marked the activity finished, every message is ignored.
			if (m_bIsActivityFinished) {
				
				return false;
			}
			
			switch (msg.what) {
			case MsgDefined.CMD_XML:
				{
					StructDocument structDocument = (StructDocument) msg.obj;
					// This returns before the dismiss, so the dialog stays up until a labelled
					// reply arrives, a timeout arrives or onStop runs.
					if (structDocument == null || structDocument.getLabel() == null) {
						return false;
					}
					if (m_dialogWait != null && m_dialogWait.isShowing()) {
						m_dialogWait.dismiss();
					}
					
					// A reply with any other label still dismisses the dialog but shows no toast.
					if (structDocument.getLabel().equals(m_strThirdLabelSet)) {
						HashMap<String, String> map = XmlDevice.parseThird(structDocument.getDocument());
						// The Err field decides the toast: a result of "00" reports success, and
						// any other value, or a missing one, reports failure.
						if (XmlDevice.getLabelResult(map.get("Err")) != null && 
								XmlDevice.getLabelResult(map.get("Err")).equals("00")) {
							UiUtil.showToastTips(R.string.all_ctrl_success);
						} else {
							UiUtil.showToastTips(R.string.all_ctrl_fail);
						}
					}
				}
				break;
			case MsgDefined.CMD_TIME_OUT:
				// The wait dialog is dismissed so the screen is usable again after a timeout.
				if (m_dialogWait != null && m_dialogWait.isShowing()) {
					m_dialogWait.dismiss();
				}
				UiUtil.showToastTips(R.string.all_network_timeout);
				break;
			default:
				break;
			}
			
			return false;
		}
	});
}
