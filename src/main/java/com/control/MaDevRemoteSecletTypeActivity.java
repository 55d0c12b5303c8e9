/*
 * Shows a grid of remote-control types and, when the first type is picked, asks the device
 * identified by m_strDid to add an IR remote entry through NetManageAll.ReqSimpleSet, with
 * m_handler as the reply target. onCreate needs both the DEVICE_NUMBER and AREA_NUMBER extras; if
 * either is missing it finishes, and the wait dialog that the click path relies on is built only
 * when both are present. The reply arrives in m_handler as a CMD_XML message labelled AddDev, and
 * an Err result of 00 closes the screen.
 */
package com.control;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.adapter.AdapterIconText;
import com.android.ButtonUtil;
import com.android.LoadingDialog;
import com.database.MsgDefined;
import com.seldeto.manage.NetManageAll;
import com.belmemex.MaApplication;
import com.belmemex.MaBaseActivity;
import com.belmemex.R;
import com.tech.struct.StructDocument;
import com.tech.xml.XmlDevice;
import com.util.UiUtil;

import java.util.HashMap;

public class MaDevRemoteSecletTypeActivity extends MaBaseActivity {
	private final String TAG = "SmartMonitor_" + getClass().getSimpleName();

	private Context m_context;
	private GridView mGvDevType;
	private Dialog m_winDialog;
	
	private String m_strDid;
	private int mDevNo;
	private int mAreaNo;
	
	/**
	 * Ordered field names sent with the AddDev request; loaded from R.array.AddDevLabel in
	 * onCreate, before any grid click can be handled.
	 */
	private String[] mAddDeviceLabel;
	
	/**
	 * Reused for every AddDev request and cleared first, so no keys from an earlier click remain.
	 */
	private HashMap<String, String> mMapLabel = new HashMap<String, String>();
	
	private LoadingDialog m_dialogWait = null;

	View.OnClickListener m_listener = new View.OnClickListener() {
		public void onClick(View v) {
			int id = v.getId();
			if (id == R.id.btn_back) {
				NetManageAll.getSingleton().registerHandler(null);
				m_bIsActivityFinished = true;
				finish();
				overridePendingTransition(R.anim.slide_left_in,
						R.anim.slide_right_out);
			}
		}
	};
	
	private android.os.Handler m_handler = new android.os.Handler(new android.os.Handler.Callback() {
		
		public boolean handleMessage(Message msg) {
			Log.d(TAG, "m_handler 0x" + Integer.toHexString(msg.what));
			int icmd = msg.what;
			// Any CMD_XML reply dismisses the wait dialog first, whatever its label; a reply with
			// no label then stops here without a toast.
			if (icmd == MsgDefined.CMD_XML) {
				if(m_dialogWait != null && m_dialogWait.isShowing()) m_dialogWait.dismiss();
				StructDocument structDoc = (StructDocument)msg.obj;
				if (structDoc.getLabel() == null)
					return false;
				
				if (structDoc.getLabel().equals("AddDev")) {
					HashMap<String, String> SetMap = XmlDevice.parseThird(structDoc.getDocument());
					// Only an Err value of 00 from XmlDevice.getLabelResult counts as success and
					// finishes the activity; a null result or any other code shows the failure
					// toast and keeps the screen open.
					if ((XmlDevice.getLabelResult(SetMap.get("Err")) != null) && XmlDevice.getLabelResult(SetMap.get("Err")).equals("00"))
					{
						UiUtil.showToastTips(R.string.all_ctrl_success);
						finish();
					}
					else {
						UiUtil.showToastTips(R.string.all_ctrl_fail);
					}
				}
			}
			return false;
		}
	});

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		m_context = this;
		// Version type 1 takes the device id from the IT_DID extra; any other version uses the
		// logged-in device id.
		if (MaApplication.getVersionType() == 1) {
			m_strDid = this.getIntent().getStringExtra("IT_DID");
		} else {
			m_strDid = MaApplication.getLoginDid();
		}
		
		setContentView(R.layout.activity_select_remote_type);
		
		mGvDevType = (GridView) findViewById(R.id.gv_dev);
		mGvDevType.setSelector(new ColorDrawable(Color.TRANSPARENT));
	    AdapterIconText adapter = new AdapterIconText(m_context, R.array.RemoteTypeText, R.array.RemoteTypeIcon);
		mGvDevType.setAdapter(adapter);
		mGvDevType.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View v, int position,
					long id) {
				// Position 0 adds a TV remote, position 1 opens the brand chooser, and other
				// positions do nothing.
				switch (position) {
				case 0:
					if (mMapLabel != null) {
						mMapLabel.clear();
						// Each value is a type-and-range prefix, a '|' and then the value; for
						// example, mDevNo 7 gives S32,0,65535|7.
						mMapLabel.put("IrDevNo", "S32,0,65535|" + mDevNo);
						mMapLabel.put("WlType", "TYP,IR_CONTROL|3");
						mMapLabel.put("DevType", "TYP,IR_REMOTE|24");
						mMapLabel.put("DevSubType", "TYP,TV|0");
						mMapLabel.put("Name", "STR,2|TV");
						mMapLabel.put("AreaNo", "S32,0,2147483648|" + mAreaNo);
						
						// m_dialogWait is built only when both number extras are present (see the
						// end of onCreate), and this request is what ends it in m_handler.
						NetManageAll.getSingleton().ReqSimpleSet(m_handler, m_strDid, "Home", "AddDev", mMapLabel, mAddDeviceLabel);
		    			m_dialogWait.show();	
					}
					break;
				case 1:
					showSelectBrandDialog();
					break;
				default:
					break;
				}
			}
		});
		
		ButtonUtil.setButtonListener(this, R.id.btn_back, m_listener);
		
		mAddDeviceLabel = getResources().getStringArray(R.array.AddDevLabel);
		
		Intent intent=getIntent();
        // -1 marks a missing extra; setup continues only when both numbers are present, otherwise
        // the activity finishes.
        mDevNo = intent.getIntExtra("DEVICE_NUMBER", -1);
        mAreaNo = intent.getIntExtra("AREA_NUMBER", -1);
        if (mDevNo != -1 && mAreaNo != -1) {
        	setFinishOnTouchOutside(false);
        	m_dialogWait = new LoadingDialog(this);
        	m_dialogWait.setText(getString(R.string.all_please_wait));
        	return;
        }
        finish();
	}
	
	/**
	 * Builds the brand-selection dialog from dialog_listview_selection; only the title and the
	 * cancel button are set up here, and m_winDialog keeps the latest dialog so that cancel can
	 * dismiss it.
	 */
	private void showSelectBrandDialog() {
		LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View view = inflater.inflate(R.layout.dialog_listview_selection, null);
		TextView tvTitle = (TextView) view.findViewById(R.id.tv_title);
		ListView lvSelection = (ListView) view.findViewById(R.id.listview);
		Button btnCancel = (Button) view.findViewById(R.id.btn_cancel);
		btnCancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				m_winDialog.dismiss();
			}
		});

		tvTitle.setText(getString(R.string.title_select_brand));
		m_winDialog = new Dialog(m_context, R.style.DialogBase);
		m_winDialog.setContentView(view);
		m_winDialog.setCanceledOnTouchOutside(false);
		m_winDialog.show();
	}
}
