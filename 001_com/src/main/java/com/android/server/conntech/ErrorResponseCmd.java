/*
 * A command that reports an error code for any module and action. Its payload is a success
 * boolean, which is false when built locally, followed by a four-byte int error code, five bytes
 * in all. obtainErrorResponseCmd builds one for sending, and createFromBytes reads the same two
 * fields back. Both factories set the module and action ids directly on the fields, replacing the
 * COMMAND_UNKNOWN module given by the constructor.
 */
package com.android.server.conntech;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

public class ErrorResponseCmd extends ConnTechCommand {
    private static String TAG = "ErrorResponseCmd";
    
    /**
     * createFromBytes overwrites this from the first payload byte.
     */
    private boolean isSuccess = false;
    private int errorCode;
    public int getErrorCode(){
        return errorCode;
    }
    private ErrorResponseCmd() {
        super(ModuleId.COMMAND_UNKNOWN);
    }
    
    /**
     * The action id is stored unchanged, with no 0x80 bit added, so the caller decides whether it
     * reads as a response.
     */
    public static  ErrorResponseCmd obtainErrorResponseCmd(int moduleId, int actionId, int errorCode){
        ErrorResponseCmd cmd = new ErrorResponseCmd();
        cmd.mModuleId = moduleId;
        cmd.mActionId = actionId;
        cmd.errorCode = errorCode;
        return cmd;
    }
    
    /**
     * Example: ERROR_RESPONSE_TIMEOUT (0x01000002) gives the bytes 00 (false) followed by 01 00 00
     * 02.
     */
    @Override
    public byte[] writeDataToBytes() {
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        DataOutputStream dos = new DataOutputStream(baos);
        try {
            dos.writeBoolean(isSuccess);
            dos.writeInt(errorCode);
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
     * source must be non-null, because it goes straight into ByteArrayInputStream with no check.
     * Fewer than five bytes make readBoolean or readInt throw EOFException, which is logged and
     * turns the result into null.
     */
    public static ErrorResponseCmd createFromBytes(byte[] source, int moduleId, int actionId) {
        DMessage.Dprintf(TAG, "createFromBytes");
        ErrorResponseCmd cmd = new ErrorResponseCmd();
        cmd.source = source;
        cmd.mModuleId = moduleId;
        cmd.mActionId = actionId;
            ByteArrayInputStream bais = new ByteArrayInputStream(source);
            DataInputStream dis = new DataInputStream(bais);
            try {
                cmd.isSuccess = dis.readBoolean();
                cmd.errorCode = dis.readInt();
            } catch (IOException e) {
                DMessage.Eprintf(TAG, "data parser fail ");
                e.printStackTrace();
                cmd = null;
            }
            // The streams are closed even after a parse failure.
            try {
                dis.close();
                bais.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        return cmd;
    }
}
