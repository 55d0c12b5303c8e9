/*
 * Keeps a connection to a push server through a native PushCore handle and turns the XML it
 * delivers into alarms and server redirects. onStart takes server address, port, account, password
 * and version type from the starting intent, or from shared preferences when no intent came or the
 * intent held no address. startServConnect then opens a handle, configures it and starts it.
 * PushCore reports data through XPCallBack, which posts it to m_handler. The handler drops
 * repeated alarm IDs and either shows the alarm itself through processInfo or broadcasts it to the
 * app; on a Reg message carrying a new IP, it closes the connection and reconnects. m_s64AlivePush
 * is the shared state: zero means no connection, and onStart ignores new settings while it is
 * nonzero.
 */
package com.service;

import android.app.ActivityManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.support.v4.app.NotificationCompat;
import android.widget.Toast;

import com.database.MaDataBase;
import com.database.MsgDefined;
import com.lidroid.xutils.util.LogUtils;
import com.miviza.MaMainTabActivity;
import com.seldeto.api.PushCore;
import com.belmemex.MaApplication;
import com.belmemex.MaPopVideoActivity;
import com.belmemex.R;
import com.tech.struct.StructNetInfo;
import com.tech.struct.StructP2pDevInfo;
import com.tech.util.LogUtil;
import com.tech.util.StringUtil;
import com.tech.util.SystemResourceUtil;
import com.tech.xml.XmlDevList;
import com.tech.xml.XmlDevice;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.List;

import org.w3c.dom.Document;

public class PushService extends Service
{
	/**
	 * Keys for the last server settings, stored in the preferences file named after the package,
	 * so that a restart without an intent can reconnect with them.
	 */
	public static final String SP_PUSH_SERVER_ACCOUNT = "SP_PUSH_SERVER_ACCOUNT";
	public static final String SP_PUSH_SERVER_PSW = "SP_PUSH_SERVER_PSW";
	public static final String SP_PUSH_SERVER_ADDRESS = "SP_PUSH_SERVER_ADDRESS";
	public static final String SP_PUSH_SERVER_PORT = "SP_PUSH_SERVER_PORT";
	public static final String SP_PUSH_VERSION_TYPE = "SP_PUSH_VERSION_TYPE";
	
	/**
	 * Native PushCore handle, where 0 means no connection is open. startServConnect sets it,
	 * stopServConnect resets it, and onStart checks it to skip start requests while connected.
	 */
	private long m_s64AlivePush = 0;
	private StructNetInfo m_stNetInfo;
	private String m_strServerIp;
	private int m_s32ServerPort;
	private String m_strAccount;
	private String m_strPsw;
	/**
	 * Chooses the registration sent to the server: 1 registers with account and password, and any
	 * other value registers with the first device's Did.
	 */
	private int m_s32VersionType = 0;
	
	/**
	 * Read only from the starting intent; a false value there ends the whole process.
	 */
	private boolean m_bIsEnable = false;
	
	@Override
	public IBinder onBind(Intent intent)
	{
		// Returning null means clients cannot bind, so the service is used only through start
		// requests.
		return null;
	}

	@Override
	public void onCreate()
	{
		LogUtil.d("onCreate()");
	}

	@Override
	public void onStart(Intent intent, int i)
	{
		// A null intent arrives when the system restarts the service, and the settings saved by
		// the last intent start are reused then.
		if(intent == null){
			LogUtil.i("onStart() intent == null");
			if(m_s64AlivePush == 0){
				SharedPreferences sPreferences = getSharedPreferences(getPackageName(), 0);
				// A missing key yields "" and port 0 rather than null, so startServConnect is
				// still called with those values.
				m_strServerIp = sPreferences.getString(SP_PUSH_SERVER_ADDRESS, "");
				m_s32ServerPort = sPreferences.getInt(SP_PUSH_SERVER_PORT, 0);
				m_s32VersionType = sPreferences.getInt(SP_PUSH_VERSION_TYPE, 0);
				m_strAccount = sPreferences.getString(SP_PUSH_SERVER_ACCOUNT, "");
				m_strPsw = sPreferences.getString(SP_PUSH_SERVER_PSW, "");
				if(m_strServerIp != null){
					startServConnect(m_strServerIp, m_s32ServerPort);
				}else{
					LogUtil.d("m_strServerIp == null");
				}
			}else{
				LogUtil.i("PushService running");
			}
		}else{
			// While a handle is open, the values in a new start intent do not replace the settings
			// of the running connection.
			if(m_s64AlivePush == 0){
				m_strAccount = intent.getStringExtra("IT_PUSH_ACCOUNT");
				m_strPsw = intent.getStringExtra("IT_PUSH_PSW");
				m_strServerIp = intent.getStringExtra("IT_PUSH_ADDRESS");
				m_s32ServerPort = intent.getIntExtra("IT_PUSH_PORT", 0);
				m_bIsEnable = intent.getBooleanExtra("IT_PUSH_ENABLE", false);
				m_s32VersionType = intent.getIntExtra("IT_PUSH_TYPE", 0);
				LogUtil.i("m_strAccount = " + m_strAccount);
				LogUtil.i("m_strPsw = ***");
				LogUtil.i("m_strServerIp = " + m_strServerIp);
				LogUtil.i("m_s32ServerPort = " + m_s32ServerPort);
				LogUtil.i("m_bIsEnable = " + m_bIsEnable);
				// A start intent without IT_PUSH_ENABLE, or with it set to false, ends the whole
				// process instead of only stopping the service.
				if(m_bIsEnable == false)
				{
					System.exit(0);
					return;
				}
				SharedPreferences sPreferences = getSharedPreferences(getPackageName(), 0);
				// Settings are saved only when the intent carries an address. An intent without
				// one falls back to all five values saved by an earlier start, so they stay
				// consistent with one another.
				if(m_strServerIp != null){
					SharedPreferences.Editor editor = sPreferences.edit();
					editor.putString(SP_PUSH_SERVER_ACCOUNT, m_strAccount);
					editor.putString(SP_PUSH_SERVER_PSW, m_strPsw);
					editor.putString(SP_PUSH_SERVER_ADDRESS, m_strServerIp);
					editor.putInt(SP_PUSH_SERVER_PORT, m_s32ServerPort);
					editor.putInt(SP_PUSH_VERSION_TYPE, m_s32VersionType);
					editor.commit();
				}else{
					m_strAccount = sPreferences.getString(SP_PUSH_SERVER_ACCOUNT, "");
					m_strPsw = sPreferences.getString(SP_PUSH_SERVER_PSW, "");
					m_strServerIp = sPreferences.getString(SP_PUSH_SERVER_ADDRESS, "");
					m_s32ServerPort = sPreferences.getInt(SP_PUSH_SERVER_PORT, 0);
					m_s32VersionType = sPreferences.getInt(SP_PUSH_VERSION_TYPE, 0);
				}
				if(m_strServerIp != null){
					show("Push service startServConnect");
					startServConnect(m_strServerIp, m_s32ServerPort);
				}else{
					LogUtil.d("strIp == null");
				}
				
			}else{
				LogUtil.i("onStart() m_s64AlivePush != 0");
			}	
		} 
	}
	
	private void reconnectNewServ(String strIp, int s32Port)
	{
		startServConnect(strIp, s32Port);
	}
	
	/**
	 * Opens a PushCore handle and gives it, in this order, the callback target, the serialized
	 * server address and port, and an XML registration block, then starts it with XPStartRun so
	 * that all configuration is in place before the run begins. An IOException while serializing
	 * the address is only printed, and the handle is still started without net info.
	 */
	private void startServConnect(String strServerIp, int s32ServerPort)
	{
		m_stNetInfo = new StructNetInfo();
		m_stNetInfo.setDomain(strServerIp);
		m_stNetInfo.setPort(s32ServerPort);

		m_s64AlivePush = PushCore.XPOpenHandle();
		PushCore.XPSetCallBack(m_s64AlivePush, this);
		try
		{
			ByteArrayOutputStream bosNetInfo = m_stNetInfo
					.getByteArrayOutputStream();
			PushCore.XPSetNetInfo(m_s64AlivePush, bosNetInfo.toByteArray(),
					bosNetInfo.size());

		} catch (IOException e1)
		{
			e1.printStackTrace();
		}
		// Version type 1 reads account and password from preferences, not from the fields. onStart
		// saves them there first when the intent carried an address, so both sources hold the same
		// values.
		if(m_s32VersionType == 1)
		{
			SharedPreferences sPreferences = getSharedPreferences(getPackageName(), 0);
			String strAccount = sPreferences.getString(SP_PUSH_SERVER_ACCOUNT, "");
			String strPsw = sPreferences.getString(SP_PUSH_SERVER_PSW, "");
			HashMap<String, String> hmPush = new HashMap<String, String>();
			hmPush.put("Account", XmlDevice.setStrXmlValue(strAccount));
			hmPush.put("Psw", XmlDevice.setPwdXmlValue(strPsw));
			byte[] p4sXmlBuffer = XmlDevice.setSimplePara("Reg", "Push", hmPush, null);
			PushCore.XPSetXmlInfo(m_s64AlivePush, p4sXmlBuffer, p4sXmlBuffer.length);
		}else{
			// Otherwise the device list file is parsed and only the first entry's Did is
			// registered in a Reg/Alive block. With no devices, no XML info is set and the handle
			// starts with only its net info.
			List<StructP2pDevInfo> listDev = XmlDevList.parseDevList(XmlDevList.readDevListXmlFile());
			if(listDev != null && listDev.size()>0){
				HashMap<String, String> hmPush = new HashMap<String, String>();
				hmPush.put("Did", XmlDevice.setStrXmlValue(listDev.get(0).getDid()));
				byte[] p4sXmlBuffer = XmlDevice.setSimplePara("Reg", "Alive", hmPush, null);
				PushCore.XPSetXmlInfo(m_s64AlivePush, p4sXmlBuffer, p4sXmlBuffer.length);
			}
		}
		PushCore.XPStartRun(m_s64AlivePush);
	}

	/**
	 * Stops and closes the handle and zeroes it, so a later startServConnect or onStart sees no
	 * open connection. It does nothing when no handle is open.
	 */
	private void stopServConnect()
	{
		if(m_s64AlivePush != 0){
			PushCore.XPStopRun(m_s64AlivePush);
			PushCore

					.XPCloseHandle(m_s64AlivePush);
			m_s64AlivePush = 0;
		}
	}
	
	/**
	 * pushcore回调
	 */
	public void XPCallBack(byte[] p4sData)
	{
		String strAlarmInfo;
		LogUtil.d("XPCallBack data = " + p4sData.length);
		strAlarmInfo = new String(p4sData);
		Message msg = new Message();
		msg.what = MsgDefined.CMD_XML;
		msg.obj = strAlarmInfo;
		if (m_handler != null) {
			m_handler.sendMessage(msg);
		}
		LogUtil.d("XPCallback finish");
	}
	
	@Override
	public void onDestroy()
	{
		LogUtil.d("onDestroy()");
		// Clears the alarm notification posted by stateNotification (0x8000) and notification id
		// 0xff10, then closes the handle. The handle is not zeroed because the process exits right
		// after.
		NotificationManager mNotificationManager = (NotificationManager)getSystemService(Context.NOTIFICATION_SERVICE);
		mNotificationManager.cancel(0x8000);
		mNotificationManager.cancel(0xff10);
		if(m_s64AlivePush != 0){
			PushCore.XPStopRun(m_s64AlivePush);
			PushCore.XPCloseHandle(m_s64AlivePush);
		}
		System.exit(0);
		super.onDestroy();
	}
	
 
	/**
	 * Created while the service is constructed, so its callback runs on the main thread's looper.
	 * Returning false lets Handler also call its own empty handleMessage.
	 */
	private Handler m_handler = new Handler(new Handler.Callback(){

		@Override
		public boolean handleMessage(Message msg)
		{
			HashMap<String, String> alarmMap = null;
			int nPort = 0;
			String strIP = "";
			switch (msg.what)
			{
			case MsgDefined.CMD_XML:// ALARM INFO
				byte[] bxml = ((String) msg.obj).getBytes();
				InputStream inputStream = new ByteArrayInputStream(bxml);
				Document doc = XmlDevice.parseInStreamToDoc(inputStream);
				String[] label = XmlDevice.getXmlLabel(doc);
				// This tag alone picks the branch: Info means an alarm, Reg means a server
				// redirect, and any other tag is ignored.
				String strLast = label[label.length - 1];// 取标签链的尾标签
				// 判断是否为报警信息
				if (strLast.equals("Info")) {
					//判断报警ID是否已经存在
					String strAlarmId = XmlDevice.getAlarmId(doc);
					// Alarms without an ID are dropped. isInsertAlarmId returns true for a
					// first-seen ID, so the same alarm delivered twice is acted on only once.
					if(strAlarmId.length() > 0){
						MaDataBase database = new MaDataBase(PushService.this);
						boolean bInserted = database.isInsertAlarmId(strAlarmId);
						if(bInserted){
							//没有
							if(isDestroyActivity()){
								processInfo(doc, (String)msg.obj);
							}else{
								newAlarmEvent((String)msg.obj);
							}
						}else{
							//有
							LogUtil.i("No insert alarm id, becase is exist");
						}
					}
				} else if (strLast.equals("Reg")) {
					//对应服务器更新操作
					alarmMap = XmlDevice.parseThird(doc);
					// The port defaults to the application's configured push port and is replaced
					// by Port when present. A non-numeric Port makes Integer.parseInt throw
					// NumberFormatException.
					nPort = MaApplication.getPushServerPort();
					if(alarmMap.containsKey("Port"))
					{
						nPort = Integer.parseInt(XmlDevice.getLabelResult(alarmMap.get("Port")));
					}
					strIP = "";
					if(alarmMap.containsKey("Ip"))
					{
						strIP = XmlDevice.getLabelResult(alarmMap.get("Ip"));
					}
					// Reconnects only when Ip is non-empty and differs from the current server.
					// For example, current server A with Ip B and Port 9000 closes the handle and
					// connects to B on 9000. The new address is kept only in the fields and not
					// written to preferences, so a restart without an intent uses the saved one.
					if(strIP != null && m_strServerIp != null)
					{
						if(!m_strServerIp.equals(strIP) && !strIP.equals(""))
						{
							//ip不一致,更新IP
							stopServConnect();
							m_strServerIp = strIP;
							m_s32ServerPort = nPort;
							
							reconnectNewServ(m_strServerIp, m_s32ServerPort);
						}
					}
				} else if (strLast.equals("Reg")) {
					//对应服务器更新操作
					alarmMap = XmlDevice.parseThird(doc);
					nPort = MaApplication.getPushServerPort();
					if(alarmMap.containsKey("Port"))
					{
						nPort = Integer.parseInt(XmlDevice.getLabelResult(alarmMap.get("Port")));
					}
					strIP = "";
					if(alarmMap.containsKey("Ip"))
					{
						strIP = XmlDevice.getLabelResult(alarmMap.get("Ip"));
					}
					if(strIP != null && m_strServerIp != null)
					{
						if(!m_strServerIp.equals(strIP) && !strIP.equals(""))
						{
							//ip不一致,更新IP
							stopServConnect();
							m_strServerIp = strIP;
							m_s32ServerPort = nPort;
							reconnectNewServ(m_strServerIp, m_s32ServerPort);
						}
					}
				}
				break;
			default:
				// Any message other than CMD_XML is only logged.
				LogUtil.e("Cmd = " + msg.what);
				break;
			}
			return false;
		}
	});
	
	/**
	 * Returns true when no running process has the package name as its process name, which is read
	 * as the app not running. A null process list returns false, so the alarm is then broadcast
	 * instead of shown here.
	 */
	public boolean isDestroyActivity()
	{
		ActivityManager am = (ActivityManager)getSystemService(ACTIVITY_SERVICE);
		String packageName = getPackageName();
		List<ActivityManager.RunningAppProcessInfo> appProcesses
		= am.getRunningAppProcesses();
		if(appProcesses == null){
			LogUtil.e("appProcesses == null");
			return false;
		}
		for (ActivityManager.RunningAppProcessInfo info : appProcesses){
			if(info.processName.equals(packageName)){
				return false;
			}
		}
		return true;
	}
	
	/**
	 * Builds an alarm from the values XmlDevice.parseThird returns, each unwrapped with
	 * getLabelResult, with absent keys left null. The Cid decides the action: 3441, 1401 and 3401
	 * each post a notification with their own sound resource plus a toast. Any other Cid,
	 * including a missing one, opens MaPopVideoActivity with the raw XML, plays the reminder sound
	 * and sets MaApplication.m_bIsAlarm.
	 */
	public void processInfo(Document xmlDoc, String strAlarmInfo)
	{
		LogUtil.d("processInfo()");
		HashMap<String, String> JsonMap = XmlDevice.parseThird(xmlDoc);
		
		String strDevName;// 设备名称
		String strAreaName;// 区域名称
		String strDid;// 设备ID
		String strCid;// 报警类型
		String strZone;// 防区号
		String strZoneName;// 防区名称
		String strDevType;// 设备类型
		String strChannel;// 录像通道号
		String strAlarmTime;// 报警时间
		String strOptType;// 操作类型
		String strOperator;// 布防，撤防者
		if (JsonMap.containsKey("DevName"))
		{
			strDevName = JsonMap.get("DevName");
			strDevName = XmlDevice.getLabelResult(strDevName);
		}else{
			strDevName = null;
		}
		if (JsonMap.containsKey("AreaName"))
		{
			strAreaName = JsonMap.get("AreaName");
			strAreaName = XmlDevice.getLabelResult(strAreaName);
		}else{
			strAreaName = null;
		}
		if (JsonMap.containsKey("Did"))
		{
			strDid = JsonMap.get("Did");
			strDid = XmlDevice.getLabelResult(strDid);
		}else{
			strDid = null;
		}
		if (JsonMap.containsKey("Cid"))
		{
			strCid = JsonMap.get("Cid");
			strCid = XmlDevice.getLabelResult(strCid);
		}else{
			strCid = null;
		}
		if (JsonMap.containsKey("Zone"))
		{
			strZone = JsonMap.get("Zone");
			strZone = XmlDevice.getLabelResult(strZone);
		}else{
			strZone = null;
		}
		if (JsonMap.containsKey("ZoneName"))
		{
			strZoneName = JsonMap.get("ZoneName");
			strZoneName = XmlDevice.getLabelResult(strZoneName);
		}else{
			strZoneName = null;
		}
		if (JsonMap.containsKey("DevType"))
		{
			strDevType = JsonMap.get("DevType");
			strDevType = XmlDevice.getLabelResult(strDevType);
		}else{
			strDevType = null;
		}
		if (JsonMap.containsKey("Ch"))
		{
			strChannel = JsonMap.get("Ch");
			strChannel = XmlDevice.getLabelResult(strChannel);
		}else{
			strChannel = null;
		}
		if (JsonMap.containsKey("Time"))
		{
			strAlarmTime = JsonMap.get("Time");
			strAlarmTime = XmlDevice.getLabelResult(strAlarmTime);
			strAlarmTime = StringUtil.formatDateTime(strAlarmTime);
		}else{
			strAlarmTime = null;
		}
		if (JsonMap.containsKey("OptType"))
		{
			strOptType = JsonMap.get("OptType");
			strOptType = XmlDevice.getLabelResult(strOptType);
		}else{
			strOptType = null;
		}
		if (JsonMap.containsKey("Operator"))
		{
			strOperator = JsonMap.get("Operator");
			strOperator = XmlDevice.getLabelResult(strOperator);
		}else{
			strOperator = null;
		}
		// Comparing from the literal keeps a null Cid safe from a NullPointerException: it matches
		// none of the three codes and falls through to the pop-up branch.
		if ("3441".equals(strCid)) {
			String strAlarmName = getString(R.string.alarm_3441);
			// The area name is passed as "", so the notification title is the alarm name followed
			// by one space.
			stateNotification(strAlarmName, 
					Uri.parse("android.resource://" + getPackageName() + "/2131492870"),
					"");
			Toast.makeText(getApplicationContext(), strAlarmName + " ", Toast.LENGTH_SHORT).show();
		} else if ("1401".equals(strCid)) {
			String strAlarmName = getString(R.string.alarm_1401);
			stateNotification(strAlarmName, 
					Uri.parse("android.resource://" + getPackageName() + "/2131492868"),
					"");
			Toast.makeText(getApplicationContext(), strAlarmName + " ", Toast.LENGTH_SHORT).show();
		} else if ("3401".equals(strCid)) {
			String strAlarmName = getString(R.string.alarm_3401);
			stateNotification(strAlarmName, 
					Uri.parse("android.resource://" + getPackageName() + "/2131492865"),
					"");
			Toast.makeText(getApplicationContext(), strAlarmName + " ", Toast.LENGTH_SHORT).show();
		}else{
			Intent intent = new Intent(this, MaPopVideoActivity.class);
			// FLAG_ACTIVITY_NEW_TASK is required when an activity is started from a service
			// context.
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			intent.putExtra("IT_DID", strDid);
			intent.putExtra("IT_DESTROY", true);
			intent.putExtra("IT_ACTION", "ACTION_ALARM_XML");
			intent.putExtra("IT_ALARM_INFO", strAlarmInfo);
			String strName = "";
			LogUtils.i("strName:" + strName);
			startActivity(intent);
			/*报警提示音*/
			SystemResourceUtil.startPlayAlarmReminderSound();
			
			MaApplication.m_bIsAlarm = true;
		}
	}
	
	/**
	 * Posts the alarm under the fixed id 0x8000, so each new alarm replaces the previous one and
	 * onDestroy can cancel it. Tapping opens MaMainTabActivity and dismisses the notification. The
	 * title is strMessage, a space, then strAreaName.
	 */
	private void stateNotification(
			String strMessage, Uri uri,
			String strAreaName) {
		NotificationManager mNotificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);

		// 建立一个通知
		NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(
				getApplicationContext());

		Intent intent = new Intent(this, MaMainTabActivity.class);
		PendingIntent pIntent = PendingIntent.getActivity(
				getApplicationContext(), 0, intent, 0);

		notificationBuilder
				.setContentTitle(
						strMessage + " " + strAreaName)
				.setContentText(
						getString(R.string.alarm_alarm_enter_application))
				.setContentIntent(pIntent)
				.setWhen(System.currentTimeMillis()).setPriority(
						Notification.PRIORITY_DEFAULT).setAutoCancel(true)
				.setSound(uri)
				.setOngoing(false).setSmallIcon(R.drawable.info_grey)
				.setLargeIcon(
						BitmapFactory.decodeResource(MaApplication
								.getContext().getResources(), R.drawable.icon));
		mNotificationManager.notify(0x8000, notificationBuilder.build());
	}

	/**
	 * Broadcasts the raw XML under ACTION_ALARM_XML, limited to this app's package, for a running
	 * app to show. Being static, it reaches the context through MaApplication.getContext().
	 */
	public static void newAlarmEvent(String strContent) {
		Intent intent = new Intent("ACTION_ALARM_XML");
		intent.setPackage(MaApplication.getContext().getPackageName());
		intent.putExtra("IT_ALARM_INFO", strContent);
		MaApplication.getContext().sendBroadcast(intent);
	}
	
	private void show(String str)
	{
	}
}
