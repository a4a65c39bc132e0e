package com.lenovo.pleiades.entity;

/**
 * An actor of a media item, read from an [id, name] pair.
 */
public class Actor extends NamedEntry {

	private static final long serialVersionUID = 1L;
}
