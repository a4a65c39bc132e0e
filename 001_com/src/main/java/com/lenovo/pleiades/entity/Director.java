package com.lenovo.pleiades.entity;

/**
 * A director of a media item, read from an [id, name] pair.
 */
public class Director extends NamedEntry {

	private static final long serialVersionUID = 1L;
}
