/*
 * Holds the descriptive attributes of a media item: an air date plus arrays of actor, area,
 * director, genre and attendee entries. Each array has a getter that returns one display string
 * instead of the array. The string joins each element's getName() with single spaces. Only
 * toString reads the arrays directly. A missing value comes back as the literal text "null" rather
 * than a null reference, so callers can concatenate the results without checks.
 */
package com.lenovo.pleiades.entity;

import java.io.Serializable;
import java.util.Arrays;

public class Attributes implements Serializable {

	private static final long serialVersionUID = 1L;

	private String air_date;
	private Actor[] actor;
	private Area[] area;
	private Director[] director;
	private Genre[] genre;
	private Attendee[] attendee;

	public Attributes() {

	}

	public Attributes(String air_date, Actor[] actor, Area[] area,
			Director[] director, Genre[] genre, Attendee[] attendee) {
		super();
		this.air_date = air_date;
		this.actor = actor;
		this.area = area;
		this.director = director;
		this.genre = genre;
		this.attendee = attendee;
	}

	/**
	 * Joins the names with a space after each one, then cuts at the last space: names "A" and "B"
	 * build "A B " and return "A B". An empty array appends nothing, so lastIndexOf gives -1 and
	 * the result is the empty string, not "null".
	 */
	public String getAttendee() {
		String attendeeStr;
		if (attendee != null) {
			StringBuilder sb = new StringBuilder();
			for (int i = 0; i < attendee.length; i++) {
				sb.append(attendee[i].getName());
				sb.append(" ");
			}
			attendeeStr = sb.toString();
			// drop the trailing separator, if any names were appended
			int end = attendeeStr.lastIndexOf(" ");
			if (end >= 0) {
				attendeeStr = attendeeStr.substring(0, end);
			}
		} else {
			attendeeStr = "null";
		}
		return attendeeStr;
	}

	public void setAttendee(Attendee[] attendee) {
		this.attendee = attendee;
	}

	public String getActor() {
		String actorStr;
		if (actor != null) {
			StringBuilder sb = new StringBuilder();
			for (int i = 0; i < actor.length; i++) {
				sb.append(actor[i].getName());
				sb.append(" ");
			}
			actorStr = sb.toString();
			// The loop always ends with a space, so when the array had elements this finds exactly
			// that trailing separator, even if a name contains spaces.
			int end = actorStr.lastIndexOf(" ");
			if (end >= 0) {
				actorStr = actorStr.substring(0, end);
			}
		} else {
			actorStr = "null";
		}
		return actorStr;
	}

	public void setActor(Actor[] actor) {
		this.actor = actor;
	}

	public String getAir_date() {
		// Falls back to the text "null", matching the missing-value form the array getters use.
		return air_date != null ? air_date : "null";
	}

	public void setAir_date(String air_date) {
		this.air_date = air_date;
	}

	public String getArea() {
		String areaStr;
		if (area != null) {
			StringBuilder sb = new StringBuilder();
			for (int i = 0; i < area.length; i++) {
				sb.append(area[i].getName());
				sb.append(" ");
			}
			areaStr = sb.toString();
			int end = areaStr.lastIndexOf(" ");
			if (end >= 0) {
				areaStr = areaStr.substring(0, end);
			}
		} else {
			areaStr = "null";
		}
		return areaStr;
	}

	public void setArea(Area[] area) {
		this.area = area;
	}

	public String getDirector() {
		String directorStr;
		if (director != null) {
			StringBuilder sb = new StringBuilder();
			for (int i = 0; i < director.length; i++) {
				sb.append(director[i].getName());
				sb.append(" ");
			}
			directorStr = sb.toString();
			int end = directorStr.lastIndexOf(" ");
			if (end >= 0) {
				directorStr = directorStr.substring(0, end);
			}
		} else {
			directorStr = "null";
		}

		return directorStr;
	}

	public void setDirector(Director[] director) {
		this.director = director;
	}

	public String getGenre() {
		String genreStr;
		if (genre != null) {
			StringBuilder sb = new StringBuilder();
			for (int i = 0; i < genre.length; i++) {
				sb.append(genre[i].getName());
				sb.append(" ");
			}
			genreStr = sb.toString();
			int end = genreStr.lastIndexOf(" ");
			if (end >= 0) {
				genreStr = genreStr.substring(0, end);
			}
		} else {
			genreStr = "null";
		}

		return genreStr;
	}

	public void setGenre(Genre[] genre) {
		this.genre = genre;
	}

	@Override
	public String toString() {
		// Unlike the getters, this prints each element's own toString through Arrays.toString, and
		// a null array appears as "null".
		return "Attributes [air_date=" + air_date + ", actor="
				+ Arrays.toString(actor) + ", area=" + Arrays.toString(area)
				+ ", director=" + Arrays.toString(director) + ", genre="
				+ Arrays.toString(genre) + ", attendee="
				+ Arrays.toString(attendee) + "]";
	}

}
