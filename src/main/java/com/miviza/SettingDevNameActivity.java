/*
 * Shows the device name read from the device identified by m_strDid and lets the user change it.
 * onCreate sends a "Client"/"GetDevName" request. A reply with Err "00" rebuilds the list as a
 * single Name row. Tapping that row opens MaEditParaActivity with the row position as request
 * code. On RESULT_OK the row value is updated and a "SetDevName" request is sent. A successful set
 * reply also writes the new name into NetManageAll's cached device info. Each request starts the
 * loading animation, and any labelled reply or a timeout stops it.
 */
package com.miviza;

import android.content.Context;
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
import com.miledor.MaEditParaActivity;
import com.miledor.adapter.AdapterXmlParam;
import com.miledor.struct.StructXmlParam;
import com.seldeto.manage.NetManageAll;
import com.belmemex.MaApplication;
import com.belmemex.MaBaseActivity;
import com.belmemex.R;
import com.tech.struct.StructDocument;
import com.tech.xml.XmlDevice;
import com.util.UiUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class SettingDevNameActivity extends MaBaseActivity
{
    /**
     * Comes from the "IT_DID" intent extra when getVersionType() is 1, otherwise from the
     * logged-in device id.
     */
    private String m_strDid;
    private Context m_context;
    private LinearLayout m_headView;
    private List<StructXmlParam> m_listStructXmlParam;
    private ListView m_listView;
    private AdapterXmlParam m_adapterSetting;

    private LinearLayout m_llLoadingFrameAnim;
    private AnimationDrawable m_frameAnim;
    private HashMap<String, String> m_editMapLabel = new HashMap<String, String>();
    /**
     * Replies in m_handler are routed by comparing the document label with these two values.
     */
    private static String m_strThirdLabelSet = "SetDevName";
    private static String m_strThirdLabelGet = "GetDevName";

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);

        Intent intent = getIntent();
        if (MaApplication.getVersionType() == 1)
        {
            m_strDid = intent.getStringExtra("IT_DID");
        }
        else
        {
            m_strDid = MaApplication.getLoginDid();
        }

        m_context = this;
        this.setContentView(R.layout.activity_module_list_para);
        TextView tvTitle = (TextView) findViewById(R.id.tv_title_public);
        tvTitle.setText(getString(R.string.set_dev_name));
        m_listStructXmlParam = new ArrayList<StructXmlParam>();

        m_listView = (ListView) findViewById(R.id.lv_setting_system);

        m_adapterSetting = new AdapterXmlParam(this, m_listStructXmlParam);
        m_adapterSetting.setContentEditMode(false);
        m_listView.setAdapter(m_adapterSetting);
        // The row position doubles as the request code, and onActivityResult uses it to find the
        // row to update.
        m_listView.setOnItemClickListener(new AdapterView.OnItemClickListener()
        {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id)
            {
                Intent intent = new Intent();
                intent.putExtra("TITLE", m_listStructXmlParam.get(position).getXmlOptionName());
                intent.putExtra("PARA", m_listStructXmlParam.get(position).getXmlVal());
                intent.setClass(m_context, MaEditParaActivity.class);
                startActivityForResult(intent, position);
            }
        });

        // 菜单
        findViewById(R.id.btn_menu).setVisibility(View.INVISIBLE);

        // 退出
        findViewById(R.id.btn_back).setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View arg0)
            {
                // Unregisters the NetManageAll handler and sets the finished flag before
                // finishing, so replies that arrive later are dropped by m_handler.
                NetManageAll.getSingleton().registerHandler(null);
                m_bIsActivityFinished = true;
                finish();
                overridePendingTransition(R.anim.slide_left_in, R.anim.slide_right_out);
            }
        });
        reqGetDevName();
        m_llLoadingFrameAnim = (LinearLayout) findViewById(R.id.ll_frame_anim);
        ImageView im = (ImageView) findViewById(R.id.iv_frame);
        // Two frames of 120 ms each, repeating because one-shot is off.
        int ret = 120;
        m_frameAnim = new AnimationDrawable();
        m_frameAnim.addFrame(getResources().getDrawable(R.drawable.wb_loading_frame1), ret);
        m_frameAnim.addFrame(getResources().getDrawable(R.drawable.wb_loading_frame2), ret);
        m_frameAnim.setOneShot(false);
        im.setBackgroundDrawable(m_frameAnim);
        im.setVisibility(View.VISIBLE);
    }

    protected void startLoadingAnim()
    {
        // The null check makes a call that comes before m_frameAnim is built a no-op, and
        // isRunning keeps repeated calls from restarting it.
        if ((m_frameAnim != null) && !m_frameAnim.isRunning())
        {
            m_frameAnim.start();
            m_llLoadingFrameAnim.setVisibility(View.VISIBLE);
        }
    }

    protected void stopLoadingAnim()
    {
        if ((m_frameAnim != null) && m_frameAnim.isRunning())
        {
            m_frameAnim.stop();
            m_llLoadingFrameAnim.setVisibility(View.GONE);
        }
    }

    // 处理获取/设置设备名的回复及超时
    private Handler m_handler = new Handler(new Handler.Callback()
    {
        @Override
        public boolean handleMessage(Message msg)
        {
            // After the back button sets the flag, replies and timeouts are ignored, including
            // toasts.
            if (m_bIsActivityFinished)
                return false;
            switch (msg.what)
            {
                case MsgDefined.CMD_XML: // 接收xml文档回调
                    StructDocument structDoc = (StructDocument) msg.obj;
                    if (structDoc == null || structDoc.getLabel() == null)
                    {
                        return false;
                    }
                    // Any document with a label stops the animation, even one that neither branch
                    // below handles.
                    stopLoadingAnim();

                    if (structDoc.getLabel().equals(m_strThirdLabelSet))
                    {
                        HashMap<String, String> hashMap = XmlDevice.parseThird(structDoc.getDocument());
                        // An Err result of "00" counts as success; any other result, or none,
                        // shows the failure toast.
                        if (XmlDevice.getLabelResult(hashMap.get("Err")) != null
                                && XmlDevice.getLabelResult(hashMap.get("Err")).equals("00"))
                        {
                            // The cached name changes only if the reply carries a Name. The
                            // success toast is shown either way.
                            if (hashMap.containsKey("Name") && hashMap.get("Name") != null)
                            {
                                String strName = XmlDevice.getLabelResult(hashMap.get("Name"));
                                // 设置名称
                                NetManageAll.getSingleton().getP2pDevInfo(m_strDid)
                                        .setName(strName);
                            }
                            UiUtil.showToastTips(R.string.all_ctrl_success);
                        }
                        else
                        { // 失败
                            UiUtil.showToastTips(R.string.all_ctrl_fail);
                        }
                    }
                    else if (structDoc.getLabel().equals(m_strThirdLabelGet))
                    {
                        HashMap<String, String> hashMap = XmlDevice.parseThird(structDoc.getDocument());
                        if (XmlDevice.getLabelResult(hashMap.get("Err")) != null)
                        {
                            if (XmlDevice.getLabelResult(hashMap.get("Err")) != null)
                            {
                                if (XmlDevice.getLabelResult(hashMap.get("Err")).equals("00"))
                                {
                                    // Clearing first means a repeated GetDevName reply replaces
                                    // the row instead of adding another. If Name is missing, the
                                    // list ends up empty.
                                    m_listStructXmlParam.clear();
                                    if (hashMap.containsKey("Name") && hashMap.get("Name") != null)
                                    { // 名称
                                        StructXmlParam structXmlPara = new StructXmlParam();
                                        // The row keeps the parsed Name entry unchanged, and that
                                        // value is what the edit screen receives as PARA.
                                        structXmlPara.setXmlVal(hashMap.get("Name"));
                                        structXmlPara.setXmlOptionName(getString(R.string.all_name) + ":");
                                        structXmlPara.setXmlLabel("Name");
                                        m_listStructXmlParam.add(structXmlPara);
                                    }
                                    m_adapterSetting.notifyDataSetChanged();
                                }
                            }
                        }
                    }
                    break;
                // A timeout stops the loading animation and shows a toast. The list and cached name
                // are left as they were.
                case MsgDefined.CMD_TIME_OUT: // 命令发送超时回调
                    stopLoadingAnim();
                    UiUtil.showToastTips(R.string.all_network_timeout);
                    break;
            }
            return false;
        }
    });

    /**
     * Sends an empty map under GetDevName with only Name requested.
     */
    private void reqGetDevName()
    {
        if (m_editMapLabel != null)
        {
            m_editMapLabel.clear();
            NetManageAll.getSingleton().ReqSimpleSet(m_handler, m_strDid,
                    "Client", m_strThirdLabelGet,
                    m_editMapLabel, new String[]{"Name"});
            startLoadingAnim();
        }
    }

    /**
     * Sends the new name as the only entry under SetDevName. The reply is handled in the set
     * branch of m_handler.
     */
    private void reqSetDevName(String strName)
    {
        if (m_editMapLabel != null)
        {
            m_editMapLabel.clear();
            m_editMapLabel.put("Name", strName);
            NetManageAll.getSingleton().ReqSimpleSet(m_handler, m_strDid,
                    "Client", m_strThirdLabelSet,
                    m_editMapLabel, new String[]{"Name"});
            startLoadingAnim();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        // A cancelled edit changes nothing and sends no request.
        if (resultCode == RESULT_OK)
        {
            // Two different extras are used: PARA_SAVE is the name sent to the device, while PARA
            // replaces the value shown in the row.
            String strName = data.getExtras().getString("PARA_SAVE");
            String strPara = data.getExtras().getString("PARA");
            // requestCode is the row position passed to startActivityForResult.
            m_listStructXmlParam.get(requestCode).setXmlVal(strPara);
            reqSetDevName(strName);
            m_adapterSetting.notifyDataSetChanged();
        }
    }


    @Override
    protected void onStop()
    {
        // The animation stops when the screen is no longer visible, even while a request is still
        // pending.
        super.onStop();
        stopLoadingAnim();
    }
}
