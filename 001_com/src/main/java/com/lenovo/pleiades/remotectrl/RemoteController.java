/*
 * Hosts the remote-control screen: an upper key panel (RemoteCtrlPartUp) and a lower slide-out
 * drawer (RemoteCtrlPartDown) whose gesture area is swapped by mode. Clicks on upper-panel keys go
 * to the application's ConnTech as fixed integer key codes. The drawer reports its progress and
 * its open or closed state through onControllerListener. This class passes that on to the upper
 * panel, tints its own background and notifies ConnTech of the UI state. setPadState maps a pad
 * state to a function mode for the upper panel and a touch-mode view for the drawer. The other
 * methods rely on the views that onFinishInflate looks up, so inflation must finish first.
 */
package com.lenovo.pleiades.remotectrl;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.android.server.conntech.CommandConstant.PadState;
import com.lenovo.nebula2.pad.epg.agent.log.Log;
import com.lenovo.pleiades.activity.LeCtrlApplication;
import com.lenovo.pleiades.activity.R;
import com.lenovo.pleiades.util.ConnTech;

public class RemoteController extends RelativeLayout implements
        RemoteCtrlPartDown.onControllerListener {

    public static int padstate = PadState.PAD_STATE_RC_MODE_0;

    /**
     * Static and shared by every instance; while it is set, each setPadState call runs startInput
     * again after switching modes.
     */
    public static boolean isInputMode = false;

    /**
     * DEFAULT, MYCHANNEL, SETTING, WEIBO, VOD_MYCOLLECTION, VIDEO_PLAY and VOD_DETAIL all equal
     * 0x303, so they send the same mode to the upper panel. Only PICTURE_PREVIEW, VOD_LIST and
     * VOD_FULL_PLAY carry distinct values.
     */
    public static final int FUNC_MODE_MYCHANNEL = 0x303;

    public static final int FUNC_MODE_PICTURE_PREVIEW = 0x373;

    public static final int FUNC_MODE_VOD_LIST = 0X307;

    public static final int FUNC_MODE_DEFAULT = 0x303;

    public static final int FUNC_MODE_SETTING = 0x303;

    public static final int FUNC_MODE_WEIBO = 0x303;

    public static final int FUNC_MODE_VOD_MYCOLLECTION = 0x303;

    public static final int FUNC_MODE_VIDEO_PLAY = 0x303;

    public static final int FUNC_MODE_VOD_DETAIL = 0x303;

    public static final int FUNC_MODE_VOD_FULL_PLAY = 0x30B;

    /**
     * The maximum background alpha is 176 (0xb0), used by onScroll at ratio 0. It equals the alpha
     * of the fixed colour onOpened sets, so the tint does not jump when the drawer snaps open.
     */
    private static final int ALPHA = 22 * 8;

    private int mAlpha = 0;

    private RemoteCtrlPartUp mPartUp;

    private RemoteCtrlPartDown mPartDown;

    private BaseGestureView mVideoCtrl;

    private BaseGestureView mVideoCtrl2;

    private BaseGestureView mScreenInputCtrl;

    private BaseGestureView mMouseCtrl;

    private BaseGestureView mGesture5Ctrl;

    /**
     * These layout params come from the inflated grid-list view. setTouchMode reuses them for
     * every view it places in the gesture container, so all modes get the same size and position.
     */
    private RelativeLayout.LayoutParams mLp;

    /**
     * These are the touch-mode ids that setTouchMode accepts; each one selects its own gesture
     * view, which is built on first use.
     */
    private static final int TOUCH_MODE_VIDEO = 1;

    private static final int TOUCH_MODE_VIDEO2 = 7;

    private static final int TOUCH_MODE_GRID_LIST = 3;

    private static final int TOUCH_MODE_EXPLORER = 2;

    private static final int TOUCH_MODE_MOUSE = 4;

    private static final int TOUCH_MODE_GESTURE5 = 6;

    private BaseGestureView mGridListCtrl;

    private ImageView gestureShow;

    public RemoteController(Context context) {
        this(context, null);
    }

    public RemoteController(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * The grid-list control comes from the XML rather than from setTouchMode. Its cached field is
     * therefore already set, and setTouchMode's grid-list branch reuses it. gestureShow starts
     * invisible and is handed to each gesture view.
     */
    @Override
    protected void onFinishInflate() {
        mPartUp = (RemoteCtrlPartUp) findViewById(R.id.remote_ctrl_up);
        mPartUp.setKeysOnclickListener(mKeysClickListener);

        gestureShow = (ImageView) findViewById(R.id.gestureshow);
        if (gestureShow != null) {
            gestureShow.setVisibility(View.INVISIBLE);
        }
        mPartDown = (RemoteCtrlPartDown) findViewById(R.id.remote_ctrl_down);
        mGridListCtrl = (BaseGestureView) mPartDown
                .findViewById(R.id.ctrl_touch_gridlistctrl);
        mGridListCtrl.setGestureShowView(gestureShow);
        mLp = (RelativeLayout.LayoutParams) mGridListCtrl.getLayoutParams();
        mPartDown.setOnCtrlListener(this);
    }

    /**
     * ConnTech is fetched on each click by casting the application context to LeCtrlApplication,
     * so the app must run under that class. Ids with no case send nothing.
     */
    private View.OnClickListener mKeysClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            final ConnTech ct = ((LeCtrlApplication) getContext()
                    .getApplicationContext()).getConnTech();

            switch (v.getId()) {
                case R.id.btn1:
                    ct.sendKeyEvent(7);
                    break;
                case R.id.btn2:
                    ct.sendKeyEvent(8);
                    break;
                case R.id.btn3:
                    ct.sendKeyEvent(15);
                    break;
                case R.id.btn4:
                    ct.sendKeyEvent(72);
                    break;
                case R.id.btn5:
                    ct.sendKeyEvent(71);
                    break;
                case R.id.btn6:
                    ct.sendKeyEvent(73);
                    break;
                case R.id.btn7:
                    ct.sendKeyEvent(35);
                    break;
                case R.id.btn8:
                    ct.sendKeyEvent(16);
                    break;
                case R.id.btn9:
                    ct.sendKeyEvent(10);
                    break;
                case R.id.btna:
                    ct.sendKeyEvent(11);
                    break;
                case R.id.key_search:
                    ct.sendKeyEvent(1);
                    break;
                case R.id.key_main:
                    ct.sendKeyEvent(2);
                    break;
                case R.id.key_menu:
                    ct.sendKeyEvent(3);
                    break;
                case R.id.key_mute:
                    ct.sendKeyEvent(6);
                    break;
            }
        }
    };

    /**
     * This is true from onOpened until onClosed, and both onTouchEvent and onBackPressed read it.
     */
    private boolean isOpened = false;

    /**
     * While the drawer is open, dragging or animating, every touch that reaches this view is
     * claimed here. Those touches never reach RelativeLayout's default handling.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        boolean isHandle = false;
        if (!isOpened && !mPartDown.isTracking())
            isHandle = super.onTouchEvent(event);
        else
            isHandle = true;
        return isHandle;
    }

    @Override
    public void onStart(boolean isExpanded) {
        // A drag that starts from the closed position puts the upper panel in STATE_INIT, the same
        // state onClosed sets.
        if (!isExpanded) {
            mPartUp.setState(RemoteCtrlPartUp.STATE_INIT);
        }
    }

    @Override
    public void onScroll(float ratio) {
        mPartUp.moveByRatio(ratio);
        // The ratio runs from 0 (handle at the top, open) to 1 (at the bottom, closed), so the
        // alpha fades from 176 to 0. For example, ratio 0.5 gives (int)(176 * 0.5) = 88.
        mAlpha = (int) (ALPHA * (1f - ratio));
        // Shifting the alpha into the top byte leaves RGB at zero, which gives translucent black;
        // for example, 88 << 24 = 0x58000000.
        setBackgroundColor(mAlpha << 24);
    }

    /**
     * This runs when a fling passes the top edge. The animation ends there without a final
     * onScroll at ratio 0, so the final tint and state are set directly.
     */
    @Override
    public void onOpened() {
        Log.e("remoteController", "-------------------------->onOpened");
        mPartUp.setState(RemoteCtrlPartUp.STATE_OPEN);
        ConnTech.getInstance(getContext()).notifyUiState(2);
        isOpened = true;
        setBackgroundColor(0xb0000000);
    }

    /**
     * This mirrors onOpened for the bottom end. Transparent matches onScroll's alpha of 0 at ratio
     * 1.
     */
    @Override
    public void onClosed() {
        Log.e("remoteController", "-------------------------->onClosed");
        mPartUp.setState(RemoteCtrlPartUp.STATE_INIT);
        ConnTech.getInstance(getContext()).notifyUiState(1);
        isOpened = false;
        setBackgroundColor(Color.TRANSPARENT);
    }

    /**
     * When the drawer is open or still moving, this returns true and starts closing it. When the
     * drawer is closed and idle, it returns false and leaves Back to the caller.
     */
    public boolean onBackPressed() {
        boolean handle = false;
        if (isOpened || mPartDown.isTracking()) {
            handle = true;
            mPartDown.toggleController(true);
        }
        return handle;
    }

    /**
     * Each recognised pad state picks a function mode for the upper panel and a touch mode for the
     * drawer. An unrecognised value changes neither.
     */
    public void setPadState(int ps) {
        switch (ps) {
            case PadState.PAD_STATE_RC_MODE_0:
                setFunctionMode(FUNC_MODE_DEFAULT);
                setTouchMode(TOUCH_MODE_GRID_LIST);

                break;
            case PadState.PAD_STATE_RC_MODE_1:
                setFunctionMode(FUNC_MODE_VOD_LIST);
                setTouchMode(TOUCH_MODE_GRID_LIST);

                break;
            case PadState.PAD_STATE_RC_MODE_2:
                setFunctionMode(FUNC_MODE_SETTING);
                setTouchMode(TOUCH_MODE_GRID_LIST);
                break;
            case PadState.PAD_STATE_RC_MODE_3:
                setFunctionMode(FUNC_MODE_VOD_MYCOLLECTION);
                setTouchMode(TOUCH_MODE_GRID_LIST);
                break;
            case PadState.PAD_STATE_RC_MODE_5:
                setFunctionMode(FUNC_MODE_WEIBO);
                setTouchMode(TOUCH_MODE_GRID_LIST);
                break;
            case PadState.PAD_STATE_RC_MODE_6:
                setFunctionMode(FUNC_MODE_VIDEO_PLAY);
                setTouchMode(TOUCH_MODE_VIDEO);
                break;
            case PadState.PAD_STATE_RC_MODE_7:
                setFunctionMode(FUNC_MODE_PICTURE_PREVIEW);
                setTouchMode(TOUCH_MODE_VIDEO2);
                break;
            case PadState.PAD_STATE_RC_MODE_4:
                setFunctionMode(FUNC_MODE_VOD_FULL_PLAY);
                setTouchMode(TOUCH_MODE_VIDEO);
                break;
            case PadState.PAD_STATE_RC_MODE_8: // mouse
                setFunctionMode(FUNC_MODE_DEFAULT);
                setTouchMode(TOUCH_MODE_MOUSE);
                break;
            case PadState.PAD_STATE_RC_MODE_9: // 5 key
                setFunctionMode(FUNC_MODE_DEFAULT);
                setTouchMode(TOUCH_MODE_GESTURE5);
                break;
        }
        if (isInputMode) {
            startInput();
        }
    }

    /**
     * The shared flag is set before delegating, so later setPadState calls keep input mode on
     * until stopInput clears it.
     */
    public void startInput() {
        isInputMode = true;
        mPartUp.startInput();
    }

    public void stopInput() {
        isInputMode = false;
        mPartUp.stopInput();
    }

    /**
     * Passing true closes the drawer and false opens it, as RemoteCtrlPartDown.toggleController
     * handles the flag.
     */
    public void toggleController(boolean flag) {
        mPartDown.toggleController(flag);
    }

    public void setFunctionMode(int funcMode) {
        mPartUp.setFunctionMode(funcMode);
    }

    /**
     * This puts the view for touchMode into the gesture container. While connected, each mode's
     * view is built on first use, given gestureShow and cached, so switching back reuses the same
     * instance. While disconnected, a no-connection layout is inflated fresh on every call. That
     * view never matches the current child, so the container is rebuilt each time.
     */
    public void setTouchMode(int touchMode) {
        // The cast requires the drawer's child at index 1 to be a RelativeLayout.
        RelativeLayout container = (RelativeLayout) mPartDown.getChildAt(1);
        View view = null;
        if (LeCtrlApplication.IsConnected) {
            switch (touchMode) {
                case TOUCH_MODE_GESTURE5:
                    if (mGesture5Ctrl == null) {
                        view = mGesture5Ctrl = new GestureFive(getContext());
                        mGesture5Ctrl.setGestureShowView(gestureShow);
                    } else
                        view = mGesture5Ctrl;
                    break;
                case TOUCH_MODE_VIDEO:
                    if (mVideoCtrl == null) {
                        view = mVideoCtrl = new VideoPlayCtrl(getContext());
                        mVideoCtrl.setGestureShowView(gestureShow);
                    } else {
                        view = mVideoCtrl;
                    }
                    break;
                case TOUCH_MODE_VIDEO2:
                    if (mVideoCtrl2 == null) {
                        view = mVideoCtrl2 = new VideoPlayCtrl2(getContext());
                        mVideoCtrl2.setGestureShowView(gestureShow);
                    } else {
                        view = mVideoCtrl2;
                    }
                    break;
                case TOUCH_MODE_GRID_LIST:
                    if (mGridListCtrl == null) {
                        view = mGridListCtrl = new GridListCtrl(getContext());
                        mGridListCtrl.setGestureShowView(gestureShow);
                    } else
                        view = mGridListCtrl;
                    break;
                case TOUCH_MODE_EXPLORER:
                    if (mScreenInputCtrl == null) {
                        view = mScreenInputCtrl = new ScreenInputCtrl(
                                getContext());
                        mScreenInputCtrl.setGestureShowView(gestureShow);
                    } else
                        view = mScreenInputCtrl;
                    break;
                case TOUCH_MODE_MOUSE:
                    if (mMouseCtrl == null) {
                        view = mMouseCtrl = new MouseCtrl(getContext());
                        mMouseCtrl.setGestureShowView(gestureShow);
                    } else
                        view = mMouseCtrl;
                    break;
            }
        } else {
            LayoutInflater inflater = (LayoutInflater) getContext()
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            view = inflater.inflate(R.layout.ctrlpartdown_no_connect, null);
        }
        // A view is added only when the container is empty or shows a different view. Repeating
        // the current mode therefore leaves the existing view and its touch state in place.
        if (container.getChildCount() == 0) {
            container.addView(view, mLp);
        } else if (view != container.getChildAt(0)) {
            container.removeAllViews();
            container.addView(view, mLp);
        }
    }
}
