/*
 * Holds one article as strings: id, name, source short name and link, date added, content, two
 * image names, click count, an 18ban value, a favourite flag and a type. isFavorite is the only
 * field that can be changed. A second set of getters returns the same fields under other names,
 * and is是否收藏 turns the string flag into a boolean.
 */
package com.lorlevo.app.bean;

import java.io.Serializable;

/**
 * An article (post). product_no is the short name of its source and product_msg the source link.
 */
public class PostInfo implements Serializable {
	private String product_id;
	private String product_name;
	private String product_no;
	private String product_msg;
	private String product_date_added;
	private String product_content;
	private String product_image_name;
	private String product_image_name0;
	private String product_click;
	private String product_18ban;
	/**
	 * Set through setIsFavorite in place, so is是否收藏 reflects the change at once.
	 */
	private String isFavorite;
	private String type;

	public String getProduct_id() {
		return product_id;
	}

	public String getProduct_name() {
		return product_name;
	}

	public String getProduct_no() {
		return product_no;
	}

	public String getProduct_msg() {
		return product_msg;
	}

	public String getProduct_date_added() {
		return product_date_added;
	}

	public String getProduct_content() {
		return product_content;
	}

	public String getProduct_image_name() {
		return product_image_name;
	}

	public String getProduct_image_name0() {
		return product_image_name0;
	}

	public String getProduct_click() {
		return product_click;
	}

	public String getProduct_18ban() {
		return product_18ban;
	}

	public String getIsFavorite() {
		return isFavorite;
	}

	public void setIsFavorite(String isFavorite) {
		this.isFavorite = isFavorite;
	}

	public String getType() {
		return type;
	}

	// The names the older article screen (PostDetail) reads the same article by.
	public String get文章id() {
		// Returns product_id, the same value as getProduct_id.
		return product_id;
	}

	public String get文章标题() {
		return product_name;
	}

	public String get文章时间() {
		return product_date_added;
	}

	public String get文章内容摘要() {
		return product_content;
	}

	public String get来源简称() {
		return product_no;
	}

	public String get来源url() {
		return product_msg;
	}

	public boolean is是否收藏() {
		// The constant comes first, so a null flag reads as false instead of throwing; any value
		// other than "Y" is also false.
		return "Y".equals(isFavorite);
	}
}
