package com.tech.struct;

import java.util.List;

/**
 * Paged list of objects (playback files, XmlDevice.paraPlaybackList): StructListData under the list accessor names
 * its callers use. The list stays null until set.
 */
public class StructList extends StructListData {
	public List<Object> getList() {
		return getListData();
	}

	public void setList(List<Object> list) {
		setListData(list);
	}
}
