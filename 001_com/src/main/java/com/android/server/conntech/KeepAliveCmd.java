/*
 * Serializes a keep-alive message made of an echo flag and an optional byte payload, written after
 * the id header from MagicCommand.writeTo. On the wire the body is a boolean, an int length, then
 * that many raw bytes. createFromStream reads just this body, so the caller must already have
 * consumed the id int, as MagicCommand.createFromStream does.
 */
package com.android.server.conntech;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

public class KeepAliveCmd extends MagicCommand {
    private byte[] data;
    private int offset;
    private int lenth;
    private boolean echo;

    /**
     * The buffer is kept by reference, not copied, and writeTo sends only the slice of len bytes
     * starting at off.
     */
    public KeepAliveCmd(byte[] buffer, int off, int len) {
        super(ID.COMMAND_KEEP_ALIVE);
        this.offset = 0;
        this.lenth = 0;
        this.echo = false;
        this.data = buffer;
        this.offset = off;
        this.lenth = len;
    }

    public KeepAliveCmd() {
        this(null, 0, 0);
    }

    public KeepAliveCmd(String str) {
        // String.getBytes() uses the platform default charset, so the receiver must decode the
        // payload with the same one.
        this(str.getBytes(), 0, str.getBytes().length);
    }

    public byte[] getData() {
        return this.data;
    }

    public void setEcho(boolean b) {
        this.echo = b;
    }

    public boolean isEcho() {
        return this.echo;
    }

    @Override
    public void writeTo(DataOutputStream os) throws IOException {
        super.writeTo(os);
        os.writeBoolean(this.echo);
        os.writeInt(this.lenth);
        // A null buffer or a zero length still sends the length int, so the reader sees an empty
        // payload.
        if (this.data != null && this.lenth > 0) {
            os.write(this.data, this.offset, this.lenth);
        }
    }

    public static KeepAliveCmd createFromStream(DataInputStream source) throws IOException {
        KeepAliveCmd obj = new KeepAliveCmd();
        obj.source = source;
        try {
            obj.echo = source.readBoolean();
            obj.lenth = source.readInt();
            // The data is a short text ("Client2TV" from the pad, echoed back as it came), no
            // longer than a writeUTF string of the same link (65535 bytes).
            if (obj.lenth > 65535) {
                throw new IOException("keep-alive length " + obj.lenth);
            }
            // A negative length reads no bytes and leaves data null.
            if (obj.lenth > 0) {
                obj.data = new byte[obj.lenth];
                source.readFully(obj.data);
                obj.offset = 0;
            }
        } catch (Exception e) {
            e.printStackTrace();
            throw e;
        }
        return obj;
    }
}
