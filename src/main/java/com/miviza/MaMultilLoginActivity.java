/*
 * Runs the login screen: it takes an account and password, then either logs in offline or runs a
 * chained server exchange before opening MaMainTabActivity. The server path is three steps, each
 * started by the reply to the one before: reqLogin, then reqP2pServerIp, then reqDevList. Every
 * reply lands in m_handler and is routed by its document label (Login, P2p, List), and
 * processGetDevList finishes the chain. The offline "admin" path, localLogin, skips the server and
 * registers devices stored in the local database instead. Both paths save the credentials,
 * register devices with the NetManageAll singleton and set m_bIsLoginSuccess, which the wait
 * dialog's dismiss listener checks before tearing networking down.
 */
package com.miviza;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.database.Cursor;
import android.graphics.Paint;
import android.graphics.drawable.BitmapDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.Toast;

import com.adapter.AdapterAccount;
import com.android.LoadingDialog;
import com.android.UpdateManager;
import com.database.MaDataBase;
import com.database.MsgDefined;
import com.database.UserDataBase;
import com.google.FcmPush;
import com.seldeto.manage.NetManageAll;
import com.belmemex.MaApplication;
import com.belmemex.R;
import com.tech.custom.CallBackListener;
import com.tech.custom.ClearEditText;
import com.tech.custom.CustomDialog;
import com.tech.other.UuidFactory;
import com.tech.struct.StructAccountInfo;
import com.tech.struct.StructDocument;
import com.tech.struct.StructNetInfo;
import com.tech.struct.StructP2pDevInfo;
import com.tech.util.LogUtil;
import com.tech.util.NetManageUtil;
import com.tech.util.StringUtil;
import com.tech.util.ViewUtil;
import com.tech.xml.XmlDevice;
import com.util.UiUtil;

import org.w3c.dom.Document;

import java.util.HashMap;
import java.util.List;

import javax.xml.transform.dom.DOMSource;

/**
 * m_strAccount and m_strPwd are captured once per button press, and every later step of the chain
 * reads them, including the device-list request and the account save.
 */
public class MaMultilLoginActivity extends Activity {

    /**
     * Set to the activity itself in onCreate and used for toasts, dialogs and database handles.
     */
    private Context m_context;
    private LinearLayout m_layoutUserId;
    private ClearEditText m_edtUserName;
    private ClearEditText m_edtPwd;
    private ListView m_lvAccount;
    private Button m_btnLogin;
    private AdapterAccount m_adapterAccount;
    /**
     * Shown by reqLogin and dismissed on a failed Login reply, on the List reply or in onStop;
     * each dismissal runs the listener set in initView.
     */
    private LoadingDialog m_dialogWait = null;

    /**
     * Becomes true only in localLogin and processGetDevList, just before the activity finishes, so
     * that the dismiss listener leaves the network manager running.
     */
    private boolean m_bIsLoginSuccess = false;

    /**
     * Rebuilt on every spinner tap by initPopuWindow; m_cursorAccount keeps the cursor behind the
     * current adapter so it can be closed once a newer one replaces it.
     */
    private PopupWindow m_popupAccount = null;
    private Cursor m_cursorAccount = null;

    private String m_strAccount;
    private String m_strPwd;
    private String m_strUuid = "";

    /**
     * The account adapter reports type 0 for a tap on a row's delete icon, passing the row id and
     * the account text; all other types are ignored.
     */
    CallBackListener m_callbackListener = new CallBackListener() {
        @Override
        public void onVideoCallBack(int type, int id, String strData) {
            if (type == 0) {
                showDelDialog(id, strData);
            }
        }
    };

    /**
     * The item is read from the adapter's cursor already positioned at row i, so the column
     * lookups return that saved account; its row id is remembered as the last used login.
     */
    AdapterView.OnItemClickListener m_onItemListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> adapterView,
                                View view, int i, long l) {
            m_popupAccount.dismiss();
            ListView listView = (ListView) adapterView;
            Cursor cursorTemp = (Cursor) listView.getItemAtPosition(i);
            int id = cursorTemp.getInt(cursorTemp.getColumnIndex(MaDataBase.KEY_ID));
            saveLoginId(id);
            m_edtUserName.setText(cursorTemp.getString(cursorTemp
                    .getColumnIndex(MaDataBase.KEY_USER_ACCOUNT)));
            m_edtPwd.setText(cursorTemp.getString(cursorTemp
                    .getColumnIndex(MaDataBase.KEY_USER_PASSWORD)));
        }
    };

    /**
     * Every server reply arrives as CMD_XML carrying a StructDocument, and the label picks the
     * step; a reply with a null label is dropped and the chain stops there.
     */
    Handler m_handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            LogUtil.d("Message = " + msg.what);
            if (msg.what == MsgDefined.CMD_XML) {
                StructDocument structDocument = (StructDocument) msg.obj;
                if (structDocument.getLabel() == null) {
                    return;
                } else if (structDocument.getLabel().equals("Login")) {
                    HashMap<String, String> messageMap = XmlDevice.parseThird(structDocument.getDocument());
                    String strXml = XmlDevice.getXml(new DOMSource(structDocument.getDocument().getDocumentElement()));
                    LogUtil.d("strXml = " + strXml);
                    // The login succeeds only when the Err result is exactly "00"; a missing or
                    // different value shows a toast, and closing the dialog then triggers the
                    // listener's teardown because m_bIsLoginSuccess is still false.
                    if (XmlDevice.getLabelResult(messageMap.get("Err")) == null
                            || !XmlDevice.getLabelResult(messageMap.get("Err")).equals("00")) {
                        Toast.makeText(m_context,
                                getString(R.string.login_fail),
                                Toast.LENGTH_LONG).show();
                        if (m_dialogWait != null && m_dialogWait.isShowing()) {
                            m_dialogWait.dismiss();
                        }
                        return;
                    }

                    // A non-empty Ip saves that address and Port as the push target, and an empty
                    // Ip falls back to the registration server's address and port. If the reply
                    // has no Ip key at all, whatever push address was stored before is kept.
                    if (messageMap.containsKey("Ip")) {
                        String strIp = XmlDevice.getStrResult(messageMap.get("Ip"));
                        if (strIp.length() > 0) {
                            int nPort = XmlDevice.getS32Value(messageMap.get("Port"));
                            MaApplication.savePushAddress(strIp);
                            MaApplication.savePushPort(nPort);
                        } else {
                            MaApplication.savePushAddress(MaApplication.getRegServerIp());
                            MaApplication.savePushPort(MaApplication.getRegServerPort());
                        }
                    }

                    // Only a successful Login reply moves the chain on to the P2p request.
                    reqP2pServerIp();

                } else if (structDocument.getLabel().equals("P2p")) {
                    HashMap<String, String> messageMap = XmlDevice.parseThird(structDocument.getDocument());
                    // Addr and Flag are saved only when present and non-null; otherwise the values
                    // stored earlier remain and setServer below uses them.
                    if (messageMap.containsKey("Addr")) {
                        if (messageMap.get("Addr") != null) {
                            MaApplication.saveP2pAddress(XmlDevice.getStrResult(messageMap.get("Addr")));
                        }
                    }

                    if (messageMap.containsKey("Flag")) {
                        if (messageMap.get("Flag") != null) {
                            MaApplication.saveP2pFlag(XmlDevice.getStrResult(messageMap.get("Flag")));
                        }
                    }

                    // The singleton is pointed at the stored P2p address before the device list is
                    // requested.
                    NetManageAll.getSingleton().setServer(MaApplication.getP2pAddress());
                    reqDevList();
                } else if (structDocument.getLabel().equals("List")) {
                    // The wait dialog is closed before the list is processed.
                    if (m_dialogWait != null && m_dialogWait.isShowing()) {
                        m_dialogWait.dismiss();
                    }
                    processGetDevList(structDocument);
                }
            }
        }
    };

    /**
     * Returning false leaves the long press unconsumed.
     */
    View.OnLongClickListener m_onLongClickListener = new View.OnLongClickListener() {
        @Override
        public boolean onLongClick(View v) {
            v.getId();

            return false;
        }
    };

    View.OnClickListener m_onClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            Intent intent = new Intent();
            switch (v.getId()) {
                case R.id.btn_login:
                    m_strAccount = m_edtUserName.getText().toString();
                    m_strPwd = m_edtPwd.getText().toString();

                    // Offline, only the account "admin" can go on, through localLogin and with any
                    // password; every other account gets the no-network toast.
                    if (!NetManageUtil.isNetworkConnected(getApplicationContext())) {
                        if (m_strAccount.equals("admin")) {
                            localLogin();
                        } else {
                            UiUtil.showToastTips(R.string.login_fail_net);
                        }
                        return;
                    }

                    if (StringUtil.isTextEmpty(m_strAccount)) {
                        UiUtil.showToastTips(getString(R.string.create_account) + " " + getString(R.string.tips_cannot_empty));
                        return;
                    }

                    // Online, "admin" with an empty password also logs in locally, while "admin"
                    // with a password goes to the server like any other account.
                    if (m_strAccount.equals("admin") && m_strPwd.equals("")) {
                        localLogin();
                        return;
                    }

                    if (StringUtil.isTextEmpty(m_strPwd)) {
                        UiUtil.showToastTips(getString(R.string.create_psw) + " " + getString(R.string.tips_cannot_empty));
                        return;
                    }

                    // Reached only with a non-empty account and a non-empty password.
                    reqLogin();
                    break;

                case R.id.btn_reg:
                    if (!NetManageUtil.isNetworkConnected(getApplicationContext())) {
                        UiUtil.showToastTips(R.string.login_fail_net);
                        return;
                    }

                    // Register opens the phone-based screen only when both the phone-registration
                    // and China flags hold; either screen uses request code 1.
                    if (MaApplication.isRegisterWithPhone() && MaApplication.isChina()) {
                        intent.setClass(m_context, MaMultiRegisterPhoneActivity.class);
                        startActivityForResult(intent, 1);
                    } else {
                        intent.setClass(m_context, MaMultiRegisterAccount.class);
                        startActivityForResult(intent, 1);
                    }
                    break;

                case R.id.btn_find:
                    if (!NetManageUtil.isNetworkConnected(getApplicationContext())) {
                        UiUtil.showToastTips(R.string.login_fail_net);
                        return;
                    }

                    // The phone find-password screen uses request code 1 and the other uses 2;
                    // onActivityResult does not check the code, so both are handled alike.
                    if (MaApplication.isRegisterWithPhone() && MaApplication.isChina()) {
                        intent.setClass(m_context, MaMultiFindPwdPhoneActivity.class);
                        startActivityForResult(intent, 1);
                    } else {
                        intent.setClass(m_context, MaMultiFindPwdActivity.class);
                        startActivityForResult(intent, 2);
                    }
                    break;

                case R.id.iv_spinner:
                    // The popup must exist before updataAdapter runs, because the empty-list
                    // branch dismisses it; it is then shown only when at least one saved account
                    // exists.
                    initPopuWindow();
                    updataAdapter();
                    if (m_adapterAccount != null && m_adapterAccount.getCount() > 0) {
                        m_popupAccount.showAsDropDown(m_layoutUserId, 0, 0);
                    }

                    // The soft keyboard is hidden so it does not cover the dropdown.
                    InputMethodManager imm = (InputMethodManager) getApplicationContext()
                            .getSystemService(Context.INPUT_METHOD_SERVICE);
                    if (imm.isActive()) {
                        imm.hideSoftInputFromWindow(v.getApplicationWindowToken(), 0);
                    }
                    break;

                default:
                    break;
            }

        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LogUtil.d("onCreate()");
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_ma_login_mutil);

        UpdateManager updateManager = new UpdateManager(this);
        updateManager.checkUpdate();

        m_context = MaMultilLoginActivity.this;

        initView();
        initDatabase();
    }

    /**
     * Binds the input fields, creates the wait dialog and attaches the shared click listener to
     * the login, register, find, account and spinner views.
     */
    private void initView() {
        m_layoutUserId = (LinearLayout) this.findViewById(R.id.layout_userId);
        m_edtUserName = (ClearEditText) this.findViewById(R.id.edt_name);
        m_edtPwd = (ClearEditText) this.findViewById(R.id.edt_psw);

        m_dialogWait = new LoadingDialog(this);
        m_dialogWait.setText(getString(R.string.all_please_wait));
        m_dialogWait.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                // The login button is made clickable again on every dismissal, whatever the
                // outcome.
                m_btnLogin.setClickable(true);
                if (!m_bIsLoginSuccess) {
                    // Without a successful login, the network manager is uninitialised and
                    // destroyed, and the index activity context cleared, on a thread-pool task
                    // rather than the main thread.
                    new AsyncTask<Object, Object, Object>() {
                        @Override
                        protected Object doInBackground(Object... params) {
                            NetManageAll.getSingleton().unInit();
                            NetManageAll.getSingleton().destroy();
                            MaApplication.setIndexActivityContext(null);
                            return null;
                        }
                    }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                }
            }
        });

        ViewUtil.setViewLongListener(this, R.id.iv_logo, m_onLongClickListener);
        m_btnLogin = (Button) ViewUtil.setViewListener(this, R.id.btn_login,
                m_onClickListener);
        Button btnReg = (Button) ViewUtil.setViewListener(this, R.id.btn_reg,
                m_onClickListener);
        Button btnFind = (Button) ViewUtil.setViewListener(this, R.id.btn_find,
                m_onClickListener);
        ViewUtil.setViewListener(this, R.id.btn_account, m_onClickListener);
        ViewUtil.setViewListener(this, R.id.iv_spinner, m_onClickListener);
        // Register and find-password are drawn as underlined, anti-aliased text.
        btnReg.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
        btnReg.getPaint().setAntiAlias(true);
        btnFind.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
        btnFind.getPaint().setAntiAlias(true);
    }

    /**
     * Inflates the account list into a focusable popup; the background drawable goes with
     * setOutsideTouchable so that a touch outside closes it.
     */
    private void initPopuWindow() {
        LayoutInflater mLayoutInfalter = this.getLayoutInflater();
        View view = mLayoutInfalter.inflate(R.layout.popup_account, null);
        m_lvAccount = (ListView) view.findViewById(R.id.lv_account);

        // The popup is as wide as the account input row
        int windowWidth = m_layoutUserId.getWidth();

        m_popupAccount = new PopupWindow(view,
                windowWidth,
                LayoutParams.WRAP_CONTENT,
                true);

        m_popupAccount.setOutsideTouchable(true);
        m_popupAccount.setBackgroundDrawable(new BitmapDrawable());
    }

    /**
     * A stored database version other than 1 drops the account table, so all saved accounts are
     * lost.
     */
    public void initDatabase() {
        MaDataBase dataBase = new MaDataBase(this);
        int m_nDBVersion = dataBase.getVersion();
        if (m_nDBVersion != 1) {
            LogUtil.i("DB version is not right");
            dataBase.deleteTable(UserDataBase.TABLE_ACCOUNT);
        }
    }

    /**
     * Loads every saved account into the dropdown list. With no rows, it dismisses the popup,
     * closes both the new and the held cursors and nulls the adapter, which tells the spinner
     * branch not to show it.
     */
    public void updataAdapter() {
        MaDataBase dataBase = new MaDataBase(m_context);
        Cursor cursorAccount = dataBase.fetchAllAccountData();
        if (cursorAccount == null || cursorAccount.getCount() <= 0) {
            m_popupAccount.dismiss();
            if (cursorAccount != null) {
                cursorAccount.close();
            }
            closeAccountCursor();
            m_adapterAccount = null;
            return;
        }

        // Column to view mapping: the user type feeds the icon, the account feeds the name and the
        // row id feeds the delete icon.
        final String[] from = new String[]{MaDataBase.KEY_USER_TYPE, MaDataBase.KEY_USER_ACCOUNT, MaDataBase.KEY_ID};
        int[] to = new int[]{R.id.iv_icon, R.id.tv_name, R.id.iv_delete};
        m_adapterAccount = new AdapterAccount(MaMultilLoginActivity.this, R.layout.item_common_h,
                cursorAccount,
                from,
                to);
        m_adapterAccount.setIsDeleteIcon(true);
        m_adapterAccount.setCallBackListener(m_callbackListener);
        m_lvAccount.setAdapter(m_adapterAccount);
        m_lvAccount.setOnItemClickListener(m_onItemListener);
        // The previous cursor is closed only after the list view has the new adapter, so the list
        // never reads from a closed cursor.
        closeAccountCursor();
        m_cursorAccount = cursorAccount;
    }

    /**
     * Closing is skipped for an already closed cursor, and the field is always cleared.
     */
    private void closeAccountCursor() {
        if (m_cursorAccount != null && !m_cursorAccount.isClosed()) {
            m_cursorAccount.close();
        }
        m_cursorAccount = null;
    }


    /**
     * Asks before deleting a saved account; the confirm action sits on the negative button and
     * cancel on the positive one.
     */
    private void showDelDialog(final int id, final String strData) {
        final CustomDialog.Builder builder = new CustomDialog.Builder(m_context);
        builder.setTitle(R.string.all_tips);
        builder.setMessage(getString(R.string.all_del) + " " + strData + "?");
        builder.setNegativeButton(R.string.all_sure,
                new android.content.DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        // The row is deleted by account text on a background thread, and
                        // onPostExecute then refreshes the list on the main thread. If the last
                        // account is gone, that refresh closes the popup.
                        new AsyncTask<Object, Object, Object>() {
                            @Override
                            protected void onPreExecute() {
                                super.onPreExecute();
                            }

                            @Override
                            protected Object doInBackground(Object... params) {
                                MaDataBase database = new MaDataBase(m_context);
                                database.selectAccountTable(UserDataBase.TABLE_ACCOUNT);
                                database.deleteAccountData(strData);
                                return null;
                            }

                            @Override
                            protected void onPostExecute(Object result) {
                                updataAdapter();
                                super.onPostExecute(result);
                            }

                        }.execute();
                    }
                });
        builder.setPositiveButton(R.string.all_cancel,
                new android.content.DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.cancel();
                    }
                });
        builder.create().show();
    }

    /**
     * commit writes synchronously, so the id is stored before the fields are filled.
     */
    public void saveLoginId(int id) {
        SharedPreferences.Editor editor = getSharedPreferences(MaApplication.getPreferencesName(), Context.MODE_PRIVATE).edit();
        editor.putInt("MA_MULTI_LOGIN_ID", id);
        editor.commit();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Only the first back-key event counts: it stops the push service, finishes the activity
        // and ends the process, and all other keys return false.
        if ((keyCode == KeyEvent.KEYCODE_BACK) && (event.getRepeatCount() == 0)) {
            LogUtil.d("Exit");
            MaApplication.destroyPushService();
            finish();
            System.exit(0);
        }
        return false;
    }

    @Override
    protected void onResume() {
        super.onResume();
        m_edtUserName.setText(MaApplication.getLoginAccount());
        m_edtPwd.setText(MaApplication.getLoginPsw());
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The register and phone find-password screens hand back NAME/PWD; onResume shows them.
        if (resultCode == RESULT_OK && data != null && data.hasExtra("NAME")) {
            MaApplication.saveLoginAccount(data.getStringExtra("NAME"));
            MaApplication.saveLoginPsw(data.getStringExtra("PWD"));
        }
    }

    @Override
    protected void onStop() {
        if (m_dialogWait != null && m_dialogWait.isShowing()) {
            m_dialogWait.dismiss();
        }

        super.onStop();
    }

    /**
     * Sends the captured account and password under Reg/List, with element labels taken from the
     * GetServerDevListLabel array; the reply comes back labeled List.
     */
    private void reqDevList() {
        HashMap<String, String> messageMap = new HashMap<String, String>();
        messageMap.clear();
        messageMap.put("Account", XmlDevice.setStrXmlValue(m_strAccount));
        messageMap.put("Psw", XmlDevice.setPwdXmlValue(m_strPwd));

        Document document = XmlDevice.createThreeNodeWithPara("Reg", "List", messageMap, R.array.GetServerDevListLabel);
        byte[] msgText = XmlDevice.documentToBytes(document);
        NetManageAll.getSingleton().reqServerXml(m_handler, msgText);
    }

    /**
     * Uses a fixed P2p address and flag chosen by the China setting, then calls init, setServer
     * and startRun on the manager. Devices come from the local device table filtered by the same
     * setting, and each is added with run flag 1. The success steps match processGetDevList,
     * except that no account row is saved and the sync flag is left alone.
     */
    private void localLogin() {
        if (MaApplication.isChina()) {
            MaApplication
                    .saveP2pAddress("EBGAEDBDKKJEHBJBEEGEEMEMHJMPGPNLGEENAJCGBPINKELACDBDDNOHHFKMJOKNBKNHLLCAPGNPAFDGIGMKICBFNKOBBJ");
            MaApplication.saveP2pFlag("MEIA");
        } else {
            MaApplication
                    .saveP2pAddress("EFGHFDBPKPILGIJGEGHMFCEMHMNGHANPHPFPBKDFAMJJLPKLDLAPCNPFGLLMIMLGAINCKBDKPGNJBMCJIB");
            MaApplication.saveP2pFlag("FOUS");
        }
        NetManageAll.getSingleton().init();
        NetManageAll.getSingleton().setServer(MaApplication.getP2pAddress());
        NetManageAll.getSingleton().startRun();

        MaDataBase dataBase = new MaDataBase(m_context);
        List<HashMap<String, Object>> listDevice = dataBase.fetchAllLocalDeviceData(MaApplication.isChina());
        for (int i = 0; i < listDevice.size(); i++) {
            StructP2pDevInfo mDev = new StructP2pDevInfo();
            String did = (String) listDevice.get(i).get(MaDataBase.KEY_SAVE_DID);
            String UserId = (String) listDevice.get(i).get(MaDataBase.KEY_SAVE_USER_ID);
            String UserPsw = (String) listDevice.get(i).get(MaDataBase.KEY_SAVE_PSW);
            mDev.setDid(did);
            mDev.setUserId(UserId);
            mDev.setPsw(UserPsw);
            mDev.setRunFlag(1);
            NetManageAll.getSingleton().addDevInfo(mDev);
        }

        MaApplication.saveIsAppLogin(true);
        MaApplication.saveLoginAccount(m_strAccount);
        MaApplication.saveLoginPsw(m_strPwd);
        m_bIsLoginSuccess = true;
        Intent intent = new Intent(MaMultilLoginActivity.this, MaMainTabActivity.class);
        startActivity(intent);
        finish();
    }

    private void reqLogin() {
        // The wait dialog goes up first, so any failed reply or onStop has something to dismiss.
        m_dialogWait.show();
        m_context.getSharedPreferences("SmartMonitor", Context.MODE_PRIVATE);

        HashMap<String, String> messageMap = new HashMap<String, String>();
        messageMap.clear();
        messageMap.put("Account", XmlDevice.setStrXmlValue(m_strAccount));
        messageMap.put("Psw", XmlDevice.setPwdXmlValue(m_strPwd));
        messageMap.put("Type", XmlDevice.setStrXmlValue("android"));

        LogUtil.d("MaApplication.getPushMode() = " + MaApplication.getPushMode());

        // Push mode decides the Pem and Uuid elements. For example, mode 12 with an empty FcmPush
        // token falls back to the device UUID, sends Pem "0" and resets the push mode to 0, so the
        // next login takes the final else branch.
        if (MaApplication.getPushMode() == 12) {
            String strUuid = FcmPush.getToken();
            if (strUuid != null && strUuid.length() > 0) {
                MaApplication.saveUuid(strUuid);
                messageMap.put("Pem", XmlDevice.setStrXmlValue("12"));
                messageMap.put("Uuid", XmlDevice.setStrXmlValue(strUuid));
                MaApplication.savePem("12");
                LogUtil.i("User fcm push");
            } else {
                Log.i("MaMultiLoginActivity", "Fcm push strUuid == null");
                UuidFactory uuidFactory = new UuidFactory(MaApplication.getContext());
                strUuid = uuidFactory.getDeviceUuid();
                MaApplication.saveUuid(strUuid);
                messageMap.put("Pem", XmlDevice.setStrXmlValue("0"));
                messageMap.put("Uuid", XmlDevice.setStrXmlValue(strUuid));
                MaApplication.setPushMode(0);
                MaApplication.savePem("0");
                LogUtil.i("User meian push, not uuid fcm");
            }
        } else if (MaApplication.getPushMode() == 2) {
            String strUuid = MaApplication.getUuid();
            if (strUuid != null && strUuid.length() > 0) {
                messageMap.put("Uuid", XmlDevice.setStrXmlValue(strUuid));
                messageMap.put("Pem", XmlDevice.setStrXmlValue("2"));
                MaApplication.savePem("2");
                LogUtil.i("User xin ge push");
            } else {
                Log.i("MaMultiLoginActivity", "Xinge push strUuid == null");
                UuidFactory uuidFactory = new UuidFactory(MaApplication.getContext());
                strUuid = uuidFactory.getDeviceUuid();
                MaApplication.saveUuid(strUuid);
                messageMap.put("Pem", XmlDevice.setStrXmlValue("0"));
                messageMap.put("Uuid", XmlDevice.setStrXmlValue(strUuid));
                MaApplication.setPushMode(0);
                MaApplication.savePem("0");
                LogUtil.i("User meian push, not uuid xinge");
            }
        } else if (MaApplication.getPushMode() == 5) {
            String strUuid = MaApplication.getUuid();
            if (strUuid != null && strUuid.length() > 0) {
                messageMap.put("Uuid", XmlDevice.setStrXmlValue(strUuid));
                messageMap.put("Pem", XmlDevice.setStrXmlValue("5"));
                MaApplication.savePem("5");
                LogUtil.i("User ji guang push");
            } else {
                Log.i("MaMultiLoginActivity", "Xinge push strUuid == null");
                UuidFactory uuidFactory = new UuidFactory(MaApplication.getContext());
                strUuid = uuidFactory.getDeviceUuid();
                MaApplication.saveUuid(strUuid);
                messageMap.put("Pem", XmlDevice.setStrXmlValue("0"));
                messageMap.put("Uuid", XmlDevice.setStrXmlValue(strUuid));
                MaApplication.setPushMode(0);
                MaApplication.savePem("0");
                LogUtil.i("User meian push, not uuid xinge");
            }
        } else {
            // Every other mode sends the device UUID and saves Pem "0", but puts no Pem element in
            // the request.
            String strUuid = "";
            UuidFactory uuidFactory = new UuidFactory(MaApplication.getContext());
            strUuid = uuidFactory.getDeviceUuid();
            MaApplication.saveUuid(strUuid);
            messageMap.put("Uuid", XmlDevice.setStrXmlValue(strUuid));
            MaApplication.savePem("0");
            LogUtil.i("User meian push");
        }

        // PushEn follows the application's alarm setting.
        if (MaApplication.isAlarm()) {
            messageMap.put("PushEn", XmlDevice.setBolXmlValue(true));
        } else {
            messageMap.put("PushEn", XmlDevice.setBolXmlValue(false));
        }
        Document document = XmlDevice.createThreeNodeWithPara("Reg", "Login", messageMap, R.array.LoginServerLabel);
        byte[] msgText = XmlDevice.documentToBytes(document);
        // Only when the manager reports 0 is it initialised against the registration server and
        // started; otherwise the running instance is reused for the request.
        if(NetManageAll.getSingleton().getManageAll() == 0) {
            StructNetInfo structNetInfo = new StructNetInfo();
            structNetInfo.setDomain(MaApplication.getRegServerIp());
            structNetInfo.setPort(MaApplication.getRegServerPort());

            NetManageAll.getSingleton().init();
            NetManageAll.getSingleton().setNetInfo(structNetInfo);
            NetManageAll.getSingleton().startRun();
        }
        NetManageAll.getSingleton().reqServerXml(m_handler, msgText);

    }

    /**
     * Sends an empty Reg/P2p request with labels from GetP2pServerLabel; the reply comes back
     * labeled P2p.
     */
    private void reqP2pServerIp() {
        HashMap<String, String> messageMap = new HashMap<String, String>();
        Document document = XmlDevice.createThreeNodeWithPara(
                "Reg", "P2p", messageMap, R.array.GetP2pServerLabel);
        byte[] msgText = XmlDevice.documentToBytes(document);
        NetManageAll.getSingleton().reqServerXml(m_handler, msgText);
    }

    /**
     * Parses the Ln entries and replaces the whole device table with them, then saves the current
     * account so it appears in the dropdown. Each entry's Did, UserId and UserPsw become a device
     * with run flag 1; an empty list still counts as a successful login. Sync is marked as not
     * needed and the success flag is set before the main screen opens.
     */
    protected void processGetDevList(StructDocument structDocument) {
        List<HashMap<String, String>> mList = (List<HashMap<String, String>>) XmlDevice
                .parseLnListWithNoType(structDocument.getDocument(), structDocument.getArrayLabels()).get("Ln");
        MaDataBase dataBase = new MaDataBase(this);
        dataBase.deleteDeviceTable();
        dataBase.insertDeviceListData((List) mList);

        StructAccountInfo structAccount = new StructAccountInfo();
        structAccount.setAccount(m_strAccount);
        structAccount.setPsw(m_strPwd);
        dataBase.insertOrUpdateAccountData(structAccount);

        StructP2pDevInfo mDev;
        for (int i = 0; i < mList.size(); i++) {
            String did = mList.get(i).get("Did");
            String UserId = mList.get(i).get("UserId");
            String UserPsw = mList.get(i).get("UserPsw");

            mDev = new StructP2pDevInfo();
            mDev.setDid(did);
            mDev.setUserId(UserId);
            mDev.setPsw(UserPsw);
            mDev.setRunFlag(1);
            NetManageAll.getSingleton().addDevInfo(mDev);
        }

        MaApplication.saveIsAppLogin(true);
        MaApplication.saveLoginAccount(m_strAccount);
        MaApplication.saveLoginPsw(m_strPwd);

        MaApplication.setNeedSync(false);
        m_bIsLoginSuccess = true;
        Intent intent = new Intent(this, MaMainTabActivity.class);
        startActivity(intent);
        finish();
    }

}
