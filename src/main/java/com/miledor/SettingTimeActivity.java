/*
 * Shows the device clock value in a one-list screen and lets the user replace it by picking a date
 * and then a time. On creation a GetMcuTime request is sent under the Client label, and its reply
 * reaches m_handler. A successful reply fills m_mapLabel and the list and turns on editing. After
 * that, tapping a row opens the date picker; onDateSet stores a date prefix and opens the time
 * picker. onTimeSet then joins both parts and sends SetMcuTime with the whole map. The order
 * matters: onTimeSet needs m_mapLabel from the get reply and m_selectDate from onDateSet.
 */
package com.miledor;

import android.content.Context;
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
import com.tech.custom.datetimepicker.date.DatePickerDialog;
import com.tech.custom.datetimepicker.time.RadialPickerLayout;
import com.tech.custom.datetimepicker.time.TimePickerDialog;
import com.tech.struct.StructDocument;
import com.tech.xml.XmlDevice;
import com.util.UiUtil;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;

/**
 *
 * @Summary 设备对时界面<br/>
 *          先选择日期，再选择时间，然后把时间发送给设备
 */

public class SettingTimeActivity extends MaBaseFragmentActivity implements DatePickerDialog.OnDateSetListener, TimePickerDialog.OnTimeSetListener {

	private final String TAG = "SmartMonitor_" + getClass().getSimpleName();
	private Context m_context;
	private String m_strDid;// 设备ID
	private ListView m_lvSettingTimeServer;// listView对象
	private Button m_btnSave;
	private List<StructXmlParam> m_listStructXmlParam = null;
	private AdapterXmlParam m_adapterSetting;// listView适配器
	/**
	 * Stays false until a get reply with result "00" arrives, so row taps before then do nothing.
	 */
	private boolean m_bIsEdit = false;
	private AnimationDrawable m_animLoad;
	private ImageView m_ivLoadingView; // 获取数据时显示的图片，动画效果
	private boolean m_bIsDestroy = false;
	private static String m_strSecondLabel = "Client";
	private static String m_strThirdLabelSet = "SetMcuTime";
	private static String m_strThirdLabelGet = "GetMcuTime";
	private String[] m_arrayLabel;
	private String[] m_arrayOption;
	/**
	 * Holds the date prefix "yyyy.MM.dd." written by onDateSet, ready to have the time appended in
	 * onTimeSet.
	 */
	private String m_selectDate;
	private DatePickerDialog m_datePickerDialog;
	private TimePickerDialog m_timePickerDialog;
	public static final String DATEPICKER_TAG = "datepicker";
	public static final String TIMEPICKER_TAG = "timepicker";
	/**
	 * Null until the first successful parse. The same map is later edited in place and sent back
	 * whole as the set request.
	 */
	private HashMap<String, String> m_mapLabel; // 存放XML标签键值存放集合,编辑时用于存放编辑内容

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		m_context = this;
		// Version type 1 reads the device id from the launching intent; any other version uses the
		// logged-in device id.
		if (MaApplication.getVersionType() == 1) {
			m_strDid = getIntent().getStringExtra("IT_DID");
		} else {
			m_strDid = MaApplication.getLoginDid();
		}
		setContentView(R.layout.activity_module_list_para);
		TextView tv_title = (TextView) findViewById(R.id.tv_title);
		String time = getString(R.string.setting_time);// 对时
		tv_title.setText(time);
		//use for loading progressbar.
		m_ivLoadingView = (ImageView)findViewById(R.id.loading_icon);
		m_ivLoadingView.setBackgroundResource(R.drawable.loading_anim);
		m_animLoad = (AnimationDrawable) m_ivLoadingView.getBackground();
		// m_arrayOption and m_arrayLabel are read by the same index in m_handler, so the two
		// resource arrays must match in length and order.
		m_arrayOption = getResources().getStringArray(R.array.GetTimeOption);
		m_arrayLabel = getResources().getStringArray(R.array.GetTimeSettingLabel);
		m_listStructXmlParam = new ArrayList<StructXmlParam>();
		m_lvSettingTimeServer = (ListView) findViewById(R.id.lv_setting_system);
		m_adapterSetting = new AdapterXmlParam(SettingTimeActivity.this,m_listStructXmlParam);
		m_lvSettingTimeServer.setAdapter(m_adapterSetting);
		m_lvSettingTimeServer.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,int position, long id) {
				// Only rows of type 15 open the picker, and only once editing is on. The date
				// picker is shown first; the time picker follows from onDateSet.
				if (true == m_bIsEdit&& 15 == m_listStructXmlParam.get(position).getType()) {
					m_datePickerDialog.setVibrate(false);// 设置不震动
					m_datePickerDialog.setYearRange(2000, 2099);
					m_datePickerDialog.setCloseOnSingleTapDay(false);
					m_datePickerDialog.show(getSupportFragmentManager(),DATEPICKER_TAG);
				}
			}
		});
		findViewById(R.id.btn_back).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Clears the handler registered with the network manager before finishing, so
				// later replies have nowhere to go.
				NetManageAll.getSingleton().registerHandler(null);
				m_bIsActivityFinished = true;
				finish();
				overridePendingTransition(R.anim.slide_left_in,R.anim.slide_right_out);
			}
		});
		m_btnSave = (Button) findViewById(R.id.btn_save);
		m_btnSave.setVisibility(View.INVISIBLE);
		Calendar calendar = Calendar.getInstance();
		// Both pickers are built once, starting at the current date and time, and the same
		// instances are reused on every show.
		m_datePickerDialog = DatePickerDialog.newInstance(SettingTimeActivity.this,
						calendar.get(Calendar.YEAR),
						calendar.get(Calendar.MONTH), 
						calendar.get(Calendar.DAY_OF_MONTH),
						false);
		m_timePickerDialog = TimePickerDialog.newInstance(SettingTimeActivity.this,
						calendar.get(Calendar.HOUR_OF_DAY),
						calendar.get(Calendar.MINUTE),
						false,false);

		HashMap<String, String> tmp = new HashMap<String, String>();
		// Sends an empty parameter map, so this request only reads. The reply or timeout comes
		// back through m_handler, and the spinner runs until then.
		NetManageAll.getSingleton().ReqSimpleSet(m_handler, m_strDid,m_strSecondLabel, m_strThirdLabelGet, tmp,R.array.GetTimeSettingLabel);
		changeState(1);//loading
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
	 * @Summary 选择时间后，与已选日期组合并发送给设备
	 * 时间格式：yyyy.MM.dd.HH.mm.00
	 *
	 * @param view
	 * @param hourOfDay
	 * @param minute
	 */
	@Override
	public void onTimeSet(RadialPickerLayout view, int hourOfDay, int minute) {
		// m_selectDate already ends with a dot, so only the time is appended; for example, hour 9
		// and minute 5 add "09.05.00".
		String strTime = String.format(m_selectDate+"%02d.%02d.00", hourOfDay, minute);
		// Keeps the text before the first "|" of the first row's value and replaces whatever
		// follows it with the new time.
		String[] str = m_listStructXmlParam.get(0).getXmlVal().split("\\|");
		// If no get reply has been parsed yet, m_mapLabel is null and nothing is changed or sent.
		if(str.length >= 1 && null != m_mapLabel ){
			m_listStructXmlParam.get(0).setXmlVal(str[0] + "|" + strTime);
			//将选择的内容保存到集合中，并发送给设备
			m_mapLabel.put(m_arrayLabel[0],str[0] + "|" + strTime);
			m_adapterSetting.notifyDataSetChanged();
			NetManageAll.getSingleton().ReqSimpleSet(m_handler, m_strDid,m_strSecondLabel, m_strThirdLabelSet,m_mapLabel, m_arrayLabel);
			changeState(1);
		}
	}
	@Override
	public void onDateSet(DatePickerDialog dialog, int year, int monthOfYear, int dayOfMonth) {
		// monthOfYear counts from zero, so 1 is added; monthOfYear 0 becomes "01".
		m_selectDate = String.format("%04d.%02d.%02d.", year, monthOfYear + 1, dayOfMonth);
		m_timePickerDialog.setVibrate(false);// 设置不震动
		m_timePickerDialog.setCloseOnSingleTapMinute(false);
		m_timePickerDialog.show(getSupportFragmentManager(), TIMEPICKER_TAG);
	}
	private Handler m_handler = new Handler(new Handler.Callback() {
		@Override
		public boolean handleMessage(Message msg) {
			Log.d(TAG, "m_handler 0x" + Integer.toHexString(msg.what));
			// After onDestroy, late network replies are dropped so the views are not touched.
			if (m_bIsDestroy) {
				return false;
			}
			switch (msg.what) {
			case MsgDefined.CMD_XML:
				changeState(0);
				StructDocument stDocument = (StructDocument) msg.obj;
				if (stDocument.getLabel() == null)
					break;
				if (stDocument.getLabel().equals(m_strThirdLabelGet)){// 获取数据
					m_mapLabel = XmlDevice.parseThird(stDocument.getDocument());
					// The parsed map is accepted only when the result of its Err entry is "00";
					// otherwise the list and edit flag stay as they were.
					if(null != XmlDevice.getLabelResult(m_mapLabel.get("Err")) 
							&& XmlDevice.getLabelResult(m_mapLabel.get("Err")).equals("00")){
						m_listStructXmlParam.clear();
						for (int i = 0; i < m_arrayLabel.length; i++) {
							// Labels missing from the reply, or mapped to null, produce no row, so
							// the list can be shorter than m_arrayLabel.
							if (m_mapLabel.containsKey(m_arrayLabel[i])&& null != m_mapLabel.get(m_arrayLabel[i])) {
								StructXmlParam param = new StructXmlParam();
								param.setXmlVal(m_mapLabel.get(m_arrayLabel[i]));
								param.setXmlOptionName(m_arrayOption[i]);
								param.setXmlLabel(m_arrayLabel[i]);
								m_listStructXmlParam.add(param);
							}
						}
						m_adapterSetting.notifyDataSetChanged();
						m_bIsEdit = true;
					}
				} else if (stDocument.getLabel().equals(m_strThirdLabelSet)) {// 设置时间
					// The list was already updated in onTimeSet, so the set reply only shows its
					// result as a toast.
					XmlDevice.showXmlResultToastTips(stDocument);
				}
				break;
			// A timeout stops the spinner and shows a toast; editing state is left unchanged.
			case MsgDefined.CMD_TIME_OUT:
				changeState(0);
				UiUtil.showToastTips(R.string.all_network_timeout);
				break;
			}
			return false;
		}
	});
	@Override
	protected void onDestroy() {
		// The flag is set before super.onDestroy so m_handler sees it for any message that arrives
		// afterwards.
		m_bIsDestroy = true;
		super.onDestroy();
	}
}
