/*
 * Builds and parses the video-on-demand module's requests. Each factory chooses one action id.
 * Set-position and resume-play carry an integer position, play-specific-VOD carries a VodMetaData,
 * and the rest serialize to nothing. writeDataToBytes and createFromBytes both switch on
 * getParserActionId() and must agree on these payloads. Requests keep the action id as given, and
 * parsing returns null for an unknown id or short input.
 */
package com.android.server.conntech;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

public class VodRequestCmd extends ConnTechCommand {
    
    private static final String TAG = "VodRequestCmd";

    /**
     * Unlike the reply class, this stores the id without the 0x80 bit.
     */
    private VodRequestCmd(int actionId) {
        super(ModuleId.COMMAND_VOD);
        mActionId = actionId;
    }

    public static VodRequestCmd obtainGetPositionCmd() {
        VodRequestCmd cmd = new VodRequestCmd(VOD_COMMAND_GETPOSITION);
        return cmd;
    }
    
    /**
     * Only the set-position and resume-play factories, or parsing those two actions, fill this in;
     * every other command leaves it 0.
     */
    private int vodPos;
    
    public int getVodPos() {
        return vodPos;
    }
    
    public static VodRequestCmd obtainSetPositionCmd(int vodPos) {
        VodRequestCmd cmd = new VodRequestCmd(VOD_COMMAND_SETPOSITION);
        cmd.vodPos = vodPos;

        return cmd;
    }

    public static VodRequestCmd obtainResumePlayCmd(int vodPos) {
        VodRequestCmd cmd = new VodRequestCmd(VOD_COMMAND_RESUME_PLAY);
        cmd.vodPos = vodPos;

        return cmd;
    }
    
    public static VodRequestCmd obtainPausePlayCmd() {
        VodRequestCmd cmd = new VodRequestCmd(VOD_COMMAND_PAUSE_PLAY);
        return cmd;
    }

    public static VodRequestCmd obtainForwardCmd() {
        VodRequestCmd cmd = new VodRequestCmd(VOD_COMMAND_FORWARD);
        return cmd;
    }
    
    public static VodRequestCmd obtainBackwardCmd() {
        VodRequestCmd cmd = new VodRequestCmd(VOD_COMMAND_BACKWARD);
        return cmd;
    }
    
    
    public static VodRequestCmd obtainGetMetaDataCmd() {
        VodRequestCmd cmd = new VodRequestCmd(VOD_COMMAND_GETMETADATA);
        return cmd;
    }

    /**
     * Set only for play-specific-VOD commands; null for every other action.
     */
    private VodMetaData meta;
    
    public VodMetaData getVodMetaData() {
        return meta;
    }

    public static VodRequestCmd obtainPlaySpecificVodCmd(VodMetaData meta) {
        VodRequestCmd cmd = new VodRequestCmd(VOD_COMMAND_PLAY_SPECIFIC_VOD);
        cmd.meta = meta;
        // A null item makes the factory return null, so a play command built here always carries
        // metadata.
        if (meta == null) {
            cmd = null;
        }
        return cmd;
    }
    
    @Override
    public byte[] writeDataToBytes() {
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        DataOutputStream dos = new DataOutputStream(baos);
        byte[] bytes = null;

        try {
            int actionId = getParserActionId();
            // Set-position and resume-play share the fall-through below and write one four-byte
            // int, so position 1500 becomes 00 00 05 DC. Play-specific-VOD writes the metadata
            // fields. Every other known id writes nothing and yields an empty array.
            switch (actionId) {
                case VOD_COMMAND_GETPOSITION:
                    
                    break;
        
                case VOD_COMMAND_SETPOSITION:
                   
                case VOD_COMMAND_RESUME_PLAY:
                    dos.writeInt(vodPos);
                    break;
                    
                case VOD_COMMAND_PAUSE_PLAY:
                    break;
                case VOD_COMMAND_FORWARD:
                    break;
                case VOD_COMMAND_BACKWARD:
                    break;
                case VOD_COMMAND_GETMETADATA:
                    break;
                case VOD_COMMAND_PLAY_SPECIFIC_VOD:
                    meta.writeDataToBytes(dos);
                    break;
                default:
                    DMessage.Dprintf(TAG, "error actionId " + actionId);
                    break;
            }

        } catch (IOException e) {
            DMessage.Wprintf(TAG, "error in writing data to bytes ");
            e.printStackTrace();
        }

        // This is read after the catch, so a failure partway through still returns the bytes
        // written up to that point.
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

    /**
     * Actions without a payload serialize to an empty array, so the receiver takes the early
     * return below and skips the id check. A set-position request that arrives with no bytes
     * therefore reports position 0.
     */
    public static VodRequestCmd createFromBytes(byte[] source, int moduleId, int actionId) {
        VodRequestCmd cmd = new VodRequestCmd(actionId);
        cmd.source = source;

        if (source == null || source.length == 0) {
            return cmd;
        }

        ByteArrayInputStream bais = new ByteArrayInputStream(source);
        DataInputStream dis = new DataInputStream(bais);
        try {
            int parserActionId = cmd.getParserActionId();
            // Reads exactly what writeDataToBytes wrote for the same id. A request that is too
            // short, such as a set-position with fewer than four bytes, throws EOFException and
            // ends as null through the catch.
            switch (parserActionId) {
                case VOD_COMMAND_GETPOSITION:
                    
                    break;
                case VOD_COMMAND_SETPOSITION:
                    cmd.vodPos = dis.readInt();
                    break;
                case VOD_COMMAND_RESUME_PLAY:
                    cmd.vodPos = dis.readInt();
                    break;
                case VOD_COMMAND_PAUSE_PLAY:
                    break;
                case VOD_COMMAND_FORWARD:
                    break;
                case VOD_COMMAND_BACKWARD:
                    break;
                case VOD_COMMAND_GETMETADATA:
                    break;
                case VOD_COMMAND_PLAY_SPECIFIC_VOD:
                    cmd.meta = VodMetaData.createFromBytes(dis);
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
        // When no case matches, this falls back to the numeric id, so unknown ids still show up in
        // logs.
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
