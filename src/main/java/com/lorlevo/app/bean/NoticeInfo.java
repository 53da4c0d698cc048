/*
 * One notice with its id, title, content, creation time, link type and an is_read flag; is_read is
 * the only field with a setter.
 */
package com.lorlevo.app.bean;

import java.io.Serializable;

/**
 * A system notice; nptype is the link it opens.
 */
public class NoticeInfo implements Serializable {
	private String nid;
	private String title;
	private String content;
	private String create_time;
	/**
	 * 0 means unread; the notice adapters test for 0 and set 1 once the notice is read.
	 */
	private int is_read;
	private String nptype;

	public String getNid() {
		return nid;
	}

	public String getTitle() {
		return title;
	}

	public String getContent() {
		return content;
	}

	public String getCreate_time() {
		return create_time;
	}

	public int getIs_read() {
		return is_read;
	}

	public void setIs_read(int is_read) {
		this.is_read = is_read;
	}

	public String getNptype() {
		return nptype;
	}
}
