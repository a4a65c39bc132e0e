package com.lenovo.pleiades.conntek.utils;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;

/** ************************************************
 * <p>
 * Description: Data parsing tools.
 ************************************************* */
public class DataParser
{
    /**
     * Sequential ID number.
     */
    private static int sequenceId = 0;

    /**
     * The conversion algorithm.Convert data to array based on the protocol.
     * 
     * @param seqid Sequential ID number.
     * @param priority Data transmission priority
     * @param moduleid Module Id
     * @param actionid Action Id
     * @param ctrlflag Data package control flag
     * @param data A bytes array
     * @param length the length of array
     * @return A bytes array
     */
    public static byte[] data2Byte(int seqid, int priority, int moduleid, int actionid,
            byte ctrlflag, byte[] data, int length)
    {
        byte[] tempBuffer;

        if (data != null && data.length > 0)
        {
            int dataLen = data.length;
            byte[] checkCode = getMD5(data);
            int checkCodeLen = checkCode.length;

            // Frame layout is a 12-byte header, then the checksum, then the payload. With a
            // 16-byte MD5 and 10 data bytes, totalLen is 38.
            int totalLen = 12 + checkCodeLen + dataLen;
            // The length field excludes the priority byte and the four length bytes themselves.
            // For example, 38 - 5 = 33.
            int len = totalLen - 5;

            tempBuffer = new byte[totalLen];

            tempBuffer[0] = (byte) priority;
            // Bytes 1 to 4 hold the length big-endian, and bytes 5 to 8 hold seqid big-endian.
            // Module and action ids keep only their low 8 bits.
            tempBuffer[1] = (byte) (len >> 24);
            tempBuffer[2] = (byte) (len >> 16);
            tempBuffer[3] = (byte) (len >> 8);
            tempBuffer[4] = (byte) len;
            tempBuffer[5] = (byte) (seqid >> 24);
            tempBuffer[6] = (byte) (seqid >> 16);
            tempBuffer[7] = (byte) (seqid >> 8);
            tempBuffer[8] = (byte) seqid;
            tempBuffer[9] = (byte) moduleid;
            tempBuffer[10] = (byte) actionid;
            tempBuffer[11] = ctrlflag;

            for (int i = 0; i < checkCodeLen; i++)
            {
                tempBuffer[i + 12] = checkCode[i];
            }

            for (int i = 0; i < data.length; i++)
            {
                tempBuffer[i + 12 + checkCodeLen] = data[i];
            }

        }
        else
        {
            // With null or empty data the frame is header only, with no checksum. Its length is 12
            // - 5 = 7, which fits in the low byte, so the upper three are zero.
            int len = 7;
            tempBuffer = new byte[12];

            tempBuffer[0] = (byte) priority;
            tempBuffer[1] = (byte) 0;
            tempBuffer[2] = (byte) 0;
            tempBuffer[3] = (byte) 0;
            tempBuffer[4] = (byte) len;
            tempBuffer[5] = (byte) (seqid >> 24);
            tempBuffer[6] = (byte) (seqid >> 16);
            tempBuffer[7] = (byte) (seqid >> 8);
            tempBuffer[8] = (byte) seqid;
            tempBuffer[9] = (byte) moduleid;
            tempBuffer[10] = (byte) actionid;
            tempBuffer[11] = ctrlflag;
        }

        return tempBuffer;
    }

    /**
     * Get MD5 encode byte array.
     * <p>
     * @param data A bytes array
     * @return A bytes array
     */
    public static byte[] getMD5(byte[] data)
    {
        byte[] md5;
        try
        {
            MessageDigest digester = MessageDigest.getInstance("MD5");
            digester.reset();
            // data must not be null, because data.length is read directly.
            digester.update(data, 0, data.length);
            md5 = digester.digest();
        }
        catch (NoSuchAlgorithmException e)
        {
            e.printStackTrace();
            // If MD5 is unavailable, the checksum is a single zero byte. data2Byte sizes the frame
            // from checkCode.length, so the length field stays consistent.
            md5 = new byte[] { 0 };
        }

        return md5;
    }

    /**
     * Convert byte array to string.
     * <p>
     * @param b A bytes array
     * @return String
     */
    public static String byte2Str(byte[] b)
    {
        return toHexString(b);
    }

    /**
     * Convert array to hex string.
     * <p>
     * @param bytes A bytes array
     * @return String, or null for a null or empty array
     */
    public static String toHexString(byte[] bytes)
    {
        if (bytes == null)
        {
            return null;
        }
        else if (bytes.length <= 0)
        {
            return null;
        }

        StringBuilder hexString = new StringBuilder();

        for (byte b : bytes)
        {
            // clear high byte num
            int value = b & 0xff;
            // Values below 16 are padded so each byte always gives two hex digits. For example,
            // 0x0a becomes "0a", not "a".
            if (value < 16)
            {
                hexString.append("0");
            }
            hexString.append(Integer.toHexString(value));
        }
        return hexString.toString();
    }

    /**
     * Convert hex string to byte array.
     * <p>
     * @param str String
     * @return A bytes array
     */
    public static byte[] stringTobytes(String str)
    {
        // Two hex digits make one byte, and "ff" gives (byte) -1. An odd trailing character is
        // dropped, and a non-hex pair throws NumberFormatException.
        byte[] bytes = new byte[str.length() / 2];

        for (int i = 0, l = str.length() / 2; i < l; ++i)
        {
            String subStr = str.substring(0, 2);
            str = str.substring(2, str.length());
            bytes[i] = (byte) Integer.parseInt(subStr, 16); 
        }
        return bytes;

    }

    /**
     * Convert Integer to sequential number.
     * <p>
     * @param callId Integer
     * @return sequential number
     */
    public static int getSeqIdByCallId(int callId)
    {
        int seqId = 0;
        // callId lands in the top 8 bits, and higher bits are shifted out. For example, callId 3
        // gives 0x03000000.
        seqId += (callId << 24);
        return seqId;
    }

    /**
     * Merge Bytes.
     * <p>
     * @param srcArrays A bytes array
     * @return A bytes array
     */
    public static byte[] mergeBytes(ArrayList<byte[]> srcArrays)
    {
        int len = 0;
        for (byte[] srcArray : srcArrays)
        {
            len += srcArray.length;
        }
        byte[] destArray = new byte[len];
        int destLen = 0;
        for (byte[] srcArray : srcArrays)
        {
            System.arraycopy(srcArray, 0, destArray, destLen, srcArray.length);
            destLen += srcArray.length;
        }
        return destArray;
    }
    
    /**
     * Get sequential number by callbackId.
     * 
     * @param callbackId
     * @return sequential number
     */
    public static int getSeqId(int callbackId)
    {
        int seqId = 0;
        sequenceId++;
        // callbackId takes the high byte and the counter the low 24 bits. For example, callbackId
        // 2 with counter 5 gives 0x02000005.
        seqId += callbackId << 24;
        seqId += sequenceId & 0xFFFFFF;
        // The reset keeps the counter below 16777215, the 24-bit maximum, so the mask never cuts
        // it. The call after a reset yields 1.
        if (sequenceId > 16777000)
        {
            sequenceId = 0;
        }
        return seqId;
    }
}
