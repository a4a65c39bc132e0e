/*
 * A request of module COMMAND_COMMON. Only the get-account-info action is recognised, and it
 * carries no payload. The factory builds the outgoing request, and writeDataToBytes yields an
 * empty array. createFromBytes accepts a received request by action id alone, and toString labels
 * it for logging.
 */
package com.android.server.conntech;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;

public class CommonRequestCmd extends ConnTechCommand {

    /**
     * Unlike CommonResponseCmd, the response bit is not added, so the action id is stored as
     * given.
     */
    private CommonRequestCmd(int mActionId) {
        super(ModuleId.COMMAND_COMMON);
        this.mActionId = mActionId;
    }
    
    public static CommonRequestCmd obtainGetAccountInfoCmd(){
        CommonRequestCmd cmd = new CommonRequestCmd(ActionId.COMMON_GET_ACCOUNT_INFO);
        return cmd;
    }
    
    /**
     * The result is an empty array for every action. An unknown action only adds a debug message,
     * which logs under the inherited ConnTechCommand tag.
     */
    @Override
    public byte[] writeDataToBytes() {
        byte[] tempByte = null;
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        DataOutputStream dos = new DataOutputStream(baos);

        switch (getParserActionId()) {
        case ActionId.COMMON_GET_ACCOUNT_INFO:
            break;
        default:
            DMessage.Dprintf(TAG, "writeDataToBytes error actionId " + getParserActionId());
        }
        tempByte = baos.toByteArray();
        try {
            dos.close();
            baos.close();
        } catch (IOException e) {
            DMessage.Wprintf(TAG, "error in close outputStream");
        }
        return tempByte;
    }

    /**
     * source is stored but never parsed, so null or empty input is accepted. Only the masked
     * action id decides the result: 0x01 or 0x81 gives a command, and anything else gives null.
     */
    public static CommonRequestCmd createFromBytes(byte[] source, int moduleId, int actionId) {
        CommonRequestCmd cmd = new CommonRequestCmd(actionId);
        cmd.source = source;
        switch (cmd.getParserActionId()) {
        case ActionId.COMMON_GET_ACCOUNT_INFO:
            break;
        default:
            cmd = null;
            break;
        }
        return cmd;
    }
    
    @Override
    public String toString() {
        String str = super.toString();
        // This text is kept when no case matches the masked action id.
        String sub_str = "unknow common command mActionId :" + getParserActionId();
        switch( getParserActionId() ) {
        case ActionId.COMMON_GET_ACCOUNT_INFO:
            sub_str = "COMMON_GET_ACCOUNT_INFO";
            break;
        }
        return str + ": " + sub_str;
    }

}
