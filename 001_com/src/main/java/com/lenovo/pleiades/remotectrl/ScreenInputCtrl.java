/*
 * A circular direction pad drawn at the centre of the view. onMeasure places the background and
 * the five pressed overlays in one square around the centre. A touch down is classed by its
 * distance and angle from the centre into ok, left, right, up, down or outside. The matching
 * overlay is drawn over the background. On release the overlay is cleared and a short toast names
 * the direction chosen at touch down.
 */
package com.lenovo.pleiades.remotectrl;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.Toast;

import com.lenovo.pleiades.activity.R;
import com.lenovo.pleiades.util.IdeaToast;

public class ScreenInputCtrl extends BaseGestureView {

    private static final int KEY_LEFT = 1;
    private static final int KEY_RIGHT = 2;
    private static final int KEY_UP = 3;
    private static final int KEY_DOWN = 4;
    private static final int KEY_OK = 5;
    
    /**
     * Set by judgeXy on touch down and read by sendKeyCommand on release; -1 means nothing
     * pressed.
     */
    private int mKeyDirection = -1;

    private int mCenterX;
    private int mCenterY;
    private Rect mPanRect = new Rect();

    private Drawable mCurrPressed;
    private Drawable mPanBg = getResources().getDrawable(
            R.drawable.ctrl_down_screen_panbg);
    private Drawable mPanLeft = getResources().getDrawable(
            R.drawable.ctrl_down_screen_pan_left);
    private Drawable mPanRight = getResources().getDrawable(
            R.drawable.ctrl_down_screen_pan_right);
    private Drawable mPanUp = getResources().getDrawable(
            R.drawable.ctrl_down_screen_pan_up);
    private Drawable mPanDown = getResources().getDrawable(
            R.drawable.ctrl_down_screen_pan_down);
    private Drawable mPanOk = getResources().getDrawable(
            R.drawable.ctrl_down_screen_pan_ok);

    public ScreenInputCtrl(Context context) {
        this(context, null);
    }

    public ScreenInputCtrl(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // The background is drawn first so that the pressed overlay, which has the same bounds,
        // lands on top of it.
        mPanBg.draw(canvas);
        if (mCurrPressed != null) {
            mCurrPressed.draw(canvas);
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // All drawables share a square whose side is the background's intrinsic width, centred in
        // the measured view.
        final int radius = mPanBg.getIntrinsicWidth() / 2;
        mCenterX = getMeasuredWidth() / 2;
        mCenterY = getMeasuredHeight() / 2;
        mPanRect.set(mCenterX - radius, mCenterY - radius, mCenterX + radius,
                mCenterY + radius);
        mPanBg.setBounds(mPanRect);
        mPanLeft.setBounds(mPanRect);
        mPanRight.setBounds(mPanRect);
        mPanUp.setBounds(mPanRect);
        mPanDown.setBounds(mPanRect);
        mPanOk.setBounds(mPanRect);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        int action = event.getAction();
        int x = (int) event.getX();
        int y = (int) event.getY();
        switch (action) {
        case MotionEvent.ACTION_DOWN:
            /* vibrate when a pan button is touched down */
            vibrator();
            // Returning false for a touch outside the pan makes Android send this view no more
            // events for that gesture.
            return judgeXy(x, y);
        case MotionEvent.ACTION_MOVE:
            // Sliding is ignored, so the part chosen at touch down stays pressed and is sent on
            // release even if the finger leaves it.
            break;
        case MotionEvent.ACTION_CANCEL:
            // A parent took the gesture: the pan is let go without sending its key.
            mCurrPressed = null;
            invalidate();
            break;
        case MotionEvent.ACTION_UP:
            mCurrPressed = null;
            invalidate();
            // Falls through to the default case, which consumes the event.
            sendKeyCommand();
        default:
            return true;
        }
        return true;
    }

    private void sendKeyCommand(){
    	String hint = null;
    	switch(mKeyDirection){
    	case KEY_LEFT:
    		hint = "left";
    		break;
    	case KEY_RIGHT:
    		hint = "right";
    		break;
    	case KEY_UP:
    		hint = "up";
    		break;
    	case KEY_DOWN:
    		hint = "down";
    		break;
    	case KEY_OK:
    		hint = "ok";
    		break;
    	default:
    		break;
    	}
    	
    	// With no direction chosen (-1), no toast is shown.
    	if (null != hint) {
			IdeaToast.show(getContext(), hint, Toast.LENGTH_SHORT);
		}
    }
    
    /**
     * judge the position of x and y to decide which pan part is pressed and
     * invalidate it; returns false when the touch is outside the pan
     */
    private boolean judgeXy(int x, int y) {
    	// Resetting first means a touch outside the pan leaves no stale direction for the next
    	// release.
    	mKeyDirection = -1;
        int distocenter = (int) Math.hypot(x - mCenterX, y - mCenterY);
        // Within 71 px of the centre is the ok button; the ring out to 171 px holds the four
        // arrows.
        if (distocenter < 71) {
            mCurrPressed = mPanOk;
            mKeyDirection = KEY_OK;
        } else if (distocenter < 171) {
            // up & down & left & right
            double tangent = (double) (mCenterY - y) / (x - mCenterX);
            double angle = Math.atan(tangent) * 180 / Math.PI;
            // Centre (200,200), touch (300,150): distance about 112, tangent 50/100 = 0.5, angle
            // about 26.6 degrees, which is under 45 and to the right of centre, so right is
            // pressed.
            if (Math.abs(angle) < 45) {
                mCurrPressed = x < mCenterX ? mPanLeft : mPanRight;
                mKeyDirection = x < mCenterX ? KEY_LEFT : KEY_RIGHT;
            } else {
                mCurrPressed = y < mCenterY ? mPanUp : mPanDown;
                mKeyDirection = y < mCenterY ? KEY_UP : KEY_DOWN;
            }
        } else {
            mCurrPressed = null;
            return false;
        }
        if (mCurrPressed != null)
            invalidate(mPanRect);
        return true;
    }

}
