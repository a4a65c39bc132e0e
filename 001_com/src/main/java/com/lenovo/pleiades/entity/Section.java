package com.lenovo.pleiades.entity;

/**
 * One section (category tab) of a channel, read by Gson: field names are the JSON keys.
 * count is the number of videos in the section.
 */
public class Section {

	private String slug;
	private String title;
	private int count;

	public String getSlug() {
		return slug;
	}

	public String getTitle() {
		return title;
	}

	public int getCount() {
		return count;
	}

	/**
	 * The title is what a list of sections (an ArrayAdapter) shows.
	 */
	@Override
	public String toString() {
		return title;
	}
}
