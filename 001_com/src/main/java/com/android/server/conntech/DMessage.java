/*
 * Provides debug, warning and error logging calls that take a tag and a message. Each method body
 * shown is empty, so calls produce no output.
 */
package com.android.server.conntech;

public class DMessage {

    private static final String VERSION_NO = "Demo-0.03.15.0";
    private static final String TAG_BASE = "ConnTechAPI";

    public static void Dprintf(String TAG, String str) {
    }

    public static void Wprintf(String TAG, String str) {
    }

    public static void Eprintf(String TAG, String str) {
    }

}
