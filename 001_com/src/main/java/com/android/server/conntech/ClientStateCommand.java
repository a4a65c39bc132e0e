/*
 * A command of module COMMAND_CLIENT_STATE whose action id alone says whether the client is in the
 * data state or the control state. It has no payload. The two obtain factories build outgoing
 * commands, and writeDataToBytes produces their (empty) bytes. createFromBytes rebuilds a received
 * command from its action id.
 */
package com.android.server.conntech;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

public class ClientStateCommand extends ConnTechCommand {
    public static final String TAG = "ClientStateCommand";

    /**
     * Suggestion state: Client is ready to receive data.
     */
    public static final int STATE_DATA = 1;

    /**
     * Suggestion state: Client is ready to send gesture or keyevent
     * information.
     */
    public static final int STATE_CONTROLLER = 2;

    /**
     * CONSTRUCTOR
     */
    private ClientStateCommand(int actionId) {
        // The base constructor only takes the module, so the action id is assigned afterwards.
        super(ModuleId.COMMAND_CLIENT_STATE);
        mActionId = actionId;
    }

    public static ClientStateCommand obtainControlStateCmd() {
        ClientStateCommand cmd = new ClientStateCommand(ActionId.CLIENT_CONTROL_STATE);
        return cmd;
    }

    public static ClientStateCommand obtainDataStateCmd() {
        ClientStateCommand cmd = new ClientStateCommand(ActionId.CLIENT_DATA_STATE);
        return cmd;
    }

    /**
     * Nothing is written to dos before toByteArray, so the result is always a zero-length array.
     * The streams are closed only after the bytes have been taken.
     */
    @Override
    public byte[] writeDataToBytes() {
        DMessage.Dprintf(TAG, "writeDataToBytes");
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        DataOutputStream dos = new DataOutputStream(baos);

        byte[] tempByte = baos.toByteArray();
        try {
            dos.close();
            baos.close();
        } catch (IOException e) {
            DMessage.Wprintf(TAG, "error in close outputStream");
            e.printStackTrace();
        }
        return tempByte;
    }

    /**
     * The action id is checked only when source has bytes. With a null or empty source the command
     * is returned for any actionId. With a non-empty source, any id other than the two states
     * yields null. The payload bytes themselves are never read.
     */
    public static ClientStateCommand createFromBytes(byte[] source, int moduleId, int actionId) {
        DMessage.Dprintf(TAG, "createFromBytes");
        ClientStateCommand cmd = new ClientStateCommand(actionId);
        cmd.source = source;

        if (source != null && source.length != 0) {
            ByteArrayInputStream bais = new ByteArrayInputStream(source);
            DataInputStream dis = new DataInputStream(bais);

            // The 0x80 response bit is masked off first, so 0x82 gives 0x82 & 0x7f = 2 and is
            // accepted as CLIENT_CONTROL_STATE.
            switch (cmd.getParserActionId()) {
                case ActionId.CLIENT_CONTROL_STATE:
                case ActionId.CLIENT_DATA_STATE:
                    break;
                default:
                    DMessage.Eprintf(TAG, "unknown actionId :" + cmd.mActionId);
                    cmd = null;
                    break;
            }
            try {
                dis.close();
                bais.close();
            } catch (IOException e) {

                e.printStackTrace();
            }
        }
        return cmd;
    }
}
