/*
 * Integer key actions and key codes, grouped into navigation, digit, channel and volume, colour,
 * menu and remote-control keys. The names mirror those in TVKeyEvent but almost all values differ,
 * so a key must be translated by name between the two sets rather than passed through as a number.
 * For example, 82 is KEYCODE_MENU here but KEYCODE_DPAD_UP in TVKeyEvent.
 */
package com.lenovo.pleiades.util;

/**
 * KeyEvent value for Smart TV
 *
 */
public class SmartTVKeyEvent {
    public final static int ACTION_DOWN = 0;
    public final static int ACTION_UP   = 1;
    
    public final static int KEYCODE_HOME       = 3;
    public final static int KEYCODE_BACK       = 4;
    public final static int KEYCODE_POWER         = 26;
    
    public final static int KEYCODE_DEL        = 67;
    /**
     * Digits are consecutive, so digit d maps to KEYCODE_NUMPAD_0 + d, e.g. 7 + 5 = 12 for the
     * digit 5.
     */
    public final static int KEYCODE_NUMPAD_0   = 7;
    public final static int KEYCODE_NUMPAD_1   = 8;
    public final static int KEYCODE_NUMPAD_2   = 9;
    public final static int KEYCODE_NUMPAD_3   = 10;
    public final static int KEYCODE_NUMPAD_4   = 11;
    public final static int KEYCODE_NUMPAD_5   = 12;
    public final static int KEYCODE_NUMPAD_6   = 13;
    public final static int KEYCODE_NUMPAD_7   = 14;
    public final static int KEYCODE_NUMPAD_8   = 15;
    public final static int KEYCODE_NUMPAD_9   = 16;
    public final static int KEYCODE_ENTER      = 66;
    
    public final static int KEYCODE_DPAD_LEFT  = 21;
    public final static int KEYCODE_DPAD_RIGHT = 22;
    public final static int KEYCODE_DPAD_UP    = 19;
    public final static int KEYCODE_DPAD_DOWN  = 20;
    
    
    public final static int KEYCODE_CHANNEL_UP   = 166;
    public final static int KEYCODE_CHANNEL_DOWN = 167;
    public final static int KEYCODE_VOLUME_UP    = 24;
    public final static int KEYCODE_VOLUME_DOWN  = 25;
    public final static int KEYCODE_MUTE         = 91;
    
    
    public final static int KEYCODE_PROG_RED      = 183;
    public final static int KEYCODE_PROG_GREEN    = 184;
    public final static int KEYCODE_PROG_YELLOW   = 185;
    public final static int KEYCODE_PROG_BLUE     = 186;
    public final static int KEYCODE_CAPTIONS      = 175;
    public final static int KEYCODE_SETTINGS      = 176;
    
    public final static int KEYCODE_MENU          = 82;
    public final static int KEYCODE_SEARCH        = 84;
    
    
    // RC key codes for TV
    public final static int KEYCODE_RC_3D         = 209;
    /**
     * The OFN codes and KEYCODE_RC_AUDIOINPUT, like KEYCODE_DEL, have no same-named constant in
     * TVKeyEvent.
     */
    public final static int KEYCODE_RC_OFN_DOWN   = 213;
    public final static int KEYCODE_RC_OFN_LEFT   = 214;
    public final static int KEYCODE_RC_OFN_RIGHT  = 215;
    public final static int KEYCODE_RC_OFN_UP     = 212;
    public final static int KEYCODE_RC_COMMENT    = 211;
    public final static int KEYCODE_RC_WH         = 210;
    public final static int KEYCODE_RC_APP        = 206;
    public final static int KEYCODE_RC_VOD        = 205;
    public final static int KEYCODE_RC_AUDIOINPUT = 208;
    public final static int KEYCODE_RC_PIP        = 207;
    
    // RC GV keys
    public final static int KEYCODE_TV          = 170;   // TV
    /**
     * Equal to TVKeyEvent.KEYCODE_PLAYBACK; apart from the two action values, this is the only
     * code shared by value between the two sets.
     */
    public final static int KEYCODE_PLAYBACK    = 42;    // Play/Pause
    
}
