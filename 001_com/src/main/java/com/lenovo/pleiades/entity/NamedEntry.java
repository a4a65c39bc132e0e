package com.lenovo.pleiades.entity;

import java.io.Serializable;

/**
 * An [id, name] pair of a media item: what its actors, directors, guests, genres and area share.
 */
public class NamedEntry implements Serializable {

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
