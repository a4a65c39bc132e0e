/*
 * Represents a request for the TV state under the COMMAND_TV_STATE module, and TV_STATE_REQUEST is
 * its only accepted action. It has no payload, so writeDataToBytes always returns an empty array
 * and only logs other action ids. createFromBytes decides by the action id alone.
 */
package com.android.server.conntech;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;

public class TvStateRequestCmd extends ConnTechCommand {
    private TvStateRequestCmd(int actionId) {
        super(ModuleId.COMMAND_TV_STATE);
        this.mActionId = actionId;
    }

    public static TvStateRequestCmd obtainTvStateCommand() {
        return new TvStateRequestCmd(TV_STATE_REQUEST);
    }

    public byte[] writeDataToBytes() {
        DMessage.Dprintf(TAG, "writeDataToBytes");
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        DataOutputStream dos = new DataOutputStream(baos);
        int actionId = getParserActionId();
        switch (actionId) {
            case TV_STATE_REQUEST:
                break;
            default:
                DMessage.Wprintf(TAG, "error actionId " + actionId);
                break;
        }
        byte[] ret = baos.toByteArray();
        try {
            dos.close();
            baos.close();
        } catch (IOException e) {
            DMessage.Wprintf(TAG, "error in close outputStream");
            e.printStackTrace();
        }
        return ret;
    }

    /**
     * The data is stored in source but never parsed. TV_STATE_REQUEST returns the command and any
     * other action id returns null, even when the data is empty.
     */
    public static TvStateRequestCmd createFromBytes(byte[] data, int moduleId, int actionId) {
        TvStateRequestCmd obj = new TvStateRequestCmd(actionId);
        obj.source = data;
        switch (obj.getParserActionId()) {
            case TV_STATE_REQUEST:
                return obj;
            default:
                DMessage.Eprintf(TAG, " error actionId " + actionId);
                return null;
        }
    }

    public String toString() {
        String ret = super.toString();
        // For an unrecognized id the text falls back to this default, so logs show the raw action
        // id.
        String cmd_ret = "unknow TvStateRequest command actionId :" + getParserActionId();
        switch (getParserActionId()) {
            case TV_STATE_REQUEST:
                cmd_ret = "TV_STATE_REQUEST";
                break;
        }
        return ret + ": " + cmd_ret;
    }
}
