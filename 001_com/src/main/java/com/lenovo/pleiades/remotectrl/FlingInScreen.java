/*
 * Animates the floating copy of an image that the user drags and releases. One shared instance
 * moves the activity's mFlingView under the finger, then either slides it back to the source
 * image's location or accelerates it upward off the screen. Each animation is a chain of handler
 * messages (1 for return, 2 for fling-out); each step moves the view and posts the next until the
 * end condition, when the view is hidden. isTracking blocks new drags while an animation runs. The
 * listener hears onFlingStart, then onFlingEnd as an animation begins, and onFlingOut with the
 * image index when a fling-out finishes while fling-back is not forced.
 */
package com.lenovo.pleiades.remotectrl;

import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;

import com.lenovo.pleiades.activity.EpgBaseActivity;
import com.lenovo.pleiades.activity.LeCtrlApplication;
import com.lenovo.pleiades.util.Log;

public class FlingInScreen {
    /**
     * Length of the return animation in step units. doBackAnimation adds 20 per step, so a return
     * takes 20 moves.
     */
    private static final float ANIMATION_TIME = 400.0f;
    private int mAnimationStartX;
    private int mAnimationStartY;
    /**
     * Screen location of the source image, filled by startDrag and used as the return target.
     */
    private int[] mPosXY = new int[2];
    Handler mHandler;
    private float mAnimVelX;
    private float mAnimVelY;
    private boolean mAlawaysFlingBackEnabled = false;
    private int mAnimationTime;
    private OnImageFlingListener mFlingListener;
    private static EpgBaseActivity mActivity;
    private static FlingInScreen mInstance = null;
    private boolean isTracking = false;
    private int index;

    private FlingInScreen(EpgBaseActivity activity) {
        mHandler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                switch (msg.what) {
                    case 1:
                        if (!doBackAnimation()) {
                            isTracking = false;
                            mActivity.mFlingView.setVisibility(View.GONE);
                        }
                        break;
                    case 2:
                        if (!doFlingOutAnimation()) {
                            isTracking = false;
                            mActivity.mFlingView.setVisibility(View.GONE);
                            if (mFlingListener != null && ! isAlawaysFlingBackEnable())
                                mFlingListener.onFlingOut(index);
                        }
                        break;
                }
            }
        };

    }

    /**
     * Each call rebinds the shared instance to the given activity and makes that activity the
     * fling listener, so callbacks go to the most recent caller.
     */
    public synchronized static FlingInScreen getInstance(
            EpgBaseActivity activity) {
        mActivity = activity;
        if (mInstance == null)
            mInstance = new FlingInScreen(activity);
        mInstance.setOnImageFlingListener(activity);
        return mInstance;
    }

    public void setOnImageFlingListener(OnImageFlingListener listener) {
        mFlingListener = listener;
    }

    public void setAlawaysFlingBackEnabled(boolean enable) {
        mAlawaysFlingBackEnabled = enable;
    }

    public boolean isAlawaysFlingBackEnable() {
        // Fling-back is also forced while LeCtrlApplication reports no connection.
        return mAlawaysFlingBackEnabled || !LeCtrlApplication.IsConnected;
    }

    /**
     * Accepted only for a non-null ImageView target, while no animation runs and the activity has
     * a fling view. The copy shows the target's drawable, or its background if there is none, and
     * is centered on the raw touch point. The target is cast to GalleryImageView to keep its index
     * for onFlingOut, so it must be one.
     */
    public boolean startDrag(View target, int x, int y) {
        ImageView imageView = mActivity.mFlingView;
        boolean result = false;
        if (target != null && isTracking == false && imageView != null
                && target instanceof ImageView) {
            imageView.setVisibility(View.VISIBLE);
            moveDrag(x, y);
            target.getLocationOnScreen(mPosXY);
            Drawable content = null;
            if (target instanceof ImageView) {
                content = ((ImageView) target).getDrawable();
            }
            if (content == null) {
                content = target.getBackground();
            }
            imageView.setImageDrawable(content);
            index = ((GalleryImageView) target).getIndex();
            if (mFlingListener != null)
                mFlingListener.onFlingStart(target);
            result = true;
        }
        return result;
    }

    /**
     * Centers the fling view on x, y by subtracting half its width and height.
     */
    public void moveDrag(int x, int y) {
        ImageView imageView = mActivity.mFlingView;
        imageView.setX(x - imageView.getWidth() / 2);
        imageView.setY(y - imageView.getHeight() / 2);
    }

    public void startBackAnimation() {
        isTracking = true;
        ImageView imageView = mActivity.mFlingView;
        mAnimationStartX = (int) imageView.getX();
        mAnimationStartY = (int) imageView.getY();
        // The speed is chosen so the view reaches mPosXY after ANIMATION_TIME units. Moving from x
        // 100 to a target of 500 gives 400 / 400 = 1.0 per unit.
        mAnimVelX = (float) (mPosXY[0] - mAnimationStartX) / ANIMATION_TIME;
        mAnimVelY = (float) (mPosXY[1] - mAnimationStartY) / ANIMATION_TIME;
        mAnimationTime = 0;
        mHandler.sendEmptyMessage(1);
        // onFlingEnd fires as the animation starts, not when it finishes.
        if (mFlingListener != null)
            mFlingListener.onFlingEnd();
    }

    private boolean doBackAnimation() {
        boolean result = true;
        // Steps at 20, 40 and so on up to 400 move the view; the call at 420 returns false and the
        // handler hides the view. Messages are posted with no delay, so the units count steps, not
        // clock time.
        mAnimationTime += 20;
        float currX = mAnimationStartX + mAnimVelX * mAnimationTime;
        float currY = mAnimationStartY + mAnimVelY * mAnimationTime;
        Log.e("FlingInScreen", "currX = " + currX + ",currY " + currY);
        if (mAnimationTime <= ANIMATION_TIME) {
            ImageView imageView = mActivity.mFlingView;
            imageView.setX(currX);
            imageView.setY(currY);
            mHandler.sendEmptyMessage(1);
        } else {
            result = false;
        }
        return result;
    }

    public void startFlingOutAnimation(float velocityX, float velocityY) {
        isTracking = true;
        ImageView imageView = mActivity.mFlingView;
        mAnimationStartX = (int) imageView.getX();
        mAnimationStartY = (int) imageView.getY();
        mAnimationTime = 0;
        mAnimVelX = velocityX;
        mAnimVelY = velocityY;
        mHandler.sendEmptyMessage(2);
        if (mFlingListener != null)
            mFlingListener.onFlingEnd();
    }

    private boolean doFlingOutAnimation() {
        // Position uses the current velocity over all elapsed units, then the velocity grows by 10
        // percent, so the view speeds up. From y 300 with velocityY -1000, step one lands at 290,
        // and step two, with -1100, lands at 278.
        mAnimationTime += 10;
        float currX = mAnimationStartX + mAnimVelX * mAnimationTime / 1000;
        float currY = mAnimationStartY + mAnimVelY * mAnimationTime / 1000;
        mAnimVelX *= 1.1f;
        mAnimVelY *= 1.1f;
        boolean result;
        // The chain ends once y reaches -500 or less, so it depends on an upward velocity.
        // FlingImageView calls startFlingOutAnimation only with velocityY at or below -50 px/s.
        if (currY > -500) {
            ImageView imageView = mActivity.mFlingView;
            imageView.setX(currX);
            imageView.setY(currY);
            mHandler.sendEmptyMessage(2);
            result = true;
        } else {
            result = false;
        }
        return result;
    }

}
