/*
 * Plain Serializable holder of one listed video. Every field has a setter, and only the fields
 * that screens read also have getters. The field names use underscores, and the accessors keep
 * them, as in getItem_pk. pk and item_pk are separate numbers; the related-videos grid opens and
 * flings entries by item_pk.
 */
package com.lenovo.pleiades.entity;

import java.io.Serializable;

/**
 * One entry of a media list page (MediaContainer), filled by Media from the list JSON.
 * Unset references stay null and unset numbers 0 or false.
 */
public class MediaContent implements Serializable {

	/**
	 * Kept fixed, so serialized copies stay readable after fields are added or removed; a field
	 * missing from the stream comes back as null, 0 or false.
	 */
	private static final long serialVersionUID = 1L;

	private String image;
	private String focus;
	private String bean_score;
	/**
	 * Sent as the fling's content model when episode is 0; with a positive episode the fling sends
	 * "subitem" instead.
	 */
	private String content_model;
	private int quality;
	private int rated;
	private String title;
	/**
	 * The image URL that the related-videos grid downloads into each poster.
	 */
	private String adlet_url;
	private String poster_url;
	private int pk;
	private String item_url;
	private Attributes attributes;
	/**
	 * A positive value marks the entry as a series when it is flung.
	 */
	private int episode;
	/**
	 * null for free content; a non-null Expense marks the item as paid.
	 */
	private Expense expense;
	private String thumb_url;
	private boolean live_video;
	private String url;
	private String caption;
	private String publish_date;
	private boolean is_complex;
	private int position;
	/**
	 * The id that the detail page is opened with and that a fling sends as its media id; it is not
	 * the same as pk.
	 */
	private int item_pk;
	private String model_name;

	public void setImage(String image) {
		this.image = image;
	}

	public void setFocus(String focus) {
		this.focus = focus;
	}

	public String getBean_score() {
		return bean_score;
	}

	public void setBean_score(String bean_score) {
		this.bean_score = bean_score;
	}

	public String getContent_model() {
		return content_model;
	}

	public void setContent_model(String content_model) {
		this.content_model = content_model;
	}

	public void setQuality(int quality) {
		this.quality = quality;
	}

	public void setRated(int rated) {
		this.rated = rated;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getAdlet_url() {
		return adlet_url;
	}

	public void setAdlet_url(String adlet_url) {
		this.adlet_url = adlet_url;
	}

	public void setPoster_url(String poster_url) {
		this.poster_url = poster_url;
	}

	public void setPk(int pk) {
		this.pk = pk;
	}

	public void setItem_url(String item_url) {
		this.item_url = item_url;
	}

	public void setAttributes(Attributes attributes) {
		this.attributes = attributes;
	}

	public int getEpisode() {
		return episode;
	}

	public void setEpisode(int episode) {
		this.episode = episode;
	}

	public Expense getExpense() {
		return expense;
	}

	public void setExpense(Expense expense) {
		this.expense = expense;
	}

	public void setThumb_url(String thumb_url) {
		this.thumb_url = thumb_url;
	}

	public void setLive_video(boolean live_video) {
		this.live_video = live_video;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public void setCaption(String caption) {
		this.caption = caption;
	}

	public void setPublish_date(String publish_date) {
		this.publish_date = publish_date;
	}

	public void setIs_complex(boolean is_complex) {
		this.is_complex = is_complex;
	}

	public void setPosition(int position) {
		this.position = position;
	}

	public int getItem_pk() {
		return item_pk;
	}

	public void setItem_pk(int item_pk) {
		this.item_pk = item_pk;
	}

	public void setModel_name(String model_name) {
		this.model_name = model_name;
	}
}
