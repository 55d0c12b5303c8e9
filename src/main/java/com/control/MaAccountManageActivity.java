/*
 * Lists the users of one device and lets the user add, edit, enable or disable, and delete them.
 * Every request goes through NetManageAll.ReqSimpleSet with m_handler as the reply target. Replies
 * come back as CMD_XML messages and are dispatched by their label. The user list is fetched page
 * by page into m_listStructXmlParam and m_stMuxList, whose positions must stay aligned. A
 * successful add, edit or delete triggers a full reload from offset 0. m_editMapLabel is shared by
 * every request, and m_s32ItemSelectIndex is set by a long click and read later by the popup's
 * Edit and Delete actions.
 */
package com.control;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import com.database.MsgDefined;
import com.miledor.adapter.AdapterXmlParam;
import com.miledor.struct.StructXmlParam;
import com.android.ButtonUtil;
import com.android.LoadingDialog;
import com.android.MaCustomDialog;
import com.miviza.MaSaveDeviceActivity;
import com.seldeto.manage.NetManageAll;
import com.belmemex.MaApplication;
import com.belmemex.MaBaseActivity;
import com.belmemex.R;
import com.tech.custom.CallBackListener;
import com.tech.custom.PopupView;
import com.tech.struct.StructDocument;
import com.tech.struct.StructMuxList;
import com.tech.util.LogUtil;
import com.tech.util.ViewUtil;
import com.tech.xml.XmlDevice;
import com.util.UiUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MaAccountManageActivity extends MaBaseActivity{
	private final String TAG = "SmartMonitor_" + this.getClass().getSimpleName();
	private Dialog m_winDialog;
	private Context m_context;
	/**
	 * Device id that every request targets; onCreate takes it from the intent or from the login,
	 * depending on the version type.
	 */
	private String m_strDid;
	/**
	 * Holds the entries carrying a UserNo from all pages received so far. List positions index into it.
	 */
	private StructMuxList m_stMuxList = new StructMuxList();
	/**
	 * The second label is sent with every request; each third label names one operation and is
	 * matched against the reply label in m_handler.
	 */
	private static String m_strSecondLabel = "Client",
			              m_strThirdLabelGet = "UserList",
			              m_strDelUserLabel = "UserDel",
			              m_strAddUserLabel = "UserAdd",
			              m_strEditUserLabel = "UserEdit";
	
	/**
	 * Shown by each req method and dismissed when any labelled CMD_XML reply arrives.
	 */
	private LoadingDialog m_dialogWait = null;
	/**
	 * Parameter map for the next request; each request clears it first, so it only ever holds one
	 * request's parameters.
	 */
	private HashMap<String,String> m_editMapLabel = new HashMap<String, String>(); //映射
	
	//popup列表
	private ListView m_popupListView;
	private PopupView m_popupView;
	private LinearLayout m_layoutPopup;
	private View m_viewMask; //阴影
	/**
	 * Only meaningful after a long click, because dialogEditDevice(1) and dialogDelDevUser read
	 * the entry at this index.
	 */
	private int m_s32ItemSelectIndex; //记录当前点击的是列表中的第几项
	
	private ListView m_lvList;
	
	/**
	 * Rows handed to the adapter; row i shows the same entry as m_stMuxList.getLabelData().get(i).
	 */
	private List<StructXmlParam> m_listStructXmlParam;
	private AdapterXmlParam m_adapterSetting;
	
	/**
	 * Set when the edit or delete dialog opens and read when that dialog is confirmed.
	 */
	private int m_s32UserNo; //用户Id号
	
	/** Activity创建 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		m_context = this;

		Intent intent = getIntent();
		// With version type 1 the device id comes from the "IT_DID" extra; any other type uses the
		// device of the current login.
		if (MaApplication.getVersionType() == 1) {
			m_strDid = intent.getStringExtra("IT_DID");
		} else {
			m_strDid = MaApplication.getLoginDid();
		}
		setContentView(R.layout.activity_ma_account_manage);
		
		m_lvList = (ListView)findViewById(R.id.lv_list);
		m_listStructXmlParam = new ArrayList<StructXmlParam>();
		m_adapterSetting = new AdapterXmlParam(this, m_listStructXmlParam);
		m_adapterSetting.setCallBackListener(new CallBackListener() {
			@Override
			public void onVideoCallBack(int videoId, int callBackId, String value) {
				// videoId 0 is the row's enable toggle and callBackId is the row position; only
				// the exact value "BOL|T" sends Active, and anything else sends Inactive.
				switch (videoId) {		
				case 0:
					// Positions outside m_stMuxList are ignored, so the toggle never indexes past
					// the received entries.
					if (callBackId < m_stMuxList.getLabelData().size()) {
						final HashMap<String, String> devMap = m_stMuxList.getLabelData().get(
								callBackId);
						if (devMap.containsKey("UserNo") && devMap.get("UserNo") != null) {
							reqEditDevUserEnable(devMap.get("UserNo"), value.equals("BOL|T"));
						}
					}
					break;
				default:
					break;
				}
			}
		});
		m_lvList.setAdapter(m_adapterSetting);
		m_lvList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				if (position < m_stMuxList.getLabelData().size()) {
					Intent intent = new Intent();
					intent.setClass(m_context, MaSaveDeviceActivity.class);
					final HashMap<String, String> devMap = m_stMuxList.getLabelData().get(position);
				}
			}
		});
		
		// Returning true consumes the long click, so onItemClick does not also run. The position
		// is stored for the popup's Edit and Delete choices.
		m_lvList.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view,
					int position, long id) {
				if (m_popupView.isShow()) {
					m_popupView.dismiss();
				} else {
					m_popupView.show();
				}
				m_s32ItemSelectIndex = position;
				return true;
			}
		});
		
		// 设置返回按钮的事件
		ButtonUtil.setButtonListener(this, R.id.btn_back, m_onClickListener);
		ButtonUtil.setButtonListener(this, R.id.btn_create, m_onClickListener);
		
		// Must exist before reqUserList below, because every req method calls show() on it without
		// a null check.
		m_dialogWait = new LoadingDialog(this);
		m_dialogWait.setText(getString(R.string.all_please_wait));
		
		reqUserList();
		initPopupView();
	}

	@Override
	protected void onResume() {
		super.onResume();
		LogUtil.d("onResume()");

	}
	View.OnClickListener m_onClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View view) {
			final int vid = view.getId();
			Intent intent = new Intent();
			switch(vid) {
			case R.id.btn_back:
				// Clears the handler registered with NetManageAll before finishing.
				NetManageAll.getSingleton().registerHandler(null);
				m_bIsActivityFinished = true;
				MaAccountManageActivity.this.finish();
				//添加过渡动画
				overridePendingTransition(R.anim.slide_left_in, R.anim.slide_right_out);
				break;
			case R.id.btn_create:
				// Mode 0 opens the dialog in add mode.
				dialogEditDevice(0);
				break;
				
			// Tapping the mask behind the popup only closes the popup.
			case R.id.view_mask:
				if(m_popupView.isShow()) {
					m_popupView.dismiss();
				}
				break;
			}
		}
	};
	
	Handler m_handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			// The wait dialog is dismissed on every labelled reply, including intermediate list
			// pages. The next-page request does not show it again, so later pages load without it.
			case MsgDefined.CMD_XML:
				StructDocument doc = (StructDocument) msg.obj;		
				if (doc != null && doc.getLabel() != null) {
					if (m_dialogWait != null && m_dialogWait.isShowing()) {
						m_dialogWait.dismiss();
					}
					
					if (doc.getLabel().equals(m_strThirdLabelGet)) {
						processGetUserList(doc);
					} else if (doc.getLabel().equals(m_strAddUserLabel)) {
						// Success means the Err result equals "00"; the list is then reloaded from
						// offset 0 rather than patched. A null result or any other code shows the
						// failure toast.
						HashMap<String, String> devMap = XmlDevice.parseThird(doc.getDocument());
						if (XmlDevice.getLabelResult(devMap.get("Err")) != null 
								&& XmlDevice.getLabelResult(devMap.get("Err")).equals("00")) {
							reqUserList();
						} else {
							//设置失败
							UiUtil.showToastTips(R.string.all_add_fail);
						}
					} else if (doc.getLabel().equals(m_strEditUserLabel)) {
						// Edit replies cover both the edit dialog and the enable toggle, since
						// both send the UserEdit label.
						HashMap<String, String> devMap = XmlDevice.parseThird(doc.getDocument());
						if (XmlDevice.getLabelResult(devMap.get("Err")) != null 
								&& XmlDevice.getLabelResult(devMap.get("Err")).equals("00")) {
							reqUserList();
						} else {
							//设置失败
							UiUtil.showToastTips(R.string.all_ctrl_fail);
						}
					} else if (doc.getLabel().equals(m_strDelUserLabel)) {
						// A successful delete also reloads the whole list, which drops the removed
						// row.
						HashMap<String, String> devMap = XmlDevice.parseThird(doc.getDocument());
						if (XmlDevice.getLabelResult(devMap.get("Err")) != null 
								&& XmlDevice.getLabelResult(devMap.get("Err")).equals("00")) {
							reqUserList();
						} else {
							UiUtil.showToastTips(R.string.all_ctrl_fail);
						}
					}
				}

				break;
			}
		}
	};

	/** 处理获取用户列表的返回，在
	 * @see #m_lvList 显示出返回的用户列表
	 * @param doc 返回的xml结构体
	 */
	private void processGetUserList(StructDocument doc) {
		// A null parse ends handling; the wait dialog has already been dismissed by then.
		StructMuxList muxList = XmlDevice.parseListDataFourLabel(doc.getDocument(), m_strSecondLabel, "UserList");
		if (muxList == null) {
			return;
		}
		
		// Offset 0 marks the first page of a reload, so both lists are emptied together; later
		// pages append to them.
		if (muxList.getOffset() == 0) {
			m_listStructXmlParam.clear();
			m_stMuxList.getLabelData().clear();
		}
		// Only entries carrying a UserNo become rows, and m_stMuxList keeps the same entries so
		// positions match.
		for (int i = 0; i < muxList.getLabelData().size(); i ++) {
			final HashMap<String, String> channelMap = muxList.getLabelData().get(i);
			final StructXmlParam structXmlParam = new StructXmlParam();
			if (channelMap.containsKey("UserNo") && channelMap.get("UserNo") != null) {
				structXmlParam.setType(28);
				structXmlParam.setMapLabel(channelMap);
				m_listStructXmlParam.add(structXmlParam);
				m_stMuxList.getLabelData().add(channelMap);
			} 
		}

		
		// m_stMuxList is cleared on the first page and appended in place rather than replaced, so its
		// list object stays the same for the listeners that index into it.
		m_stMuxList.setTotal(muxList.getTotal());
		m_stMuxList.setOffset(muxList.getOffset());
		// The next offset counts every entry on the raw page, including those skipped for lacking
		// a UserNo. Example: total 25, offset 0 and 20 entries gives 20 < 25, so offset 20 is
		// requested; that page with 5 entries gives 25, which is not below 25, so the adapter is
		// refreshed.
		if (muxList.getLabelData().size() + muxList.getOffset() < muxList.getTotal()) {
			m_editMapLabel.clear();
			// The part after "|" carries the start offset of the next page, for example "…|20"
			// after a first page of 20 entries.
			m_editMapLabel.put("Offset", "S32,0," + (65535) + "|" + (muxList.getOffset() + muxList.getLabelData().size()));
			
			//请求下一页
			NetManageAll.getSingleton().ReqSimpleSet(m_handler, m_strDid, m_strSecondLabel, m_strThirdLabelGet, m_editMapLabel,
					new String[]{"Offset"});
		}
		else {
			// The adapter is refreshed only after the last page, so partially loaded lists are
			// never shown.
			m_adapterSetting.updateData(m_listStructXmlParam);
		}
	}

	/**
	 * 编辑用户Dialog 增加用户对话框
	 */
	private void dialogEditDevice(final int EditMode) {
		MaCustomDialog.Builder builder = new MaCustomDialog.Builder(this);
		LayoutInflater inflater = LayoutInflater.from(this);
		View layout = inflater.inflate(R.layout.dialog_dev_user_edit,null);
		
		final EditText edtName = (EditText)layout.findViewById(R.id.edt_name);
		final EditText edtPwd = (EditText)layout.findViewById(R.id.edt_pwd);
		final CheckBox cb_active = (CheckBox) layout.findViewById(R.id.cb_active);
		final EditText edt_new_pwd = (EditText)layout.findViewById(R.id.edt_new_pwd);
		final LinearLayout layout_new_pwd = (LinearLayout)layout.findViewById(R.id.layout_new_pwd);
		TextView tvPwd = (TextView)layout.findViewById(R.id.tv_pwd);
		if (EditMode == 1) { //编辑
			tvPwd.setText(getString(R.string.old_pwd));
			//原来的初始化好
			if (m_s32ItemSelectIndex < m_stMuxList.getLabelData().size()) {
				Intent intent = new Intent();
				intent.setClass(m_context, MaSaveDeviceActivity.class);
				final HashMap<String, String> devMap = m_stMuxList.getLabelData().get(m_s32ItemSelectIndex);
				if (devMap.containsKey("UserNo") && devMap.get("UserNo") != null) {
					m_s32UserNo = XmlDevice.getS32Value(devMap.get("UserNo"));
				}
				if (devMap.containsKey("UserId") && devMap.get("UserId") != null) {
					edtName.setText(XmlDevice.getStrResult(devMap.get("UserId")));
				}
				if (devMap.containsKey("UserStatus") && devMap.get("UserStatus") != null) {
						// The checkbox is only ever set checked here; any other status leaves the
						// layout's default state.
						if (XmlDevice.getS32Value(devMap.get("UserStatus")) == 1) {
						cb_active.setChecked(true);
					} 
				}
			}
		} else { //增加
			layout_new_pwd.setVisibility(View.GONE);

		}
		builder.setTitle(R.string.all_input);
		builder.setView(layout);  //设置对话框的布局
		builder.setPositiveButton(R.string.all_decided,
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// Field values are read after cancel() and are trimmed, so surrounding
						// spaces in passwords are not sent.
						dialog.cancel();
						final String str_user_id = edtName.getText().toString().trim();
						final String str_user_pwd = edtPwd.getText().toString().trim();
						final String str_user_new_pwd = edt_new_pwd.getText().toString().trim();
						final boolean bActive = cb_active.isChecked();
						if (EditMode == 0) { //增加用户
							reqAddDevUser(str_user_id, str_user_pwd, bActive);
						} else if (EditMode == 1) {
							// Uses m_s32UserNo as it stands when the button is pressed.
							reqEditDevUser(m_s32UserNo, str_user_id, str_user_pwd, str_user_new_pwd, bActive);
						}
					}

				});
		builder.setNegativeButton( R.string.all_cancel,
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.cancel();
					}
				});
		builder.create().show();
	}
	
	/**
	 * 删除用户Dialog 
	 */
	private void dialogDelDevUser() {
		MaCustomDialog.Builder builder = new MaCustomDialog.Builder(this);
		LayoutInflater inflater = LayoutInflater.from(this);
		int s32ItemIndex = m_s32ItemSelectIndex;
		String userName = "";
		if (s32ItemIndex < m_stMuxList.getLabelData().size()) {
			Intent intent = new Intent();
			intent.setClass(m_context, MaSaveDeviceActivity.class);
			final HashMap<String, String> devMap = m_stMuxList.getLabelData().get(s32ItemIndex);
			if (devMap.containsKey("UserNo") && devMap.get("UserNo") != null) {
				m_s32UserNo = XmlDevice.getS32Value(devMap.get("UserNo"));
			}
			if (devMap.containsKey("UserId") && devMap.get("UserId") != null) {
				userName = XmlDevice.getStrResult(devMap.get("UserId"));
			}
		}

		builder.setTitle(R.string.all_tips);
		// userName stays empty when the index is out of range or the entry has no UserId.
		builder.setMessage(getString(R.string.create_id) + " " + userName);
		builder.setPositiveButton( R.string.all_cancel,
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.cancel();
					}
				});
		builder.setNegativeButton(R.string.all_decided,
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.cancel();
						reqDeleteDevUser(m_s32UserNo); 
					}

				});
		builder.create().show();
	}
	/** 请求用户列表
	 * 返回时，触发在本View的handleMessage()方法
	 */
	private void reqUserList() {
		// Starting at offset 0 makes processGetUserList treat the reply as a first page and clear
		// both lists.
		if (m_editMapLabel != null) {
			m_editMapLabel.clear();
			m_editMapLabel.put("Offset", "S32,0," + (65535) + "|" + 0);
			
			// 获取用户列表
			NetManageAll.getSingleton().ReqSimpleSet(m_handler, m_strDid, m_strSecondLabel, m_strThirdLabelGet, m_editMapLabel, 
					new String[]{"Total", "Offset", "Ln"});
		}
		m_dialogWait.show();
	}
	
	/** 请求增加用户
	 * @param strUserId 用户ID
	 * @param strPwd 用户密码
	 * @param bActive 用户状态(Active/Inactive)
	 * 返回时，触发在本View的handleMessage()方法
	 */
	private void reqAddDevUser(String strUserId, String strPwd, boolean bActive) {
		if (m_editMapLabel != null) {
			m_editMapLabel.clear();
			// XML标签包含 Type，参数范围，参数默认值
			if (strUserId != null) {	
				// The length is the byte count in the platform charset (UTF-8 on Android), not the
				// character count; a 2-character name of 3-byte characters gives "STR,6|…".
				m_editMapLabel.put("UserId", "STR," + strUserId.getBytes().length + "|" + strUserId);
			} else {
				m_editMapLabel.put("UserId", "STR,0|");
			}			
			if (strPwd != null) {
				m_editMapLabel.put("UserPwd", "PWD," + strPwd.getBytes().length  + "|" + strPwd);
			} else {
				m_editMapLabel.put("UserPwd", "PWD,0|");
			}
            // 状态只能取"Active" or "Inactive"
			if (bActive) {
				m_editMapLabel.put("UserStatus", "TYP,Active|1");
			} else {
				m_editMapLabel.put("UserStatus", "TYP,Inactive|0");
			}
			// 传入要请求的标签"UserAdd"，以及带参数的叶子结构体，这样就自动生成给SDK的请求体
			NetManageAll.getSingleton().ReqSimpleSet(m_handler, m_strDid, m_strSecondLabel, m_strAddUserLabel, m_editMapLabel, 
					R.array.UserAddLabel);
		}
		m_dialogWait.show();
	}
	/** 请求编辑用户
	 * @param s32UserNo 用户Id号
	 * @param strUserId 用户ID
	 * @param strOldPwd 旧密码
	 * @param strNewPwd 新密码
	 * @param bActive 用户状态(Active/Inactive)
	 * 返回时，触发在本View的handleMessage()方法
	 */
	private void reqEditDevUser(int s32UserNo, String strUserId, String strOldPwd, String strNewPwd, boolean bActive) {
		if (m_editMapLabel != null) {
			m_editMapLabel.clear();
			// UserNo is rebuilt from the parsed int captured when the dialog opened.
			m_editMapLabel.put("UserNo", "S32,0,16|" + s32UserNo);
			// XML标签包含 Type，参数范围，参数默认值
			if (strUserId != null) {	
				m_editMapLabel.put("UserId", "STR," + strUserId.getBytes().length + "|" + strUserId);
			} else {
				m_editMapLabel.put("UserId", "STR,0|");
			}	
			// Both passwords are always sent; in the dialog the old password comes from edtPwd and
			// the new one from edt_new_pwd.
			if (strOldPwd != null) {
				m_editMapLabel.put("OldPwd", "PWD," + strOldPwd.getBytes().length  + "|" + strOldPwd);
			} else {
				m_editMapLabel.put("OldPwd", "PWD,0|");
			}
			if (strNewPwd != null) {
				m_editMapLabel.put("NewPwd", "PWD," + strNewPwd.getBytes().length + "|" + strNewPwd);
			} else {
				m_editMapLabel.put("NewPwd", "PWD,0|");
			}
          // 状态只能取"Active" or "Inactive"
			if (bActive) {
				m_editMapLabel.put("UserStatus", "TYP,Active|1");
			} else {
				m_editMapLabel.put("UserStatus", "TYP,Inactive|0");
			}
			// 传入要请求的标签"UserEdit"，以及带参数的叶子结构体，这样就自动生成给SDK的请求体
			NetManageAll.getSingleton().ReqSimpleSet(m_handler, m_strDid, m_strSecondLabel, m_strEditUserLabel, m_editMapLabel, 
					R.array.UserEditLabel);
		}
		m_dialogWait.show();
	}
	
	/** 请求编辑用户使能
	 * @param strUserNo 用户Id号
	 * @param bActive 用户状态(Active/Inactive)
	 * 返回时，触发在本View的handleMessage()方法
	 */
	private void reqEditDevUserEnable(String strUserNo, boolean bActive) {
		if (m_editMapLabel != null) {
			m_editMapLabel.clear();
			m_editMapLabel.put("UserNo", strUserNo);
          // 状态只能取"Active" or "Inactive"
			if (bActive) {
				m_editMapLabel.put("UserStatus", "TYP,Active|1");
			} else {
				m_editMapLabel.put("UserStatus", "TYP,Inactive|0");
			}
			// 传入要请求的标签"UserEdit"，以及带参数的叶子结构体，这样就自动生成给SDK的请求体
			NetManageAll.getSingleton().ReqSimpleSet(m_handler, m_strDid, m_strSecondLabel, m_strEditUserLabel, m_editMapLabel, 
					R.array.UserEditLabel);
		}
		m_dialogWait.show();
	}
	
	/** 请求删除用户
	 * @param s32UserNo 用户Id号
	 * 返回时，触发在本View的handleMessage()方法
	 */
	private void reqDeleteDevUser(int s32UserNo) {
		if (m_editMapLabel != null) {
			m_editMapLabel.clear();
			// Only UserNo is needed to identify the user to delete.
			m_editMapLabel.put("UserNo", "S32,0,16|" + s32UserNo);
			NetManageAll.getSingleton().ReqSimpleSet(m_handler, m_strDid, m_strSecondLabel, m_strDelUserLabel, m_editMapLabel, 
					new String[]{"UserNo"});
		}
		m_dialogWait.show();
	}

	/**
	 *          配置列表长按弹出界面
	 */
	private void initPopupView() {
		// 设置popup的阴影
		m_viewMask = (View)findViewById(R.id.view_mask);
		m_layoutPopup = (LinearLayout)findViewById(R.id.layout_popup);
		m_popupView = new PopupView(this, R.layout.popup_listview);
		LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
				android.widget.LinearLayout.LayoutParams.MATCH_PARENT,
				android.widget.LinearLayout.LayoutParams.WRAP_CONTENT);
		m_popupView.setLayoutParams(layoutParams);
		m_layoutPopup.addView(m_popupView);

		// 阴影窗口设置监听事件，点击后隐藏popup
		ViewUtil.setViewListener(this, R.id.view_mask, m_onClickListener);

		m_popupListView = (ListView)m_popupView.getView().findViewById(R.id.lv_list);
		List<Map<String, Object>> dataList = new ArrayList<Map<String, Object>>();
		Map<String, Object> edit = new HashMap<String, Object>();
		edit.put("name", getString(R.string.all_edit));
		dataList.add(edit);
		Map<String, Object> del = new HashMap<String, Object>();
		del.put("name", getString(R.string.all_del));
		dataList.add(del);
		Map<String, Object> cancel = new HashMap<String, Object>();
		cancel.put("name", getString(R.string.all_cancel));
		dataList.add(cancel);

		SimpleAdapter adapter = new SimpleAdapter(this,
				dataList, R.layout.item_simple_text, new String[]{"name"}, new int[]{R.id.tv_name});
		m_popupListView.setAdapter(adapter);
		// The popup is dismissed before any action. Position 2 (Cancel) has no case, so dismissing
		// is its whole effect.
		m_popupListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
									int position, long id) {
				m_popupView.dismiss();
				Intent intent = new Intent();
				switch(position) {
					case 0:
						// Mode 1 edits the entry recorded by the last long click.
						dialogEditDevice(1);
						break;
					case 1:
						dialogDelDevUser();
						break;
				}
			}
		});

		// 设置弹出和隐藏的监听事件
		m_popupView.setOnStatusListener(new PopupView.onStatusListener() {
			@Override
			public void onShow() {
				m_viewMask.setVisibility(View.VISIBLE);
			}
			@Override
			public void onDismiss() {
				m_viewMask.setVisibility(View.GONE);
			}
		});
	}
}
