/*
 * Keeps the smart-home device's scenes in m_listScene, which AdapterScene shows, and talks to the
 * device through NetManageAll, whose XML replies arrive in m_handler keyed by their label. Each
 * request clears and refills the shared m_editMapLabel and shows the wait dialog, which the next
 * labelled reply dismisses. Taps and long presses store the row in m_s32MenuPos before anything
 * else, since the run request, the menu editors and the delete dialog all read the scene at that
 * position. Editors are started with REQ_EDIT, and any RESULT_OK makes the list be fetched again.
 */
package com.control;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.adapter.AdapterScene;
import com.android.ButtonUtil;
import com.android.LoadingDialog;
import com.android.MaCustomDialog;
import com.belmemex.MaApplication;
import com.belmemex.MaBaseActivity;
import com.belmemex.R;
import com.database.MsgDefined;
import com.seldeto.manage.NetManageAll;
import com.tech.custom.PopupView;
import com.tech.struct.StructDocument;
import com.tech.struct.StructScene;
import com.tech.util.LogUtil;
import com.tech.util.ViewUtil;
import com.tech.xml.XmlDevice;
import com.util.UiUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Scene list of the smart-home device: a tap runs the scene ("CtrlScence"), a long press offers
 * the SceneMenu (edit actions, timer, triggers, delete via "DelScence"), and "Add" creates one.
 * The list is fetched again whenever an editor returns RESULT_OK.
 */
public class MaSceneControlActivity extends MaBaseActivity {
	private static final int REQ_EDIT = 0;

	/**
	 * Taken from the IT_DID extra when getVersionType returns 1, otherwise the login device; every
	 * request and editor uses it.
	 */
	private String m_strDid;
	private List<StructScene> m_listScene = new ArrayList<StructScene>();
	private AdapterScene m_adapter;
	/**
	 * Shared by all requests, so it is cleared before each one is filled.
	 */
	private HashMap<String, String> m_editMapLabel = new HashMap<String, String>();
	private LoadingDialog m_dialogWait;
	private PopupView m_popupView;
	private View m_viewMask;
	private int m_s32MenuPos;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (MaApplication.getVersionType() == 1) {
			m_strDid = getIntent().getStringExtra("IT_DID");
		} else {
			m_strDid = MaApplication.getLoginDid();
		}
		setContentView(R.layout.activity_ma_scene);
		ButtonUtil.setButtonListener(this, R.id.btn_back, m_listener);
		ButtonUtil.setButtonListener(this, R.id.btn_add, m_listener);

		ListView lvScene = (ListView) findViewById(R.id.lv_scene);
		m_adapter = new AdapterScene(this, m_listScene);
		lvScene.setAdapter(m_adapter);
		lvScene.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// A plain tap runs the tapped scene right away.
				m_s32MenuPos = position;
				sendSceneReq("CtrlScence", R.array.SceneCtrlLabel);
			}
		});
		lvScene.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
				m_s32MenuPos = position;
				// Returning true stops the long press from also counting as a tap that would run
				// the scene.
				m_popupView.show();
				return true;
			}
		});
		initPopupView();

		m_dialogWait = new LoadingDialog(this);
		m_dialogWait.setText(getString(R.string.all_please_wait));
		reqSceneList();
	}

	private void reqSceneList() {
		m_editMapLabel.clear();
		// The list request carries no fields, only the name array holding Ln.
		NetManageAll.getSingleton().ReqSimpleSet(m_handler, m_strDid, "Home", "ScenceList", m_editMapLabel, new String[] { "Ln" });
		m_dialogWait.show();
	}

	/** Sends strLabel for the scene at m_s32MenuPos with its number as the only field. */
	private void sendSceneReq(String strLabel, int s32LabelsId) {
		m_editMapLabel.clear();
		// The scene number follows the fixed prefix in the single ScenceNo field.
		m_editMapLabel.put("ScenceNo", "S32,0,255|" + m_listScene.get(m_s32MenuPos).getScenceNo());
		NetManageAll.getSingleton().ReqSimpleSet(m_handler, m_strDid, "Home", strLabel, m_editMapLabel, s32LabelsId);
		m_dialogWait.show();
	}

	private void initPopupView() {
		// The mask under the menu is shown and hidden by the status listener below, and a tap on
		// it closes the menu.
		m_viewMask = ViewUtil.setViewListener(this, R.id.view_mask, m_listener);
		m_popupView = new PopupView(this, R.layout.popup_listview);
		m_popupView.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.WRAP_CONTENT));
		((LinearLayout) findViewById(R.id.layout_popup)).addView(m_popupView);
		ListView lvMenu = (ListView) m_popupView.getView().findViewById(R.id.lv_list);
		lvMenu.setAdapter(new ArrayAdapter<String>(this, R.layout.item_simple_text, R.id.tv_name,
				getResources().getStringArray(R.array.SceneMenu)));
		lvMenu.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				m_popupView.dismiss();
				// The positions follow R.array.SceneMenu; the last entry only closes the menu.
				StructScene scene = m_listScene.get(m_s32MenuPos);
				Intent intent = new Intent();
				intent.putExtra("IT_DID", m_strDid);
				// Every menu editor opens in edit mode with the scene's number, name and type;
				// only the timer also gets the control mode.
				intent.putExtra("ACTIVITY_TYPE", MaSceneSetActionActivity.ACTIVITY_EDIT_ACTION);
				intent.putExtra("SCENE_NUM", scene.getScenceNo());
				intent.putExtra("SCENE_NAME", scene.getScenceName());
				intent.putExtra("SCENE_TYPE", scene.getScenceType());
				switch (position) {
				case 0:
					intent.setClass(MaSceneControlActivity.this, MaSceneSetActionActivity.class);
					break;
				case 1:
					intent.putExtra("SCENE_CONTROL_TYPE", scene.getScenceMode());
					intent.setClass(MaSceneControlActivity.this, MaSceneSetTimerActivity.class);
					break;
				case 2:
					intent.setClass(MaSceneControlActivity.this, MaSceneTriggerListActivity.class);
					break;
				case 3:
					showDeleteDialog(scene);
					return;
				default:
					return;
				}
				// Started with REQ_EDIT so a successful edit triggers a fresh list.
				startActivityForResult(intent, REQ_EDIT);
				overridePendingTransition(R.anim.slide_right_in, R.anim.slide_left_out);
			}
		});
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

	private void showDeleteDialog(StructScene scene) {
		MaCustomDialog.Builder builder = new MaCustomDialog.Builder(this);
		builder.setTitle(R.string.all_tips);
		builder.setMessage(getString(R.string.scene_delete) + " "
				+ (scene.getScenceName() != null ? scene.getScenceName() : "") + "?");
		// Here the positive button cancels and the negative one deletes.
		builder.setPositiveButton(R.string.all_cancel, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				dialog.cancel();
			}
		});
		builder.setNegativeButton(R.string.all_decided, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				dialog.cancel();
				// m_s32MenuPos still holds the long-pressed row, so the request names the scene
				// the dialog asked about.
				sendSceneReq("DelScence", R.array.SceneCtrlLabel);
			}
		});
		builder.create().show();
	}

	private View.OnClickListener m_listener = new View.OnClickListener() {
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.btn_back:
				// Unregisters this screen's handler and marks it finished so late replies are
				// ignored by m_handler.
				NetManageAll.getSingleton().registerHandler(null);
				m_bIsActivityFinished = true;
				finish();
				overridePendingTransition(R.anim.slide_left_in, R.anim.slide_right_out);
				break;
			case R.id.btn_add:
				Intent intent = new Intent(MaSceneControlActivity.this, MaSceneSetActionActivity.class);
				intent.putExtra("ACTIVITY_TYPE", MaSceneSetActionActivity.ACTIVITY_NEW_ADD);
				intent.putExtra("IT_DID", m_strDid);
				startActivityForResult(intent, REQ_EDIT);
				overridePendingTransition(R.anim.slide_right_in, R.anim.slide_left_out);
				break;
			case R.id.view_mask:
				m_popupView.dismiss();
				break;
			}
		}
	};

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == REQ_EDIT && resultCode == RESULT_OK) {
			reqSceneList();
		}
	}

	private Handler m_handler = new Handler(new Handler.Callback() {
		@Override
		public boolean handleMessage(Message msg) {
			// Replies after closing, and messages other than XML documents, are dropped.
			if (m_bIsActivityFinished || msg.what != MsgDefined.CMD_XML) {
				return false;
			}
			StructDocument stDocument = (StructDocument) msg.obj;
			String strLabel = stDocument.getLabel();
			if (strLabel == null) {
				return false;
			}
			LogUtil.d("label = " + strLabel);
			// Any labelled reply ends the wait, including ones this screen doesn't handle.
			if (m_dialogWait.isShowing()) {
				m_dialogWait.dismiss();
			}
			if (strLabel.equals("ScenceList")) {
				m_listScene.clear();
				m_listScene.addAll(XmlDevice.parseSceneList(stDocument.getDocument()));
				// -1 refreshes the list with no scene highlighted.
				m_adapter.setSelectedDataChange(-1);
			} else if (strLabel.equals("CtrlScence") || strLabel.equals("DelScence")) {
				HashMap<String, String> hashMap = XmlDevice.parseThird(stDocument.getDocument());
				// Only an Err result of 00 counts as success; anything else shows the failure
				// toast.
				if (!"00".equals(XmlDevice.getLabelResult(hashMap.get("Err")))) {
					UiUtil.showToastTips(R.string.all_ctrl_fail);
				} else if (strLabel.equals("CtrlScence")) {
					UiUtil.showToastTips(R.string.all_ctrl_success);
					// Highlights the scene just run.
					m_adapter.setSelectedDataChange(m_s32MenuPos);
				} else {
					// After a delete the list is fetched again instead of removing the row
					// locally.
					reqSceneList();
				}
			}
			return false;
		}
	});
}
