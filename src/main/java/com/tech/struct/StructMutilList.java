package com.tech.struct;

import java.util.HashMap;
import java.util.List;

/**
 * Paged list of HashMap rows (XmlDevice.parseMultilList): StructMuxList under the accessor names its callers use.
 * The list starts empty, so rows can be appended at once.
 */
public class StructMutilList extends StructMuxList {
	public List<HashMap<String, String>> getList() {
		return getLabelData();
	}

	public void setList(List<HashMap<String, String>> list) {
		setLabelData(list);
	}

	public void setErrNo(String errNo) {
		setErrNum(errNo);
	}
}
