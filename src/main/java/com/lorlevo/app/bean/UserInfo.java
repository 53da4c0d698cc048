/*
 * Holds a member's account, profile, charge, SIP and messaging values, all mutable through
 * setters. The xUtils @Id annotation makes mid the database key, and equals and hashCode also look
 * only at mid. Two instances with the same mid therefore count as one member in sets, maps and
 * list lookups, even when every other field differs. Many fields have setters but no getters, so
 * they can be written but not read back through this class: id, pass, prepass, prepass_time,
 * username, location, status, member_id, updatetime, talk_charge, property, seq, last_online_time,
 * slogan, height, weight and occupation.
 */
package com.lorlevo.app.bean;

import com.lidroid.xutils.db.annotation.Id;
import java.io.Serializable;

/**
 * The logged-in member (kept as JSON in the preferences) and the chat partners stored by DbUtils, one row a mid.
 */
public class UserInfo implements Serializable {
	private String id;
	private String email;
	private String pass;
	private String prepass;
	private String prepass_time;
	private String username;
	/**
	 * A plain int with getter and setter; nothing here keeps it from going negative or
	 * overflowing.
	 */
	private int chat_point;
	private String location;
	private String status;
	/**
	 * Marks mid, not id or member_id, as the table key for the xUtils database layer; equals and
	 * hashCode use the same field.
	 */
	@Id
	private String mid;
	private String member_id;
	private String nickname;
	private String birth_year;
	private String birth_month;
	private String birth_day;
	private String gender;
	private String spk_lang;
	private String country;
	private String country_id;
	private String city;
	private String updatetime;
	private String msg_charge;
	private String msg_charge_rate;
	private String talk_charge;
	private String is_fine;
	private String file;
	private String property;
	private String seq;
	/**
	 * Can be set as a long, but the class has no getter for it.
	 */
	private long last_online_time;
	/**
	 * The class neither bounds nor resets this count; it only changes through setUnread.
	 */
	private int unread;
	/**
	 * All SIP settings are text, including sip_port. A caller that needs a port number must parse
	 * it and handle a null or non-numeric value.
	 */
	private String sip_host;
	private String sip_port;
	private String sip_account;
	private String sip_pass;
	private String voice;
	private String imtoken;
	private String slogan;
	private String height;
	private String weight;
	private String occupation;
	/**
	 * Same int-plus-text pair as in RadioAnnouncerInfo, so setIdentity and setIdentity_name accept
	 * those values directly.
	 */
	private int identity;
	private String identity_name;
	private String notification_voiceMe;

	public void setId(String id) {
		this.id = id;
	}

	public String getEmail() {
		return email;
	}

	public void setEmail(String email) {
		this.email = email;
	}

	public void setPass(String pass) {
		this.pass = pass;
	}

	public void setPrepass(String prepass) {
		this.prepass = prepass;
	}

	public void setPrepass_time(String prepass_time) {
		this.prepass_time = prepass_time;
	}

	public void setUsername(String username) {
		this.username = username;
	}

	public int getChat_point() {
		return chat_point;
	}

	public void setChat_point(int chat_point) {
		this.chat_point = chat_point;
	}

	public void setLocation(String location) {
		this.location = location;
	}

	public void setStatus(String status) {
		this.status = status;
	}

	public String getMid() {
		return mid;
	}

	public void setMid(String mid) {
		this.mid = mid;
	}

	public void setMember_id(String member_id) {
		this.member_id = member_id;
	}

	public String getNickname() {
		return nickname;
	}

	public void setNickname(String nickname) {
		this.nickname = nickname;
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

	public String getGender() {
		return gender;
	}

	public void setGender(String gender) {
		this.gender = gender;
	}

	public String getSpk_lang() {
		return spk_lang;
	}

	public void setSpk_lang(String spk_lang) {
		this.spk_lang = spk_lang;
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

	public void setUpdatetime(String updatetime) {
		this.updatetime = updatetime;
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

	public void setTalk_charge(String talk_charge) {
		this.talk_charge = talk_charge;
	}

	public String getIs_fine() {
		return is_fine;
	}

	public void setIs_fine(String is_fine) {
		this.is_fine = is_fine;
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

	public void setSeq(String seq) {
		this.seq = seq;
	}

	public void setLast_online_time(long last_online_time) {
		this.last_online_time = last_online_time;
	}

	public int getUnread() {
		return unread;
	}

	public void setUnread(int unread) {
		this.unread = unread;
	}

	public String getSip_host() {
		return sip_host;
	}

	public void setSip_host(String sip_host) {
		this.sip_host = sip_host;
	}

	public String getSip_port() {
		return sip_port;
	}

	public void setSip_port(String sip_port) {
		this.sip_port = sip_port;
	}

	public String getSip_account() {
		return sip_account;
	}

	public void setSip_account(String sip_account) {
		this.sip_account = sip_account;
	}

	public String getSip_pass() {
		return sip_pass;
	}

	public void setSip_pass(String sip_pass) {
		this.sip_pass = sip_pass;
	}

	public String getVoice() {
		return voice;
	}

	public void setVoice(String voice) {
		this.voice = voice;
	}

	public String getImtoken() {
		return imtoken;
	}

	public void setImtoken(String imtoken) {
		this.imtoken = imtoken;
	}

	public void setSlogan(String slogan) {
		this.slogan = slogan;
	}

	public void setHeight(String height) {
		this.height = height;
	}

	public void setWeight(String weight) {
		this.weight = weight;
	}

	public void setOccupation(String occupation) {
		this.occupation = occupation;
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

	public String getNotification_voiceMe() {
		return notification_voiceMe;
	}

	public void setNotification_voiceMe(String notification_voiceMe) {
		this.notification_voiceMe = notification_voiceMe;
	}

	/** Two entries stand for the same member when their mid is the same. */
	@Override
	public boolean equals(Object o) {
		// The same reference is equal without comparing mid.
		if (this == o) {
			return true;
		}
		// instanceof also rejects null, and it lets a subclass instance equal a plain UserInfo
		// with the same mid.
		if (!(o instanceof UserInfo)) {
			return false;
		}
		String otherMid = ((UserInfo) o).mid;
		// Two null mids count as equal. For example, mid "12" equals mid "12", while null and "12"
		// differ.
		return mid == null ? otherMid == null : mid.equals(otherMid);
	}

	@Override
	public int hashCode() {
		// Hashes only mid, and null gives 0, matching equals so equal instances share a hash code.
		// If mid changes while an instance is in a HashSet or is a HashMap key, the instance stays
		// filed under its old hash and lookups miss it.
		return mid == null ? 0 : mid.hashCode();
	}
}
