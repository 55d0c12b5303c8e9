/*
 * Shows and edits the notification settings for one alarm code on the device. onCreate reads the
 * title, CID and 0-based POSITION from the intent, turns the position into the device's 1-based
 * alarm code and sends GetSendby under the Host label. A "00" reply on m_handler replaces
 * m_mapLabel and rebuilds the list from the labels in GetSendbyDisplayLabel, and adapter callbacks
 * write edited values straight into that map. Save sends the whole map back as SetSendby.
 * changeState switches between the loading animation with Save hidden and the idle view with Save
 * shown; it arms no timer, but the handler still ends the wait on CMD_TIME_OUT.
 */
package com.miledor;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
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
import com.tech.xml.XmlDevice;
import com.util.UiUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * 设置单个警情通知信息
 */
public class SettingSingleAlarmInfoActivity extends MaBaseActivity {
    private final String TAG = "SmartMonitor_" + getClass().getSimpleName();

    private String m_tile;
    private String m_strDid;
    private String m_cid;
    private int m_position = 0; /* 报警码 从1开始，App从0开始 所以在onCreate中加一*/
    /**
     * Becomes true once a "00" reply has filled the list.
     */
    private boolean m_bIsEdit = false;
    private boolean m_bIsDestroy = false; /* Activity 是否退出 */

    private Context m_context;
    private ImageView m_ivLoadingView;
    private AnimationDrawable m_animLoad;

    private static String m_strSecondLabel = "Host";
    private static String m_strThirdLabelGet = "GetSendby";
    private static String m_strThirdLabelSet = "SetSendby";

    private List<StructXmlParam> m_listStructXmlParam;
    private AdapterXmlParam m_adapterSetting;

    /**
     * Null until the first successful read; it then holds every label of that reply, not only the
     * displayed ones, and is the map that Save sends.
     */
    private HashMap<String, String> m_mapLabel;
    /**
     * Scratch map that carries only the alarm code for the Get request.
     */
    private HashMap<String, String> m_editMapLabel = new HashMap<>();

    private Button m_btnSave;
    /**
     * The display-label and option arrays are parallel: option i is the name shown for display
     * label i.
     */
    private String[] mArrayDisplayLabel, m_arrayOption;
    ListView m_lvSendby;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        m_context = this;
        // With version type 1 the device id comes from the IT_DID extra; otherwise the logged-in
        // device is used.
        if (MaApplication.getVersionType() == 1) {
            Intent intent = getIntent();
            m_strDid = intent.getStringExtra("IT_DID");
        } else {
            m_strDid = MaApplication.getLoginDid();
        }

        Intent intent = getIntent();
        m_tile = intent.getStringExtra("TITLE");
        m_cid = intent.getStringExtra("CID");
        m_position = intent.getIntExtra("POSITION", 0);
        // For example POSITION 0 becomes alarm code 1, which is sent as "S32,1,32|1".
        m_position++;

        setContentView(R.layout.activity_module_list_para);
        TextView tvTitle = (TextView) findViewById(R.id.tv_title);
        tvTitle.setText(m_tile);
        /** 初始化加载动画 */
        m_ivLoadingView = (ImageView) findViewById(R.id.loading_icon);
        m_ivLoadingView.setBackgroundResource(R.drawable.loading_anim);
        m_animLoad = (AnimationDrawable) m_ivLoadingView.getBackground();

        mArrayDisplayLabel = getResources().getStringArray(R.array.GetSendbyDisplayLabel);
        m_arrayOption = getResources().getStringArray(R.array.GetSendbyOption);

        m_listStructXmlParam = new ArrayList<>();
        m_lvSendby = (ListView) findViewById(R.id.lv_setting_system);
        m_adapterSetting = new AdapterXmlParam(SettingSingleAlarmInfoActivity.this, m_listStructXmlParam);
        m_lvSendby.setAdapter(m_adapterSetting);

        m_adapterSetting.setCallBackListener(new CallBackListener() {
            @Override
            public void onVideoCallBack(int value, int position, String val) {
                // A callback value of 0 reports an edit of the row at position. Rows exist only
                // after a successful reply has set m_mapLabel, so the map is in place to take the
                // new value under the row's label.
                if (value == 0) {
                    m_mapLabel.put(m_listStructXmlParam.get(position).getXmlLabel(), val);
                }
            }
        });

        m_btnSave = (Button) findViewById(R.id.btn_save);
        m_btnSave.setVisibility(View.INVISIBLE);
        m_btnSave.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Save does nothing until a "00" reply has filled m_mapLabel. It sends the whole map,
                // keyed by the GetSendbyLabel array, and hides the button until the answer
                // arrives.
                if (m_mapLabel != null) {
                    NetManageAll.getSingleton().ReqSimpleSet(m_handler, m_strDid, m_strSecondLabel, m_strThirdLabelSet,
                            m_mapLabel, R.array.GetSendbyLabel);
                    changeState(1);
                }
            }
        });

        /* 退出当前页 */
        findViewById(R.id.btn_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Unregistering the handler and setting the finished flag together make any late
                // reply be ignored after leaving.
                NetManageAll.getSingleton().registerHandler(null);
                m_bIsActivityFinished = true;
                SettingSingleAlarmInfoActivity.this.finish();
                SettingSingleAlarmInfoActivity.this.overridePendingTransition(R.anim.slide_left_in, R.anim.slide_right_out);
            }
        });

        // The map is cleared first so only the alarm code is sent, and the reply's labels are
        // taken from GetSendbyLabel.
        m_editMapLabel.clear();
        m_editMapLabel.put("AlarmCode", "S32,1,32|" + m_position);
        NetManageAll.getSingleton().ReqSimpleSet(m_handler, m_strDid,
                m_strSecondLabel, m_strThirdLabelGet, m_editMapLabel,
                R.array.GetSendbyLabel);
        changeState(1);
    }

    /* 变更状态 */
    private void changeState(int state) {
        // The idle state also shows Save, so Save can appear before any successful read; the null
        // check in its click handler covers that case.
        switch (state) {
            case 0:
                m_animLoad.stop();
                m_ivLoadingView.setVisibility(View.INVISIBLE);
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

    /* 处理通知类型发来的消息 */
    private Handler m_handler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            Log.d(TAG, "m_handler 0x" + Integer.toHexString(msg.what));
            if (m_bIsActivityFinished) {
                return false;
            }
            switch (msg.what) {
                case MsgDefined.CMD_XML:
                    /* 网络返回一级解析 */
                    changeState(0);
                    StructDocument document = (StructDocument) msg.obj;
                    if (document.getLabel() == null) {
                        return false;
                    }
                    if (document.getLabel().equals(m_strThirdLabelGet)) {
                        // The reply is parsed into a flat label map, and its Err value decides
                        // whether it is used.
                        HashMap<String, String> mapLabel = XmlDevice.parseThird(document.getDocument());
                        String result = XmlDevice.getLabelResult(mapLabel.get("Err"));
                        if (result != null && result.equals("00")) {
                            // The list is cleared before rebuilding so that a repeated read does
                            // not duplicate rows.
                            m_mapLabel = mapLabel;
                            m_listStructXmlParam.clear();
                            for (int index = 0; index < mArrayDisplayLabel.length; index++) {
                                // A display label missing from the reply, or holding null, gets no
                                // row, and the remaining rows keep the option names at their own
                                // indices.
                                if (m_mapLabel.containsKey(mArrayDisplayLabel[index]) && m_mapLabel.get(mArrayDisplayLabel[index]) != null) {
                                    StructXmlParam structXmlParam = new StructXmlParam();
                                    structXmlParam.setXmlVal(m_mapLabel.get(mArrayDisplayLabel[index]));
                                    structXmlParam.setXmlOptionName(m_arrayOption[index]);
                                    structXmlParam.setXmlLabel(mArrayDisplayLabel[index]);
                                    m_listStructXmlParam.add(structXmlParam);
                                }
                            }
                            m_adapterSetting.notifyDataSetChanged();
                            m_bIsEdit = true;
                        }
                        // Save is shown even after a failed read; m_mapLabel then keeps its
                        // previous content, which is null before the first success.
                        m_btnSave.setVisibility(View.VISIBLE);
                    } else if (document.getLabel().equals(m_strThirdLabelSet)) {
                        // The result of a SetSendby reply is shown to the user as a toast.
                        XmlDevice.showXmlResultToastTips(document);
                    }
                    break;

                case MsgDefined.CMD_TIME_OUT:
                    /* 请求超时 */
                    changeState(0);
                    UiUtil.showToastTips(R.string.all_network_timeout);
                    break;

                default:
                    Log.e(TAG, "CMD = " + msg.what);
                    break;
            }
            return false;
        }
    });

    @Override
    protected void onDestroy() {
        // The flag is set before the base class tears down the activity.
        m_bIsDestroy = true;
        super.onDestroy();
    }
}
