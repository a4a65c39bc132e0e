package com.lenovo.pleiades.remotectrl;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * A gallery's poster image that remembers the position of its item in the gallery's data.
 */
public class GalleryImageView extends ImageView {

	private int mIndex;

	public GalleryImageView(Context context) {
		super(context);
	}

	public GalleryImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setIndex(int index) {
		mIndex = index;
	}

	public int getIndex() {
		return mIndex;
	}
}
