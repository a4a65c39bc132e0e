package com.lenovo.k92.media;

import static org.robolectric.util.reflector.Reflector.reflector;

import android.os.Handler;
import android.os.Looper;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowSurfaceView;
import org.robolectric.util.reflector.Direct;
import org.robolectric.util.reflector.ForType;

import java.util.ArrayList;

/**
 * The window system's part for the tests: a SurfaceView gets its surface after it is attached
 * while visible, loses it when hidden and gets a new one when shown again, at the next frame as on
 * the pad (a view hidden and shown again before that frame keeps its surface).
 */
@Implements(SurfaceView.class)
public class ShadowLiveSurfaceView extends ShadowSurfaceView {
    @RealObject
    private SurfaceView mView;
    private boolean mCreated;

    @Implementation
    protected void onAttachedToWindow() {
        new Handler(Looper.getMainLooper()).post(() -> update());
    }

    @Implementation
    protected void setVisibility(int visibility) {
        reflector(SurfaceViewReflector.class, mView).setVisibility(visibility);
        new Handler(Looper.getMainLooper()).post(() -> update());
    }

    private void update() {
        boolean create = mView.getVisibility() == View.VISIBLE && mView.isAttachedToWindow();
        if (create == mCreated) {
            return;
        }
        mCreated = create;
        SurfaceHolder holder = getFakeSurfaceHolder();
        for (SurfaceHolder.Callback c : new ArrayList<>(getFakeSurfaceHolder().getCallbacks())) {
            if (create) {
                c.surfaceCreated(holder);
            } else {
                c.surfaceDestroyed(holder);
            }
        }
    }

    @ForType(SurfaceView.class)
    interface SurfaceViewReflector {
        @Direct
        void setVisibility(int visibility);
    }
}
