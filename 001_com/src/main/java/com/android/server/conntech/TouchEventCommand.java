/*
 * Holds touch points as a flat float array of x, y pairs and encodes them under the
 * COMMAND_TOUCHEVENT module. writeDataToBytes scales each coordinate by 1.5 and writes it as a
 * big-endian int, eight bytes per point. An end command, or one with null or empty data, encodes
 * to an empty array.
 */
package com.android.server.conntech;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;

public class TouchEventCommand extends ConnTechCommand {
    private static final String TAG = "TouchEventCommand";
    /**
     * Stored as x, y pairs, and writeDataToBytes reads two entries per step, so the length should
     * be even.
     */
    private float[] data;
    private boolean isEnd;

    private TouchEventCommand(int actionId) {
        super(ModuleId.COMMAND_TOUCHEVENT);
        this.data = null;
        this.isEnd = false;
        this.mActionId = actionId;
    }

    public float[] getData() {
        return this.data;
    }

    public boolean isEnd() {
        return this.isEnd;
    }

    public void setData(float[] data) {
        this.data = data;
    }

    public void setEnd(boolean isEnd) {
        this.isEnd = isEnd;
    }

    public static TouchEventCommand obtainTouchEventCmd(float[] event, boolean isend) {
        TouchEventCommand tec = new TouchEventCommand(TOUCHEVENT);
        tec.isEnd = isend;
        tec.data = event;
        return tec;
    }

    public byte[] writeDataToBytes() {
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        DataOutputStream dos = new DataOutputStream(baos);
        try {
            // An end marker carries no coordinates, so the receiver gets an empty payload for it.
            if (!(this.data == null || isEnd())) {
                for (int i = 0; i < this.data.length; i += 2) {
                    float x = this.data[i];
                    float y = this.data[i + 1];
                    // Example: x = 100.5 scales to 150.75 and is truncated to 150.
                    dos.writeInt((int) (x * 1.5));
                    dos.writeInt((int) (y * 1.5));
                }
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
}
