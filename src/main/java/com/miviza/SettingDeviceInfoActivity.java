/*
 * Shows a five-row settings menu for one device and either opens a sub-screen or runs a software
 * update check. onCreate builds the rows and works out the device id. The row click listener
 * passes that id to each sub-screen, and the fifth row calls checkUpdate, which sends a
 * CheckUpdate request through the shared network manager with m_handler as the reply target. The
 * handler stops the loading animation on a timeout or a reply. For a CheckUpdate reply it opens a
 * dialog whose confirm button calls reqUpdate to send the Update request.
 */
package com.miviza;

import android.content.Context;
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
import android.widget.LinearLayout;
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
import com.util.UiUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

/**
 * 设备信息设置
 * */
public class SettingDeviceInfoActivity extends MaBaseActivity {
	/**
	 * Comes from the IT_DID intent extra when the version type is 1, otherwise from the login did;
	 * it is passed to every sub-screen and sent with every request.
	 */
	private String m_strDid = null;	//设备DID

	private Context m_context;
	/**
	 * Stays true for about 2 seconds after an update check is sent, so taps in that window do
	 * nothing; the timer thread sets it back to false.
	 */
	private boolean m_bIsSetting = false;
	private ListView m_lvSetting;
	private List<StructEditItem> m_listStructXmlParam;
	private MaSimpleEditAdapter m_simpleTextAdapter;

	/**
	 * Request parameter map, cleared before each request so the request always carries an empty
	 * map.
	 */
	private HashMap<String, String> m_editMapLabel;

	private LinearLayout m_llLoadingFrameAnim;
	private AnimationDrawable m_frameAnim;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		getWindow().addFlags(WindowManager.LayoutParams.
				FLAG_TRANSLUCENT_STATUS);

		m_editMapLabel = new HashMap<String, String>();

		setContentView(R.layout.activity_module_list_para);
		TextView tvTitle = (TextView) this.findViewById(R.id.tv_title_public);
		tvTitle.setText(getString(R.string.setting_info));
		m_lvSetting = (ListView)findViewById(R.id.lv_setting_system);
		dismissView(R.id.btn_menu);

		m_listStructXmlParam = new ArrayList<StructEditItem>();
		// Row order must match the positions handled in mItemClickListener: 0 name, 1 admin
		// password, 2 hard disk, 3 device info, 4 update check; all rows share type 7 and a null
		// value.
		m_listStructXmlParam.add(new StructEditItem(getString(R.string.set_dev_name), null, 7));
		m_listStructXmlParam.add(new StructEditItem(getString(R.string.set_admin_pwd), null, 7));
		m_listStructXmlParam.add(new StructEditItem(getString(R.string.set_harddisk), null, 7));
		m_listStructXmlParam.add(new StructEditItem(getString(R.string.setting_info), null, 7));
		m_listStructXmlParam.add(new StructEditItem(getString(R.string.update_check), null, 7));

		m_simpleTextAdapter = new MaSimpleEditAdapter(this, m_listStructXmlParam);
		m_lvSetting.setAdapter(m_simpleTextAdapter);

		m_lvSetting.setOnItemClickListener(mItemClickListener);

		findViewById(R.id.btn_back).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Clears the registered handler and sets the finished flag that m_handler checks,
				// so replies arriving after this are ignored.
				NetManageAll.getSingleton().registerHandler(null);
				m_bIsActivityFinished = true;
				SettingDeviceInfoActivity.this.finish();
				overridePendingTransition(R.anim.slide_left_in, R.anim.slide_right_out);
			}
		});
		m_context = this;

		Intent intent = getIntent();
		// Version type 1 reads the id from the caller's intent; any other type uses the logged-in
		// device.
		if (MaApplication.getVersionType() == 1) {
			m_strDid = intent.getStringExtra("IT_DID");
		} else {
			m_strDid = MaApplication.getLoginDid();
		}

		// 加载动画
		m_llLoadingFrameAnim = (LinearLayout) findViewById(R.id.ll_frame_anim);
		ImageView iv = (ImageView) findViewById(R.id.iv_frame);

		// Two frames of 120 ms each, looping because oneShot is false; it is attached as the image
		// background but only runs after startLoadingAnim.
		m_frameAnim = new AnimationDrawable();
		m_frameAnim.addFrame(this.getResources().getDrawable(R.drawable.wb_loading_frame1), 120);
		m_frameAnim.addFrame(this.getResources().getDrawable(R.drawable.wb_loading_frame2), 120);
		m_frameAnim.setOneShot(false);

		iv.setBackgroundDrawable(m_frameAnim);
		iv.setVisibility(View.VISIBLE);
	}

	//用于控制动画的开启
	protected void startLoadingAnim(){
		// The isRunning check makes repeated starts harmless, and the layout is shown only when
		// the animation actually starts.
		if (m_frameAnim != null && !m_frameAnim.isRunning()) {
			m_frameAnim.start();
			m_llLoadingFrameAnim.setVisibility(View.VISIBLE);

		}
	}

	//用于控制动画的关闭
	protected void stopLoadingAnim(){
		// Stopping also hides the layout, so a timeout, a reply or onStop all remove the loading
		// view.
		if (m_frameAnim != null && m_frameAnim.isRunning()) {
			m_frameAnim.stop();
			m_llLoadingFrameAnim.setVisibility(View.GONE);
		}
	}


	private AdapterView.OnItemClickListener mItemClickListener = new AdapterView.OnItemClickListener(){
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			// Every sub-screen receives the device id under IT_DID; the update row builds the
			// intent but does not use it.
			Intent intent = new Intent();
			intent.putExtra("IT_DID", m_strDid);
			switch (position) {
				case 0: //修改设备名称
					intent.setClass(m_context, SettingDevNameActivity.class);
					startActivity(intent);
					overridePendingTransition(R.anim.slide_right_in, R.anim.slide_left_out);
					break;
				case 1: //修改设备密码
					intent.setClass(m_context, SettingAdminPwdActivity.class);
					startActivity(intent);
					overridePendingTransition(R.anim.slide_right_in, R.anim.slide_left_out);
					break;
				case 2: //进入硬盘界面
					intent.setClass(m_context, SettingHddActivity.class);
					startActivity(intent);
					overridePendingTransition(R.anim.slide_right_in, R.anim.slide_left_out);
					break;
				case 3: // 进入设备信息界面
					intent.setClass(m_context, MaDeviceInfoActivity.class);
					startActivity(intent);
					overridePendingTransition(R.anim.slide_right_in, R.anim.slide_left_out);
					break;
				case 4: //软件升级
					checkUpdate();
					break;
			}
		}
	};

	// 检查更新，2秒内不重复请求
	private void checkUpdate(){
		// Example: a tap at 0 s sends a check and sets the flag, a tap at 1 s is ignored, the
		// timer clears the flag at 2 s, and the next tap sends again. Timer(true) runs on a daemon
		// thread, so it does not keep the process alive.
		if(!m_bIsSetting){

			Timer timer = new Timer(true);
			TimerTask task = new TimerTask(){
				@Override
				public void run() {
					m_bIsSetting = false;
				}
			};
			timer.schedule(task, 2000);

			if (m_editMapLabel != null) {
				m_editMapLabel.clear();
				// Sends CheckUpdate under Client and asks for the Update label; the reply comes
				// back to m_handler as CMD_XML labelled CheckUpdate.
				NetManageAll.getSingleton().ReqSimpleSet(
					m_handler, m_strDid, "Client", "CheckUpdate",
					m_editMapLabel, new String []{"Update"});
				startLoadingAnim();
			}
			m_bIsSetting = true;
		}
	}

	@Override
	protected void onStop() {
		super.onStop();
		// Stops the animation when the screen leaves view, so it does not keep running in the
		// background.
		stopLoadingAnim();
	}

	// 软件升级
	private void reqUpdate(){
		if (m_editMapLabel != null) {
			m_editMapLabel.clear();
			// Sends Update with no label list; the reply, labelled Update, is shown as a toast by
			// showXmlResultToastTips.
			NetManageAll.getSingleton().ReqSimpleSet(
					m_handler, m_strDid, "Client", "Update",
					m_editMapLabel, null);
			startLoadingAnim();
		}
	}

	private Handler m_handler = new Handler(new Handler.Callback(){
		@Override
		public boolean handleMessage(Message msg) {
			// Messages are dropped once back has been pressed, so no toast or dialog appears after
			// the screen closes.
			if (!m_bIsActivityFinished) {
				switch (msg.what) {
					case MsgDefined.CMD_TIME_OUT: {
						stopLoadingAnim();
						UiUtil.showToastTips(R.string.all_network_timeout);
					}
					break;

					case MsgDefined.CMD_XML:
						StructDocument response = (StructDocument)(msg.obj);
						// A missing reply or label stops the loading animation and returns
						// without showing a result.
						if (response == null || response.getLabel() == null) {
							stopLoadingAnim();
							return false;
						}

						stopLoadingAnim();
						if (response.getLabel().equals("CheckUpdate")) {
							HashMap<String, String> m_mapLabel = XmlDevice.parseThird(response.getDocument());
							// A result of T means an update is available; any other value, or a
							// missing Update label, shows the no-update dialog.
							if ((XmlDevice.getLabelResult(m_mapLabel.get("Update")) != null) && XmlDevice.getLabelResult(m_mapLabel.get("Update")).equals("T")) {
								showUpdateDialog(true);
							}else {
								showUpdateDialog(false);
							}
						} else if (response.getLabel().equals("Update")) {
							XmlDevice.showXmlResultToastTips(response);
						}
						break;
				}
			}
			return false;
		}
	});

	public void showUpdateDialog(boolean bFlag){
		CustomDialog.Builder builder = new CustomDialog.Builder(this);
		builder.setTitle(R.string.all_tips);
		// When an update exists, the confirm button is set as the negative button and calls
		// reqUpdate, and cancel only closes the dialog; otherwise the dialog has a single OK
		// button.
		if (bFlag) {
			builder.setMessage(getString(R.string.soft_update_info));
			builder.setNegativeButton(R.string.all_sure, new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					dialog.cancel();
					// 更新软件
					reqUpdate();
				}
			});
			builder.setPositiveButton(R.string.all_cancel, new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					dialog.cancel();
				}
			});
		} else {
			builder.setMessage(getString(R.string.soft_update_no));
			builder.setPositiveButton(R.string.all_sure, new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					dialog.cancel();
				}
			});
		}

		builder.create().show();
	}
}
