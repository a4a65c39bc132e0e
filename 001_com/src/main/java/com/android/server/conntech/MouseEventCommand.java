/*
 * Holds mouse samples as a flat float array and encodes them under the COMMAND_MOUSE module. Each
 * sample is three floats (type, x and y), written as three big-endian ints, so the payload takes
 * twelve bytes per sample. The isEnd flag is carried on the object but does not change the
 * encoding.
 */
package com.android.server.conntech;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;

public class MouseEventCommand extends ConnTechCommand {
    private static final String TAG = "MouseEventCommand";
    /**
     * The layout is type, x, y repeated, and writeDataToBytes reads three entries per step, so the
     * length should be a multiple of three.
     */
    private float[] data;
    private boolean isEnd;

    private MouseEventCommand(int actionId) {
        super(ModuleId.COMMAND_MOUSE);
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

    public static MouseEventCommand obtainMouseEventCmd(float[] event, boolean isend) {
        DMessage.Dprintf(TAG, "obtainMouseEventCmd  isEnd " + isend);
        MouseEventCommand mec = new MouseEventCommand(MOUSEEVENT);
        mec.isEnd = isend;
        mec.data = event;
        return mec;
    }

    public byte[] writeDataToBytes() {
        DMessage.Dprintf(TAG, " writeDataToBytes() ");
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        DataOutputStream dos = new DataOutputStream(baos);
        try {
            if (!(this.data == null || this.data.length <= 0)) {
                // Example: the sample {1, 10.7, -3.9} becomes the ints 1, 10 and -3, because the
                // casts truncate toward zero.
                for (int i = 0; i < this.data.length; i += 3) {
                    float type = this.data[i];
                    float x = this.data[i + 1];
                    float y = this.data[i + 2];
                    dos.writeInt((int) type);
                    dos.writeInt((int) x);
                    dos.writeInt((int) y);
                    DMessage.Dprintf(TAG, "type " + type + " x==>" + x + "y==>" + y);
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
