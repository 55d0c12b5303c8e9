/*
 * Receives Firebase data messages that carry alarm events and routes each new one to the user.
 * onMessageReceived keeps only messages whose "aid" the database accepts. It then either
 * broadcasts the payload as "ACTION_ALARM_JSON" or, when isDestroyActivity finds no process of
 * this package, handles it directly. In that case three "c" codes raise a fixed-id notification
 * with their own sound plus a toast via m_handler, and any other code opens MaPopVideoActivity
 * with the payload as JSON. m_context is copied from FcmPush.context in onCreate, so it stays null
 * unless FcmPush.init succeeded first.
 */
package com.google;

import android.app.ActivityManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.NotificationCompat;
import android.widget.Toast;

import com.database.MaDataBase;
import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import com.miviza.MaMainTabActivity;
import com.belmemex.MaApplication;
import com.belmemex.MaPopVideoActivity;
import com.belmemex.R;
import com.tech.util.LogUtil;
import com.tech.util.SystemResourceUtil;

import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public class FcmMessagingService extends FirebaseMessagingService
{
    private static Context m_context;

    // 1:arm,2:disarm,3:stay
    private final int FCM_ARM = 1;
    private final int FCM_DISARM = 2;
    private final int FCM_STAY = 3;

    /**
     * Notification id for notifyMessage; it is incremented after each post, so successive
     * notifications get distinct ids instead of replacing one another.
     */
    private static int m_s32StatusCode = 0;


    @Override
    public void onCreate() {
        super.onCreate();
        m_context = FcmPush.context;
    }

    @Override
    public void onMessageReceived(RemoteMessage message)
    {
        LogUtil.d("onMessageReceived()");

        // Starts empty, so a message without "aid" fails the length check and is ignored.
        String strAid = "";

        Map<String, String> map = message.getData();
        if (map.containsKey("aid"))
            strAid = map.get("aid");

        if(strAid.length() > 0) {
                MaDataBase cDataBase = new MaDataBase(m_context);
                // When this returns false, which the log below ties to an id already stored, the
                // message is dropped and nothing is shown.
                if (cDataBase.isInsertAlarmId(strAid)) {
                    // True means no running process has this package name, so the payload is
                    // handled here instead of being broadcast.
                    if (isDestroyActivity(m_context)) {
                        processInfo(message, m_context);
                    } else {
                        newAlarmEvent(message);
                    }
                } else
                    LogUtil.i("No insert alarm id, becase is exist");
        }

    }

    private void notifyMessage(RemoteMessage message)
    {
        NotificationManager manager = (NotificationManager)m_context.getSystemService(Context.NOTIFICATION_SERVICE);
        Notification.Builder builder = new Notification.Builder(m_context);

        Intent notificationIntent = new Intent(m_context, m_context.getClass());
        PendingIntent pendingIntent = PendingIntent.getActivity(m_context, 0, notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT);

        builder.setTicker(message.getData().get("n"));
        builder.setContentTitle(message.getData().get("n"));
        builder.setContentText(message.getData().get("d"));
        builder.setSmallIcon(R.drawable.info_grey);
        builder.setLargeIcon(BitmapFactory.decodeResource(getResources(), R.drawable.icon));
        builder.setWhen(System.currentTimeMillis());
        builder.setAutoCancel(true);
        builder.setContentIntent(pendingIntent);

        manager.notify(m_s32StatusCode, builder.getNotification());
        m_s32StatusCode++;
    }

    /**
     * Scans the running app processes for one named exactly like the package. It returns false
     * when the list is null or a match exists, and true only when the list exists and holds no
     * match.
     */
    public boolean isDestroyActivity(Context context) {
        ActivityManager am = (ActivityManager) context.getSystemService(ACTIVITY_SERVICE);
        String packageName = context.getPackageName();
        List<ActivityManager.RunningAppProcessInfo> appProcesses = am.getRunningAppProcesses();
        if (appProcesses == null) {
            LogUtil.e("appProcesses == null");
            return false;
        }
        for (ActivityManager.RunningAppProcessInfo appProcess : appProcesses) {
            if (appProcess.processName.equals(packageName)) {
                return false;
            }
        }
        return true;
    }

    public void processInfo(RemoteMessage message,Context context) {
        LogUtil.d("processInfo()");
        // Fields default to empty strings, so absent keys never give null to the equals checks
        // below.
        String strCid = "", strDid = "", strTitle = "", strData = "";

        Map<String, String> map = message.getData();
        if (map.containsKey("d"))
        {
            strDid = map.get("d");
        }
        if (map.containsKey("c"))
        {
            strCid = map.get("c");
        }
        if (map.containsKey("t"))
        {
            strData = map.get("t");
        }
        if (map.containsKey("n"))
        {
            strTitle = map.get("n");
        }
        LogUtil.i("strCid:" + strCid);
        // Each of the three codes gets a sounded notification and a toast, sending m_handler a
        // different what (3, 2, 1). For example, code "1401" with n "Home" shows the alarm_1401
        // text followed by " Home".
        if(strCid.equals("3441"))
        {
            String message2 = context.getString(R.string.alarm_3441);
            Uri sounduri = Uri.parse("android.resource://" + context.getPackageName() + "/2131492870");
            stateNotification(context, message2, sounduri,strTitle);
            Message eventMessage = new Message();
            eventMessage.what = 3;
            eventMessage.obj = message2+" " + strTitle;
            m_handler.sendMessage(eventMessage);
        }
        else if(strCid.equals("1401"))
        {
            String message2 = context.getString(R.string.alarm_1401);
            Uri sounduri = Uri.parse("android.resource://" + context.getPackageName() + "/2131492868");
            stateNotification(context, message2, sounduri,strTitle);
            Message eventMessage = new Message();
            eventMessage.what = 2;
            eventMessage.obj = message2+" " + strTitle;
            m_handler.sendMessage(eventMessage);
        }
        else if(strCid.equals("3401"))
        {
            String message2 = context.getString(R.string.alarm_3401);
            Uri sounduri = Uri.parse("android.resource://" + context.getPackageName() + "/2131492865");
            stateNotification(context, message2, sounduri,strTitle);
            Message eventMessage = new Message();
            eventMessage.what = 1;
            eventMessage.obj = message2+" " + strTitle;
            m_handler.sendMessage(eventMessage);
        }
        else
        {
            // Any other code, an empty one included, opens the popup; FLAG_ACTIVITY_NEW_TASK is
            // required when starting an activity from a non-activity context.
            Intent intent = new Intent(context, MaPopVideoActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.putExtra("IT_DID", strDid);
            intent.putExtra("IT_DESTROY", true);
            intent.putExtra("IT_ACTION", "ACTION_ALARM_JSON");
            intent.putExtra("IT_ALARM_INFO", simpleMapToJsonStr(message.getData()));
            context.startActivity(intent);

            SystemResourceUtil.startPlayAlarmReminderSound();
        }
    }

    /**
     * Always posts under id 0x8000, so each state notification replaces the previous one rather
     * than stacking; tapping it opens MaMainTabActivity.
     */
    private void stateNotification(Context context,String strMessage,Uri sounduri,String data)
    {
        NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

        NotificationCompat.Builder builder = new NotificationCompat.Builder(context);
        PendingIntent contentIntent = PendingIntent.getActivity(context, 0, new Intent(context, MaMainTabActivity.class), 0);

        builder.setContentTitle(strMessage + " " + data)
                .setContentText(context.getString(R.string.alarm_alarm_enter_application))
                .setContentIntent(contentIntent)
                .setWhen(System.currentTimeMillis())
                .setPriority(Notification.PRIORITY_DEFAULT)
                .setAutoCancel(true)
                .setOngoing(false)
                .setSound(sounduri)
                .setSmallIcon(R.drawable.info_grey)
                .setLargeIcon(BitmapFactory.decodeResource(m_context.getResources(), R.drawable.icon));

        int NOTI_ID = 0x8000;
        notificationManager.notify(NOTI_ID, builder.build());
    }

    /**
     * onMessageReceived runs off the main thread, so toasts go through this Handler; it binds to
     * the Looper of the thread that constructs the service. msg.obj must be a String.
     */
    Handler m_handler = new Handler()
    {
        @Override
        public void handleMessage(Message msg)
        {
            super.handleMessage(msg);
            LogUtil.d("message = "+msg.what);
            Toast.makeText(m_context, (String)msg.obj, Toast.LENGTH_SHORT).show();
        }
    };

    /**
     * Quotes each key and value with JSONObject.quote and joins them with commas; null or empty
     * input gives "" rather than "{}". For {"aid":"7","c":"1401"} the loop builds
     * {"aid":"7","c":"1401", and the last comma is then cut before "}" is added. Key order follows
     * the map's iteration order.
     */
    public String simpleMapToJsonStr(Map<String, String> simpleMap)
    {
        if (simpleMap == null || simpleMap.isEmpty())
            return "";
        else {
            // Create a string with the content of the simpleMap as json
            String strData = "{";
            for (Object key : simpleMap.keySet()) {
                strData += JSONObject.quote(String.valueOf(key)) + ":" + JSONObject.quote(simpleMap.get(key)) + ",";
            }
            // The map is non-empty here, so the last character is always the trailing comma.
            strData = strData.substring(0, strData.length() - 1);
            strData += "}";
            return strData;
        }
    }

    /**
     * The broadcast is limited to this app by setPackage and uses MaApplication's context rather
     * than m_context.
     */
    public void newAlarmEvent(RemoteMessage message) {
        LogUtil.d("newAlarmEvent()");
        Intent intent = new Intent("ACTION_ALARM_JSON");
        intent.putExtra("IT_ALARM_INFO", simpleMapToJsonStr(message.getData()));
        intent.setPackage(MaApplication.getContext().getPackageName());
        MaApplication.getContext().sendBroadcast(intent);
    }

}
