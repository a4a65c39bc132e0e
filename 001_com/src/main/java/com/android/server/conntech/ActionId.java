/*
 * Integer action ids for each command module. The values are reused across groups: 0 is
 * CMD_UNKNOWN, DTV_GET_PROGRAMME_ID, VOD_COMMAND_GETPOSITION, UPDATE_GET_VERSION and
 * VOLUME_CMD_GET_VOLUME. An id therefore only has meaning together with a module id. Every value
 * fits in the low seven bits, which ConnTechCommand.getParserActionId keeps, while response
 * commands set bit 0x80.
 */
package com.android.server.conntech;

/**
 * Interface fields are implicitly public static final, so the constants written without public are
 * public too.
 */
public interface ActionId {
    final static int CMD_UNKNOWN = 0;

    /* DTV actionId */
    public final static int DTV_GET_PROGRAMME_ID = 0;
    
    /* Client state actionId*/
    public final static int CLIENT_DATA_STATE = 1;
    /**
     * These equal ClientStateCommand.STATE_DATA and STATE_CONTROLLER.
     */
    public final static int CLIENT_CONTROL_STATE = 2;
    
    /* Tv state actionId*/
    final static int TV_STATE_REQUEST = 0x02;
    final static int TV_STATE_NOTIFY = 0x03;
    final static int TV_STATE_VOD_CONTENT_CHANGED_NOTIFY = 0x04;
    final static int TV_STATE_APP_CHANGED_NOTIFY = 0x05;
    
    /* Vod command actionId*/
    final static int VOD_COMMAND_GETPOSITION = 0x00;
    final static int VOD_COMMAND_SETPOSITION = 0x02;
    final static int VOD_COMMAND_RESUME_PLAY = 0x03;
    final static int VOD_COMMAND_PAUSE_PLAY = 0x04;
    final static int VOD_COMMAND_FORWARD = 0x05;
    final static int VOD_COMMAND_BACKWARD = 0x06;
    final static int VOD_COMMAND_GETMETADATA = 0x07;
    final static int VOD_COMMAND_PLAY_SPECIFIC_VOD = 0x08;
    
    /*input actionId*/
    final static int KEYEVENT = 0x01;
    final static int TOUCHEVENT = 0x02;
    final static int MOUSEEVENT = 0x03;

    // Update actionId
    public final static int UPDATE_GET_VERSION = 0x00;
    public final static int UPDATE_PREPARE_UPDATE = 0x01;
    
    // Volume control
    public final static int VOLUME_CMD_GET_VOLUME = 0x00;
    public final static int VOLUME_CMD_SET_VOLUME = 0x01;
    public final static int VOLUME_CMD_VOLUME_UP = 0x02;
    public final static int VOLUME_CMD_VOLUME_DOWN = 0x03;
    public final static int VOLUME_CMD_VOLUME_MUTE = 0x04;
    
    // common
    public final static int COMMON_GET_ACCOUNT_INFO = 0x01;
}
