/*
 * Lists alarm event types stored in a local database table and lets the user open the settings of
 * one type. onCreate calls updataAdapter, which creates and seeds the table on first use and binds
 * all rows to the list through AdapterAlarmEventSetting. That adapter turns each stored CID into a
 * readable name via AlarmDefined.ALARM. Tapping a row reads the CID from the row's cursor and
 * passes it as the "CID" extra to MaSettingAlarmEventSingleActivity, which edits that row.
 */
package com.belmemex;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.SimpleCursorAdapter;
import android.widget.TextView;

import com.database.AlarmDefined;
import com.database.MaDataBase;
import com.seldeto.manage.NetManageAll;

public class MaSettingAlarmEventActivity extends MaBaseActivity{

    private MaDataBase m_database;
    private ListView m_listView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_module_list_para);
        setBaseTitle(R.string.alarm_type_settings);
        m_listView = (ListView) findViewById(R.id.lv_setting_system);
        m_database = new MaDataBase(this);
        // This call must come after m_listView is found, because updataAdapter sets the list's
        // adapter.
        updataAdapter();

        m_listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // 从当前行获得 Cid
                ListView listView = (ListView) parent;
                // With a cursor adapter, getItemAtPosition returns the adapter's cursor already
                // moved to the tapped row, so the CID column read next belongs to that row.
                Cursor cursor = (Cursor)listView.getItemAtPosition(position);
                String strCIDName = "";
                strCIDName = cursor.getString((cursor.getColumnIndex(MaDataBase.KEY_ALARM_EVENT_CID)));
                Intent intent = new Intent();
                // The key "CID" must match the key the single-event screen reads with
                // getStringExtra.
                intent.putExtra("CID", strCIDName);
                intent.setClass(MaSettingAlarmEventActivity.this, MaSettingAlarmEventSingleActivity.class);
                MaSettingAlarmEventActivity.this.startActivity(intent);
                MaSettingAlarmEventActivity.this.overridePendingTransition(R.anim.slide_right_in, R.anim.slide_left_out);
            }
        });

        findViewById(R.id.btn_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                NetManageAll.getSingleton().registerHandler(null);
                m_bIsActivityFinished = true;
                MaSettingAlarmEventActivity.this.finish();
                MaSettingAlarmEventActivity.this.overridePendingTransition(R.anim.slide_left_in, R.anim.slide_right_out);
            }
        });
    }

    /**
     * Selects the event settings table and makes sure it exists and is seeded. It then binds the
     * list to a new cursor over all rows of that table.
     */
    public void updataAdapter() {
        m_database.selectAlarmEventSettingTable(MaDataBase.TABLE_ALARM_EVENT_SETTING);
        // Check table exit ,if not create !!!
        if (!m_database.isTableExist(MaDataBase.TABLE_ALARM_EVENT_SETTING)) {
            // On first use the table is created, and one row is inserted per entry of the
            // AlarmEventCidArray resource. Each row gets the values 1 and Integer.MAX_VALUE and
            // the full-day window 00:00:00 to 23:59:59, so a three-entry array gives three rows.
            // Null entries are skipped.
            m_database.createTable();
            String[] s_array = getResources().getStringArray(R.array.AlarmEventCidArray) ;
            for (int cid = 0; cid < s_array.length; cid++) {
                if (s_array[cid] != null) {
                    m_database.insertAlarmEventSettingData(s_array[cid],
                            1,
                            Integer.MAX_VALUE,
                            "00:00:00",
                            "23:59:59");
                }
            }
        }

        Cursor cursor = m_database.fetchAllAlarmEventSettingData();
        if (cursor != null && cursor.getCount() >= 0) {
            // The CID column is bound to the tv_title view of each item_ma_simple_list row.
            // bindView below sets that view's text itself.
            String[] from = new String[] { MaDataBase.KEY_ALARM_EVENT_CID };
            int[] to = new int[] { R.id.tv_title };
            AdapterAlarmEventSetting adapter = new AdapterAlarmEventSetting(
                    MaSettingAlarmEventActivity.this, R.layout.item_ma_simple_list, cursor, from, to);
            m_listView.setAdapter(adapter);
        }
    }

    /**
     * Cursor adapter that shows each row's CID as a localized alarm name instead of the raw code.
     */
    public class AdapterAlarmEventSetting extends SimpleCursorAdapter {
        private static final String TAG = "Eavs_CmsAdapter";
        private LayoutInflater m_inflater;
        /**
         * m_layout, m_from and m_to keep the constructor arguments so bindView can find the CID
         * column and its target view.
         */
        private int m_layout;
        private String[] m_from;
        private int[] m_to;

        public AdapterAlarmEventSetting(Context context, int layout,
                                        Cursor cursor, String[] from, int[] to) {
            super(context, layout, cursor, from, to);
            m_from = from;
            m_layout = layout;
            m_to = to;
        }

        /**
         * Reads the CID from the column named m_from[0] and looks up its string resource in
         * AlarmDefined.ALARM. It then sets that text on the view with id m_to[0].
         */
        @Override
        public void bindView(View convertView, Context context, Cursor cursor) {

            LinearLayout linearLayout = null;
            if (convertView == null) {
                linearLayout = (LinearLayout) m_inflater.inflate(m_layout, null);
            } else {
                linearLayout = (LinearLayout) convertView;
            }

            // 当前单行的内容
            String strAlarmNum = null;
            int stringId = 0;
            strAlarmNum = cursor.getString(cursor.getColumnIndex(m_from[0]));
            TextView textView = (TextView) linearLayout.findViewById(m_to[0]);
            // If the lookup throws, the row falls back to the alarm_wrong string and the CID is
            // logged, so one unknown code does not stop the list from drawing.
            try {
                stringId = AlarmDefined.ALARM.get(strAlarmNum);
            } catch (Exception e) {
                e.printStackTrace();
                stringId = R.string.alarm_wrong;
                Log.d("TAG", "No this type strAlarmNum = " + strAlarmNum);
            }
            textView.setText(getString(stringId));
        }
    }
}
