/*
 * Holds one member's profile, file fields, presence flags, charge settings, several *_time strings
 * and tags, as other members see them. The core profile and charge values have setters, so a
 * caller can edit an instance locally. Other values are read-only here: gender, zh_cn, zh_tw,
 * voice, file2 to file5, the three status flags, allow_talk, allow_talk_period, last_online_time,
 * records_sum, block_time, sipid and tags_list. Nearly every value is text; only identity,
 * last_online_time and records_sum are numbers.
 */
package com.lorlevo.app.bean;

import java.io.Serializable;
import java.util.List;

/**
 * A member as other members see it (profile, online and call state, charges).
 */
public class RadioAnnouncerInfo implements Serializable {
	private String userid;
	private String nickname;
	private String gender;
	/**
	 * identity is a number and identity_name is its text. UserInfo carries the same pair with the
	 * same types, so both values can be copied across unchanged.
	 */
	private int identity;
	private String identity_name;
	/**
	 * The birth date is split into three separate strings. Nothing here checks that they are all
	 * present or that together they form a real date.
	 */
	private String birth_year;
	private String birth_month;
	private String birth_day;
	private String country;
	private String country_id;
	private String city;
	private String zh_cn;
	private String zh_tw;
	private String spk_lang;
	private String height;
	private String weight;
	private String occupation;
	private String slogan;
	private String voice;
	private String file;
	private String file2;
	private String file3;
	private String file4;
	private String file5;
	/**
	 * These three start as "N" rather than null. No setter exists for them, so getOnline,
	 * getOpStat and getConnectStat return "N" unless the field itself is written directly.
	 */
	private String online = "N";
	private String OpStat = "N";
	private String ConnectStat = "N";
	/**
	 * Charge amounts and rates are kept as text. Nothing in this class parses or checks them, so
	 * an empty or non-numeric value passes through unchanged, and callers doing arithmetic must
	 * parse it themselves.
	 */
	private String talk_charge;
	private String talk_charge_rate;
	private String msg_charge;
	private String msg_charge_rate;
	/**
	 * allow_talk and allow_talk_period only have getters, so the talk permission carried by this
	 * object cannot be changed through it.
	 */
	private String allow_talk;
	private String allow_talk_period;
	/**
	 * A long, unlike the text *_time fields below, so it can be compared numerically. This class
	 * does not fix its unit.
	 */
	private long last_online_time;
	private int records_sum;
	/**
	 * favorite_time, block_byme_time, auth_byme_time and seen_time have setters, so they can be
	 * updated on the local object; block_time has only a getter.
	 */
	private String favorite_time;
	private String block_byme_time;
	private String auth_byme_time;
	private String block_time;
	private String seen_time;
	private String sipid;
	/**
	 * Java serialization of this object also writes this list. Any list stored here must therefore
	 * be a serializable List implementation; its Tags elements are Serializable.
	 */
	private List<Tags> tags_list;

	public String getUserid() {
		return userid;
	}

	public void setUserid(String userid) {
		this.userid = userid;
	}

	public String getNickname() {
		return nickname;
	}

	public void setNickname(String nickname) {
		this.nickname = nickname;
	}

	public String getGender() {
		return gender;
	}

	public int getIdentity() {
		return identity;
	}

	public void setIdentity(int identity) {
		this.identity = identity;
	}

	public String getIdentity_name() {
		return identity_name;
	}

	public void setIdentity_name(String identity_name) {
		this.identity_name = identity_name;
	}

	public String getBirth_year() {
		return birth_year;
	}

	public void setBirth_year(String birth_year) {
		this.birth_year = birth_year;
	}

	public String getBirth_month() {
		return birth_month;
	}

	public void setBirth_month(String birth_month) {
		this.birth_month = birth_month;
	}

	public String getBirth_day() {
		return birth_day;
	}

	public void setBirth_day(String birth_day) {
		this.birth_day = birth_day;
	}

	public String getCountry() {
		return country;
	}

	public void setCountry(String country) {
		this.country = country;
	}

	public String getCountry_id() {
		return country_id;
	}

	public void setCountry_id(String country_id) {
		this.country_id = country_id;
	}

	public String getCity() {
		return city;
	}

	public void setCity(String city) {
		this.city = city;
	}

	public String getZh_cn() {
		return zh_cn;
	}

	public String getZh_tw() {
		return zh_tw;
	}

	public String getSpk_lang() {
		return spk_lang;
	}

	public void setSpk_lang(String spk_lang) {
		this.spk_lang = spk_lang;
	}

	public String getHeight() {
		return height;
	}

	public void setHeight(String height) {
		this.height = height;
	}

	public String getWeight() {
		return weight;
	}

	public void setWeight(String weight) {
		this.weight = weight;
	}

	public String getOccupation() {
		return occupation;
	}

	public void setOccupation(String occupation) {
		this.occupation = occupation;
	}

	public String getSlogan() {
		return slogan;
	}

	public void setSlogan(String slogan) {
		this.slogan = slogan;
	}

	public String getVoice() {
		return voice;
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

	public String getFile3() {
		return file3;
	}

	public String getFile4() {
		return file4;
	}

	public String getFile5() {
		return file5;
	}

	public String getOnline() {
		return online;
	}

	public String getOpStat() {
		return OpStat;
	}

	public String getConnectStat() {
		return ConnectStat;
	}

	public String getTalk_charge() {
		return talk_charge;
	}

	public void setTalk_charge(String talk_charge) {
		this.talk_charge = talk_charge;
	}

	public String getTalk_charge_rate() {
		return talk_charge_rate;
	}

	public void setTalk_charge_rate(String talk_charge_rate) {
		this.talk_charge_rate = talk_charge_rate;
	}

	public String getMsg_charge() {
		return msg_charge;
	}

	public void setMsg_charge(String msg_charge) {
		this.msg_charge = msg_charge;
	}

	public String getMsg_charge_rate() {
		return msg_charge_rate;
	}

	public void setMsg_charge_rate(String msg_charge_rate) {
		this.msg_charge_rate = msg_charge_rate;
	}

	public String getAllow_talk() {
		return allow_talk;
	}

	public String getAllow_talk_period() {
		return allow_talk_period;
	}

	public long getLast_online_time() {
		return last_online_time;
	}

	public int getRecords_sum() {
		return records_sum;
	}

	public String getFavorite_time() {
		return favorite_time;
	}

	public void setFavorite_time(String favorite_time) {
		this.favorite_time = favorite_time;
	}

	public String getBlock_byme_time() {
		return block_byme_time;
	}

	public void setBlock_byme_time(String block_byme_time) {
		this.block_byme_time = block_byme_time;
	}

	public String getAuth_byme_time() {
		return auth_byme_time;
	}

	public void setAuth_byme_time(String auth_byme_time) {
		this.auth_byme_time = auth_byme_time;
	}

	public String getBlock_time() {
		return block_time;
	}

	public String getSeen_time() {
		return seen_time;
	}

	public void setSeen_time(String seen_time) {
		this.seen_time = seen_time;
	}

	public String getSipid() {
		return sipid;
	}

	/**
	 * Returns the stored list itself, not a copy, so changes made by the caller show up in this
	 * object. It is null when nothing was assigned, so check it before iterating.
	 */
	public List<Tags> getTags_list() {
		return tags_list;
	}
}
