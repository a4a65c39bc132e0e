/*
 * Integer codes 1 to 8 tagging content, app, TV-state, input-method, connection, service-binding
 * and remote-control events; no two share a value, so the number alone identifies the event.
 */
package com.lenovo.pleiades.util;

public class MessageCode {
	public final static int MSG_VOD_CONTENT_CHANGED  = 1;
	public final static int MSG_APPCHANGED           = 2;
	public final static int MSG_TVSTATE_CHANGED      = 3;
	
	public final static int MSG_IME_STOP_INPUT       = 4;
	public final static int MSG_IME_START_INPUT      = 5;
	
	public final static int MSG_CONN_STATE_CHANGED   = 6;
	public final static int MSG_SERVICE_BOUND        = 7;
	
	public final static int MSG_START_REMOTECTRL		= 8;
}
