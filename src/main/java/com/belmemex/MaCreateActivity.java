/*
 * Form screen that creates or edits one stored account of type 0 to 4, taken from the ACCOUNT_TYPE
 * extra. A positive ACCOUNT_EDIT extra names an existing row to load and update; otherwise a new
 * row is inserted with per-type defaults. For type 4 it can also search the local network. A
 * search request passes m_handler to NetManageAll, processGetDev parses the SdOnlineDev reply into
 * the list, and tapping a row copies its Did into the UID field. A Wi-Fi multicast lock is held
 * between onResume and onStop.
 */
package com.belmemex;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.TextView;

import com.database.MsgDefined;
import com.miledor.adapter.AdapterXmlParam;
import com.miledor.struct.StructXmlParam;
import com.android.ButtonUtil;
import com.android.LoadingDialog;
import com.database.MaDataBase;
import com.seldeto.manage.NetManageAll;
import com.tech.custom.CallBackListener;
import com.tech.custom.pullableview.PullToRefreshLayout;
import com.tech.struct.StructAccountInfo;
import com.tech.struct.StructDocument;
import com.tech.struct.StructMuxList;
import com.tech.util.ViewUtil;
import com.tech.xml.XmlDevice;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class MaCreateActivity extends Activity {
    /**
     * Account type 0 to 4. It picks the title, which rows show and the defaults for a new account,
     * and it is stored with the saved record.
     */
    private int m_s32Type = 0;
    /**
     * Label maps with a Did from the last search reply. List clicks and the adapter callback index
     * into this by position, matching the displayed rows.
     */
    private StructMuxList m_mutlHashMapList = new StructMuxList();//接收到设备列表
    /**
     * Search panel. The search button shows it in place of m_layoutEdit, and cancel or a row tap
     * swaps them back.
     */
    private LinearLayout layout_search;
    private AdapterXmlParam m_adapterSetting;
    private List<StructXmlParam> m_listStructXmlParam;
    private PullToRefreshLayout m_pullLayout;
    private Dialog m_winDialog;
    /**
     * True from the moment a search is sent until its SdOnlineDev reply arrives. A pull-to-refresh
     * during that time sends nothing.
     */
    private boolean m_bIsRefreshing = false;
    private ScrollView m_layoutEdit = null;
    private ListView m_lvList;
    private LoadingDialog m_dialogWait = null;
    /**
     * Parallel arrays: m_arrayOption[i] is the display name for tag m_arrayLabel[i], so the option
     * array needs at least as many entries as the label array.
     */
    private String[] m_arrayLabel;
    private String[] m_arrayOption;

    private EditText m_edtAccount;
    private EditText m_edtId;
    private EditText m_edtPsw;
    private EditText m_edtIp;
    private EditText m_edtPort;
    private EditText m_edtUid;

    private MaDataBase m_DataBase;

    /**
     * Row id from ACCOUNT_EDIT. Any value above 0 means edit that row; 0 means create a new one.
     */
    private int m_s32Id;

    /**
     * DID and password passed in through the IT_DID and PSW extras, used only for a new type 4
     * account.
     */
    private String m_strId;
    private String m_strPsw;

    private Context m_context;
    /**
     * Created in onCreate, acquired in onResume and released in onStop.
     */
    private WifiManager.MulticastLock m_lock;
    View.OnClickListener m_clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId())
            {
                case R.id.btn_back:
                    finish();
                    overridePendingTransition(R.anim.slide_left_in, R.anim.slide_right_out);
                    break;
                // Swaps the edit form for the search panel and sends a search whose reply comes
                // back on m_handler. The wait dialog stays up until that reply arrives or the user
                // cancels.
                case R.id.layout_search_dev:
                    layout_search.setVisibility(View.VISIBLE);
                    m_layoutEdit.setVisibility(View.GONE);
                    NetManageAll.getSingleton().startSearchInfo(m_handler);
                    m_bIsRefreshing = true;
                    m_dialogWait.show();
                    break;
                case R.id.layout_cancel_search:
                    // Cancel only swaps the panels back and hides the dialog. The search is not
                    // stopped, so a later reply still fills the list and clears m_bIsRefreshing.
                    layout_search.setVisibility(View.GONE);
                    m_layoutEdit.setVisibility(View.VISIBLE);
                    if (m_dialogWait != null && m_dialogWait.isShowing()) {
                        m_dialogWait.dismiss();
                    }
                    break;
                case R.id.layout_code_scan:
                    // Opens the capture screen as a new type 4 account and closes this form
                    // instead of waiting for a result.
                    Intent intent = new Intent(MaCreateActivity.this, MaMipcaCaptureActivity.class);
                    intent.putExtra("FROM_ACTIVITY", 0);
                    intent.putExtra("ACCOUNT_EDIT", 0);
                    intent.putExtra("ACCOUNT_TYPE", 4);
                    startActivity(intent);
                    finish();
                    overridePendingTransition(R.anim.slide_right_in, R.anim.slide_left_out);
                    break;
                case R.id.btn_save:
                    // Every field is read whatever its row's visibility, so hidden rows are saved
                    // with their prefilled text. For example, a new type 1 account keeps port 7978
                    // from its hidden port field.
                    StructAccountInfo accountInfo = new StructAccountInfo();
                    accountInfo.setAccount(m_edtAccount.getText().toString());
                    accountInfo.setId(m_edtId.getText().toString());
                    accountInfo.setPsw(m_edtPsw.getText().toString());
                    accountInfo.setRemember(1);
                    accountInfo.setType(m_s32Type);
                    accountInfo.setIp(m_edtIp.getText().toString());
                    // An empty port is saved as 0. Other text is parsed as an int; text that does not
                    // parse refocuses the port field and saves nothing.
                    if(m_edtPort.getText().toString().equals(""))
                    {
                        accountInfo.setPort(0);
                    }else
                    {
                        try {
                            accountInfo.setPort(Integer.valueOf(m_edtPort.getText().toString()));
                        } catch (NumberFormatException e) {
                            m_edtPort.requestFocus();
                            break;
                        }
                    }
                    accountInfo.setUid(m_edtUid.getText().toString());
                    // An edit id from the intent updates that row; otherwise the form becomes a
                    // new row.
                    if(m_s32Id > 0)
                    {
                        m_DataBase.updateAccountData(m_s32Id,accountInfo);
                    }else
                    {
                        m_DataBase.insertAccountData(accountInfo);
                    }
                    // Only the platform type remembers its address. getCmsIp offers it as the
                    // default the next time a platform account is created.
                    if(m_s32Type == 1) {
                        SaveCmsIp(m_edtIp.getText().toString());
                    }
                    finish();
                    overridePendingTransition(R.anim.slide_left_in, R.anim.slide_right_out);
                    break;
            }
        }
    };

    PullToRefreshLayout.OnRefreshListener onRefreshListerner = new PullToRefreshLayout.OnRefreshListener() {
        @Override
        public void onRefresh(PullToRefreshLayout view) {
            // Pull-to-refresh sends a new search only when none is pending. refreshFinish ends the
            // pull animation when the reply comes in.
            if(!m_bIsRefreshing)
            {
                NetManageAll.getSingleton().startSearchInfo(m_handler);
                m_bIsRefreshing = true;
            }
        }
    };

    Handler m_handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what)
            {
                // XML replies from the shared network manager. A null label returns early, and any
                // label other than SdOnlineDev is ignored.
                case MsgDefined.CMD_XML:
                    StructDocument data = (StructDocument) msg.obj;
                    if (data.getLabel() == null) {
                        return;
                    }
                    if(data.getLabel() != null && data.getLabel().equals("SdOnlineDev"))
                    {
                        if(m_dialogWait != null && m_dialogWait.isShowing())
                        {
                            m_dialogWait.dismiss();
                        }
                        m_bIsRefreshing = false;
                        // Ends the pull animation whether the search began from a pull or from the
                        // search button.
                        m_pullLayout.refreshFinish(0);
                        processGetDev(data);
                    }
                    break;
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        m_context = this;
        setContentView(R.layout.activity_ma_create);

        m_lvList = (ListView)findViewById(R.id.lv_list);
        m_listStructXmlParam = new ArrayList<StructXmlParam>();
        m_adapterSetting = new AdapterXmlParam(this, m_listStructXmlParam);
        // Row callbacks from the adapter. Mode 3 carries a row position and opens the details
        // dialog for the matching search entry; other modes are ignored.
        m_adapterSetting.setCallBackListener(new CallBackListener() {
            @Override
            public void onVideoCallBack(int callBackMode, int selectIndex,String sendinfo) {
                switch (callBackMode)
                {
                    case 3:
                        // Positions past the end of the stored entries are ignored.
                        if(selectIndex < m_mutlHashMapList.getLabelData().size())
                        {
                            HashMap<String,String> mapLabel = (HashMap<String, String>) m_mutlHashMapList.getLabelData().get(selectIndex);
                            showInfoDialog(mapLabel);
                        }
                        break;
                    default:
                        break;
                }
            }
        });
        m_lvList.setAdapter(m_adapterSetting);
        m_lvList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                // A tapped search row has its Did passed through XmlDevice.getStrResult and
                // written into the UID field. Whether or not the position matched, the form then
                // returns in place of the search panel.
                if (i < m_mutlHashMapList.getLabelData().size()) {
                    HashMap<String, String> mapLabel = (HashMap<String, String>) m_mutlHashMapList.getLabelData().get(i);
                    // Fallback only; every stored entry carries a Did.
                    String strUid = "MEIA-000000-BVLKV";
                    if(mapLabel != null && mapLabel.containsKey("Did") && mapLabel.get("Did") != null) {
                        strUid = XmlDevice.getStrResult(mapLabel.get("Did"));
                    }
                    m_edtUid.setText(strUid);
                }
                layout_search.setVisibility(View.GONE);
                m_layoutEdit.setVisibility(View.VISIBLE);
            }
        });
        m_pullLayout = (PullToRefreshLayout)findViewById(R.id.refresh_view);
        m_pullLayout.setOnRefreshListener(onRefreshListerner);

        layout_search = (LinearLayout)findViewById(R.id.layout_search);
        m_layoutEdit = (ScrollView)findViewById(R.id.layout_edit);
        m_DataBase = new MaDataBase(this);
        // Makes sure the account table exists before any fetch, insert or update below.
        m_DataBase.selectAccountTable(MaDataBase.TABLE_ACCOUNT);
        if (!m_DataBase.isTableExist(MaDataBase.TABLE_ACCOUNT)) {
            m_DataBase.createTable();
        }
        Intent intent = getIntent();
        // Missing extras default to 0, which means a new local account.
        m_s32Type = intent.getIntExtra("ACCOUNT_TYPE", 0);
        m_s32Id = intent.getIntExtra("ACCOUNT_EDIT",0);
        LinearLayout layoutAccount = (LinearLayout)findViewById(R.id.layout_account);
        LinearLayout layoutId = (LinearLayout)findViewById(R.id.layout_id);
        LinearLayout layoutPsw = (LinearLayout)findViewById(R.id.layout_psw);
        LinearLayout layoutIp = (LinearLayout)findViewById(R.id.layout_ip);
        LinearLayout layoutPort = (LinearLayout)findViewById(R.id.layout_port);
        LinearLayout layoutUid = (LinearLayout)findViewById(R.id.layout_uid);
        LinearLayout layoutCodeScan = (LinearLayout)findViewById(R.id.layout_code_scan);
        TextView tvTitle = (TextView)findViewById(R.id.tv_title);
        m_edtAccount = (EditText)findViewById(R.id.edt_account);
        m_edtId = (EditText)findViewById(R.id.edt_id);
        m_edtPsw = (EditText)findViewById(R.id.edt_psw);
        m_edtIp = (EditText)findViewById(R.id.edt_ip);
        m_edtPort = (EditText)findViewById(R.id.edt_port);
        m_edtUid = (EditText)findViewById(R.id.edt_uid);
        // Account and password rows show for every type. The switch below hides the rows a type
        // does not use, and type 4 also shows the scan and search entries.
        layoutAccount.setVisibility(View.VISIBLE);
        layoutPsw.setVisibility(View.VISIBLE);
        switch (m_s32Type)
        {
            case 0:
                tvTitle.setText(getString(R.string.title_local));
                layoutUid.setVisibility(View.GONE);
                break;
            case 1:
                tvTitle.setText(getString(R.string.title_platform));
                layoutPort.setVisibility(View.GONE);
                layoutUid.setVisibility(View.GONE);
                break;
            case 2:
                tvTitle.setText(getString(R.string.title_p2p));
                break;
            case 3:
                tvTitle.setText(getString(R.string.title_multi));
                layoutId.setVisibility(View.GONE);
                layoutIp.setVisibility(View.GONE);
                layoutPort.setVisibility(View.GONE);
                layoutUid.setVisibility(View.GONE);
                break;
            case 4:
                tvTitle.setText(getString(R.string.title_p2p));
                layoutIp.setVisibility(View.GONE);
                layoutPort.setVisibility(View.GONE);
                layoutCodeScan.setVisibility(View.VISIBLE);
                findViewById(R.id.layout_search_dev).setVisibility(View.VISIBLE);
                break;
        }
        ButtonUtil.setButtonListener(this, R.id.btn_back, m_clickListener);
        ButtonUtil.setButtonListener(this, R.id.btn_save, m_clickListener);
        ViewUtil.setViewListener(this, R.id.layout_code_scan, m_clickListener);
        ViewUtil.setViewListener(this, R.id.layout_search_dev, m_clickListener);
        ViewUtil.setViewListener(this, R.id.layout_cancel_search, m_clickListener);
        // Editing fills every field from the stored row. The port column is an int and is turned
        // back into text for the field.
        if(m_s32Id > 0)
        {
            Cursor cursor = m_DataBase.fetchAccountData(m_s32Id);
            m_edtAccount.setText(cursor.getString(cursor.getColumnIndex(MaDataBase.KEY_USER_ACCOUNT)));
            m_edtId.setText(cursor.getString(cursor.getColumnIndex(MaDataBase.KEY_USER_ID)));
            m_edtPsw.setText(cursor.getString(cursor.getColumnIndex(MaDataBase.KEY_USER_PASSWORD)));
            m_edtIp.setText(cursor.getString(cursor.getColumnIndex(MaDataBase.KEY_USER_IP)));
            m_edtPort.setText(cursor.getInt(cursor.getColumnIndex(MaDataBase.KEY_USER_PORT)) + "");
            m_edtUid.setText(cursor.getString(cursor.getColumnIndex(MaDataBase.KEY_USER_UID)));
            cursor.close();
        }else
        {
            // New account: each type gets its own placeholder name, address and port.
            switch (m_s32Type)
            {
                case 0:
                    m_edtAccount.setText(getString(R.string.create_local));
                    m_edtIp.setText("192.168.1.188");
                    m_edtPort.setText("8000");
                    break;
                case 1:
                    m_edtAccount.setText(getString(R.string.create_cms));
                    m_edtId.setText("");
                    // Uses the last platform address saved by SaveCmsIp, or a built-in default
                    // when none was saved.
                    m_edtIp.setText(getCmsIp());
                    m_edtPort.setText("7978");
                    layoutPort.setVisibility(View.GONE);
                    layoutUid.setVisibility(View.GONE);
                    break;
                case 2:
                    m_edtAccount.setText(getString(R.string.create_p2p));
                    m_edtIp.setText("203.0.113.10");
                    m_edtPort.setText("8800");
                    // These rows are hidden but keep their default text, which is still saved.
                    layoutIp.setVisibility(View.GONE);
                    layoutPort.setVisibility(View.GONE);
                    m_edtUid.setText("Dl100123C013B4B");
                    tvTitle.setText(getString(R.string.title_p2p));
                    break;
                case 3:
                    tvTitle.setText(getString(R.string.title_multi));
                    layoutId.setVisibility(View.GONE);
                    layoutIp.setVisibility(View.GONE);
                    layoutPort.setVisibility(View.GONE);
                    layoutUid.setVisibility(View.GONE);
                    break;
                case 4:
                    m_strId = intent.getStringExtra("IT_DID");
                    m_strPsw = intent.getStringExtra("PSW");
                    m_edtAccount.setText(getString(R.string.create_p2p));
                    tvTitle.setText(getString(R.string.title_p2p));
                    layoutId.setVisibility(View.VISIBLE);
                    layoutIp.setVisibility(View.GONE);
                    layoutPort.setVisibility(View.GONE);
                    // Without a DID from the intent, a placeholder UID is shown. With one, the
                    // passed DID and password fill the form.
                    if(m_strId == null || m_strId.equals("")) {
                        m_edtUid.setText("MEIA-000364-DFDLU");
                    }else
                    {
                        m_edtPsw.setText(m_strPsw);
                        m_edtUid.setText(m_strId);
                    }
                    break;
            }
        }
        m_arrayLabel = getResources().getStringArray(R.array.SearchIpcInfoLabel);
        m_arrayOption = getResources().getStringArray(R.array.SearchIpcInfoLabelOption);
        // One wait dialog serves every search. The search button shows it, and a reply or cancel
        // dismisses it.
        m_dialogWait = new LoadingDialog(this);
        m_dialogWait.setText(getString(R.string.all_please_wait));
        WifiManager wifi = (WifiManager) getSystemService(Context.WIFI_SERVICE);
        // A multicast lock lets the Wi-Fi stack pass multicast packets to the app. It is only
        // created here and is held from onResume to onStop.
        m_lock = wifi.createMulticastLock("SmartHomeLock");
        // This screen's handler is registered with the shared manager before the manager is
        // initialised and started. The same handler is also passed to each startSearchInfo call.
        NetManageAll.getSingleton().registerHandler(m_handler);
        NetManageAll.getSingleton().init();
        NetManageAll.getSingleton().startRun();
    }

    /**
     * commit writes the value synchronously before returning. getCmsIp reads the same key back.
     */
    public void SaveCmsIp(String cmsIp) {
        SharedPreferences sharedPreferences = getSharedPreferences(MaApplication.getPreferencesName(), Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putString("MA_CMS_IP", cmsIp);
        editor.commit();
    }

    public String getCmsIp() {
        SharedPreferences sharedPreferences = getSharedPreferences(MaApplication.getPreferencesName(), Context.MODE_PRIVATE);
        String cmsIp = sharedPreferences.getString("MA_CMS_IP", "203.0.113.20");
        return cmsIp;
    }

    /**
     * Shows one dialog row, in array order, for each label in m_arrayLabel that the entry carries
     * with a non-null value. An entry holding two of those labels gives a dialog with two rows.
     * Each call builds a new dialog and stores it in m_winDialog so that the cancel button can
     * dismiss it.
     */
    private void showInfoDialog(HashMap<String, String> inMapLabel)
    {
        LayoutInflater inflater = (LayoutInflater)getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View layout = inflater.inflate(R.layout.dialog_listview_bg_grey,null);
        TextView title = (TextView)layout.findViewById(R.id.tv_title);
        ListView dialogList = (ListView)layout.findViewById(R.id.listview);
        Button btnCancel = (Button)layout.findViewById(R.id.btn_cancel);
        btnCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                m_winDialog.dismiss();
            }
        });
        List<StructXmlParam> listMapParam = new ArrayList<StructXmlParam>();
        for (int i = 0; i < m_arrayLabel.length; i++) {
            if (inMapLabel.containsKey(m_arrayLabel[i]) && inMapLabel.get(m_arrayLabel[i]) != null) {
                StructXmlParam paramInfo = new StructXmlParam();
                paramInfo.setXmlVal(inMapLabel.get(m_arrayLabel[i]));
                paramInfo.setXmlOptionName(m_arrayOption[i]);
                paramInfo.setXmlLabel(m_arrayLabel[i]);
                paramInfo.setDisplayType(101);
                listMapParam.add(paramInfo);
            }
        }
        dialogList.setAdapter(new AdapterXmlParam(this, listMapParam));

        m_winDialog = new Dialog(m_context, R.style.DialogBase);
        m_winDialog.setContentView(layout);
        // Touching outside does not close the dialog; the cancel button does.
        m_winDialog.setCanceledOnTouchOutside(false);
        m_winDialog.show();
    }

    /**
     * 获取到局域网的在线设备
     */
    private void processGetDev(StructDocument putin) {
        // A null parse result returns early and leaves the previous rows and entries unchanged.
        StructMuxList muxList = XmlDevice.parseListDataFourLabel(putin.getDocument(), "Ndk", "SdOnlineDev");
        if(muxList == null) return;
        m_listStructXmlParam.clear();
        for (int i = 0; i < muxList.getLabelData().size(); i++){
            HashMap<String, String> mapLabel = (HashMap<String, String>) muxList.getLabelData().get(i);
            StructXmlParam paramInfo = new StructXmlParam();
            // Entries without a Did are left out of the displayed list and of m_mutlHashMapList
            // below, so positions match.
            if(mapLabel.containsKey("Did") && mapLabel.get("Did") != null) {
                // Each shown row carries type 26 and the whole entry map for the adapter to draw.
                paramInfo.setType(26);
                paramInfo.setMapLabel(mapLabel);
                m_listStructXmlParam.add(paramInfo);
            }
        }
        // Cleared only after a successful parse, then refilled with the same entries as the
        // displayed list.
        m_mutlHashMapList.getLabelData().clear();
        for (int i = 0; i < muxList.getLabelData().size(); i++) {
            HashMap<String, String> mapLabel = (HashMap<String, String>) muxList.getLabelData().get(i);
            if (mapLabel.containsKey("Did") && mapLabel.get("Did") != null) {
                m_mutlHashMapList.getLabelData().add(mapLabel);
            }
        }
        // Total and offset come from the raw reply, not from the filtered count. With 5 entries
        // parsed and 1 lacking a Did, 4 rows show while the total stays as the reply gave it.
        m_mutlHashMapList.setTotal(muxList.getTotal());
        m_mutlHashMapList.setOffset(muxList.getOffset());
        // Gives the adapter the list it was built on, now refilled.
        m_adapterSetting.updateData(m_listStructXmlParam);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Acquiring only when not held, and releasing only when held, keeps the lock's hold count
        // at most one across repeated resume and stop cycles.
        if(m_lock != null && !m_lock.isHeld())
        {
            m_lock.acquire();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        if(m_lock != null && m_lock.isHeld())
        {
            m_lock.release();
        }
    }
}
