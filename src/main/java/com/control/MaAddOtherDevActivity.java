/*
 * Lets the user pick a device kind from an icon grid, name it in a dialog, and ask the alarm host
 * to add it to the area passed in by the caller. The device id comes from the intent when the
 * version type is 1 and from the login otherwise. The area number is required, and the screen
 * closes at once without it. A confirmed dialog builds a field map, sends it with m_handler as the
 * reply target and shows a wait dialog. The handler closes the wait dialog and reads the "AddDev"
 * reply, finishing the screen when the error code is "00".
 */
package com.control;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.adapter.AdapterIconText;
import com.android.ButtonUtil;
import com.android.LoadingDialog;
import com.android.MaCustomDialog;
import com.database.MsgDefined;
import com.seldeto.manage.NetManageAll;
import com.belmemex.MaApplication;
import com.belmemex.MaBaseActivity;
import com.belmemex.R;
import com.tech.struct.StructDocument;
import com.tech.xml.XmlDevice;
import com.util.UiUtil;

import java.util.HashMap;

public class MaAddOtherDevActivity extends MaBaseActivity{
	private final String TAG = "SmartMonitor_" + this.getClass().getSimpleName();
	private Context m_context;
	
	/**
	 * Target device id, chosen in onCreate by version type and used as the destination of every
	 * request.
	 */
	private String m_strDid;
	/**
	 * Area the new device joins; -1 marks a missing extra and makes onCreate finish.
	 */
	private int mAreaNo;
	private int mDevNo;

	private GridView mGvDevType;
	private AdapterIconText mAdapter;

	private Dialog mPopupDialog;
	private HashMap<String, String> mMapLabel = new HashMap<String, String>();
	
	private LoadingDialog m_dialogWait = null;
	/**
	 * Labels passed with the AddDev request, loaded from the AddDevLabel resource array.
	 */
	private String mAddDeviceLabel[];
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		m_context = this;
		if(MaApplication.getVersionType() == 1){
			m_strDid = this.getIntent().getStringExtra("IT_DID");
		}
		else {
			m_strDid = MaApplication.getLoginDid();
		}

		setContentView(R.layout.activity_select_remote_type);
		((TextView) findViewById(R.id.tv_title)).setText(this.getString(R.string.all_add_device));
		mGvDevType = (GridView) findViewById(R.id.gv_dev);
		// Transparent selector, so a tapped grid cell shows no highlight.
		mGvDevType.setSelector(new ColorDrawable(0));
		// Text and icon arrays are paired by position, so the grid index also picks the device
		// type in dialogAddDevice.
		mAdapter = new AdapterIconText(m_context, R.array.OtherDevTypeText, R.array.OtherDevTypeIcon); 
		mGvDevType.setAdapter(mAdapter);
		
		mGvDevType.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int index,
					long id) {
				dialogAddDevice(index);
			}
		});
		
		ButtonUtil.setButtonListener(this, R.id.btn_back, m_listener);
		mAddDeviceLabel = getResources().getStringArray(R.array.AddDevLabel);
		mAreaNo = getIntent().getIntExtra("AREA_NUM", -1);
		// Views and the grid listener are already set up above, but the wait dialog is not created
		// when finishing here; the null checks on m_dialogWait cover that case.
		if(mAreaNo == -1) {
			finish();
			return;
		}
		
		m_dialogWait = new LoadingDialog(this);
		m_dialogWait.setText(getString(R.string.all_please_wait));
	}
	
	View.OnClickListener m_listener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			int id = v.getId();
			if(id == R.id.btn_back) {//返回
				// Registers a null handler with the network manager and sets the inherited
				// finished flag, which makes m_handler drop any later message.
				NetManageAll.getSingleton().registerHandler(null);
				m_bIsActivityFinished = true;
				finish();
				overridePendingTransition(R.anim.slide_left_in, R.anim.slide_right_out);
			}
		}
	};
	
	private Handler m_handler = new Handler(new Handler.Callback() {
		@Override
		public boolean handleMessage(Message msg) {
			// Messages arriving after the back button are ignored.
			if (m_bIsActivityFinished)
				return false;

			switch (msg.what) {
			case MsgDefined.CMD_XML:
				// Any XML reply closes the wait dialog, even one with another label.
				if (m_dialogWait != null && m_dialogWait.isShowing()) {
					m_dialogWait.dismiss();
				}
				
				StructDocument document = (StructDocument) msg.obj;
				if (document.getLabel() == null)
					return false;

				if (document.getLabel().equals("AddDev")) {
					HashMap<String, String> map = XmlDevice.parseThird(document.getDocument());
					// "00" in the Err field marks success; a missing or different result shows the
					// failure toast and keeps the screen open so the user can try again.
					String r = XmlDevice.getLabelResult(map.get("Err"));
					
					if(r != null && r.equals("00")) {
						UiUtil.showToastTips(R.string.all_ctrl_success);
						finish();
					}
					else
						UiUtil.showToastTips(R.string.all_ctrl_fail);
				}
				
				break;
			default:
				break;
			}
			
			return false;
		}
	});

	@SuppressWarnings("unused")
    private void showSelectBrandDialog() {
		LayoutInflater inflater = (LayoutInflater) this.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View view = inflater.inflate(R.layout.dialog_listview_selection, (ViewGroup) null);
		
		TextView tvTitle = (TextView) view.findViewById(R.id.tv_title);
		ListView listView = (ListView) view.findViewById(R.id.listview);
		Button btnCancel = (Button) view.findViewById(R.id.btn_cancel);
		
		btnCancel.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					mPopupDialog.dismiss();
				}
			});
		
		tvTitle.setText(this.getString(R.string.title_select_brand));
			
		// Touching outside does not close it; the cancel button dismisses it.
		mPopupDialog = new Dialog(m_context, R.style.DialogBase);
		mPopupDialog.setContentView(view);
		mPopupDialog.setCanceledOnTouchOutside(false);
		mPopupDialog.show();
	}
	
	private void dialogAddDevice(final int index) {
		MaCustomDialog.Builder builder = new MaCustomDialog.Builder(this);
		
		LayoutInflater inflater = LayoutInflater.from(this);
		View view = inflater.inflate(R.layout.dialog_device, (ViewGroup) null);
		final EditText editDevice = (EditText) view.findViewById(R.id.edt_deviceName);
		final LinearLayout layoutAutoCode = (LinearLayout) view.findViewById(R.id.layout_autocode);
		View deviceType = view.findViewById(R.id.layout_addr);
		
		// The auto-code and address rows of the shared device layout are hidden, leaving only the
		// name field, prefilled with the grid item's text.
		layoutAutoCode.setVisibility(View.GONE);
		deviceType.setVisibility(View.GONE);
		
		editDevice.setText(mAdapter.getItemText(index));
		
		builder.setTitle(R.string.all_input);
		builder.setView(view);
		builder.setPositiveButton(R.string.all_decided, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				// The dialog closes first, so an empty name just drops the request with nothing
				// sent.
				dialog.cancel();
				String deviceName = editDevice.getText().toString().trim();
				
				if(deviceName == null || deviceName.equals(""))
					return;
					
				// Fallback for every grid index other than 0 and 1: a plain switch.
				String devType = "TYP,SWITCH|0";
				String subDevType = "TYP,NORMAL|0";
				
				switch(index) {
				case 0://窗帘
					devType = "TYP,DEVICE_CURTAIN|8";
					subDevType = "TYP,ASK_SINGLE|1";
					break;
				case 1://无线报警
					devType = "TYP,DEVICE_WL_ALARM|6";
					subDevType = "TYP,ASK_SINGLE|1";
					break;
				}
		
				HashMap<String, String> mapEdit = new HashMap<String, String>();
				mapEdit.put("WlType", "TYP,ASK|0");
				mapEdit.put("DevType", devType);
				mapEdit.put("DevSubType", subDevType);
				// Length is the byte count in the platform default charset, UTF-8 on Android, so
				// "Lamp" gives "STR,4|Lamp" while a two-character Chinese name counts 6.
				mapEdit.put("Name", "STR," +  deviceName.getBytes().length + "|" + deviceName);
				mapEdit.put("WlId", "STR,0|");
				// Value carries the range 0 to 255 and the area number, for example area 3 gives
				// "S32,0,255|3".
				mapEdit.put("AreaNo", "S32,0,255|" + mAreaNo);
				NetManageAll.getSingleton().ReqSimpleSet(m_handler, m_strDid, "Home", "AddDev", mapEdit, mAddDeviceLabel);
				
				// Wait dialog stays up until m_handler receives an XML reply.
				if (m_dialogWait != null) {
					m_dialogWait.show();
				}
			}
		});
		
		builder.setNegativeButton(R.string.all_cancel, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.cancel();
			}
		});
		
		builder.create().show();
	}
}
