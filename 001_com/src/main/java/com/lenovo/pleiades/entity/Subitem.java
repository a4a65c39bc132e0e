/*
 * Holds one episode's fields as they are set from the item JSON. Every field is write-only except
 * clip, whose getter passes the episode's url and length on for playback.
 */
package com.lenovo.pleiades.entity;

import java.io.Serializable;

/**
 * One episode of a complex item, filled by Media from the item JSON.
 */
public class Subitem implements Serializable {

	private static final long serialVersionUID = 1L;

	private String adlet_url;
	/**
	 * The episode's playable clip; null when none was set, since nothing here assigns a default.
	 */
	private Clip clip;
	private int pk;
	private int position;
	private String poster_url;
	private String publish_date;
	private String thumb_url;
	private String title;
	private String url;

	public void setAdlet_url(String adlet_url) {
		this.adlet_url = adlet_url;
	}

	public Clip getClip() {
		return clip;
	}

	public void setClip(Clip clip) {
		this.clip = clip;
	}

	public void setPk(int pk) {
		this.pk = pk;
	}

	public void setPosition(int position) {
		this.position = position;
	}

	public void setPoster_url(String poster_url) {
		this.poster_url = poster_url;
	}

	public void setPublish_date(String publish_date) {
		this.publish_date = publish_date;
	}

	public void setThumb_url(String thumb_url) {
		this.thumb_url = thumb_url;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public void setUrl(String url) {
		this.url = url;
	}
}
