package com.lorlevo.app.bean;

import java.io.Serializable;

/**
 * A photo on a member's page; private photos are file3..file5.
 */
public class ImageInfo implements Serializable {
	private String url;
	private boolean isPrivate;

	public ImageInfo(String url, boolean isPrivate) {
		this.url = url;
		this.isPrivate = isPrivate;
	}

	public String getUrl() {
		return url;
	}

	public boolean isPrivate() {
		return isPrivate;
	}
}
