/*
 * Runs an ONVIF device search through the device identified by m_strDid and lets the user pick one
 * of the devices it finds. onCreate sends a "Client"/"OnvifSearch" request whose Status value
 * starts the search, then shows a looping loading animation. Replies come to m_handler, and each
 * "OnvifNewDevice" document with a new Ip adds a list row and keeps its parsed map in
 * mMutlHashMapList at the same index. Picking a row stops the search and returns that row's IP and
 * map to the caller. The back button and the back key also send the stop request.
 */
package com.miviza;

import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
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
import com.tech.struct.StructMuxList;
import com.tech.util.LogUtil;
import com.tech.util.ViewUtil;
import com.tech.xml.XmlDevice;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class SettingChOnvifSearchActivity extends MaBaseActivity
{
    /**
     * Log tag for m_handler; it includes the runtime class name.
     */
    private final String TAG = "SmartMonitor_" + this.getClass().getSimpleName();

    private ListView             m_lvSetting;
    private AdapterXmlParam      m_adapterSetting;
    /**
     * Rows shown by the adapter. Row i lines up with entry i of mMutlHashMapList.getLabelData(),
     * because processNewDev appends to both in the same step. backActivity relies on this to find
     * a row's map by its position.
     */
    private List<StructXmlParam> m_listStructXmlParam = new ArrayList<StructXmlParam>();

    private LinearLayout  m_llLoadingFrameAnim;
    private AnimationDrawable m_frameAnim;

    /**
     * IPs already listed, so a repeated reply for the same IP adds no second row.
     */
    private Set<String> mIpSets = new HashSet<String>();
    private StructMuxList mMutlHashMapList = new StructMuxList();

    /**
     * Comes from the "IT_DID" intent extra when getVersionType() is 1, otherwise from the
     * logged-in device id.
     */
    private String              m_strDid;
    /**
     * Request map that is reused for every call. It is cleared first, so each request carries only
     * its Status entry.
     */
    private HashMap<String, String> m_editMapLabel = new HashMap<String, String>();
    private String  thirdLabelOnvifSearch = "OnvifSearch";

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        LogUtil.d("onCreate()");

        Intent intent = getIntent();
        if (MaApplication.getVersionType() == 1)
        {
            m_strDid = intent.getStringExtra("IT_DID");
        }
        else
        {
            m_strDid = MaApplication.getLoginDid();
        }
        this.setContentView(R.layout.activity_module_list_para);

        m_lvSetting = (ListView)this.findViewById(R.id.lv_setting_system);
        ((TextView)this.findViewById(R.id.tv_title_public)).setText(this.getString(R.string.all_device_search));
        ViewUtil.setViewListenerEx(this, R.id.btn_back, m_clickListener);

        m_adapterSetting = new AdapterXmlParam(this, m_listStructXmlParam);
        m_lvSetting.setAdapter(m_adapterSetting);

        // Of the adapter's row callbacks, only which == 2 is acted on; it selects the device at
        // that position.
        m_adapterSetting.setCallBackListener(new CallBackListener()
        {
            @Override
            public void onVideoCallBack(int which, int position, String para)
            { // listView 子控件回调
                if (which == 2)
                {
                    backActivity(position);
                }
            }
        });

        onvifSearch(true);

        m_llLoadingFrameAnim = (LinearLayout) findViewById(R.id.ll_frame_anim);
        ImageView im = (ImageView) findViewById(R.id.iv_frame);
        // Each of the two frames is shown for 120 ms, and with setOneShot(false) the 240 ms cycle
        // repeats until stopLoadingAnim runs.
        int ret = 120;
        m_frameAnim = new AnimationDrawable();
        m_frameAnim.addFrame(getResources().getDrawable(R.drawable.wb_loading_frame1), ret);
        m_frameAnim.addFrame(getResources().getDrawable(R.drawable.wb_loading_frame2), ret);
        m_frameAnim.setOneShot(false);
        im.setBackgroundDrawable(m_frameAnim);
        im.setVisibility(View.VISIBLE);
        startLoadingAnim();
    }

    /**
     * The isRunning check keeps repeated calls from restarting the animation. The null check makes
     * a call a no-op before onCreate has built it.
     */
    protected void startLoadingAnim()
    {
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

    @Override
    protected void onStop()
    {
        stopLoadingAnim();
        super.onStop();
    }

    public final View.OnClickListener m_clickListener = new View.OnClickListener()
    {
        @Override
        public void onClick(View v)
        {
            switch (v.getId())
            {
                case R.id.btn_back:
                    // Clears the handler registered with NetManageAll and sets the finished flag
                    // so m_handler drops late replies. Only then is STOP sent and the screen
                    // closed.
                    NetManageAll.getSingleton().registerHandler(null);
                    m_bIsActivityFinished = true;
                    onvifSearch(false);
                    SettingChOnvifSearchActivity.this.finish();
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * true puts "TYP,START|0" into Status and false puts "TYP,STOP|1". Both go under the same
     * OnvifSearch label, with Status as the only requested key.
     */
    private void onvifSearch(boolean type)
    {
        if (m_editMapLabel != null)
        {
            m_editMapLabel.clear();
            if (type)
                m_editMapLabel.put("Status", "TYP,START|0");
            else
                m_editMapLabel.put("Status", "TYP,STOP|1");
            NetManageAll.getSingleton().ReqSimpleSet(m_handler, m_strDid,
                                                     "Client", thirdLabelOnvifSearch,
                                                     m_editMapLabel, new String[] { "Status" });
        }
    }

    // 处理搜索到的新设备
    private Handler m_handler = new Handler(new Handler.Callback()
    {
        @Override
        public boolean handleMessage(Message msg)
        {
            Log.d(TAG, "m_handler 0x" + Integer.toHexString(msg.what));
            // Once the activity is marked finished, every message is ignored and no rows are
            // added.
            if (m_bIsActivityFinished)
            {
                return false;
            }

            switch (msg.what)
            {
                case MsgDefined.CMD_XML:  // 接收xml文档回调
                    StructDocument structDoc = (StructDocument)msg.obj;
                    if (structDoc != null && structDoc.getLabel() != null)
                    {
                        // Other labels are ignored here, including any reply to the start or stop
                        // request itself.
                        if (structDoc.getLabel().equals("OnvifNewDevice"))
                        {
                            // The first device found hides the loading animation. Later calls do
                            // nothing because it is no longer running.
                            stopLoadingAnim();
                            processNewDev(structDoc);
                        }
                    }
                    break;
                default:
                    break;
            }
            return false;
        }
    });

    private void processNewDev(StructDocument structDoc)
    {
        HashMap<String,String> hashMap = XmlDevice.parseThird(structDoc.getDocument());
        // Documents that have no Ip entry, or a null one, add no row.
        if (hashMap == null || !(hashMap.containsKey("Ip")) || hashMap.get("Ip") == null)
        {
            return;
        }
        String value = XmlDevice.getStrResult(hashMap.get("Ip"));

        // The extracted Ip string is the duplicate key. The row content, the set entry and the
        // stored map are added only the first time an IP is seen.
        if(!mIpSets.contains(value))
        {
            mIpSets.add(value);
            StructXmlParam structXmlPara = new StructXmlParam();
            structXmlPara.setType(23);
            structXmlPara.setContent(value);
            m_listStructXmlParam.add(structXmlPara);
            m_adapterSetting.notifyDataSetChanged();

            mMutlHashMapList.getLabelData().add(hashMap);
        }
    }

    /**
     * 退出
     */
    private void backActivity(int position)
    {
        // Marks the activity finished and stops the search before the result is built, so replies
        // that arrive meanwhile do not change the list being read.
        m_bIsActivityFinished = true;
        onvifSearch(false);
        String paraVal = m_listStructXmlParam.get(position).getContent();
        Intent intent = new Intent();

        StringBuilder sb = new StringBuilder();
        // PARA becomes "IPA,19|" followed by the chosen row's IP text.
        sb.append("IPA").append(",").append(19).append("|");
        sb.append(paraVal);

        intent.putExtra("PARA", sb.toString());
        // The map parsed for this same row travels as a Serializable extra under HM_DATA.
        intent.putExtra("HM_DATA", (Serializable) mMutlHashMapList.getLabelData().get(position));
        this.setResult(RESULT_OK, intent);
        this.finish();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event)
    {
        // Only the first back-key event (repeat count 0) sends STOP. super.onKeyDown still handles
        // the key either way.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0)
        {
            onvifSearch(false);
        }
        return super.onKeyDown(keyCode, event);
    }

}
