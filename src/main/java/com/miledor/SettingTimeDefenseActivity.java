/*
 * Lists the device's timed arm and disarm pairs and lets the user edit any pair or clear all of
 * them. GetDefense is requested page by page from Offset 0; processGetDefenseTime adds each page's
 * rows and asks for the next offset until the total is reached. Tapping a row runs the shared time
 * picker twice, first for the arm time and then for the disarm time, and sends SetDefense with
 * Pos, Def and Undef. The delete-all button, after confirmation, zeroes position 0. Each
 * SetDefense reply then zeroes the next position until the last row. Every request reuses
 * m_editMapLabel, and m_isSaving and m_delPosition track which reply is awaited.
 */
package com.miledor;

import android.content.Context;
import android.content.DialogInterface;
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
import android.widget.TextView;

import com.database.MsgDefined;
import com.miledor.adapter.AdapterXmlParam;
import com.miledor.struct.StructXmlParam;
import com.seldeto.manage.NetManageAll;
import com.belmemex.MaApplication;
import com.belmemex.MaBaseFragmentActivity;
import com.belmemex.R;
import com.tech.custom.CustomDialog;
import com.tech.custom.datetimepicker.time.RadialPickerLayout;
import com.tech.custom.datetimepicker.time.TimePickerDialog;
import com.tech.struct.StructDocument;
import com.tech.struct.StructMutilList;
import com.tech.struct.StructMuxList;
import com.tech.xml.XmlDevice;
import com.util.UiUtil;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;

/**
 * @Summary 定时布撤防
 */
public class SettingTimeDefenseActivity extends MaBaseFragmentActivity implements TimePickerDialog.OnTimeSetListener {
	private final String TAG = "SmartMonitor_" + getClass().getSimpleName();
	private Context m_context;
	private String m_strDid;// 设备ID
	private ListView m_lvSettingTimeDefense;// 设备信息ListView
	private Button m_btnSave;
	private AnimationDrawable m_animLoad;
	private ImageView m_ivLoadingView; // 获取数据时显示的图片，动画效果
	private boolean m_bIsDestroy = false;
	/**
	 * Cleared and refilled before every request. Each value is a descriptor, a "|", then the value
	 * itself.
	 */
	private HashMap<String, String> m_editMapLabel = new HashMap<>();
	private static String m_strSecondLabel = "Client";
	private static String m_strThirdLabelSet = "SetDefense";
	private static String m_strThirdLabelGet = "GetDefense";
	private List<StructXmlParam> m_listStructXmlParam;
	private AdapterXmlParam m_simpleTextAdapter;
	private TimePickerDialog m_timePickerDialog;
	/**
	 * Set to 1 by a row tap; onTimeSet moves it to 2 after the arm time is picked.
	 */
	private int mSelectTimeStep = 0;//1为定防时间 2为撤防时间
	private int mSelectPosition;//选中的position
	private String mUndefTime, mDefTime;
	public static final String TIMEPICKER_TAG = "timepicker";
	/**
	 * True while a SetDefense reply is awaited. onTimeSet sends nothing while it is set.
	 */
	private boolean m_isSaving = false;
	/**
	 * -1 until delete-all is confirmed; after that it holds the position whose zeroing was last
	 * sent.
	 */
	private int m_delPosition;
	/**
	 * Collects the raw maps of all pages received, together with the latest total and offset.
	 */
	private StructMuxList mMutlHashMapList = new StructMuxList();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Version type 1 reads the device id from the launching intent; any other version uses the
		// logged-in device id.
		if (MaApplication.getVersionType() == 1) {
			m_strDid = getIntent().getStringExtra("IT_DID");
		}else{
			m_strDid = MaApplication.getLoginDid();
		}
		setContentView(R.layout.activity_module_list_para);
		TextView tv_title = (TextView) findViewById(R.id.tv_title);
		tv_title.setText(getString(R.string.time_defensing)); // 定时布撤防
		m_lvSettingTimeDefense = (ListView) findViewById(R.id.lv_setting_system); //listView
		//use for loading progressbar.
		m_ivLoadingView = (ImageView)findViewById(R.id.loading_icon);
		m_ivLoadingView.setBackgroundResource(R.drawable.loading_anim);
		m_animLoad = (AnimationDrawable) m_ivLoadingView.getBackground();
		m_listStructXmlParam = new ArrayList<StructXmlParam>();
		m_simpleTextAdapter = new AdapterXmlParam(SettingTimeDefenseActivity.this,m_listStructXmlParam);
		m_lvSettingTimeDefense.setAdapter(m_simpleTextAdapter);
		m_lvSettingTimeDefense.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,int position, long id) {
					// Any row tap starts the two-step pick. The tapped position is remembered so
					// onTimeSet knows which entry to send and update.
					m_timePickerDialog.setHeadTitle(true, getString(R.string.time_defense));
					m_timePickerDialog.setVibrate(false);// 设置不震动
					m_timePickerDialog.setCloseOnSingleTapMinute(false);
					m_timePickerDialog.show(getSupportFragmentManager(),TIMEPICKER_TAG);
					mSelectTimeStep = 1;//1为定防时间
					mSelectPosition = position;
			}
		});
		findViewById(R.id.btn_back).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				NetManageAll.getSingleton().registerHandler(null);
				m_bIsActivityFinished = true;
				finish();
				overridePendingTransition(R.anim.slide_left_in,R.anim.slide_right_out);
			}
		});
		m_btnSave = (Button) findViewById(R.id.btn_save);
		// The save button is shown here and acts as a delete-all button behind a confirmation
		// dialog.
		m_btnSave.setVisibility(View.VISIBLE);
		m_btnSave.setText(getString(R.string.all_del));
		((Button)findViewById(R.id.btn_save)).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				showUserDialog(1);
			}
		});
		Calendar calendar = Calendar.getInstance();
		m_timePickerDialog = TimePickerDialog.newInstance(SettingTimeDefenseActivity.this,
						calendar.get(Calendar.HOUR_OF_DAY),
						calendar.get(Calendar.MINUTE),
						false,false);
		
		//进入界面默认是获取定防时间,Offset为0
		m_editMapLabel.clear();
		// Offset 0 asks for the first page. processGetDefenseTime clears the list only when a
		// reply has offset 0.
		m_editMapLabel.put("Offset", "S32,0,65535|" + 0);
		NetManageAll.getSingleton().ReqSimpleSet(m_handler, m_strDid, m_strSecondLabel, m_strThirdLabelGet, m_editMapLabel, new String[]{"Offset"});
		changeState(1);
		// No delete-all run is active at start.
		m_delPosition = -1;
	}
	/**
	 * @Summary 处理进度条变化
	 */
	private void changeState(int state){
		switch(state){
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

	/**
	 * @Summary 先选择定防时间，再选择撤防时间，然后发送给设备
	 * 时间格式：HH:mm:00
	 *
	 * @param view
	 * @param hourOfDay
	 * @param minute
	 */
	@Override
	public void onTimeSet(RadialPickerLayout view, int hourOfDay, int minute) {
		// Step 1 stores the arm time, then shows the same dialog again titled for the disarm time.
		if (mSelectTimeStep == 1) {
			mDefTime = String.format("%02d:%02d", hourOfDay, minute) + ":00";
			m_timePickerDialog.setHeadTitle(true, getString(R.string.time_undefense));
			m_timePickerDialog.show(getSupportFragmentManager(),TIMEPICKER_TAG);
			mSelectTimeStep++;
		} else if (mSelectTimeStep == 2){
			m_timePickerDialog.setHeadTitle(false, null);
			// For example, hour 7 and minute 30 become "07:30:00".
			mUndefTime = String.format("%02d:%02d", hourOfDay, minute) + ":00";
			// If a set is already pending, the picked times are dropped and neither the device nor
			// the list changes.
			if (!m_isSaving) {
				m_editMapLabel.clear();
				//位置
				m_editMapLabel.put("Pos", "S32,0,65535|" + mSelectPosition);
				//定防时间,占8位，00:00:00
				m_editMapLabel.put("Def", "TIM,8|" + mDefTime);
				//撤防时间,占8位，00:00:00
				m_editMapLabel.put("Undef", "TIM,8|" + mUndefTime);
				NetManageAll.getSingleton().ReqSimpleSet(m_handler, m_strDid, m_strSecondLabel, m_strThirdLabelSet, m_editMapLabel, new String[]{"Pos","Def","Undef"});
				changeState(1);
				m_isSaving = true;
				
				//将控件上面的内容修改
				m_listStructXmlParam.get(mSelectPosition).setContent(mDefTime);
				m_listStructXmlParam.get(mSelectPosition).setContent2(mUndefTime);
				m_simpleTextAdapter.notifyDataSetChanged();
			}
		}
	}

	@Override
	protected void onDestroy() {
		m_bIsDestroy = true;
		super.onDestroy();
	}

	private void processGetDefenseTime(StructDocument stDocument){
		StructMutilList structMutilList = XmlDevice.parseMultilList(stDocument.getDocument(),
				m_strSecondLabel, m_strThirdLabelGet);

		// A reply that does not parse is ignored, and no further page is requested.
		if (structMutilList == null) {
			return;
		}
		// Offset 0 marks the first page, so rows and raw maps from earlier loads are cleared;
		// later pages append.
		if (0 == (int)structMutilList.getOffset()) {
			m_listStructXmlParam.clear();
			mMutlHashMapList.getLabelData().clear();
		}
		for (int i=0; i<(int)structMutilList.getList().size(); i++) {
			HashMap<String, String> hashMap = (HashMap<String, String>) structMutilList.getList().get(i);
			StructXmlParam xmlParam = new StructXmlParam();
			// Type 20 rows carry two title and content pairs, one for the arm time and one for the
			// disarm time.
			xmlParam.setType(20);
			xmlParam.setTitle(getString(R.string.time_defense));
			if (hashMap.containsKey("Def") && null != hashMap.get("Def")) {
				xmlParam.setContent(hashMap.get("Def"));
				xmlParam.setXmlLabel("Def");
			}
			xmlParam.setTitle2(getString(R.string.time_undefense));
			if (hashMap.containsKey("Undef") && null != hashMap.get("Undef")) {
				xmlParam.setContent2(hashMap.get("Undef"));
				// When both entries are present, the label ends up as "Undef" because it is
				// written last.
				xmlParam.setXmlLabel("Undef");
			}
			m_listStructXmlParam.add(xmlParam);
		}
		mMutlHashMapList.getLabelData().addAll(structMutilList.getList());
		mMutlHashMapList.setTotal(structMutilList.getTotal());
		mMutlHashMapList.setOffset(structMutilList.getOffset());

		//当前拿到的List长度
		int mCurrentCount = structMutilList.getList().size() + structMutilList.getOffset();
		if (mCurrentCount < structMutilList.getTotal()) {
			//继续获取数据
			m_editMapLabel.clear();
			m_editMapLabel.put("Offset", "S32,0,65535|" + mCurrentCount);
			NetManageAll.getSingleton().ReqSimpleSet(m_handler, m_strDid, m_strSecondLabel, m_strThirdLabelGet, m_editMapLabel, new String[]{"Offset"});
		} else {
			// The adapter gets the full list only after the last page has arrived.
			m_simpleTextAdapter.updateData(m_listStructXmlParam);
		}
	}

	private Handler m_handler = new Handler(new Handler.Callback() {
		@Override
		public boolean handleMessage(Message msg) {
			Log.d(TAG, "m_handler 0x" + Integer.toHexString(msg.what));
			if (m_bIsDestroy) {
				return false;
			}
			switch (msg.what) {
			case MsgDefined.CMD_XML:
				changeState(0);
				StructDocument stDocument = (StructDocument) msg.obj;
				if (stDocument.getLabel() == null)
					break;
				Log.d(TAG, "stDocument.getLabel() = " + stDocument.getLabel());
				if (stDocument.getLabel().equals(m_strThirdLabelGet)){// 获取数据
					processGetDefenseTime(stDocument);
					// Any get reply also ends the saving state.
					m_isSaving = false;
				} else if (stDocument.getLabel().equals(m_strThirdLabelSet)) {// 设置数据
					// Each SetDefense reply during delete-all moves on to the next position while
					// there are rows left. With 3 rows, position 0 is sent on confirm, then 1,
					// then 2. The reply for 2 fails the test and ends the run with a toast.
					if (m_isSaving && m_delPosition != -1 && m_delPosition < m_listStructXmlParam.size() - 1) {//删除成功后，继续删除
						m_delPosition ++;
						m_editMapLabel.clear();
						//位置
						m_editMapLabel.put("Pos", "S32,0,65535|" + m_delPosition);
						//定防时间,占8位，00:00:00
						m_editMapLabel.put("Def", "TIM,8|" + "00:00:00");
						//撤防时间,占8位，00:00:00
						m_editMapLabel.put("Undef", "TIM,8|" + "00:00:00");
						NetManageAll.getSingleton().ReqSimpleSet(m_handler, m_strDid, m_strSecondLabel, m_strThirdLabelSet, m_editMapLabel, new String[]{"Pos","Def","Undef"});
						// The zeroed pair is shown in the row right after its request is sent.
						m_listStructXmlParam.get(m_delPosition).setContent("00:00:00");
						m_listStructXmlParam.get(m_delPosition).setContent2("00:00:00");
						m_isSaving = true;
						m_simpleTextAdapter.notifyDataSetChanged();
					} else {
						// Single edits, and the last step of delete-all, end here: saving stops
						// and the device's result is shown.
						m_isSaving = false;
						XmlDevice.showXmlResultToastTips(stDocument);
					}
				}
				break;
			case MsgDefined.CMD_TIME_OUT:
				changeState(0);
				// A timeout clears the saving flag, so later edits can be sent; no further
				// delete-all step is requested.
				m_isSaving = false;
				UiUtil.showToastTips(R.string.all_network_timeout);
				break;
			default:
				// Any other message is only logged.
				Log.e(TAG, "CMD = " + msg.what);
				break;
			}
			return false;
		}
	});

	/**
	 *
	 * @Summary 显示运行对话框
	 * @showUserDialog: type: 1:删除全部定时
	 */
	public void showUserDialog(int type)
	{
		CustomDialog.Builder builder = new CustomDialog.Builder(this);
		builder.setTitle(R.string.all_tips);
		//根据不同的请求类型，显示不同标题和内容
		if (type == 1) {
			builder.setMessage(getString(R.string.time_defense_delete_all));
			 // The negative button confirms: it sends zeroed times for position 0 and starts the
			 // chain that m_handler continues.
			 builder.setNegativeButton(R.string.all_decided, new DialogInterface.OnClickListener() {
			  public void onClick(DialogInterface dialog, int which) {
			    dialog.cancel();
			    m_delPosition = 0;
			    //位置
				  m_editMapLabel.clear();
				  m_editMapLabel.put("Pos", "S32,0,65535|" + m_delPosition);
				  //定防时间,占8位，00:00:00
				  m_editMapLabel.put("Def", "TIM,8|" + "00:00:00");
				  //撤防时间,占8位，00:00:00
				  m_editMapLabel.put("Undef", "TIM,8|" + "00:00:00");
				  NetManageAll.getSingleton().ReqSimpleSet(m_handler, m_strDid, m_strSecondLabel, m_strThirdLabelSet, m_editMapLabel, new String[]{"Pos","Def","Undef"});
				  m_isSaving = true;
				  // The request is sent even with an empty list; this check only guards the local
				  // row update.
				  if (m_delPosition < m_listStructXmlParam.size()) {
					  m_listStructXmlParam.get(m_delPosition).setContent("00:00:00");
					  m_listStructXmlParam.get(m_delPosition).setContent2("00:00:00");
				  }
				  m_simpleTextAdapter.notifyDataSetChanged();
			  }
			 });
			 // The positive button only closes the dialog, so nothing is sent.
			 builder.setPositiveButton(R.string.all_cancel, new DialogInterface.OnClickListener() {
			  public void onClick(DialogInterface dialog, int which) {
			    dialog.cancel();
			  }
			 });
		}

		CustomDialog dialog = builder.create();
		dialog.show();
	}

}
