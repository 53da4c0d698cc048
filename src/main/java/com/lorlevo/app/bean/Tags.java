package com.lorlevo.app.bean;

import java.io.Serializable;

/**
 * A tag of a member.
 */
public class Tags implements Serializable {
	private String name;

	public String getName() {
		return name;
	}
}
