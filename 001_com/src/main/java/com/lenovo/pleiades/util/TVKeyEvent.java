/*
 * Integer key actions and key codes in a second numbering that uses the same constant names as
 * SmartTVKeyEvent. Only the action values and KEYCODE_PLAYBACK coincide, so a value from one set
 * must not be read with the other; for example, 67 is KEYCODE_PROG_BLUE here but KEYCODE_DEL
 * there.
 */
package com.lenovo.pleiades.util;

public class TVKeyEvent {
    public final static int ACTION_DOWN = 0;
    public final static int ACTION_UP   = 1;
    
    public final static int KEYCODE_HOME       = 102;
    public final static int KEYCODE_BACK       = 158;
    public final static int KEYCODE_POWER      = 142;
    
    /**
     * Digits do not run from zero: 1 to 9 are 30 to 38 and 0 comes after them at 39. Digit d is
     * therefore 29 + d for 1 to 9, e.g. 5 gives 34, while 0 needs its own case.
     */
    public final static int KEYCODE_NUMPAD_0   = 39;
    public final static int KEYCODE_NUMPAD_1   = 30;
    public final static int KEYCODE_NUMPAD_2   = 31;
    public final static int KEYCODE_NUMPAD_3   = 32;
    public final static int KEYCODE_NUMPAD_4   = 33;
    public final static int KEYCODE_NUMPAD_5   = 34;
    public final static int KEYCODE_NUMPAD_6   = 35;
    public final static int KEYCODE_NUMPAD_7   = 36;
    public final static int KEYCODE_NUMPAD_8   = 37;
    public final static int KEYCODE_NUMPAD_9   = 38;
    public final static int KEYCODE_ENTER      = 40;
    
    /**
     * Right is 79, left 80, down 81 and up 82, so the values do not follow the order in which the
     * constants are listed.
     */
    public final static int KEYCODE_DPAD_LEFT  = 80;
    public final static int KEYCODE_DPAD_RIGHT = 79;
    public final static int KEYCODE_DPAD_UP    = 82;
    public final static int KEYCODE_DPAD_DOWN  = 81;
    
    
    public final static int KEYCODE_CHANNEL_UP   = 247;
    public final static int KEYCODE_CHANNEL_DOWN = 248;
    public final static int KEYCODE_VOLUME_UP    = 115;
    public final static int KEYCODE_VOLUME_DOWN  = 114;
    public final static int KEYCODE_MUTE         = 113;
    
    
    public final static int KEYCODE_PROG_RED      = 64;
    public final static int KEYCODE_PROG_GREEN    = 65;
    public final static int KEYCODE_PROG_YELLOW   = 66;
    public final static int KEYCODE_PROG_BLUE     = 67;
    public final static int KEYCODE_CAPTIONS      = 189;
    public final static int KEYCODE_SETTINGS      = 187;
    
    public final static int KEYCODE_MENU          = 188;
    public final static int KEYCODE_SEARCH        = 192;
    
    
    // RC key codes
    public final static int KEYCODE_RC_3D         = 190;
    public final static int KEYCODE_RC_WH         = 191;
    public final static int KEYCODE_RC_APP        = 185;
    public final static int KEYCODE_RC_VOD        = 184;
    public final static int KEYCODE_RC_PIP        = 193;
    
    // RC GV keys
    public final static int KEYCODE_TV          = 183;
    /**
     * No same-named constant exists in SmartTVKeyEvent.
     */
    public final static int KEYCODE_SOURCE      = 186;   // Input Switch
    public final static int KEYCODE_PLAYBACK    = 42;    // Play/Pause
    public final static int KEYCODE_RC_COMMENT  = 194;
    
}
