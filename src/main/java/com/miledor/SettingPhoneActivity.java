/*
 * Shows the device's phone contact numbers and related settings, and saves each edit to the device
 * as soon as the user confirms it. onCreate resolves the device id, builds an empty list shared
 * with AdapterXmlParam and sends a GetPhone request under the Client label starting at offset 0.
 * The reply comes back on m_handler as CMD_XML and is parsed into numbered phone rows followed by
 * any extra labelled values. Tapping a row of type 1 opens MaEditParaActivity with the row index
 * as request code, and onActivityResult writes the new value into the list and sends SetPhone.
 * changeState wraps each request in a loading animation and a 15 second timer that posts
 * CMD_TIME_OUT if the screen is still waiting.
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
import com.tech.struct.StructDocument;
import com.tech.struct.StructMuxData;
import com.tech.struct.StructMuxList;
import com.tech.xml.XmlDevice;
import com.util.UiUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

/**
 * 联系人设置
 */
public class SettingPhoneActivity extends MaBaseActivity {

    private final String TAG = "SmartMonitor_" + getClass().getSimpleName();

    private String m_strDid;

    private ImageView m_ivLoadingView;
    private AnimationDrawable m_animLoad;

    /**
     * 0 means idle and 1 means a request is waiting for its reply; the timer thread reads it to
     * decide whether to post a timeout.
     */
    private int m_state = 0;

    private Context m_context;

    /**
     * These labels address the request, and the handler tells replies apart by comparing the
     * document label with the Get and Set third labels.
     */
    private static String m_strSecondLabel = "Client";
    private static String m_strThirdLabelGet = "GetPhone";
    private static String m_strThirdLabelSet = "SetPhone";

    private boolean m_bIsDestroy = false;

    private ListView m_lvSettingPhone;

    private AdapterXmlParam m_simpleTextAdapter;
    /**
     * The list is shared with the adapter, and a row's index doubles as the request code for its
     * edit screen.
     */
    private List<StructXmlParam> m_listStructXmlParam;

    /**
     * Holds the label-to-value map from the last GetPhone reply; edited values are written back
     * under the row's label.
     */
    private HashMap<String, String> m_mapLabel;
    /**
     * Scratch map for outgoing requests, cleared before each use so keys from an earlier request
     * are never sent again.
     */
    private HashMap<String, String> m_editMapLabel = new HashMap<>();

    private StructMuxData mMuxData;
    private String[] m_arrayOption, m_arrayLabel;
    private Button m_btnSave;
    /**
     * Becomes true after the first reply fills the list, so later GetPhone replies clear the old
     * rows instead of appending duplicates.
     */
    private boolean m_isRecvFinshed;
    private Timer m_timer;
    private TimerTask m_task;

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

        setContentView(R.layout.activity_module_list_para);
        TextView tvTitle = (TextView) findViewById(R.id.tv_title);
        tvTitle.setText(getString(R.string.setting_phone));

        /** 初始化加载动画 */
        m_ivLoadingView = (ImageView) findViewById(R.id.loading_icon);
        m_ivLoadingView.setBackgroundResource(R.drawable.loading_anim);
        m_animLoad = (AnimationDrawable) m_ivLoadingView.getBackground();

        m_lvSettingPhone = (ListView) findViewById(R.id.lv_setting_system);
        mMuxData = new StructMuxData();
        m_listStructXmlParam = new ArrayList<>();
        m_mapLabel = new HashMap<>();
        m_simpleTextAdapter = new AdapterXmlParam(SettingPhoneActivity.this, m_listStructXmlParam);
        m_simpleTextAdapter.setIsNumberPage(true);
        m_lvSettingPhone.setAdapter(m_simpleTextAdapter);
        /** 设置在手机页面，进入编辑页面 */
        m_lvSettingPhone.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Only rows of type 1 open the editor; the row position is passed as request code
                // so the result can find its row, for example the third row returns with request
                // code 2.
                if (m_listStructXmlParam.get(position).getType() == 1) {
                    Intent intent = new Intent();
                    intent.putExtra("TITLE", m_listStructXmlParam.get(position).getXmlOptionName());
                    intent.putExtra("PARA", m_listStructXmlParam.get(position).getXmlVal());
                    intent.setClass(SettingPhoneActivity.this, MaEditParaActivity.class);
                    startActivityForResult(intent, position);
                }
            }
        });

        m_btnSave = (Button) findViewById(R.id.btn_save);
        // The save button stays hidden because each edit is sent on its own in onActivityResult.
        m_btnSave.setVisibility(View.INVISIBLE);
        /* 退出当前页 */
        findViewById(R.id.btn_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Unregistering the handler and setting the finished flag together make any late
                // network reply be ignored after leaving.
                NetManageAll.getSingleton().registerHandler(null);
                m_bIsActivityFinished = true;
                SettingPhoneActivity.this.finish();
                SettingPhoneActivity.this.overridePendingTransition(R.anim.slide_left_in, R.anim.slide_right_out);
            }
        });

        // The two arrays are parallel: entry i of the option array is the display name for label i
        // of the label array.
        m_arrayOption = getResources().getStringArray(R.array.GetPhoneOption);
        m_arrayLabel = getResources().getStringArray(R.array.DisplayGetPhoneLabel);

        // The request goes out before changeState(1) arms the timeout, and m_isRecvFinshed starts
        // false so the first reply appends to the empty list.
        getPhone(0);
        changeState(1);
        m_isRecvFinshed = false;
    }

    /* 获取联系人 */
    private void getPhone(int startPos) {
        if (m_editMapLabel != null) {
            m_editMapLabel.clear();
            // The text before the bar describes the value and the number after it is the start
            // offset, so startPos 0 sends "S32,0,255|0".
            m_editMapLabel.put("Offset", "S32,0,255|" + startPos);
            // The labels expected in the reply are taken from the GetPhoneLabel array resource.
            NetManageAll.getSingleton().ReqSimpleSet(m_handler, m_strDid,
                    m_strSecondLabel, m_strThirdLabelGet, m_editMapLabel, R.array.GetPhoneLabel);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // A cancelled edit leaves both the row and the device unchanged.
        if (resultCode == RESULT_OK) {
            String strPara = data.getExtras().getString("PARA");
            Log.d(TAG, "strPara = " + strPara);

            //更新适配列表
            m_listStructXmlParam.get(requestCode).setXmlVal(strPara);
            m_mapLabel.put(m_listStructXmlParam.get(requestCode).getXmlLabel(), strPara);
            m_simpleTextAdapter.notifyDataSetChanged();
            //设置联系人或次数
            if (m_listStructXmlParam.get(requestCode).getXmlLabel().equals("RepeatCnt")) {
                m_editMapLabel.clear();
                m_editMapLabel.put("Type", "TYP,F|0");
                m_editMapLabel.put("RepeatCnt", strPara);
                NetManageAll.getSingleton().ReqSimpleSet(m_handler, m_strDid,
                        m_strSecondLabel, m_strThirdLabelSet, m_editMapLabel,
                        new String[]{"Type", "RepeatCnt"});
                // Shows the loading animation and arms the timeout for the SetPhone reply.
                changeState(1);
            } else {
                m_editMapLabel.clear();
                m_editMapLabel.put("Type", "TYP,L|1");
                m_editMapLabel.put("Pos", "S32,0,255|" + requestCode);
                m_editMapLabel.put("Num", strPara);
                NetManageAll.getSingleton().ReqSimpleSet(m_handler, m_strDid,
                        m_strSecondLabel, m_strThirdLabelSet, m_editMapLabel,
                        new String[]{"Type", "Pos", "Num"});
                changeState(1);
            }
        }
    }

    /* 变更状态 */
    private void changeState(int state) {
        // State 0 stops the animation and cancels the pending timer; state 1 starts a new wait.
        switch (state) {
            case 0:
                m_state = 0;
                if (m_timer != null) {
                    m_timer.cancel();
                }
                if (m_timer != null) {
                    m_timer.cancel();
                }
                m_animLoad.stop();
                m_ivLoadingView.setVisibility(View.INVISIBLE);
                break;

            case 1:
                // Returning while already waiting keeps repeated calls from stacking several
                // timers.
                if (m_state == 1) {
                    return;
                }
                m_state = 1;
                m_ivLoadingView.setVisibility(View.VISIBLE);
                m_animLoad.start();

                // A fresh Timer is needed for every wait because a cancelled java.util.Timer
                // cannot schedule new tasks.
                m_timer = new Timer();
                m_task = new TimerTask() {
                    @Override
                    public void run() {
                        /* 仍在等待时发送超时消息 */
                        if (m_state == 1) {
                            m_handler.sendEmptyMessage(MsgDefined.CMD_TIME_OUT);
                        }
                    }
                };
                m_timer.schedule(m_task, 15000);
                break;

            default:
                break;
        }
    }

    /* 处理联系人设置发来的消息 */
    private Handler m_handler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            Log.d(TAG, "m_handler 0x" + Integer.toHexString(msg.what));
            // Replies arriving after the back button are dropped so they do not touch a closing
            // screen.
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
                    /* 获取联系人编号*/
                    if (document.getLabel() != null && document.getLabel().equals(m_strThirdLabelGet)) {
                        /* xml个数不定解析 */
                        mMuxData = XmlDevice.parseMuxDataThird(document.getDocument(), m_strSecondLabel, m_strThirdLabelGet);

                        //已接收过数据时先清空集合
                        if (m_isRecvFinshed) {
                            m_listStructXmlParam.clear();
                        }
                        //如果Mux解析为空，隐藏保存按钮
                        if (mMuxData.getMuxList() != null) {
                            StructMuxList muxListGroup = mMuxData.getMuxList();
                            // Each string entry becomes a row named with a 1-based number, so
                            // index 0 is shown as number 1 and keeps selection position 0.
                            for (int index = 0; index < muxListGroup.getStringData().size(); index++) {
                                StructXmlParam structXmlParam = new StructXmlParam();
                                structXmlParam.setXmlVal(muxListGroup.getStringData().get(index));
                                structXmlParam.setXmlOptionName(getString(R.string.phone_telnum) + (index + 1) + ":");
                                /** 设置在手机页面，数据更新两个东西，一个是位置，一个是电话号 */
                                structXmlParam.setSelPosition(index);
                                structXmlParam.setXmlLabel("Num");
                                m_listStructXmlParam.add(structXmlParam);
                            }
                            // Extra labelled values are added only when the reply's Err result is
                            // "00", and only for labels present with a non-null value, after all
                            // phone rows.
                            if (mMuxData.getMapLabel() != null) {
                                m_mapLabel = mMuxData.getMapLabel();
                                if (XmlDevice.getLabelResult(m_mapLabel.get("Err")) != null && XmlDevice.getLabelResult(m_mapLabel.get("Err")).equals("00")) {
                                    for (int index = 0; index < m_arrayLabel.length; index++) {
                                        if (m_mapLabel.containsKey(m_arrayLabel[index]) && m_mapLabel.get(m_arrayLabel[index]) != null) {
                                            StructXmlParam structXmlParam = new StructXmlParam();
                                            structXmlParam.setXmlVal(m_mapLabel.get(m_arrayLabel[index]));
                                            structXmlParam.setXmlOptionName(m_arrayOption[index]);
                                            structXmlParam.setXmlLabel(m_arrayLabel[index]);
                                            m_listStructXmlParam.add(structXmlParam);
                                        }
                                    }
                                }
                            }
                            // Marks the data as received so the next GetPhone reply replaces the
                            // rows.
                            m_simpleTextAdapter.notifyDataSetChanged();
                            m_isRecvFinshed = true;
                        } else {
                            // Without a mux list the rows are left as they were and the save
                            // button stays hidden.
                            m_btnSave.setVisibility(View.INVISIBLE);
                        }
                        /* 设置联系人编号*/
                    } else if (document.getLabel() != null && document.getLabel().equals("SetPhone")) {
                        HashMap<String, String> xmlMap = XmlDevice.parseThird(document.getDocument());
                        if (XmlDevice.getLabelResult(xmlMap.get("Err")) != null && XmlDevice.getLabelResult(xmlMap.get("Err")).equals("00")) {
                            // A SetPhone reply shows success only when its Err result is "00"; any
                            // other result shows the failure tip.
                            UiUtil.showToastTips(R.string.all_ctrl_success);
                        } else {
                            UiUtil.showToastTips(R.string.all_ctrl_fail);
                        }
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
            // Returning false also lets the Handler's own handleMessage run, as Handler.Callback
            // defines.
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
