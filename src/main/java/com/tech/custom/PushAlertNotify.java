/*
 * Shows an alarm alert for one push notification. pushNotify checks the four-character alarm code,
 * uses popupAlarmForKo when MaApplication.getVersionType() is 2 and popupAlarmNormal otherwise,
 * and requests a screen unlock only when that builder returns 0. Both builders store their dialog
 * in the static m_winDialog, so every instance shares one alert reference, and a new alarm may
 * replace or reuse the dialog already on screen. Alarm codes are turned into string resources
 * through AlarmDefined.ALARM, with R.string.alarm_wrong used when that lookup throws. Dismissing
 * or confirming a dialog stops the alarm sound through SystemResourceUtil, and some paths also
 * start another activity through a scheme intent.
 */
package com.tech.custom;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Color;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.database.AlarmDefined;
import com.database.MaDataBase;
import com.lidroid.xutils.util.LogUtils;
import com.belmemex.MaApplication;
import com.belmemex.R;
import com.tech.util.StringUtil;
import com.tech.util.SystemResourceUtil;

import java.util.ArrayList;
import java.util.List;

public class PushAlertNotify {
    
    Context      m_context;
    String       strCid;
    String       strDid;
    String       strAlarmTime;
    int          s32DevType;
    String       strDevName;
    int          s32Zone;
    String       strZoneName;
    String       strAreaName;
    String m_strAlarmName;
    
    /**
     * Reassigned to the list inside the newest list-style dialog each time popupAlarmNormal runs,
     * replacing any earlier list.
     */
    public ListView     m_lviewAlarmInfo;
    
    /**
     * Static, so it is one dialog reference shared by every instance. The click and dismiss
     * listeners read it when they fire, not when they are created, so they act on whatever dialog
     * it holds at that moment.
     */
    public static Dialog m_winDialog;
    
    /**
     * Keeps the context used to inflate layouts, resolve strings and start activities from the
     * dialogs.
     */
    public PushAlertNotify(Context context) {
        m_context = context;
    }

    /**
     * Returns -1 when the code is null or not exactly four characters, or when the chosen builder
     * returns -1 (for example code 1916, or a Korean-path alarm outside its enabled time window).
     * Otherwise it returns 0 after requesting a screen unlock. synchronized locks only this
     * instance, while m_winDialog is shared by all instances.
     */
    public synchronized int pushNotify(int s32Zone, String strZoneName,
                            String deviceAlarmNum, String sAlarmTime,
                            String sCid, int s32DevType, 
                            String sDevName, String sAreaName, String sFacilityName)
    {
        LogUtils.i("pushNotify()");
        // Every later branch compares the code against four-character strings such as "1100", so
        // any other length is rejected before any UI work starts.
        if (deviceAlarmNum == null || deviceAlarmNum.length() != 4) {
            return -1;
        }
        
        int result = 0;
        // version type 2: Korean dialog
        if (MaApplication.getVersionType() == 2) {
            result = popupAlarmForKo(s32Zone, strZoneName, deviceAlarmNum, sAlarmTime, sFacilityName);
        } else {
            result = popupAlarmNormal(s32Zone, strZoneName, deviceAlarmNum, sAlarmTime, sCid, 
                    s32DevType, sDevName, sAreaName, sFacilityName);
        }
        // A -1 from a builder means no dialog was prepared, so the screen is not unlocked.
        if (result == -1) {
            return -1;
        }
        
        SystemResourceUtil.reqScreenUnlock();
        return 0;
    }
    

    /**
     * 报警信息对话框(Korean)
     * */
    private int popupAlarmForKo(int s32Zone, String strZoneName, String strAlarmNum, String strAlarmDate, String strFacilityName) {
    	// Chooses one of three outcomes by code. The eight listed codes fill the info layout. Code
    	// 1916 opens the door bell activity and returns -1. Any other code fills the warning
    	// layout, but only when its stored alarm-limit row is enabled and the current time lies in
    	// its window; otherwise it returns -1.
    	LogUtils.i("popupAlarmForKo()");
    	View contentView;
    	int nAlarmName;
    	String strAlarmStartTime = null;
    	String strAlarmEndTime = null;
    	// Stays 0 when the alarm-limit query finds no row, and that makes the warning branch
    	// return -1.
    	int nIsEnable = 0;

    	// Resolves the code to a string resource id. If the lookup throws, the dialog text falls
    	// back to R.string.alarm_wrong.
    	try {
    		nAlarmName = AlarmDefined.ALARM.get(strAlarmNum);
    	} catch (Exception e) {
    		e.printStackTrace();
    		nAlarmName = R.string.alarm_wrong;
    		LogUtils.d("No this type strAlarmNum = "+strAlarmNum);
    	}

    	 // These eight codes use the info layout without checking any alarm-limit row.
    	 if( strAlarmNum.equals("1100") || strAlarmNum.equals("1101")
    			|| strAlarmNum.equals("1110") || strAlarmNum.equals("1120")
    			|| strAlarmNum.equals("1131") || strAlarmNum.equals("1132")
    			|| strAlarmNum.equals("1133") || strAlarmNum.equals("1134")
    			)
         {
         	contentView = ((LayoutInflater)m_context.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.dialog_alarm_info, null);
    		Button dialog_button = (Button)contentView.findViewById(R.id.btn_ok);
    		TextView tvZoneTxt = (TextView)contentView.findViewById(R.id.tv_zone);
    		
            // 报警信息内容
    		TextView tvAlarmInfoTips = (TextView)contentView.findViewById(R.id.info_tips);
    		dialog_button.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    m_winDialog.dismiss();
                }
            });
    		// The text is the alarm status label and alarm name, then a CRLF line break, then a
    		// second tip line.
    		tvAlarmInfoTips.setText(m_context.getString(R.string.alarm_status) 
            		+ m_context.getString(nAlarmName)
            		+ "\r\n"
            		+ m_context.getString(R.string.dialog_alarm_info_tip1));

            // Falls back to the zone number when the zone has no name; for example, zone 5 with an
            // empty name shows "5".
            if (strZoneName == null
                    || strZoneName.equals("")) {
            	tvZoneTxt.setText(String.valueOf(s32Zone));
            } else {
            	tvZoneTxt.setText(strZoneName);
            }
            // A dialog that is still showing is reused and only receives new content and
            // listeners. Otherwise a fresh dialog replaces the shared reference.
            if (m_winDialog == null || !m_winDialog.isShowing()) {
            	m_winDialog = new Dialog(m_context,R.style.DialogBase);
            }
            // On dismiss, stops the alarm sound and starts the MaLoginActivity scheme intent with
            // isAlarm=true. FLAG_ACTIVITY_NEW_TASK lets this start work from a context that is not
            // an activity.
            m_winDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialog) {
                	SystemResourceUtil.stopPlaySound();
                	Uri uriAlImpl = Uri.parse("smartmonitor://com.belmemex.MaLoginActivity?action=auto&isAlarm=true");
					Intent launchLoginAlImpl = new Intent("com.belmemex.schemeurl.MaLoginActivity");
					launchLoginAlImpl.setData(uriAlImpl);
    				launchLoginAlImpl.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					m_context.startActivity(launchLoginAlImpl);
                }
            });
            m_winDialog.setContentView(contentView);

         } else if (strAlarmNum.equals("1916")) {
            // The door bell code opens its own activity instead of a dialog and returns -1, so
            // pushNotify skips the screen unlock.
            LogUtils.d("Process 1916");
    	    Uri uriDoorBell = Uri.parse("smartmonitor://com.belmemex.MaDoorBellActivity?action=auto&isAlarm=true");
            Intent intentMaDoorBell = new Intent("com.belmemex.schemeurl.MaDoorBellActivity");
    	    intentMaDoorBell.setData(uriDoorBell);
    	    intentMaDoorBell.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            m_context.startActivity(intentMaDoorBell);
    	    return -1;
    	} else {
            // Only the first row of the alarm-limit query is read. The cursor is closed whether or
            // not a row exists.
            Cursor c = SystemResourceUtil.getAlarmLimit(strAlarmNum);
    		if (c != null) {
    			if (c.moveToNext()) {
    				strAlarmStartTime = c.getString(c.getColumnIndex(MaDataBase.KEY_ALARM_EVENT_START_TIME));
    				strAlarmEndTime = c.getString(c.getColumnIndex(MaDataBase.KEY_ALARM_EVENT_END_TIME));
    				nIsEnable = c.getInt(c.getColumnIndex(MaDataBase.KEY_ALARM_EVENT_ENABLE));
    			}
    			c.close();
    		}

            // 在报警时间段内显示对话框
            if (nIsEnable == 1 && StringUtil.isAtTimeRange(strAlarmStartTime, strAlarmEndTime)) {
                // Reached only when the row's enable flag is 1 and StringUtil.isAtTimeRange
                // accepts its start and end times. Otherwise the method returns -1 and no dialog
                // content is set.
                contentView = ((LayoutInflater)m_context.getSystemService(
                        Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.dialog_alarm_warning, null);
            	Button dialog_button = (Button) contentView.findViewById(R.id.btn_ok);
            	TextView tvTitle = (TextView)contentView.findViewById(R.id.tv_title);
            	TextView tvTips = (TextView)contentView.findViewById(R.id.info_tips);
            	Button btnCall = (Button)contentView.findViewById(R.id.btn_call);
            	tvTitle.setText(m_context.getString(nAlarmName));
            	if (strZoneName == null
                        || strZoneName.equals("")) {
                	// Code 1384 shows the battery tip in place of the alarm name. For zone 3 with
                	// no name, the text is the zone label, "3", a space, then the battery tip.
                	if (strAlarmNum.equals("1384")) {
                	    tvTips.setText(m_context.getString(R.string.alarm_zone)
                                + String.valueOf(s32Zone)
                                + " "
                                + m_context.getString(R.string.dialog_alarm_info_battery));
                	} else {
                	    tvTips.setText(m_context.getString(R.string.alarm_zone)
                                + String.valueOf(s32Zone)
                                + " " 
                                + m_context.getString(nAlarmName));
                	}
                } else {
                	if (strAlarmNum.equals("1384")) {
                	    tvTips.setText(strZoneName
                                + " "
                                + m_context.getString(R.string.dialog_alarm_info_battery));
                	} else {
                	    tvTips.setText(strZoneName
                                + " "
                                + m_context.getString(nAlarmName));
                	}
                }
            	// OK dismisses the dialog, stops the sound and starts the MaLoginActivity scheme
            	// intent without isAlarm. The call button below only dismisses the dialog and
            	// stops the sound.
            	dialog_button.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                    	m_winDialog.dismiss();
                    	SystemResourceUtil.stopPlaySound();
                        Uri uriDev = Uri.parse("smartmonitor://com.belmemex.MaLoginActivity?action=auto");
                        Intent launchLoginDev = new Intent("com.belmemex.schemeurl.MaLoginActivity");
                        launchLoginDev.setData(uriDev);
                        launchLoginDev.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        m_context.startActivity(launchLoginDev);
                    }
                });
                btnCall.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                    	m_winDialog.dismiss();
                    	SystemResourceUtil.stopPlaySound();
                    }
                });
            	// Same reuse rule as the info branch: a dialog that is still showing keeps its
            	// window and just receives this content.
            	if (m_winDialog == null || !m_winDialog.isShowing()) {
                	m_winDialog = new Dialog(m_context,R.style.DialogBase);
                }
            	m_winDialog.setContentView(contentView);
            } else {
            	return -1;
            }
    	}
    	return 0;
    }

    /**
     * 报警信息对话框
     * */
    private int popupAlarmNormal(int s32Zone, String strZoneName, 
            String strAlarmNum, String strAlarmDate, String strCid, 
            int s32DeviceType, String strDeviceName, String areaName, String sFacilityName) 
    {
        // Always builds a new dialog, even if an earlier alert is still showing, shows it and
        // returns 0. strAlarmDate becomes the alarm time row of the list.
        LogUtils.i("popupAlarmNormal():");
        View contentView = ((LayoutInflater)m_context.getSystemService(
                Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.dialog_alarm_info_normal, null);
        Button dialog_button = (Button) contentView.findViewById(R.id.done_button);
        // Stored in the public field m_lviewAlarmInfo, replacing the list from any earlier call.
        m_lviewAlarmInfo = (ListView) contentView.findViewById(R.id.lv_list);

        ArrayAdapter<String> alarmInfoAdapter = addAlarmInfoToAdapter(s32Zone,
                strZoneName,
                strAlarmNum,
                strAlarmDate,
                strCid,
                s32DeviceType,
                strDeviceName,
                areaName,
                sFacilityName);
        m_lviewAlarmInfo.setAdapter(alarmInfoAdapter);

        m_winDialog = new Dialog(m_context, R.style.DialogBase);
        m_winDialog.setContentView(contentView);
        dialog_button.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                LogUtils.d("popupAlarmNormal onClick() ok");
                m_winDialog.dismiss();
            }
        });
        // Any dismissal, whether by the button or otherwise, stops the alarm sound.
        m_winDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                LogUtils.i("popupAlarmNormal onDismiss()");
                SystemResourceUtil.stopPlaySound();
            }
        });

        // TYPE_SYSTEM_ALERT lets the window appear above other apps without an activity token; the
        // platform requires the SYSTEM_ALERT_WINDOW permission for it. The type is set before
        // show() so the window is added with it.
        m_winDialog.getWindow().setType(WindowManager.LayoutParams.TYPE_SYSTEM_ALERT);
        m_winDialog.show();
        return 0;
    }
    
    private ArrayAdapter<String> addAlarmInfoToAdapter(int s32Zone, String zoneName, String strAlarmNum,
                        String strAlarmTime, String strCallerID, int devType,
                        String devNname, String areaName, String sFacilityName)
    {
        // Builds the rows in display order: facility, caller id, then rows that depend on the
        // version type, then alarm time and alarm status. Each row is a label string followed
        // directly by its value.
        LogUtils.i("addAlarmInfoToAdapter()");
        List<String> list = new ArrayList<String>();        
        list.add(m_context.getString(R.string.select_facility_name)+sFacilityName);
        list.add(m_context.getString(R.string.select_name)+strCallerID);

        int alarmStatus = -1;
        // Version type 3 shows area, device type and device name rows in place of the zone row.
        if (MaApplication.getVersionType() == 3) {
            if (areaName != null) {
                list.add(m_context.getString(R.string.select_area) + areaName);
            }
            String strDevType = "";
            String[] devTypeList = m_context.getResources().getStringArray(R.array.DeviceText);
            // A device type of -1 adds no type row. A type past the end of the DeviceText array
            // uses its last entry; for example, type 12 with 10 entries shows entry 9.
            if (devType != -1) {
                if (devType < devTypeList.length) {
                    strDevType = devTypeList[devType];
                } else {
                    strDevType = devTypeList[devTypeList.length-1];
                }
            }
            if (strDevType != null && !strDevType.equals("")) {
                list.add(m_context.getString(R.string.all_type) + strDevType);
            }
            if (devNname != null) {
                list.add(m_context.getString(R.string.device_name) + devNname);
            }
        } else {
            // Device type 8 shows the zone number as a wireless remote id. Otherwise the zone row
            // is "name(zone)", so zone 3 named Hall gives "Hall(3)", or just "(3)" when there is
            // no name.
            if (devType == 8) {
                list.add(m_context.getString(R.string.wireless_remote_id)
                            + String.valueOf(s32Zone));
            } else if ((zoneName != null && !zoneName.equals(""))) {
                list.add(m_context.getString(R.string.alarm_zone)
                            + zoneName
                            + "("
                            + String.valueOf(s32Zone)
                            + ")");
            } else {
                list.add(m_context.getString(R.string.alarm_zone)
                        + "(" + String.valueOf(s32Zone) + ")");
            }
            if (devNname != null) {
                list.add(m_context.getString(R.string.device_name) + devNname);
            }
        }
        list.add(m_context.getString(R.string.alarm_time) + strAlarmTime);

        // Same lookup and fallback as in popupAlarmForKo. The -1 start value is always replaced
        // here, by the try or by the catch.
        try {
            alarmStatus = AlarmDefined.ALARM.get(strAlarmNum);
        } catch (Exception e) {
            e.printStackTrace();
            alarmStatus = R.string.alarm_wrong;
            LogUtils.d("No this type strAlarmNum = "+strAlarmNum);
        }
        list.add(m_context.getString(R.string.alarm_status) + m_context.getString(alarmStatus));
        // simple_list_item_1 has a TextView as its root, so the cast holds. Every row is forced to
        // black text whatever the theme.
        return new ArrayAdapter<String>(m_context, android.R.layout.simple_list_item_1, list) {
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                TextView textView = (TextView) super.getView(position, convertView, parent);
                textView.setTextColor(Color.BLACK); // Set the list item's text color
                return textView;
            }
        };
    }

}
