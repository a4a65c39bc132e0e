package com.android.server.conntech;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

/**
 * VOD response under module 4. It holds a success flag, then the fields for the action. Only
 * actions 0 and 7 carry data.
 */
public class VodResponseCmd extends ConnTechCommand {
    
    private static final String TAG = "VodResponseCmd";

    private VodResponseCmd(int actionId) {
        super(ModuleId.COMMAND_VOD);
        // Response ids have 0x80 set, so request 7 becomes 0x87.
        mActionId = actionId | 0x80;
        
    }

    /**
     * No factory sets this, so a built response always reports success. Only createFromBytes can
     * read false.
     */
    private boolean isSuccess = true;
    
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
        VodResponseCmd cmd = new VodResponseCmd(0);
        cmd.duration = duration;
        cmd.position = position;
        cmd.vodState = vodState;
        
        return cmd;
    }
    
    public static VodResponseCmd obtainSetPositionResponseCmd() {
        VodResponseCmd cmd = new VodResponseCmd(2);
        return cmd;
    }
 
    public static VodResponseCmd obtainResumePlayResponseCmd() {
        VodResponseCmd cmd = new VodResponseCmd(3);
        return cmd;
    }
 
    public static VodResponseCmd obtainPausePlayResponseCmd() {
        VodResponseCmd cmd = new VodResponseCmd(4);
        return cmd;
    }
 
    public static VodResponseCmd obtainForwardResponsemd() {
        VodResponseCmd cmd = new VodResponseCmd(5);
        return cmd;
    }

    public static VodResponseCmd obtainBackwardResponseCmd() {
        VodResponseCmd cmd = new VodResponseCmd(6);
        return cmd;
    }


    public  VodMetaData getVodMetaData() {
        return vodMetaData;
    }

    /**
     * Returns null for null metadata, so an action 7 response built here always has data to write.
     */
    public static VodResponseCmd obtainGetMetaDataResponseCmd(VodMetaData vodMetaData) {
        VodResponseCmd cmd = new VodResponseCmd(7);
        cmd.vodMetaData = vodMetaData;
        if (vodMetaData == null) {
            cmd = null;
        }
        return cmd;
    }

    public static VodResponseCmd obtainPlaySpecificVodCmd() {
        VodResponseCmd cmd = new VodResponseCmd(8);
        return cmd;
    }

    @Override
    public byte[] writeDataToBytes() {
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        DataOutputStream dos = new DataOutputStream(baos);
        byte[] bytes = null;

        try {
            // The action 0 layout is 1 flag byte plus three 4-byte ints, 13 bytes in total. Other
            // actions except 7 produce just the 1 flag byte.
            dos.writeBoolean(isSuccess);
            int actionId = getParserActionId();
            switch (actionId) {
                case 0:
                    dos.writeInt(duration);
                    dos.writeInt(position);
                    dos.writeInt(vodState);
                    break;
                case 2:
                    break;
                case 3:
                    break;
                case 4:
                    break;
                case 5:
                    break;
                case 6:
                    break;
                    
                case 7:
                    // Requires vodMetaData to be set. A NullPointerException thrown here is not
                    // caught by the IOException handler.
                    vodMetaData.writeDataToBytes(dos);
                    break;
                    
                case 8:
                    break;
                default:
                    // Unknown ids still return the 1-byte success flag.
                    DMessage.Wprintf(TAG, "error actionId " + actionId);
                    break;
                    
            }

        } catch (IOException e) {
            DMessage.Wprintf(TAG, "error in writing data to bytes ");
            e.printStackTrace();
        }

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

        // A null or empty source returns a command with isSuccess true, zeroed ints and null
        // metadata.
        if (source == null || source.length == 0) {
            return cmd;
        }

        ByteArrayInputStream bais = new ByteArrayInputStream(source);
        DataInputStream dis = new DataInputStream(bais);
        try {
            // The read order must mirror writeDataToBytes: the flag first, then the action fields.
            cmd.isSuccess = dis.readBoolean();
            switch (cmd.getParserActionId()) {
                case 0:
                    cmd.duration = dis.readInt();
                    cmd.position = dis.readInt();
                    cmd.vodState = dis.readInt();
                    break;
                case 2:
                   
                    break;
                case 3:
                   
                    break;
                case 4:
                    break;
                case 5:
                   
                    break;
                case 6:
                    break;
                case 7:
                    cmd.vodMetaData = VodMetaData.createFromBytes(dis);
                    break;
                    
                case 8:
                    
                    break;
                    
                default:
                    DMessage.Eprintf(TAG, "actionId error " + actionId);
                    cmd = null;
                    break;
            }
        } catch (IOException e) {
            DMessage.Eprintf(TAG, "data parser fail ");
            e.printStackTrace();
            // Truncated data throws EOFException, and the caller receives null instead of a
            // partial command.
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
        String sub_str = "unknow VOD command mActionId :" + getParserActionId();
        switch (getParserActionId()) {
            case 0:
                sub_str = "VOD_COMMAND_GETPOSITION";
                break;
            case 2:
                sub_str = "VOD_COMMAND_SETPOSITION";
                break;
            case 3:
                sub_str = "VOD_COMMAND_RESUME_PLAY";
                break;
            case 4:
                sub_str = "VOD_COMMAND_PAUSE_PLAY";
                break;
            case 5:
                sub_str = "VOD_COMMAND_FORWARD";
                break;
            case 6:
                sub_str = "VOD_COMMAND_BACKWARD";
                break;
            case 7:
                sub_str = "VOD_COMMAND_GETMETADATA";
                break;
            case 8:
                sub_str = "VOD_COMMAND_PLAY_SPECIFIC_VOD";
                break;
        
        }
        return str + ": " + sub_str;
    }

}
