package com.lenovo.pleiades.entity;

/**
 * The top video of the home page, read by Gson: field names are the JSON keys.
 */
public class TopVideo {

	private String image_url;

	public String getImage_url() {
		return image_url;
	}
}
