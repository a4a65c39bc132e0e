package com.lenovo.pleiades.entity;

import java.io.Serializable;

/**
 * The playable clip of an item or subitem: url is resolved to stream addresses by
 * AccessProxy; length is in seconds, kept as the text the server sends.
 */
public class Clip implements Serializable {

	private static final long serialVersionUID = 1L;

	private String length;
	private int pk;
	private String url;

	public String getLength() {
		return length;
	}

	public void setLength(String length) {
		this.length = length;
	}

	public void setPk(int pk) {
		this.pk = pk;
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}
}
