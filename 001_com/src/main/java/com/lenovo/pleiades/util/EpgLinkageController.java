/*
 * Keeps a category GridView and the horizontal scroll view around it in step. One method scrolls
 * so that a chosen category sits at the same left offset the first visible category had. The other
 * marks one category as selected by changing its text colour and background and restores the
 * normal style on every other child. The two methods share no state apart from the cached left
 * offset.
 */
package com.lenovo.pleiades.util;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.TextView;

import com.lenovo.pleiades.activity.R;

/**
 * Keeps the category GridView and its horizontal scroller in step.
 */
public class EpgLinkageController {
    private ZCHorizontalScrollView mCategoryScroller;
    private GridView mCategoryView;

    private static final int INVALID_VALUE = -1;
    /**
     * Measured from the first visible child on the first scroll and then kept.
     */
    private int mScrollPadding = INVALID_VALUE;

    public EpgLinkageController(GridView categoryView, ZCHorizontalScrollView scroller) {
        this.mCategoryScroller = scroller;
        this.mCategoryView = categoryView;
    }

    public void scrollCategoryToLeft(int position) {
        if (INVALID_VALUE == mScrollPadding) {
            View v = mCategoryView.getChildAt(mCategoryView.getFirstVisiblePosition());
            mScrollPadding = v.getLeft();
        }
        View v = mCategoryView.getChildAt(position);
        // Example: a cached offset of 20 and a child whose left edge is at 340 scrolls to x=320,
        // leaving the child 20 px from the scroller's edge.
        mCategoryScroller.smoothScrollTo(v.getLeft() - mScrollPadding, 0);
    }

    /**
     * position is a child index; a value that matches no child leaves every category in the normal
     * style.
     */
    public void setCurrentCategoryPosition(int position) {
        // highlight the selected category and reset all others to the normal style
        ViewGroup parent = mCategoryView;
        final Context context = parent.getContext();
        for (int i = 0; i < parent.getChildCount(); i++) {
            View v = parent.getChildAt(i);
            if (i != position) {
                TextView valueText = (TextView) v.findViewById(R.id.second_classify_gallery_item_textView);
                valueText.setTextColor(context.getResources().getColor(R.color.navigation_tabs_normal_color));
                v.setBackgroundResource(R.drawable.navigation_tabs_normal);
            } else {
                TextView valueText = (TextView) v.findViewById(R.id.second_classify_gallery_item_textView);
                valueText.setTextColor(context.getResources().getColor(R.color.navigation_tabs_down_color));
                v.setBackgroundResource(R.drawable.navigation_tabs_down);
            }
        }
    }


}
