/*
 * Groups four values into a mutable holder with plain accessors: a media id, content-model text, a
 * current index and a start position. Unlike the other entity classes here it is not Serializable,
 * so it cannot pass through Java object serialization as written.
 */
package com.lenovo.pleiades.entity;

public class FlingItems {

	private int mediaId;
	private String contentModel;
	private int currentIndex;
	private int startPosition;

	/**
	 * Leaves the three ints at 0 and contentModel null until the setters run.
	 */
	public FlingItems() {

	}

	public FlingItems(int mediaId, String contentModel, int currentIndex,
			int startPosition) {
		super();
		this.mediaId = mediaId;
		this.contentModel = contentModel;
		this.currentIndex = currentIndex;
		this.startPosition = startPosition;
	}

	public int getMediaId() {
		return mediaId;
	}

	public void setMediaId(int mediaId) {
		this.mediaId = mediaId;
	}

	public String getContentModel() {
		return contentModel;
	}

	public void setContentModel(String contentModel) {
		this.contentModel = contentModel;
	}

	public int getCurrentIndex() {
		return currentIndex;
	}

	public void setCurrentIndex(int currentIndex) {
		this.currentIndex = currentIndex;
	}

	public int getStartPosition() {
		return startPosition;
	}

	public void setStartPosition(int startPosition) {
		this.startPosition = startPosition;
	}

	@Override
	public String toString() {
		return "FlingItems [mediaId=" + mediaId + ", contentModel="
				+ contentModel + ", currentIndex=" + currentIndex
				+ ", startPosition=" + startPosition + "]";
	}

}
