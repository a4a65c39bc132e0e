package com.lenovo.pleiades.entity;

import java.io.Serializable;

/**
 * A genre of a media item, read from an [id, name] pair.
 */
public class Genre implements Serializable {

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
