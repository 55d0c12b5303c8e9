/*
 * Keeps the app's alarm feedback in static state: a looping alarm sound with vibration that a
 * 120-second timer stops, a separate short reminder sound, the screen wake and keyguard locks, and
 * the alarm-event table. initAlarmSettings must run before startPlayAlarmSound, which uses the
 * player and vibrator without null checks, and initSystemScreenLockResources must run before
 * reqScreenUnlock. The static synchronized methods share the class monitor with the timer tasks.
 */
package com.tech.util;

import android.app.KeyguardManager;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.media.MediaPlayer;
import android.os.PowerManager;
import android.os.Vibrator;

import com.database.MaDataBase;
import com.belmemex.MaApplication;
import com.belmemex.R;

import java.util.Timer;
import java.util.TimerTask;

public class SystemResourceUtil {
	private static int ALARM_TIME_SECOND = 120; // 2 minutes
	
	private static final String TAG = "SmartMonitor_SystemResourceUtil";
	private static MediaPlayer m_mediaPlay;
	private static Timer m_timer;
	private static TimerTask m_task;
	private static MediaPlayer m_reminderPlay;
	private static Timer m_reminderTimer;
	private static String m_strAlarmSoundSrc;

	private static PowerManager.WakeLock m_wakelock;
	private static KeyguardManager.KeyguardLock m_keyguardLock;
	
	private static boolean m_bIsDisableLock = false;
	/**
	 * True while no alarm timer is pending; playback begins only when it is true, so a repeated
	 * alarm just restarts the timer.
	 */
	private static boolean m_bIsTaskFinished = true;
	
	private static Vibrator m_vibrator;

	private static MaDataBase m_dataBase;

	
	public static void saveAlarmSoundPath(Context context, String strPath) {
		SharedPreferences sharePre = context.getSharedPreferences(MaApplication.getPreferencesName(), Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = sharePre.edit();
		editor.putString("MA_ALARM_SOUND", strPath);
		editor.commit();
		
		// Updates the cached path so the next playSoundLocal uses it without rereading
		// preferences.
		m_strAlarmSoundSrc = strPath;
	}
	
	public static String getAlarmSoundPath() {
		Context context  = MaApplication.getContext();
		SharedPreferences sharePre = context.getSharedPreferences(MaApplication.getPreferencesName(), Context.MODE_PRIVATE);
		// An empty default makes playSoundLocal fall back to the bundled beep.
		m_strAlarmSoundSrc = sharePre.getString("MA_ALARM_SOUND", "");
		return m_strAlarmSoundSrc;
	}
	
	public synchronized static void initAlarmSettings() {
		m_mediaPlay = new MediaPlayer();
		m_vibrator = (Vibrator)MaApplication.getContext().getSystemService(Context.VIBRATOR_SERVICE);
		
		getAlarmSoundPath();
		
		m_dataBase = new MaDataBase(MaApplication.getContext());
		m_dataBase.selectAlarmEventSettingTable(MaDataBase.TABLE_ALARM_EVENT_SETTING);
		
		// Version type 2 seeds the table once, only when it does not yet exist, with one row per
		// non-null CID from the resource array.
		if(MaApplication.getVersionType() == 2) {
			if(!m_dataBase.isTableExist(MaDataBase.TABLE_ALARM_EVENT_SETTING)) {
				m_dataBase.createTable();
				
				String [] strArrayAlarmEventCidArray = MaApplication.getContext().getResources().getStringArray(R.array.AlarmEventCidArray);
				for(int i = 0; i < strArrayAlarmEventCidArray.length; i++) {
					String strCid = strArrayAlarmEventCidArray[i];
					if(strCid == null)
						continue;
					
					m_dataBase.insertAlarmEventSettingData(strCid, 1, 0x7FFFFFFF, "00:00:00", "23:59:59");
				}
			}
		}
	}
	
	/**
	 * Returns null until initAlarmSettings has created the database.
	 */
	public static Cursor getAlarmLimit(String strCid) {
		if(m_dataBase != null) {
			m_dataBase.selectAlarmEventSettingTable(MaDataBase.TABLE_ALARM_EVENT_SETTING);
			return m_dataBase.fetchAlarmEventSettingByCid(strCid);
		} else {
			return null;
		}
		
	}
	
	public static void initSystemScreenLockResources() {  
		PowerManager pm = (PowerManager) MaApplication.getContext().getSystemService(Context.POWER_SERVICE);  
        m_wakelock = pm.newWakeLock(PowerManager.SCREEN_DIM_WAKE_LOCK|PowerManager.ACQUIRE_CAUSES_WAKEUP, "bright");  
        KeyguardManager km = (KeyguardManager) MaApplication.getContext().getSystemService(Context.KEYGUARD_SERVICE);  
        m_keyguardLock = km.newKeyguardLock("unLock");  
	}
    
	public static void reqScreenUnlock() {
        // The flag limits disableKeyguard to one call per cycle; releaseScreenUnlock clears it.
        if(!m_bIsDisableLock) {
        	m_keyguardLock.disableKeyguard();  
        	m_bIsDisableLock = true;
        }

        if(m_wakelock != null && !m_wakelock.isHeld()) {  
        	m_wakelock.acquire();  
        }
	}
	
	public static void releaseScreenUnlock() {
		if(m_keyguardLock != null)
			m_keyguardLock.reenableKeyguard(); 
		if(m_wakelock != null && m_wakelock.isHeld()) {  
        	m_wakelock.release();  
        } 	
		m_bIsDisableLock = false;
	}
	
	public static void stopPlaySoundLocal() {
		if(m_mediaPlay !=null){
			try {
			    if(m_mediaPlay.isPlaying()){
			    	m_mediaPlay.stop();
			    }
			} catch (Exception e) {
	
			}
		}
		
		if(m_vibrator != null) {
			m_vibrator.cancel();
		}
	}
	public synchronized static void stopPlaySound() {
		LogUtil.d("stopPlaySound()");
		
		// Does nothing in other processes, matching startPlayAlarmSound.
		if(MaApplication.isMainProcess()) {
			stopPlaySoundLocal();
			m_bIsTaskFinished = true;
			releaseScreenUnlock();
		}
	}
	
	public static synchronized void playSoundLocal() {

		if(MaApplication.getVersionType() == 2) {
			long pattern[]={1000,1000,1000,1000};
			// Repeat index 1 makes the vibrator loop the pattern from its second element until
			// stopPlaySoundLocal cancels it.
			m_vibrator.vibrate(pattern, 1);
		} else {
			long pattern[]={100,10,100,1000};
			m_vibrator.vibrate(pattern, 1);
		}
        
        try {
			// reset returns the player to the idle state that setDataSource needs, whatever state
			// the previous alarm left it in.
			m_mediaPlay.reset(); 
			if (m_strAlarmSoundSrc == null || m_strAlarmSoundSrc.equals("")) {
				m_mediaPlay.release();
				// MediaPlayer.create returns an already prepared player, so the old player is
				// released and replaced rather than prepared again.
				m_mediaPlay = MediaPlayer.create(MaApplication.getContext(), R.raw.beep); 
			} else {
				m_mediaPlay.setDataSource(m_strAlarmSoundSrc); 
				m_mediaPlay.prepare(); 
			}
		} catch (Exception e) {
			// Any failure with the custom path, such as a missing file, falls back to the bundled
			// beep.
			m_mediaPlay.release();
			m_mediaPlay = MediaPlayer.create(MaApplication.getContext(), R.raw.beep);
			
		}
        
		m_mediaPlay.setLooping(true); 
		m_mediaPlay.start(); 
	}
	
	public synchronized static void startPlayAlarmSound() {
		if(MaApplication.isMainProcess()) {
			if(m_bIsTaskFinished) {
				playSoundLocal();
			}
			startAlarmTimer();
		}
	}
	
	/**
	 * Cancels any earlier timer, so each call restarts the full 120000 ms countdown. A second
	 * alarm 60 s into the first keeps sound playing until 120 s after the second call.
	 */
	private synchronized static void startAlarmTimer() {
		if(m_timer != null)
			m_timer.cancel();
		if(m_task != null)
			m_task.cancel();
		
		m_timer = new Timer();
		m_task = new TimerTask() {
			@Override
			public void run() {
				synchronized (SystemResourceUtil.class) {
					// A replaced task that was already running sees a newer m_task and leaves the
					// newer alarm playing.
					if(m_task == this)
						stopPlaySound();
				}
			}
		};
		m_timer.schedule(m_task, ALARM_TIME_SECOND * 1000);
		
		m_bIsTaskFinished = false;
	}
	
	/**
	 * The timer is cancelled in every case, but the player is released only if this is still the
	 * current timer, so an older timer cannot cut short a reminder started after it.
	 */
	private synchronized static void stopReminderSound(Timer timer) {
		timer.cancel();
		if(m_reminderTimer != timer)
			return;
		m_reminderTimer = null;
		if(m_reminderPlay != null) {
			m_reminderPlay.release();
			m_reminderPlay = null;
		}
	}
	
	public synchronized static void startPlayAlarmReminderSound() {
		
		if(m_reminderPlay != null)
			m_reminderPlay.release();
		
		m_reminderPlay = MediaPlayer.create(MaApplication.getContext(), R.raw.arm_sound); 
		m_reminderPlay.start(); 
		
		if(m_reminderTimer != null)
			m_reminderTimer.cancel();
		final Timer timer = new Timer();
		m_reminderTimer = timer;
		// The reminder stops after 4000 ms; it uses its own player and timer, apart from the alarm sound.
		timer.schedule(new TimerTask() {
			@Override
			public void run() {
				stopReminderSound(timer);
			}
		}, 4000);
	}  
}
