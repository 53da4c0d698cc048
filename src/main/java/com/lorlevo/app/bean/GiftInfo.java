/*
 * Read-only record of one received gift. It holds the sender's id, nickname, identity and two file
 * fields, the chat_point amount as an int, the time added and msg_charge.
 */
package com.lorlevo.app.bean;

import java.io.Serializable;

/**
 * A gift the member received.
 */
public class GiftInfo implements Serializable {
	private String userid;
	private String nickname;
	private String identity;
	private String file;
	private String file2;
	private int chat_point;
	private String add_time;
	private String msg_charge;

	public String getUserid() {
		return userid;
	}

	public String getNickname() {
		return nickname;
	}

	public String getIdentity() {
		return identity;
	}

	public String getFile() {
		return file;
	}

	public String getFile2() {
		return file2;
	}

	public int getChat_point() {
		return chat_point;
	}

	public String getAdd_time() {
		return add_time;
	}

	public String getMsg_charge() {
		return msg_charge;
	}
}
