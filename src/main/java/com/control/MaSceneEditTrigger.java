/*
 * Lets the user pick a scene and the device that triggers it, then sends that choice to the device
 * identified by m_strDid. onCreate builds the device list from SmartDeviceManage, grouped by type.
 * It requests the scene list and, when ACTIVITY_TYPE is 1, also the scene's current trigger. Every
 * reply comes back to m_handler as a CMD_XML message and is routed by its label: ScenceList fills
 * the scene list, and GetScenceTrigger preselects the saved device. Taps on either list update
 * mSceneNum and mSelectDev, and saving sends both in an EditScenceTrigger request whose success
 * reply closes the screen with RESULT_OK.
 */
package com.control;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ListView;

import com.adapter.AdapterScene;
import com.adapter.AdapterSmartArea;
import com.adapter.AdapterSmartDeviceList;
import com.android.ButtonUtil;
import com.android.LoadingDialog;
import com.database.MsgDefined;
import com.seldeto.manage.NetManageAll;
import com.seldeto.manage.SmartDeviceManage;
import com.belmemex.MaApplication;
import com.belmemex.MaBaseActivity;
import com.belmemex.R;
import com.tech.struct.StructDevice;
import com.tech.struct.StructDeviceClassify;
import com.tech.struct.StructDocument;
import com.tech.struct.StructScene;
import com.tech.xml.XmlDevice;
import com.util.UiUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * 场景触发界面.
 */
public class MaSceneEditTrigger extends MaBaseActivity {
    private final String TAG = "SmartMonitor_"+getClass().getSimpleName();

    private Context m_context;
    private String m_strDid; // 设备ID

    /**
     * Shared request buffer: each request method clears it and refills it before calling
     * ReqSimpleSet, so labels from one request are never carried into the next.
     */
    private HashMap<String, String> m_editMapLabel = new HashMap<String, String>();
    /**
     * Shown while a reply is awaited; m_handler dismisses it on any CMD_XML message that has a
     * label.
     */
    private LoadingDialog m_dialogWait = null;

    private ListView lvScene;
    private ListView lvDevice;
    private GridView m_gvArea;

    private AdapterSmartDeviceList m_adapterSmartDevice;
    private AdapterSmartArea m_adapterSmartArea;

    private int m_s32AreaPos = 0;
    /**
     * Device the trigger will use; null until the user taps a device or a GetScenceTrigger reply
     * names one the adapter knows, and saveSceneTrigger omits the device fields while it is null.
     */
    private StructDevice mSelectDev = null;
    private AdapterScene mSceneAdapter;
    /**
     * Number of the scene being edited; -1, the default when SCENE_NUM is absent, means none is
     * chosen, and saveSceneTrigger sends nothing until the intent or a scene tap supplies one.
     */
    private int mSceneNum;
    /**
     * Scenes from the last ScenceList reply; row positions in lvScene index into this list.
     */
    private List<StructScene> mListDataScene;
    /**
     * ACTIVITY_TYPE from the intent; the value 1 makes onCreate fetch the trigger already stored
     * for the scene.
     */
    private int mActivityType;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        m_context = MaSceneEditTrigger.this;

        // Version type 1 takes the target device ID from the IT_DID extra; any other version uses
        // the ID of the logged-in device.
        if (MaApplication.getVersionType() == 1) {
            Intent intent = getIntent();
            m_strDid = intent.getStringExtra("IT_DID");
        } else {
            m_strDid = MaApplication.getLoginDid();
        }
        setContentView(R.layout.activity_ma_scene_edit_trigger);

        lvScene = (ListView)findViewById(R.id.lv_scene);
        lvDevice = (ListView)findViewById(R.id.lv_dev);

        ButtonUtil.setButtonListener(this, R.id.btn_back, m_listener);
        ButtonUtil.setButtonListener(this, R.id.btn_save, m_listener);

        m_gvArea = (GridView)findViewById(R.id.gv_area);
        m_gvArea.setSelector(new ColorDrawable(Color.TRANSPARENT));
        m_gvArea.setOnItemClickListener(m_itemListener);
        lvDevice.setOnItemClickListener(m_itemListener);

        // Built before any request is sent, so a GetScenceTrigger reply can already look up a
        // device position in this adapter.
        UpdataDeviceAdapter();

        m_dialogWait = new LoadingDialog(this);
        m_dialogWait.setText(getString(R.string.all_please_wait));
        Intent intent = getIntent();
        mActivityType = intent.getIntExtra("ACTIVITY_TYPE", 0);
        mSceneNum = intent.getIntExtra("SCENE_NUM", -1);
        // The list request goes first and the trigger request second; both replies arrive through
        // m_handler, and here the wait dialog is shown only when a trigger is being loaded.
        reqSceneList();
        if (mActivityType == 1){
            reqSceneTrigger();
            m_dialogWait.show();
        }
    }

    View.OnClickListener m_listener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            int viewId = v.getId();
            switch (viewId) {
                case R.id.btn_back:
                    NetManageAll.getSingleton().registerHandler(null); // 清空消息回掉接口
                    // The finished flag makes m_handler ignore any reply that still arrives after
                    // the screen closes.
                    m_bIsActivityFinished = true;
                    finish();
                    overridePendingTransition(R.anim.slide_left_in, R.anim.slide_right_out);
                    break;
                case R.id.btn_save:
                    saveSceneTrigger();
                    break;
                default:
                    break;
            }
        }
    };

    AdapterView.OnItemClickListener m_itemListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            int viewId = parent.getId();
            switch (viewId) {
                case R.id.gv_area:
                    m_s32AreaPos = position;
                    m_adapterSmartArea.setPos(m_s32AreaPos);
                    m_adapterSmartArea.notifyDataSetChanged();
                    // Rebuilding the adapter drops the row highlight, but mSelectDev keeps the
                    // last selected device.
                    UpdataDeviceAdapter();
                    break;
                case R.id.lv_dev:
                    if (m_adapterSmartDevice != null) {
                        // Position is the row in the grouped list, which also holds the type
                        // header rows produced by classifyDeviceByType.
                        m_adapterSmartDevice.setSelectedDataChange(position);
                        mSelectDev = m_adapterSmartDevice.getDev(position);
                    }
                    break;
                default:
                    break;
            }
        }
    };

    public void reqSceneTrigger(){
        if (m_editMapLabel != null) {
            m_editMapLabel.clear();
            // For example, scene 3 is sent as S32,0,65535|3.
            m_editMapLabel.put("ScenceNo", "S32,0,65535|"+mSceneNum);
            NetManageAll.getSingleton().ReqSimpleSet(m_handler, m_strDid, "Home", "GetScenceTrigger", m_editMapLabel, new String[]{"ScenceNo"});
        }
    }

    public void reqSceneList(){
        if (m_editMapLabel != null) {
            m_editMapLabel.clear();
            // Sends an empty label map; the reply carries the label ScenceList and is handled in
            // m_handler.
            NetManageAll.getSingleton().ReqSimpleSet(m_handler, m_strDid, "Home", "ScenceList", m_editMapLabel, new String[]{"Ln"});
        }
    }


    /**
     * Called after a successful save: returns RESULT_OK with an empty intent and sets the finished
     * flag so m_handler drops further replies.
     */
    private void backToPreActivity() {
        m_bIsActivityFinished = true;
        Intent intent = new Intent();
        setResult(RESULT_OK, intent);
        finish();
    }

    /**
     * 更新设备列表适配器.
     */
    private void UpdataDeviceAdapter() {
        // Rebuilt from the current SmartDeviceManage list on every call; edit-trigger mode is
        // switched on after construction.
        m_adapterSmartDevice = new AdapterSmartDeviceList(this, classifyDeviceByType(SmartDeviceManage.getSingleton().getDeviceList()), null);
        m_adapterSmartDevice.setIsEditTriggerMode(true);
        lvDevice.setAdapter(m_adapterSmartDevice);
    }

    /**
     * 按照类型归类设备.
     *
     * @param deviceList 设备列表
     * @return 归类后的列表
     */
    private List<StructDeviceClassify> classifyDeviceByType(List<StructDevice> deviceList) {
        // Walks the devices in order and builds one header row per type, followed by that type's
        // devices. For each device it looks for the first device row of the same type; if one
        // exists, the new row is inserted at that index, right after the header, so later devices
        // come first within a group. Otherwise a header and the device are appended. For example,
        // types A,B,A give hA,A2,A0,hB,B1. An empty input gives an empty list.
        List<StructDeviceClassify> newList = new ArrayList<StructDeviceClassify>();
        for (int i = 0; i < deviceList.size(); i++) {
            int j = 0;
            StructDevice dev = deviceList.get(i);
            StructDeviceClassify deviceClass = new StructDeviceClassify();

            for (; j < newList.size(); j++) {
                deviceClass = newList.get(j);
                if (deviceClass.isHeadName() == false) {
                    if (deviceClass.getDeviceInfo().getType() == dev.getType()) {
                        break;
                    }
                }
            }

            if (j != newList.size()) {
                //插入设备
                deviceClass = new StructDeviceClassify();
                deviceClass.setIsHeadName(false);
                deviceClass.setDeviceInfo(dev);
                // The int overload records the device's index i in the source list alongside the
                // device itself.
                deviceClass.setDeviceInfo(i);
                newList.add(j, deviceClass);
            } else {
                // Both branches append a header and then the device, so the first device of a new
                // type always opens a new group at the end.
                if (newList.size() == 0) {
                    //插入头标
                    StructDeviceClassify headNameClass = new StructDeviceClassify();
                    headNameClass.setIsHeadName(true);
                    headNameClass.setDeviceInfo(dev);
                    newList.add(headNameClass);
                    //插入设备
                    deviceClass = new StructDeviceClassify();
                    deviceClass.setIsHeadName(false);
                    deviceClass.setDeviceInfo(dev);
                    deviceClass.setDeviceInfo(i);
                    newList.add(deviceClass);
                } else {
                    //插入头标
                    StructDeviceClassify headNameClass = new StructDeviceClassify();
                    headNameClass.setIsHeadName(true);
                    headNameClass.setDeviceInfo(dev);
                    newList.add(headNameClass);
                    //插入设备
                    deviceClass = new StructDeviceClassify();
                    deviceClass.setIsHeadName(false);
                    deviceClass.setDeviceInfo(dev);
                    deviceClass.setDeviceInfo(i);
                    newList.add(deviceClass);
                }
            }
        }

        return newList;
    }

    /**
     * The click listener reads the scene number from mListDataScene, so the list passed in must be
     * that same list, as in the ScenceList branch of m_handler.
     */
    private void setListView(List<StructScene> deviceList){
        mSceneAdapter = new AdapterScene(this, deviceList);
        lvScene.setAdapter(mSceneAdapter);
        lvScene.setSelector(new ColorDrawable(Color.TRANSPARENT));
        lvScene.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                ((AdapterScene)parent.getAdapter()).setSelectedDataChange(position);
                if (mListDataScene!= null && mListDataScene.size() > 0){
                    mSceneNum = mListDataScene.get(position).getScenceNo();
                }
            }
        });

        // Restores the highlight for a scene number taken from the intent or an earlier tap; -1 or
        // an unknown number matches no row.
        setSelectScene(mSceneNum);
    }

    private Handler m_handler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            Log.d(TAG, "m_handler 0x" + Integer.toHexString(msg.what));

            // 已经finish 不处理消息
            if (m_bIsActivityFinished) {
                return false;
            }

            switch (msg.what) {
                case MsgDefined.CMD_XML: {
                    StructDocument stDocument = (StructDocument) msg.obj;
                    // A document without a label can't be routed, so it is dropped before the wait
                    // dialog is closed.
                    if (stDocument.getLabel() == null) {
                        return false;
                    }

                    if (m_dialogWait != null && m_dialogWait.isShowing()) {
                        m_dialogWait.dismiss();
                    }
                    Log.d(TAG, "stDocument.getLabel() = "+stDocument.getLabel());
                    if (stDocument.getLabel().equals("GetScenceTrigger")) {
                        processEditTrigger (stDocument);
                    }else if (stDocument.getLabel().equals("ScenceList")) {
                        if (m_dialogWait != null && m_dialogWait.isShowing()) {
                            m_dialogWait.dismiss();
                        }
                        // An empty or missing list clears the existing adapter instead of building
                        // a new one.
                        mListDataScene = XmlDevice.parseSceneList(stDocument.getDocument());
                        if (mListDataScene != null &&mListDataScene.size() > 0){
                            setListView(mListDataScene);
                        }else {
                            if (mSceneAdapter != null){
                                mSceneAdapter.clearData();
                            }
                        }
                    }else if(stDocument.getLabel().equals("EditScenceTrigger")) {
                        // Err must parse to 00 for success; any other code, or none, keeps the
                        // screen open and shows the failure toast.
                        HashMap<String, String> tagRst = XmlDevice.parseThird(stDocument.getDocument());
                        String strErrCode = XmlDevice.getLabelResult(tagRst.get("Err"));
                        if (strErrCode != null && strErrCode.equals("00")) {
                            UiUtil.showToastTips(R.string.all_ctrl_success);
                            backToPreActivity();
                        } else {
                            UiUtil.showToastTips(R.string.all_ctrl_fail);
                        }
                    }
                }
            }
            return false;
        }
    });

    private void processEditTrigger(StructDocument stDocument){
        HashMap<String, String> tagRst = XmlDevice.parseThird(stDocument.getDocument());
        String strErrCode = XmlDevice.getLabelResult(tagRst.get("Err"));
        // Only a successful reply is applied. A reply that names a scene other than mSceneNum is
        // ignored, for example one for scene 4 while scene 2 is being edited; a reply without
        // ScenceNo is accepted.
        if (strErrCode != null && strErrCode.equals("00")) {
            if (tagRst.containsKey("ScenceNo")){
                if (tagRst.get("ScenceNo") != null && XmlDevice.getStringIntValue(tagRst.get("ScenceNo")) != mSceneNum){
                    return;
                }
            }
            if (tagRst.containsKey("DevNo")){
                if (tagRst.get("DevNo") != null){
                    // This highlights the device in the list and makes it the selected device when
                    // the adapter knows its number; otherwise it does nothing.
                    setSelectDev(XmlDevice.getStringIntValue(tagRst.get("DevNo")));
                }
            }
        }
    }

    private void setSelectScene(int SceneId){
        if (mListDataScene != null && mListDataScene.size() > 0){
            for (int i=0;i<mListDataScene.size();i++){
                // Each matching row is passed to the adapter; with no match, no adapter call is
                // made.
                if (mListDataScene.get(i) != null){
                    if (mListDataScene.get(i).getScenceNo() == SceneId) {
                        if (mSceneAdapter != null ){
                            mSceneAdapter.setSelectedDataChange(i);
                        }
                    }
                }
            }
        }
    }

    private void setSelectDev(int devId){
        if (m_adapterSmartDevice != null){
            // getListPosition yields -1 for a device number it cannot place, and then neither the
            // highlight nor mSelectDev changes.
            int devPos = m_adapterSmartDevice.getListPosition(devId);
            if (devPos != -1){
                m_adapterSmartDevice.setSelectedDataChange(devPos);
                mSelectDev = m_adapterSmartDevice.getDev(devPos);
            }
        }
    }

    /**
     * 保存场景触发设置.
     */
    private void saveSceneTrigger() {
        // Nothing is sent while no scene is chosen, that is while mSceneNum is -1.
        if (m_editMapLabel != null && mSceneNum != -1) {
            m_editMapLabel.clear();
            // The device fields are sent only once a device is selected, by a tap or by the
            // EditScenceTrigger reply.
            if (mSelectDev != null){
                m_editMapLabel.put("DevNo", "S32,0,255|"+mSelectDev.getDevNo());
                m_editMapLabel.put("DevType", "TYP,DEV|"+mSelectDev.getType());
                String devName = mSelectDev.getName();
                if (devName != null){
                    // The length is the byte count in the default charset, not the character
                    // count: Lamp gives STR,4|Lamp, while a two-character Chinese name encoded in
                    // UTF-8 gives a length of 6.
                    m_editMapLabel.put("Name", "STR,"+devName.getBytes().length+"|"+devName);
                }else {
                    m_editMapLabel.put("Name", "STR,0|");
                }
            }

            m_editMapLabel.put("ScenceNo", "S32,0,255|"+mSceneNum);
            // These remaining fields are constants sent with every save, whatever device is
            // selected.
            m_editMapLabel.put("EnTrigger", "BOL|T");
            m_editMapLabel.put("TriggerMode", "TYP,DETECTOR|1");
            m_editMapLabel.put("CompareMode", "TYP,DEFAULT|3");
            m_editMapLabel.put("BasicValue", "S32,5,0|0");
            // Unlike the other requests, this one takes its label list from the
            // EditScenceTriggerLabel array resource; the dialog stays up until the next labelled
            // reply arrives.
            NetManageAll.getSingleton().ReqSimpleSet(m_handler, m_strDid, "Home", "EditScenceTrigger", m_editMapLabel, R.array.EditScenceTriggerLabel);
            m_dialogWait.show();
        }
    }

}
