package com.lenovo.pleiades.util;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.HorizontalScrollView;

/**
 * The horizontal scroller of the category tabs (detail and list screens).
 * Named in the layouts; it scrolls as a plain HorizontalScrollView.
 */
public class ZCHorizontalScrollView extends HorizontalScrollView {

	public ZCHorizontalScrollView(Context context) {
		super(context);
	}

	public ZCHorizontalScrollView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public ZCHorizontalScrollView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}
}
