/*
 * Holds one play-history row as a plain mutable bean. Each field mirrors a column of the ITEMS
 * table. ItemUtils fills it column by column through the setters when reading, and reads it
 * through the getters when inserting or updating. It carries no _id, so ItemUtils.update takes the
 * row key as a separate argument, which isExist can supply. No setter checks its value.
 */
package com.lenovo.pleiades.db;

/**
 * 数据库实体类
 * 
 */
public class Items {
	/**
	 * ItemUtils.delete and isExist match on this value through the MediaId column.
	 */
	private int            mediaId;
	private String         mediaTitle;
	private String         contentModel;
	private String         posterUrl;
	private String         contentUrl;
	private int            currentIndex;
	private int            exitStatus;
	private int            startPosition;
	private int            episode;
	/**
	 * Stored in the TEXT column AddTime. The ItemUtils time-window queries and deleteFirstRecord
	 * compare it as a string, so its format decides how rows sort and which window they fall in.
	 */
	private String         addTime;
	private String         price;
	/**
	 * Persisted in the column named LogoUrl.
	 */
	private String         logo;
	
	/**
	 * Leaves ints at 0 and Strings null; ItemUtils.listOne returns such an object when no row
	 * matches.
	 */
	public Items() {
		
	}
	
	/**
	 * The argument order differs from the table's column order, so callers passing arguments by
	 * position must follow this signature.
	 */
	public Items(int mediaId, String mediaTitle, String contentModel, 
			String posterUrl, String contentUrl, int currentIndex, int exitStatus, 
			int startPosition, int episode, String addTime, String price, String logo){
		super();
		this.mediaId      = mediaId;
		this.mediaTitle   = mediaTitle;
		this.contentModel = contentModel;
		this.posterUrl    = posterUrl;
		this.contentUrl   = contentUrl;
		this.currentIndex = currentIndex;
		this.exitStatus   = exitStatus;
		this.startPosition= startPosition;
		this.episode      = episode;
		this.addTime      = addTime;
		this.price        = price;
		this.logo         = logo;
	}
	
	public String getLogo() {
		return logo;
	}

	public void setLogo(String logo) {
		this.logo = logo;
	}
	
	public int getMediaId() {
		return mediaId;
	}




	public void setMediaId(int mediaId) {
		this.mediaId = mediaId;
	}




	public String getMediaTitle() {
		return mediaTitle;
	}




	public void setMediaTitle(String mediaTitle) {
		this.mediaTitle = mediaTitle;
	}




	public String getContentModel() {
		return contentModel;
	}




	public void setContentModel(String contentModel) {
		this.contentModel = contentModel;
	}




	public String getPosterUrl() {
		return posterUrl;
	}




	public void setPosterUrl(String posterUrl) {
		this.posterUrl = posterUrl;
	}




	public String getContentUrl() {
		return contentUrl;
	}




	public void setContentUrl(String contentUrl) {
		this.contentUrl = contentUrl;
	}




	public int getCurrentIndex() {
		return currentIndex;
	}




	public void setCurrentIndex(int currentIndex) {
		this.currentIndex = currentIndex;
	}




	public int getExitStatus() {
		return exitStatus;
	}




	public void setExitStatus(int exitStatus) {
		this.exitStatus = exitStatus;
	}




	public int getStartPosition() {
		return startPosition;
	}




	public void setStartPosition(int startPosition) {
		this.startPosition = startPosition;
	}




	public int getEpisode() {
		return episode;
	}




	public void setEpisode(int episode) {
		this.episode = episode;
	}




	public String getAddTime() {
		return addTime;
	}




	public void setAddTime(String addTime) {
		this.addTime = addTime;
	}




	public String getPrice() {
		return price;
	}




	public void setPrice(String price) {
		this.price = price;
	}




	@Override
	public String toString() {
		return "Items [mediaId=" + mediaId + ", mediaTitle=" + mediaTitle
				+ ", contentModel=" + contentModel + ", posterUrl=" + posterUrl
				+ ", contentUrl=" + contentUrl + ", currentIndex="
				+ currentIndex + ", exitStatus=" + exitStatus
				+ ", startPosition=" + startPosition + ", episode=" + episode
				+ ", addTime=" + addTime + ", price=" + price + ", logo=" + logo
				+ "]";
	}

	
	
}
