/*
 * Keeps one shared in-memory model of smart-home areas and devices, along with a user id and the
 * parsed device XML map, and answers lookups over it. Callers fill the model with setAreaList and
 * setDeviceList; addArea and addDev append to those same lists, so a list must be set first.
 * Lookups scan linearly and return the first match or null, while the filters build new lists. The
 * two classify methods turn a flat device list into a grouped list in which each type has a header
 * entry followed by its items.
 */
package com.seldeto.manage;

import com.tech.struct.StructArea;
import com.tech.struct.StructDevice;
import com.tech.struct.StructDeviceClassify;
import com.tech.xml.XmlDevice;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class SmartDeviceManage {
	private static SmartDeviceManage m_singleton = null;
	private final String TAG = "SmartMonitor_" + getClass().getSimpleName();
	
	private List<StructArea> m_listArea = null;
	private List<StructDevice> m_listDevice = null;
	private HashMap<String, Object> m_hmDev = null;
	
	private String m_strUserId;
	
	private SmartDeviceManage(){
	}

	/**
	 * Double-checked locking creates the instance on first use, and later calls return it without
	 * taking the lock.
	 */
	public static SmartDeviceManage getSingleton(){
		if(m_singleton == null){
			synchronized (SmartDeviceManage.class) {
				if(m_singleton == null){
					m_singleton = new SmartDeviceManage();
				}
			}
		}
		return m_singleton;
	}
	
	public String getUserId() {
		return m_strUserId;
	}

	public void setUserId(String strUserId) {
		m_strUserId = strUserId;
	}
	
	/**
	 * 返回区域列表
	 */
	public List<StructArea> getAreaList(){
		return m_listArea;
	}
	
	/**
	 * 返回区域
	 */
	public StructArea getAreaByNo(int s32AreaNo){
		// Returns the first area with that number. It returns null when none matches or when no
		// list has been set.
		if(m_listArea != null){
			for(StructArea area : m_listArea){
				if(area.getAreaNo() == s32AreaNo){
					return area;
				}
			}
			return null;
		}
		return null;
	}
	
	/**
	 * 设置区域列表
	 */
	public void setAreaList(List<StructArea> listArea){
		// The previous list is emptied in place before it is replaced, unless the same list is
		// passed in again. Any caller still holding the old reference sees it become empty.
		if(m_listArea != null && m_listArea != listArea){
			m_listArea.clear();
		}
		m_listArea = listArea;
	}
	
	/**
	 * 返回设备列表
	 */
	public List<StructDevice> getDeviceList(){
		return m_listDevice;
	}
	
	/**
	 * 返回指定区域的设备列表
	 */
	public List<StructDevice> getDeviceList(int s32AreaNo){
		// Builds a new list on each call. The list is empty when no device list is set or when no
		// device is in the area.
		List<StructDevice> listDevice = new ArrayList<StructDevice>();
		if(m_listDevice != null){
			for(StructDevice device : m_listDevice){
				if(device.getAreaNo() == s32AreaNo){
					listDevice.add(device);
				}
			}
		}
		return listDevice;
	}
	
	/**
	 * 设置设备列表
	 */
	public void setDeviceList(List<StructDevice> listDevice){
		// Stores the caller's list as it is; unlike setAreaList, it does not empty the previous
		// list.
		m_listDevice = listDevice;
	}
	
	/**
	 * 获取遥控器设备列表
	 */
	public List<StructDevice> getRemoteDeviceList(){
		List<StructDevice> listRemoteDevice = new ArrayList<StructDevice>();
		if(m_listDevice != null){
			for(StructDevice device : m_listDevice){
				if(device.getType() == 23){
					listRemoteDevice.add(device);
				}
			}
		}
		return listRemoteDevice;
	}
	
	/**
	 * 通过设备种类来分类设备
	 */
	public List<StructDeviceClassify> classifyDeviceByType(List<StructDevice> listDevice){
		// Each device either joins its type's group or opens a new group at the end. Example with
		// types A, B, A: A0 gives [headA, A0]; B1 appends [headB, B1]; A2 matches A0 at index 1
		// and is inserted there, giving [headA, A2, A0, headB, B1]. Later items of a type
		// therefore come first within their group.
		List<StructDeviceClassify> listDeviceClassify = new ArrayList<StructDeviceClassify>();
		for(int i = 0; i < listDevice.size(); i++){
			StructDevice device = listDevice.get(i);
			int j = 0;
			// Header entries are skipped, so j stops at the first item of the same type, or
			// reaches the list size when the type is new.
			for(j = 0; j < listDeviceClassify.size(); j++){
				StructDeviceClassify deviceClassify = listDeviceClassify.get(j);
				if(!deviceClassify.isHeadName()){
					if(deviceClassify.getDeviceInfo().getType() == device.getType()){
						break;
					}
				}
			}
			if(j != listDeviceClassify.size()){
				StructDeviceClassify deviceClassify = new StructDeviceClassify();
				deviceClassify.setIsHeadName(false);
				deviceClassify.setDeviceInfo(device);
				// Besides the device itself, each item keeps i, its index in the input list.
				deviceClassify.setDeviceInfo(i);
				listDeviceClassify.add(j, deviceClassify);
			}else{
				// Both branches append the same header-then-item pair, and the header carries the
				// group's first device.
				if(listDeviceClassify.size() == 0){
					StructDeviceClassify deviceClassifyHead = new StructDeviceClassify();
					deviceClassifyHead.setIsHeadName(true);
					deviceClassifyHead.setDeviceInfo(device);
					listDeviceClassify.add(deviceClassifyHead);
					
					StructDeviceClassify deviceClassify = new StructDeviceClassify();
					deviceClassify.setIsHeadName(false);
					deviceClassify.setDeviceInfo(device);
					deviceClassify.setDeviceInfo(i);
					listDeviceClassify.add(deviceClassify);
				}else{
					StructDeviceClassify deviceClassifyHead = new StructDeviceClassify();
					deviceClassifyHead.setIsHeadName(true);
					deviceClassifyHead.setDeviceInfo(device);
					listDeviceClassify.add(deviceClassifyHead);
					
					StructDeviceClassify deviceClassify = new StructDeviceClassify();
					deviceClassify.setIsHeadName(false);
					deviceClassify.setDeviceInfo(device);
					deviceClassify.setDeviceInfo(i);
					listDeviceClassify.add(deviceClassify);
				}
			}
		}
		return listDeviceClassify;
	}
	
	/**
	 * 通过设备种类来分类设备
	 */
	public List<StructDeviceClassify> classifyDeviceByTypeEx(List<HashMap<String, Object>> listDevice){
		List<StructDeviceClassify> listDeviceClassify = new ArrayList<StructDeviceClassify>();
		for(int i = 0; i < listDevice.size(); i++){
			HashMap<String, Object> hmDevice = listDevice.get(i);
			// The type comes from each map's DevType string, parsed by XmlDevice.getS32Value.
			// Grouping otherwise works as in classifyDeviceByType.
			int s32DeviceType = XmlDevice.getS32Value((String)hmDevice.get("DevType"));
			int j = 0;
			for(j = 0; j < listDeviceClassify.size(); j++){
				StructDeviceClassify deviceClassify = listDeviceClassify.get(j);
				// The type of every entry is parsed before the header check, headers included.
				// This works because a header's map is its group's first device and so also has
				// DevType.
				int s32Type = XmlDevice.getS32Value((String)deviceClassify.getDevMap().get("DevType"));
				if(!deviceClassify.isHeadName()){
					if(s32Type == s32DeviceType){
						break;
					}
				}
			}
			if(j != listDeviceClassify.size()){
				StructDeviceClassify deviceClassify = new StructDeviceClassify();
				deviceClassify.setIsHeadName(false);
				deviceClassify.setDevMap(hmDevice);
				deviceClassify.setDeviceInfo(i);
				listDeviceClassify.add(j, deviceClassify);
			}else{
				if(listDeviceClassify.size() == 0){
					StructDeviceClassify deviceClassifyHead = new StructDeviceClassify();
					deviceClassifyHead.setIsHeadName(true);
					deviceClassifyHead.setDevMap(hmDevice);
					listDeviceClassify.add(deviceClassifyHead);
					
					StructDeviceClassify deviceClassify = new StructDeviceClassify();
					deviceClassify.setIsHeadName(false);
					deviceClassify.setDevMap(hmDevice);
					deviceClassify.setDeviceInfo(i);
					listDeviceClassify.add(deviceClassify);
				}else{
					StructDeviceClassify deviceClassifyHead = new StructDeviceClassify();
					deviceClassifyHead.setIsHeadName(true);
					deviceClassifyHead.setDevMap(hmDevice);
					listDeviceClassify.add(deviceClassifyHead);
					
					StructDeviceClassify deviceClassify = new StructDeviceClassify();
					deviceClassify.setIsHeadName(false);
					deviceClassify.setDevMap(hmDevice);
					deviceClassify.setDeviceInfo(i);
					listDeviceClassify.add(deviceClassify);
				}
			}
		}
		return listDeviceClassify;
	}
	
	/**
	 * 返回设备
	 */
	public StructDevice getDeviceByNo(int s32DeviceNo){
		// Returns the first device with that number. It returns null when none matches or when no
		// list is set.
		if(m_listDevice != null){
			for(StructDevice device : m_listDevice){
				if(device.getDevNo() == s32DeviceNo){
					return device;
				}
			}
			return null;
		}
		return null;
	}
	
	/**
	 * 添加区域
	 */
	public void addArea(StructArea area){
		m_listArea.add(area);
	}
	
	/**
	 * 添加设备
	 */
	public void addDev(StructDevice device){
		boolean isAdd = true;
		// A device whose number is already present is ignored, and the stored entry is left
		// unchanged. A new device is marked online with 1 before it is added.
		for(int i = 0; i < m_listDevice.size(); i++){
			if(m_listDevice.get(i).getDevNo() == device.getDevNo()){
				isAdd = false;
				break;
			}
		}
		if(isAdd){
			device.setIsOnline(1);
			m_listDevice.add(device);
		}
	}
	
	/**
	 * 设置device XML解析后的数据
	 */
	public void setDevMap(HashMap<String, Object> hmDev) {
		m_hmDev = hmDev;
	}
	
	/**
	 * 返回device XML解析后的数据
	 */
	public HashMap<String, Object> getDevMap() {
		return m_hmDev;
	}
}
