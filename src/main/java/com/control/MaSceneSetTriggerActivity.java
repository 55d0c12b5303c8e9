/*
 * Lets the user pick a linkage scene for one device and save whether that device triggers it.
 * onCreate resolves the target id, loads the icons and labels, and then requests the scene list.
 * The reply arrives on m_handler, which fills the spinner through updateSpinner. Pressing save
 * builds an EditScenceTrigger request from the selected scene, the switch state and the device
 * number; a success reply shows a toast and closes the screen. Both requests reuse m_editMapLabel
 * as the request map, so it is cleared before each use.
 */
package com.control;

import android.content.Context;
import android.content.Intent;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import com.android.LoadingDialog;
import com.android.SlipButton;
import com.database.MsgDefined;
import com.seldeto.manage.NetManageAll;
import com.belmemex.MaApplication;
import com.belmemex.MaBaseActivity;
import com.belmemex.R;
import com.tech.struct.StructDocument;
import com.tech.struct.StructScene;
import com.tech.util.LogUtil;
import com.tech.util.ViewUtil;
import com.tech.xml.XmlDevice;
import com.util.UiUtil;

import java.util.HashMap;
import java.util.List;

/**
 *
 * Description:该类为编辑联动界面<br>
 */
public class MaSceneSetTriggerActivity extends MaBaseActivity {

	private Context m_context;
	/**
	 * Indexed by scene type in SpinnerAdapter.getView; entry 0 is the fallback for types past the
	 * end of the array.
	 */
	private int[] m_arraySceneTypeIcons;// 联动类型图标资源 

	/**
	 * Target id for every request: taken from the intent when the version type is 1, otherwise the
	 * logged-in id.
	 */
	private String m_strDid;
	private Spinner m_spinner;
	private SlipButton m_sbtnEnable;//启用  

	private List<StructScene> m_listDataScene;//联动列表数据
	/**
	 * Label list passed alongside the EditScenceTrigger request map, read from the
	 * EditScenceTriggerLabel resource array.
	 */
	private String[] m_arrayEditScenceTriggerLabel;//编辑界面标签
	private HashMap<String, String> m_editMapLabel = new HashMap<String, String>();
	private LoadingDialog m_dialogWait = null;
	/**
	 * Stays -1 when the intent has no DEVICE_NUMBER, which makes onCreate close the screen before
	 * any request is sent.
	 */
	private int m_s32DevNum;//设备编号 

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
		m_context = this;

		if (MaApplication.getVersionType() == 1) {
			m_strDid = getIntent().getStringExtra("IT_DID");
		} else {
			m_strDid = MaApplication.getLoginDid();
		}

		setContentView(R.layout.activity_scene_trigger);
		initView();
		initData();
		// Read after initView and initData, so the views and the dialog already exist even when
		// the screen closes right below.
		m_s32DevNum = getIntent().getIntExtra("DEVICE_NUMBER", -1);
		if (m_s32DevNum == -1) {
			finish();
			return;
		}
		reqSceneList();
	}

	private void initView() {
		ViewUtil.setViewListener(this, R.id.btn_save, m_listener);
		ViewUtil.setViewListener(this, R.id.btn_back, m_listener);

		m_spinner = (Spinner) findViewById(R.id.spinner_scene);
		m_sbtnEnable = (SlipButton) findViewById(R.id.sbtn_enable);
		m_dialogWait = new LoadingDialog(this);
		m_dialogWait.setText(getString(R.string.all_please_wait));
	}

	private void initData() {
		// Copies the resource ids out so the typed array can be recycled at once; an entry with no
		// resource becomes 0.
		TypedArray icons = this.getResources().obtainTypedArray(R.array.SceneIcon);
		m_arraySceneTypeIcons = new int[icons.length()];
		for (int i = 0; i < icons.length(); i++) {
			m_arraySceneTypeIcons[i] = icons.getResourceId(i, 0);
		}
		icons.recycle();
		m_arrayEditScenceTriggerLabel = this.getResources().getStringArray(R.array.EditScenceTriggerLabel);
	}

	/**
	 * 
	 * Description:请求联动列表<br>
	 */
	public void reqSceneList() {
		if (m_editMapLabel != null) {
			m_editMapLabel.clear();
			// Sends an empty map with only the Ln label; the reply comes back to m_handler
			// labelled ScenceList.
			NetManageAll.getSingleton().ReqSimpleSet(m_handler, m_strDid, "Home", "ScenceList", m_editMapLabel,
					new String[] { "Ln" });
			m_dialogWait.show();
		}
	}

	private View.OnClickListener m_listener = new View.OnClickListener() {
		public void onClick(View view) {
			Intent intent = new Intent();
			switch (view.getId()) {
			case R.id.btn_back:
				//返回
				NetManageAll.getSingleton().registerHandler(null);
				m_bIsActivityFinished = true;
				finish();
				overridePendingTransition(R.anim.slide_left_in, R.anim.slide_right_out);
				break;
			case R.id.btn_save:
				//保存
				saveEdit();
				break;
			}
		}
	};

	private void saveEdit() {
		// Nothing is sent before the list has loaded, or when the spinner has no valid selection.
		int position = m_spinner.getSelectedItemPosition();
		if (position < 0 || m_listDataScene == null || m_listDataScene.size() == 0
				|| position >= m_listDataScene.size()) {
			return;
		}
		int scencenNo = m_listDataScene.get(position).getScenceNo();
		if (m_editMapLabel != null) {
			m_editMapLabel.clear();
			// Each value is a type prefix, a '|' and the value; for example, scene 5 with the
			// switch on gives S32,0,255|5 and BOL|T.
			m_editMapLabel.put("ScenceNo", "S32,0,255|" + scencenNo);
			m_editMapLabel.put("EnTrigger", "BOL|" + (m_sbtnEnable.isSelect() ? "T" : "F"));
			m_editMapLabel.put("DevNo", "S32,0,255|" + m_s32DevNum);
			// TriggerMode and CompareMode are fixed here, because the screen has no control for
			// them.
			m_editMapLabel.put("TriggerMode", "TYP,DETECTOR|1");//默认值
			m_editMapLabel.put("CompareMode", "TYP,DEFAULT|3");
			NetManageAll.getSingleton().ReqSimpleSet(m_handler, m_strDid, "Home", "EditScenceTrigger", m_editMapLabel,
					m_arrayEditScenceTriggerLabel);
			m_dialogWait.show();
		}
	}

	private Handler m_handler = new Handler(new Handler.Callback() {
		@Override
		public boolean handleMessage(Message msg) {
			LogUtil.d("m_handler 0x" + Integer.toHexString(msg.what));
			// Replies that arrive after the screen was closed are ignored.
			if (m_bIsActivityFinished) {
				return false;
			}
			if (msg.what != MsgDefined.CMD_XML) {
				return false;
			}
			// The wait dialog is dismissed for any XML reply, even one with no label.
			if (m_dialogWait != null) {
				m_dialogWait.dismiss();
			}
			StructDocument stDocument = (StructDocument) msg.obj;
			if (stDocument.getLabel() == null) {
				return false;
			}
			if (stDocument.getLabel().equals("ScenceList")) {
				/**
				 * 联动列表
				 */
				m_listDataScene = XmlDevice.parseSceneList(stDocument.getDocument());
				// An empty or unparsed list leaves the spinner without an adapter, so save stays a
				// no-op.
				if (m_listDataScene != null && m_listDataScene.size() > 0) {
					updateSpinner(m_listDataScene);
				}
			} else if (stDocument.getLabel().equals("EditScenceTrigger")) {
				/**
				 * 设置联动是否启用
				 */
				HashMap<String, String> hashMap = XmlDevice.parseThird(stDocument.getDocument());
				// Success is only an Err result of 00; anything else, a missing Err included,
				// shows the failure toast and keeps the screen open.
				if (XmlDevice.getLabelResult(hashMap.get("Err")) != null
						&& XmlDevice.getLabelResult(hashMap.get("Err")).equals("00"))//00表示成功       
				{
					UiUtil.showToastTips(R.string.all_ctrl_success);
					backToPreActivity();
				} else {
					UiUtil.showToastTips(R.string.all_ctrl_fail);
				}
			}
			return false;
		}
	});

	private void backToPreActivity() {
		// The flag is set first so that later replies are dropped by m_handler.
		m_bIsActivityFinished = true;
		finish();
	}

	private void updateSpinner(List<StructScene> listScene) {
		SpinnerAdapter spinnerAdapter = new SpinnerAdapter(listScene);
		m_spinner.setAdapter(spinnerAdapter);
		m_spinner.setSelection(0);
		m_spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> parent, View view, int position, long arg3) {
			}

			@Override
			public void onNothingSelected(AdapterView<?> arg0) {

			}
		});
	}

	/**
	 * Builds a new row on each call and does not reuse the passed-in view.
	 */
	class SpinnerAdapter extends BaseAdapter {
		private List<StructScene> mListScene;

		public SpinnerAdapter(List<StructScene> listScene) {
			this.mListScene = listScene;
		}

		public int getCount() {
			return mListScene.size();
		}

		public Object getItem(int position) {
			// Returns the position, not the scene; saveEdit reads the scene from m_listDataScene
			// instead.
			return position;
		}

		public long getItemId(int position) {
			return position;
		}

		public View getView(int position, View view, ViewGroup parent) {
			LinearLayout layout = new LinearLayout(MaSceneSetTriggerActivity.this);
			layout.setOrientation(LinearLayout.HORIZONTAL);
			layout.setGravity(Gravity.CENTER_VERTICAL);

			ImageView imageView = new ImageView(MaSceneSetTriggerActivity.this);
			int type = mListScene.get(position).getScenceType();
			// A type at or past the icon count falls back to the first icon; with 4 icons, type 7
			// shows icon 0.
			if (type < m_arraySceneTypeIcons.length) {
				imageView.setImageResource(m_arraySceneTypeIcons[type]);
			} else {
				imageView.setImageResource(m_arraySceneTypeIcons[0]);
			}

			layout.addView(imageView);

			TextView textView = new TextView(MaSceneSetTriggerActivity.this);
			textView.setText(mListScene.get(position).getScenceName());
			textView.setPadding(4, 0, 0, 0);
			textView.setTextSize(18);
			textView.setTextColor(Color.parseColor("#999999"));

			layout.addView(textView);

			return layout;
		}
	}
}
