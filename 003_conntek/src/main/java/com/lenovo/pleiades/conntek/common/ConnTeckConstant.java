/*
 * Shared numeric and string constants for the connection service: Handler message codes, call IDs,
 * send-buffer flags and priorities, connection states, the UDP discovery protocol strings,
 * broadcast actions, timeouts, error and callback codes, and the two fixed ports. The discovery
 * code compares the protocol strings with equals, so they must match what the TV sends character
 * for character.
 */
package com.lenovo.pleiades.conntek.common;

public class ConnTeckConstant {
	
    public final static int ONE_SECOND = 1000;
	/** process message */
	public final static int MSG_Connect = 0;
	public final static int MSG_ConnException = 1;
	public final static int MSG_Disconnect = 2;
	public final static int MSG_Connect_Success = 3;
	public final static int MSG_Connect_Fail = 4;
	/**
	 * The discovery receive thread posts this code when a TV sends an online announcement. It
	 * posts MSG_Connect_TV_Found when a WAIT4U reply comes from the expected TV's address.
	 */
	public final static int MSG_TvOnline = 5;
	public final static int MSG_Connect_TV_Found = 6;
	public final static int MSG_Connect_TV_Not_Found = 7;

	/** message call ID */
	public final static int CALLID_DISCONNECT = 1;
	public final static int CALLID_HEARTBEAT = 2;
	public final static int CALLID_NOTIFICATION = 3;
	public final static int CALLID_STATECHANGE = 4;
	public final static int CALLID_CLEAR_BUFFER = 5;
	public final static int CALLID_NORMALSTART = 10;

	/** send buffer manage config */
	public final static int MAX_SEND_BUFFER = 300;
	public final static byte FLAG_CLEAN = 0x01;
	public final static byte FLAG_NO_CALLBACK = 0x02;
	public final static byte FLAG_NORMAL = 0x03;

	/** send datahead priority */
	public final static int DATA_HEADER_PRIORITY1 = 0x01;
	public final static int DATA_HEADER_PRIORITY2 = 0x02;
	public final static int DATA_HEADER_PRIORITY3 = 0x03;
	public final static int DATA_HEADER_PRIORITY4 = 0x04;
	public final static int DATA_HEADER_PRIORITY5 = 0x05;
	public final static int DATA_HEADER_PRIORITY6 = 0x06;

	/** connection task */
	public static final int State_Connected = 1;

    public static final int State_ReConnecting = 3;

	/** udp message string constant value */
	public final static String MSGTYPE_IDENTIFICATION_HEAD = "LENOVO";
	/**
	 * Each discovery datagram is MSGTYPE_IDENTIFICATION_HEAD followed directly by a JSON object
	 * whose TYPE holds one of these strings. The receiver drops any packet that does not start
	 * with the head.
	 */
	public final static String MSGTYPE_SEARCH_TV_REQUEST = "REQUEST";
	public final static String MSGTYPE_SEARCH_TV_RESPONSE = "RESPONSE";
	/**
	 * Used with its spelling as it stands: the receiver matches it with equals, so the TV must
	 * send exactly this text.
	 */
	public final static String MSGTYPE_SEARCH_TV_ONLINE_ADVERTISEMEMT = "ONLINE_ADVERTISEMEMT";
	public final static String MSGTYPE_CONNECT_TV_REQUEST = "CONNECT_REQUEST";
	public final static String MSGTYPE_CONNECT_TV_RESPONSE = "CONNECT_RESPONSE";
	public final static String MSGTYPE_USER_INPUT_IP_CONNECT_TV_REQUEST = "USER_CONNECT_REQUEST";
	public final static String MSGTYPE_USER_INPUT_IP_CONNECT_TV_RESPONSE = "USER_CONNECT_RESPONSE";
	/**
	 * Written into the VERSION field of every search request the pad sends.
	 */
	public final static String MSG_VERSION_CODE = "1.0";
	public final static String MSG_PRIORITY_NORMAL = "NORMAL";
	/**
	 * A reply with this priority skips scan collection. It is acted on only when it comes from the
	 * IP of the state machine's expected TV.
	 */
	public final static String MSG_PRIORITY_WAIT4U = "WAIT4U";

	/** service action manage constant */
	public final static String BROADCAST_SERVICE_CREATE = "com.lenovo.pleiades.conntek.pad.service_create";
	public static final String BROADCAST_SERVICE_DESTROY = "com.lenovo.pleiades.conntek.pad.service_destroy";
	public final static String SERVICE_ACTION = "com.lenovo.pleiades.conntek.pad";

    /** callback */
    public static final int WAITTASK_CONNECT_TIMEOUT = 10000;

    /** tcp manage constant */
    public static final int HEARTBEAT_SEND_INTERVAL_TIME = 3;
    public static final int HEARTBEAT_RECEIVE_INTERVAL_TIME = 6;
    public static final int RECONNETING_LIMIT = 3;
    public static final int TCP_RECONNECT_TIME_OUT = 3000;

    /**
     * Size in bytes of the discovery receive buffer. DatagramSocket discards any part of a longer
     * datagram beyond this size, and the cut JSON then fails to parse and is skipped.
     */
    public static final int SCANMESSAGE_MAX_LENGTH = 1024;

    // aidl error
    public static final int Callback_CHECKCODE_ERROR = 33;

    // service error code
    public static final int ERROR_DATA_CHECK_FAIL = 0x01000003;
    public static final int ERROR_AIDL_SERVICE_DISCONNECTED = 0x01000005;
    public static final int ERROR_UNKNOWN = 0x01000001;
    public static final int ERROR_NO_RETRUN_ID = 5;
	public static final int ERROR_CONNECT_DISCONNECT = 6;
	/**
	 * Also passed to onScanTvFailed when a scan ends with an empty device list.
	 */
	public static final int ERROR_CONNECT_TIMEOUT = 3;
	public static final int ERROR_CONNECT_TV_OCCUPIED = 2;
	public static final int ERROR_CONNECT_LOST = 1;
	public static final int ERROR_CONNECT_SUCCESS = 0;
	public static final int ERROR_RESPONSE_TIMEOUT = 0x01000002;
	public static final int ERROR_NETWORK_DATA_TRANSFER_ERROR = 0x01000004;
	public static final int ERROR_RESPONSE_DATA_PARSRE_FAIL = 0x01000006;


    // service status
	private static final int CONNECT_TV = 0;
	private static final int SEND_COMMAND = 1;
	public static final int State_idle = 0;
	public static final int State_Connecting = 2;
	public static final int State_Waiting = 4;
	public static final int State_FoundTV = 5;


	public static final int FOUND_TV_TIME_OUT = 5000;

	public static final int SUB_PACKAGE_SIZE = 1400;

    //JUDGE IF LISTENER CALLBACK
    public static final int Callback_onRecvData = 17;
    public static final int Callback_onRecvFile = 18;
    public static final int Callback_onError = 19;

    /**
     * Both the port that search requests are sent to and the local port the discovery receive
     * thread binds, so the pad listens on the same port it queries.
     */
    public static final int SEARCH_SERVER_PORT = 5000;
    public static final int TCP_SERVER_PORT = 30000;

}
