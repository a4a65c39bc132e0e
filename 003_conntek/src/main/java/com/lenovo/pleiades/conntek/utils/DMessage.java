package com.lenovo.pleiades.conntek.utils;

import android.util.Log;

import java.text.SimpleDateFormat;
import java.util.Date;

/** ************************************************
 * <p>
 * Description: Print log information
 ************************************************* */
public class DMessage
{
    /** Basic log header. */
    private static final String TAG_BASE = "IConnClient";

    /** Version information. */
    private static final String VERSION_NO = "Demo-0.03.25.0";

    /** Flags of open the print log information. */
    private static boolean DEBUG = false;


    /**
     * Get the current time.
     * 
     * @return current time:yyyy-MM-dd HH:mm:ss.SSSZ
     */
    public static String getCurrentTime()
    {
        // A fresh SimpleDateFormat is built on every call because the class is not thread-safe,
        // and log calls may come from any thread. The Z pattern appends the zone offset, e.g.
        // +0800.
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSSZ");
        return dateFormat.format(new Date());
    }

    /**
     * Print Debug information.
     * <p>
     * @param TAG Log TAG
     * @param str Information
     */
    public static void Dprintf(String TAG, String str)
    {
        // DEBUG starts false and nothing in this class changes it, so all three printers stay
        // silent until it is switched on.
        if (DEBUG)
        {
            // Every level logs under TAG_BASE, and the caller's TAG goes inside the message, so
            // one logcat filter catches all output.
            Log.d(TAG_BASE, "[" + VERSION_NO + "][" + TAG + "]:[" + getCurrentTime() + "][#*#"
                    + str + "#*#]");
        }
    }
    
    /**
     * Print Error information.
     * <p>
     * @param TAG Log TAG
     * @param str Information
     */
    public static void Eprintf(String TAG, String str)
    {
        if (DEBUG)
        {
            Log.e(TAG_BASE, "[" + VERSION_NO + "][" + TAG + "]:[" + getCurrentTime() + "][#*#"
                    + str + "#*#]");
        }
    }
    
    /**
     * Print Warning information.
     * <p>
     * @param TAG Log TAG
     * @param str Information
     */
    public static void Wprintf(String TAG, String str)
    {
        if (DEBUG)
        {
            Log.w(TAG_BASE, "[" + VERSION_NO + "][" + TAG + "]:[" + getCurrentTime() + "][#*#"
                    + str + "#*#]");
        }
    }
}
