/*
 * Holds the member's charge amounts and rates, six notification switches and the talk settings.
 * The charge amounts and every notification switch have setters. talk_charge_rate, msg_charge_rate
 * and allow_talk_period are read-only, so local edits can change amounts and switches but not
 * rates or the period. Every value is text except allow_talk.
 */
package com.lorlevo.app.bean;

import java.io.Serializable;

/**
 * The member's settings (charges, notifications, call time).
 */
public class SettingInfo implements Serializable {
	/**
	 * Amounts and rates are stored as text and nothing here parses or range-checks them. An empty
	 * or non-numeric value is kept as given.
	 */
	private String talk_charge;
	private String talk_charge_rate;
	private String msg_charge;
	private String msg_charge_rate;
	/**
	 * Each notification switch is a String rather than a boolean, so compare it as text against
	 * whatever values its source uses.
	 */
	private String notification_listenToMe;
	private String notification_noAnswerCall;
	private String notification_recordComment;
	private String notification_favoriteMe;
	private String notification_yourRecord;
	private String notification_voiceMe;
	/**
	 * An int here, while RadioAnnouncerInfo keeps allow_talk as a String, so moving the value
	 * between the two classes needs a conversion and must handle non-numeric text.
	 */
	private int allow_talk;
	private String allow_talk_period;

	public String getTalk_charge() {
		return talk_charge;
	}

	public void setTalk_charge(String talk_charge) {
		this.talk_charge = talk_charge;
	}

	public String getTalk_charge_rate() {
		return talk_charge_rate;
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

	public String getNotification_listenToMe() {
		return notification_listenToMe;
	}

	public void setNotification_listenToMe(String notification_listenToMe) {
		this.notification_listenToMe = notification_listenToMe;
	}

	public String getNotification_noAnswerCall() {
		return notification_noAnswerCall;
	}

	public void setNotification_noAnswerCall(String notification_noAnswerCall) {
		this.notification_noAnswerCall = notification_noAnswerCall;
	}

	public String getNotification_recordComment() {
		return notification_recordComment;
	}

	public void setNotification_recordComment(String notification_recordComment) {
		this.notification_recordComment = notification_recordComment;
	}

	public String getNotification_favoriteMe() {
		return notification_favoriteMe;
	}

	public void setNotification_favoriteMe(String notification_favoriteMe) {
		this.notification_favoriteMe = notification_favoriteMe;
	}

	public String getNotification_yourRecord() {
		return notification_yourRecord;
	}

	public void setNotification_yourRecord(String notification_yourRecord) {
		this.notification_yourRecord = notification_yourRecord;
	}

	public String getNotification_voiceMe() {
		return notification_voiceMe;
	}

	public void setNotification_voiceMe(String notification_voiceMe) {
		this.notification_voiceMe = notification_voiceMe;
	}

	public int getAllow_talk() {
		return allow_talk;
	}

	public void setAllow_talk(int allow_talk) {
		this.allow_talk = allow_talk;
	}

	public String getAllow_talk_period() {
		return allow_talk_period;
	}
}
