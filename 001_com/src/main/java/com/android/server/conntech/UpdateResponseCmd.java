/*
 * Builds and parses the update module's replies: a version reply with two strings and a
 * prepare-update reply with a download location. Each serialized reply starts with a success flag,
 * followed by the strings written with writeUTF. createFromBytes reads the same sequence back, so
 * the order in both methods must match. The constructor ORs the reply bit 0x80 into the action id.
 * Parsing returns null when the id is unknown or the bytes run short.
 */
package com.android.server.conntech;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

public class UpdateResponseCmd extends ConnTechCommand {

    private boolean isSuccess = true;
    /**
     * The string fields start empty rather than null because writeUTF rejects null; this way it
     * always has a value to write.
     */
    private String mPadVersion = "";
    private String mTvVersion = "";
    private String mUrl = "";

    private UpdateResponseCmd(int actionId) {
        super(ModuleId.COMMAND_UPDATE);
        mActionId = actionId | 0x80;
    }

    public String getPadVersion() {
        return mPadVersion;
    }

    public String getTvVersion() {
        return mTvVersion;
    }

    public static UpdateResponseCmd obtainGetVersionResponseCmd(String padVersion, String tvVersion) {
        UpdateResponseCmd cmd = new UpdateResponseCmd(UPDATE_GET_VERSION);
        // A null argument keeps the empty default, so callers may pass null for a side that has no
        // version.
        if (padVersion != null) {
            cmd.mPadVersion = padVersion;
        }
        if (tvVersion != null) {
            cmd.mTvVersion = tvVersion;
        }
        return cmd;
    }
    
    public String getDownloadUrl() {
        return mUrl;
    }

    public static UpdateResponseCmd obtainPrepareUpdateCmd(String url) {
        UpdateResponseCmd cmd = new UpdateResponseCmd(UPDATE_PREPARE_UPDATE);
        // Returns null instead of a reply when no URL is given, so callers must check the result.
        if (url == null) {
            cmd = null;
        } else {
            cmd.mUrl = url;
        }
        return cmd;
    }

    @Override
    public byte[] writeDataToBytes() {
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        DataOutputStream dos = new DataOutputStream(baos);
        int actionId = getParserActionId();
        try {
            // A version reply is one boolean byte, then each string as a two-byte length plus its
            // modified UTF-8 bytes. For pad "1.0" and TV "2.1" that is 1 + 5 + 5 = 11 bytes. If a
            // string encodes to more than 65535 bytes, writeUTF throws before writing it, and the
            // catch below keeps the bytes already written.
            dos.writeBoolean(isSuccess);
            switch (actionId) {
                case UPDATE_GET_VERSION:
                    dos.writeUTF(mPadVersion);
                    dos.writeUTF(mTvVersion);
                    break;
                case UPDATE_PREPARE_UPDATE:
                    dos.writeUTF(mUrl);
                    break;
                default:
                    DMessage.Dprintf(TAG, "error actionId " + actionId);
                    break;
            }
        } catch (IOException e) {
            DMessage.Wprintf(TAG, "error in writing data to bytes ");
            e.printStackTrace();
        }
        
        byte[] bytes = baos.toByteArray();
        try {
            dos.close();
            baos.close();
        } catch (IOException e) {
            DMessage.Wprintf(TAG, "error in close outputStream");
            e.printStackTrace();
        }
        return bytes;
    }

    public static UpdateResponseCmd createFromBytes(byte[] source, int moduleId, int actionId) {
        UpdateResponseCmd cmd = new UpdateResponseCmd(actionId);
        cmd.source = source;
        if (source == null || source.length == 0) {
            return cmd;
        }

        ByteArrayInputStream bais = new ByteArrayInputStream(source);
        DataInputStream dis = new DataInputStream(bais);
        try {
            cmd.isSuccess = dis.readBoolean();
            switch (cmd.getParserActionId()) {
                case UPDATE_GET_VERSION:
                    cmd.mPadVersion = dis.readUTF();
                    cmd.mTvVersion = dis.readUTF();
                    break;
                case UPDATE_PREPARE_UPDATE:
                    cmd.mUrl = dis.readUTF();
                    break;
                default:
                    DMessage.Eprintf(TAG, "actionId error " + actionId + " parserActionId " + cmd.getParserActionId());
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
        String sub_str = "unknow UPDATE command actionId :" + getParserActionId();
        switch (getParserActionId()) {
            case UPDATE_GET_VERSION:
                sub_str = "UPDATE_GET_VERSION";
                break;
            case UPDATE_PREPARE_UPDATE:
                sub_str = "UPDATE_PREPARE_UPDATE";
                break;
        }
        return str + ": " + sub_str;
    }

}
