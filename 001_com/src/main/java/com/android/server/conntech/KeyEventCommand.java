/*
 * Builds a key-event command under the COMMAND_KEYEVENT module and encodes its payload as two
 * big-endian ints, keycode then action, for eight bytes in all. Instances come only from
 * obtainKeyEventCmd, because the constructor is private.
 */
package com.android.server.conntech;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;

public class KeyEventCommand extends ConnTechCommand {
    private static final String TAG = "KeyEventCommand";
    private int action;
    private int keycode;

    private KeyEventCommand(int actionId) {
        super(ModuleId.COMMAND_KEYEVENT);
        this.mActionId = actionId;
    }

    public int getKeycode() {
        return this.keycode;
    }

    public int action() {
        return this.action;
    }

    public static KeyEventCommand obtainKeyEventCmd(int keycode, int action) {
        KeyEventCommand inst = new KeyEventCommand(KEYEVENT);
        inst.keycode = keycode;
        inst.action = action;
        return inst;
    }

    public byte[] writeDataToBytes() {
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        DataOutputStream dos = new DataOutputStream(baos);
        try {
            // Example: keycode 4 with action 0 gives the bytes 00 00 00 04 00 00 00 00.
            dos.writeInt(this.keycode);
            dos.writeInt(this.action);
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
}
