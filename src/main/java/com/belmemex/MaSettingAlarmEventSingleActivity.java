/*
 * Edits the alarm settings of one event type, identified by the CID extra, and writes them back to
 * the local database. onCreate shows the type's name as the title and loads its enable flag and
 * start and end times by CID. These appear as three rows: an on/off switch, the start time and the
 * end time. Tapping a time row records its position in m_s32SelPos and opens the shared time
 * picker, and onTimeSet writes the picked time into the matching field and row. The save button
 * writes the row only when something changed, while the back button leaves without writing.
 */
package com.belmemex;

import android.app.ActivityManager;
import android.app.KeyguardManager;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.miledor.adapter.MaSimpleEditAdapter;
import com.miledor.struct.StructEditItem;
import com.database.AlarmDefined;
import com.database.MaDataBase;
import com.seldeto.manage.NetManageAll;
import com.tech.custom.datetimepicker.time.RadialPickerLayout;
import com.tech.custom.datetimepicker.time.TimePickerDialog;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

public class MaSettingAlarmEventSingleActivity extends MaBaseFragmentActivity implements TimePickerDialog.OnTimeSetListener{
	private final String TAG = "SmartMonitor_" + getClass().getSimpleName();

	private ListView m_listView;
	private MaSimpleEditAdapter mSimpleTextAdapter;
	private List<StructEditItem> mList;
    private TimePickerDialog m_timePickerDialog;
    private int m_s32SelPos;
    private Button m_btnSave;

    private String mStartTime = null;
    private String mEndTime = null;
    //保存是否做了修改
    private boolean m_isRefresh;
    /**
     * Holds the stored enable flag. It stays 0 when no row is found for the CID.
     */
    private int mEnableALarm = 0;
    //保存数据库
    private MaDataBase mDataBase;
    // CID
    private String m_cid = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
        m_isRefresh = false;
		setContentView(R.layout.activity_module_list_para);
        TextView view = (TextView)findViewById(R.id.tv_title);
        // 拿到CID
        Intent intent = this.getIntent();
        m_cid = intent.getStringExtra("CID");
        int stringId = 0;
        try {
            // The CID is mapped to its string resource in AlarmDefined.ALARM. If the lookup
            // throws, the title falls back to alarm_wrong, as in the list screen.
            stringId = AlarmDefined.ALARM.get(m_cid);
        } catch (Exception e) {
            e.printStackTrace();
            stringId = R.string.alarm_wrong;
            Log.d("TAG", "No this type strAlarmNum = " + m_cid);
        }
        view.setText(getString(stringId));

        //请求数据库
        mDataBase = new MaDataBase(this);
        mDataBase.selectAlarmEventSettingTable(MaDataBase.TABLE_ALARM_EVENT_SETTING);
        Cursor cursor = mDataBase.fetchAlarmEventSettingByCid(m_cid);
        // Only the first matching row is read. When none exists, both times stay null and the flag
        // stays 0, so the time rows start with no content.
        if (cursor != null && cursor.moveToNext()) {
            // 报警开启时间 格式 “14:03:00” 必须是这个格式
            mStartTime = cursor.getString((cursor.getColumnIndex(MaDataBase.KEY_ALARM_EVENT_START_TIME)));
            // 报警结束时间 格式 “19:23:59” 必须是这个格式
            mEndTime = cursor.getString((cursor.getColumnIndex(MaDataBase.KEY_ALARM_EVENT_END_TIME)));
            mEnableALarm = cursor.getInt((cursor.getColumnIndex(MaDataBase.KEY_ALARM_EVENT_ENABLE)));
        }
        // The cursor is closed right away, because its values are already copied into fields.
        if (cursor != null) {
            cursor.close();
        }

		m_listView = (ListView) findViewById(R.id.lv_setting_system);

		mList = new ArrayList<StructEditItem>();
        // 是否开启报警
		StructEditItem itemState = new StructEditItem(getString(R.string.setting_eavs_alarm), null, 2);
        // Values other than 0 and 1 leave the switch in StructEditItem's default state.
        if (mEnableALarm == 0) {
            itemState.setBtnEnable(false);
        } else if (mEnableALarm == 1) {
            itemState.setBtnEnable(true);
        }
        mList.add(itemState);
        // 开启时间
		StructEditItem itemOpen = new StructEditItem(getString(R.string.smart_switch_open), mStartTime, 1);
		mList.add(itemOpen);
        // 关闭时间
		StructEditItem itemClose = new StructEditItem(getString(R.string.smart_switch_close), mEndTime, 1);
		mList.add(itemClose);

		mSimpleTextAdapter = new MaSimpleEditAdapter(this, mList);
		m_listView.setAdapter(mSimpleTextAdapter);
		
		m_listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View itemView, int position, long id) {
				// Only the time rows open the picker. m_timePickerDialog is created in
				// initDateTimeSelect at the end of onCreate, which completes before any click
				// arrives. The position is stored on every tap so onTimeSet knows which field to
				// update.
				if (position == 1 || position == 2) {
                    m_timePickerDialog.setVibrate(false);
                    m_timePickerDialog.setCloseOnSingleTapMinute(false);
                    m_timePickerDialog.show(getSupportFragmentManager(), TIMEPICKER_TAG);
				}
                m_s32SelPos = position;
			}
		});
		
		findViewById(R.id.btn_back).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
                NetManageAll.getSingleton().registerHandler(null);
                m_bIsActivityFinished = true;
                MaSettingAlarmEventSingleActivity.this.finish();
                MaSettingAlarmEventSingleActivity.this.overridePendingTransition(R.anim.slide_left_in, R.anim.slide_right_out);
			}
		});

		m_btnSave = (Button) findViewById(R.id.btn_save);
        m_btnSave.setVisibility(View.VISIBLE);
		m_btnSave.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
                // The switch state is compared with the stored flag. Turning it on from a non-1
                // value, or off from 1, changes mEnableALarm and marks a change; for example,
                // stored 1 with the switch off gives mEnableALarm 0.
                boolean isPress = mList.get(0).isBtnEnable();
                if (isPress && mEnableALarm != 1) {
                    mEnableALarm = 1;
                    m_isRefresh = true;
                } else  if (!isPress && mEnableALarm == 1) {
                    mEnableALarm = 0;
                    m_isRefresh = true;
                }

                // The update by CID runs only if the switch changed or a time was picked. It
                // passes the flag, 0 as the second value, and both times.
                if(m_isRefresh) {
                    mDataBase.updateAlarmEventSettingData(mEnableALarm, 0, mStartTime, mEndTime, m_cid);
                }
                m_isRefresh = false;
                MaSettingAlarmEventSingleActivity.this.finish();
                MaSettingAlarmEventSingleActivity.this.overridePendingTransition(R.anim.slide_left_in, R.anim.slide_right_out);
			}
		});

		initDateTimeSelect();
	}

    /**
     * Creates the picker once, with the current hour and minute as its initial time rather than
     * the stored times. This activity is registered as the listener that receives onTimeSet.
     */
    private void initDateTimeSelect() {
        final Calendar calendar = Calendar.getInstance();
        // 时间选择
        m_timePickerDialog = TimePickerDialog.newInstance(MaSettingAlarmEventSingleActivity.this,
                calendar.get(Calendar.HOUR_OF_DAY),
                calendar.get(Calendar.MINUTE),
                false, false);
    }

    public final static String TIMEPICKER_TAG = "timepicker";
    @Override
    public void onTimeSet(RadialPickerLayout view, int hourOfDay, int minute) {
        // Start times get seconds 00 and end times get 59, so the window includes the whole end
        // minute. Picking 9 and 5 gives "09:05:00" as a start or "09:05:59" as an end, in the
        // HH:mm:ss form the table uses.
        if(m_s32SelPos == 1) {
            mStartTime =  String.format("%02d:%02d:00", hourOfDay, minute);
            mList.get(1).setContent(mStartTime);
            mSimpleTextAdapter.notifyDataSetChanged();
        } else if (m_s32SelPos == 2) {
            mEndTime =  String.format("%02d:%02d:59", hourOfDay, minute);
            mList.get(2).setContent(mEndTime);
            mSimpleTextAdapter.notifyDataSetChanged();
        }
        // Any picked time marks the screen as changed, so the next save writes the row even if the
        // value equals the stored one.
        m_isRefresh = true;
    }


    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    /**
     * 程序是否在前台运行
     */
    public boolean isAppOnForeground() {
        // Returns a list of application processes that are running on the
        // device
        ActivityManager activityManager = (ActivityManager) getApplicationContext()
                .getSystemService(Context.ACTIVITY_SERVICE);
        // Returns true only if a running process named exactly like this package reports
        // foreground importance. A null process list counts as not in the foreground.
        String packageName = getApplicationContext().getPackageName();
        List<ActivityManager.RunningAppProcessInfo> appProcesses = activityManager
                .getRunningAppProcesses();
        if (appProcesses == null)
            return false;
        for (ActivityManager.RunningAppProcessInfo appProcess : appProcesses) {
            // The name of the process that this object is associated with.
            if (appProcess.processName.equals(packageName)
                    && appProcess.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND) {
                return true;
            }
        }
        return false;
    }

    /** 判断锁屏 */
    public boolean isScreenLocked() {
        // 1.获得按键锁管理器
        KeyguardManager mKeyguardManager = (KeyguardManager) getSystemService(Context.KEYGUARD_SERVICE);
        // 2.Returns true if the keyguard is showing and is not compatible with
        // device policy controlled keyguard widget mode.
        return mKeyguardManager.inKeyguardRestrictedInputMode();
    }
}
