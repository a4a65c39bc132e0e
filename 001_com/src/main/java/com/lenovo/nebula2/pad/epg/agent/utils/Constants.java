package com.lenovo.nebula2.pad.epg.agent.utils;

/**
 * Settings of the EPG agent.
 */
public final class Constants {

	/**
	 * Base address of the EPG server. initIp points it at the address that the device's
	 * provider names; until then this default host is used.
	 */
	public static String DOMAIN = "http://epg-api.example/ics/1.0/outer";

	/** User agents of the GET and POST clients. */
	public static final String GETCLIENT = "EpgGetAgent";
	public static final String POSTCLIENT = "EpgPostAgent";

	/** Connect and read timeouts of each request, in milliseconds. */
	public static final int CONN_TIMEOUT = 10 * 1000;
	public static final int SOCKET_TIMEOUT = 10 * 1000;

	private Constants() {
	}
}
