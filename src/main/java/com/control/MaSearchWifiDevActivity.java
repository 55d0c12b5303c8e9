/*
 * Searches a gateway for WiFi devices in one area, lists each discovered device once by MAC, and
 * lets the user add a chosen device under a name. onCreate builds a shared request map and sends a
 * DevSearch START. Replies and NewDev documents reach m_handler, which fills the list through
 * processNewDevMsg and addListViewDev. Tapping a row opens dialogAddDevice, which sends AddDev; a
 * successful reply marks the row added and registers the device with SmartDeviceManage. exitMode
 * sends STOP on the same map; the back button, the back key and the refresh button call it.
 */
package com.control;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.adapter.AdapterAddSmartDevice;
import com.android.LoadingDialog;
import com.android.MaCustomDialog;
import com.database.MsgDefined;
import com.lidroid.xutils.util.LogUtils;
import com.seldeto.manage.NetManageAll;
import com.seldeto.manage.SmartDeviceManage;
import com.belmemex.MaApplication;
import com.belmemex.MaBaseActivity;
import com.belmemex.R;
import com.tech.custom.CallBackListener;
import com.tech.struct.StructDevice;
import com.tech.struct.StructDocument;
import com.tech.struct.StructSmartDevice;
import com.tech.xml.XmlDevice;
import com.util.UiUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * 添加WIFI设备界面
 **/
public class MaSearchWifiDevActivity extends MaBaseActivity {
    /**
     * Log tag built from the runtime class name, so a subclass logs under its own name.
     */
    private final String TAG = "SmartMonitor_" + getClass().getSimpleName();
    private Context m_context;
    private ListView mListDataView;
    private LoadingDialog m_dialogWait;

    /**
     * Request labels for every DevSearch call; START and STOP share this map and differ only in
     * the overwritten Status entry.
     */
    private HashMap<String, String> mMapLabel;
    private String[] mArrayLabel;
    /**
     * Area taken from the AREA_NUM extra; -1 means the extra was absent.
     */
    private int mAreaNum;
    private String[] mDevSearchLabel;
    /**
     * Device id that every DevSearch and AddDev request is sent to.
     */
    private String m_strDid;
    /**
     * Rows shown by m_adapter; addListViewDev keeps at most one row per MAC.
     */
    private List<StructSmartDevice> mListData;
    /**
     * MACs confirmed by a successful AddDev; refresh does not clear this list, so a device found
     * again keeps its added mark.
     */
    private List<String> mListAddedDevMac;
    private Button mBtnRefresh;
    private AdapterAddSmartDevice m_adapter;
    /**
     * Names indexed by device type, used as the default name in the add dialog.
     */
    private String[] strDeviceName;
    private String mStrDevAddr;

    private String[] mAddWifiLabel;
    private String[] mAddDeviceLabel;
    /**
     * Set true after a START request and false after a STOP request.
     */
    private boolean mIsAdding = false;
    private HashMap<String, String> m_editMapLabel = new HashMap<>();

    /**
     * Marks only the first row whose MAC matches; the adapter is refreshed even when no row
     * matches. strMac must be non-null because equals is called on it, and the AddDev branch
     * checks this before calling.
     */
    private void markDeviceAdded(String strMac) {
        for (int i = 0; i < mListData.size(); i++) {
            if (strMac.equals(mListData.get(i).getMacAddr())) {
                mListData.get(i).setAdded(true);//标记已经添加过
                break;
            }
        }
        m_adapter.notifyDataSetChanged();
    }

    /**
     * Created without an explicit Looper while the activity is built, so callbacks run on the UI
     * thread; every message is ignored once the back button has set m_bIsActivityFinished.
     */
    private Handler m_handler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            Log.d(TAG, "m_handler 0x" + Integer.toHexString(msg.what));
            if (!m_bIsActivityFinished) {
                switch (msg.what) {
                    case MsgDefined.CMD_XML://解析接收到的信息
                        // Any XML document closes the wait dialog, including pushed NewDev
                        // entries.
                        if (m_dialogWait != null) {
                            m_dialogWait.dismiss();
                        }
                        StructDocument document = (StructDocument) msg.obj;
                        // A document without a label is dropped before any label comparison can
                        // throw.
                        if (document.getLabel() == null) {
                            return false;
                        }
                        if (document.getLabel().equals("NewDev")) {
                            processNewDevMsg(document);
                        }
                        else if (document.getLabel().equals("DevSearch")) {
                            // A successful DevSearch reply needs no action here, because rows come
                            // only from NewDev documents; only a failure is reported.
                            HashMap<String, String> hashMap = XmlDevice
                                    .parseThird(document.getDocument());
                            // An Err result of "00" means success; a null or any other result
                            // shows the failure toast.
                            if (XmlDevice.getLabelResult(hashMap.get("Err")) != null
                                    && XmlDevice.getLabelResult(hashMap.get("Err")).equals("00")) {

                            }
                            else {
                                UiUtil.showToastTips(R.string.all_ctrl_fail);
                            }
                        }
                        else if (document.getLabel().equals("AddDev")) {
                            HashMap<String, String> hashMap = XmlDevice
                                    .parseThird(document.getDocument());
                            if (XmlDevice.getLabelResult(hashMap.get("Err")) != null
                                    && XmlDevice.getLabelResult(hashMap.get("Err")).equals("00")) {
                                // The MAC is recorded before processAddWifiDev runs, so the row
                                // shows as added even if that method later returns early on a bad
                                // number.
                                if (hashMap.containsKey("Mac")
                                        && XmlDevice.getLabelResult(hashMap.get("Mac")) != null) {
                                    String macAddr = XmlDevice.getLabelResult(hashMap.get("Mac"));
                                    markDeviceAdded(macAddr);
                                    if (!mListAddedDevMac.contains(macAddr)) {
                                        mListAddedDevMac.add(macAddr);
                                    }

                                }
                                // processAddWifiDev repeats the Err check that has already passed
                                // here.
                                processAddWifiDev(hashMap);

                            }
                            else {
                                UiUtil.showToastTips(R.string.all_ctrl_fail);
                            }
                        }
                        break;
                    case MsgDefined.CMD_TIME_OUT://超时
                        if (m_dialogWait != null) {
                            m_dialogWait.cancel();
                        }
                        UiUtil.showToastTips(R.string.all_network_timeout);
                        break;
                    default:
                        Log.e(TAG, "CMD = " + msg.what);
                        break;
                }
            }
            return false;
        }
    });

    /**
     * nCmd carries the tapped row position. A value at or past the list size is ignored, for
     * example a tap that arrives after a refresh has emptied the list.
     */
    CallBackListener m_adapterSmartListener = new CallBackListener() {

        @Override
        public void onVideoCallBack(int nCmd, int nValue, String strValue) {
            if (nCmd < mListData.size()) {
                dialogAddDevice(nCmd);
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        m_context = this;
        // With version type 1 the id comes from the IT_DID extra. Otherwise the login id is
        // replaced at once by the id of P2P device 0.
        if (MaApplication.getVersionType() == 1) {
            Intent i = getIntent();
            m_strDid = i.getStringExtra("IT_DID");
        }
        else
            m_strDid = MaApplication.getLoginDid();
        if (MaApplication.getVersionType() != 1) {
            m_strDid = NetManageAll.getSingleton().getP2pDevInfo(0).getDid();
        }
        setContentView(R.layout.activity_module_list_para);
        setBaseTitle(R.string.setting_system_set);
        mListDataView = (ListView) findViewById(R.id.lv_setting_system);
        mListData = new ArrayList<StructSmartDevice>();
        // 添加过的MAC地址
        mListAddedDevMac = new ArrayList<String>();
        m_adapter = new AdapterAddSmartDevice(this, mListData,
                m_adapterSmartListener, R.array.DeviceIcon);
        mListDataView.setAdapter(m_adapter);

        strDeviceName = getResources().getStringArray(R.array.DeviceText);

        // The shared menu button is reused as a refresh button by clearing its text and giving it
        // the refresh icon.
        mBtnRefresh = (Button) findViewById(R.id.btn_menu);
        mBtnRefresh.setBackgroundResource(0);
        mBtnRefresh.setText("");
        mBtnRefresh.setBackgroundResource(R.drawable.area_refresh);
        mBtnRefresh.setVisibility(View.VISIBLE);
        mBtnRefresh.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Refresh sends STOP and then START on the same map, then empties the list so rows
                // are rebuilt from new NewDev documents.
                if (null != mMapLabel) {
                    //refresh
                    exitMode();
                    mMapLabel.put("Status", "TYP,START|0");
                    LogUtils.i("MaSearchWifiDevActivity--m_strDid:" + m_strDid);
                    NetManageAll.getSingleton().ReqSimpleSet(m_handler, m_strDid,
                            "Home", "DevSearch", mMapLabel, mDevSearchLabel);
                    // m_dialogWait is created later in onCreate, but a click can only happen after
                    // onCreate returns, so it is set by then.
                    m_dialogWait.show();
                    mListData.clear();
                    m_adapter.notifyDataSetChanged();
                    mIsAdding = true;
                }
            }
        });
        ((TextView) findViewById(R.id.tv_title_public)).setText(getString(R.string.device_scan_wifi_device));
        findViewById(R.id.btn_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Unregisters the handler from NetManageAll and raises the finished flag so late
                // replies are ignored, then stops the search before closing with a slide
                // animation.
                if (m_dialogWait != null) {
                    m_dialogWait.dismiss();
                }
                NetManageAll.getSingleton().registerHandler(null);
                m_bIsActivityFinished = true;
                exitMode();
                finish();
                overridePendingTransition(R.anim.slide_left_in,
                        R.anim.slide_right_out);
            }
        });
        Intent intent = getIntent();
        mAreaNum = intent.getIntExtra("AREA_NUM", -1);
        // finish() only schedules closing, so the rest of onCreate still runs with -1 as the area.
        if (mAreaNum == -1) {
            finish();
        }

        m_dialogWait = new LoadingDialog(this);
        m_dialogWait.setText(getString(R.string.all_please_wait));

        // 创建标签，与内容的映射
        mMapLabel = new HashMap<String, String>();
        // Each value is a type descriptor, then "|", then the value; for area 3 the entry becomes
        // "S32,0,0|3".
        mMapLabel.put("AreaNo", "S32,0,0|" + mAreaNum);
        mMapLabel.put("WlType", "TYP,WIFI|2");

        // 设备搜索指令内的标签
        mDevSearchLabel = getResources().getStringArray(R.array.DevSearchLabel);
        // DEV_ADD
        mAddDeviceLabel = getResources().getStringArray(R.array.AddDevLabel);
        mIsAdding = false;
        // Starts the first search at once, so the list begins filling without a refresh.
        if (!mIsAdding && null != mMapLabel) {
            mMapLabel.put("Status", "TYP,START|0");
            LogUtils.i("MaSearchWifiDevActivity--m_strDid:" + m_strDid);
            NetManageAll.getSingleton().ReqSimpleSet(m_handler, m_strDid,
                    "Home", "DevSearch", mMapLabel, mDevSearchLabel);
            m_dialogWait.show();
            mListData.clear();
            mIsAdding = true;
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    /**
     * Builds one list row from a NewDev document. A non-numeric DevType drops the whole entry. The
     * raw DevType value is kept so AddDev can send it back unchanged.
     */
    private void processNewDevMsg(StructDocument document) {
        HashMap<String, String> hashMap = XmlDevice.parseThird(document.getDocument());
        if (hashMap != null) {
            StructSmartDevice smartDevice = new StructSmartDevice();
            int nDTypeVal;
            if (hashMap.containsKey("DevType")) {
                try {
                    nDTypeVal = Integer.parseInt(XmlDevice.getLabelResult(hashMap.get("DevType")));

                }
                catch (NumberFormatException e) {
                    return;
                }
                smartDevice.setDevType(nDTypeVal);
                smartDevice.setDevTypeXmlVal(hashMap.get("DevType"));
            }
            if (hashMap.containsKey("Mac")) {
                smartDevice.setMacAddr(XmlDevice.getLabelResult(hashMap.get("Mac")));
            }
            // A MAC already added this session keeps the added mark on the new row.
            if (smartDevice.getMacAddr() != null && mListAddedDevMac.contains(smartDevice.getMacAddr())) {
                smartDevice.setAdded(true);
            }
            addListViewDev(smartDevice);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        super.onKeyDown(keyCode, event);
        if ((keyCode == KeyEvent.KEYCODE_BACK) && (event.getRepeatCount() == 0)) {
            if (m_dialogWait != null) {
                m_dialogWait.dismiss();
            }
            exitMode();
            return false;
        }
        return false;
    }

    /**
     * Overwrites Status in the shared map, so the next START must set it again, as refresh and
     * onCreate do.
     */
    private void exitMode() {
        if (null != mMapLabel) {
            mMapLabel.put("Status", "TYP,STOP|1");
            NetManageAll.getSingleton().ReqSimpleSet(m_handler, m_strDid,
                    "Home", "DevSearch", mMapLabel, mDevSearchLabel);
            mIsAdding = false;
        }
    }

    /**
     * Turns a successful AddDev reply into a StructDevice for SmartDeviceManage. An absent field
     * keeps the default value. Any number that fails to parse aborts without registering: DevNo
     * "5" with Type "x" returns, although the row is already marked added.
     */
    private void processAddWifiDev(
            HashMap<String, String> mapReturnAddedDevice) {
        if (m_dialogWait != null) {
            m_dialogWait.dismiss();
        }

        if (XmlDevice.getLabelResult(mapReturnAddedDevice.get("Err")) != null
                && XmlDevice.getLabelResult(mapReturnAddedDevice.get("Err")).equals("00")) {

            // 将添加成功的设备加入设备管理
            StructDevice device = new StructDevice();
            int nDevNo;
            // 设备编号
            if (mapReturnAddedDevice.containsKey("DevNo")
                    && XmlDevice
                    .getLabelResult(mapReturnAddedDevice.get("DevNo")) != null) {
                try {
                    nDevNo = Integer.parseInt(XmlDevice.getLabelResult(mapReturnAddedDevice.get("DevNo")));
                }
                catch (NumberFormatException e) {
                    return;
                }
                device.setDevNo(nDevNo);
            }

            // 设备类型
            int nType;
            if (mapReturnAddedDevice.containsKey("Type")) {
                try {
                    nType = Integer.parseInt(XmlDevice.getLabelResult(mapReturnAddedDevice.get("Type")));
                }
                catch (NumberFormatException e) {
                    return;
                }
                device.setType(nType);
            }
            // 设备名称
            if (mapReturnAddedDevice.containsKey("Name")
                    && XmlDevice.getLabelResult(mapReturnAddedDevice.get("Name")) != null) {
                device.setName(XmlDevice.getLabelResult(mapReturnAddedDevice.get("Name")));
            }
            int nStatus;
            // 设备状态
            if (mapReturnAddedDevice.containsKey("Status")) {
                try {
                    nStatus = Integer.parseInt(XmlDevice.getLabelResult(mapReturnAddedDevice.get("Status")));
                }
                catch (NumberFormatException e) {
                    return;
                }
                device.setStatus(nStatus);
            }
            int nAreaNo;
            // 房间编号
            if (mapReturnAddedDevice.containsKey("AreaNo")) {
                try {
                    nAreaNo = Integer.parseInt(XmlDevice.getLabelResult(mapReturnAddedDevice.get("AreaNo")));
                }
                catch (NumberFormatException e) {
                    return;
                }
                device.setAreaNo(nAreaNo);
            }

            // The device is registered only after every numeric field present has parsed.
            SmartDeviceManage.getSingleton().addDev(device);

        }
    }

    /**
     * Compares MACs with TextUtils.equals, which treats two null MACs as equal, so a second device
     * without a MAC is dropped. The adapter is refreshed even when nothing is added.
     */
    public void addListViewDev(StructSmartDevice device) {
        // 仅添加列表中尚未存在的MAC地址
        boolean isNew = true;
        for (int i = 0; i < mListData.size(); i++) {
            if (TextUtils.equals(mListData.get(i).getMacAddr(), device.getMacAddr())) {
                isNew = false;
                break;
            }
        }
        if (isNew) {
            mListData.add(device);
        }
        m_adapter.notifyDataSetChanged();
    }

    @Override
    protected void onStop() {
        // Closes the wait dialog when the activity is no longer visible, so it does not stay over
        // another screen.
        if (m_dialogWait != null) {
            m_dialogWait.dismiss();
        }
        super.onStop();
    }

    /**
     * Shows the input dialog for row index. The MAC field is filled and locked when a MAC is
     * known. The name defaults to the type name when the type is below the array length, and
     * otherwise to the row's default name or "WifiDev". For example, with 4 names type 2 gives
     * strDeviceName[2] and type 7 gives the default name.
     */
    private void dialogAddDevice(final int index) {

        MaCustomDialog.Builder customBuilder = new MaCustomDialog.Builder(MaSearchWifiDevActivity.this);
        View dialogView = LayoutInflater.from(this).inflate(R.layout.dialog_device, null);
        final EditText editDevice = (EditText) dialogView.findViewById(R.id.edt_deviceName);
        final EditText edtDeviceAddr = (EditText) dialogView.findViewById(R.id.edt_deviceAddr);
        // WIFI 设备不使用二维码
        LinearLayout layoutAutoCode = (LinearLayout) dialogView.findViewById(R.id.layout_autocode);
        layoutAutoCode.setVisibility(View.GONE);
        // Keeps the MAC of the row whose dialog was opened most recently.
        mStrDevAddr = mListData.get(index).getMacAddr();
        if (null != mStrDevAddr) {
            edtDeviceAddr.setText(mStrDevAddr);
            edtDeviceAddr.setFocusable(false);
            edtDeviceAddr.setFocusableInTouchMode(false);
            edtDeviceAddr.setEnabled(false);
        }
        String strDefName = mListData.get(index).getDefName();
        if (strDefName == null) {
            strDefName = "WifiDev";
        }
        editDevice.setText(mListData.get(index).getDevType() < strDeviceName.length ? strDeviceName[mListData.get(index).getDevType()] : strDefName);
        customBuilder.setTitle(R.string.all_input);
        customBuilder.setView(dialogView);
        customBuilder.setPositiveButton(R.string.all_decided,
                new android.content.DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.cancel();
                        // A name that is empty after trimming sends nothing, and the dialog is
                        // already closed.
                        String strDeviceName = editDevice.getText().toString().trim();
                        if (strDeviceName == null || strDeviceName.equals("")) {
                            return;
                        }

                        HashMap<String, String> mapDevAddInfo = new HashMap<String, String>();
                        mapDevAddInfo.put("WlType", "TYP,WIFI|2");
                        mapDevAddInfo.put("DevType", mListData.get(index).getDevTypeXmlVal());
                        // The length is counted in bytes of the platform charset, which is UTF-8
                        // on Android: "Lamp" gives "STR,4|Lamp" and a single CJK character gives
                        // length 3.
                        mapDevAddInfo.put("Name", "STR," + strDeviceName.getBytes().length + "|" + strDeviceName);
                        if (null != mListData.get(index).getMacAddr()) {
                            mapDevAddInfo.put("Mac", "MAC,17|" + mListData.get(index).getMacAddr());
                        }
                        // The area is sent with the descriptor S32,0,255 here, while the search
                        // map uses S32,0,0.
                        mapDevAddInfo.put("AreaNo", "S32,0,255|" + mAreaNum);

                        // The reply comes back to m_handler as an AddDev document, where the row
                        // is marked and the device registered.
                        NetManageAll.getSingleton().ReqSimpleSet(m_handler, m_strDid, "Home", "AddDev",
                                mapDevAddInfo, mAddDeviceLabel);

                        if (m_dialogWait != null) {
                            m_dialogWait.show();
                        }
                    }
                });
        customBuilder.setNegativeButton(R.string.all_cancel,
                new android.content.DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.cancel();
                    }
                });
        customBuilder.create().show();
    }
}
