/*
 * Holds one member photo: its ids, file address, property, an int seq slot and an int status.
 * Everything except the file is write-only through this class, apart from seq and status, which
 * can also be read.
 */
package com.lorlevo.app.bean;

import java.io.Serializable;

/**
 * One of the member's photos (seq 1..5).
 */
public class PictureInfo implements Serializable {
	private String id;
	private String member_id;
	private String file;
	private String property;
	private int seq;
	private int status;

	public void setId(String id) {
		this.id = id;
	}

	public void setMember_id(String member_id) {
		this.member_id = member_id;
	}

	public String getFile() {
		return file;
	}

	public void setFile(String file) {
		this.file = file;
	}

	public void setProperty(String property) {
		this.property = property;
	}

	public int getSeq() {
		return seq;
	}

	public void setSeq(int seq) {
		this.seq = seq;
	}

	public int getStatus() {
		return status;
	}

	public void setStatus(int status) {
		this.status = status;
	}
}
