/*
 * Record of one operator: id, name, head image, a list of image addresses, file and favourite
 * flags, online and connection states, and the notice flag. Only notice_me has a setter.
 */
package com.lorlevo.app.bean;

import java.io.Serializable;
import java.util.List;

/**
 * An operator of the older version.
 */
public class OPInfo implements Serializable {
	private String opid;
	private String op_name;
	private String op_head_img;
	private List<String> op_imgs;
	private int has_file;
	/**
	 * 1 means the notice is on; NoticeClickListener cancels when it is 1 and adds for any other
	 * value.
	 */
	private int notice_me;
	private String op_stat;
	private String connect_stat;
	private int is_favorite;

	public String getOpid() {
		return opid;
	}

	public String getOp_name() {
		return op_name;
	}

	public String getOp_head_img() {
		return op_head_img;
	}

	public List<String> getOp_imgs() {
		return op_imgs;
	}

	public int getHas_file() {
		return has_file;
	}

	public int getNotice_me() {
		return notice_me;
	}

	public void setNotice_me(int notice_me) {
		this.notice_me = notice_me;
	}

	public String getOp_stat() {
		return op_stat;
	}

	public String getConnect_stat() {
		return connect_stat;
	}

	public int getIs_favorite() {
		return is_favorite;
	}
}
