/*
 * Integer constants for key event actions, VOD states, TV states and pad states, grouped by nested
 * class. The nested classes hold only compile-time constants, so they are read as
 * CommandConstant.TvState.TV_STATE_INPUT without any instance.
 */
package com.android.server.conntech;

public class CommandConstant {

    /**
     * The key actions are numbered 0 to 2.
     */
    public final static int KEYEVENT_ACTION_DOWN = 0;
    public final static int KEYEVENT_ACTION_UP = 1;
    public final static int KEYEVENT_ACTION_CLICK = 2;

    /**
     * The VOD states start at 1, with no state 0.
     */
    public class VodState {
        public static final int STATE_VOD_PAUSE = 0x01;
        public static final int STATE_TV_PLAY = 0x02;
        public static final int STATE_TV_EXIT = 0x03;
    }
    
    public class TvState {
        public static final int TV_STATE_OTHER = 0x00;
        public static final int TV_STATE_VOD_FULLSCREEN = 0x01;
        public static final int TV_STATE_TV_FULLSCREEN = 0x02;
        public static final int TV_STATE_INPUT = 0x03;
    }

    public class PadState {
        public final static int STATE_UNKNOWN = 0;
        /**
         * The remote-control modes run from 100 to 109, so mode n is 100 + n. For example,
         * PAD_STATE_RC_MODE_3 is 103. STATE_UNKNOWN (0) lies outside that range.
         */
        public final static int PAD_STATE_RC_MODE_0 = 100;
        public final static int PAD_STATE_RC_MODE_1 = 101;
        public final static int PAD_STATE_RC_MODE_2 = 102;
        public final static int PAD_STATE_RC_MODE_3 = 103;
        public final static int PAD_STATE_RC_MODE_4 = 104;
        public final static int PAD_STATE_RC_MODE_5 = 105;
        public final static int PAD_STATE_RC_MODE_6 = 106;
        public final static int PAD_STATE_RC_MODE_7 = 107;
        public final static int PAD_STATE_RC_MODE_8 = 108;
        public final static int PAD_STATE_RC_MODE_9 = 109;
    }
}
