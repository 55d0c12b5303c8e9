/*
 * Shows the device's channel modes as a single-choice list and lets the user switch between them.
 * On creation it sends a "GetChMode" request with only the label "Mode". The enum in the reply
 * becomes the list options, and the current mode is marked. Tapping a different option opens a
 * confirmation dialog that warns of a reboot. Confirming moves the mark locally and sends
 * "SetChMode" with the enum prefix plus the chosen option. The set reply is only shown as a toast,
 * and a loading icon runs while a request is pending.
 */
package com.miviza;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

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

public class SettingChModeActivity extends MaBaseActivity 
{
	List<StructEditItem> m_listStructXmlParam;
	MaSimpleEditAdapter m_simpleTextAdapter;
	
	private ListView m_lvSimpleList;
	private AnimationDrawable m_animLoad;
	private ImageView m_ivLoadingView;
	private String m_strDid;
	private HashMap<String, String> m_editMapLabel = new HashMap<String, String>();
	
	/**
	 * Option names parsed from the reply's enum string; filled by processGetChMode.
	 */
	private String[] m_selectors;
	/**
	 * Index of the currently marked option as read from the reply; it is only applied to the list
	 * when it lies inside the options.
	 */
	private int m_selectedPos;
	/**
	 * Prefix part of the enum string, kept so the set request can send back the same format with a
	 * new option.
	 */
	private String mEnumXmlPre;
	/**
	 * Position tapped by the user, held while the confirmation dialog is open and used by
	 * reqChangeChMode.
	 */
	private int mClickPos;
	
	private final String GET_NAME = "GetChMode";
	private final String SET_NAME = "SetChMode";
	
    @Override
    protected void onCreate(Bundle savedInstanceState) 
    {
    	super.onCreate(savedInstanceState);
    	//4.4以上透明状态栏
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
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
        
        TextView text = (TextView)findViewById(R.id.tv_title_public);
        m_lvSimpleList = (ListView)findViewById(R.id.lv_setting_system);
        text.setText(getString(R.string.set_channel_mode));
        dismissView(R.id.btn_menu);
        m_ivLoadingView = (ImageView) findViewById(R.id.loading_icon);
		m_ivLoadingView.setBackgroundResource(R.drawable.loading_anim);//帧动画
		m_animLoad = (AnimationDrawable) m_ivLoadingView.getBackground();
        
        m_listStructXmlParam  = new ArrayList<StructEditItem>();
        m_simpleTextAdapter = new MaSimpleEditAdapter(this, m_listStructXmlParam);
		m_lvSimpleList.setAdapter(m_simpleTextAdapter);
		
		m_lvSimpleList.setOnItemClickListener(new AdapterView.OnItemClickListener() 
		{
			@Override
			public void onItemClick(AdapterView<?> arg0, View v, int position, long id) 
			{
				// Only a tap on a listed option that is not already selected asks for
				// confirmation.
				if (position < m_selectors.length) 
				{
					if (position != m_selectedPos) 
					{
						mClickPos = position;
						showUserDialog();
					}
				}
			}
		});
		
		
		//返回按钮
		findViewById(R.id.btn_back).setOnClickListener(new View.OnClickListener() 
		{
			public void onClick(View v) 
			{
				NetManageAll.getSingleton().registerHandler(null);
				m_bIsActivityFinished = true;
				SettingChModeActivity.this.finish();
				overridePendingTransition(R.anim.slide_left_in,R.anim.slide_right_out);
			}
		});
		
		getChannelMode();
		changeState(1);
    }

    private Handler m_handler = new Handler(new Handler.Callback() 
	{
		@Override
		public boolean handleMessage(Message msg) 
		{
			if (m_bIsActivityFinished) 
			{
				return false;
			}
			switch (msg.what) 
			{
			case MsgDefined.CMD_XML:
				// Any XML reply stops the loading icon, even one that is then dropped for lacking
				// a label.
				changeState(0);
				StructDocument structDoc = (StructDocument) msg.obj;
				if (structDoc == null || structDoc.getLabel() == null)
				{
					return false;
				}
				// A Get reply rebuilds the list. A Set reply only shows its result, because the
				// selection was already moved before sending.
				if (structDoc.getLabel().equals(GET_NAME)) 
				{
					//获取通道模式
					processGetChMode(structDoc);
				}
				else if(structDoc.getLabel().equals(SET_NAME))
				{
					XmlDevice.showXmlResultToastTips(structDoc);
				}
				break;

			default:
				break;
			}
			return false;
		}
	});
    
    
    //请求获取通道模式
    private void getChannelMode()
    {
    	if (m_editMapLabel != null) 
		{
			// The map is cleared so the Get request carries no values; the label array names
			// "Mode" as the one field wanted.
			m_editMapLabel.clear();
			String[] strLabel = { "Mode" };
			NetManageAll.getSingleton().ReqSimpleSet(m_handler, m_strDid, "Client", GET_NAME, m_editMapLabel, strLabel);
		}
    }
    
    //处理通道模式信息
    private void processGetChMode(StructDocument structDoc)
    {
    	HashMap<String, String> XmlMapLabel = XmlDevice.parseThird(structDoc.getDocument());
		
		// Without a non-null "Mode" entry the list is left unchanged.
		if (XmlMapLabel.containsKey("Mode") && XmlMapLabel.get("Mode")!= null) 
		{
			String mode = XmlMapLabel.get("Mode");
			m_selectors = XmlDevice.getEnumResultArray(mode);
			
			m_selectedPos = XmlDevice.getEnumSelectPos(mode);
			mEnumXmlPre = XmlDevice.getXmlStrPrefix(mode);
			
			m_listStructXmlParam.clear();
			if (m_selectors != null) 
			{
				for (int i = 0; i < m_selectors.length; i++) 
				{
					// Each option becomes an item with an empty second text and type 8 for the
					// adapter.
					StructEditItem structParam = new StructEditItem(m_selectors[i], "", 8);
					m_listStructXmlParam.add(structParam);
				}
			}
			//设置已选
			if (m_selectors != null && m_selectedPos >= 0 && m_selectedPos < m_selectors.length) 
			{
				m_listStructXmlParam.get(m_selectedPos).setSelected(true);
			}
			m_simpleTextAdapter.notifyDataSetChanged();
		}
    }
    
    //0-停止加载动画 1-开始加载动画
    private void changeState(int state)
	{
		// State 0 stops and hides the loading icon; state 1 shows and starts it. Other values do
		// nothing.
		switch (state)
		{
		case 0:
			m_animLoad.stop();
			m_ivLoadingView.setVisibility(View.INVISIBLE);
			break;
			
		case 1:
			m_ivLoadingView.setVisibility(View.VISIBLE);
			m_animLoad.start();
			break;

		default:
			break;
		}
	}
    
    //是否修改通道模式为对话框
    public void showUserDialog() 
    {
		CustomDialog.Builder builder = new CustomDialog.Builder(this);
		builder.setTitle(R.string.all_tips);
		builder.setMessage(getString(R.string.tips_reboot_after_set));
		// The button set as negative carries the confirm text and sends the change; the positive
		// one, labelled cancel, only closes the dialog.
		builder.setNegativeButton(R.string.all_sure, new DialogInterface.OnClickListener()
		{
			@Override
			public void onClick(DialogInterface dialog, int which)
			{
				dialog.cancel();
				reqChangeChMode();
			}
		});
		
		builder.setPositiveButton(R.string.all_cancel, new DialogInterface.OnClickListener()
		{
			@Override
			public void onClick(DialogInterface dialog, int which)
			{
				dialog.cancel();
			}
		});
		
		builder.create().show();
    }
    
    private void reqChangeChMode()
    {   	
    	//本地修改
    	if (m_selectedPos >= 0) 
    	{
    		m_listStructXmlParam.get(m_selectedPos).setSelected(false);
    	}
    	m_selectedPos = mClickPos;
		m_listStructXmlParam.get(m_selectedPos).setSelected(true);
		m_simpleTextAdapter.notifyDataSetChanged();
    	//发送命令
    	if (m_editMapLabel != null) 
		{
			m_editMapLabel.clear();
			// The value is rebuilt as prefix, "|", option; for example prefix P with option X
			// gives "P|X".
			String temp = mEnumXmlPre + "|" + m_selectors[mClickPos];
			m_editMapLabel.put("Mode", temp);
			
			String[] strLable = { "Mode" };
			NetManageAll.getSingleton().ReqSimpleSet(m_handler, m_strDid, "Client", SET_NAME, m_editMapLabel, strLable);
			// The animation is started so the loading view is shown while the set is pending.
			changeState(1);
		}
    }
}
