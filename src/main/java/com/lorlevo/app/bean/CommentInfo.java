/*
 * Plain serializable holder for one comment: the author's member id, nickname, identity and
 * identity name, the comment text, and two file fields. All values are strings, so identity is
 * compared as text wherever it is read.
 */
package com.lorlevo.app.bean;

import java.io.Serializable;

/**
 * A comment on a record.
 */
public class CommentInfo implements Serializable {
	private String member_id;
	private String nickname;
	private String identity;
	private String identity_name;
	private String comment;
	private String file;
	private String file2;

	public void setMember_id(String member_id) {
		this.member_id = member_id;
	}

	public String getNickname() {
		return nickname;
	}

	public void setNickname(String nickname) {
		this.nickname = nickname;
	}

	public String getIdentity() {
		return identity;
	}

	public void setIdentity(String identity) {
		this.identity = identity;
	}

	public void setIdentity_name(String identity_name) {
		this.identity_name = identity_name;
	}

	public String getComment() {
		return comment;
	}

	public void setComment(String comment) {
		this.comment = comment;
	}

	public String getFile() {
		return file;
	}

	public void setFile(String file) {
		this.file = file;
	}

	public String getFile2() {
		return file2;
	}
}
