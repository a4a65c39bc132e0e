package com.lenovo.pleiades.entity;

/**
 * The area (region) a media item comes from, read from an [id, name] pair.
 */
public class Area extends NamedEntry {

	private static final long serialVersionUID = 1L;
}
