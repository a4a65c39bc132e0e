package com.lenovo.pleiades.entity;

import java.io.Serializable;

/**
 * The area (region) a media item comes from, read from an [id, name] pair.
 */
public class Area implements Serializable {

	private static final long serialVersionUID = 1L;

	private int id;
	private String name;

	public void setId(int id) {
		this.id = id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}
}
