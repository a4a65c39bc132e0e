/*
 * Result codes in two ranges. Connection results count up from 0, and command results count up
 * from 0x01000000. In each range the first value is the success code and the rest are failures.
 */
package com.android.server.conntech;

public class ErrorCode {

    private static final int CONNECT_TV = 0;
    private static final int SEND_COMMAND = 1;

    /**
     * Each code is CONNECT_TV + n, so the values run from 0 for success to 7 for a user
     * disconnect.
     */
    public static final int ERROR_CONNECT_SUCCESS = CONNECT_TV;
    public static final int ERROR_CONNECT_EXCEPTION = CONNECT_TV + 1;
    public static final int ERROR_CONNECT_TV_OCCUPIED = CONNECT_TV + 2;
    public static final int ERROR_CONNECT_TIMEOUT = CONNECT_TV + 3;
    public static final int ERROR_WIFI_CLOSE = CONNECT_TV + 4;
    public static final int ERROR_CONNECT_TV_NO__ID = CONNECT_TV + 5;
    public static final int ERROR_CONNECT_TEMP_LOST = CONNECT_TV + 6;
    public static final int ERROR_CONNECT_USER_DISCONNECT = CONNECT_TV + 7;

    /**
     * The 0x01 in the high byte keeps this range apart from the connection codes, whose values
     * stay below 8.
     */
    public static final int ERROR_CREATE_SUCCESS = 0x01000000;
    public static final int ERROR_UNKNOWN = 0x01000001;
    public static final int ERROR_RESPONSE_TIMEOUT = 0x01000002;
    public static final int ERROR_DATA_CHECK_FAIL = 0x01000003;
    public static final int ERROR_NETWORK_DATA_TRANSFER_ERROR = 0x01000004;
    public static final int ERROR_AIDL_SERVICE_DISCONNECTED = 0x01000005;
    public static final int ERROR_RESPONSE_DATA_PARSRE_FAIL = 0x01000006;
    public static final int ERROR_SERVICE_BIND_FAIL = 0x01000007;
    public static final int ERROR_REGISTER_CALLBACK_FAIL = 0x01000008;

}
