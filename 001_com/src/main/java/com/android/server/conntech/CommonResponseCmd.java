/*
 * A response of module COMMAND_COMMON. Its constructor sets bit 0x80 on the action id to mark it
 * as a response. The payload is a success boolean. For get-account-info it is followed by a UTF
 * device id, a token-present boolean and, only when that flag is true, a UTF token.
 * writeDataToBytes and createFromBytes must keep exactly this field order. obtainGetAccountInfoCmd
 * fills the fields for sending, and the getters expose the parsed values on the receiving side.
 */
package com.android.server.conntech;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

public class CommonResponseCmd extends ConnTechCommand {

    private static final String TAG = "CommonResponseCmd";

    /**
     * No method here sets this to false. createFromBytes overwrites it from the first payload
     * byte.
     */
    private boolean isSuccess = true;
    private String mDeviceId = "";
    private String mToken = null;
    /**
     * This flag tells the reader whether a token string follows. It exists because writeUTF cannot
     * encode null, so a null token is sent as the flag alone.
     */
    private boolean mHasToken = true;

    
    private CommonResponseCmd(int mActionId) {
        super(ModuleId.COMMAND_COMMON);
        // For example, COMMON_GET_ACCOUNT_INFO (0x01) becomes 0x81, and getParserActionId masks it
        // back to 0x01. An id that already has 0x80 stays unchanged.
        this.mActionId = (mActionId | 0x80);
        
    }
    
    public String getDeviceId(){
        return mDeviceId;
    }
    
    public String getToken(){
        return mToken;
    }
    
    /**
     * A null deviceId keeps the empty default so that writeUTF does not throw. A null token clears
     * mHasToken, so no token string is written.
     */
    public static CommonResponseCmd obtainGetAccountInfoCmd(String deviceId, String token){
        CommonResponseCmd cmd = new CommonResponseCmd(ActionId.COMMON_GET_ACCOUNT_INFO);
        if(deviceId!=null){
           cmd.mDeviceId = deviceId;
        }
        cmd.mToken = token;
        if(token == null) {
            cmd.mHasToken = false;
        }
        return cmd;
    }
    
    /**
     * Example: with device id "d" and a null token, the bytes are 01 (success), 00 01 64 (UTF
     * length 1, then 'd') and 00 (no token), five in all. An IOException, such as a
     * UTFDataFormatException for a string over 65535 encoded bytes, is logged, and the bytes
     * written so far are returned.
     */
    @Override
    public byte[] writeDataToBytes() {
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        DataOutputStream dos = new DataOutputStream(baos);
        try {
            dos.writeBoolean(isSuccess);
            int actionId = this.getParserActionId();
            switch (actionId) {
            case ActionId.COMMON_GET_ACCOUNT_INFO:
                dos.writeUTF(mDeviceId);
                dos.writeBoolean(mHasToken);
                if(mHasToken){
                    dos.writeUTF(mToken);
                }
                break;
            default:
                DMessage.Dprintf(TAG, "writeDataToBytes error actionId " + actionId);
            }
        } catch (IOException e) {
            DMessage.Wprintf(TAG, "error in writing data to bytes ");
            e.printStackTrace();
        }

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
     * A null or empty source returns a command with its defaults: success true, empty device id,
     * null token and mHasToken true. An unknown masked action id, or input that ends early,
     * returns null.
     */
    public static CommonResponseCmd createFromBytes(byte[] source, int moduleId, int actionId) {
        CommonResponseCmd cmd = new CommonResponseCmd(actionId);
        cmd.source = source;

        if (source != null && source.length != 0) {
            ByteArrayInputStream bais = new ByteArrayInputStream(source);
            DataInputStream dis = new DataInputStream(bais);

            try {
                cmd.isSuccess = dis.readBoolean();
                // The success byte has already been consumed before the action check, so it is
                // read even when the result turns out to be null.
                switch (cmd.getParserActionId()) {
                case ActionId.COMMON_GET_ACCOUNT_INFO:
                    cmd.mDeviceId = dis.readUTF();
                    cmd.mHasToken = dis.readBoolean();
                    if(cmd.mHasToken){
                        cmd.mToken = dis.readUTF();
                    }
                    break;
                default:
                    cmd = null;
                    break;
                }
            } catch (IOException e) {
                DMessage.Eprintf(TAG, "data parser fail ");
                e.printStackTrace();
                cmd = null;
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
    
    @Override
    public String toString() {
        String str = super.toString();
        String sub_str = "unknow common command actionId :" + getParserActionId();
        switch( getParserActionId() ) {
        case ActionId.COMMON_GET_ACCOUNT_INFO:
            sub_str = "COMMON_GET_ACCOUNT_INFO";
            break;
        }
        return str + ": " + sub_str;
    }

}
