/*
 * Wraps SurfaceTexture for a GL texture name, adding no behaviour.
 */
package com.lenovo.k92.media.ui;

import android.graphics.SurfaceTexture;

public class VideoTexture extends SurfaceTexture {

    public VideoTexture(int texName) {
        super(texName);
    }
    
}
