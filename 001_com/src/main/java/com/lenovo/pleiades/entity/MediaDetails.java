/*
 * Holds the full detail record of one media item. It combines identifiers, text, image URLs,
 * rating numbers and boolean flags with nested Attributes, Clip, Expense and Subitem objects.
 * Every getter and setter passes its value through unchanged; the formatting of names is left to
 * Attributes. Dates and scores stay as the strings they were given and are never parsed. The class
 * is Serializable, so the nested types must be serializable too for a whole record to be written.
 */
package com.lenovo.pleiades.entity;

import java.io.Serializable;
import java.util.Arrays;

public class MediaDetails implements Serializable {

	private static final long serialVersionUID = 1L;

	private String adlet_url;
	/**
	 * Reading names from here gives space-joined strings, or "null" when a list is absent, because
	 * of how the Attributes getters format them.
	 */
	private Attributes attributes;
	/**
	 * Kept as a String while the rating fields below are ints, so a caller comparing scores has to
	 * convert it first.
	 */
	private String bean_score;
	private String caption;
	private Clip clip;
	private String content_model;
	private int counting_count;
	private String description;
	private int episode;
	private Expense expense;
	private String focus;
	private boolean is_3d;
	private boolean is_complex;
	/**
	 * A separate identifier from pk. Both are plain ints that no code here relates to each other.
	 */
	private int item_pk;
	private boolean live_video;
	private String logo;
	private String logo_3d;
	private int pk;
	/**
	 * Stored and returned as the same array reference, with no copy on either side.
	 */
	private String[] points;
	private String poster_url;
	private String publish_date;
	private int quality;
	private int rated;
	/**
	 * An int, so an average with a fractional part cannot be held here without rounding.
	 */
	private int rating_average;
	private int rating_count;
	private Subitem[] subitems;
	private String thumb_url;
	private String title;
	private String vendor;

	/**
	 * Leaves every reference field null, every int 0 and every boolean false, so callers must not
	 * assume nested objects exist.
	 */
	public MediaDetails() {

	}

	/**
	 * Takes its 29 arguments in field declaration order. Several neighbouring parameters share a
	 * type (String, int or boolean), so swapping two of them still compiles and silently stores
	 * values in the wrong fields.
	 */
	public MediaDetails(String adlet_url, Attributes attributes,
			String bean_score, String caption, Clip clip, String content_model,
			int counting_count, String description, int episode,
			Expense expense, String focus, boolean is_3d, boolean is_complex,
			int item_pk, boolean live_video, String logo, String logo_3d,
			int pk, String[] points, String poster_url, String publish_date,
			int quality, int rated, int rating_average, int rating_count,
			Subitem[] subitems, String thumb_url, String title, String vendor) {
		super();
		this.adlet_url = adlet_url;
		this.attributes = attributes;
		this.bean_score = bean_score;
		this.caption = caption;
		this.clip = clip;
		this.content_model = content_model;
		this.counting_count = counting_count;
		this.description = description;
		this.episode = episode;
		this.expense = expense;
		this.focus = focus;
		this.is_3d = is_3d;
		this.is_complex = is_complex;
		this.item_pk = item_pk;
		this.live_video = live_video;
		this.logo = logo;
		this.logo_3d = logo_3d;
		this.pk = pk;
		this.points = points;
		this.poster_url = poster_url;
		this.publish_date = publish_date;
		this.quality = quality;
		this.rated = rated;
		this.rating_average = rating_average;
		this.rating_count = rating_count;
		this.subitems = subitems;
		this.thumb_url = thumb_url;
		this.title = title;
		this.vendor = vendor;
	}

	public String getAdlet_url() {
		return adlet_url;
	}

	public void setAdlet_url(String adlet_url) {
		this.adlet_url = adlet_url;
	}

	public Attributes getAttributes() {
		return attributes;
	}

	public void setAttributes(Attributes attributes) {
		this.attributes = attributes;
	}

	public String getBean_score() {
		return bean_score;
	}

	public void setBean_score(String bean_score) {
		this.bean_score = bean_score;
	}

	public String getCaption() {
		return caption;
	}

	public void setCaption(String caption) {
		this.caption = caption;
	}

	public Clip getClip() {
		return clip;
	}

	public void setClip(Clip clip) {
		this.clip = clip;
	}

	public String getContent_model() {
		return content_model;
	}

	public void setContent_model(String content_model) {
		this.content_model = content_model;
	}

	public int getCounting_count() {
		return counting_count;
	}

	public void setCounting_count(int counting_count) {
		this.counting_count = counting_count;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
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

	public String getFocus() {
		return focus;
	}

	public void setFocus(String focus) {
		this.focus = focus;
	}

	/**
	 * Named so that bean-style introspection sees a boolean property called is_3d. isIs_complex
	 * and isLive_video follow the same pattern.
	 */
	public boolean isIs_3d() {
		return is_3d;
	}

	public void setIs_3d(boolean is_3d) {
		this.is_3d = is_3d;
	}

	public boolean isIs_complex() {
		return is_complex;
	}

	public void setIs_complex(boolean is_complex) {
		this.is_complex = is_complex;
	}

	public int getItem_pk() {
		return item_pk;
	}

	public void setItem_pk(int item_pk) {
		this.item_pk = item_pk;
	}

	public boolean isLive_video() {
		return live_video;
	}

	public void setLive_video(boolean live_video) {
		this.live_video = live_video;
	}

	public String getLogo() {
		return logo;
	}

	public void setLogo(String logo) {
		this.logo = logo;
	}

	public String getLogo_3d() {
		return logo_3d;
	}

	public void setLogo_3d(String logo_3d) {
		this.logo_3d = logo_3d;
	}

	public int getPk() {
		return pk;
	}

	public void setPk(int pk) {
		this.pk = pk;
	}

	public String[] getPoints() {
		return points;
	}

	public void setPoints(String[] points) {
		this.points = points;
	}

	public String getPoster_url() {
		return poster_url;
	}

	public void setPoster_url(String poster_url) {
		this.poster_url = poster_url;
	}

	public String getPublish_date() {
		return publish_date;
	}

	public void setPublish_date(String publish_date) {
		this.publish_date = publish_date;
	}

	public int getQuality() {
		return quality;
	}

	public void setQuality(int quality) {
		this.quality = quality;
	}

	public int getRated() {
		return rated;
	}

	public void setRated(int rated) {
		this.rated = rated;
	}

	public int getRating_average() {
		return rating_average;
	}

	public void setRating_average(int rating_average) {
		this.rating_average = rating_average;
	}

	public int getRating_count() {
		return rating_count;
	}

	public void setRating_count(int rating_count) {
		this.rating_count = rating_count;
	}

	/**
	 * Returns the live array, so replacing an element through it changes this record too.
	 */
	public Subitem[] getSubitems() {
		return subitems;
	}

	public void setSubitems(Subitem[] subitems) {
		this.subitems = subitems;
	}

	public String getThumb_url() {
		return thumb_url;
	}

	public void setThumb_url(String thumb_url) {
		this.thumb_url = thumb_url;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getVendor() {
		return vendor;
	}

	public void setVendor(String vendor) {
		this.vendor = vendor;
	}

	@Override
	public String toString() {
		// Nested attributes, clip and expense print through their own toString. The points and
		// subitems arrays go through Arrays.toString, so a null array shows as "null" and does not
		// throw.
		return "MediaDetails [adlet_url=" + adlet_url + ", attributes="
				+ attributes + ", bean_score=" + bean_score + ", caption="
				+ caption + ", clip=" + clip + ", content_model="
				+ content_model + ", counting_count=" + counting_count
				+ ", description=" + description + ", episode=" + episode
				+ ", expense=" + expense + ", focus=" + focus + ", is_3d="
				+ is_3d + ", is_complex=" + is_complex + ", item_pk="
				+ item_pk + ", live_video=" + live_video + ", logo=" + logo
				+ ", logo_3d=" + logo_3d + ", pk=" + pk + ", points="
				+ Arrays.toString(points) + ", poster_url=" + poster_url
				+ ", publish_date=" + publish_date + ", quality=" + quality
				+ ", rated=" + rated + ", rating_average=" + rating_average
				+ ", rating_count=" + rating_count + ", subitems="
				+ Arrays.toString(subitems) + ", thumb_url=" + thumb_url
				+ ", title=" + title + ", vendor=" + vendor + "]";
	}

}
