/*
 * Lets the user view and edit a device's system options. onCreate sends a GetSysOpt request and
 * shows a loading animation. m_handler receives the reply, parses it into m_mapLabel and, on
 * success, builds one list row per known label and turns on editing. Tapping a row opens an editor
 * activity, and its result comes back through onActivityResult to update both the row and
 * m_mapLabel; inline edits reach m_mapLabel through the adapter callback. Save sends the whole map
 * back as SetSysOpt, and that reply or a timeout hides the animation again.
 */
package com.miledor;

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
import com.util.UiUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class SettingSystemActivity extends MaBaseActivity
{
	
	private final String	TAG	= "SmartMonitor_" + getClass().getSimpleName();
	// 界面元素
	private Button						m_btnSave;
	private ListView					m_lvSettingSystem;
	private AdapterXmlParam                m_adapterSetting;
	private List<StructXmlParam>		 m_listStructXmlParam;
	
	/**
	 * Device id that every request targets: it comes from the IT_DID extra when the version type
	 * is 1, otherwise from the login id.
	 */
	private String                    m_strDid;
	/**
	 * Label-to-value map parsed from the GetSysOpt reply. It stays null until that reply arrives,
	 * and edits are written into it so Save sends the whole map back.
	 */
	private HashMap<String, String> m_mapLabel;
	
	/**
	 * Second- and third-level request labels; replies are told apart by comparing the document
	 * label with the Get or Set third label.
	 */
	private static String	m_strSecondLabel	= "Client";
	private static String	m_strThirdLabelGet	= "GetSysOpt";
	private static String	m_strThirdLabelSet	= "SetSysOpt";
	
	/**
	 * Parallel arrays: entry i of m_arrayOption is the display name for the device label at entry
	 * i of m_arrayLabel, so both arrays must list their entries in the same order.
	 */
	private String[]	m_arrayOption;
	private String[]	m_arrayLabel;
	
	/**
	 * Set only after a successful Get reply fills the list. Until then row clicks do nothing,
	 * which also keeps m_mapLabel from being written while it is still null.
	 */
	private boolean		m_bIsEdit	     = false;
	
	/**
	 * Choice names, attached only to the SysLanguage row.
	 */
	private	String[]	m_selectors;
	private AnimationDrawable   m_animLoad;
	private ImageView           m_ivLoadingView;
	private boolean	            m_bIsDestroy	= false;
	/**
	 * Left empty; the initial Get request is sent with it so no values go out.
	 */
	private HashMap<String, String>	m_editMapLabel	= new HashMap<String, String>();
	
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		Intent intent = getIntent();
		if (MaApplication.getVersionType() == 1)
		{
			m_strDid = intent.getStringExtra("IT_DID");
		}
		else
		{
			m_strDid = MaApplication.getLoginDid();
		}
		setContentView(R.layout.activity_module_list_para);
		
		m_ivLoadingView = (ImageView)findViewById(R.id.loading_icon);
	    m_ivLoadingView.setBackgroundResource(R.drawable.loading_anim);
	    m_animLoad = (AnimationDrawable)m_ivLoadingView.getBackground();
		m_arrayOption = getResources().getStringArray(
				R.array.GetSysOption);
		m_arrayLabel = getResources().getStringArray(
				R.array.GetSystemSettingLabel);
		m_listStructXmlParam = new ArrayList<StructXmlParam>();
		m_lvSettingSystem = (ListView)findViewById(R.id.lv_setting_system);
		m_adapterSetting = new AdapterXmlParam(this, m_listStructXmlParam);
		m_adapterSetting.setIsNumberPage(true);
		m_lvSettingSystem.setAdapter(m_adapterSetting);
		m_lvSettingSystem.setOnItemClickListener(new AdapterView.OnItemClickListener(){
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int position, long arg3)
			{
				if(m_bIsEdit)
				{
					// The row type picks the editor activity, and any other type is not editable
					// here. The row position is passed as the request code so onActivityResult can
					// write the result back to the same row.
					if(m_listStructXmlParam.get(position).getType() == 1)
					{
						Intent intent = new Intent();
						intent.putExtra("TITLE", m_listStructXmlParam.get(position)
								.getXmlOptionName());
						intent.putExtra("PARA", m_listStructXmlParam.get(position).getXmlVal());
						intent.setClass(SettingSystemActivity.this,MaEditParaActivity.class);
						startActivityForResult(intent, position);
					}
					else if(m_listStructXmlParam.get(position).getType() == 3)
					{
						Intent intent = new Intent();
						intent.putExtra("TITLE", m_listStructXmlParam.get(position)
								.getXmlOptionName());
						intent.putExtra("STRING_LIST", m_listStructXmlParam.get(position).getSelectorNames());
						intent.putExtra("SEL_ITEM_POS", m_listStructXmlParam.get(position).getSelPosition());
						intent.setClass(SettingSystemActivity.this,SettingSimpleListActivity.class);
						startActivityForResult(intent, position);
					}
					else if(m_listStructXmlParam.get(position).getType() == 21)
					{
						Intent intent = new Intent();
						intent.putExtra("TITLE", m_listStructXmlParam.get(position)
								.getXmlOptionName());
						intent.putExtra("BIT_LENGTH", 8);
						intent.putExtra("PRE_NAME", getString(R.string.wireless_remote_id));
						intent.putExtra("PARA", m_listStructXmlParam.get(position).getXmlVal());
						intent.setClass(SettingSystemActivity.this,SimpleBitSettingActivity.class);
						startActivityForResult(intent, position);
					}
				}
			}
		});
		
		m_adapterSetting.setCallBackListener(new CallBackListener()
		{

			@Override
			public void onVideoCallBack(int nResult, int nType, String strVal)
			{
				// nType carries the row index here; a zero result stores the new value under that
				// row's label so Save includes it.
				if(nResult == 0)
				{
					m_mapLabel.put(m_listStructXmlParam.get(nType).getXmlLabel(), strVal);
				}
			}
		});
		
		m_selectors	= getResources().getStringArray(R.array.HomeGateSysLangType );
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
		m_btnSave = (Button) findViewById(R.id.btn_save);
		m_btnSave.setVisibility(View.INVISIBLE);
		m_btnSave.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View arg0)
			{
				// The map is null until a Get reply has been parsed, so Save does nothing before
				// then; the full map is sent, not only the changed entries.
				if(m_mapLabel!=null)
				{
					NetManageAll.getSingleton().ReqSimpleSet(
								m_handler, 
								m_strDid, 
								m_strSecondLabel, 
								m_strThirdLabelSet,
								m_mapLabel,
								m_arrayLabel);
					changeState(1);
				}
			}
		});
		// Asks the device for its current options. The reply arrives on m_handler as CMD_XML, and
		// the loading view stays up until then.
		NetManageAll.getSingleton().ReqSimpleSet(m_handler, m_strDid, m_strSecondLabel, m_strThirdLabelGet, m_editMapLabel, R.array.GetSystemSettingLabel);
		changeState(1);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		super.onActivityResult(requestCode, resultCode, data);
		Log.d(TAG, "onActivityResult = " + requestCode);
		// requestCode is the row position from the click listener; for example, returning from row
		// 2 writes PARA into row 2 and into m_mapLabel under row 2's label.
		if(resultCode == RESULT_OK)
		{
			Bundle bData = data.getExtras();
			String strPara = bData.getString("PARA");
			Log.d(TAG, "strPara = " + strPara);
			m_listStructXmlParam.get(requestCode).setXmlVal(strPara);
			m_mapLabel.put(m_listStructXmlParam.get(requestCode).getXmlLabel(), strPara);
			m_adapterSetting.notifyDataSetChanged();
		}
	}
	
	
	// 1: show the loading animation, 0: hide it and show the save button
	private void changeState(int state)
    {
        // Any state other than 1 or 0 leaves the views unchanged.
        if(state == 1){
        	m_btnSave.setVisibility(View.INVISIBLE);
            m_ivLoadingView.setVisibility(View.VISIBLE);
            m_animLoad.start(); 
        }

        if(state == 0){
            m_animLoad.stop();
            m_ivLoadingView.setVisibility(View.INVISIBLE);
            m_btnSave.setVisibility(View.VISIBLE);
        }    
    }
	
	private Handler	m_handler	= new Handler(new Handler.Callback()
								{
									
									@Override
									public boolean handleMessage(Message msg)
									{
										Log.d(TAG,"m_handler 0x" + Integer.toHexString(msg.what));
										// Replies that arrive after onDestroy are dropped so no
										// view is touched.
										if (m_bIsDestroy == true)
										{
											return false;
										}
										switch (msg.what)
										{
											// command result
											case MsgDefined.CMD_XML:
											{
												// Any XML reply ends the loading state, whether it
												// answers Get or Set.
												changeState(0);
												StructDocument rootDoc = (StructDocument) msg.obj;
												if (rootDoc.getLabel() == null)
												{
													return false;
												}
												else if (rootDoc.getLabel()
														.equals(m_strThirdLabelGet))
												{
													m_mapLabel = XmlDevice.parseThird(rootDoc.getDocument());
													// m_mapLabel is replaced even when the reply reports
													// an error. Only an Err result of "00" rebuilds the
													// list; otherwise the rows and the edit flag stay as
													// they were.
													if ((XmlDevice.getLabelResult(m_mapLabel.get("Err")) != null)
															&& (XmlDevice.getLabelResult(
																	m_mapLabel.get("Err"))
																.equals("00")))
													{
														m_listStructXmlParam.clear();
														// Rows follow the order of m_arrayLabel, not the
														// order of the reply. Labels missing from the reply
														// or holding null values get no row, so a row index
														// can differ from its array index.
														for(int i=0;i<m_arrayLabel.length;i++)
														{
															if (m_mapLabel.containsKey(m_arrayLabel[i]))
															{
																if(m_mapLabel.get(m_arrayLabel[i])==null)
																{
																	continue;
																}
																StructXmlParam	structParam	= new StructXmlParam();
																structParam.setXmlVal(m_mapLabel.get(m_arrayLabel[i]));
																structParam.setXmlOptionName(m_arrayOption[i]);
																structParam.setXmlLabel(m_arrayLabel[i]);
																if(m_arrayLabel[i].equals("SysLanguage"))
																{
																	structParam.setSelectorNames(m_selectors);
																}
																m_listStructXmlParam.add(structParam);
															}
														}
														m_adapterSetting.notifyDataSetChanged();
														m_bIsEdit = true;
													}
												}
												else if (rootDoc.getLabel()
														.equals(m_strThirdLabelSet))
												{
													XmlDevice.showXmlResultToastTips(rootDoc);
												}
											}
											break;
											// network timeout
											case MsgDefined.CMD_TIME_OUT:
											{
												// A timeout also hides the loading view and shows
												// Save again.
												changeState(0);
												UiUtil.showToastTips(R.string.all_network_timeout);
											}
											break;
											default:
											{
												Log.e(TAG, "CMD = " + msg.what);
											}
											break;
										}
										return false;
									}
								});
	@Override
	protected void onDestroy()
	{
		// Set before the base teardown so m_handler ignores any later replies.
		m_bIsDestroy = true;
		super.onDestroy();
	}
}
