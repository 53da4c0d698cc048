/*
 * Pairs a category id with its display name, both fixed by the constructor and never changed.
 * FMListFragment sends getId() as its cat value.
 */
package com.lorlevo.app.bean;

import java.io.Serializable;

/**
 * A record category (channel tab).
 */
public class RecordCatInfo implements Serializable {
	private String id;
	private String name;

	public RecordCatInfo(String id, String name) {
		this.id = id;
		this.name = name;
	}

	public String getId() {
		return id;
	}

	public String getName() {
		return name;
	}
}
