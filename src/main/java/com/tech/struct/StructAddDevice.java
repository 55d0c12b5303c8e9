package com.tech.struct;

import java.util.HashMap;

/**
 * Row of the add-RF-device list: the device's field map and whether it was added.
 */
public class StructAddDevice {
	private HashMap<String, String> m_mapData;
	private boolean m_bAdd;

	public HashMap<String, String> getMapData() {
		return m_mapData;
	}

	public void setMapData(HashMap<String, String> mapData) {
		m_mapData = mapData;
	}

	public boolean isAdd() {
		return m_bAdd;
	}

	public void setAdd(boolean add) {
		m_bAdd = add;
	}
}
