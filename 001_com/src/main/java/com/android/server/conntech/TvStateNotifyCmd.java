/*
 * Encodes TV-state notifications under the COMMAND_TV_STATE_NOTIFY module for three actions. A
 * state change carries one int state type, a VOD content change has no payload, and an app change
 * carries an AppInfo that writes itself into the same stream. Factories build the outgoing form,
 * writeDataToBytes encodes it, and createFromBytes rebuilds it from a received action id and
 * payload, returning null for an unknown action or a failed parse. toString adds the action name
 * to the base text, plus the type for a state change.
 */
package com.android.server.conntech;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

public class TvStateNotifyCmd extends ConnTechCommand {
    private static final String TAG = "TVStateCommand";
    private AppInfo mAppInfo;
    private int mStateType;

    private TvStateNotifyCmd(int actionId) {
        super(ModuleId.COMMAND_TV_STATE_NOTIFY);
        this.mStateType = 0;
        this.mAppInfo = null;
        this.mActionId = actionId;
    }

    public int getStateType() {
        return this.mStateType;
    }

    public AppInfo getStateData() {
        return this.mAppInfo;
    }

    public static TvStateNotifyCmd obtainTvStateNotifyCmd(int stateType) {
        TvStateNotifyCmd inst = new TvStateNotifyCmd(TV_STATE_NOTIFY);
        inst.mStateType = stateType;
        return inst;
    }

    public static TvStateNotifyCmd obtainVodContentChangeNotifyCmd() {
        return new TvStateNotifyCmd(TV_STATE_VOD_CONTENT_CHANGED_NOTIFY);
    }

    public static TvStateNotifyCmd obtainAppChangeNotifyCmd(AppInfo data) {
        TvStateNotifyCmd inst = new TvStateNotifyCmd(TV_STATE_APP_CHANGED_NOTIFY);
        inst.mAppInfo = data;
        // A null AppInfo produces no command at all, so callers must check the result for null.
        if (data == null) {
            inst = null;
        }
        return inst;
    }

    public byte[] writeDataToBytes() {
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        DataOutputStream dos = new DataOutputStream(baos);
        try {
            // The VOD change action matches no case and encodes to an empty array, as does any
            // unknown action.
            switch (getParserActionId()) {
                case TV_STATE_NOTIFY:
                    // Example: state type 3 gives the four bytes 00 00 00 03.
                    dos.writeInt(this.mStateType);
                    break;
                case TV_STATE_APP_CHANGED_NOTIFY:
                    if (this.mAppInfo != null) {
                        this.mAppInfo.writeDataToBytes(dos);
                        break;
                    }
                    DMessage.Wprintf(TAG, "STATE_APP, AppInfo is null !!");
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

    public static TvStateNotifyCmd createFromBytes(byte[] data, int moduleId, int actionId) {
        DMessage.Dprintf(TAG, "createFromBytes");
        TvStateNotifyCmd obj = new TvStateNotifyCmd(actionId);
        obj.source = data;
        // Null or empty data skips the switch, so any action id is accepted and the command keeps
        // state type 0 and a null AppInfo. A VOD change built here arrives this way, because its
        // payload is empty.
        if (!(data == null || data.length == 0)) {
            ByteArrayInputStream bais = new ByteArrayInputStream(data);
            DataInputStream dis = new DataInputStream(bais);
            try {
                switch (obj.getParserActionId()) {
                    case TV_STATE_NOTIFY:
                        obj.mStateType = dis.readInt();
                        break;
                    // Any bytes sent with a VOD change are ignored.
                    case TV_STATE_VOD_CONTENT_CHANGED_NOTIFY:
                        break;
                    case TV_STATE_APP_CHANGED_NOTIFY:
                        // AppInfo.createFromBytes reads from the same stream, and any IOException
                        // it raises is caught below and makes the result null.
                        obj.mAppInfo = AppInfo.createFromBytes(dis);
                        break;
                    default:
                        DMessage.Dprintf(TAG, "actionId Error!: " + actionId);
                        obj = null;
                        break;
                }
            } catch (IOException e) {
                DMessage.Dprintf(TAG, "Notify--->Data parser Error!: " + e.getMessage());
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
        String cmd_ret = "unknow TvStateNotifyCmd actionId :" + mActionId;
        switch (getParserActionId()) {
            case TV_STATE_NOTIFY:
                // Example: a state change of type 3 ends in ": TV_STATE_NOTIFY 3".
                cmd_ret = "TV_STATE_NOTIFY " + this.mStateType;
                break;
            case TV_STATE_VOD_CONTENT_CHANGED_NOTIFY:
                cmd_ret = "TV_STATE_VOD_CONTENT_CHANGED_NOTIFY";
                break;
            case TV_STATE_APP_CHANGED_NOTIFY:
                cmd_ret = "TV_STATE_APP_CHANGED_NOTIFY";
                break;
        }
        return ret + ": " + cmd_ret;
    }
}
