/*
 * A data bean holding a name, title, memo, a float money amount, a pay-method string and four int
 * counters. All of them are read and written through plain accessors on top of BaseBean.
 */
package com.lorlevo.app.bean;

public class TopUpInfo extends BaseBean {
	private String name;
	private String title;
	private String memo;
	/**
	 * Kept as a float, and both setMoney overloads write it.
	 */
	private float money;
	private int chat_point;
	private int talk_second;
	private int radio_second;
	private String howtopay;
	
	private int vip_time;
	
	/**
	 * This is the float overload. The int overload further down widens its argument, so 30 is
	 * stored as 30.0f.
	 */
	public void setMoney(float money) {
		this.money = money;
	}

	public int getChat_point() {
		return chat_point;
	}

	public void setChat_point(int chat_point) {
		this.chat_point = chat_point;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getMemo() {
		return memo;
	}

	public void setMemo(String memo) {
		this.memo = memo;
	}

	public float getMoney() {
		return money;
	}

	/**
	 * Ints above 2^24 (16777216) can lose precision when widened to float; 16777217, for example,
	 * is stored as 16777216.0f.
	 */
	public void setMoney(int money) {
		this.money = money;
	}

	public int getTalk_second() {
		return talk_second;
	}

	public void setTalk_second(int talk_second) {
		this.talk_second = talk_second;
	}

	public int getRadio_second() {
		return radio_second;
	}

	public void setRadio_second(int radio_second) {
		this.radio_second = radio_second;
	}

	public String getHowtopay() {
		return howtopay;
	}

	public void setHowtopay(String howtopay) {
		this.howtopay = howtopay;
	}

	public int getVip_time() {
		return vip_time;
	}

	public void setVip_time(int vip_time) {
		this.vip_time = vip_time;
	}
}
