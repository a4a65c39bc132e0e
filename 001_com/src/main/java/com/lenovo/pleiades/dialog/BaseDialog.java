/*
 * Gives dialogs a pop-in entrance. Each constructor runs initAnimDialog, which builds the alpha
 * and scale keyframe holders and lets subclasses install their content view and set mAnimView.
 * show() then animates mAnimView for 416 ms as the window appears. Subclass overrides of
 * initAnimDialog run inside this constructor, before the subclass constructor body, so they must
 * not read fields that body assigns.
 */
package com.lenovo.pleiades.dialog;

import android.animation.Keyframe;
import android.animation.ObjectAnimator;
import android.animation.PropertyValuesHolder;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.View;

public class BaseDialog extends Dialog {

    /**
     * A subclass must set this before the first show(), because the animator is bound to this view
     * then and is never rebound.
     */
    protected View mAnimView;
    private ObjectAnimator mAnimator;
    public static final int ANIMATION_DIALOG_DURATION = 416;
    private PropertyValuesHolder alphaHolder;
    private PropertyValuesHolder scaleXHolder;
    private PropertyValuesHolder scaleYHolder;

    public BaseDialog(Context context, boolean cancelable, DialogInterface.OnCancelListener cancelListener) {
        super(context, cancelable, cancelListener);
        initAnimDialog();
    }

    public BaseDialog(Context context, int theme) {
        super(context, theme);
        initAnimDialog();
    }

    public BaseDialog(Context context) {
        super(context);
        initAnimDialog();
    }

    protected void initAnimDialog() {
        initAnim();
    }

    /**
     * Alpha rises from 0 and reaches 1 at 30% of the run, about 125 of the 416 ms. Both scales
     * overshoot to 1.2 at 60%, about 250 ms, and settle back to 1.0 at the end.
     */
    private void initAnim() {
        Keyframe alpha00 = Keyframe.ofFloat(0.0f, 0.0f);
        Keyframe alpha01 = Keyframe.ofFloat(0.30f, 1.0f);
        Keyframe alpha02 = Keyframe.ofFloat(1.0f, 1.0f);

        Keyframe scalex00 = Keyframe.ofFloat(0.0f, 0.0f);
        Keyframe scalex01 = Keyframe.ofFloat(0.60f, 1.20f);
        Keyframe scalex02 = Keyframe.ofFloat(1.0f, 1.0f);

        Keyframe scaley00 = Keyframe.ofFloat(0.0f, 0.0f);
        Keyframe scaley01 = Keyframe.ofFloat(0.60f, 1.20f);
        Keyframe scaley02 = Keyframe.ofFloat(1.0f, 1.0f);

        alphaHolder = PropertyValuesHolder.ofKeyframe("alpha", alpha00, alpha01, alpha02);
        scaleXHolder = PropertyValuesHolder.ofKeyframe("scaleX", scalex00, scalex01, scalex02);
        scaleYHolder = PropertyValuesHolder.ofKeyframe("scaleY", scaley00, scaley01, scaley02);
    }

    /**
     * Builds the animator lazily on the first call. A call made while the animation is still
     * running is ignored entirely, so the dialog is neither re-shown nor restarted mid-animation.
     */
    public void show() {
        if (mAnimator == null) {
            mAnimator = ObjectAnimator.ofPropertyValuesHolder(mAnimView, new PropertyValuesHolder[]{
                    alphaHolder, scaleXHolder, scaleYHolder
            });
            mAnimator.setDuration(ANIMATION_DIALOG_DURATION);
        }
        if (!mAnimator.isRunning()) {
            super.show();
            mAnimator.start();
        }
    }

}
