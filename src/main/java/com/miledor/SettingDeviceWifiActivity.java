/*
 * Fetches a device's Wi-Fi client parameters over the network, shows them as an editable list, and
 * sends edited values back to the device. onCreate sends a GetWiFiPara request through
 * NetManageAll with m_handler as the reply target. The handler parses the reply into m_mapLabel,
 * seeds m_mapLabelSave and builds the rows in m_listStructXmlParam. Row taps and adapter callbacks
 * open editor activities or change values, and their results are written into both maps and the
 * rows. Save merges untouched values into m_mapLabelSave and sends SetWiFiPara, whose reply only
 * produces a toast.
 */
package com.miledor;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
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
import com.belmemex.MaBaseActivity;
import com.belmemex.R;
import com.tech.custom.CallBackListener;
import com.tech.struct.StructDocument;
import com.tech.util.LogUtil;
import com.tech.xml.XmlDevice;
import com.util.UiUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class SettingDeviceWifiActivity extends MaBaseActivity{

    private final String TAG = "SmartMonitor_" + this.getClass().getSimpleName();
    private Button m_btnSave;
    private ListView m_lvSettingCenter;
    private AdapterXmlParam m_adapterSetting;
    private List<StructXmlParam> m_listStructXmlParam;
    private String m_strDid;
    /**
     * Label-to-value map from the last successful-looking Get reply, holding the values shown on
     * screen; it stays null until the first reply arrives, and the Save click checks for that.
     */
    private HashMap<String,String> m_mapLabel;
    /**
     * Label-to-value map sent on save; editors may store a PARA_SAVE form here that differs from
     * the displayed value kept in m_mapLabel.
     */
    private HashMap<String,String> m_mapLabelSave = new HashMap<>();
    private ImageView m_ivLoadingView;
    private AnimationDrawable m_animLoad;
    private WifiManager m_WifiManager;
    private static String m_strSecondLabel = "Client";
    private static String m_strThirdLabelGet = "GetWiFiPara";
    private static String m_strThirdLabelSet = "SetWiFiPara";
    /**
     * Parallel to m_arrayLabel: m_arrayOption[i] is the display name for m_arrayLabel[i], so both
     * resource arrays must have the same length or row building indexes out of bounds.
     */
    private String[] m_arrayOption;
    private String[] m_arrayLabel;
    /**
     * Stays false until a Get reply with Err "00", so row taps are ignored before valid data
     * exists.
     */
    private boolean m_bIsEdit = false;
    /**
     * Empty map passed with the Get request, which carries no values.
     */
    private HashMap<String, String> m_editMapLabel = new HashMap<>();
    private List<String> m_arrayDisplayDhcpLabel;

    /**
     * Row edits use the row position as their request code, so this value must not equal any row
     * position or onActivityResult takes the Wi-Fi-pick branch.
     */
    private static final int ACT_SELECT_WIFI = 99;
    private List<ScanResult> m_localList;
    private String[] m_ssidArray;

    private Context m_context;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);//设置沉浸模式

        m_context = this;

        Intent intent = getIntent();
        // Version type 1 takes the device id from the launching intent; every other type uses the
        // logged-in device id.
        if( MaApplication.getVersionType() == 1){
            m_strDid = intent.getStringExtra("IT_DID");
        }
        else{
            m_strDid = MaApplication.getLoginDid();
        }
        setContentView(R.layout.activity_module_list_para);

        TextView tvTitle = (TextView)findViewById(R.id.tv_title_public);

        tvTitle.setText(getString(R.string.setting_wifi));

        changeToSave();

        m_ivLoadingView = (ImageView)findViewById(R.id.loading_icon);
        m_ivLoadingView.setBackgroundResource(R.drawable.loading_anim);
        m_animLoad = (AnimationDrawable) m_ivLoadingView.getBackground();


        m_arrayOption = getResources().getStringArray(R.array.GetWifiParaOption);
        m_arrayLabel = getResources().getStringArray(R.array.GetWiFiParamLabel);

        m_mapLabelSave.clear();
        m_listStructXmlParam = new ArrayList<>();


        m_lvSettingCenter = (ListView)findViewById(R.id.lv_setting_system);
        m_adapterSetting = new AdapterXmlParam(this, m_listStructXmlParam);
        m_lvSettingCenter.setAdapter(m_adapterSetting);
        m_lvSettingCenter.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Types 31 (set on the Ssid row) and 1 open a text editor, type 30 an enumeration
                // picker; both pass the row position as request code so onActivityResult writes
                // the result back to that same row.
                if (m_bIsEdit) {
                    //Ssid编辑
                    if (m_listStructXmlParam.get(position).getType() == 31
                            || m_listStructXmlParam.get(position).getType() == 1) {
                        Intent intent = new Intent();
                        intent.putExtra("TITLE", m_listStructXmlParam.get(position).getXmlOptionName());
                        intent.putExtra("PARA", m_listStructXmlParam.get(position).getXmlVal());
                        intent.setClass(m_context, MaEditParaActivity.class);
                        startActivityForResult(intent, position);
                    } else if (m_listStructXmlParam.get(position).getType() == 30) {
                        Intent intent = new Intent();
                        intent.putExtra("POSITION", position);
                        intent.putExtra("TITLE", m_listStructXmlParam.get(position).getXmlOptionName());
                        intent.putExtra("PARA", m_listStructXmlParam.get(position).getXmlVal());
                        intent.setClass(m_context, SimpleEnuActivity.class);
                        startActivityForResult(intent, position);
                    }

                }
            }
        });

        // nMagic selects the event kind and nCommand is the row index it concerns.
        m_adapterSetting.setCallBackListener(new CallBackListener() {
            @Override
            public void onVideoCallBack(int nMagic, int nCommand, String strData) {

                switch (nMagic) {
                    // An inline value change is stored in both maps, then the rows are rebuilt:
                    // "BOL|T" shows only Ssid, Pwd, AuthMode and Dhcp, any other value shows every
                    // label. Any row's change triggers this rebuild, not only Dhcp's.
                    case 0:
                        if( strData != null) {
                            m_mapLabel.put(m_listStructXmlParam.get(nCommand).getXmlLabel(), strData);
                            m_mapLabelSave.put(m_listStructXmlParam.get(nCommand).getXmlLabel(), strData);
                            if (strData.equals("BOL|T")) {
                                displaySpecialItem(false);
                            } else {
                                displaySpecialItem(true);
                            }
                        }
                        break;
                    case 4:
                       // Only row 0's action opens the Wi-Fi list, passing the current value and
                       // device id; the choice returns under ACT_SELECT_WIFI.
                       if( nCommand ==0 ) {
                           Intent intent = new Intent();
                           intent.putExtra("PARA", m_listStructXmlParam.get(nCommand).getXmlVal());
                           intent.putExtra("IT_DID", m_strDid);
                           intent.setClass(m_context, MaGetWifiListActivity.class);
                           startActivityForResult(intent, ACT_SELECT_WIFI);
                       }
                        break;
                }

            }
        });

        m_btnSave = (Button)findViewById(R.id.btn_menu);
        // Kept hidden until the first reply so nothing can be saved before data loads.
        m_btnSave.setVisibility(View.INVISIBLE);
        m_btnSave.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Before any Get reply m_mapLabel is null and the click does nothing.
                if( m_mapLabel != null ) {

                    // Labels the user did not touch get the current value from m_mapLabel, so the
                    // request carries every label; a label with a value already in m_mapLabelSave
                    // keeps it. If only Pwd was edited, Pwd comes from the save map and the rest
                    // from m_mapLabel.
                    for (int i = 0; i < m_arrayLabel.length; i++) {
                        if( !m_mapLabelSave.containsKey(m_arrayLabel[i])){
                            m_mapLabelSave.put(m_arrayLabel[i], m_mapLabel.get(m_arrayLabel[i]));
                        }
                    }

                    NetManageAll.getSingleton().ReqSimpleSet(m_handler, m_strDid, m_strSecondLabel, m_strThirdLabelSet, m_mapLabelSave, m_arrayLabel);
                    // Hides Save and starts the spinner until the Set reply or a timeout arrives.
                    changeState(1);
                }
            }
        });


        findViewById(R.id.btn_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Unregistering the handler and setting the finished flag makes late replies be
                // dropped at the top of handleMessage.
                NetManageAll.getSingleton().registerHandler(null);
                m_bIsActivityFinished = true;
                finish();
                overridePendingTransition(R.anim.slide_left_in, R.anim.slide_right_out);
            }
        });

        m_editMapLabel.clear();
        // The Get request passes the label array as a resource id, while the Set request passes
        // the loaded string array.
        NetManageAll.getSingleton().ReqSimpleSet(m_handler, m_strDid, m_strSecondLabel, m_strThirdLabelGet, m_editMapLabel, R.array.GetWiFiParamLabel);
        changeState(1);


        // Obtained here so it is set before onResume, which runs after onCreate and reads scan
        // results from it.
        m_WifiManager = (WifiManager)getSystemService(Context.WIFI_SERVICE);
    }

    private Handler m_handler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {

            // After back was pressed, any queued reply is ignored.
            if( m_bIsActivityFinished) return false;

            switch (msg.what){
                case MsgDefined.CMD_XML:

                    // Every XML reply, Get or Set, stops the spinner and shows Save.
                    changeState(0);
                    StructDocument rsp = (StructDocument) msg.obj;

                    if( rsp.getLabel() == null) break;

                    if( rsp.getLabel().equals(m_strThirdLabelGet)){

                        // Parses the reply body into a label-to-value map; "Err" holds the result
                        // code.
                        m_mapLabel = XmlDevice.parseThird(rsp.getDocument());

                        // Only result "00" rebuilds the rows and enables editing; any other code
                        // leaves the list as it was.
                        if( XmlDevice.getLabelResult(m_mapLabel.get("Err")) != null
                                && XmlDevice.getLabelResult(m_mapLabel.get("Err")).equals("00")){

                            m_listStructXmlParam.clear();
                            m_mapLabelSave.clear();

                            // The save map is replaced with the device values trimmed to the
                            // labels in m_arrayLabel.
                            m_mapLabelSave = XmlDevice.trimXmlData(m_mapLabel, m_arrayLabel);

                            // With a Dhcp entry the rows depend on its value; without one every
                            // returned label gets a row.
                            if( m_mapLabel.containsKey("Dhcp")){


                                if (( m_mapLabel.get("Dhcp")).equals("BOL|T")){
                                    displaySpecialItem(false);
                                }else{
                                    displaySpecialItem(true);
                                }

                            }else {

                                // Rows are made only for labels the device returned with a
                                // non-null value, so a row position need not equal its index in
                                // m_arrayLabel.
                                for (int i = 0; i < m_arrayLabel.length; i++) {
                                    if (m_mapLabel.containsKey(m_arrayLabel[i]) && m_mapLabel.get(m_arrayLabel[i]) != null) {
                                        StructXmlParam param = new StructXmlParam();
                                        param.setXmlVal(m_mapLabel.get(m_arrayLabel[i]));
                                        param.setXmlOptionName(m_arrayOption[i]);
                                        param.setXmlLabel(m_arrayLabel[i]);

                                        // Type 31 makes a tap on the Ssid row open the text
                                        // editor.
                                        if (m_arrayLabel[i].equals("Ssid")) {
                                            param.setType(31);
                                        }

                                        m_listStructXmlParam.add(param);
                                    }
                                }
                            }

                            m_adapterSetting.notifyDataSetChanged();
                            m_bIsEdit = true;
                        }

                        // Shown even when Err is not "00", so a save can still be sent after a
                        // failed Get.
                        m_btnSave.setVisibility(View.VISIBLE);
                    }
                    else if(rsp.getLabel().equals(m_strThirdLabelSet)){
                        //获取结果err=00为成功
                        XmlDevice.showXmlResultToastTips(rsp);
                    }
                    break;

                case MsgDefined.CMD_TIME_OUT:
                    // A timeout for either request stops the spinner and shows a toast; no values
                    // change.
                    changeState(0);
                    UiUtil.showToastTips(R.string.all_network_timeout);
                    break;

                default:
                    Log.e(TAG, "CMD = "+msg.what);
                    break;
            }
            return false;
        }
    });

    @Override
    protected void onResume() {
        super.onResume();
        LogUtil.d("onResume()");

        // Rebuilt on every resume; when the scan list is empty, m_ssidArray keeps whatever it held
        // before, null at first.
        m_localList = m_WifiManager.getScanResults();
        int nWifiCount = m_localList.size();
        if( nWifiCount > 0 ) {
            m_ssidArray = new String[nWifiCount];

            for (int i = 0; i < nWifiCount; i++) {
                ScanResult result = m_localList.get(i);
                m_ssidArray[i] = result.SSID;
            }
        }

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        Log.d(TAG, "onActivityResult = " + requestCode);
        // A canceled editor changes nothing.
        if( resultCode == RESULT_OK ) {
            // PARA is the value to display; PARA_SAVE is an optional form to send, and when it is
            // absent the save map entry is left as it was.
            String strPara = data.getExtras().getString("PARA");
            String strParaSave =  data.getExtras().getString("PARA_SAVE");
            Log.d(TAG, "strPara = " + strPara);
            // The Wi-Fi pick is written to row 0, the row whose action opened it, and its auth
            // mode, if returned, to row 2, both by position.
            if( requestCode == ACT_SELECT_WIFI ){
                m_listStructXmlParam.get(0).setXmlVal(strPara);
                m_mapLabel.put(m_listStructXmlParam.get(0).getXmlLabel(), strPara);
                // Keeps row 0 editable as text after a pick from the list.
                m_listStructXmlParam.get(0).setType(31);
                if( strParaSave != null)
                    m_mapLabelSave.put(m_listStructXmlParam.get(0).getXmlLabel(), strParaSave);

                String strAuthMode = data.getExtras().getString("AUTH_MODE");

                if( strAuthMode != null){

                    m_mapLabelSave.put(m_listStructXmlParam.get(2).getXmlLabel(), strAuthMode);
                    m_listStructXmlParam.get(2).setXmlVal(strAuthMode);
                }
            }
            else {
                // Here requestCode is the row position passed at the item click.
                m_listStructXmlParam.get(requestCode).setXmlVal(strPara);
                m_mapLabel.put(m_listStructXmlParam.get(requestCode).getXmlLabel(), strPara);

                if( strParaSave != null)
                    m_mapLabelSave.put(m_listStructXmlParam.get(requestCode).getXmlLabel(), strParaSave);
            }
            m_adapterSetting.notifyDataSetChanged();
        }
    }

    /**
     *  加载动画状态
     * @param state 0为停止动画，1开始动画
     */
    private void changeState(int state){
        switch ( state){
            case 0:
                m_animLoad.stop();
                m_ivLoadingView.setVisibility(View.INVISIBLE);
                // Save is visible exactly when the spinner is not, so no second request can be
                // sent while one is pending.
                m_btnSave.setVisibility(View.VISIBLE);
                break;
            case 1:
                m_btnSave.setVisibility(View.INVISIBLE);
                m_ivLoadingView.setVisibility(View.VISIBLE);
                m_animLoad.start();
                break;
            default:
                break;
        }
    }

    /**
     * Rebuilds every row from m_mapLabel: bCheck true keeps all labels the device returned, false
     * keeps only Ssid, Pwd, AuthMode and Dhcp. Nothing happens unless m_mapLabel exists and its
     * Err result is "00".
     */
    private void displaySpecialItem(boolean bCheck){

        if( m_mapLabel != null && XmlDevice.getLabelResult(m_mapLabel.get("Err")) != null && XmlDevice.getLabelResult(m_mapLabel.get("Err")).equals("00")){
            m_listStructXmlParam.clear();

            for (int i = 0; i < m_arrayLabel.length; i++) {
                if( m_mapLabel.containsKey(m_arrayLabel[i]) && m_mapLabel.get(m_arrayLabel[i]) != null){
                    StructXmlParam param = new StructXmlParam();

                    if( bCheck || m_arrayLabel[i].equals("Ssid")  || m_arrayLabel[i].equals("Pwd") || m_arrayLabel[i].equals("AuthMode") || m_arrayLabel[i].equals("Dhcp")) {

                        param.setXmlVal(m_mapLabel.get(m_arrayLabel[i]));
                        param.setXmlOptionName(m_arrayOption[i]);
                        param.setXmlLabel(m_arrayLabel[i]);

                        if (m_arrayLabel[i].equals("Ssid")) {
                            param.setType(31);
                        }

                       m_listStructXmlParam.add(param);
                    }
                }
            }
            m_adapterSetting.notifyDataSetChanged();
        }
    }


}
