/*
 * Keeps process-wide static state and settings for the app, loads them when the main process
 * starts, and turns alarm broadcasts into notifications, popup dialogs or device status updates.
 * onCreate sets m_context first, because the preference helpers, isMainProcess and the path
 * helpers all read it. In the main process, onCreate then loads the alarm switch and the region
 * server pair, registers the broadcast receiver and starts the selected push SDK through initPush.
 * Alarm broadcasts reach processNotifyMainThread, which parses an XML or JSON payload. Arm and
 * disarm codes go to notifyMessage and NetManageAll, and other codes go to MaAlarmPopupActivity
 * and pushNotify, which fills the single shared m_winDialog. Static activity lists let callers
 * finish every screen or only the ones not kept, and setupPushService/destroyPushService start or
 * stop the polling PushService alongside the chosen push mode.
 */
package com.belmemex;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.AppOpsManager;
import android.app.Application;
import android.app.Dialog;
import android.app.KeyguardManager;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.os.Binder;
import android.os.Build;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.NotificationCompat;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import cn.jpush.android.api.JPushInterface;

import com.buid.AppBuildConfig;
import com.control.MaMainSlideMenuActivity;
import com.database.AlarmDefined;
import com.database.MaDataBase;
import com.google.FcmPush;
import com.lidroid.xutils.util.LogUtils;
import com.miviza.MaMainTabActivity;
import com.seldeto.manage.NetManageAll;
import com.service.PollingUtils;
import com.service.PushService;
import com.tech.struct.StructAccountInfo;
import com.tech.util.LogUtil;
import com.tech.util.StringUtil;
import com.tech.util.SystemResourceUtil;
import com.tech.xml.XmlDevice;
import com.tencent.android.tpush.XGIOperateCallback;
import com.tencent.android.tpush.XGPushConfig;
import com.tencent.android.tpush.XGPushManager;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Registered as the Application, so onCreate runs once in each process of the app before its
 * components start. Most helpers are static and work through m_context, so other classes can call
 * them without holding this instance.
 */
public class MaApplication extends Application {

    /**
     * Used as the LogUtil tag prefix in onCreate and as the tag of the direct android Log calls in
     * the receiver and the dialog listeners.
     */
    public final static String TAG = "SmartMonitor";

    /**
     * Distinct from m_bIsEnableAlarm: isAlarm() returns that other field, and this one is not read
     * anywhere in this file.
     */
    public static boolean m_bIsAlarm = true;
    public static boolean m_bIsAlarmActivity = false; // 是否报警窗口Activity已经创建
    /**
     * Cleared and set only by the broadcast receiver, on the screen-on and screen-off actions. It
     * starts as false, so the screen counts as on until the first screen-off broadcast arrives.
     */
    public static boolean m_bIsScreenOff = false;     // 屏幕是否锁定
    /**
     * Loaded in onCreate from SP_ALARM_SWITCH (default true) and changed by saveAlarmSwitch.
     * Through isAlarm() it gates both the system-event notification and the alarm popup path in
     * processNotifyMainThread.
     */
    public static boolean m_bIsEnableAlarm = false;   // 本地报警是否开启
    public static boolean m_bIsPtzMirror = true;
    public static boolean m_bIsConfigSpecialIo = true;
    public static boolean m_bIsRegisterWithPhone = true;

    /**
     * Set to true at the end of the main-process onCreate; other code reads it and clears it
     * through isNeedSync/setNeedSync.
     */
    public static boolean m_bIsNeedSync = false;
    /**
     * Also used as the default when SP_IS_CHINA is read in onCreate. Because it starts false, a
     * fresh install picks the foreign registration server pair until saveServerInfo(true) is
     * called.
     */
    public static boolean m_bIsChina = false;
    /**
     * Filled in onCreate from a color resource chosen by version type; it stays 0 in processes
     * other than the main one.
     */
    public static int m_s32HeadTitleBgColor = 0;
    /**
     * Fixed at 1 (VERSION_MULTI_DEV). As a result, getPushServerIp returns m_strRegIp,
     * notifyMessage opens MaMainTabActivity, and onCreate picks R.color.nav_bg.
     */
    public static int m_s32VersionType = 1;
    /**
     * m_strRegIp and m_s32RegPort stay empty and 0 until the main-process onCreate or
     * saveServerInfo fills them from the chosen China or foreign pair.
     */
    public static String m_strRegIp = "";
    public static int m_s32RegPort = 0;

    /**
     * These compile-time switches are not read anywhere in this file.
     */
    final public static boolean IS_CONFIG_POP_VIDEO = false;
    final public static boolean IS_OPEN_PROTECTION_FORTIFIED_VOICE = false; // false为无语音提示，true为有语音提示
    final public static boolean IS_CONFIG_OPEN_GUIDE_VIEW_PAGER = false;
    final public static boolean IS_CAN_SHOW_TOAST = false;
    final public static boolean IS_CONFIG_IP_SWITCH_DIALOG = false;

    /**
     * Compared against m_s32VersionType to choose the title color, the push server, the popup
     * style (Korea or normal) and the activity that notifyMessage opens.
     */
    public static final int VERSION_NORMAL = 0;
    public final static int VERSION_MULTI_DEV = 1;
    public final static int VERSION_KOREA = 2;
    public final static int VERSION_RSD = 3;
    public final static int VERSION_SDLY = 4;

    /**
     * Because this is true, setupPushService and destroyPushService also start or stop the polling
     * PushService whenever the push mode is not PUSH_MODE_MEIAN.
     */
    public final static boolean IS_DOUBLE_PUSH = true; /*是否开启双推模式*/
    /**
     * Values that m_s32PushMode may hold. initPush has branches for FCM, XINGE and JIGUANG only,
     * so MEIAN and GETUI both fall through to its final else, which only logs.
     */
    public final static int PUSH_MODE_MEIAN = 0;
    public final static int PUSH_MODE_GETUI = 1;
    public final static int PUSH_MODE_XINGE = 2;
    public final static int PUSH_MODE_JIGUANG = 5;
    public final static int PUSH_MODE_FCM = 12;
    /**
     * Read by initPush, setupPushService and destroyPushService through getPushMode. A change made
     * with setPushMode takes effect only on the next call to one of them.
     */
    public static int m_s32PushMode = PUSH_MODE_FCM;

    /**
     * Only read and written through getIsAlarming/setIsAlarming; nothing in this file acts on it.
     */
    public static boolean m_bIsAlarming = false;
    /**
     * -1 until setDoorBellCh stores a channel.
     */
    public static int m_s32DoorBellCh = -1;
    /**
     * Application context assigned at the top of onCreate. Every static helper that opens
     * preferences, checks the process or builds a path dereferences it, so those helpers must not
     * run before onCreate.
     */
    public static Context m_context;
    /**
     * Managed by setIndexActivityContext. The no-argument exitActivityList spares the activity
     * whose toString equals this one's.
     */
    public static Activity m_indexActivityContext = null;
    /**
     * Created only in the main process's onCreate. In any other process it stays null, so
     * addKeepActivity and both exitActivityList overloads need to run in the main process.
     */
    public static List<Activity> m_activityList;
    /**
     * Null until setAccountInfo stores a value; getStAccountInfo returns it as is.
     */
    public static StructAccountInfo m_stAccountInfo = null;

    //----------------------useNotify------------------------
    public static final int NOTIFICATION_ALARM_ID = 65296;
    public static final int NOTIFICATION_APP_ID = 32768;

    public static final String DEFALUT_AD_SITE = "http://www.vendor.example/appweb/onebee_json.txt"; // 广告下载地址

    //-------------------------action------------------------------
    public static final String ACTION_ALARM_XML = "ACTION_ALARM_XML"; // xml报警数据
    /**
     * Both alarm actions carry their payload as a String extra under IT_ALARM_INFO: XML text for
     * ACTION_ALARM_XML and JSON text for ACTION_ALARM_JSON.
     */
    public static final String ACTION_ALARM_JSON = "ACTION_ALARM_JSON"; // json报警数据
    public static final String ACTION_SETTING_PARAM = "ACTION_SETTING_PARAM";

    /**
     * Intent extra keys. IT_ALARM_INFO is read by processNotifyMainThread, IT_DID by
     * getDefalutIntent, and the IT_PUSH_* keys fill the PushService start and stop intents.
     */
    public static final String IT_ALARM_INFO = "IT_ALARM_INFO";
    public static final String IT_ACTION = "IT_ACTION";
    public static final String IT_DESTROY = "IT_DESTROY";
    public static final String IT_DID = "IT_DID";
    public  static final  String IT_UUID = "IT_UUID";
    /**
     * The IT_PUSH_* keys carry the stored account, password, push address, port, version type and
     * an enable flag (true to start, false to stop) to PushService.
     */
    public static final String IT_PUSH_ACCOUNT = "IT_PUSH_ACCOUNT";
    public static final String IT_PUSH_PSW = "IT_PUSH_PSW";
    public static final String IT_PUSH_ADDRESS = "IT_PUSH_ADDRESS";
    public static final String IT_PUSH_PORT = "IT_PUSH_PORT";
    public static final String IT_PUSH_TYPE = "IT_PUSH_TYPE";
    public static final String IT_PUSH_ENABLE = "IT_PUSH_ENABLE";


    /**
     * Like m_activityList, this is created only in the main process. Activities added here through
     * addKeepActivity are spared by exitActivityList(false).
     */
    public static List<Activity> m_activityKeepList; // 存放需要一直保留的activity

    final public static String STR_ALL_PACAGE_NAME = "com.belmemex";

    //----------------------pop_up----------------------
    public static Dialog m_winDialog;
    /**
     * The list inside the normal alarm dialog. popupAlarmNormal swaps its adapter when the dialog
     * is already showing instead of building a new dialog.
     */
    public static ListView m_lviewAlarmInfo;
    final public static int ALARM_SOUND = R.raw.arm_sound;

    //--------------------服务器登录数据------------------
    public final static String DEFAULT_LOCAL_ACCOUNT = "admin";
    public final static String DEFAULT_P2P_FOUS_SERVER_ADDR = "EFGHFDBPKPILGIJGEGHMFCEMHMNGHANPHPFPBKDFAMJJLPKLDLAPCNPFGLLMIMLGAINCKBDKPGNJBMCJIB";
    public final static String DEFAULT_P2P_FOUS_SERVER_FLAG = "FOUS";
    public final static String DEFAULT_P2P_MEIA_SERVER_ADDR = "EBGAEDBDKKJEHBJBEEGEEMEMHJMPGPNLGEENAJCGBPINKELACDBDDNOHHFKMJOKNBKNHLLCAPGNPAFDGIGMKICBFNKOBBJ";
    public final static String DEFAULT_P2P_MEIA_SERVER_FLAG = "MEIA";
    /**
     * getPushServerIp returns this host for every version type except VERSION_MULTI_DEV.
     * getPushServerPort returns PUSH_SINGLE_SERVER_PORT in all cases.
     */
    public final static String PUSH_SINGLE_SERVER_IP = "203.0.113.20";
    public final static int PUSH_SINGLE_SERVER_PORT = 18080;
    /**
     * onCreate and saveServerInfo pick between this China pair and the foreign pair below
     * according to m_bIsChina.
     */
    public final static String REG_CHINA_SERVER_IP = "push.vendor.example";
    public final static int REG_CHINA_SERVER_PORT = 7000;
    public final static String REG_FOREIGN_SERVER_IP = "203.0.113.10";
    public final static int REG_FOREIGN_SERVER_PORT = 18080;

    //--------------------------SP-----------------------------
    public final static String SP_P2P_ADDRESS = "SP_P2P_ADDRESS";
    public final static String SP_P2P_FLAG = "SP_P2P_FLAG";
    public final static String SP_DID = "SP_DID";
    public final static String SP_LOGIN_ACCOUNT = "SP_LOGIN_ACCOUNT";
    public final static String SP_LOGIN_PSW = "SP_LOGIN_PSW";
    public final static String SP_ALARM_SWITCH = "SP_ALARM_SWITCH";
    public final static String SP_IS_APP_LOGIN = "SP_IS_APP_LOGIN";
    public final static String SP_IS_APP_CREATED = "SP_IS_APP_CREATED";
    public final static String SP_PUSH_ENABLE = "SP_PUSH_ENABLE";
    public final static String SP_IS_CHINA = "SP_IS_CHINA";
    public final static String SP_REG_IP = "SP_REG_IP";
    public final static String SP_REG_PORT = "SP_REG_PORT";
    public final static String SP_PUSH_ADDRESS = "SP_PUSH_ADDRESS";
    public final static String SP_PUSH_PORT = "SP_PUSH_PORT";
    /**
     * Starts as true; the m_handler callback sets it back to true when a message arrives.
     */
    public static boolean m_bIsNeedSound = true;
    /**
     * Returns null until setAccountInfo has stored an account.
     */
    static public StructAccountInfo getStAccountInfo() {
        return m_stAccountInfo;
    }
    /**
     * Holds whichever push token initPush last copied in for the active mode, whatever that mode
     * is.
     */
    public final static String SP_UUID = "SP_UUID";
    public final static String SP_JI_GUANG_TOKEN = "SP_JI_GUANG_TOKEN";
    public final static String SP_GE_TUI_TOKEN = "SP_GE_TUI_TOKEN";
    public final static String SP_XIN_GE_TOKEN = "SP_XIN_GE_TOKEN";
    public final static String SP_FCM_TOKEN = "SP_FCM_TOKEN";
    public final static String SP_PEM = "SP_PEM";

    @Override
    public void onCreate() {
        // The framework requires super.onCreate to run first.
        super.onCreate();
        LogUtil.setCustomTagPrefix(TAG);
        LogUtil.d("onCreate()");

        // Must come before isMainProcess, because that method and getPreferencesName read
        // m_context.
        m_context = getApplicationContext();

        // isMainProcess is true only when the process name has no "package:" suffix. Service
        // processes therefore skip the lists, the receiver, resource setup and push
        // initialisation, which would otherwise be repeated in every process.
        if (isMainProcess()) {
            m_activityList = new ArrayList<>();
            m_activityKeepList = new ArrayList<>();

            // MODE_MULTI_PROCESS lets this read pick up values that service processes committed to
            // the same file.
            SharedPreferences sharedPreferences = getSharedPreferences(getPreferencesName(), Activity.MODE_MULTI_PROCESS);
            // Alarms are enabled by default until the user turns them off through saveAlarmSwitch.
            m_bIsEnableAlarm = sharedPreferences.getBoolean(SP_ALARM_SWITCH, true);
            // On first launch the default is false, so the else branch loads REG_FOREIGN_SERVER_IP
            // and port 18080 unless other values were stored earlier.
            m_bIsChina = sharedPreferences.getBoolean(SP_IS_CHINA, m_bIsChina);
            if (m_bIsChina) {
                m_strRegIp = sharedPreferences.getString(SP_REG_IP, REG_CHINA_SERVER_IP);
                m_s32RegPort = sharedPreferences.getInt(SP_REG_PORT, REG_CHINA_SERVER_PORT);
            } else {
                m_strRegIp = sharedPreferences.getString(SP_REG_IP, REG_FOREIGN_SERVER_IP);
                m_s32RegPort = sharedPreferences.getInt(SP_REG_PORT, REG_FOREIGN_SERVER_PORT);
            }
            // Registered only in the main process, so alarm and screen broadcasts are handled
            // once, not in each process.
            registerBoradcastReceiver();
            SystemResourceUtil.initAlarmSettings();
            SystemResourceUtil.initSystemScreenLockResources();

            // With m_s32VersionType fixed at 1 this test fails, and the regular nav_bg color is
            // used.
            if (m_s32VersionType == VERSION_RSD) {
                m_s32HeadTitleBgColor = getResources().getColor(R.color.nav_bg_yellow);
            } else {
                m_s32HeadTitleBgColor = getResources().getColor(R.color.nav_bg);
            }
            // Runs after the preferences are loaded, because initPush writes tokens through the
            // same m_context-based helpers.
            initPush();
            m_bIsNeedSync = true;
        }
    }

    /**
     * Sets up the push SDK matching getPushMode and copies that SDK's stored token into SP_UUID.
     * Under the default FCM mode, the token copied right after FcmPush.init is whatever
     * saveFcmToken stored earlier, and it is the stored default empty string if none was stored
     * yet.
     */
    public static void initPush() {
        if (MaApplication.getPushMode() == MaApplication.PUSH_MODE_FCM) {
            // Push SDK初始化
            LogUtil.d("Init fcm push");
            FcmPush.init(MaApplication.getContext());
            // Reads the token stored by an earlier saveFcmToken; this call does not wait for a new
            // token.
            MaApplication.saveUuid(MaApplication.getFcmToken());
            LogUtil.d("Init fcm push id =" + MaApplication.getFcmToken());
        } else if (MaApplication.getPushMode() == PUSH_MODE_XINGE) {
            LogUtil.i("Init xin ge push");
            XGPushConfig.enableDebug(MaApplication.getContext(), false);
            XGPushManager.registerPush(MaApplication.getContext(), "APP", new XGIOperateCallback()         {
                @Override
                public void onSuccess(Object data, int i) {
                    LogUtil.i("XinGe onSuccess() : " + data);
                    // Casts the callback data to a String and stores it both as the XinGe token
                    // and as the shared UUID.
                    String strToken = (String) data;
                    MaApplication.saveXinGeToken(strToken);
                    MaApplication.saveUuid(strToken);
                }

                @Override
                public void onFail(Object data, int s32ErrCode, String strMsg) {
                    LogUtil.e("XinGe onFail() : " + data +
                            ", s32ErrCode = " + s32ErrCode +
                            ", strMsg = " + strMsg);
                }
            });
            XGPushManager.enableService(getContext(), true);
            // Copies the token saved by an earlier successful registration at once, so SP_UUID
            // holds a XinGe value even before the callback returns.
            MaApplication.saveUuid(MaApplication.getXinGeToken());
            LogUtil.d("PUSH_MODE_XINGE id =" + MaApplication.getXinGeToken());
        } else if (MaApplication.getPushMode() == PUSH_MODE_JIGUANG) {
            // Push SDK初始化
            LogUtil.i("Init jiguang push");
            // Debug logging is turned on for the JPush SDK in every build type here.
            JPushInterface.setDebugMode(true);
            JPushInterface.init(MaApplication.getContext());
            // Copies whatever saveJiGuangToken stored before; this method does not fetch the token
            // itself.
            MaApplication.saveUuid(MaApplication.getJiGuangToken());
            LogUtil.d("PUSH_MODE_JIGUANG id =" + MaApplication.getJiGuangToken());
        } else {
            // Reached for PUSH_MODE_MEIAN, PUSH_MODE_GETUI and any other value. Nothing is
            // initialised here; the MEIAN path relies on setupPushService starting PushService.
            LogUtil.d("Init meian push");
        }
    }

    public static void setNeedSync(boolean bIsNeedSync) {
        MaApplication.m_bIsNeedSync = bIsNeedSync;
    }

    public static boolean isNeedSync() {
        return  MaApplication.m_bIsNeedSync;
    }

    public static int getHeadTitleBgColor() {
        return m_s32HeadTitleBgColor;
    }

    /**
     * isReleaseVersion and isDebugMode are exact opposites over the same build flag.
     */
    public static boolean isReleaseVersion(){
        return AppBuildConfig.isReleaseVersion;
    }

    public static boolean isDebugMode() {
        return !AppBuildConfig.isReleaseVersion;
    }

    public static int getVersionType() {
        return m_s32VersionType;
    }

    public static int getPushMode() {
        return m_s32PushMode;
    }

    /**
     * Changes only the in-memory mode; the push SDKs and services are not switched until initPush
     * or setupPushService runs again.
     */
    public static void setPushMode(int m_s32PushMode) {
        MaApplication.m_s32PushMode = m_s32PushMode;
    }

    public static int getDoorBellCh() {
        return m_s32DoorBellCh;
    }

    public static void setDoorBellCh(int m_s32DoorBellCh) {
        MaApplication.m_s32DoorBellCh = m_s32DoorBellCh;
    }

    public static Context getContext() {
        return m_context;
    }

    /**
     * The package name doubles as the preference file name, so every SP_* helper reads and writes
     * the same file.
     */
    public static String getPreferencesName() {
        return m_context.getPackageName();
    }

    /**
     * With version type 1, the result follows the region: m_strRegIp, the China or foreign
     * registration host loaded in onCreate or saveServerInfo. Other version types get the fixed
     * single push server.
     */
    public static String getPushServerIp() {
        if (getVersionType() == VERSION_MULTI_DEV) {
            return m_strRegIp;
        }
        return PUSH_SINGLE_SERVER_IP;
    }

    /**
     * Returns the fixed single-server port even when getPushServerIp returned the registration
     * host.
     */
    public static int getPushServerPort() {
        return PUSH_SINGLE_SERVER_PORT;
    }

    public static String getRegServerIp() {
        return m_strRegIp;
    }

    public static int getRegServerPort() {
        return m_s32RegPort;
    }

    /**
     * Persists the region flag, host and port together and updates the static copies, so the
     * running process switches servers without reloading preferences. For example,
     * saveServerInfo(true) stores REG_CHINA_SERVER_IP with port 7000 and sets m_bIsChina to true.
     */
    public static void saveServerInfo(boolean bIsChina) {
        SharedPreferences sharedPreferences = m_context.getSharedPreferences(getPreferencesName(), Activity.MODE_MULTI_PROCESS);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        if (bIsChina) {
            editor.putBoolean(SP_IS_CHINA, bIsChina);
            editor.putString(SP_REG_IP, REG_CHINA_SERVER_IP);
            editor.putInt(SP_REG_PORT, REG_CHINA_SERVER_PORT);
            m_strRegIp = REG_CHINA_SERVER_IP;
            m_s32RegPort = REG_CHINA_SERVER_PORT;
        } else {
            editor.putBoolean(SP_IS_CHINA, bIsChina);
            editor.putString(SP_REG_IP, REG_FOREIGN_SERVER_IP);
            editor.putInt(SP_REG_PORT, REG_FOREIGN_SERVER_PORT);
            m_strRegIp = REG_FOREIGN_SERVER_IP;
            m_s32RegPort = REG_FOREIGN_SERVER_PORT;
        }
        m_bIsChina = bIsChina;
        // commit writes to disk synchronously before returning, so a service process that opens
        // the file afterwards sees the new server.
        editor.commit();
    }

    public static boolean isAlarm() {
        return m_bIsEnableAlarm;
    }

    public static boolean isAlarmActivity() {
        return m_bIsAlarmActivity;
    }

    public static boolean isPtzMirror() {
        return m_bIsPtzMirror;
    }

    public static boolean isConfigSpecialIo() {
        return m_bIsConfigSpecialIo;
    }

    public static boolean isRegisterWithPhone() {
        return m_bIsRegisterWithPhone;
    }

    public static boolean isChina() {
        return m_bIsChina;
    }

    /**
     * Changes only the in-memory flag. The server pair and the stored SP_IS_CHINA value stay as
     * they were, so use saveServerInfo to switch regions.
     */
    public static void setIsChina(boolean bIsChina) {
        MaApplication.m_bIsChina = bIsChina;
    }

    public static void setIsAlarmActivity(boolean m_bIsAlarmActivity) {
        MaApplication.m_bIsAlarmActivity = m_bIsAlarmActivity;
    }

	/**
	 * Writes the switch to disk first, then updates m_bIsEnableAlarm, so isAlarm() reflects the
	 * change immediately in this process.
	 */
	public static void saveAlarmSwitch(Context context, boolean bIsAlarmSwitch) {
		SharedPreferences sharedPreferences = context.getSharedPreferences(getPreferencesName(), Activity.MODE_MULTI_PROCESS);
		SharedPreferences.Editor editor = sharedPreferences.edit();
		editor.putBoolean(SP_ALARM_SWITCH, bIsAlarmSwitch);
		editor.commit();
		m_bIsEnableAlarm = bIsAlarmSwitch;
	}

    /**
     * Writes happen only from the main process; calls made in other processes return without
     * storing anything.
     */
    public static void saveIsAppCreated(Context context, String strIsAppCreated) {
        if(isMainProcess()) {
            SharedPreferences sharedPreferences = context.getSharedPreferences(getPreferencesName(), Activity.MODE_MULTI_PROCESS);
            SharedPreferences.Editor editor = sharedPreferences.edit();
            editor.putString(SP_IS_APP_CREATED, strIsAppCreated);
            editor.commit();
        }
	}

    /**
     * Defaults to false when no login state has been saved.
     */
    public static boolean isAppLogin() {
        SharedPreferences sharedPreferences = MaApplication.getContext().getSharedPreferences(getPreferencesName(), Activity.MODE_MULTI_PROCESS);
        boolean bIsAppLogin = sharedPreferences.getBoolean(SP_IS_APP_LOGIN, false);
        return bIsAppLogin;
    }

    public static void saveIsAppLogin(boolean bIsAppLogin) {
        SharedPreferences sharedPreferences = MaApplication.getContext().getSharedPreferences(getPreferencesName(), Activity.MODE_MULTI_PROCESS);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putBoolean(SP_IS_APP_LOGIN, bIsAppLogin);
        editor.commit();
    }

    /**
     * The flag is stored as text, and only the exact string "true" counts as created. A missing
     * key (default "") or any other text returns false.
     */
    public static boolean isAppCreated() {
		SharedPreferences sharedPreferences = MaApplication.getContext().getSharedPreferences(getPreferencesName(), Activity.MODE_MULTI_PROCESS);
        String strIsAppCreated = sharedPreferences.getString(SP_IS_APP_CREATED, "");
        if (strIsAppCreated != null && strIsAppCreated.equals("true")) {
            return true;
        }
        return false;
	}

	/**
	 * saveLoginDid and getLoginDid share SP_DID; the getter returns "" when nothing has been
	 * stored.
	 */
	public static void saveLoginDid(String strLoginDid) {
        SharedPreferences sharedPreferences = m_context.getSharedPreferences(getPreferencesName(), Activity.MODE_MULTI_PROCESS);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putString(SP_DID, strLoginDid);
        editor.commit();
    }

    public static String getLoginDid() {
        SharedPreferences sharedPreferences = m_context.getSharedPreferences(getPreferencesName(), Activity.MODE_MULTI_PROCESS);
        return sharedPreferences.getString(SP_DID, "");
    }

    /**
     * The P2P address and flag are stored separately, and each getter falls back to "" when unset.
     */
    public static void saveP2pAddress(String strP2pServerAddress) {
        SharedPreferences sharedPreferences = m_context.getSharedPreferences(getPreferencesName(), Activity.MODE_MULTI_PROCESS);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putString(SP_P2P_ADDRESS, strP2pServerAddress);
        editor.commit();
    }

    public static String getP2pAddress() {
        SharedPreferences sharedPreferences = m_context.getSharedPreferences(getPreferencesName(), Activity.MODE_MULTI_PROCESS);
        return sharedPreferences.getString(SP_P2P_ADDRESS, "");
    }

    public static void saveP2pFlag(String strP2pServerFlag) {
        SharedPreferences sharedPreferences = m_context.getSharedPreferences(getPreferencesName(), Activity.MODE_MULTI_PROCESS);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putString(SP_P2P_FLAG, strP2pServerFlag);
        editor.commit();
    }

    public static String getP2pFlag() {
        SharedPreferences sharedPreferences = m_context.getSharedPreferences(getPreferencesName(), Activity.MODE_MULTI_PROCESS);
        return sharedPreferences.getString(SP_P2P_FLAG, "");
    }

    /**
     * setupPushService reads this stored address and the port below back from preferences when it
     * builds the PushService intent.
     */
    public static void savePushAddress(String strPushServerAddress) {
        SharedPreferences sharedPreferences = m_context.getSharedPreferences(getPreferencesName(), Activity.MODE_MULTI_PROCESS);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putString(SP_PUSH_ADDRESS, strPushServerAddress);
        editor.commit();
    }

    public static String getPushAddress() {
        SharedPreferences sharedPreferences = m_context.getSharedPreferences(getPreferencesName(), Activity.MODE_MULTI_PROCESS);
        return sharedPreferences.getString(SP_PUSH_ADDRESS, "");
    }

    public static void savePushPort(int iPushServerPort) {
        SharedPreferences sharedPreferences = m_context.getSharedPreferences(getPreferencesName(), Activity.MODE_MULTI_PROCESS);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putInt(SP_PUSH_PORT, iPushServerPort);
        editor.commit();
    }

    /**
     * Returns 0 when savePushPort has not been called.
     */
    public static int getPushPort() {
        SharedPreferences sharedPreferences = m_context.getSharedPreferences(getPreferencesName(), Activity.MODE_MULTI_PROCESS);
        return sharedPreferences.getInt(SP_PUSH_PORT, 0);
    }

    /**
     * The account and password are stored exactly as given and passed to PushService under
     * IT_PUSH_ACCOUNT and IT_PUSH_PSW.
     */
    public static void saveLoginAccount(String strloginAccount) {
      SharedPreferences sharedPreferences = m_context.getSharedPreferences(getPreferencesName(), Activity.MODE_MULTI_PROCESS);
      SharedPreferences.Editor editor = sharedPreferences.edit();
          editor.putString(SP_LOGIN_ACCOUNT, strloginAccount);
          editor.commit();
    }

    public static String getLoginAccount() {
      SharedPreferences sharedPreferences = m_context.getSharedPreferences(getPreferencesName(), Activity.MODE_MULTI_PROCESS);
      return sharedPreferences.getString(SP_LOGIN_ACCOUNT, "");
  }

    public static void saveLoginPsw(String strloginpsw) {
      SharedPreferences sharedPreferences = m_context.getSharedPreferences(getPreferencesName(), Activity.MODE_MULTI_PROCESS);
      SharedPreferences.Editor editor = sharedPreferences.edit();
          editor.putString(SP_LOGIN_PSW, strloginpsw);
          editor.commit();
    }

    public static String getLoginPsw() {
      SharedPreferences sharedPreferences = m_context.getSharedPreferences(getPreferencesName(), Activity.MODE_MULTI_PROCESS);
      return sharedPreferences.getString(SP_LOGIN_PSW, "");
    }

    /**
     * Shared by every initPush branch and the XinGe callback, so the last writer decides which
     * token getUuid returns.
     */
    public static void saveUuid(String strUuid) {
        SharedPreferences sharedPreferences = m_context.getSharedPreferences(getPreferencesName(), Activity.MODE_MULTI_PROCESS);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putString(SP_UUID, strUuid);
        editor.commit();
    }

    public static String getUuid() {
        SharedPreferences sharedPreferences = m_context.getSharedPreferences(getPreferencesName(), Activity.MODE_MULTI_PROCESS);
        return sharedPreferences.getString(SP_UUID, "");
    }

    /**
     * Each push SDK keeps its token under its own key, so switching modes does not erase another
     * SDK's token.
     */
    public static String getJiGuangToken() {
      SharedPreferences sharedPreferences = m_context.getSharedPreferences(getPreferencesName(), Activity.MODE_MULTI_PROCESS);
      return sharedPreferences.getString(SP_JI_GUANG_TOKEN, "");
    }

    public static void saveJiGuangToken(String strJiGuangToken) {
      SharedPreferences sharedPreferences = m_context.getSharedPreferences(getPreferencesName(), Activity.MODE_MULTI_PROCESS);
      SharedPreferences.Editor editor = sharedPreferences.edit();
          editor.putString(SP_JI_GUANG_TOKEN, strJiGuangToken);
          editor.commit();
    }

    public static String getGeTuiToken() {
      SharedPreferences sharedPreferences = m_context.getSharedPreferences(getPreferencesName(), Activity.MODE_MULTI_PROCESS);
      return sharedPreferences.getString(SP_GE_TUI_TOKEN, "");
    }

    public static void saveGeTuiToken(String strGeTuiToken) {
      SharedPreferences sharedPreferences = m_context.getSharedPreferences(getPreferencesName(), Activity.MODE_MULTI_PROCESS);
      SharedPreferences.Editor editor = sharedPreferences.edit();
          editor.putString(SP_GE_TUI_TOKEN, strGeTuiToken);
          editor.commit();
    }

    public static String getXinGeToken() {
        SharedPreferences sharedPreferences = m_context.getSharedPreferences(getPreferencesName(), Activity.MODE_MULTI_PROCESS);
        return sharedPreferences.getString(SP_XIN_GE_TOKEN, "");
    }

    public static void saveXinGeToken(String strXinGeToken) {
        SharedPreferences sharedPreferences = m_context.getSharedPreferences(getPreferencesName(), Activity.MODE_MULTI_PROCESS);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putString(SP_XIN_GE_TOKEN, strXinGeToken);
        editor.commit();
    }

    /**
     * initPush reads this key; the matching saver is saveFcmToken.
     */
    public static String getFcmToken() {
        SharedPreferences sharedPreferences = m_context.getSharedPreferences(getPreferencesName(), Activity.MODE_MULTI_PROCESS);
        return sharedPreferences.getString(SP_FCM_TOKEN, "");
    }

    public static void saveFcmToken(String strFcmToken) {
        SharedPreferences sharedPreferences = m_context.getSharedPreferences(getPreferencesName(), Activity.MODE_MULTI_PROCESS);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putString(SP_FCM_TOKEN, strFcmToken);
        editor.commit();
    }

    /**
     * Stored as a string under SP_PEM, with "" as the default.
     */
    public static String getPem() {
      SharedPreferences sharedPreferences = m_context.getSharedPreferences(getPreferencesName(), Activity.MODE_MULTI_PROCESS);
      return sharedPreferences.getString(SP_PEM, "");
    }

    public static void savePem(String strPem) {
      SharedPreferences sharedPreferences = m_context.getSharedPreferences(getPreferencesName(), Activity.MODE_MULTI_PROCESS);
      SharedPreferences.Editor editor = sharedPreferences.edit();
      editor.putString(SP_PEM, strPem);
      editor.commit();
    }

	@Override
	public void onTerminate() {
		LogUtil.d("onTerminate()");
		super.onTerminate();
	}

    /**
     * Dispatches by action. Alarm actions are handled only in the main process; screen actions
     * only toggle m_bIsScreenOff; the setting action goes to processSetParam.
     */
    private BroadcastReceiver m_broadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // The filter only admits the five registered actions, so the action compared below is
            // one of them.
            String strAction = intent.getAction();

            // The isMainProcess check keeps an alarm from being handled in a service process,
            // which would otherwise raise a second notification or popup.
            if ((strAction.equals(ACTION_ALARM_XML) || strAction.equals(ACTION_ALARM_JSON)) && isMainProcess()) {
                processNotifyMainThread(intent, strAction);
            } else if (strAction.equals(Intent.ACTION_SCREEN_ON)) {
                Log.i(TAG, "Screen on...");
                m_bIsScreenOff = false;
            } else if (strAction.equals(Intent.ACTION_SCREEN_OFF)) {
                Log.i(TAG, "Screen off...");
                m_bIsScreenOff = true;
            } else if (strAction.equals(ACTION_SETTING_PARAM)) {
                processSetParam(intent);
            }
        }
    };

    /**
     * Listens for the two alarm actions, the setting action and the system screen-off and
     * screen-on actions.
     */
    public void registerBoradcastReceiver() {
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(ACTION_ALARM_XML);
        intentFilter.addAction(ACTION_ALARM_JSON);
        intentFilter.addAction(ACTION_SETTING_PARAM);
        intentFilter.addAction(Intent.ACTION_SCREEN_OFF);
        intentFilter.addAction(Intent.ACTION_SCREEN_ON);

        // RECEIVER_NOT_EXPORTED exists from API 33 onward, so older releases use the two-argument
        // overload. System screen broadcasts still reach a receiver that is not exported.
        if (Build.VERSION.SDK_INT >= 33) {
            registerReceiver(m_broadcastReceiver, intentFilter, Context.RECEIVER_NOT_EXPORTED); // 注册
        } else {
            registerReceiver(m_broadcastReceiver, intentFilter); // 注册
        }
    }

    private void processSetParam(Intent intent) {
        String strWhat = intent.getStringExtra("SETTING_WHAT");
        if (strWhat != null) {
            isMainProcess();
        }
    }

    /**
     * Collects the alarm fields into local strings, all defaulting to "" or -1. Then it routes by
     * the four-character code in strCid: 3441, 1401 and 3401 are system arm-state events; any
     * other code opens the alarm popup.
     */
    private void processNotifyMainThread(Intent intent, String strAction) {
        String strDid = "";
        String strCid = "";
        int s32DevType = -1;
        int s32ZoneNum = -1;
        String strDevName  = "";
        String strAreaName = "";
        String strOperator = "";
        String strName = "";
        String strZoneName = "";
        String strCh = "";
        String strDevType = "";

        String strOptTime = "";
        String strZoneNum = "";

        if (strAction.equals(ACTION_ALARM_XML)) {
            // The XML path reads the IT_ALARM_INFO string, parses it into a tag-to-value map, and
            // copies each field through getLabelResult only when its tag is present. Missing tags
            // leave the "" defaults.
            byte[] btDate = intent.getStringExtra(IT_ALARM_INFO).getBytes();
            ByteArrayInputStream byArrInput = new ByteArrayInputStream(btDate);
            HashMap<String, String> hmapDevList = XmlDevice.parseThird(XmlDevice.parseInStreamToDoc(byArrInput));

            if (hmapDevList.containsKey("Name")) {
                strName = XmlDevice.getLabelResult(hmapDevList.get("Name"));
            }

            if (hmapDevList.containsKey("DevName")) {
                strDevName = XmlDevice.getLabelResult(hmapDevList.get("DevName"));
            }

            if (hmapDevList.containsKey("AreaName")) {
                strAreaName = XmlDevice.getLabelResult(hmapDevList.get("AreaName"));
            }

            if (hmapDevList.containsKey("Did")) {
                strDid = XmlDevice.getLabelResult(hmapDevList.get("Did"));
            }

            if (hmapDevList.containsKey("Cid")) {
                strCid = XmlDevice.getLabelResult(hmapDevList.get("Cid"));
            }

            if (hmapDevList.containsKey("Zone")) {
                strZoneNum = XmlDevice.getLabelResult(hmapDevList.get("Zone"));
            }
            if (hmapDevList.containsKey("ZoneName")) {
                strZoneName = XmlDevice.getLabelResult(hmapDevList.get("ZoneName"));
            }
            if (hmapDevList.containsKey("Ch")) {
                strCh = XmlDevice.getLabelResult(hmapDevList.get("Ch"));
            }
            if (hmapDevList.containsKey("Time")) {
                strOptTime = XmlDevice.getLabelResult(hmapDevList.get("Time"));
                strOptTime = StringUtil.formatDateTime(strOptTime);
            }
            if (hmapDevList.containsKey("DevType")) {
                strDevType = XmlDevice.getLabelResult(hmapDevList.get("DevType"));
            }
            if (hmapDevList.containsKey("OptType")) {
                XmlDevice.getLabelResult(hmapDevList.get("OptType"));
            }
            if (hmapDevList.containsKey("Operator")) {
                strOperator = XmlDevice.getLabelResult(hmapDevList.get("Operator"));
            }
        } else {
            // The JSON payload supplies only the keys d, c, t and n. Zone, channel, device type
            // and operator stay "", so the integer parses below leave s32ZoneNum and s32DevType at
            // -1.
            String strAlarmInfo = intent.getStringExtra(IT_ALARM_INFO);
            try {
                // A malformed payload is logged and leaves every field at its default. strCid is
                // then "", which fails the length test below, so nothing is shown.
                JSONObject jdoAlarm = new JSONObject(strAlarmInfo);
                if (!jdoAlarm.isNull("d")) {
                    strDid = jdoAlarm.getString("d");
                }
                if (!jdoAlarm.isNull("c")) {
                    strCid = jdoAlarm.getString("c");
                }
                if (!jdoAlarm.isNull("t")) {
                    strOptTime = jdoAlarm.getString("t");
                }
                if (!jdoAlarm.isNull("n")) {
                    strName = jdoAlarm.getString("n");
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        // Only a code of exactly four characters is handled; anything else drops the alarm without
        // a notification or a popup.
        if (strCid != null && strCid.length() == 4) {
            try {
                Integer.parseInt(strCh);
            } catch (NumberFormatException e) {}

            // Non-numeric or empty input keeps -1. For example, a JSON alarm yields zone -1, and
            // the popup text then shows "(-1)".
            try {
                s32ZoneNum = Integer.parseInt(strZoneNum);
            } catch (NumberFormatException e) {}

            try {
                s32DevType = Integer.parseInt(strDevType);
            } catch (NumberFormatException e) {}

            // These three codes report the panel's arm state; each is shown as a notification and
            // mapped to a status value for NetManageAll.
            if (strCid.equals("3441") || strCid.equals("1401") || strCid.equals("3401")) {
                String strSystemAlarmSouceName = "";
                int s32SystemContentType = 0;
                // For VERSION_SDLY with device type 8, the event source reads as the
                // remote-control label followed by the zone number; for example, zone 3 gives that
                // label plus "3".
                if (getVersionType() == VERSION_SDLY && s32DevType == 8) { // 无线遥控器
                    strSystemAlarmSouceName = getString(R.string.wireless_remote_id)+ String.valueOf(s32ZoneNum);
                } else {
                    // Guards against a null operator; with an empty operator the content reads
                    // "time  arm-text", with two spaces.
                    if (strOperator == null) {
                        strOperator = "";
                    }
                    strSystemAlarmSouceName = strOperator;
                }

                String strTime = StringUtil.formatDateTime(strOptTime);
                String strTitle = null;
                String strTicker = null;
                String strContent = null;
                // Maps the codes to status values: 3441 gives 2, 1401 gives 1, and 3401 gives 0.
                // The same value is passed to setDevStatus and updateDevStatus below.
                if (strCid.equals("3441")) { // 进入留守布防
                    s32SystemContentType = 2;
                    strTitle = getString(R.string.alarm_3441);
                    strTicker = getString(R.string.alarm_3441);
                    strContent = strTime + " " + strSystemAlarmSouceName + " " + getString(R.string.all_system_stay);
                } else if (strCid.equals("1401")) { // 解除布防
                    s32SystemContentType = 1;
                    strTitle = getString(R.string.alarm_1401);
                    strTicker = getString(R.string.alarm_1401);
                    strContent = strTime + " " + strSystemAlarmSouceName + " " + getString(R.string.all_system_disarm);
                } else if (strCid.equals("3401")) {  // 进入布防
                    s32SystemContentType = 0;
                    strTitle = getString(R.string.alarm_3401);
                    strTicker = getString(R.string.alarm_3401);
                    strContent = strTime + " " + strSystemAlarmSouceName + " " + getString(R.string.all_system_arm);
                }

                // The notification is skipped when alarms are switched off, for the Korea version,
                // or outside the main process, but the device status update below still runs.
                if (isAlarm() && getVersionType() != MaApplication.VERSION_KOREA && isMainProcess()) {
                    notifyMessage(strTitle, strTicker, strContent, strCid, strName);
                }

                // Status is only pushed when getManageAll returns non-zero; otherwise the arm
                // state is shown but not recorded.
                if (NetManageAll.getSingleton().getManageAll() != 0) {
                    NetManageAll.getSingleton().setDevStatus(s32SystemContentType);
                    NetManageAll.getSingleton().updateDevStatus(strDid, s32SystemContentType);
                }
            } else {
                // Any other code starts MaAlarmPopupActivity first. pushNotify adds the overlay
                // dialog only if the overlay check passes; otherwise a long toast asks the user
                // for that permission.
                if (isAlarm() && isMainProcess()) {
                    LogUtil.d("Go MaAlarmPopupActivity");
                    Intent intentAlarm = new Intent(MaApplication.this, MaAlarmPopupActivity.class);
                    intentAlarm.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    startActivity(intentAlarm);
                    boolean bIsSuspension = isGetAppPermiss(this);
                    LogUtils.i("bIsSuspension:" + bIsSuspension);
                    String strModel = Build.MODEL;
                    // Keeps at most the first four characters of the model name; the result is
                    // only logged.
                    strModel = strModel.substring(0, Math.min(4, strModel.length()));
                    LogUtils.i("strModel: " + strModel);
                    if (bIsSuspension) {
                        pushNotify(s32ZoneNum, strZoneName, strCid, strOptTime, strDid, s32DevType, strDevName, strAreaName, strName);
                    } else {
                        // 没有悬浮窗权限时提示用户
                        Toast.makeText(this, getString(R.string.alarm_Floating_window_permissions), Toast.LENGTH_LONG).show();
                    }
                }
            }
        }
    }

    /**
     * Besides building a PendingIntent for MaPopVideoActivity with the device id under IT_DID,
     * this also starts that activity at once, with request code 0 and flags 0.
     */
    public PendingIntent getDefalutIntent(String did) {
        Intent intent = new Intent(this, MaPopVideoActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.putExtra(IT_DID, did);
        startActivity(intent);
        PendingIntent getActivity = PendingIntent.getActivity(this,0,intent,0);
        return getActivity;
    }

    /**
     * Calls AppOpsManager.checkOp(int, int, String) through reflection with op code 24,
     * Binder.getCallingUid() and the package name. Outside a binder call that uid is the app's
     * own. The method returns true only when the mode equals MODE_ALLOWED.
     */
    public static boolean isGetAppPermiss(Context context) {
        int mode = 0;
        try {
            Object object = context.getSystemService(Context.APP_OPS_SERVICE);
            if (object == null) {
                return false;
            }
            Class localClass = object.getClass();
            Class[] arrayOfClass = new Class[3];
            arrayOfClass[0] = Integer.TYPE;
            arrayOfClass[1] = Integer.TYPE;
            arrayOfClass[2] = String.class;

            Method method = localClass.getMethod("checkOp", arrayOfClass);
            if (method == null) {
                return false;
            }
            Object[] arrayOfObject = new Object[3];
            arrayOfObject[0] = Integer.valueOf(24);
            arrayOfObject[1] = Integer.valueOf(Binder.getCallingUid());
            arrayOfObject[2] = context.getPackageName();
            mode = (Integer) method.invoke(object, arrayOfObject);
            if(mode != AppOpsManager.MODE_ALLOWED) {
                return false;
            }
        } catch (Exception ex) {
            return false;
        }
        return true;
    }

    /**
     * Korea-style popup. It returns -1 when nothing should be shown, so pushNotify skips the
     * dialog, sound and unlock, and returns 0 when m_winDialog has been prepared.
     */
    private int popupAlarmForKo(int s32ZoneNum, String strZoneName, String strAlarmNum, String strTime, String strDevName) {
        int s32RestId = R.string.alarm_wrong;

        // Any exception from the AlarmDefined.ALARM lookup is logged, and the generic alarm_wrong
        // text is used.
        try {
            s32RestId = AlarmDefined.ALARM.get(strAlarmNum);
        } catch (Exception e) {
            e.printStackTrace();
            LogUtil.d("No this type strAlarmNum = " + strAlarmNum);
        }

        // These eight codes get the info dialog, which shows the alarm status and the zone.
        // Dismissing it stops the alarm sound and opens the login screen through the scheme URI
        // with isAlarm=true.
        if (strAlarmNum.equals("1100") || strAlarmNum.equals("1101") ||
            strAlarmNum.equals("1110") ||
            strAlarmNum.equals("1120") ||
            strAlarmNum.equals("1131") ||
            strAlarmNum.equals("1132") ||
            strAlarmNum.equals("1133") ||
            strAlarmNum.equals("1134")) {
            LayoutInflater inflaterView = (LayoutInflater) this.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            View viewDialog = inflaterView.inflate(R.layout.dialog_alarm_info, null);
            Button btnOk = (Button) viewDialog.findViewById(R.id.btn_ok);
            TextView tvZoneName = (TextView) viewDialog.findViewById(R.id.tv_zone);
            TextView tvTips = (TextView) viewDialog.findViewById(R.id.info_tips);
            btnOk.setOnClickListener(new Button.OnClickListener() {
                @Override
                public void onClick(View v) {
                    m_winDialog.dismiss();
                }
            });
            tvTips.setText(getString(R.string.alarm_status) + getString(s32RestId) + "\r\n" +
                    getString(R.string.dialog_alarm_info_tip1));

            // Falls back to the zone number when no zone name was sent; for example, an empty name
            // with zone 5 shows "5".
            if (strZoneName != null && !strZoneName.equals("")) {
                tvZoneName.setText(strZoneName);
            } else {
                tvZoneName.setText(String.valueOf(s32ZoneNum));
            }
            // A dialog that is still showing is reused, and its content is replaced by
            // setContentView below.
            if (m_winDialog == null || !m_winDialog.isShowing()) {
                m_winDialog = new Dialog(this, R.style.DialogBase);
            }
            m_winDialog.setOnDismissListener(new Dialog.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialog) {
                    SystemResourceUtil.stopPlaySound(); // 停止播放报警音乐
                    Uri uriRTSP = null;
                    uriRTSP = Uri.parse("smartmonitor://com.belmemex.MaLoginActivity?action=auto&isAlarm=true");
                    Intent intent = new Intent("com.belmemex.schemeurl.MaLoginActivity");
                    intent.setData(uriRTSP);
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    startActivity(intent);
                }
            });
            m_winDialog.setContentView(viewDialog);
            // The system-alert window type lets a dialog built on the Application context appear
            // outside any activity; it depends on the overlay permission checked earlier.
            m_winDialog.getWindow().setType(WindowManager.LayoutParams.TYPE_SYSTEM_ALERT);
            m_winDialog.show();
        } else if (strAlarmNum.equals("1916")) { // 可视门铃被按
            Uri uriRTSP = null;
            uriRTSP = Uri.parse("smartmonitor://com.belmemex.MaDoorBellActivity?action=auto&isAlarm=true");
            Intent intent = new Intent("com.belmemex.schemeurl.MaDoorBellActivity");
            intent.setData(uriRTSP);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(intent);
            return -1;
        } else {
            // For every other code, a per-code row from getAlarmLimit decides the popup: its
            // enable column must be 1 and the current time must fall inside its start-end range.
            // With no row, bIsAlarmCanPopup stays false and the method returns -1.
            Cursor cursor = SystemResourceUtil.getAlarmLimit(strAlarmNum);
            boolean bIsAlarmCanPopup = false;
            String strAlarmStartTime = null;
            String strAlarmEndTime = null;
            if (cursor != null && cursor.moveToNext()) {
                strAlarmStartTime = cursor.getString(cursor.getColumnIndex(MaDataBase.KEY_ALARM_EVENT_START_TIME));
                strAlarmEndTime = cursor.getString(cursor.getColumnIndex(MaDataBase.KEY_ALARM_EVENT_END_TIME));
                int s32IsCanPopup = cursor.getInt(cursor.getColumnIndex(MaDataBase.KEY_ALARM_EVENT_ENABLE));
                if (s32IsCanPopup == 1) {
                    bIsAlarmCanPopup = true;
                } else {
                    bIsAlarmCanPopup = false;
                }
            }
            // The cursor is closed whether or not a row was read.
            if (cursor != null) {
                cursor.close();
            }

            if (bIsAlarmCanPopup && StringUtil.isAtTimeRange(strAlarmStartTime, strAlarmEndTime)) {
                LayoutInflater inflaterView = (LayoutInflater) this.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                View viewDialog = inflaterView.inflate(R.layout.dialog_alarm_warning, null);
                Button btnOk = (Button) viewDialog.findViewById(R.id.btn_ok);
                TextView tvTitle = (TextView) viewDialog.findViewById(R.id.tv_title);
                TextView tvTips = (TextView) viewDialog.findViewById(R.id.info_tips);

                Button btnCall = (Button) viewDialog.findViewById(R.id.btn_call);

                tvTitle.setText(getString(s32RestId));

                if (strZoneName != null && !strZoneName.equals("")) {
                    // Code 1384 uses the battery text instead of the mapped alarm text, both when
                    // a zone name is present and when only the zone number is available.
                    if (strAlarmNum.equals("1384")) {
                        tvTips.setText(strZoneName + " " + getString(R.string.dialog_alarm_info_battery));
                    } else {
                        tvTips.setText(strZoneName + " " + getString(s32RestId));
                    }
                } else {
                    if (strAlarmNum.equals("1384")) {
                        tvTips.setText(getString(R.string.alarm_zone) + String.valueOf(s32ZoneNum) + " " + getString(R.string.dialog_alarm_info_battery));
                    } else {
                        tvTips.setText(getString(R.string.alarm_zone) + String.valueOf(s32ZoneNum) + " " + getString(s32RestId));
                    }
                }
                // OK dismisses the dialog, stops the sound and opens the login screen without
                // isAlarm; Call only dismisses and stops the sound.
                btnOk.setOnClickListener(new Button.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        m_winDialog.dismiss();
                        SystemResourceUtil.stopPlaySound(); // 停止播放报警音乐
                        Uri uriRTSP = null;
                        uriRTSP = Uri.parse("smartmonitor://com.belmemex.MaLoginActivity?action=auto");
                        Intent intent = new Intent("com.belmemex.schemeurl.MaLoginActivity");
                        intent.setData(uriRTSP);
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        startActivity(intent);
                    }
                });
                btnCall.setOnClickListener(new Button.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        m_winDialog.dismiss();
                        SystemResourceUtil.stopPlaySound(); // 停止播放报警音乐
                    }
                });
                if (m_winDialog == null || !m_winDialog.isShowing()) {
                    m_winDialog = new Dialog(this, R.style.DialogBase);
                }
                // The dialog is only prepared here; pushNotify shows it through createAlarmDialog
                // when it is not already visible.
                m_winDialog.setContentView(viewDialog);
            } else {
                return -1;
            }
        }

        return 0;
    }

    /**
     * When the dialog is already up, the list's adapter is replaced with the new alarm's rows, so
     * the earlier alarm's rows disappear instead of accumulating. Otherwise a new dialog is built
     * but not shown. It returns 0 in both cases.
     */
    private int popupAlarmNormal(int s32ZoneNum, String strZoneName, String strAlarmNum, String strTime , final String strDid,
                                 int s32DevType, final String strDevName, String strAreaName, String strName) {
        if (m_winDialog != null && m_winDialog.isShowing()) {
            ArrayAdapter<String> adapterAlarmInfo = addAlarmInfoToAdapter(s32ZoneNum, strZoneName, strAlarmNum, strTime, strDid, s32DevType, strDevName, strAreaName, strName);
            m_lviewAlarmInfo.setAdapter(adapterAlarmInfo);
        } else {
            LayoutInflater inflaterView = (LayoutInflater) this.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            View viewDialog = inflaterView.inflate(R.layout.dialog_alarm_info_normal, null);
            Button btnOk = (Button) viewDialog.findViewById(R.id.done_button);
            m_lviewAlarmInfo = (ListView) viewDialog.findViewById(R.id.lv_list);

            ArrayAdapter<String> adapterAlarmInfo = addAlarmInfoToAdapter(s32ZoneNum, strZoneName, strAlarmNum, strTime, strDid, s32DevType, strDevName, strAreaName, strName);
            m_lviewAlarmInfo.setAdapter(adapterAlarmInfo);

            // createAlarmDialog later replaces the dismiss listener set below; both listeners stop
            // the alarm sound.
            m_winDialog = new Dialog(this, R.style.DialogBase);
            m_winDialog.setContentView(viewDialog);

            btnOk.setOnClickListener(new Button.OnClickListener() {
                @Override
                public void onClick(View v) {
                    LogUtil.d("popupAlarmNormal onClick() ok");
                    m_winDialog.dismiss();
                }
            });

            m_winDialog.setOnDismissListener(new Dialog.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialog) {
                    Log.i(TAG, "popupAlarmNormal onDismiss()");
                    SystemResourceUtil.stopPlaySound(); // 停止播放报警音乐
                }
            });
        }

        return 0;
    }

    /**
     * Builds the rows shown in the normal alarm dialog, in this order: device nickname, device id,
     * then version-specific rows, then time, then status text.
     */
    private ArrayAdapter<String> addAlarmInfoToAdapter(int s32ZoneNum, String strZoneName, String strAlarmNum, String strTime , String strDid,
                                                       int s32DevType, String strDevName, String strAreaName, String strDevNickName) {
        ArrayList<String> items = new ArrayList<String>();
        items.add(getString(R.string.select_facility_name) + strDevNickName);
        items.add(getString(R.string.select_name) + strDid);
        // The RSD layout shows the area, the device type and the device name; other versions show
        // either a remote-control row or a zone row.
        if (getVersionType() == VERSION_RSD) {
            if (strAreaName != null) {
                items.add(getString(R.string.select_area) + strAreaName);
            }
            String strDevType = ""; // 设备类型
            String[] strArDevType = getResources().getStringArray(R.array.DeviceText);

            // 设置设备类型
            if (s32DevType != -1) {
                if (s32DevType < strArDevType.length) {
                    strDevType = strArDevType[s32DevType];
                } else {
                    strDevType =  strArDevType[strArDevType.length - 1];
                }
            }

            if (strDevType != null && !strDevType.equals("")) {
                items.add(getString(R.string.all_type) + strDevType);
            }

            if (strDevName != null) {
                items.add(getString(R.string.device_name) + strDevName);
            }
        } else {
            if (s32DevType == 8) { // 无线遥控器
                items.add(getString(R.string.wireless_remote_id)+ String.valueOf(s32ZoneNum));
            } else {
                String strZoneNameAndNum = "";
                // A named zone reads as "label + name(number)", e.g. Door(7); an unnamed zone
                // reads as "label + (7)".
                if (strZoneName != null && !strZoneName.equals("")) {
                    strZoneNameAndNum = getString(R.string.alarm_zone) + strZoneName + "(" + String.valueOf(s32ZoneNum)+ ")";
                } else {
                    strZoneNameAndNum = getString(R.string.alarm_zone) + "(" + String.valueOf(s32ZoneNum) + ")";
                }
                items.add(strZoneNameAndNum);
            }

            if (strDevName != null) {
                items.add(getString(R.string.device_name) + strDevName);
            }
        }

        items.add(getString(R.string.alarm_time) + strTime);

        // The same lookup as in popupAlarmForKo: if the code lookup throws, the status row shows
        // alarm_wrong.
        int s32RestId = R.string.alarm_wrong;
        try {
            s32RestId = AlarmDefined.ALARM.get(strAlarmNum);
        } catch (Exception e) {
            e.printStackTrace();
            LogUtil.d("No this type strAlarmNum = " + strAlarmNum);
        }

        items.add(getString(R.string.alarm_status) + getString(s32RestId));
        // Overrides getView so that every row's text is black, whatever color the theme gives
        // simple_list_item_1.
        return new ArrayAdapter<String>(this,android.R.layout.simple_list_item_1, items) {
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                TextView textview = (TextView) super.getView(position, convertView,parent);
                textview.setTextColor(Color.BLACK);
                return textview;
            }
        };
    }

    /**
     * Expects m_winDialog to have been set by one of the popup builders. It replaces the dismiss
     * listener with one that stops the sound, switches the window to the system-alert type and
     * shows the dialog.
     */
    private void createAlarmDialog() {
        m_winDialog.setOnShowListener(new Dialog.OnShowListener() {
            @Override
            public void onShow(DialogInterface dialog) {
            }
        });
        m_winDialog.setOnDismissListener(new Dialog.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                LogUtil.d("createAlarmDialog() onDismiss()");
                SystemResourceUtil.stopPlaySound(); // 停止播放报警音乐
            }
        });

        // 更改dialog显示类型
        m_winDialog.getWindow().setType(WindowManager.LayoutParams.TYPE_SYSTEM_ALERT);
        m_winDialog.show();
    }

    /**
     * Synchronized on the Application instance, like notifyMessage, so two alarms cannot build the
     * shared dialog at the same time. A code that is not four characters long returns -1 at once.
     */
    private synchronized int pushNotify(int s32ZoneNum, String strZoneName, String strCid, String strTime , final String strDid,
                                        int s32DevType, final String strDevName, String strAreaName, String strName) {
        if (strCid != null && strCid.length() == 4) {
            int s32Ret;
            if (getVersionType() == VERSION_KOREA) {
                s32Ret =  popupAlarmForKo(s32ZoneNum, strZoneName, strCid, strTime, strName);
            } else {
                s32Ret = popupAlarmNormal(s32ZoneNum, strZoneName, strCid, strTime, strDid, s32DevType, strDevName, strAreaName, strName);
            }

            // -1 from a popup builder means no dialog is wanted (a doorbell event, a disabled code
            // or a time outside the range), so no sound plays and no unlock is requested.
            if (s32Ret == -1) {
                return -1;
            }

            // If the dialog is already visible, it is not shown again, but the alarm sound and the
            // screen unlock request below still run for the new alarm.
            if (m_winDialog == null || !m_winDialog.isShowing()) {
                createAlarmDialog();
            }

            SystemResourceUtil.startPlayAlarmSound();
            SystemResourceUtil.reqScreenUnlock();

            return 0;
        }

        return -1;
    }

    /**
     * Shows a short toast with the title and device nickname, then posts a notification that opens
     * the main screen for the version type. With version type 1 that screen is MaMainTabActivity.
     */
    public synchronized void notifyMessage(String strTitle, String strTicker, String strDes, String strCid, String strName) {
        Intent actionIntent = new Intent();
        String strDevNickName = "";
        if (strName != null) {
            strDevNickName = strName;
        }

        Toast.makeText(this, strTitle + " " + strDevNickName, Toast.LENGTH_SHORT).show();

        int s32VersionType = getVersionType();
        if (s32VersionType == VERSION_KOREA) {
            actionIntent.setClass(MaApplication.getContext(), MaIndexVideoActivity.class);
        } else if (s32VersionType == VERSION_RSD) {
            actionIntent.setClass(MaApplication.getContext(), MaMainSlideMenuActivity.class);
        } else if (s32VersionType == VERSION_MULTI_DEV) {
            actionIntent.setClass(MaApplication.getContext(), MaMainTabActivity.class);
        } else {
            actionIntent.setClass(MaApplication.getContext(), MaIndexActivity.class);
        }

        actionIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

        // Request code 0 with FLAG_UPDATE_CURRENT reuses one PendingIntent slot, so each call
        // replaces the extras and target of the last one.
        PendingIntent pendingIntent =  PendingIntent.getActivity(this, 0, actionIntent, PendingIntent.FLAG_UPDATE_CURRENT);
        NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        NotificationCompat.Builder builder = new NotificationCompat.Builder(this);
        builder.setSmallIcon(R.drawable.info_grey);
        builder.setLargeIcon(BitmapFactory.decodeResource(m_context.getResources(), R.drawable.icon));
        builder.setContentTitle(strTitle + " " + strDevNickName);
        builder.setContentText(getString(R.string.alarm_alarm_enter_application));
        builder.setWhen(System.currentTimeMillis());
        builder.setContentIntent(pendingIntent);
        builder.setPriority(NotificationCompat.PRIORITY_DEFAULT);
        builder.setAutoCancel(true);
        builder.setOngoing(false);
        // The notification itself plays no sound.
        builder.setSound(null);
        notificationManager.notify(NOTIFICATION_APP_ID, builder.build());
    }

    /**
     * Returns true only if a process whose name equals the package name exactly has foreground
     * importance. Service processes named with a "package:" suffix do not count, and a null
     * process list returns false.
     */
    public static boolean isAppOnForeground()
    {
        // Returns a list of application processes that are running on the
        // device
        ActivityManager activityManager = (ActivityManager) m_context
                .getSystemService(Context.ACTIVITY_SERVICE);
        String packageName = m_context.getPackageName();
        List<ActivityManager.RunningAppProcessInfo> appProcesses = activityManager.getRunningAppProcesses();
        if (appProcesses == null)
        {
            return false;
        }
        for (ActivityManager.RunningAppProcessInfo appProcess : appProcesses)
        {
            // The name of the process that this object is associated with.
            if (appProcess.processName.equals(packageName)
                    && appProcess.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND)
            {
                return true;
            }
        }
        return false;
    }

    /**
     * Reports whether the keyguard currently restricts input, which is taken as the screen being
     * locked.
     */
    public static boolean isScreenLocked() {
        KeyguardManager mKeyguardManager = (KeyguardManager)m_context.getSystemService(Context.KEYGUARD_SERVICE);
        return mKeyguardManager.inKeyguardRestrictedInputMode();
    }

    /**
     * Passing null while an activity is stored finishes that activity and clears the field. Any
     * other call just stores the argument, including null when nothing was stored.
     */
    public static void setIndexActivityContext(Activity context) {
        if (m_indexActivityContext != null && context == null) {
            m_indexActivityContext.finish(); // 关闭主窗口
            m_indexActivityContext = null;
        } else {
            m_indexActivityContext = context;
        }
    }

    public static boolean isIndexActivityCreated() {
        if (m_indexActivityContext != null) {
            return true;
        }
        return false;
    }

    /**
     * Finishes and removes each listed activity whose toString differs from the index activity's,
     * stepping i back after each removal. For example, [A, Index, B] becomes [Index]. If no index
     * activity is set, nothing is finished.
     */
    public static void exitActivityList() {
        for (int i = 0; i < m_activityList.size(); i++) {
            if (m_activityList.get(i) != null && m_indexActivityContext != null
                    && m_indexActivityContext.toString() != null && m_activityList.get(i).toString() != null
                    && !m_indexActivityContext.toString().equals(m_activityList.get(i).toString())) {
                m_activityList.get(i).finish();
                m_activityList.remove(i);
                i--;
            }
        }
    }

    public static void setAccountInfo(StructAccountInfo stAccountInfo) {
        m_stAccountInfo = stAccountInfo;
    }

    public static boolean getIsAlarming() {
        return m_bIsAlarming;
    }

    public static void setIsAlarming(boolean bIsAlarming) {
        MaApplication.m_bIsAlarming = bIsAlarming;
    }

    /**
     * The main process is the one whose name lacks "package:". For example, a process named
     * package + ":remote" returns false. A null name, when the pid is not found, also returns
     * false.
     */
    public static boolean isMainProcess() {
        String strPacageName = m_context.getPackageName();
        String strCurrentPageName = getCurProcessName(m_context);

        if (strCurrentPageName != null && -1 == strCurrentPageName.indexOf(strPacageName + ":")) {
            return true;
        }

        return false;
    }

    /**
     * Matches this process's pid against the running process list; returns null when no entry
     * matches.
     */
    public static String getCurProcessName(Context context) {
        int s32Pid = android.os.Process.myPid();
        ActivityManager mActivityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        for (ActivityManager.RunningAppProcessInfo appProcess : mActivityManager.getRunningAppProcesses()) {
            if (appProcess.pid == s32Pid) {
                return appProcess.processName;
            }
        }
        return null;
    }

    /**
     * Uses a SmartMonitor folder on external storage when it is mounted, and the app's internal
     * files directory otherwise. It creates the folder if missing; the result of mkdirs is not
     * checked.
     */
    public static String getRootPath() {
        String strRootPath = "";
        if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {// 如果有SD卡
            strRootPath = Environment.getExternalStorageDirectory().getAbsolutePath() + "/SmartMonitor";
        } else {
            strRootPath = getApkDataFilePath();
        }

        File fileDir = new File(strRootPath);
        if (!fileDir.exists()) {
            fileDir.mkdirs();
        }

        return strRootPath;
    }

    /**
     * Each subfolder helper builds on getRootPath, so the picture, video, temp and log folders
     * move with the storage choice, and each is created on demand.
     */
    public static String getPicPath() {
        String strPicPath = getRootPath() + "/Picture";

        File fileDir = new File(strPicPath);
        if (!fileDir.exists()) {
            fileDir.mkdirs();
        }

        return strPicPath;
    }

    public static String getLocalVideoPath() {
        String strLocalVideoPath = getRootPath() + "/Local";

        File fileDir = new File(strLocalVideoPath);
        if (!fileDir.exists()) {
            fileDir.mkdirs();
        }

        return strLocalVideoPath;
    }

    public static String getApkDataFilePath() {
        return m_context.getFilesDir().toString();
    }

    public static String getTmpPath() {
        String strTmpPath = getRootPath() + "/Tmp";

        File fileDir = new File(strTmpPath);
        if (!fileDir.exists()) {
            fileDir.mkdirs();
        }

        return strTmpPath;
    }

    public static String getLogsPath() {
        String strLogsPath = getRootPath() + "/Logs";

        File fileDir = new File(strLogsPath);
        if (!fileDir.exists()) {
            fileDir.mkdirs();
        }

        return strLogsPath;
    }

    // 添加保留的activity
    public static void addKeepActivity(Activity activity) {
        if (m_activityKeepList != null) {
            m_activityKeepList.add(activity);
        }

        m_activityList.add(activity);
    }

    /**
     * true finishes and empties the whole list. false finishes and removes only the activities
     * whose toString matches nothing in the keep list.
     */
    public static void exitActivityList(boolean bIsExit) {
        if (bIsExit) { // 全部退出
            // Always removes index 0, so the loop ends once the list is empty, and null entries
            // are removed without a finish call.
            while(m_activityList.size() > 0) {
                if (m_activityList.get(0) != null) {
                    m_activityList.get(0).finish();
                }
                m_activityList.remove(0);
            }
        } else { // 只退出不保留的
            for (int i = 0; i < m_activityList.size(); i++) {
                int s32IsActivityNeedRemove = 1; // 1表示需要remove，0表示不需要remove
                // Any match in the keep list clears the flag, so a kept activity stays in
                // m_activityList.
                for (int j  = 0; j < m_activityKeepList.size(); j++) {
                    if (m_activityList.get(i) != null && m_activityKeepList.get(j) != null &&
                            m_activityKeepList.get(j).toString() != null && m_activityList.get(i).toString() != null &&
                            m_activityKeepList.get(j).toString().equals(m_activityList.get(i).toString())) {
                        s32IsActivityNeedRemove = 0;
                    }
                }

                if (s32IsActivityNeedRemove == 1) {
                    if (m_activityList.get(i) != null) {
                        m_activityList.get(i).finish();
                    }
                    m_activityList.remove(i);
                    i--; // 注意list size发生变化
                }
            }
        }
    }

    // 删除保留的activity
    public static void removeKeepActivity(Activity activity, boolean bIsRemoveAll) {

        if (bIsRemoveAll) {
            if (m_activityKeepList != null) {
                for (int i = 0; i < m_activityKeepList.size(); i++) {
                    if (m_activityKeepList.get(i) != null) {
                        m_activityKeepList.get(i).finish();
                    }
                }
                m_activityKeepList.clear();
            }
        } else {
            if (activity == null || m_activityKeepList == null) {
                return;
            }

            for (int i = 0; i < m_activityKeepList.size(); i++) {
                if (m_activityKeepList.get(i) != null && m_activityKeepList.get(i).toString() != null
                        && activity.toString() != null && m_activityKeepList.get(i).toString().equals(activity.toString())) {
                    if (activity != null) {
                        activity.finish();
                    }
                    m_activityKeepList.remove(i);
                }
            }
        }
    }

    private String getRunningActivityName() {
        ActivityManager activityManager=(ActivityManager)getSystemService(Context.ACTIVITY_SERVICE);
        String runningActivity=activityManager.getRunningTasks(1).get(0).topActivity.getClass().getSimpleName();
        return runningActivity;
    }

    /**
     * Starts PushService with the stored account, password, push address and port, the version
     * type, and enable=true, unless a PushService is already running. The address and port come
     * from preferences. Under the default FCM mode, only the double-push block at the end runs.
     */
    public static void setupPushService(String strPushServerAddress, int s32PushServerPort) {
        if (getPushMode() == PUSH_MODE_MEIAN) {
            SharedPreferences sharedPreferences = m_context.getSharedPreferences(MaApplication.getPreferencesName(), Activity.MODE_MULTI_PROCESS);
            SharedPreferences.Editor editor = sharedPreferences.edit();
            // SP_PUSH_ENABLE is written as false on this start path as well as in
            // destroyPushService.
            editor.putBoolean(SP_PUSH_ENABLE, false);
            editor.commit();

            boolean bIsServiceRunning = false;
            ActivityManager manager = (ActivityManager) MaApplication.getContext().getSystemService(ACTIVITY_SERVICE);
            // Scans all running services by class name; PushService is started only if none match.
            for (ActivityManager.RunningServiceInfo service : manager.getRunningServices(Integer.MAX_VALUE)) {
                if ("com.service.PushService".equals(service.service.getClassName())) {
                    bIsServiceRunning = true;
                }
            }

            if (!bIsServiceRunning) {
                Intent intent = new Intent(MaApplication.getContext(), PushService.class);
                intent.putExtra(IT_PUSH_ACCOUNT, MaApplication.getLoginAccount());
                intent.putExtra(IT_PUSH_PSW, MaApplication.getLoginPsw());
                intent.putExtra(IT_PUSH_ADDRESS, MaApplication.getPushAddress());
                intent.putExtra(IT_PUSH_PORT, MaApplication.getPushPort());
                intent.putExtra(IT_PUSH_TYPE, m_s32VersionType);
                intent.putExtra(IT_PUSH_ENABLE, true); // true表示是服务开启
                m_context.startService(intent);
                // Also registers a recurring start of PushService through PollingUtils, with an
                // interval argument of 60.
                PollingUtils.startPollingService(MaApplication.getContext(), intent, 60, PushService.class);
            } else {
                LogUtil.d("bIsServiceRunning running");
            }
        } else if (MaApplication.getPushMode() == MaApplication.PUSH_MODE_XINGE) {
        } else if (MaApplication.getPushMode() == PUSH_MODE_JIGUANG) {
            // The JPush branch only resumes pushes that destroyPushService's stopPush paused.
            JPushInterface.resumePush(MaApplication.getContext());
        }

        // Under any non-MEIAN mode, a PushService is run beside the third-party SDK. This check
        // also requires the running service to belong to this package before it counts as running.
        if (IS_DOUBLE_PUSH && getPushMode() != PUSH_MODE_MEIAN) {

            SharedPreferences sharedPreferences = m_context.getSharedPreferences(MaApplication.getPreferencesName(), Activity.MODE_MULTI_PROCESS);
            SharedPreferences.Editor editor = sharedPreferences.edit();
            editor.putBoolean(SP_PUSH_ENABLE, false);
            editor.commit();

            boolean bIsServiceRunning = false;
            ActivityManager manager = (ActivityManager) MaApplication.getContext().getSystemService(ACTIVITY_SERVICE);
            for (ActivityManager.RunningServiceInfo service : manager.getRunningServices(Integer.MAX_VALUE)) {
                if ("com.service.PushService".equals(service.service.getClassName()) &&
                        m_context.getPackageName().equals(service.service.getPackageName())) {
                    bIsServiceRunning = true;
                }
            }

            if (!bIsServiceRunning) {
                Intent intent = new Intent(MaApplication.getContext(), PushService.class);
                intent.putExtra(IT_PUSH_ACCOUNT, MaApplication.getLoginAccount());
                intent.putExtra(IT_PUSH_PSW, MaApplication.getLoginPsw());
                intent.putExtra(IT_PUSH_ADDRESS, MaApplication.getPushAddress());
                intent.putExtra(IT_PUSH_PORT, MaApplication.getPushPort());
                intent.putExtra(IT_PUSH_TYPE, m_s32VersionType);
                intent.putExtra(IT_PUSH_ENABLE, true); // true表示是服务开启
                m_context.startService(intent);
                PollingUtils.startPollingService(MaApplication.getContext(), intent, 60, PushService.class);
            } else {
                LogUtil.d("bIsServiceRunning running");
            }
        }
    }

    /**
     * Mirrors setupPushService. The MEIAN mode and, through double push, every other mode cancel
     * the PollingUtils schedule and stop PushService with enable=false. XinGe also unregisters,
     * and JPush stops its pushes.
     */
    public static void destroyPushService() {
        if (getPushMode() == PUSH_MODE_MEIAN) {
            SharedPreferences sharedPreferences = m_context.getSharedPreferences(getPreferencesName(), Activity.MODE_MULTI_PROCESS);
            SharedPreferences.Editor editor = sharedPreferences.edit();
            editor.putBoolean(SP_PUSH_ENABLE, false);
            editor.commit();

            Intent intent = new Intent(getContext(), PushService.class);
            intent.putExtra(IT_PUSH_ENABLE, false);
            PollingUtils.stopPollingService(getContext(), PushService.class, "");
            getContext().stopService(intent);
        } else if (getPushMode() == PUSH_MODE_XINGE) {
            XGPushManager.unregisterPush(m_context);
            XGPushManager.enableService(m_context, false);
        } else if (getPushMode() == PUSH_MODE_JIGUANG) {
            JPushInterface.stopPush(m_context);
        }

        if (IS_DOUBLE_PUSH && getPushMode() != PUSH_MODE_MEIAN) {
            SharedPreferences sharedPreferences = m_context.getSharedPreferences(getPreferencesName(), Activity.MODE_MULTI_PROCESS);
            SharedPreferences.Editor editor = sharedPreferences.edit();
            editor.putBoolean(SP_PUSH_ENABLE, false);
            editor.commit();

            Intent intent = new Intent(getContext(), PushService.class);
            intent.putExtra(IT_PUSH_ENABLE, false);
            PollingUtils.stopPollingService(getContext(), PushService.class, "");
            getContext().stopService(intent);
        }
    }

    /**
     * After sleeping one second, it posts message 1 to m_handler; an interruption is logged and
     * the message is still sent.
     */
    private class DelayThread extends Thread {
        @Override
        public void run() {
            super.run();
            try {
                Thread.sleep(1000);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            m_handler.sendEmptyMessage(1);
        }
    }

    /**
     * Created when the Application is constructed on the main thread, so the callback runs on that
     * thread's looper. Any message sets m_bIsNeedSound back to true, and returning false lets the
     * Handler's own handleMessage run as well.
     */
    Handler m_handler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            m_bIsNeedSound = true;
            return false;
        }
    });

    /**
     * Same value as getPreferencesName.
     */
    public static String getAppPackageName() {
        return m_context.getPackageName();
    }
}
