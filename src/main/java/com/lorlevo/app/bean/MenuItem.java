package com.lorlevo.app.bean;

import java.io.Serializable;

/**
 * An article category with its cover, shown on the left or the right column of the topics.
 */
public class MenuItem implements Serializable {
	private String categories_id;
	private String categories_name;
	private String cover;
	private String side;

	public String getCategories_id() {
		return categories_id;
	}

	public String getCategories_name() {
		return categories_name;
	}

	public String getCover() {
		return cover;
	}

	public String getSide() {
		return side;
	}
}
