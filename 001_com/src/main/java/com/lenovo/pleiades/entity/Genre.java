package com.lenovo.pleiades.entity;

/**
 * A genre of a media item, read from an [id, name] pair.
 */
public class Genre extends NamedEntry {

	private static final long serialVersionUID = 1L;
}
