package com.lorlevo.app.bean;

import java.io.Serializable;

/**
 * A country or a city of the area lists.
 */
public class CountryCityInfo implements Serializable {
	private String id;
	private String area;

	public String getId() {
		return id;
	}

	public String getArea() {
		return area;
	}

	public void setArea(String area) {
		this.area = area;
	}

	/** Entries with the same area name are the same place (the country list drops some by name). */
	@Override
	public boolean equals(Object o) {
		if (this == o) {
			return true;
		}
		if (!(o instanceof CountryCityInfo)) {
			return false;
		}
		String otherArea = ((CountryCityInfo) o).area;
		return area == null ? otherArea == null : area.equals(otherArea);
	}

	@Override
	public int hashCode() {
		return area == null ? 0 : area.hashCode();
	}
}
