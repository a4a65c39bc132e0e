/*
 * Gallery image that can be thrown off the screen. A steep upward swipe hands the gesture to the
 * FlingInScreen singleton, which drags a copy of the image under the finger; the release velocity
 * then decides whether the copy flies out or returns. The hosting context must be an
 * EpgBaseActivity, because ACTION_DOWN casts it to fetch the singleton. Touches that never start a
 * drag still reach the superclass handling.
 */
package com.lenovo.pleiades.remotectrl;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.ViewConfiguration;

import com.lenovo.pleiades.activity.EpgBaseActivity;

public class FlingImageView extends GalleryImageView {
    private boolean isInTapRegion;
    private FlingInScreen mFlingInScreen;
    private float downX;
    private float downY;
    private static int mTouchSlop;
    private VelocityTracker mTracker;
    /**
     * True once FlingInScreen has accepted the drag for the current touch; from then on the moves
     * and the release belong to the drag.
     */
    private boolean isTrigger;
    private int imageFlag;

    public int getImageFlag() {
        return imageFlag;
    }

    public void setImageFlag(int imageFlag) {
        this.imageFlag = imageFlag;
    }

    public FlingImageView(Context context) {
        this(context, null);
    }

    public FlingImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        final int action = event.getAction();
        float x = event.getX();
        float y = event.getY();
        if (mTracker == null) {
            mTracker = VelocityTracker.obtain();
        }
        mTracker.addMovement(event);
        boolean ret = false;
        switch (action) {

            case MotionEvent.ACTION_DOWN:
                mFlingInScreen = FlingInScreen
                        .getInstance((EpgBaseActivity) getContext());
                downX = x;
                downY = y;
                isInTapRegion = true;
                isTrigger = false;
                // Claiming ACTION_DOWN keeps the later events of this touch coming to this view.
                ret = true;
                break;

            case MotionEvent.ACTION_MOVE:
                // Only the first move past the touch slop decides. isInTapRegion is cleared
                // whatever the direction, so a stroke that is not steeply upward never starts a
                // drag later in the same touch.
                if (isInTapRegion && !isTrigger
                        && Math.hypot(x - downX, y - downY) > mTouchSlop) {
                    isInTapRegion = false;
                    // Steep enough means |dy|/|dx| above sqrt(3)/2, about 0.866, which is roughly
                    // 41 degrees above horizontal. A purely vertical move divides by zero in float
                    // arithmetic, gives infinity and passes.
                    if (y < downY)
                        if (Math.abs(y - downY) / Math.abs(x - downX) > Math
                                .sqrt(3) / 2)
                            isTrigger = mFlingInScreen.startDrag(this,
                                    (int) event.getRawX(),
                                    (int) event.getRawY());
                } else {
                    // moveDrag positions the activity's fling view, so it receives raw screen
                    // coordinates rather than view-local ones.
                    if (isTrigger)
                        mFlingInScreen.moveDrag((int) event.getRawX(),
                                (int) event.getRawY());
                }

                break;
            case MotionEvent.ACTION_CANCEL:
            case MotionEvent.ACTION_UP:
                if (isTrigger) {
                    // Units of 1000 give pixels per second; a negative velocityY means upward.
                    mTracker.computeCurrentVelocity(1000);
                    float velocityX = mTracker.getXVelocity();
                    float velocityY = mTracker.getYVelocity();
                    // The image returns when the touch is cancelled, its upward speed is under
                    // 50 px/s or fling-back is forced. Otherwise it flies out with the release
                    // velocity.
                    if(velocityY>-50 || action == MotionEvent.ACTION_CANCEL || mFlingInScreen.isAlawaysFlingBackEnable()){
                        mFlingInScreen.startBackAnimation();
                    } else {
                        mFlingInScreen.startFlingOutAnimation(velocityX, velocityY);
                    }
                }
                // The tracker is released at the end of every touch and obtained afresh on the
                // next event.
                mTracker.recycle();
                mTracker = null;
                // A completed drag consumes ACTION_UP or ACTION_CANCEL without calling
                // super.onTouchEvent.
                if (isTrigger) {
                    return true;
                }
                break;
        }
        return super.onTouchEvent(event) || ret;
    }
}
