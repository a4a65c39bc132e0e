/*
 * Builds and parses the video-on-demand module's replies. Every reply begins with a success flag.
 * A position reply adds duration, position and state as three ints, a metadata reply adds a
 * VodMetaData, and the other actions add nothing. Factories fill the fields, writeDataToBytes
 * writes them in a fixed order, and createFromBytes reads them back in that order. The constructor
 * ORs the 0x80 bit into the action id, and parsing returns null for unknown ids or truncated data.
 */
package com.android.server.conntech;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

public class VodResponseCmd extends ConnTechCommand {
    
    private static final String TAG = "VodResponseCmd";

    private VodResponseCmd(int actionId) {
        super(ModuleId.COMMAND_VOD);
        // OR is idempotent, so an id from createFromBytes that already has the bit is unchanged:
        // 0x03 and 0x83 both become 0x83.
        mActionId = actionId | 0x80;
        
    }

    /**
     * Always true in replies built by the factories; only createFromBytes can set it, from the
     * first byte of a received reply.
     */
    private boolean isSuccess = true;
    
    /**
     * duration, position and vodState are filled only for position replies and stay 0 otherwise.
     */
    private int duration;
    
    private int position;
    
    private VodMetaData vodMetaData = null;
    
    private int vodState;
    
    public int getDuration() {
        return duration;
    }
    
    public int getPosition() {
        return position;
    }
    
    public int getVodState() {
        return vodState;
    }

    public static VodResponseCmd obtainGetPositionResponseCmd(int duration, int position, int vodState) {
        VodResponseCmd cmd = new VodResponseCmd(VOD_COMMAND_GETPOSITION);
        cmd.duration = duration;
        cmd.position = position;
        cmd.vodState = vodState;
        
        return cmd;
    }
    
    public static VodResponseCmd obtainSetPositionResponseCmd() {
        VodResponseCmd cmd = new VodResponseCmd(VOD_COMMAND_SETPOSITION);
        return cmd;
    }
 
    public static VodResponseCmd obtainResumePlayResponseCmd() {
        VodResponseCmd cmd = new VodResponseCmd(VOD_COMMAND_RESUME_PLAY);
        return cmd;
    }
 
    public static VodResponseCmd obtainPausePlayResponseCmd() {
        VodResponseCmd cmd = new VodResponseCmd(VOD_COMMAND_PAUSE_PLAY);
        return cmd;
    }
 
    public static VodResponseCmd obtainForwardResponsemd() {
        VodResponseCmd cmd = new VodResponseCmd(VOD_COMMAND_FORWARD);
        return cmd;
    }

    public static VodResponseCmd obtainBackwardResponseCmd() {
        VodResponseCmd cmd = new VodResponseCmd(VOD_COMMAND_BACKWARD);
        return cmd;
    }


    public  VodMetaData getVodMetaData() {
        return vodMetaData;
    }

    public static VodResponseCmd obtainGetMetaDataResponseCmd(VodMetaData vodMetaData) {
        VodResponseCmd cmd = new VodResponseCmd(VOD_COMMAND_GETMETADATA);
        cmd.vodMetaData = vodMetaData;
        // Returns null rather than a metadata reply without metadata, so every reply this factory
        // produces has a non-null vodMetaData.
        if (vodMetaData == null) {
            cmd = null;
        }
        return cmd;
    }

    public static VodResponseCmd obtainPlaySpecificVodCmd() {
        VodResponseCmd cmd = new VodResponseCmd(VOD_COMMAND_PLAY_SPECIFIC_VOD);
        return cmd;
    }

    @Override
    public byte[] writeDataToBytes() {
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        DataOutputStream dos = new DataOutputStream(baos);
        byte[] bytes = null;

        try {
            // The flag is written for every action, so a reply with no payload is a single byte
            // and a position reply is 1 + 3 × 4 = 13 bytes.
            dos.writeBoolean(isSuccess);
            int actionId = getParserActionId();
            switch (actionId) {
                case VOD_COMMAND_GETPOSITION:
                    dos.writeInt(duration);
                    dos.writeInt(position);
                    dos.writeInt(vodState);
                    break;
                case VOD_COMMAND_SETPOSITION:
                    break;
                case VOD_COMMAND_RESUME_PLAY:
                    break;
                case VOD_COMMAND_PAUSE_PLAY:
                    break;
                case VOD_COMMAND_FORWARD:
                    break;
                case VOD_COMMAND_BACKWARD:
                    break;
                    
                case VOD_COMMAND_GETMETADATA:
                    // Hands off to VodMetaData, which appends its fields to the same stream right
                    // after the flag.
                    vodMetaData.writeDataToBytes(dos);
                    break;
                    
                case VOD_COMMAND_PLAY_SPECIFIC_VOD:
                    break;
                default:
                    DMessage.Wprintf(TAG, "error actionId " + actionId);
                    break;
                    
            }

        } catch (IOException e) {
            DMessage.Wprintf(TAG, "error in writing data to bytes ");
            e.printStackTrace();
        }

        // This is collected after the catch, so an IOException leaves a partial message rather
        // than null.
        bytes = baos.toByteArray();
        try {
            dos.close();
            baos.close();
        } catch (IOException e) {
            DMessage.Wprintf(TAG, "error in close outputStream");
            e.printStackTrace();
        }

        return bytes;
    }

    public static VodResponseCmd createFromBytes(byte[] source, int moduleId, int actionId) {
        VodResponseCmd cmd = new VodResponseCmd(actionId);
        cmd.source = source;

        // Null or empty input skips both parsing and the id check. It returns a success reply with
        // zeroed fields and no metadata.
        if (source == null || source.length == 0) {
            return cmd;
        }

        ByteArrayInputStream bais = new ByteArrayInputStream(source);
        DataInputStream dis = new DataInputStream(bais);
        try {
            // The flag is read before the switch, matching writeDataToBytes. A one-byte reply for
            // an action with no payload parses fully here, while a position reply shorter than 13
            // bytes throws EOFException and becomes null.
            cmd.isSuccess = dis.readBoolean();
            switch (cmd.getParserActionId()) {
                case VOD_COMMAND_GETPOSITION:
                    cmd.duration = dis.readInt();
                    cmd.position = dis.readInt();
                    cmd.vodState = dis.readInt();
                    break;
                case VOD_COMMAND_SETPOSITION:
                   
                    break;
                case VOD_COMMAND_RESUME_PLAY:
                   
                    break;
                case VOD_COMMAND_PAUSE_PLAY:
                    break;
                case VOD_COMMAND_FORWARD:
                   
                    break;
                case VOD_COMMAND_BACKWARD:
                    break;
                case VOD_COMMAND_GETMETADATA:
                    cmd.vodMetaData = VodMetaData.createFromBytes(dis);
                    break;
                    
                case VOD_COMMAND_PLAY_SPECIFIC_VOD:
                    
                    break;
                    
                default:
                    DMessage.Eprintf(TAG, "actionId error " + actionId);
                    cmd = null;
                    break;
            }
        } catch (IOException e) {
            DMessage.Eprintf(TAG, "data parser fail ");
            e.printStackTrace();
            cmd = null;
        }
        try {
            dis.close();
            bais.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return cmd;
    }

    
    @Override
    public String toString() {
        String str = super.toString();
        // Unknown ids fall back to a text that shows the numeric id.
        String sub_str = "unknow VOD command mActionId :" + getParserActionId();
        switch (getParserActionId()) {
            case VOD_COMMAND_GETPOSITION:
                sub_str = "VOD_COMMAND_GETPOSITION";
                break;
            case VOD_COMMAND_SETPOSITION:
                sub_str = "VOD_COMMAND_SETPOSITION";
                break;
            case VOD_COMMAND_RESUME_PLAY:
                sub_str = "VOD_COMMAND_RESUME_PLAY";
                break;
            case VOD_COMMAND_PAUSE_PLAY:
                sub_str = "VOD_COMMAND_PAUSE_PLAY";
                break;
            case VOD_COMMAND_FORWARD:
                sub_str = "VOD_COMMAND_FORWARD";
                break;
            case VOD_COMMAND_BACKWARD:
                sub_str = "VOD_COMMAND_BACKWARD";
                break;
            case VOD_COMMAND_GETMETADATA:
                sub_str = "VOD_COMMAND_GETMETADATA";
                break;
            case VOD_COMMAND_PLAY_SPECIFIC_VOD:
                sub_str = "VOD_COMMAND_PLAY_SPECIFIC_VOD";
                break;
        
        }
        return str + ": " + sub_str;
    }

}
