/*
 * Starts and stops the shared peer-to-peer network core held by the NetManageAll singleton. setup
 * configures the core with the registration server and the P2P server list, starts it, then
 * registers each stored device for tracking. destroy and exit clear the tracked list and pass the
 * native handle to a ThreadDestroy worker that stops and closes it. All three methods are
 * synchronized on the class, so a setup cannot interleave with a teardown.
 */
package com.seldeto.manage;

import android.content.Context;

import com.database.MaDataBase;
import com.seldeto.api.NetCore;
import com.belmemex.MaApplication;
import com.tech.struct.StructNetInfo;
import com.tech.struct.StructP2pDevInfo;
import com.tech.util.LogUtil;

import java.util.HashMap;
import java.util.List;

public class NetProcess {
	
	public synchronized static void setup(Context context){
		LogUtil.d("setup()");
		if(MaApplication.isScreenLocked()){
			LogUtil.i("MaApplication.isScreenLocked()");
			LogUtil.d("setup() finish");
			return;
		}
		LogUtil.i("!MaApplication.isScreenLocked()");
		// A nonzero handle means a core is already set up, so a repeated setup does nothing while
		// that handle is held.
		if(0 != NetManageAll.getSingleton().getManageAll()){
			LogUtil.i("NetManageAll.getSingleton().getManageAll() != 0");
			LogUtil.d("setup() finish");
			return;
		}
		StructNetInfo stNetInfo = new StructNetInfo();
		stNetInfo.setDomain(MaApplication.getRegServerIp());
		stNetInfo.setPort(MaApplication.getRegServerPort());
		// init runs before the server settings are applied, and startRun runs only after both are
		// in place.
		NetManageAll.getSingleton().init();
		NetManageAll.getSingleton().setNetInfo(stNetInfo);
		//设置可提供服务的服务器列表
		NetManageAll.getSingleton().setServer(MaApplication.getP2pAddress());
		NetManageAll.getSingleton().startRun();
		// The admin account loads the local device table, filtered by the isChina flag; any other
		// account loads the full device table. Each row's DID, user id and password become one
		// tracked device with run flag 1.
		if(MaApplication.getLoginAccount().equals("admin")){
			MaDataBase dataBase = new MaDataBase(context);
			List<HashMap<String, Object>> listDevice = dataBase.fetchAllLocalDeviceData(MaApplication.isChina());
			for(int i = 0; i < listDevice.size(); i++){
				String strDeviceDid = (String) listDevice.get(i).get(MaDataBase.KEY_SAVE_DID);
				String strUserId = (String) listDevice.get(i).get(MaDataBase.KEY_SAVE_USER_ID);
				String strUserPSW = (String) listDevice.get(i).get(MaDataBase.KEY_SAVE_PSW);
				StructP2pDevInfo stP2pDevInfo = new StructP2pDevInfo();
				stP2pDevInfo.setDid(strDeviceDid);
				stP2pDevInfo.setUserId(strUserId);
				stP2pDevInfo.setPsw(strUserPSW);
				stP2pDevInfo.setRunFlag(1);
				//把设备数据加入跟踪列表
				NetManageAll.getSingleton().addDevInfo(stP2pDevInfo);
			}
		}else{
			MaDataBase dataBase = new MaDataBase(context);
			List<HashMap<String, Object>> listDevice = dataBase.fetchAllDeviceData();
			for(int i = 0; i < listDevice.size(); i++){
				String strDeviceDid = (String) listDevice.get(i).get(MaDataBase.KEY_SAVE_DID);
				String strUserId = (String) listDevice.get(i).get(MaDataBase.KEY_SAVE_USER_ID);
				String strUserPSW = (String) listDevice.get(i).get(MaDataBase.KEY_SAVE_PSW);
				StructP2pDevInfo stP2pDevInfo = new StructP2pDevInfo();
				stP2pDevInfo.setDid(strDeviceDid);
				stP2pDevInfo.setUserId(strUserId);
				stP2pDevInfo.setPsw(strUserPSW);
				stP2pDevInfo.setRunFlag(1);
				NetManageAll.getSingleton().addDevInfo(stP2pDevInfo);
			}
		}
		LogUtil.d("setup() finish");
	}
	 	
	public synchronized static void destroy(Context context){
		LogUtil.d("destroy()");
		// Teardown is skipped while the app is in the foreground, so only a move to the background
		// releases the core.
		if(MaApplication.isAppOnForeground()){
			LogUtil.d("destroy() finish");
			return;
		}
		LogUtil.i("App gone to background!");
		//清空设备跟踪列表
		NetManageAll.getSingleton().resetList();
		// The handle is read before resetManageAll is called, so the worker thread still receives
		// that exact native instance.
		long s64Temp = NetManageAll.getSingleton().getManageAll();
		NetManageAll.getSingleton().resetManageAll();
		ThreadDestroy destroy = new ThreadDestroy(s64Temp);
		destroy.start();
		LogUtil.d("destroy() finish");
	}
	
	/**
	 * Same teardown as destroy, without the foreground check.
	 */
	public synchronized static void exit(Context context){
		LogUtil.d("exit()");
		NetManageAll.getSingleton().resetList();
		long s64Temp = NetManageAll.getSingleton().getManageAll();
		NetManageAll.getSingleton().resetManageAll();
		ThreadDestroy destroy = new ThreadDestroy(s64Temp);
		destroy.start();
	}
	
	/**
	 * Stops and closes the core off the calling thread, so the caller does not wait for the native
	 * shutdown. Stop comes before close because close is the last use of the handle.
	 */
	static class ThreadDestroy extends Thread{
		long m_s64NetManageAll = 0;
		
		public ThreadDestroy(long s64NetManageAll){
			m_s64NetManageAll = s64NetManageAll;
		}
		
		@Override
		public void run(){
            NetCore.NAStopRun(m_s64NetManageAll);
            NetCore.NACloseHandle(m_s64NetManageAll);
		}
	}
}
