/*
 * Holds one purchase as four text values. The class has getters but no setters and no constructor
 * arguments, so values can only be written to the fields directly.
 */
package com.lorlevo.app.bean;

import java.io.Serializable;

/**
 * A purchase of the member.
 */
public class PurchasingInfo implements Serializable {
	private String gmt_create;
	private String body;
	private String paid;
	private String extrainfo;

	public String getGmt_create() {
		return gmt_create;
	}

	public String getBody() {
		return body;
	}

	public String getPaid() {
		return paid;
	}

	public String getExtrainfo() {
		return extrainfo;
	}
}
