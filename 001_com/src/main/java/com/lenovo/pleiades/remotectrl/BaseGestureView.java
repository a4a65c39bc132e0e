/*
 * Fixed-size touch area for the remote control that, by default, is its own gesture listener and
 * turns each recognized gesture into a short vibration plus a key event sent through the ConnTech
 * singleton. Subclasses do the touch recognition and report gestures through mGestureListener,
 * which setMyGestureListener can replace. Three-finger swipes and mouse moves only show a toast,
 * and scaling only vibrates. showGesture plays a frame animation on an optional overlay ImageView
 * that the caller supplies through setGestureShowView.
 */
package com.lenovo.pleiades.remotectrl;

import android.content.Context;
import android.graphics.Paint;
import android.graphics.drawable.AnimationDrawable;
import android.os.Vibrator;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.ImageView;
import android.widget.Toast;

import com.lenovo.pleiades.activity.R;
import com.lenovo.pleiades.util.ConnTech;
import com.lenovo.pleiades.util.IdeaToast;

public abstract class BaseGestureView extends View implements
        MyGestureListener {
    private Vibrator mVibrator;
    /**
     * Timings in milliseconds for Vibrator.vibrate, where entries alternate between off and on:
     * wait 10, buzz 100, wait 10, buzz 100.
     */
    private static final long[] pattern = {
            10, 100, 10, 100
    }; // 停止 开启 停止 开启
    private ImageView gestureShow;
    protected ViewConfiguration mConfiguration;
    /**
     * Receives the gesture callbacks; the constructor points it at this view, so the default
     * handling below runs unless a caller replaces it.
     */
    protected MyGestureListener mGestureListener;
    /**
     * Paint for accessing the properties of text.
     */
    protected Paint mTextPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public BaseGestureView(Context context) {
        this(context, null);
    }

    public BaseGestureView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setBackgroundResource(R.drawable.gesture_area_bg);
        setMyGestureListener(this);

        mConfiguration = ViewConfiguration.get(context);
        mVibrator = ((Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE));
        mTextPaint.setTextSize(18.0f);
        mTextPaint.setColor(0xff545454);
        mTextPaint.setTextAlign(Paint.Align.CENTER);
    }

    public void setMyGestureListener(MyGestureListener listener) {
        mGestureListener = listener;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // The measure specs are ignored: the view always reports 1226 by 510 pixels, whatever the
        // parent allows.
        setMeasuredDimension(1226, 510);
    }

    public void setGestureShowView(ImageView v) {
        gestureShow = v;
    }

    /**
     * Does nothing until setGestureShowView has supplied a view. resid must name an animation-list
     * drawable, because the background is cast to AnimationDrawable. The overlay is placed at x, y
     * in its parent and hidden again 330 ms later.
     */
    public void showGesture(int resid, int x, int y) {
        if (gestureShow == null)
            return;
        gestureShow.setVisibility(View.VISIBLE);
        gestureShow.setX(x);
        gestureShow.setY(y);
        gestureShow.setBackgroundResource(resid);
        AnimationDrawable ad = (AnimationDrawable) gestureShow.getBackground();
        ad.start();
        gestureShow.postDelayed(new Runnable() {

            @Override
            public void run() {
                gestureShow.setVisibility(INVISIBLE);

            }
        }, 330);
    }

    protected void vibrator() {
        if (mVibrator.hasVibrator()) {
            // A repeat index of -1 plays the pattern once instead of looping it.
            mVibrator.vibrate(pattern, -1);
        }
    }

    @Override
    public void onSingleTapped(int x, int y) {
        vibrator();
        // Each callback passes its key code to sendKeyEvent unchanged; the direction flag only
        // picks one code of a pair.
        ConnTech.getInstance(getContext()).sendKeyEvent(140);
    }

    @Override
    public void onSingleThumbScrollHorizontal(boolean left, int x, int y) {
        vibrator();
        ConnTech.getInstance(getContext()).sendKeyEvent(
                left ? 136 : 137);
    }

    @Override
    public void onSingleThumbScrollVertical(boolean up, int x, int y) {
        vibrator();
        ConnTech.getInstance(getContext()).sendKeyEvent(
                up ? 134 : 135);
    }

    @Override
    public void onSingleScrollBack(int x, int y) {
        vibrator();
        ConnTech.getInstance(getContext()).sendKeyEvent(
                141);

    }

    @Override
    public void onTwoThumbScrollHorizontal(boolean left, int x, int y) {
        vibrator();
        ConnTech.getInstance(getContext()).sendKeyEvent(
                left ? 139
                        : 138);

    }

    @Override
    public void onTwoThumbScrollVertical(boolean up, int x, int y) {
        vibrator();
        // The two-finger vertical swipe sends the same pair of codes as the one-finger vertical
        // swipe.
        ConnTech.getInstance(getContext()).sendKeyEvent(
                up ? 134 : 135);

    }

    /**
     * Only vibrates; no key event is sent for a pinch.
     */
    @Override
    public void onTwoThumbScaled(boolean bigger) {
        vibrator();

    }

    @Override
    public void onTwoThumbScrollBack(int x, int y) {
        vibrator();
        ConnTech.getInstance(getContext()).sendKeyEvent(
                141);
    }

    @Override
    public boolean onDoubleTapped(int x, int y) {
        // Sends the same code as a single tap, but without vibrating.
        ConnTech.getInstance(getContext()).sendKeyEvent(140);
        return false;
    }

    @Override
    public void onThreeThumbScrollHorizontal(boolean left) {
        // The toast text is the three-finger string followed by either the left or the right
        // string.
        IdeaToast.show(
                getContext(),
                getResources().getString(
                        R.string.remote_control_three_horizontal)
                        + (left ? getContext().getResources().getString(
                                R.string.remote_control_left) : getContext()
                                .getResources().getString(
                                        R.string.remote_control_right)), Toast.LENGTH_SHORT);
    }

    @Override
    public void onThreeThumbScrollUp() {
        IdeaToast.show(getContext(), R.string.remote_control_three_up, Toast.LENGTH_SHORT);
    }

    @Override
    public void onMouseMove(float x, float y) {
        IdeaToast.show(getContext(), R.string.remote_control_mouse_move, Toast.LENGTH_SHORT);

    }

}
