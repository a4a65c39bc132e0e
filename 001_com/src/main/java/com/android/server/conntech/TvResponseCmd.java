/*
 * Carries the reply to a programme content-id request under the COMMAND_TV_CONTENT_ID module. Its
 * payload is a success boolean followed, for DTV_GET_PROGRAMME_ID, by the content id as a writeUTF
 * string, and writeDataToBytes and createFromBytes must keep that order in step. A failed parse
 * yields null rather than a partly filled command.
 */
package com.android.server.conntech;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

public class TvResponseCmd extends ConnTechCommand {
    private static final String TAG = "TvResponseCmd";
    /**
     * Stays true unless a received payload sets it, because the obtain factory never changes it.
     */
    private boolean isSuccess = true;
    private String mContentId = "";

    private TvResponseCmd(int actionId) {
        super(ModuleId.COMMAND_TV_CONTENT_ID);
        this.mActionId = actionId;
    }

    public String getProgrammeContentId() {
        return this.mContentId;
    }

    public static TvResponseCmd obtainGetProgrammeIdResponseCmd(String contentId) {
        TvResponseCmd inst = new TvResponseCmd(DTV_GET_PROGRAMME_ID);
        // contentId should not be null, since writeDataToBytes passes it straight to writeUTF.
        inst.mContentId = contentId;
        return inst;
    }

    public byte[] writeDataToBytes() {
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        DataOutputStream dos = new DataOutputStream(baos);
        int actionId = getParserActionId();
        try {
            dos.writeBoolean(this.isSuccess);
            switch (actionId) {
                case DTV_GET_PROGRAMME_ID:
                    // writeUTF writes a two-byte length and then modified UTF-8, so "ab" gives the
                    // payload 01 00 02 61 62. An id longer than 65535 encoded bytes throws before
                    // writing anything, and only the boolean is returned.
                    dos.writeUTF(this.mContentId);
                    break;
                default:
                    DMessage.Dprintf(TAG, "error actionId " + actionId);
                    break;
            }
        } catch (IOException e) {
            DMessage.Wprintf(TAG, "error in writing data to bytes ");
            e.printStackTrace();
        }
        byte[] ret = baos.toByteArray();
        try {
            dos.close();
            baos.close();
        } catch (IOException e2) {
            DMessage.Wprintf(TAG, "error in close outputStream");
            e2.printStackTrace();
        }
        return ret;
    }

    public static TvResponseCmd createFromBytes(byte[] data, int moduleId, int actionId) {
        TvResponseCmd obj = new TvResponseCmd(actionId);
        obj.source = data;
        // Null or empty data returns the defaults (success true and an empty content id) without
        // checking the action id.
        if (!(data == null || data.length == 0)) {
            ByteArrayInputStream bais = new ByteArrayInputStream(data);
            DataInputStream dis = new DataInputStream(bais);
            try {
                obj.isSuccess = dis.readBoolean();
                switch (obj.getParserActionId()) {
                    case DTV_GET_PROGRAMME_ID:
                        obj.mContentId = dis.readUTF();
                        break;
                    default:
                        DMessage.Eprintf(TAG, "actionId error " + actionId);
                        obj = null;
                        break;
                }
            } catch (IOException e) {
                DMessage.Eprintf(TAG, "data parser fail ");
                e.printStackTrace();
                obj = null;
            }
            try {
                dis.close();
                bais.close();
            } catch (IOException e2) {
                e2.printStackTrace();
            }
        }
        return obj;
    }

    public String toString() {
        String ret = super.toString();
        String cmd_ret = "unknow TvResponse command mActionId:" + mActionId;
        switch (getParserActionId()) {
            case DTV_GET_PROGRAMME_ID:
                cmd_ret = "DTV_GET_PROGRAMME_ID";
                break;
        }
        return ret + ": " + cmd_ret;
    }
}
