/*
 * A LinearLayout gallery item with several pressable rows. Inside an EpgGallery, a press lights
 * only the visible row under the gallery's last down point and records that row's index in the
 * gallery with setLastPressedRowId. Outside an EpgGallery, the pressed state is dispatched the
 * standard way.
 */
package com.lenovo.pleiades.util;

import android.content.Context;
import android.graphics.Point;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

/**
 * this class is used for handling multi focusable/pressed area in one EpgGallery 
 *
 */
public class EpgGalleryItem extends LinearLayout {

    public static final int INVALID_POSITION = -1;

    private static final String TAG = "EpgGalleryItem";

    private boolean mPrePressed  = false;

    public EpgGalleryItem(Context context) {
        super(context);
    }

    public EpgGalleryItem(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void dispatchSetPressed(boolean pressed) {
        Log.i(TAG, "==>dispatchSetPressed():"+pressed);

        if (!(getParent() instanceof EpgGallery)) {
            super.dispatchSetPressed(pressed);
        } else {
            EpgGallery parent = (EpgGallery)getParent();
            mPrePressed = pressed;

            if (!pressed) {
                if(true == mPrePressed && parent.isTouchPressed()) {

                } else {
                    super.dispatchSetPressed(pressed);
                }
            } else {
                int child = INVALID_POSITION;
                // Null before the gallery has seen any down, in which case no row is pressed.
                Point pt = parent.getLastDownMotionOffset(this);
                if (pt != null) {
                    child = getChild(pt.x, pt.y);
                }
                if(INVALID_POSITION != child) {
                    parent.setLastPressedRowId(child);
                    View v = getChildAt(child);
                    // A disabled row is not pressed, but its index is still recorded in the
                    // gallery.
                    if(v.isEnabled()) {
                        v.setPressed(pressed);
                    }
                }
            }
        }
    }
    private Rect mTouchFrame;

    /**
     * Uses the same hit rule as EpgGallery.pointToChildIndex: visible children only, scanned last
     * to first. The scratch rectangle is created on first use and then reused.
     */
    private int getChild(int x, int y) {
        Rect frame = mTouchFrame;
        if (frame == null) {
            mTouchFrame = new Rect();
            frame = mTouchFrame;
        }
        final int count = getChildCount();
        for (int i = count - 1; i >= 0; i--) {
            final View child = getChildAt(i);

            if (child.getVisibility() == View.VISIBLE) {
                child.getHitRect(frame);

                if (frame.contains(x, y)) {
                    return i;
                }
            }
        }

        return INVALID_POSITION;
    }
}
