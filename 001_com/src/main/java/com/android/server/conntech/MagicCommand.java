/*
 * Defines the command header for a stream-based link, in which each command starts with the int
 * ordinal of its ID. writeTo writes that int and flushes, and subclasses such as KeepAliveCmd
 * append their body after it. createFromStream reads the int back and keeps the stream, so the
 * matching subclass body can be read next through getSourceStream.
 */
package com.android.server.conntech;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

public class MagicCommand {
    public static final int ACTION_NOTIFY = 2;
    public static final int ACTION_QUERY = 0;
    public static final int ACTION_RESPONSE = 1;
    private ID id;
    protected DataInputStream source;

    /**
     * Ordinals are the wire values, so adding or reordering constants changes the protocol, and
     * any new id must sit before COMMAND_MAX to pass the range check.
     */
    public enum ID {
        COMMAND_UNKNOWN,
        COMMAND_INJECT_KEY_EVENT,
        COMMAND_INJECT_MOTION_EVENT,
        COMMAND_4S_IME,
        COMMAND_TV_STATE,
        COMMAND_CLIENT_STATE,
        COMMAND_KEEP_ALIVE,
        COMMAND_VOD,
        COMMAND_MOTION_FLING,
        COMMAND_KEY_LONG_PRESS,
        COMMAND_MOUSE,
        COMMAND_INJECT_MOTION_EVENT_EX,
        COMMAND_MAX
    }

    private MagicCommand() {
        this.id = ID.COMMAND_UNKNOWN;
    }

    public MagicCommand(ID id) {
        this.id = ID.COMMAND_UNKNOWN;
        this.id = id;
    }

    public String getIdString() {
        return this.id.name();
    }

    public ID getId() {
        return this.id;
    }

    @Override
    public String toString() {
        return getIdString();
    }

    public void writeTo(DataOutputStream os) throws IOException {
        os.writeInt(this.id.ordinal());
        os.flush();
    }

    public DataInputStream getSourceStream() {
        return this.source;
    }

    public static MagicCommand createFromStream(DataInputStream source) throws IOException {
        MagicCommand obj = new MagicCommand();
        obj.source = source;
        try {
            int i = source.readInt();
            // Any value outside 0..11, including COMMAND_MAX's own ordinal 12, maps to
            // COMMAND_UNKNOWN instead of failing; for example, 6 gives COMMAND_KEEP_ALIVE.
            if (i < 0 || i >= ID.COMMAND_MAX.ordinal()) {
                obj.id = ID.COMMAND_UNKNOWN;
            } else {
                obj.id = ID.values()[i];
            }
        } catch (Exception e) {
            e.printStackTrace();
            throw e;
        }
        return obj;
    }
}
