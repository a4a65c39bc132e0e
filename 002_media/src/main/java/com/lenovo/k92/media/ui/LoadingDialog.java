/*
 * A buffering dialog that inflates the given layout and runs its image's frame animation while the
 * window has focus. When built with the percent layout, it can also show a buffer percentage.
 * Visibility is tracked in its own flag, set by show and cleared by dismiss, and isShowing reports
 * that flag rather than the framework's state. A back press dismisses the dialog and then notifies
 * an optional listener.
 */
package com.lenovo.k92.media.ui;

import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.lenovo.k92.media.R;

/**
 * 加载对话框
 *
 */
public class LoadingDialog extends Dialog {
    private static final String TAG = "LeLoadingDialog";
    // 动画背景
    private AnimationDrawable mAnimation;
    private boolean mIsShowing;
    private OnLoadingDialogBackPressedListener mOnLoadingDialogBackPressedListener;
    private TextView buffer_percent;// 显示百分比
    private int mCurrentPercent = 0;// 显示百分比
    private int mLayoutID = -1;

    public LoadingDialog(Context context, int layoutID) {
        // Uses the buffer_dialog style. The layout is applied only in onCreate, which the
        // framework runs on the first show.
        super(context, R.style.buffer_dialog);
        mLayoutID = layoutID;
    }

    /*
     * (non-Javadoc)
     * @see android.app.Dialog#onCreate(android.os.Bundle)
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(mLayoutID);
        initContentView();
    }

    /*
     * (non-Javadoc)
     * @see android.app.Dialog#show()
     */
    @Override
    public void show() {
        mIsShowing = true;
        super.show();
    }

    /*
     * (non-Javadoc)
     * @see android.app.Dialog#dismiss()
     */
    @Override
    public void dismiss() {
        // Because isShowing is overridden, the framework dismiss runs only after show has set the
        // flag, so repeated dismiss calls do nothing. The animation is stopped either way.
        if (isShowing()) {
            mIsShowing = false;
            super.dismiss();
        }
        stopAnimation();
    }

    /*
     * (non-Javadoc)
     * @see android.app.Dialog#onWindowFocusChanged(boolean)
     */
    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        // The animation follows window focus: it starts when the dialog gains focus and stops when
        // the dialog loses it, for example under another window.
        if (hasFocus) {
            startAnimation();
        } else {
            stopAnimation();
        }
    }

    @Override
    public void onBackPressed() {
        // Dismissing first means the listener sees the dialog already closed. super.onBackPressed
        // is not called, so the framework's cancel path does not run.
        dismiss();
        if (mOnLoadingDialogBackPressedListener != null) {
            mOnLoadingDialogBackPressedListener.onDialogBackPressed();
        }
    }

    /*
     * (non-Javadoc)
     * @see android.app.Dialog#isShowing()
     */
    @Override
    public boolean isShowing() {
        return mIsShowing;
    }

    public void changePercent(int percent) {
        // Does nothing unless the dialog was created with the percent layout and onCreate has run,
        // since only then is the label found.
        if (buffer_percent != null) {
            // 第一次显示百分比
            boolean first = (buffer_percent.getVisibility() == View.INVISIBLE) ? true : false;
            if (first) {
                buffer_percent.setText(String.valueOf(percent) + " % ");
                buffer_percent.setVisibility(View.VISIBLE);
                mCurrentPercent = percent;
            }
            // 百分比变化时更新显示
            if (mCurrentPercent != percent) {
                buffer_percent.setText(String.valueOf(percent) + " % ");
                mCurrentPercent = percent;
            }
        }
    }

    private void initContentView() {
        ImageView iv = (ImageView) findViewById(R.id.video_buffer_image);
        // The image's background must be an AnimationDrawable, or this cast throws
        // ClassCastException.
        mAnimation = (AnimationDrawable) iv.getBackground();

        if (mLayoutID == R.layout.video_dialog_buffer_percent) {
            buffer_percent = (TextView) findViewById(R.id.dialog_buffer_percent);
        }
    }

    private void startAnimation() {
        if (mAnimation != null) {
            mAnimation.start();
        }
    }

    private void stopAnimation() {
        if (mAnimation != null) {
            mAnimation.stop();
        }
    }

    public interface OnLoadingDialogBackPressedListener {
        public void onDialogBackPressed();
    }

    public void setOnLoadingDialogBackPressed(OnLoadingDialogBackPressedListener l) {
        mOnLoadingDialogBackPressedListener = l;
    }
}
