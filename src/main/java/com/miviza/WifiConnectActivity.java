/*
 * Runs the step that puts a device on Wi-Fi and then adds it to the user's account. Pressing the
 * confirm button broadcasts the Wi-Fi SSID and password through ElianNative smart connection. At
 * the same time, NetManageAll searches for the device DID. The line button runs only the search. A
 * java.util.Timer Task counts down from TIME_TO_WAIT and posts tick or expiry messages to
 * m_handler, which updates the UI on the main thread. When the Search reply succeeds, the handler
 * sends a ListAdd request built from the login and device credentials. A successful ListAdd stores
 * the device in NetManageAll and the database, then opens the main tab screen.
 */
package com.miviza;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.PowerManager;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.database.MaDataBase;
import com.database.MsgDefined;
import com.mediatek.elian.ElianNative;
import com.seldeto.manage.NetManageAll;
import com.belmemex.MaApplication;
import com.belmemex.MaBaseActivity;
import com.belmemex.MaInputWifiActivity;
import com.belmemex.R;
import com.tech.struct.StructDocument;
import com.tech.struct.StructP2pDevInfo;
import com.tech.util.ButtonUtil;
import com.tech.util.LogUtil;
import com.tech.util.ViewUtil;
import com.tech.xml.XmlDevice;
import com.util.UiUtil;

import java.util.HashMap;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class WifiConnectActivity extends MaBaseActivity {

    /**
     * Tag passed to the wake lock created in onResume.
     */
    private final String TAG = "SmartMonitor_" + this.getClass().getSimpleName();

    LinearLayout m_layoutConnect;
    /**
     * Status views. m_tvWifi shows the mode label followed by the seconds left.
     */
    TextView m_tvPlatform, m_tvWifi, m_tvTips, m_tvTips2, m_tvTips3;
    Button m_btnSure, m_btnLine;

    private WifiManager m_WifiManager;

    /**
     * Seconds left in the countdown. Task decrements it on the Timer thread and m_handler reads it
     * on the main thread.
     */
    int m_s32Timer;

    Timer m_timer;
    Task m_task;

    /**
     * Countdown length in one-second Task runs. With the 1000 ms period, expiry arrives about 121
     * s after start, because the run that finds 0 comes one period after the run that reaches 0.
     */
    private static final int TIME_TO_WAIT = 120;

    String m_strDid;
    String m_strPsw;

    /**
     * True after the line button, false after the confirm button. It chooses only which label the
     * tick shows. The 10-second smart-connection toggle runs in both modes.
     */
    boolean m_bIsLine;

    WifiManager.MulticastLock m_lock;

    private PowerManager.WakeLock m_wakeLock;

    /**
     * Auth mode passed to StartSmartConnection. If no scanned network matches the SSID, it keeps
     * its previous value, starting at the byte default of 0.
     */
    private byte m_AuthMode;
    private String m_strWifiSsid;
    private String m_strWifiPsw;

    /**
     * True while a smart connection started by startWifiConfig is considered running. The tick
     * handler uses it to alternate stop and start every 10 seconds.
     */
    private boolean m_isElianConnecting = false;

    String m_username;

    /**
     * Snapshot of scan results taken in onResume. startWifiConfig reads it to pick the auth mode,
     * so onResume must run before any click that configures Wi-Fi.
     */
    List m_localList;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        this.getWindow().setFlags(
                WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON,
                WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        // The native library is loaded before any other ElianNative call made by the handler or
        // the click listener.
        ElianNative.LoadLib();

        LogUtil.d("onCreate");

        this.setContentView(R.layout.activity_wifi_connect);

        ViewUtil.setViewListenerEx(this, R.id.btn_back, m_clickListener);
        m_btnSure = ButtonUtil.setButtonListenerEx(this, R.id.btn_sure,
                m_clickListener);
        m_btnLine = ButtonUtil.setButtonListenerEx(this, R.id.btn_line,
                m_clickListener);

        m_layoutConnect = (LinearLayout) this.findViewById(R.id.layout_connect);

        m_tvPlatform = (TextView) this.findViewById(R.id.tv_platform);
        m_tvWifi = (TextView) this.findViewById(R.id.tv_wifi);
        m_tvTips = (TextView) this.findViewById(R.id.tv_tips);
        m_tvTips2 = (TextView) this.findViewById(R.id.tv_tips2);
        m_tvTips3 = (TextView) this.findViewById(R.id.tv_tips3);

        Intent oIntent = this.getIntent();
        // The DID, password and username come back in the ListAdd request and in the extras passed
        // back to MaInputWifiActivity. The SSID and Wi-Fi password feed only StartSmartConnection.
        m_strDid = oIntent.getStringExtra("IT_DID");
        m_strPsw = oIntent.getStringExtra("PSW");
        m_username = oIntent.getStringExtra("USERNAME");
        m_strWifiSsid = oIntent.getStringExtra("WIFI_SSID");
        m_strWifiPsw = oIntent.getStringExtra("WIFI_PSW");

        LogUtil.d("m_strDid = " + m_strDid);
        LogUtil.d("m_strWifiSsid = " + m_strWifiSsid);

        m_WifiManager = (WifiManager) this
                .getSystemService(Context.WIFI_SERVICE);

        m_bIsLine = false;

        WifiManager manager = (WifiManager) this
                .getSystemService(Context.WIFI_SERVICE);
        // The multicast lock is only created here. It is acquired in onResume and released in
        // onPause, so each acquire has one matching release.
        m_lock = manager.createMulticastLock("DubheLock");

    }

    /**
     * Created on the main thread, so it handles Task messages and NetManageAll replies on the UI
     * thread, where views may be touched.
     */
    Handler m_handler = new Handler() {
        public void handleMessage(Message msg) {
            super.handleMessage(msg);

            if (msg.what == 9320) {
            } else if (msg.what == 8738) {
                // Countdown tick from Task
                if (m_bIsLine) {
                    m_tvWifi.setText(getString(R.string.wifi_connect_search) + "      "
                            + m_s32Timer);
                } else {
                    m_tvWifi.setText(getString(R.string.wifi_connect_wifi)
                            + "      " + m_s32Timer);
                }

                // Toggle the smart connection every 10 seconds
                if (m_isElianConnecting == true && m_s32Timer % 10 == 0) {
                    ElianNative.StopSmartConnection();
                    m_isElianConnecting = false;
                } else if (m_isElianConnecting == false && m_s32Timer % 10 == 0) {
                    startWifiConfig();
                    NetManageAll.getSingleton().startSearchDid(m_handler,
                            m_strDid);
                }
            } else if (msg.what == 13107) {
                // Countdown expired
                m_timer.cancel();
                m_task.cancel();

                ElianNative.StopSmartConnection();
                NetManageAll.getSingleton().stopSearchDid();
                m_layoutConnect.setVisibility(View.GONE);
                m_tvTips2.setVisibility(View.GONE);
                m_tvTips3.setVisibility(View.GONE);
                m_btnLine.setVisibility(View.VISIBLE);
                m_tvTips.setText(getString(R.string.wifi_connect_wrong));
                m_btnSure.setText(getString(R.string.device_retry));
            } else if (msg.what == MsgDefined.CMD_XML) {
                // Server XML response
                StructDocument oStructDoc = (StructDocument) msg.obj;
                // Replies without a label are ignored, and so is any label other than Search or
                // ListAdd.
                if (oStructDoc.getLabel() == null) {
                    return;
                }

                if (oStructDoc.getLabel().equals("Search")) {
                    HashMap<String, String> resultSet = XmlDevice
                            .parseThird(oStructDoc.getDocument());

                    // A missing Err result or any value other than "00" shows a failure toast. It
                    // returns without stopping the timer or the search, so a later successful
                    // Search reply can still continue the flow.
                    if (XmlDevice.getLabelResult(resultSet.get("Err")) == null
                            || !(XmlDevice.getLabelResult(resultSet
                                    .get("Err")).equals("00"))) {
                        UiUtil.showToastTips(R.string.all_add_fail);
                        return;
                    } else {
                        m_timer.cancel();
                        m_task.cancel();
                        ElianNative.StopSmartConnection();
                        NetManageAll.getSingleton().stopSearchDid();
                    }

                    // The ListAdd body carries the account login, the device DID and the device
                    // user credentials. Passwords go through setPwdXmlValue and the other values
                    // through setStrXmlValue, and AddDevToServerLabel supplies the node labels.
                    HashMap<String, String> keyValueList = new HashMap<String, String>();
                    keyValueList.clear();
                    keyValueList.put("Account",
                            XmlDevice.setStrXmlValue(MaApplication
                                    .getLoginAccount()));
                    keyValueList.put("Psw", XmlDevice.setPwdXmlValue(MaApplication
                            .getLoginPsw()));
                    keyValueList.put("Did",
                            XmlDevice.setStrXmlValue(m_strDid));
                    keyValueList.put("UserId",
                            XmlDevice.setStrXmlValue(m_username));
                    keyValueList.put("UserPsw",
                            XmlDevice.setPwdXmlValue(m_strPsw));
                    byte[] pBuffer = XmlDevice.documentToBytes(XmlDevice.createThreeNodeWithPara("Reg",
                            "ListAdd", keyValueList, R.array.AddDevToServerLabel));

                    NetManageAll.getSingleton().reqServerXml(m_handler, pBuffer);
                } else if (oStructDoc.getLabel().equals("ListAdd")) {
                    HashMap<String, String> resultSet = XmlDevice
                            .parseThird(oStructDoc.getDocument());

                    if (XmlDevice.getLabelResult(resultSet.get("Err")) == null
                            || !(XmlDevice.getLabelResult(resultSet
                                    .get("Err")).equals("00"))) {
                        UiUtil.showToastTips(R.string.all_add_fail);
                        return;
                    }

                    UiUtil.showToastTips(R.string.device_add_success);
                    // The stored device uses the DID and credentials echoed in the server reply
                    // rather than the values held by this activity.
                    String strDid = XmlDevice.getStrResult(resultSet.get("Did"));
                    String strUserId = XmlDevice
                            .getStrResult(resultSet.get("UserId"));
                    String strUserPsw = XmlDevice.getStrResult(resultSet
                            .get("UserPsw"));

                    StructP2pDevInfo dev = new StructP2pDevInfo();
                    dev.setDid(strDid);
                    dev.setUserId(strUserId);
                    dev.setPsw(strUserPsw);
                    dev.setRunFlag(1);

                    NetManageAll.getSingleton().addDevInfo(dev);

                    // The device goes into both the in-memory NetManageAll list and the database
                    // before the main tab starts. This activity then finishes, so Back does not
                    // return to the wizard.
                    MaDataBase dataBase = new MaDataBase(m_context);
                    dataBase.insertDeviceOneData(dev);

                    Intent intent = new Intent();
                    intent.setClass(m_context, MaMainTabActivity.class);
                    startActivity(intent);

                    WifiConnectActivity.this.finish();
                }
            }
        }
    };

    public final View.OnClickListener m_clickListener = new View.OnClickListener() {
        public void onClick(View v) {
            Intent intent = new Intent();
            switch (v.getId()) {
            case R.id.btn_back:
                // All background work is stopped before returning to the input screen, so no tick
                // or search reply reaches this finishing activity. Only the DID, password and
                // username are passed back; the user re-enters the Wi-Fi details there.
                m_isElianConnecting = false;
                if (m_task != null) {
                    m_task.cancel();
                }

                if (m_timer != null) {
                    m_timer.cancel();
                }

                NetManageAll.getSingleton().stopSearchDid();
                ElianNative.StopSmartConnection();

                intent.setClass(WifiConnectActivity.this, MaInputWifiActivity.class);
                intent.putExtra("IT_DID", m_strDid);
                intent.putExtra("PSW", m_strPsw);
                intent.putExtra("USERNAME", m_username);
                startActivity(intent);

                WifiConnectActivity.this.finish();
                break;

            case R.id.btn_sure:
                m_bIsLine = false;
                m_layoutConnect.setVisibility(View.VISIBLE);
                // Also used by the retry button. stopTimeTask cancels any earlier countdown, so
                // two Tasks never decrement m_s32Timer at once. A new Timer is needed because a
                // cancelled java.util.Timer cannot schedule again.
                startWifiConfig();
                NetManageAll.getSingleton().startSearchDid(m_handler, m_strDid);

                stopTimeTask();

                m_s32Timer = TIME_TO_WAIT;
                m_timer = new Timer();
                m_task = new Task();
                m_timer.schedule(m_task, 1000, 1000);

                m_tvWifi.setText(getString(R.string.wifi_connect_wifi)
                        + "      " + m_s32Timer);

                break;
            case R.id.btn_line:
                // Starts only the DID search, without any smart-connection broadcast, while the
                // countdown runs with the search label.
                m_layoutConnect.setVisibility(View.VISIBLE);

                m_bIsLine = true;
                m_s32Timer = TIME_TO_WAIT;
                m_tvWifi.setText(getString(R.string.wifi_connect_search)
                        + "      " + m_s32Timer);

                NetManageAll.getSingleton().startSearchDid(m_handler, m_strDid);

                stopTimeTask();
                m_timer = new Timer();
                m_task = new Task();
                m_timer.schedule(m_task, 1000, 1000);

                break;
            }
        }
    };

    @Override
    protected void onResume() {
        super.onResume();
        LogUtil.d("onResume()");

        // Registering here lets replies from NetManageAll reach m_handler while the screen is in
        // the foreground.
        NetManageAll.getSingleton().registerHandler(m_handler);

        m_localList = m_WifiManager.getScanResults();

        m_lock.acquire();

        PowerManager pm = (PowerManager) this.getSystemService(Context.POWER_SERVICE);
        // A new wake lock is made on each resume. The isHeld check skips acquiring one that is
        // already held, and onPause releases it only if it is held.
        m_wakeLock = pm.newWakeLock(PowerManager.SCREEN_BRIGHT_WAKE_LOCK
                | PowerManager.ON_AFTER_RELEASE, TAG);
        if (m_wakeLock != null && !m_wakeLock.isHeld()) {
            m_wakeLock.acquire();
        }
    }

    @Override
    protected void onPause() {
        NetManageAll.getSingleton().stopSearchDid();

        // The countdown keeps running while paused. Clearing the flag makes the next
        // multiple-of-10 tick take the start branch, not the stop branch.
        m_isElianConnecting = false;

        m_lock.release();

        if (m_wakeLock != null && m_wakeLock.isHeld()) {
            m_wakeLock.release();
        }

        LogUtil.d("onPause()");
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        stopTimeTask();
        // Drops tick or expiry messages that Task queued before it was cancelled, so none are
        // handled after destroy.
        m_handler.removeCallbacksAndMessages(null);
        ElianNative.StopSmartConnection();
        NetManageAll.getSingleton().stopSearchDid();
        super.onDestroy();
    }

    private void startWifiConfig() {
        // Marks the smart connection as running before the auth mode is chosen. The tick toggle
        // reads this flag.
        ElianNative.InitSmartConnection("", 0, 1);
        m_isElianConnecting = true;

        int size = m_localList.size();

        // Pick the auth mode from the scanned network matching the SSID
        for (int i = 0; i < size; i++) {
            ScanResult scanResult = (ScanResult) m_localList.get(i);
            if (scanResult.SSID.equals(m_strWifiSsid)) {
                boolean isWPAWPA2 = scanResult.capabilities.contains("WPA-PSK");
                boolean isWPA2 = scanResult.capabilities.contains("WPA2-PSK");
                boolean isEAPWPA = scanResult.capabilities.contains("WPA-EAP");
                boolean isEAPWPA2 = scanResult.capabilities.contains("WPA2-EAP");
                String capabilities = scanResult.capabilities;

                if (capabilities.contains("WEP")) {
                    m_AuthMode = ElianNative.AuthModeOpen;
                    break;
                } else if (isWPAWPA2 && isWPA2) {
                    m_AuthMode = ElianNative.AuthModeWPA1PSKWPA2PSK;
                    break;
                } else if (isWPA2) {
                    m_AuthMode = ElianNative.AuthModeWPA2PSK;
                    break;
                } else if (isWPAWPA2) {
                    m_AuthMode = ElianNative.AuthModeWPAPSK;
                    break;
                } else if (isEAPWPA && isEAPWPA2) {
                    m_AuthMode = ElianNative.AuthModeWPA1WPA2;
                    break;
                } else if (isEAPWPA2) {
                    m_AuthMode = ElianNative.AuthModeWPA2;
                    break;
                } else if (!isEAPWPA) {
                    m_AuthMode = ElianNative.AuthModeOpen;
                    break;
                }
            }
        }

        ElianNative.StartSmartConnection(m_strWifiSsid, m_strWifiPsw, "000000",
                m_AuthMode);

    }

    /**
     * Null checks allow calls before the first countdown has started. It does not clear the
     * fields, so cancelling twice is harmless.
     */
    private void stopTimeTask() {
        if (m_task != null) {
            m_task.cancel();
        }

        if (m_timer != null) {
            m_timer.cancel();
        }
    }

    /**
     * Runs on the Timer thread and never touches views. It only changes m_s32Timer and posts a
     * tick message while the count is above 0, or an expiry message once it has reached 0.
     */
    class Task extends java.util.TimerTask {
        public void run() {
            if (m_s32Timer > 0) {
                m_s32Timer--;

                Message msg = new Message();
                msg.what = 8738;
                m_handler.sendMessage(msg);
            } else {
                Message msg = new Message();
                msg.what = 13107;
                m_handler.sendMessage(msg);
            }
        }
    }

}
