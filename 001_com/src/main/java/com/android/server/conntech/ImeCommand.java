package com.android.server.conntech;

import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.ExtractedText;

import com.lenovo.connTech.Utils.Utils;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

/**
 * Every IME command puts an int sub id first, followed by fields that depend on that sub id.
 * writeTo and createFromStream must cover the same sub ids with the same field order.
 */
public class ImeCommand extends MagicCommand {
    /**
     * CONSTRUCTOR
     */
    private ImeCommand(int sub_id) {
        // All IME commands share COMMAND_4S_IME as their command id, and sub_id tells them apart.
        super(MagicCommand.ID.COMMAND_4S_IME);
        this.sub_id = sub_id;
    }

    public int getSubId() {
        return sub_id;
    }

    /**
     * <p>
     * Command SubIDs
     */

    /** Sub ID: Unknown */
    public static final int IME_UNKNOWN = 0;

    /** Sub ID: ime client enable */
    public static final int IME_ENABLE_4S = IME_UNKNOWN + 1;

    /** Sub ID: ime client disable */
    public static final int IME_DISENABLE_4S = IME_UNKNOWN + 2;

    /** Sub ID: view start input */
    public static final int IME_START_INPUT = IME_UNKNOWN + 3;

    /** Sub ID: view stop input */
    public static final int IME_STOP_INPUT = IME_UNKNOWN + 4;

    /** Sub ID: key event */
    public static final int IME_RAW_KEYEVENT = IME_UNKNOWN + 5;

    /** Sub ID: get EditorInfo */
    public static final int IME_GET_EDITORINFO = IME_UNKNOWN + 6;

    /** Sub ID: on text replace */
    public static final int IME_TEXT_REPLACE = IME_UNKNOWN + 7;

    /** Sub ID: on selection change */
    public static final int IME_SELECTION_CHANGE = IME_UNKNOWN + 8;

    /** Sub ID: Perform Action */
    public static final int IME_PERFORM_ACTION = IME_UNKNOWN + 9;
    
    /** Sub ID: probe start input */
    public static final int IME_PROBE_START_INPUT = IME_UNKNOWN + 10;
    
    /** Sub ID: Ime server ready */
    public static final int IME_SERVER_READY = IME_UNKNOWN + 11;
    
    /** Sub ID: client inputing closed */
    public static final int IME_CLIENT_INPUTING_CLOSED = IME_UNKNOWN + 12;

    /**
     * The sub id decides which of the following fields are meaningful and which are sent by
     * writeTo.
     */
    private int sub_id;

    // for IME_START_INPUT
    private EditorInfo ei;
    private ExtractedText et;

    /**
     * Get command EditorInfo
     * 
     * @return EditorInfo
     */
    public EditorInfo getEditorInfo() {
        return this.ei;
    }

    public ExtractedText getExtractedText() {
        return this.et;
    }

    /**
     * The result carries only a sub id. For IME_TEXT_REPLACE, writeTo calls
     * replace_chars.toString(), so that sub id needs obtainTextReplaceCommand with non-null chars.
     */
    public static ImeCommand obtain(int sub_id) {
        return new ImeCommand(sub_id);
    }

    /**
     * Obtain "start input" command.
     * 
     * @param ei
     * @param et
     * 
     * @return ImeCommand instance.
     */
    public static ImeCommand obtainStartCommand(EditorInfo ei, ExtractedText et) {
        ImeCommand cmd = new ImeCommand(IME_START_INPUT);
        cmd.ei = ei;
        cmd.et = et;
        return cmd;
    }

    // for IME_TEXT_REPLACE
    private CharSequence replace_chars;
    private int replace_start;
    private int replace_end;
    private int select_start;
    private int select_end;

    /**
     * Get replaced text
     * 
     * @return Replaced text as CharSequence.
     */
    public CharSequence getReplaceCharSequence() {
        return this.replace_chars;
    }

    /**
     * Get start (from currentPosition) offset for replace
     * 
     * @return Offset from currentPosition.
     */
    public int getReplaceStart() {
        return this.replace_start;
    }

    /**
     * Get end (from currentPosition) offset for replace
     * 
     * @return Offset from currentPosition.
     */
    public int getReplaceEnd() {
        return this.replace_end;
    }

    /**
     * Obtain "text replace" command, which means modifying a range of the text which is the focus of
     * the editor, with the range (nStart, nEnd) being relative to the current location of the
     * cursor.
     * 
     * @param chars
     *            Replacement text.
     * @param rstart
     *            The start of the range to be replaced, relative to the current cursor position.
     *            Note that this is not relative to the beginning of the text field.
     * @param rend
     *            The end of the range to be replaced, relative to the current cursor position. Note
     *            that this is not relative to the beginning of the text field.
     * @param sstart
     *            The new cursor position within the modified range. Note that this isnt relative to
     *            the cursor position. It is relative to the beginning of the text field.
     * @param send
     *            The new cursor selection end position within the modified range.
     * 
     * @return ImeCommand instance.
     */
    public static ImeCommand obtainTextReplaceCommand(CharSequence chars, int rstart, int rend,
            int sstart, int send) {
        // chars must be non-null, because writeTo converts it with toString.
        ImeCommand cmd = new ImeCommand(IME_TEXT_REPLACE);
        cmd.replace_chars = chars;
        cmd.replace_start = rstart;
        cmd.replace_end = rend;
        cmd.select_start = sstart;
        cmd.select_end = send;
        return cmd;
    }

    /**
     * Obtain "raw key event" command.
     * 
     * @return ImeCommand instance.
     */
    public static ImeCommand obtainRawKeyEventCommand() {
        ImeCommand cmd = new ImeCommand(IME_RAW_KEYEVENT);
        return cmd;
    }

    /**
     * get start offset for selection. relative to the beginning of the text field.
     * 
     * @return The Selection start;
     */
    public int getSelectionStart() {
        return this.select_start;
    }

    /**
     * get end offset for selection. relative to the beginning of the text field.
     * 
     * @return The Selection end;
     */
    public int getSelectionEnd() {
        return this.select_end;
    }

    /**
     * Obtain "cursor set" command.
     * 
     * @param sstart
     *            Cursor start position.
     * @param send
     *            Cursor end position.
     * 
     * @return ImeCommand instance.
     */
    public static ImeCommand obtainCursorCommand(int sstart, int send) {
        ImeCommand cmd = new ImeCommand(IME_SELECTION_CHANGE);
        cmd.select_start = sstart;
        cmd.select_end = send;
        return cmd;
    }
    
    //for IME_PERFORM_ACTION
    private int action;

    /**
     * Get action
     * 
     * @return action type
     */
    public int getEditorAction() {
        return action;
    }
    
    /**
     * Obtain action command.
     * 
     * @param action
     * 
     * @return ImeCommand instance.
     */
    public static ImeCommand obtainActionCommand(int action) {
        ImeCommand cmd = new ImeCommand(IME_PERFORM_ACTION);
        cmd.action = action;
        return cmd;
    }
    /**
     * Command to string
     */
    public String toString() {
        // Sub ids without a case print as "unknow ime command:" followed by the number. These are
        // IME_UNKNOWN, IME_PROBE_START_INPUT, IME_SERVER_READY and IME_CLIENT_INPUTING_CLOSED.
        String str = super.toString();

        String sub_str;
        switch (this.sub_id) {
        case IME_ENABLE_4S:
            sub_str = "IME_ENABLE_4S";
            break;

        case IME_DISENABLE_4S:
            sub_str = "IME_DISENABLE_4S";
            break;

        case IME_START_INPUT:
            sub_str = "IME_START_INPUT";
            break;

        case IME_STOP_INPUT:
            sub_str = "IME_STOP_INPUT";
            break;

        case IME_RAW_KEYEVENT:
            sub_str = "IME_RAW_KEYEVENT";
            break;

        case IME_GET_EDITORINFO:
            sub_str = "IME_GET_EDITORINFO";
            break;

        case IME_TEXT_REPLACE:
            sub_str = "IME_TEXT_REPLACE";
            break;

        case IME_SELECTION_CHANGE:
            sub_str = "IME_SELECTION_CHANGE";
            break;

        case IME_PERFORM_ACTION:
            sub_str = "IME_PERFORM_ACTION";
            break;

        default:
            sub_str = "unknow ime command:" + this.sub_id;
        }

        return str + ": " + sub_str;
    }

    /**
     * Command Output
     * 
     * @param os
     *            DataOutputStream.
     */
    public void writeTo(DataOutputStream os) throws IOException {
        // The superclass fields go first, then the int sub id, then the fields for that sub id.
        super.writeTo(os);

        os.writeInt(this.sub_id);

        // Sub ids without a case write nothing after the sub id. createFromStream likewise reads
        // nothing more for them.
        switch (this.sub_id) {
        // EditorInfo and ExtractedText travel as strings produced by Utils. Each writeUTF call
        // throws if the encoded string exceeds 65535 bytes.
        case IME_START_INPUT: {
            os.writeUTF(Utils.packetEditorInfo(this.ei));
            os.writeUTF(Utils.packetExtractedText(this.et));
            break;
        }

        // Field order is text, replace start, replace end, selection start, selection end.
        // toString drops any styling spans from the text.
        case IME_TEXT_REPLACE: {
            os.writeUTF(replace_chars.toString());
            os.writeInt(replace_start);
            os.writeInt(replace_end);
            os.writeInt(select_start);
            os.writeInt(select_end);
            break;
        }

        case IME_SELECTION_CHANGE: {
            os.writeInt(select_start);
            os.writeInt(select_end);
            break;
        }
        
        case IME_PERFORM_ACTION: {
            os.writeInt(action);
            break;
        }
        }

        // Flushing pushes the command out when os wraps a buffered stream.
        os.flush();
    }

    /**
     * Command Inputs
     * 
     * Starts reading at the sub id. writeTo writes the superclass part before the sub id, and that
     * part is not read here.
     * 
     * @param source
     *            DataInputStream.
     */
    public static ImeCommand createFromStream(DataInputStream source) throws IOException {
        // Starts as IME_UNKNOWN. An IOException, such as a stream ending right after the sub id,
        // is passed on to the caller, so no partly filled command is returned.
        ImeCommand cmd = new ImeCommand(IME_UNKNOWN);
        cmd.source = source;

        try {
            cmd.sub_id = source.readInt();

            switch (cmd.sub_id) {
            case IME_START_INPUT: {
                cmd.ei = Utils.unpacketEditorInfo(source.readUTF());
                cmd.et = Utils.unpacketExtractedText(source.readUTF());
                break;
            }

            case IME_TEXT_REPLACE: {
                // readUTF returns a plain String, so the replacement text arrives without any
                // spans.
                cmd.replace_chars = source.readUTF();
                cmd.replace_start = source.readInt();
                cmd.replace_end = source.readInt();
                cmd.select_start = source.readInt();
                cmd.select_end = source.readInt();
                break;
            }

            case IME_SELECTION_CHANGE: {
                cmd.select_start = source.readInt();
                cmd.select_end = source.readInt();
                break;
            }
            
            case IME_PERFORM_ACTION: {
                cmd.action = source.readInt();
                break;
            }
            
            }

        } catch (IOException e) {
            e.printStackTrace();
            throw e;
        }

        return cmd;
    }

};
