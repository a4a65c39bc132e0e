/*
 * Base class for all commands. It holds the module id, the action id, a flag byte and the raw
 * bytes a command was parsed from. Bit 0x80 of the action id marks a response. Here
 * writeDataToBytes returns null and toString returns an empty string, and subclasses override
 * both.
 */
package com.android.server.conntech;

public class ConnTechCommand implements ActionId {

    protected static final String TAG = "ConnTechCommand";

    protected int mActionId;

    protected int mModuleId = ModuleId.COMMAND_UNKNOWN;

    protected byte mFlag;

    /**
     * The subclasses' createFromBytes set this field, and getSourceByte returns it.
     */
    protected byte[] source;

    public ConnTechCommand(int moduleId) {
        mModuleId = moduleId;
    }

    public int getActionId() {
        return mActionId;
    }

    /** Action id without the response bit (0x80). */
    public int getParserActionId() {
        // For example, 0x81 & 0x7f gives 0x01.
        return mActionId & 0x7f;
    }

    public byte getFlag() {
        return mFlag;
    }

    public void setFlag(byte mFlag) {
        this.mFlag = mFlag;
    }

    public int getModuleId() {
        return mModuleId;
    }
    
    public String toString() {
        return "";
    }

    public byte[] writeDataToBytes() {
        return null;
    }
    
    public byte[] getSourceByte(){
        return source;
    }
}
