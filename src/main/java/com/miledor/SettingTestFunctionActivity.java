/*
 * Shows a test-function screen for a device, with two rows that send a SetTestMode request to
 * enter or clear test mode once the user confirms in a dialog, plus one row showing the GSM
 * status. onCreate builds the fixed rows and sends a GetGsmSta query straight away. Both kinds of
 * reply come back on m_handler as CMD_XML messages and are told apart by the document label. All
 * requests go through NetManageAll and share m_editMapLabel as their parameter map.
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

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class SettingTestFunctionActivity extends MaBaseActivity {

	private final String TAG = "SmartMonitor_" + getClass().getSimpleName();
	
    private boolean m_bIsDestroy = false;
	private ListView 					m_lvSettingCenter;
	private List<StructEditItem>		 m_listStructXmlParam;
	
	/**
	 * Shared request map: empty for the GSM status query, then cleared and refilled with a single
	 * Stat entry before each test-mode request.
	 */
	private HashMap<String,String> m_editMapLabel = new HashMap<String,String>();
	private String                  m_strDid = null;
	private Context		m_context;
	
	MaSimpleEditAdapter m_simpleTextAdapter;
	
	@Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        m_context = this;
        // Version type 1 takes the device id from the IT_DID extra; any other type uses the login
        // id.
        if(MaApplication.getVersionType() == 1){
            m_strDid = getIntent().getStringExtra("IT_DID");
        }else{
            m_strDid = MaApplication.getLoginDid();
        }
        setContentView(R.layout.activity_module_list_para);
        
        ((TextView) findViewById(R.id.tv_title)).setText(getString(R.string.setting_test));
        m_lvSettingCenter = (ListView)findViewById(R.id.lv_setting_system);
        m_listStructXmlParam = new ArrayList<StructEditItem>();
        // Row order matters: rows 0 and 1 open confirmation dialogs, row 2 is a blank separator of
        // type 4, and row 3 shows the GSM status that m_handler writes by index.
        m_listStructXmlParam.add(new StructEditItem(getString(R.string.setting_default_enter_test), null, 13));
        m_listStructXmlParam.add(new StructEditItem(getString(R.string.setting_default_clear_test), null, 13));
        m_listStructXmlParam.add(new StructEditItem("", "", 4));
        m_listStructXmlParam.add(new StructEditItem(getString(R.string.setting_default_gsm_status), null, 1));
        m_simpleTextAdapter = new MaSimpleEditAdapter(this,m_listStructXmlParam);
        // Rows are shown read-only here; actions come only from row taps.
        m_simpleTextAdapter.setContentEditMode(false);
        m_lvSettingCenter.setAdapter(m_simpleTextAdapter);
        m_lvSettingCenter.setOnItemClickListener(new AdapterView.OnItemClickListener(){

            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                    int position, long arg3) {
                
                // Only rows 0 and 1 react; taps on the separator or the status row are ignored.
                switch(position){
                    case 0:{
                    	showUserDialog(0);
                    }
                    break;
                    case 1:{
                        showUserDialog(1);
                    }
                    break;
                    default:
                    break;
                }
            }
        });
		findViewById(R.id.btn_back).setOnClickListener(new View.OnClickListener()
		{

			@Override
			public void onClick(View v)
			{
				NetManageAll.getSingleton().registerHandler(null);
				m_bIsActivityFinished = true;
				finish();
				overridePendingTransition(R.anim.slide_left_in, R.anim.slide_right_out);
			}
		});
		// Only the Status label is asked for; the reply fills row 3.
		NetManageAll.getSingleton().ReqSimpleSet(m_handler, m_strDid, "Client", "GetGsmSta", m_editMapLabel,new String[]{"Status"});
	}
	
	
	/**
	 * Type 0 asks to enter test mode and 1 asks to clear it. Any other value gives a dialog with
	 * no message whose confirm button sends nothing.
	 */
	public void showUserDialog(final int Type) {  
	       CustomDialog.Builder builder = new CustomDialog.Builder(this);
	       builder.setTitle(R.string.all_tips);
	       if(Type == 0){
	    	   builder.setMessage(getString(R.string.setting_default_enter_test) + "?");
	       }else if(Type == 1){
		       builder.setMessage(getString(R.string.setting_default_clear_test) + "?");
	       }
	       // The positive button carries the cancel label and only dismisses the dialog;
	       // confirming is done through the negative button.
	       builder.setPositiveButton(R.string.all_cancel,
	               new android.content.DialogInterface.OnClickListener() {
	                   public void onClick(DialogInterface dialog, int which) {
	                       dialog.cancel();
	                   }
	               });
	      builder.setNegativeButton(R.string.all_decided, 
	              new android.content.DialogInterface.OnClickListener() {
	                  public void onClick(DialogInterface dialog, int which) {
	                      dialog.cancel();
	                	 switch(Type){
	                	 case 0:{
	                	    // Clearing first keeps only the Stat entry in the request; the value
	                	    // is BOL|T to enter test mode and BOL|F to leave it.
	                	    m_editMapLabel.clear();
	                	    m_editMapLabel.put("Stat","BOL"+"|"+"T");
	             			NetManageAll.getSingleton().ReqSimpleSet(m_handler, m_strDid, "Client", "SetTestMode", m_editMapLabel,new String[]{"Stat"});
	                	 }
	                	 break;
	                	 case 1:{
		                	 m_editMapLabel.clear();
		               		 m_editMapLabel.put("Stat","BOL"+"|"+"F");
		              		 NetManageAll.getSingleton().ReqSimpleSet(m_handler, m_strDid, "Client", "SetTestMode", m_editMapLabel,new String[]{"Stat"});
	                	 }
	                	 break;
	                	 }
	                	 
	                  }
	              });
	      builder.create().show();
	 } 
	
	@Override
	protected void onDestroy()
	{
		// This handler tests m_bIsActivityFinished rather than this flag.
		m_bIsDestroy = true;
		super.onDestroy();
	}
	private Handler	m_handler	= new Handler(new Handler.Callback()
	{
		@Override
		public boolean handleMessage(Message msg)
		{
            Log.d(TAG,"m_handler 0x" + Integer.toHexString(msg.what));
			// Replies are ignored once m_bIsActivityFinished is set, which the back button does
			// before finishing.
			if (m_bIsActivityFinished == true)
			{
				return false;
			}
			switch (msg.what)
			{
				// command result
				case MsgDefined.CMD_XML:
				{
					StructDocument rootDoc = (StructDocument) msg.obj;
					// Replies without a label are dropped with no toast.
					if (rootDoc.getLabel() == null)
					{
						return false;
					}
					else if (rootDoc.getLabel().equals("SetTestMode"))
					{
					    HashMap<String,String> mapLabel = XmlDevice.parseThird(rootDoc.getDocument());
						// Success means the Err result equals "00"; anything else, including a
						// missing Err entry, shows the failure toast.
						if ((XmlDevice.getLabelResult(mapLabel.get("Err")) != null)
								&& (XmlDevice.getLabelResult(
										mapLabel.get("Err"))
									.equals("00")))
						{
						    Toast.makeText(SettingTestFunctionActivity.this, getString(R.string.all_ctrl_success), Toast.LENGTH_SHORT).show();
						}
						else{
						    Toast.makeText(SettingTestFunctionActivity.this, getString(R.string.all_ctrl_fail), Toast.LENGTH_SHORT).show();
						}
					}
					else if (rootDoc.getLabel().equals("GetGsmSta"))
					{
					    HashMap<String,String> mapLabel = XmlDevice.parseThird(rootDoc.getDocument());
					    if ((XmlDevice.getLabelResult(mapLabel.get("Err")) != null)
								&& (XmlDevice.getLabelResult(
										mapLabel.get("Err"))
									.equals("00")))
						{
					        // Row 3 is the status row built in onCreate; a successful reply
					        // without Status leaves it unchanged.
					        if(mapLabel.containsKey("Status")){
					            m_listStructXmlParam.get(3).setContent(XmlDevice.getLabelResult( mapLabel.get("Status")));
					            m_simpleTextAdapter.notifyDataSetChanged();
					        }
						}
					    else{
                            Toast.makeText(SettingTestFunctionActivity.this, getString(R.string.all_ctrl_fail), Toast.LENGTH_SHORT).show();
                        }
					}
				}
				break;
				// network timeout
				case MsgDefined.CMD_TIME_OUT:
				{
					// Timeouts only show a toast and change no rows; message codes other than
					// these two fall through with no action.
					Toast.makeText(SettingTestFunctionActivity.this, getString(R.string.all_network_timeout), Toast.LENGTH_SHORT).show();
				}
				break;
			}
			return false;
		}
	});
}
