/*
 * Builds and parses the update module's requests, which carry no payload. Both factories create a
 * command that serializes to an empty array. writeDataToBytes and createFromBytes branch on
 * getParserActionId() only to log or reject unknown ids. Unlike the reply classes, these requests
 * store the action id as given, without the 0x80 bit.
 */
package com.android.server.conntech;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

public class UpdateRequestCmd extends ConnTechCommand {

    private UpdateRequestCmd(int actionId) {
        super(ModuleId.COMMAND_UPDATE);
        mActionId = actionId;
    }

    public static UpdateRequestCmd obtainGetVersionCmd() {
        UpdateRequestCmd cmd = new UpdateRequestCmd(UPDATE_GET_VERSION);
        return cmd;
    }

    public static UpdateRequestCmd obtainPrepareUpdateCmd() {
        UpdateRequestCmd cmd = new UpdateRequestCmd(UPDATE_PREPARE_UPDATE);
        return cmd;
    }

    @Override
    public byte[] writeDataToBytes() {
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        DataOutputStream dos = new DataOutputStream(baos);
        int actionId = getParserActionId();
        // No case writes anything, so the result is a zero-length array for known and unknown ids
        // alike; only the log line differs.
        switch (actionId) {
            case UPDATE_GET_VERSION:
                break;
            case UPDATE_PREPARE_UPDATE:
                break;

            default:
                DMessage.Dprintf(TAG, "error actionId " + actionId);
                break;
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

    /**
     * Requests serialize to zero bytes, so a round trip normally takes the early return below,
     * where the id is not checked.
     */
    public static UpdateRequestCmd createFromBytes(byte[] source, int moduleId, int actionId) {
        UpdateRequestCmd cmd = new UpdateRequestCmd(actionId);
        cmd.source = source;
        if (source == null || source.length == 0) {
            return cmd;
        }

        ByteArrayInputStream bais = new ByteArrayInputStream(source);
        DataInputStream dis = new DataInputStream(bais);

        // For non-empty input the bytes are never read. The switch only chooses between returning
        // the command, which still holds the raw bytes in source, and returning null for an
        // unknown id.
        switch (cmd.getParserActionId()) {
            case UPDATE_GET_VERSION:
                break;
            case UPDATE_PREPARE_UPDATE:
                break;
            default:
                DMessage.Eprintf(TAG, "actionId error " + actionId);
                cmd = null;
                break;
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
