/*
 * Static lookup tables that turn event codes into Android string resource ids. They are filled
 * once, when the class is first loaded. ALARM is keyed by four-digit code strings, while
 * OPER_EVENT and SYS_EVENT are keyed by small integers. All three are public, mutable HashMaps
 * with no synchronization, so they are meant to be read after loading, not changed.
 */
package com.database;

import com.belmemex.R;

import java.util.HashMap;
import java.util.Map;

/**
 * 报警类型定义
 */
public class AlarmDefined {
    /**
     * Created at its declaration, which runs before the static block's put calls. Keys are
     * strings, so a lookup must use the text form "1100", not the int 1100. An unlisted code gets
     * null from get.
     */
    public static Map<String, Integer> ALARM = new HashMap<String, Integer>();
    /**
     * Left null until the static block assigns it, which completes before any outside code can
     * read the field.
     */
    public static Map<Integer, Integer> OPER_EVENT;
    public static Map<Integer, Integer> SYS_EVENT;

    static {
        // ALARM has 47 entries: codes from 1100 to 1916, from 3301 to 3995, and from 9984 to 9999.
        ALARM.put("1100", R.string.alarm_1100);
        ALARM.put("1101", R.string.alarm_1101);
        ALARM.put("1110", R.string.alarm_1110);
        ALARM.put("1120", R.string.alarm_1120);
        ALARM.put("1131", R.string.alarm_1131);
        ALARM.put("1132", R.string.alarm_1132);
        ALARM.put("1133", R.string.alarm_1133);
        ALARM.put("1134", R.string.alarm_1134);
        ALARM.put("1137", R.string.alarm_1137);
        ALARM.put("1301", R.string.alarm_1301);
        ALARM.put("1302", R.string.alarm_1302);
        ALARM.put("1306", R.string.alarm_1306);
        ALARM.put("1350", R.string.alarm_1350);
        ALARM.put("1351", R.string.alarm_1351);
        ALARM.put("1370", R.string.alarm_1370);
        ALARM.put("1381", R.string.alarm_1381);
        ALARM.put("1384", R.string.alarm_1384);
        ALARM.put("1401", R.string.alarm_1401);
        ALARM.put("1406", R.string.alarm_1406);
        ALARM.put("1455", R.string.alarm_1455);
        ALARM.put("1570", R.string.alarm_1570);
        ALARM.put("1601", R.string.alarm_1601);
        ALARM.put("1602", R.string.alarm_1602);
        ALARM.put("1701", R.string.alarm_1701);
        ALARM.put("1901", R.string.alarm_1901);
        ALARM.put("1916", R.string.alarm_1916);
        ALARM.put("3301", R.string.alarm_3301);
        ALARM.put("3302", R.string.alarm_3302);
        ALARM.put("3350", R.string.alarm_3350);
        ALARM.put("3351", R.string.alarm_3351);
        ALARM.put("3370", R.string.alarm_3370);
        ALARM.put("3381", R.string.alarm_3381);
        ALARM.put("3384", R.string.alarm_3384);
        ALARM.put("3401", R.string.alarm_3401);
        ALARM.put("3441", R.string.alarm_3441);
        ALARM.put("3570", R.string.alarm_3570);
        ALARM.put("3901", R.string.alarm_3901);
        ALARM.put("3994", R.string.alarm_3994);
        ALARM.put("3995", R.string.alarm_3995);
        ALARM.put("9984", R.string.alarm_9984);
        ALARM.put("9988", R.string.alarm_9988);
        ALARM.put("9991", R.string.alarm_9991);
        ALARM.put("9994", R.string.alarm_9994);
        ALARM.put("9995", R.string.alarm_9995);
        ALARM.put("9996", R.string.alarm_9996);
        ALARM.put("9997", R.string.alarm_9997);
        ALARM.put("9999", R.string.alarm_9999);

        // Keys 0 through 7 are contiguous, so any int from 0 to 7 has an entry and anything else
        // yields null.
        OPER_EVENT = new HashMap<Integer, Integer>();
        OPER_EVENT.put(0, R.string.open_event_user_login);
        OPER_EVENT.put(1, R.string.open_event_user_logout);
        OPER_EVENT.put(2, R.string.open_event_chang_para);
        OPER_EVENT.put(3, R.string.open_event_sync_time);
        OPER_EVENT.put(4, R.string.open_event_factory_def);
        OPER_EVENT.put(5, R.string.open_event_format_hdd);
        OPER_EVENT.put(6, R.string.open_event_ch_ntp);
        OPER_EVENT.put(7, R.string.open_event_wrong);

        // Only keys 0, 1 and 2 exist.
        SYS_EVENT = new HashMap<Integer, Integer>();
        SYS_EVENT.put(0, R.string.sys_event_request_reboot);
        // Key 1 maps to the generic all_unknown resource rather than to a sys_event string of its
        // own.
        SYS_EVENT.put(1, R.string.all_unknown);
        SYS_EVENT.put(2, R.string.sys_event_dvr_running);
    }


}
