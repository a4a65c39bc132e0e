/*
 * Models a content-id request under the COMMAND_TV_CONTENT_ID module, and its only known action is
 * DTV_GET_PROGRAMME_ID. The request has no payload: writeDataToBytes returns an empty array for
 * every action id and only logs the unknown ones. createFromBytes builds the command from a
 * received action id, and toString names the action for logs.
 */
package com.android.server.conntech;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

public class TvRequestCmd extends ConnTechCommand {
    private static final String TAG = "TvRequestCmd";

    private TvRequestCmd(int actionId) {
        super(ModuleId.COMMAND_TV_CONTENT_ID);
        this.mActionId = actionId;
    }

    public static TvRequestCmd obtainGetProgrammeIdCmd() {
        return new TvRequestCmd(DTV_GET_PROGRAMME_ID);
    }

    public byte[] writeDataToBytes() {
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        DataOutputStream dos = new DataOutputStream(baos);
        int actionId = getParserActionId();
        switch (actionId) {
            case DTV_GET_PROGRAMME_ID:
                break;
            default:
                DMessage.Dprintf(TAG, "error actionId " + actionId);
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
     * With null or empty data the command is returned without checking the action id. When data is
     * present, an unknown action gives null and a known one reads nothing, so the bytes remain
     * only in source.
     */
    public static TvRequestCmd createFromBytes(byte[] data, int moduleId, int actionId) {
        TvRequestCmd obj = new TvRequestCmd(actionId);
        obj.source = data;
        if (!(data == null || data.length == 0)) {
            ByteArrayInputStream bais = new ByteArrayInputStream(data);
            DataInputStream dis = new DataInputStream(bais);
            switch (obj.getParserActionId()) {
                case DTV_GET_PROGRAMME_ID:
                    break;
                default:
                    DMessage.Eprintf(TAG, "actionId error " + actionId);
                    obj = null;
                    break;
            }
            try {
                dis.close();
                bais.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return obj;
    }

    public String toString() {
        String ret = super.toString();
        // Any action id the switch below does not name keeps this default text, which shows the
        // raw id.
        String cmd_ret = "unknow TVRequest command actionId :" + mActionId;
        switch (getParserActionId()) {
            case DTV_GET_PROGRAMME_ID:
                cmd_ret = "DTV_GET_PROGRAMME_ID";
                break;
        }
        return ret + ": " + cmd_ret;
    }
}
