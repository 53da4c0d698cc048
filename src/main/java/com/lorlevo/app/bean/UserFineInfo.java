/*
 * Describes one audio item of a member: media URLs, title, owner, timing, counters and flags. Only
 * thumbnail_url, title, user_id, user_name and photoUrl have getters. The rest can be set but not
 * read back through this class, so values meant for display must come from those five.
 */
package com.lorlevo.app.bean;

import java.io.Serializable;

/**
 * A fine programme of a member.
 */
public class UserFineInfo implements Serializable {
	private int audioId;
	private String audio_url;
	private String thumbnail_url;
	private String title;
	private String user_id;
	private int audio_time;
	private String tag;
	private int category;
	private String location;
	/**
	 * time_create is a long, while audio_time, size and length are ints; the counters thumbs,
	 * forwards and comments are text. None of them is validated here.
	 */
	private long time_create;
	private int is_opensource;
	private String user_name;
	private String account_type;
	private String thumbs;
	private String forwards;
	private String comments;
	private int password;
	private int size;
	private int length;
	private String userType;
	private String photoUrl;

	/**
	 * Leaves every field at its default (null, 0 or 0L), so an instance only carries what is later
	 * passed to the setters.
	 */
	public UserFineInfo() {
	}

	/**
	 * Fills user_id only; every other field stays at its default until a setter is called.
	 */
	public UserFineInfo(String user_id) {
		this.user_id = user_id;
	}

	public void setAudioId(int audioId) {
		this.audioId = audioId;
	}

	public void setAudio_url(String audio_url) {
		this.audio_url = audio_url;
	}

	public String getThumbnail_url() {
		return thumbnail_url;
	}

	public void setThumbnail_url(String thumbnail_url) {
		this.thumbnail_url = thumbnail_url;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getUser_id() {
		return user_id;
	}

	public void setUser_id(String user_id) {
		this.user_id = user_id;
	}

	public void setAudio_time(int audio_time) {
		this.audio_time = audio_time;
	}

	public void setTag(String tag) {
		this.tag = tag;
	}

	public void setCategory(int category) {
		this.category = category;
	}

	public void setLocation(String location) {
		this.location = location;
	}

	public void setTime_create(long time_create) {
		this.time_create = time_create;
	}

	public void setIs_opensource(int is_opensource) {
		this.is_opensource = is_opensource;
	}

	public String getUser_name() {
		return user_name;
	}

	public void setUser_name(String user_name) {
		this.user_name = user_name;
	}

	public void setAccount_type(String account_type) {
		this.account_type = account_type;
	}

	public void setThumbs(String thumbs) {
		this.thumbs = thumbs;
	}

	public void setForwards(String forwards) {
		this.forwards = forwards;
	}

	public void setComments(String comments) {
		this.comments = comments;
	}

	public void setPassword(int password) {
		this.password = password;
	}

	public void setSize(int size) {
		this.size = size;
	}

	/**
	 * Stores into the length field, which has no getter.
	 */
	public void setLengt(int length) {
		this.length = length;
	}

	public void setUserType(String userType) {
		this.userType = userType;
	}

	public String getPhotoUrl() {
		return photoUrl;
	}

	public void setPhotoUrl(String photoUrl) {
		this.photoUrl = photoUrl;
	}
}
