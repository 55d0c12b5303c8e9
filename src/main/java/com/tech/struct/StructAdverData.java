/*
 * Carries the same four values as AdverData: an id, a picture URL, a title and a description. The
 * constructor fixes them, and only getters read them back.
 */
package com.tech.struct;

public class StructAdverData {
	private int id;
	private String picUrl;
	private String title;
	private String describe;

	public int getId() {
		return id;
	}
	
	public String getPicUrl() {
		return picUrl;
	}

	public String getTitle() {
		return title;
	}
	
	public String getDescribe() {
		return describe;
	}
	
	public StructAdverData(int id, String picUrl, String title, String describe) {
		this.id = id;
		this.picUrl = picUrl;
		this.title = title;
		this.describe = describe;
	}
}
