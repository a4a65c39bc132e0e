/*
 * Wraps one result set: a count, a number of pages and an array of MediaContent objects, all
 * stored and returned exactly as given, with no check that they agree.
 */
package com.lenovo.pleiades.entity;

import java.io.Serializable;
import java.util.Arrays;

public class MediaContainer implements Serializable {

	private static final long serialVersionUID = 1L;

	private int count;
	private int num_pages;
	private MediaContent[] objects;

	public MediaContainer() {

	}

	public MediaContainer(int count, int num_pages, MediaContent[] objects) {
		super();
		this.count = count;
		this.num_pages = num_pages;
		this.objects = objects;
	}

	public int getCount() {
		return count;
	}

	public void setCount(int count) {
		this.count = count;
	}

	public int getNum_pages() {
		return num_pages;
	}

	public void setNum_pages(int num_pages) {
		this.num_pages = num_pages;
	}

	public MediaContent[] getObjects() {
		// Returns the stored array reference itself, so element changes made by any caller are
		// seen by every other holder of this container.
		return objects;
	}

	public void setObjects(MediaContent[] objects) {
		this.objects = objects;
	}

	@Override
	public String toString() {
		// Output starts with the label "TVHome [" and lists objects through Arrays.toString.
		return "TVHome [count=" + count + ", num_pages=" + num_pages
				+ ", objects=" + Arrays.toString(objects) + "]";
	}

}
