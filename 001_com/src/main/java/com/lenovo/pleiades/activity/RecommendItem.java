/*
 * A list item with an image and a caption that turns a mostly upward swipe into a drag of its
 * image, through a FlingInScreen obtained from the hosting activity. A touch starts in a tap
 * region. Once it moves past the system touch slop, its direction decides whether a drag begins.
 * Later moves feed the drag, and release either flings the image out or sends it back, depending
 * on vertical speed.
 */
package com.lenovo.pleiades.activity;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.ViewConfiguration;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lenovo.pleiades.remotectrl.FlingInScreen;
import com.lenovo.pleiades.remotectrl.GalleryImageView;

public class RecommendItem extends LinearLayout {

    private GalleryImageView mRecommendImage;

    private TextView mRecommendText;

    private int mTouchSlop;

    private float downX;

    private float downY;

    private boolean isInTapRegion;

    private boolean isTrigger;

    private FlingInScreen mFlingInScreen;

    public RecommendItem(Context context) {
        this(context, null);
    }

    public RecommendItem(Context context, AttributeSet attrs) {
        super(context, attrs);
        // The slop is the distance in pixels a finger must travel before a move counts as a
        // gesture rather than a tap.
        mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // The children are looked up only after inflation, so both getters return null before
        // then.
        mRecommendImage = (GalleryImageView) findViewById(R.id.recommend_image);
        mRecommendText = (TextView) findViewById(R.id.recomment_text);
    }

    public ImageView getRecommendImageView() {
        return mRecommendImage;
    }

    public TextView getRecommendTextView() {
        return mRecommendText;
    }

    private VelocityTracker mTracker;

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        final int action = event.getAction();
        final float x = event.getX();
        final float y = event.getY();
        if (mTracker == null) {
            mTracker = VelocityTracker.obtain();
        }
        mTracker.addMovement(event);
        boolean ret = false;
        switch (action) {
            case MotionEvent.ACTION_DOWN:
                // The cast requires the context to be an EpgBaseActivity, or the first touch
                // throws.
                mFlingInScreen = FlingInScreen
                        .getInstance((EpgBaseActivity) getContext());
                downX = x;
                downY = y;
                isInTapRegion = true;
                isTrigger = false;
                // Consuming the down event keeps the later move and up events coming to this view.
                ret = true;
                break;
            case MotionEvent.ACTION_MOVE:
                if (isInTapRegion && !isTrigger
                        && Math.hypot(x - downX, y - downY) > mTouchSlop) {
                    // Clearing the tap region makes the direction test run once per gesture. The
                    // ratio |dy|/|dx| must exceed about 0.866: dx=10, dy=-20 gives 2 and starts a
                    // drag, while dx=20, dy=-10 gives 0.5 and does not.
                    isInTapRegion = false;
                    // Start dragging only for a mostly upward move
                    if (y < downY
                            && Math.abs(y - downY) / Math.abs(x - downX) > Math
                                    .sqrt(3) / 2) {
                        // If startDrag returns false, the gesture stays an ordinary touch.
                        isTrigger = mFlingInScreen.startDrag(mRecommendImage,
                                (int) event.getRawX(), (int) event.getRawY());
                    }
                    // The move that starts the drag does not also move it.
                    break;
                }
                if (isTrigger) {
                    mFlingInScreen.moveDrag((int) event.getRawX(),
                            (int) event.getRawY());
                }
                break;
            case MotionEvent.ACTION_CANCEL:
            case MotionEvent.ACTION_UP:
                if (isTrigger) {
                    // An interval of 1000 ms puts velocities in pixels per second.
                    mTracker.computeCurrentVelocity(1000);
                    float xSpeed = mTracker.getXVelocity();
                    float ySpeed = mTracker.getYVelocity();
                    // Velocity is in pixels per second and negative is upward, so anything slower
                    // than 50 px/s upward flies back, as does a cancelled touch.
                    if (ySpeed > -50 || action == MotionEvent.ACTION_CANCEL
                            || mFlingInScreen.isAlawaysFlingBackEnable()) {
                        mFlingInScreen.startBackAnimation();
                    } else {
                        mFlingInScreen.startFlingOutAnimation(xSpeed, ySpeed);
                    }
                }
                // The tracker is released at the end of every gesture, dragged or not.
                mTracker.recycle();
                mTracker = null;
                if (isTrigger) {
                    setPressed(false);
                    // Returning before super stops a click from firing after a drag; the pressed
                    // state is cleared first.
                    return true;
                }
                break;
        }
        return super.onTouchEvent(event) || ret;
    }

    public void setText(String p_text) {

        mRecommendText.setText(p_text);

    }

    public void setIndex(int p_index) {
        // The index lives on the image view, which is also what startDrag receives.
        mRecommendImage.setIndex(p_index);
    }

    public int getIndex() {
        return mRecommendImage.getIndex();
    }
}
