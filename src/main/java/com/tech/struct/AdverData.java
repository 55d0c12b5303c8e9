/*
 * Holds an id and three strings (picture URL, title, description) set once by the constructor;
 * there are only getters, so an instance never changes after construction.
 */
package com.tech.struct;

public class AdverData {
	public int gets32Id() {
		return s32Id;
	}

	public String getstrPicUrl() {
		return strPicUrl;
	}

	public String getstrTitle() {
		return strTitle;
	}

	public String getstrDescribe() {
		return strDescribe;
	}

	private int s32Id;
	private String strPicUrl;
	private String strTitle;
	private String strDescribe;

	public AdverData(int id, String picUrl, String title, String describe) {
		s32Id = id;
		strPicUrl = picUrl;
		strTitle = title;
		strDescribe = describe;
	}
}
