package com.lenovo.pleiades.util;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.HorizontalScrollView;

/**
 * The horizontal scroller of the list and history screens' section titles.
 * Named in the layouts; it scrolls as a plain HorizontalScrollView.
 */
public class EpgHorizontalScrollView extends HorizontalScrollView {

	public EpgHorizontalScrollView(Context context) {
		super(context);
	}

	public EpgHorizontalScrollView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public EpgHorizontalScrollView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}
}
