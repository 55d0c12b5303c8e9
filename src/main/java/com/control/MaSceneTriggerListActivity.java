/*
 * Shows the linkage triggers of one target, lets the user toggle, edit, add and delete them, and
 * keeps the list in step with the replies. onCreate wires the list adapter, the long-press popup
 * and the buttons, then requests ScenceTriggerList; every reply comes back through m_handler and
 * is routed by its label. A toggle comes from the adapter callback and sends the row's own map as
 * an EditScenceTrigger request. Edit and add open MaSceneEditTrigger for a result, and an OK
 * result reloads the list, while delete goes through a confirm dialog and reloads on success.
 * mSelectSceneIndex, set on long press, is the row the popup acts on.
 */
package com.control;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.SimpleAdapter;

import com.adapter.AdapterSceneTrigger;
import com.android.ButtonUtil;
import com.android.LoadingDialog;
import com.android.MaCustomDialog;
import com.database.MsgDefined;
import com.seldeto.manage.NetManageAll;
import com.belmemex.MaApplication;
import com.belmemex.MaBaseActivity;
import com.belmemex.R;
import com.tech.custom.CallBackListener;
import com.tech.custom.PopupView;
import com.tech.struct.StructDocument;
import com.tech.struct.StructMutilList;
import com.tech.util.ViewUtil;
import com.tech.xml.XmlDevice;
import com.util.UiUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MaSceneTriggerListActivity extends MaBaseActivity {
	private final String TAG = "SmartMonitor_" + getClass().getSimpleName();
	private Context m_context;
	private String m_strDid;
	/**
	 * Request codes and ACTIVITY_TYPE values for MaSceneEditTrigger; onActivityResult reloads the
	 * list for both codes.
	 */
	public static final int ACTIVITY_NEW_ADD = 0;
	public static final int ACTIVITY_EDIT = 1;

	private ListView lvTrigger;
	private AdapterSceneTrigger mAdapter;
	/**
	 * Shared with the adapter by reference, so processTriggerList updates it in place and then
	 * notifies the adapter.
	 */
	private List<HashMap<String, String>> mListTrigger = new ArrayList<HashMap<String, String>>();//联动触发列表
	/**
	 * Request map for the list and delete requests, cleared before each use; a toggle sends the
	 * row's own map instead.
	 */
	private HashMap<String, String> m_editMapLabel = new HashMap<String, String>();
	private LoadingDialog m_dialogWait = null;
	private PopupView mPopupView;
	private LinearLayout m_layoutPopup;
	private View m_viewMask;
	private ListView mPopupListView;
	/**
	 * Row index set by a long press and read when a popup item is chosen.
	 */
	private int mSelectSceneIndex;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		m_context = this;

		if (MaApplication.getVersionType() == 1) {
			m_strDid = getIntent().getStringExtra("IT_DID");
		} else {
			m_strDid = MaApplication.getLoginDid();
		}

		this.setContentView(R.layout.activity_ma_scene_trigger_list);

		lvTrigger = (ListView) this.findViewById(R.id.lv_scene);

		ButtonUtil.setButtonListener(this, R.id.btn_back, m_listener);
		ButtonUtil.setButtonListener(this, R.id.btn_add, m_listener);

		mAdapter = new AdapterSceneTrigger(this, mListTrigger);
		mAdapter.setCallbackListener(m_adapterSmartListener);
		lvTrigger.setAdapter(mAdapter);

		lvTrigger.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {

			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
				// A long press toggles the popup, and the index is recorded either way, so a
				// second long press that closes it still moves the index.
				if (mPopupView.isShow()) {
					mPopupView.dismiss();
				} else {
					mPopupView.show();
				}
				mSelectSceneIndex = position;
				return true;
			}
		});

		// Creates mPopupView, which the long-press listener above uses.
		initPopupView();
		m_dialogWait = new LoadingDialog(this);
		m_dialogWait.setText(getString(R.string.all_please_wait));

		reqSceneTriggerList();
		// The dialog is shown here rather than in reqSceneTriggerList, so later reloads run
		// without it.
		m_dialogWait.show();
	}

	CallBackListener m_adapterSmartListener = new CallBackListener() {

		@Override
		public void onVideoCallBack(int position, int additionParam, String info) {
			enableTrigger(position, info);
		}
	};

	private void enableTrigger(int position, String enable) {
		HashMap<String, String> selectItem = mListTrigger.get(position);
		if (selectItem != null) {
			// The row's own map is changed and sent whole as the request. A failed reply
			// shows a toast and fetches the list again, which restores the stored EnTrigger
			// value.
			selectItem.put("EnTrigger", "BOL|" + enable);
			NetManageAll.getSingleton().ReqSimpleSet(m_handler, m_strDid, "Home", "EditScenceTrigger", selectItem,
					R.array.EditScenceTriggerLabel);
			m_dialogWait.show();
		}
	}

	public void reqSceneTriggerList() {
		if (m_editMapLabel != null) {
			m_editMapLabel.clear();
			// The empty map goes out with the Ln, Total and Offset labels; the reply is labelled
			// ScenceTriggerList.
			NetManageAll.getSingleton().ReqSimpleSet(m_handler, m_strDid, "Home", "ScenceTriggerList", m_editMapLabel,
					new String[] { "Ln", "Total", "Offset" });
		}
	}

	private Handler m_handler = new Handler(new Handler.Callback() {

		@Override
		public boolean handleMessage(Message msg) {
			Log.d(TAG, "m_handler 0x" + Integer.toHexString(msg.what));
			if (m_bIsActivityFinished) {
				return false;
			}
			if (msg.what != MsgDefined.CMD_XML) {
				return false;
			}
			StructDocument stDocument = (StructDocument) msg.obj;
			// An unlabelled reply returns before the wait dialog is dismissed.
			if (stDocument.getLabel() == null) {
				return false;
			}
			if (m_dialogWait != null && m_dialogWait.isShowing()) {
				m_dialogWait.dismiss();
			}
			Log.d(TAG, "stDocument.getLabel() = " + stDocument.getLabel());
			//场景触发列表
			if (stDocument.getLabel().equals("ScenceTriggerList")) {
				processTriggerList(stDocument);
			} else if (stDocument.getLabel().equals("DelScenceTrigger")) {
				//删除联动触发
				HashMap<String, String> hashMap = XmlDevice.parseThird(stDocument.getDocument());
				// On success the list is fetched again so the deleted row disappears; no toast is
				// shown.
				if (XmlDevice.getLabelResult(hashMap.get("Err")) != null
						&& XmlDevice.getLabelResult(hashMap.get("Err")).equals("00"))//00表示成功       
				{
					reqSceneTriggerList();
				} else {
					UiUtil.showToastTips(R.string.all_ctrl_fail);
				}
			} else if (stDocument.getLabel().equals("EditScenceTrigger")) {
				//编辑联动触发			
				HashMap<String, String> hashMap = XmlDevice.parseThird(stDocument.getDocument());
				if (XmlDevice.getLabelResult(hashMap.get("Err")) != null
						&& XmlDevice.getLabelResult(hashMap.get("Err")).equals("00"))//00表示成功       
				{
					// On success the row keeps the EnTrigger value already written into its map.
					UiUtil.showToastTips(R.string.all_ctrl_success);
				} else {
					UiUtil.showToastTips(R.string.all_ctrl_fail);
					reqSceneTriggerList();
				}
			}
			return false;
		}
	});

	private void processTriggerList(StructDocument stDocument) {
		// A null parse keeps the current rows; otherwise every row is replaced by the parsed list.
		StructMutilList stList = XmlDevice.parseMultilList(stDocument.getDocument(), "Home", "ScenceTriggerList");
		if (stList == null) {
			return;
		}
		mListTrigger.clear();
		mListTrigger.addAll(stList.getList());
		mAdapter.notifyDataSetChanged();
	}

	private void initPopupView() {
		m_viewMask = findViewById(R.id.view_mask);
		m_layoutPopup = (LinearLayout) findViewById(R.id.layout_popup);
		mPopupView = new PopupView(this, R.layout.popup_listview);
		LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT,
				LinearLayout.LayoutParams.WRAP_CONTENT);
		mPopupView.setLayoutParams(layoutParams);
		m_layoutPopup.addView(mPopupView);
		// The mask is shown and hidden by the popup's status listener set below.
		ViewUtil.setViewListener(this, R.id.view_mask, m_listener);

		mPopupListView = (ListView) mPopupView.getView().findViewById(R.id.lv_list);
		List<Map<String, String>> listItems = new ArrayList<Map<String, String>>();
		Map<String, String> tempMap = new HashMap<String, String>();

		// Positions 0, 1 and 2 are edit, delete and cancel, matching the switch in the click
		// handler, so reordering these changes what each item does.
		tempMap.put("name", getString(R.string.all_edit));
		listItems.add(tempMap);
		tempMap = new HashMap<String, String>();
		tempMap.put("name", getString(R.string.all_del));
		listItems.add(tempMap);

		tempMap = new HashMap<String, String>();
		tempMap.put("name", getString(R.string.all_cancel));
		listItems.add(tempMap);

		SimpleAdapter adapter = new SimpleAdapter(this, listItems, R.layout.item_simple_text, new String[] { "name" },
				new int[] { R.id.tv_name });

		mPopupListView.setAdapter(adapter);

		mPopupListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The popup is closed before the action, so the mask is hidden even for cancel.
				mPopupView.dismiss();
				switch (position) {
				case 0:
					Intent intent = new Intent();
					intent.putExtra("ACTIVITY_TYPE", ACTIVITY_EDIT);
					HashMap<String, String> selectItem = mListTrigger.get(mSelectSceneIndex);
					if (selectItem.containsKey("ScenceNo") && selectItem.get("ScenceNo") != null) {
						// SCENE_NUM is left out when the row has no ScenceNo.
						intent.putExtra("SCENE_NUM", XmlDevice.getStringIntValue(selectItem.get("ScenceNo")));
					}
					intent.setClass(MaSceneTriggerListActivity.this, MaSceneEditTrigger.class);
					// Edit uses the ACTIVITY_NEW_ADD request code too; onActivityResult handles
					// both codes alike.
					startActivityForResult(intent,ACTIVITY_NEW_ADD);
					break;
				case 1:
					// 删除联动
					CreatDialog(0, mSelectSceneIndex, null);
					break;
				// Position 2, cancel, only closes the popup.
				default:
					break;
				}
			}

		});

		mPopupView.setOnStatusListener(new PopupView.onStatusListener() {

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

	private View.OnClickListener m_listener = new View.OnClickListener() {
		public void onClick(View view) {
			switch (view.getId()) {
			case R.id.btn_back:
				NetManageAll.getSingleton().registerHandler(null);
				m_bIsActivityFinished = true;
				finish();
				overridePendingTransition(R.anim.slide_left_in, R.anim.slide_right_out);
				break;
			case R.id.btn_add:
				Intent intent = new Intent();
				intent.putExtra("ACTIVITY_TYPE", ACTIVITY_NEW_ADD);
				intent.setClass(MaSceneTriggerListActivity.this, MaSceneEditTrigger.class);
				startActivityForResult(intent,ACTIVITY_NEW_ADD);
				break;
			default:
				break;
			}
		}
	};

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// A cancelled or failed edit leaves the list as it is.
		if (resultCode == RESULT_OK) {
			switch (requestCode) {
			case ACTIVITY_NEW_ADD:
			case ACTIVITY_EDIT:
				reqSceneTriggerList();
				break;
			default:
				break;
			}
		}
	}

	/**
	 * 
	 * Description:弹出删除触发提示框<br>
	 * @param index 删除子项
	 */
	public void CreatDialog(int what, int index, String text) {
		final int s32Position = index;
		MaCustomDialog.Builder builder = new MaCustomDialog.Builder(this);
		LayoutInflater inflater = LayoutInflater.from(this);
		// Only a what of 0 fills the builder; for other values the dialog is shown with only its
		// defaults.
		switch (what) {
		case 0:
			dialogDeleteTrigger(builder, inflater, s32Position);
			break;
		default:
			break;
		}
		builder.create().show();
	}

	/**
	 * Description:弹出删除触发提示框<br>
	 * @param builder
	 * @param inflater
	 * @param s32Position
	 */
	private void dialogDeleteTrigger(MaCustomDialog.Builder builder, LayoutInflater inflater, final int s32Position) {
		builder.setTitle(R.string.all_tips);
		String triggerName = "";
		// An out-of-range index returns with only the title set, and CreatDialog still shows that
		// dialog.
		if (mListTrigger == null || s32Position >= mListTrigger.size()) {
			return;
		}
		// A row without a readable Name gives a message with a blank name.
		if (mListTrigger.get(s32Position).containsKey("Name")
				&& XmlDevice.getStrResult(mListTrigger.get(s32Position).get("Name")) != null) {
			triggerName = XmlDevice.getStrResult(mListTrigger.get(s32Position).get("Name"));
		}
		builder.setMessage(getString(R.string.scene_delete) + " " + triggerName);
		// The positive button cancels, and the delete runs from the negative button.
		builder.setPositiveButton(R.string.all_cancel, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				dialog.cancel();
			}
		});
		builder.setNegativeButton(R.string.all_decided, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				dialog.cancel();
				if (m_editMapLabel != null) {
					m_editMapLabel.clear();
					// The request carries only DevNo, copied as the row stores it; a row without
					// DevNo sends an empty map.
					if (mListTrigger
							.get(s32Position)
							.containsKey(
									"DevNo")) {
						m_editMapLabel
								.put(
										"DevNo",
										mListTrigger
												.get(s32Position)
												.get(
														"DevNo"));
					}

					// The reply is labelled DelScenceTrigger and handled in m_handler; no wait
					// dialog is shown for it.
					NetManageAll.getSingleton().ReqSimpleSet(m_handler, m_strDid, "Home", "DelScenceTrigger",
							m_editMapLabel, new String[] { "DevNo" });
				}
			}
		});
	}
}
