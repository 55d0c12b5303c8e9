/*
 * Lets the user change a device's admin password. It shows three password rows: old, new, and the
 * new one repeated. Each row opens an editor screen, and the edited values are kept in an encoded
 * label map. When both new entries match, the map is sent to the device as a "UserEdit" request. A
 * success reply ("Err" result "00") then stores the new password in the device list and the local
 * database; for a non-admin login it also sends a "ListEdit" request to the server. Request
 * replies and timeouts arrive through m_handler, which stops the loading animation and shows the
 * outcome.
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
import com.database.MaDataBase;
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

/*******************************************************************
 *  功能：    设置管理员密码
 ********************************************************************/
public class SettingAdminPwdActivity extends MaBaseActivity{
	private Context m_context;
	/**
	 * Used both as the request name sent to the device and to recognise the matching reply
	 * document by its label.
	 */
	private String m_strThirdLabelSet = "UserEdit";		   //操作名
	
	private AdapterXmlParam m_adapterSetting;
	/**
	 * Maps each XML label to its encoded "TYPE,...|value" string; the whole map is the body of the
	 * set request, and onActivityResult overwrites entries with edited values.
	 */
	private HashMap<String, String> m_editMapLabel = new HashMap<String, String>();
	
	private LinearLayout m_headView;
	private ListView m_lvList;

	private String m_strDid;			//设备唯一号
	
	private List<StructXmlParam> m_listStructXmlParam;		//项目列表
	/**
	 * Taken from the device's P2P info when available, otherwise left at 0, and sent as the UserNo
	 * entry.
	 */
	private int m_s32DevNum;								//用户编号
	
	private ImageView m_ivLoading;							//加载动画
	private AnimationDrawable m_loadAnim;					//加载动画
	
	private AnimationDrawable m_frameAnim;	//全屏动画
    private LinearLayout m_llLoadingFrameAnim;	  //全屏动画控件
	
	View.OnClickListener m_onClickListener = new View.OnClickListener() 
	{
		public void onClick(View v) 
		{
			switch (v.getId()) 
			{
			case R.id.btn_back:
				// Unregistering the handler and setting the finished flag make any reply that
				// arrives after leaving be ignored by m_handler.
				NetManageAll.getSingleton().registerHandler(null);
				m_bIsActivityFinished = true;
				SettingAdminPwdActivity.this.finish();
				overridePendingTransition(R.anim.slide_left_in,R.anim.slide_right_out);
				break;
			case R.id.btn_menu:
				//向设备请求修改密码
				reqSetPwd();
				break;
			default:
				break;
			}
		}
	};
	
	@Override
	protected void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		//4.4以上透明状态栏
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
		Intent intent = getIntent();
		// Version type 1 receives the device id from the launching intent; every other version
		// uses the logged-in device id.
		if (MaApplication.getVersionType() == 1) 
		{
			m_strDid = intent.getStringExtra("IT_DID");
		} 
		else 
		{
			m_strDid = MaApplication.getLoginDid();	
		}
		
		m_context = this;
		
		StructP2pDevInfo infoP2p = NetManageAll.getSingleton().getP2pDevInfo(m_strDid);
		if (infoP2p != null) 
		{
			m_s32DevNum = infoP2p.getDevNum();
		}
		
		setContentView(R.layout.activity_module_list_para);

		TextView tvTitle = (TextView) findViewById(R.id.tv_title_public);
		//设置标题
		tvTitle.setText(getString(R.string.set_admin_pwd));
		changeToSave();
		
		//项目列表
		m_listStructXmlParam  = new ArrayList<StructXmlParam>();
		m_lvList = (ListView) findViewById(R.id.lv_setting_system);
		m_adapterSetting = new AdapterXmlParam(this, m_listStructXmlParam);
		m_adapterSetting.setContentEditMode(false);
		m_lvList.setAdapter(m_adapterSetting);
		m_lvList.setOnItemClickListener(new AdapterView.OnItemClickListener() 
		{
			@Override
			public void onItemClick(AdapterView<?> arg0, View v, int position, long id) 
			{
				// Only rows of type 1 open the editor; the row position is passed as the request
				// code so onActivityResult can find which row was edited.
				if(m_listStructXmlParam.get(position).getType() == 1)
				{
					Intent intent = new Intent();
					intent.putExtra("TITLE", m_listStructXmlParam.get(position).getXmlOptionName());
					intent.putExtra("PARA", m_listStructXmlParam.get(position).getXmlVal());
					intent.setClass(m_context, MaEditParaActivity.class);
					startActivityForResult(intent, position);
				}
			}
		});
		
		Button btNenu = (Button) findViewById(R.id.btn_menu);
		btNenu.setVisibility(View.VISIBLE);
		btNenu.setOnClickListener(m_onClickListener);
		
		//返回按钮
		findViewById(R.id.btn_back).setOnClickListener(m_onClickListener);
		
		//项目内容
		StructXmlParam structXmlParamOld = new StructXmlParam();
		String strOldPwd = "PWD,32|";
		// The row's shown value and its map entry start as the same encoded string; the editor
		// result later replaces both, the map getting the PARA_SAVE form.
		structXmlParamOld.setXmlVal(strOldPwd);
		m_editMapLabel.put("OldPwd", strOldPwd);
		structXmlParamOld.setXmlOptionName(getString(R.string.old_pwd));
		structXmlParamOld.setXmlLabel("OldPwd");
		m_listStructXmlParam.add(structXmlParamOld);
		
		StructXmlParam structXmlParamNew = new StructXmlParam();
		String strNewPwd = "PWD,32|";
		structXmlParamNew.setXmlVal(strNewPwd);
		m_editMapLabel.put("NewPwd", strNewPwd);
		structXmlParamNew.setXmlOptionName(getString(R.string.new_pwd));
		structXmlParamNew.setXmlLabel("NewPwd");
		m_listStructXmlParam.add(structXmlParamNew);
		
		StructXmlParam structXmlParamNewAgain = new StructXmlParam();
		String strNewPwdAgain = "PWD,32|";
		structXmlParamNewAgain.setXmlVal(strNewPwdAgain);
		m_editMapLabel.put("NewPwdAgain", strNewPwdAgain);
		// The repeat row reuses the new-password caption; only its label "NewPwdAgain" tells it
		// apart when the values are compared in reqSetPwd.
		structXmlParamNewAgain.setXmlOptionName(getString(R.string.new_pwd));
		structXmlParamNewAgain.setXmlLabel("NewPwdAgain");
		m_listStructXmlParam.add(structXmlParamNewAgain);
		
		// Fixed entries sent together with the passwords: the user number read from device info,
		// user id "admin" and an active status.
		m_editMapLabel.put("UserNo", "S32,0,16|" + m_s32DevNum);
		m_editMapLabel.put("UserId", "STR,5|admin");
		m_editMapLabel.put("UserStatus", "TYP,Active|1");
		
		//刷新
		m_adapterSetting.notifyDataSetChanged();
		
		m_llLoadingFrameAnim = (LinearLayout) findViewById(R.id.ll_frame_anim);
		ImageView ivFrame = (ImageView) findViewById(R.id.iv_frame);
		m_frameAnim = new AnimationDrawable();
		m_frameAnim.addFrame(getResources().getDrawable(R.drawable.wb_loading_frame1), 120);
		m_frameAnim.addFrame(getResources().getDrawable(R.drawable.wb_loading_frame2), 120);
		m_frameAnim.setOneShot(false);
		ivFrame.setBackgroundDrawable(m_frameAnim);
		ivFrame.setVisibility(View.VISIBLE);
	}
	
	protected void startLoadingAnim()
    {
    	// Starting only when not already running keeps repeated save taps from restarting the
    	// animation or re-showing the overlay.
    	if (m_frameAnim != null && !m_frameAnim.isRunning()) 
    	{
    		m_frameAnim.start();
    		m_llLoadingFrameAnim.setVisibility(View.VISIBLE) ;
		}
    }
    protected void stopLoadingAnim()
    {
    	if (m_frameAnim != null && m_frameAnim.isRunning()) 
    	{
			m_frameAnim.stop();
			m_llLoadingFrameAnim.setVisibility(View.GONE) ;
		}
    }
    
    private Handler m_handler = new Handler(new Handler.Callback()
    {
		@Override
		public boolean handleMessage(Message msg) 
		{
			// Once the back button has set the finished flag, every message is dropped.
			if (!m_bIsActivityFinished) 
			{
				switch (msg.what) 
				{
				case MsgDefined.CMD_XML:
					StructDocument structDocument = (StructDocument) msg.obj;
					// A reply without a document or label is ignored and leaves the loading
					// animation running.
					if (structDocument == null || structDocument.getLabel() == null) 
					{
						return false;
					}
					stopLoadingAnim();
					if (structDocument.getLabel().equals(m_strThirdLabelSet))
					{
						HashMap<String, String> XmlMapLabel = XmlDevice.parseThird(structDocument.getDocument());
						// Success requires the "Err" result to be exactly "00"; a missing or
						// different code shows the failure tip and nothing is stored.
						if(XmlDevice.getLabelResult(XmlMapLabel.get("Err"))!=null &&  XmlDevice.getLabelResult(XmlMapLabel.get("Err")).equals("00"))
						{
							UiUtil.showToastTips(R.string.all_ctrl_success);
							//本地密码修改
							String strNewPwd = XmlDevice.getStrResult(m_editMapLabel.get("NewPwd"));
							// When the login account is "admin", only the local device info and
							// the local device record are updated. Any other account first asks
							// the server to store the new password, using the current login
							// credentials and the device's user id, and then updates the device
							// record.
							if(MaApplication.getLoginAccount().equals("admin")) 
							{
								NetManageAll.getSingleton().editDevInfo(m_strDid, strNewPwd);
								MaDataBase mDeviceDB = new MaDataBase(m_context);
								mDeviceDB.updateLocalDeviceOneData(m_strDid, strNewPwd, MaApplication.isChina());
							}
							else 
							{
								//修改服务器本用户密码
								StructP2pDevInfo infoDev = NetManageAll.getSingleton().getP2pDevInfo(m_strDid);
								if (infoDev != null)
								{
								HashMap<String, String> mapDevToServerLabel = new HashMap<String, String>();
								mapDevToServerLabel.clear();
								mapDevToServerLabel.put("Account", XmlDevice.setStrXmlValue(MaApplication.getLoginAccount()));
								mapDevToServerLabel.put("Psw", XmlDevice.setPwdXmlValue(MaApplication.getLoginPsw()));
								mapDevToServerLabel.put("Did",XmlDevice.setStrXmlValue(m_strDid));
								mapDevToServerLabel.put("UserId", XmlDevice.setStrXmlValue(infoDev.getUserId()));
								mapDevToServerLabel.put("UserPsw", XmlDevice.setStrXmlValue(strNewPwd));
								byte[] xmlBytes = XmlDevice.documentToBytes(XmlDevice.createThreeNodeWithPara("Reg", "ListEdit", mapDevToServerLabel, R.array.EditDevToServerLabel));
								// The server request passes m_handler, so its reply comes back
								// through this same callback.
								NetManageAll.getSingleton().reqServerXml(m_handler, xmlBytes);
								}
								
								NetManageAll.getSingleton().editDevInfo(m_strDid, strNewPwd);
								MaDataBase mDeviceDB = new MaDataBase(m_context);
								mDeviceDB.updateDeviceOneData(m_strDid, strNewPwd);
							}
						}
						else 
						{
							UiUtil.showToastTips(R.string.all_ctrl_fail);
						}
					}
					
					break;

				// A timeout stops the animation and reports a network timeout without changing any
				// stored password.
				case MsgDefined.CMD_TIME_OUT:
					stopLoadingAnim();
					UiUtil.showToastTips(R.string.all_network_timeout);
					break;

				default:
					break;
				}
			}
			return false;
		}
	});
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) 
	{
		//当编辑完成后的回调处理
		if (resultCode == RESULT_OK) 
		{
			// PARA_SAVE is the value sent to the device and PARA the one displayed; requestCode is
			// the list position given when the editor was started.
			String strSave = data.getExtras().getString("PARA_SAVE");
			String strPara = data.getExtras().getString("PARA");
			m_listStructXmlParam.get(requestCode).setXmlVal(strPara);
			m_editMapLabel.put(m_listStructXmlParam.get(requestCode).getXmlLabel(), strSave);
			m_adapterSetting.notifyDataSetChanged();
		}
	}
	
	//修改用户密码
	private void reqSetPwd()
	{
		if (m_editMapLabel != null)
		{
			String strNewPwd = XmlDevice.getStrResult(m_editMapLabel.get("NewPwd"));
			String strNewPwdAgain = XmlDevice.getStrResult(m_editMapLabel.get("NewPwdAgain"));
			// The request is sent only when both new-password values exist and are equal; a
			// missing value also shows the mismatch tip. The old password is not checked here.
			if(strNewPwd!=null && strNewPwdAgain!=null && strNewPwd.equals(strNewPwdAgain))
			{
				NetManageAll.getSingleton().ReqSimpleSet(m_handler, m_strDid, "Client", m_strThirdLabelSet, m_editMapLabel, R.array.UserEditLabel);
				startLoadingAnim();
			}else 
			{
				UiUtil.showToastTips(R.string.all_input_pwd_diff);
			}
			
		}
	}
    
	@Override
	protected void onStop() 
	{
		super.onStop();
		// Only the animation is stopped; m_handler stays registered, so a reply arriving later is
		// still handled.
		stopLoadingAnim();
	}
	
	
}
