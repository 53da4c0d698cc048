package com.lorlevo.app.bean;

import java.io.Serializable;

/**
 * An entry of the identity, height, weight and occupation lists.
 */
public class NameInfo implements Serializable {
	private String id;
	private String name;

	public String getId() {
		return id;
	}

	public String getName() {
		return name;
	}
}
