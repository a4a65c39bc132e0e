/*
 * Recognizes remote-control gestures from raw touch events by counting fingers, tracking movement
 * and measuring the release velocity, then reports the result to mGestureListener, which is this
 * view unless replaced. Two handler messages act as timers: THUMB_CONFIRM fixes the finger count
 * once half the double-tap timeout passes with no new finger, and the pending TAP message marks
 * the window in which a lift still counts as a tap. ACTION_POINTER_UP reports two- and
 * three-finger gestures, and ACTION_UP reports one-finger taps, scroll-backs and horizontal
 * swipes. cancle then clears the state for the next touch.
 */
package com.lenovo.pleiades.remotectrl;

import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.ViewConfiguration;
import android.widget.Toast;

import com.lenovo.pleiades.activity.R;
import com.lenovo.pleiades.util.ConnTech;
import com.lenovo.pleiades.util.IdeaToast;

public class ExplorerCtrl extends BaseGestureView {
    /**
     * THUMB_CONFIRM, when delivered, marks the finger count as final. TAP is never handled; only
     * whether it is still pending matters.
     */
    private final static int THUMB_CONFIRM = 110;
    private static final int TAP = 111;
    private static final int TAP_TIMEOUT = ViewConfiguration
            .getDoubleTapTimeout();
    /**
     * Half the double-tap timeout. With a 300 ms timeout, the finger count is fixed 150 ms after
     * the last counted finger went down.
     */
    private static final int THUMBNUM_CONFIRM_TIME = TAP_TIMEOUT >> 1;
    private boolean isGestureFinished;
    private int mDistanceOfTwoPoint;
    private int mThumbNum = 0;
    private boolean thumbNumConfirmed = false;
    private boolean isInTapRegion = true;
    private int mFirstDownX;
    private int mFirstDownY;
    /**
     * Rightmost x reached by a single confirmed finger, used to detect a right-then-back
     * scroll-back stroke.
     */
    private int mOnePointMaxX;
    private VelocityTracker mTracker;
    private final Handler mHandler = new MyHandler();
    private int mMaximumFlingVelocity;

    private class MyHandler extends Handler {

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case THUMB_CONFIRM:
                    thumbNumConfirmed = true;
                    break;
            }
        }

    }

    public ExplorerCtrl(Context context) {
        this(context, null);
    }

    public ExplorerCtrl(Context context, AttributeSet attrs) {
        super(context, attrs);
        final ViewConfiguration configuration = ViewConfiguration.get(context);
        mMaximumFlingVelocity = configuration.getScaledMaximumFlingVelocity();
        setBackgroundColor(Color.CYAN);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (mTracker == null) {
            mTracker = VelocityTracker.obtain();
        }
        mTracker.addMovement(event);
        int x = (int) event.getX();
        int y = (int) event.getY();
        final int action = event.getActionMasked();
        switch (action) {
            // Resets the per-gesture state and starts both timers.
            case MotionEvent.ACTION_DOWN:
                isGestureFinished = false;
                isInTapRegion = true;
                mThumbNum = 1;
                mFirstDownX = x;
                mOnePointMaxX = x;
                mFirstDownY = y;
                mHandler.sendEmptyMessageDelayed(THUMB_CONFIRM,
                        THUMBNUM_CONFIRM_TIME);
                mHandler.sendEmptyMessageDelayed(TAP, TAP_TIMEOUT);
                break;

            case MotionEvent.ACTION_MOVE:
                // Leaving a 20 px radius ends the tap. A move of (15, 16) from the down point
                // gives about 21.9, so TAP is removed.
                if (isInTapRegion
                        && Math.hypot(x - mFirstDownX, y - mFirstDownY) > 20) {
                    mHandler.removeMessages(TAP);
                    isInTapRegion = false;
                }
                if (thumbNumConfirmed && !isGestureFinished) {
                    if (mThumbNum == 1 && x > mOnePointMaxX) {
                        mOnePointMaxX = x;
                    }
                }
                break;
            // x and y come from pointer index 0; x1 and y1 from index 1. A change of more than 50
            // px in their spacing since the second finger went down counts as a pinch. Otherwise
            // the first finger's larger displacement picks the axis: down at (100, 100) and up at
            // (40, 120) gives 60 against 20, a leftward horizontal swipe. Three fingers give only
            // horizontal or upward swipes; a downward one is dropped. mThumbNum is not reset here,
            // so the final ACTION_UP skips the one-finger cases.
            case MotionEvent.ACTION_POINTER_UP:
                isGestureFinished = true;
                if (mThumbNum == 2) {
                    int x1 = (int) event.getX(1), y1 = (int) event.getY(1);
                    int currDistance = (int) Math
                            .hypot(x1 - x, y1 - y);
                    if (Math.abs(currDistance - mDistanceOfTwoPoint) > 50) {
                        if (mGestureListener != null)
                            mGestureListener.onTwoThumbScaled(currDistance > mDistanceOfTwoPoint);
                    } else if (Math.abs(x - mFirstDownX) > Math
                            .abs(y - mFirstDownY)) {
                        if (mGestureListener != null)
                            mGestureListener.onTwoThumbScrollHorizontal(x < mFirstDownX, 225, 369);
                    } else {
                        if (mGestureListener != null)
                            mGestureListener.onTwoThumbScrollVertical(y < mFirstDownY, 199, 369);
                    }
                } else if (mThumbNum == 3) {
                    if (Math.abs(x - mFirstDownX) > Math
                            .abs(y - mFirstDownY)) {
                        if (mGestureListener != null)
                            mGestureListener.onThreeThumbScrollHorizontal(x < mFirstDownX);
                    } else {
                        if (y < mFirstDownY)
                            if (mGestureListener != null)
                            mGestureListener.onThreeThumbScrollUp();
                    }
                }
                break;
            case MotionEvent.ACTION_UP:
                isGestureFinished = true;
                // Velocities are in pixels per second, clamped to the system maximum fling
                // velocity.
                mTracker.computeCurrentVelocity(1000, mMaximumFlingVelocity);
                float velocityX = mTracker.getXVelocity();
                float velocityY = mTracker.getYVelocity();
                // A tap needs the finger to stay within 20 px and lift while TAP is still pending,
                // that is, within the double-tap timeout of going down.
                if (mThumbNum == 1) {
                    if (isInTapRegion && mHandler.hasMessages(TAP)) {
                        if (mGestureListener != null)
                            mGestureListener.onSingleTapped(733, 366);
                    } else if (mOnePointMaxX - mFirstDownX > 6
                            && mOnePointMaxX - x > 6
                            && mFirstDownY > y) {
                        // Reached when the finger moved more than 6 px right of its down point,
                        // came back more than 6 px from that maximum, and ended higher than it
                        // started. For example, down at (100, 300), max x 120 and up at (105, 250)
                        // give 20, 15 and 300 > 250.
                        if (mGestureListener != null)
                            mGestureListener.onSingleScrollBack(1016, 349);
                    } else if (Math.abs(velocityX) > Math.abs(velocityY)) {
                        // Otherwise the faster axis of the release velocity decides. Only
                        // horizontal strokes are reported, leftward when velocityX is negative.
                        if (mGestureListener != null)
                            mGestureListener.onSingleThumbScrollHorizontal(
                                velocityX < 0,
                                162, 382);
                    }
                }
                cancle();
                break;
            case MotionEvent.ACTION_CANCEL:
                cancle();
                break;
            // A second finger always cancels the tap. The count only grows while THUMB_CONFIRM is
            // still pending. Index 1 makes it two, records the finger spacing for pinch detection
            // and restarts the window so a third finger can still join. Index 2 makes it three and
            // confirms at once. Fingers added later leave the count unchanged.
            case MotionEvent.ACTION_POINTER_DOWN:
                mHandler.removeMessages(TAP);
                if (mHandler.hasMessages(THUMB_CONFIRM)) {
                    mHandler.removeMessages(THUMB_CONFIRM);
                    int index = event.getActionIndex();
                    if (index == 1) {
                        mThumbNum = 2;
                        mDistanceOfTwoPoint = (int) Math.hypot(
                                event.getX(1) - x,
                                event.getY(1) - y);
                        mHandler.sendEmptyMessageDelayed(THUMB_CONFIRM,
                                THUMBNUM_CONFIRM_TIME);
                    } else if (index == 2) {
                        mThumbNum = 3;
                        thumbNumConfirmed = true;
                    }
                }
                break;
        }
        // Always consumes the event, so the view keeps receiving the rest of the touch stream.
        return true;
    }

    /**
     * Ends the gesture. The tracker is non-null here because onTouchEvent obtains one before
     * dispatching. Both messages are removed so that a late THUMB_CONFIRM cannot mark the next
     * gesture as confirmed.
     */
    private void cancle() {
        mTracker.recycle();
        mTracker = null;
        thumbNumConfirmed = false;
        mThumbNum = 0;
        mHandler.removeMessages(TAP);
        mHandler.removeMessages(THUMB_CONFIRM);
    }

    /**
     * Replaces the base handling and does not vibrate. It plays the two-finger animation when x is
     * positive, shows a toast naming the direction, and sends the same key pair as the one-finger
     * horizontal swipe instead of the base class's own pair.
     */
    @Override
    public void onTwoThumbScrollHorizontal(boolean left, int x, int y) {
        if(x>0)
            showGesture(R.anim.anim_gest_doublelr, x, y);
        IdeaToast.show(
                getContext(),
                getResources().getString(
                        R.string.remote_control_double_horizontal)
                        + (left ? getResources().getString(
                                R.string.remote_control_left) : getResources()
                                .getString(R.string.remote_control_right)), Toast.LENGTH_SHORT);
        ConnTech.getInstance(getContext()).sendKeyEvent(
                left ? 136
                        : 137);
    }

}
