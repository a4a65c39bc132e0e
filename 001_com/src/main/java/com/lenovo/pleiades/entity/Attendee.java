package com.lenovo.pleiades.entity;

/**
 * A guest (attendee) of a media item, read from an [id, name] pair.
 */
public class Attendee extends NamedEntry {

	private static final long serialVersionUID = 1L;
}
