/*
 * Stand-in for the play-address bean of the video SDK the apps were built with (not served by
 * any registry): the stream addresses of one clip, one per quality, null where the clip has
 * none. Filled by the AccessProxy stand-in.
 */
package com.ismartv.bean;

public class ClipInfo {

	private final String low;
	private final String normal;
	private final String medium;
	private final String high;
	private final String ultra;

	public ClipInfo(String low, String normal, String medium, String high, String ultra) {
		this.low = low;
		this.normal = normal;
		this.medium = medium;
		this.high = high;
		this.ultra = ultra;
	}

	public String getLow() {
		return low;
	}

	public String getNormal() {
		return normal;
	}

	public String getMedium() {
		return medium;
	}

	public String getHigh() {
		return high;
	}

	public String getUltra() {
		return ultra;
	}
}
