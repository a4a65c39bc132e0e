/*
 * Has the same static v, d, i, w and e signatures as android.util.Log, but each ignores its tag
 * and message and returns -1, so calls through this class from the package log nothing.
 */
package com.lenovo.pleiades.util;

/**
 * For platform internal logging.
 *
 */
public final class Log {
    
    private Log() { }

   
    public static int v(String tag, String msg) {
        return -1;
    }

    
    public static int d(String tag, String msg) {
        return -1;
    }

   
    public static int i(String tag, String msg) {
        return -1;
    }


    public static int w(String tag, String msg) {
        return -1;
    }

    public static int e(String tag, String msg) {
        return -1;
    }
}
