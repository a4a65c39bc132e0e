/*
 * Draws a video remote-control pad with a central knob, a scroll-back area and a play/pause area.
 * It turns touches on the pad into key events sent through ConnTech, or into calls on the
 * inherited gesture listener. Every touch goes from onTouchEvent to a GestureDetector, and its
 * listener uses onDown to decide whether the gesture drives the knob or counts as a free swipe.
 * Dragging the knob to an edge calls the listener's thumb-scroll methods; this class's own
 * versions start a CountDownTimer that resends one key every 500 ms, and they keep at most one of
 * the four timers running. onMeasure sets all the geometry, so it must run before any drawing or
 * hit test.
 */
package com.lenovo.pleiades.remotectrl;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.os.CountDownTimer;
import android.util.AttributeSet;
import android.util.Log;
import android.view.GestureDetector;
import android.view.MotionEvent;

import com.lenovo.pleiades.activity.LeCtrlApplication;
import com.lenovo.pleiades.activity.R;
import com.lenovo.pleiades.util.ConnTech;

public class VideoPlayCtrl extends BaseGestureView {
    private GestureDetector mDetector;
    private Drawable mScrollBack;
    private Drawable mPlayPause;
    private int mCurrRockerX;
    private int mCurrRockerY;

    /**
     * Axis the knob is locked to for the current drag, set on the first scroll of each gesture; -1
     * matches neither case in calcuateRockerCenter or updateRocker.
     */
    private int mDirection = -1;
    private static final int AXISX = 1, AXISY = 2; // 1：水平；2：垂直
    /**
     * Set by onDown and cleared by the first onScroll, so the axis is chosen once per gesture.
     */
    private boolean IsFirstScroll;

    /**
     * Period in ms between repeated key sends while the knob is held at an edge.
     */
    private static final int UPDATE_INTERVAL = 500;
    /**
     * At most one of these four timers is non-null and running. Each one is nulled when it is
     * cancelled or finishes, so a null check tells whether that direction is repeating.
     */
    private CountDownTimer countDownTimerLeft;
    private CountDownTimer countDownTimerRight;
    private CountDownTimer countDownTimerUp;
    private CountDownTimer countDownTimerDown;
    public VideoPlayCtrl(Context context) {
        this(context, null);
    }

    public VideoPlayCtrl(Context context, AttributeSet attrs) {
        super(context, attrs);
        mDetector = new GestureDetector(context, mGestListener);
        mScrollBack = getResources().getDrawable(R.drawable.gest_scroll_back);
        mPlayPause = getResources().getDrawable(R.drawable.gest_click);
    }

    /**
     * Start point and rightmost x of a swipe that began outside the knob; onFling uses them to
     * detect a scroll-back.
     */
    private int downX, downY, maxX;

    private GestureDetector.SimpleOnGestureListener mGestListener = new GestureDetector.SimpleOnGestureListener() {
        @Override
        public boolean onDown(MotionEvent e) {
            IsFirstScroll = true;
            IsRocking = false;
            int x = (int) e.getX(), y = (int) e.getY();
            if (isInRocker(x, y)) {
                IsRocking = true;
                // Keep the finger's offset from the knob centre so the knob moves with the finger
                // instead of jumping under it. For example, a touch at x 620 with centre 600 gives
                // 20, and a later finger x of 700 puts the knob centre at 680.
                mDeltaX = x - mRockerCenterX;
                mDeltaY = y - mRockerCenterY;
                mCurrRockerX = mRockerCenterX;
                mCurrRockerY = mRockerCenterY;
                // Start the dirty area from the knob's current bounds.
                mInvalidateRect.set(mRockerRect);
            } else {
                // A touch outside the knob starts a free swipe; maxX starts at the touch x and
                // only grows.
                downX = maxX = x;
                downY = y;
            }
            return true;
        }

        @Override
        public boolean onSingleTapUp(MotionEvent e) {
            // Taps that land on the knob are ignored. Any other tap reports a fixed position, not
            // the touch point.
            if (!IsRocking && mGestureListener != null)
            {
                // 自己传坐标给父控件
                mGestureListener.onSingleTapped(978, LeCtrlApplication.heightpixels - 401);
            }
            return true;
        }

        @Override
        public boolean onScroll(MotionEvent e1, MotionEvent e2, float
                distanceX, float distanceY) {
            int x = (int) e2.getX(), y = (int) e2.getY();
            if (IsFirstScroll) { // 保持完全水平或垂直的方向
                IsFirstScroll = false;
                // Pick the axis from the larger component of the first step, with a tie giving
                // AXISY. The knob then moves only along that axis for the rest of the gesture.
                mDirection = Math.abs(distanceX) > Math.abs(distanceY) ? AXISX : AXISY;
            }
            if (IsRocking) {
                calcuateRockerCenter(x, y, mDirection);
            } else if (maxX < x) {
                maxX = x;
            }
            return true;
        }

        @Override
        public boolean onFling(MotionEvent e1, MotionEvent e2, float
                velocityX, float velocityY) {
            boolean handled = true;
            // A fling on the knob snaps it straight back to centre and redraws the whole ring
            // area.
            if (IsRocking) {
                mCurrRockerX = mRockerCenterX;
                mCurrRockerY = mRockerCenterY;
                mRockerRect.set(mRockerCenterX - mRockerRadius, mRockerCenterY - mRockerRadius, mRockerCenterX + mRockerRadius, mRockerCenterY + mRockerRadius);
                mRocker.setBounds(mRockerRect);
                invalidate(mRockerBg.getBounds()); // 清除上一次快速滑动的残影
                // Returning false when a listener is set leaves the up event unhandled for
                // onTouchEvent, which then cancels the repeat timers.
                if (mGestureListener != null)
                    handled = false;
            } else if (maxX - downX > 10 && maxX - e2.getX() > 10 && e2.getY() < downY) {
                if (mGestureListener != null)
                    mGestureListener.onSingleScrollBack(141, LeCtrlApplication.heightpixels - 401);
            } else {
                // Any other swipe sends one key chosen by the dominant velocity axis, with ties
                // going to vertical. That is 136 for leftward, 137 for rightward, 134 for upward
                // and 135 for downward, followed by a vibration.
                if (Math.abs(velocityX) > Math.abs(velocityY)) {
                    if (velocityX < 0) {
                        ConnTech.getInstance(getContext()).sendKeyEvent(136);
                    } else {
                        ConnTech.getInstance(getContext()).sendKeyEvent(137);
                    }
                    vibrator();
                } else {
                    if (velocityY < 0) {
                        ConnTech.getInstance(getContext()).sendKeyEvent(134);
                    } else {
                        ConnTech.getInstance(getContext()).sendKeyEvent(135);
                    }
                    vibrator();
                }
            }
            return handled;
        }
    };

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // The switch runs only for events the detector leaves unconsumed. Examples are a cancel,
        // an up after a drag released too slowly to fling, or a knob fling that returned false.
        if (!mDetector.onTouchEvent(event)) {
            switch (event.getActionMasked()) {
                case MotionEvent.ACTION_CANCEL:
                case MotionEvent.ACTION_UP: {
                    // Stop any repeating key before resetting the knob, so keys stop when the
                    // finger lifts.
                    cancelTimer();
                    if (IsRocking) {
                        mCurrRockerX = mRockerCenterX;
                        mCurrRockerY = mRockerCenterY;
                        mRockerRect.set(mRockerCenterX - mRockerRadius,
                                mRockerCenterY - mRockerRadius, mRockerCenterX
                                        + mRockerRadius, mRockerCenterY
                                        + mRockerRadius);
                            mRocker.setBounds(mRockerRect);

                        // Redraw the whole ring so the old knob position is cleared.
                        invalidate(mRockerBg.getBounds());
                    }
                }
                break;
            }

        }
        // Always claims the event so this view keeps receiving the rest of the gesture.
        return true;
    }

    /**
     * Cancels and clears all four repeat timers. Clearing matters because each direction method
     * starts a new timer only when its field is null.
     */
    private void cancelTimer() {
        if(countDownTimerLeft != null){
            countDownTimerLeft.cancel();
            countDownTimerLeft = null;
        }

        if(countDownTimerRight != null){
            countDownTimerRight.cancel();
            countDownTimerRight = null;
        }

        if(countDownTimerUp != null){
            countDownTimerUp.cancel();
            countDownTimerUp = null;
        }

        if(countDownTimerDown != null){
            countDownTimerDown.cancel();
            countDownTimerDown = null;
        }

    }

    @Override
    public void onSingleScrollBack(int x, int y) {
        // A non-positive x skips the animation but still passes the call on to the base class.
        if (x > 0)
            showGesture(R.anim.anim_gest_sback, x, y);
        super.onSingleScrollBack(x, y);
    }

    @Override
    public void onSingleTapped(int x, int y) {
        if (x > 0)
            showGesture(R.anim.anim_gest_click, x, y);
        super.onSingleTapped(x, y);
    }

    /**
     * Sends a single key instead of starting a repeat: 136 when left is true, else 137. x and y
     * are unused.
     */
    public void onSingleThumbScrollHorizontalFling(boolean left, int x, int y) {
        vibrator();
        Log.e("VideoPlayCtrlt", "cx==br");
        ConnTech.getInstance(getContext()).sendKeyEvent(left ? 136 : 137);
    }

    @Override
    public void onSingleThumbScrollHorizontal(boolean left, int x, int y) {

        // Cancel the other three directions so only one key repeats, then start this direction's
        // timer unless it already runs. calcuateRockerCenter calls this on every scroll step past
        // the edge, and the null check keeps those calls from restarting the timer.
        if (left) {
            if (countDownTimerRight != null) {
                countDownTimerRight.cancel();
                countDownTimerRight = null;
            }
            if (countDownTimerUp != null) {
                countDownTimerUp.cancel();
                countDownTimerUp = null;
            }
            if (countDownTimerDown != null) {
                countDownTimerDown.cancel();
                countDownTimerDown = null;
            }
            if (countDownTimerLeft == null) {
                // Ticks every 500 ms for up to 10 s, sending key 136 each time. onFinish clears
                // the field so a later edge hit can start a fresh timer.
                countDownTimerLeft = new CountDownTimer(10000, UPDATE_INTERVAL) {
                    @Override
                    public void onTick(long millisUntilFinished) {
                        vibrator();
                        Log.e("VideoPlayCtrlt", "cx==left");
                        ConnTech.getInstance(getContext()).sendKeyEvent(136);
                    }

                    @Override
                    public void onFinish() {
                        countDownTimerLeft = null;
                    }
                }.start();
            }
        } else {
            if (countDownTimerLeft != null) {
                countDownTimerLeft.cancel();
                countDownTimerLeft = null;
            }
            if (countDownTimerUp != null) {
                countDownTimerUp.cancel();
                countDownTimerUp = null;
            }
            if (countDownTimerDown != null) {
                countDownTimerDown.cancel();
                countDownTimerDown = null;
            }
            if (countDownTimerRight == null) {
                // Same as the left branch, but repeats key 137.
                countDownTimerRight = new CountDownTimer(10000, UPDATE_INTERVAL) {
                    @Override
                    public void onTick(long millisUntilFinished) {
                        vibrator();
                        Log.e("VideoPlayCtrlt", "cx==right");
                        ConnTech.getInstance(getContext()).sendKeyEvent(137);
                    }

                    @Override
                    public void onFinish() {
                        countDownTimerRight = null;
                    }
                }.start();
            }
        }
    }

    /**
     * Sends key 4 once when up is true, else key 5 once.
     */
    public void onSingleThumbScrollVerticalFling(boolean up, int x, int y) {
        vibrator();
        Log.e("VideoPlayCtrlt", "cx==bv");
        ConnTech.getInstance(getContext()).sendKeyEvent(up ? 4 : 5);
    }

    @Override
    public void onSingleThumbScrollVertical(boolean up, int x, int y) {
        // Mirrors the horizontal case: the other three timers stop, and the up timer repeats key 4
        // until it is cancelled or 10 s pass.
        if (up) {
            if (countDownTimerRight != null) {
                countDownTimerRight.cancel();
                countDownTimerRight = null;
            }
            if (countDownTimerLeft != null) {
                countDownTimerLeft.cancel();
                countDownTimerLeft = null;
            }
            if (countDownTimerDown != null) {
                countDownTimerDown.cancel();
                countDownTimerDown = null;
            }
            if (countDownTimerUp == null) {
                countDownTimerUp = new CountDownTimer(10000, UPDATE_INTERVAL) {
                    @Override
                    public void onTick(long millisUntilFinished) {
                        vibrator();
                        Log.e("VideoPlayCtrlt", "cx==up");
                        ConnTech.getInstance(getContext()).sendKeyEvent(4);
                    }

                    @Override
                    public void onFinish() {
                        countDownTimerUp = null;
                    }
                }.start();
            }
        } else {
            // Down branch: stops the others and repeats key 5.
            if (countDownTimerLeft != null) {
                countDownTimerLeft.cancel();
                countDownTimerLeft = null;
            }
            if (countDownTimerUp != null) {
                countDownTimerUp.cancel();
                countDownTimerUp = null;
            }
            if (countDownTimerRight != null) {
                countDownTimerRight.cancel();
                countDownTimerRight = null;
            }
            if (countDownTimerDown == null) {
                countDownTimerDown = new CountDownTimer(10000, UPDATE_INTERVAL) {
                    @Override
                    public void onTick(long millisUntilFinished) {
                        vibrator();
                        Log.e("VideoPlayCtrlt", "cx==down");
                        ConnTech.getInstance(getContext()).sendKeyEvent(5);
                    }

                    @Override
                    public void onFinish() {
                        countDownTimerDown = null;
                    }
                }.start();
            }
        }
    }

    /**
     * Moves the knob along one axis, clamped so it stays inside the outer ring. With a measured
     * width of 1200, the centre is x 600 and x runs 526..674; y runs 157..305 around 231. Reaching
     * a limit starts that direction's repeat through the listener, and moving back inside stops it.
     * This is called on every scroll event, so the listener is called again while the finger stays
     * past the edge.
     */
    private void calcuateRockerCenter(int x, int y, int axis) {
        switch (axis) {
            case AXISX: {
                // Turn the finger x into a knob centre by removing the grab offset recorded in
                // onDown.
                int cx = x - mDeltaX;
                int br = mBoundRight - mRockerRadius, bl = mBoundLeft + mRockerRadius;
                if (cx > br) {
                    mCurrRockerX = br;
                    // Past the right limit, the horizontal method is called with left false; -1 is
                    // passed for x and y.
                    mGestureListener.onSingleThumbScrollHorizontal(false, -1, -1);
                } else if (cx < bl) {
                    mCurrRockerX = bl;
                    mGestureListener.onSingleThumbScrollHorizontal(true, -1, -1);
                } else {
                    mCurrRockerX = cx;
                    // Back inside the range, every repeat timer stops, not just the one for this
                    // axis.
                    cancelTimer();
                }
            }
            break;
            case AXISY: {
                int cy = y - mDeltaY;
                // The vertical limits come from the centre y and the ring radius, giving the same
                // 74 px of travel each way as horizontally.
                int bt = mRockerCenterY
                        - mBoundaryRadius + mRockerRadius, bb = mRockerCenterY
                        + mBoundaryRadius - mRockerRadius;
                if (cy > bb) {
                    mCurrRockerY = bb;
                    mGestureListener.onSingleThumbScrollVertical(false, -1, -1);
                } else if (cy < bt) {
                    mCurrRockerY = bt;
                    mGestureListener.onSingleThumbScrollVertical(true, -1, -1);
                } else {
                    mCurrRockerY = cy;
                    cancelTimer();
                }
            }
            break;
            default:
                break;
        }
        updateRocker(axis);
    }

    private void updateRocker(int axis) {
        // Copy the old bounds first so the union below covers both where the knob was and where it
        // is now.
        mInvalidateRect.set(mRockerRect);
        switch (axis) {
            case AXISX:
                // Only the locked axis follows the finger; the other coordinate stays at the
                // centre, so the knob never moves diagonally.
                mRockerRect.set(mCurrRockerX - mRockerRadius, mRockerCenterY - mRockerRadius, mCurrRockerX + mRockerRadius, mRockerCenterY + mRockerRadius);
                break;
            case AXISY:
                mRockerRect.set(mRockerCenterX - mRockerRadius, mCurrRockerY - mRockerRadius, mRockerCenterX + mRockerRadius, mCurrRockerY + mRockerRadius);
                break;
            default:
                break;
        }
        mRocker.setBounds(mRockerRect);
        mInvalidateRect.union(mRockerRect);
        invalidate(mInvalidateRect);
    }

    private boolean isInRocker(float x, float y) {
        // Strict distance test against the knob radius. With centre (600, 231), a touch at (650,
        // 231) is 50 away and counts; one at (670, 231) is 70 away and does not.
        return Math.hypot(x - mRockerCenterX, y - mRockerCenterY) < mRockerRadius;
    }

    /**
     * Geometry set in onMeasure, in pixels of this view's coordinates.
     */
    private int mRockerRadius, mBoundaryRadius, mRockerCenterX, mRockerCenterY, mBoundLeft, mBoundRight;

    /**
     * Finger offset from the knob centre, recorded at onDown.
     */
    private int mDeltaX, mDeltaY;

    private Rect mRockerRect = new Rect(), mInvalidateRect = new Rect();
    /**
     * These field initializers run after the base constructor and before the constructor body, so
     * both drawables exist before onMeasure.
     */
    private Drawable mRocker = getResources().getDrawable(
            R.drawable.ctrl_down_video_rocker);
    private Drawable mRockerBg = getResources().getDrawable(
            R.drawable.ctrl_down_video_rocker_bg);
    /**
     * True only for gestures whose down event landed inside the knob.
     */
    private boolean IsRocking = false;

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // The sizes, centre y and side-area bounds are fixed pixel values; only the centre x
        // follows the measured width. Each measure pass also puts the knob back at centre.
        mRockerRadius = 70; // 旋钮大圆
        mBoundaryRadius = 144; // 外圈大圆
        mCurrRockerX = mRockerCenterX = getMeasuredWidth() / 2;
        mRockerCenterY = 231; // 中心
        mBoundLeft = mRockerCenterX - mBoundaryRadius;
        mBoundRight = mRockerCenterX + mBoundaryRadius;
        mRockerBg.setBounds(mBoundLeft, mRockerCenterY - mBoundaryRadius,
                mBoundRight, mRockerCenterY + mBoundaryRadius);
        mRockerRect.set(mRockerCenterX - mRockerRadius, mRockerCenterY
                - mRockerRadius, mRockerCenterX + mRockerRadius, mRockerCenterY
                + mRockerRadius);
        mInvalidateRect.set(mRockerRect);
        mRocker.setBounds(mRockerRect);
        // Each side area is 150 px wide and 200 px tall, centred vertically on the knob's row.
        mScrollBack.setBounds(114, mRockerCenterY - 100, 264, mRockerCenterY +
                100);
        mPlayPause.setBounds(951, mRockerCenterY - 100, 1101,
                mRockerCenterY + 100);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Drawing order puts the knob over its ring. The labels come last on a fixed baseline,
        // each at or near the centre x of its area.
        mScrollBack.draw(canvas);
        mPlayPause.draw(canvas);
        mRockerBg.draw(canvas);
        mRocker.draw(canvas);

        canvas.drawText(getResources().getText(R.string.gest_scroll_back).toString(), 189
                , 392, mTextPaint);
        canvas.drawText(getResources().getText(R.string.gest_play_center).toString(), mRockerCenterX
                , 392, mTextPaint);
        canvas.drawText(getResources().getText(R.string.gest_click_play_pause).toString(), 1025
                , 392, mTextPaint);
    }
}
