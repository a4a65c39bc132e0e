/*
 * Builds and parses the reply to a TV-state request. A factory fills in the state type and an
 * AppInfo. writeDataToBytes writes those fields after a success flag, and createFromBytes reads
 * them back in the same order. The constructor sets the 0x80 bit on the action id, as the other
 * reply classes here do, and both directions branch on getParserActionId(), so only
 * TV_STATE_REQUEST carries a payload. When bytes are actually parsed, a read failure or an unknown
 * id returns null instead of throwing.
 */
package com.android.server.conntech;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

public class TvStateResponseCmd extends ConnTechCommand {

    private static final String TAG = "TVStateCommand";

    /**
     * This is written as the first byte of every serialized reply, and only createFromBytes
     * changes it, so replies built by the factory always report success.
     */
    private boolean isSuccess = true;
    private int mStateType = 0;
    private AppInfo mAppInfo = null;

    private TvStateResponseCmd(int actionId) {
        super(ModuleId.COMMAND_TV_STATE);
        // OR is idempotent, so an id that already has the bit, as one passed in by createFromBytes
        // may, keeps its value: 0x05 and 0x85 both become 0x85.
        mActionId = actionId | 0x80;
    }

    public int getStateType() {
        return mStateType;
    }

    public AppInfo getStateData() {
        return mAppInfo;
    }

    public static TvStateResponseCmd obtainGetTvStateCmd(int stateType, AppInfo data) {
        TvStateResponseCmd cmd = new TvStateResponseCmd(TV_STATE_REQUEST);
        cmd.mStateType = stateType;
        cmd.mAppInfo = data;
        return cmd;
    }

    @Override
    public byte[] writeDataToBytes() {
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        DataOutputStream dos = new DataOutputStream(baos);
        byte[] bytes = null;
        try {
            // The flag comes before the payload and createFromBytes reads it first, so both
            // methods must keep the same field order. For TV_STATE_REQUEST the layout is one
            // boolean byte, a four-byte big-endian state type, then whatever AppInfo writes.
            dos.writeBoolean(isSuccess);
            int actionId = getParserActionId();
            switch (actionId) {
                case TV_STATE_REQUEST:
                    dos.writeInt(mStateType);
                    mAppInfo.writeDataToBytes(dos);
                    break;
                default:
                    DMessage.Dprintf(TAG, "error actionId " + mActionId);
                    break;
            }

        } catch (IOException e) {
            DMessage.Wprintf(TAG, "error in writing data to bytes ");
            e.printStackTrace();
        }

        // This runs even after an IOException, so the caller gets the bytes written before the
        // failure instead of null.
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

    public static TvStateResponseCmd createFromBytes(byte[] source, int moduleId, int actionId) {
        TvStateResponseCmd cmd = new TvStateResponseCmd(actionId);
        cmd.source = source;

        // Null or empty input skips parsing and the action-id check. It returns a reply with
        // default fields: success true, state type 0 and no AppInfo.
        if (source == null || source.length == 0) {
            return cmd;
        }

        ByteArrayInputStream bais = new ByteArrayInputStream(source);
        DataInputStream dis = new DataInputStream(bais);

        try {
            cmd.isSuccess = dis.readBoolean();
            int parserActionId = cmd.getParserActionId();
            switch (parserActionId) {
                case TV_STATE_REQUEST:
                    cmd.mStateType = dis.readInt();
                    cmd.mAppInfo = AppInfo.createFromBytes(dis);
                    break;

                default:
                    DMessage.Eprintf(TAG, " error actionId " + actionId);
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
        String sub_str = "unknow TvStateResponse command actionId :" + getParserActionId();
        switch (getParserActionId()) {
            case TV_STATE_REQUEST:
                sub_str = "TV_STATE_GET_STATE " + mStateType;
                break;
        }
        return str + ": " + sub_str;
    }

}
