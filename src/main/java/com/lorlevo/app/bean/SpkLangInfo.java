/*
 * Read-only pair of an id and its language text; neither field has a setter.
 */
package com.lorlevo.app.bean;

import java.io.Serializable;

/**
 * A spoken language.
 */
public class SpkLangInfo implements Serializable {
	private String id;
	private String spklang;

	public String getId() {
		return id;
	}

	public String getSpklang() {
		return spklang;
	}
}
