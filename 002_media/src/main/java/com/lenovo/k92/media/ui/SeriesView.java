/*
 * Shows a popup that lets the user pick an episode number from 1 to the total, split into tabs of
 * twenty. The constructor derives the tab count and labels, fills the index lists, and wires a
 * five-column content grid and a one-row title grid inside a horizontal scroll view. setSelection
 * marks the episode given to it; choosing a title tab swaps the content adapter, and choosing an
 * item hides the popup and reports the absolute episode number. A six-second handler message hides
 * the popup and its ControlBar, and touches on either grid restart that countdown.
 */
package com.lenovo.k92.media.ui;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.lenovo.k92.media.R;
import com.lenovo.k92.media.constant.UtilityConst;

import java.util.ArrayList;

public class SeriesView extends PopupWindow implements UtilityConst {
    private static final String TAG = "LeSeriesView";
    private static final int TIME_TO_DISMISS = 2;
	private static final int MAXSERIESCOUNT = 20;
	private static final int DELAY_SCROLL = 1;
	private static final int SERIESVIEW_HEIGHT = 272;
	private static final int SERIESVIEW_WIDTH = 368;
	/**
	 * Number of episodes; it stays 1 when the constructor gets zero or less.
	 */
	private int mTotalIndex = 1;
	private int mCurrentIndex = 1;
	private int mSeriesTitleTabsCount = 1;
	/**
	 * One-based tab whose episodes the content grid shows now.
	 */
	private int mCurrentTitleTab = 1;
	/**
	 * Episode count on the last tab, from 1 to 20 once initTitleTabData has run.
	 */
	private int mLastTabSeriesCount = 0;
	/**
	 * Zero-based grid position of the marked episode within its tab, shown only while
	 * mCurrentPosTab is the displayed tab.
	 */
	private int mCurrentSelection = 0;
	/**
	 * One-based tab that holds the marked episode; the content adapter shows the mark only when
	 * this equals mCurrentTitleTab.
	 */
	private int mCurrentPosTab = 1;
	/**
	 * True until the first delayed scroll runs, so only the first show waits before scrolling the
	 * tab strip.
	 */
	private boolean mIsNeedDelayScroll = true;
	private Context mContext;
	private LayoutInflater mInflater;
	private GridView mSeriesContent;
	private GridView mSeriesTitle;
	private LinearLayout mSeriesTitleLayout;
	private OnSeriesClickListener mOnSeriesClickListener;
	/**
	 * Holds 1..20, the in-tab numbers for a full tab; mLastTabList holds 1..mLastTabSeriesCount
	 * for the last tab.
	 */
	private ArrayList<Integer> mList = new ArrayList<Integer>();
	private ArrayList<Integer> mLastTabList = new ArrayList<Integer>();
	private ArrayList<String> mTitleList = new ArrayList<String>();
	private HorizontalScrollView mTitle_scroll_view;
	private ControlBar mControlBar;
	private Handler mDelayScrollHandler = new Handler() {
		public void handleMessage(Message msg) {
		    switch (msg.what) {
            case DELAY_SCROLL:
                // Scrolls 108 pixels per tab before the current one; tab 3 scrolls to x = 216.
                mTitle_scroll_view.smoothScrollTo((mCurrentTitleTab -1) *108,0);
                mIsNeedDelayScroll = false;
                break;

            default:
                break;
            }
		}
	};
	private Handler mDismissHandler = new Handler() {
		public void handleMessage(Message msg) {
		    switch (msg.what) {
            case TIME_TO_DISMISS:
                // The timeout path also hides the ControlBar, unlike dismiss, which asks it to
                // fade out.
                hide();
                break;

            default:
                break;
            }
		}
	};
	
	public SeriesView(Context context, int totalIndex, ControlBar controlbar) {
		super(context);
		setFocusable(true);
		setTouchable(true);
		setOutsideTouchable(true);
		mContext = context;
		if (totalIndex > 0) {
			mTotalIndex = totalIndex;
		}
		mControlBar = controlbar;

		mInflater = LayoutInflater.from(mContext);
		setWidth(SERIESVIEW_WIDTH);
		setHeight(SERIESVIEW_HEIGHT);
		mSeriesTitleLayout = (LinearLayout) mInflater.inflate(R.layout.video_series_view_bg, null);
		mTitle_scroll_view = (HorizontalScrollView) mSeriesTitleLayout.findViewById(R.id.series_title_scroll_view);
		mTitle_scroll_view.setHorizontalScrollBarEnabled(false);
		// Order matters: the tab data sets mLastTabSeriesCount, which initList reads, and the
		// title list must be filled before the title adapter reads it.
		initTitleTabData(mTotalIndex);
		initList();
		initGDView();		
		initTitleTabView();
		setBackgroundDrawable(context.getResources().getDrawable(R.drawable.series_view_bg));
		setContentView(mSeriesTitleLayout);
	}	
	
	
	@Override
    public void showAtLocation(View parent, int gravity, int x, int y) {
	    super.showAtLocation(parent, gravity, x, y);
	    if(mIsNeedDelayScroll) {
	        // The first show posts the scroll 100 ms later; later shows scroll at once.
	        mDelayScrollHandler.sendEmptyMessageDelayed(DELAY_SCROLL, 100);
	    } else {
	        mTitle_scroll_view.smoothScrollTo((mCurrentTitleTab -1) *108,0);
	    }
	    // Each show starts the six-second countdown to hide.
	    mDismissHandler.sendEmptyMessageDelayed(TIME_TO_DISMISS, 6 * 1000);
	}

	@Override
	public void dismiss() {
	    // Closes the popup through clean and asks the ControlBar to fade out instead of hiding it
	    // at once.
	    clean();
	    mControlBar.sendFadeOutMessage();
	}
	
	public void hide() {
        if(mControlBar.isShowing()) {
            mControlBar.hide();
        }
        clean();
    }

    /**
     * Shared close path for dismiss and hide: it closes the window through the base class and
     * drops any pending timeout message, and errors from closing a window that is not shown are
     * logged and swallowed.
     */
    public void clean() {
        try {
            super.dismiss();
            removeDelayMissMsg();
        } catch (IllegalArgumentException e) {
            Log.w(TAG, " I am not showing and i can not dismiss", e);
        } catch (Exception e) {
            Log.w(TAG, "Dismiss error", e);
        }
    }

	public void setSelection(int index) {
		// Sets mCurrentTitleTab, mCurrentSelection and mCurrentPosTab from the one-based episode
		// index before the tab strip and grid are refreshed.
		calculateContentSelection(index);
		setCurrentTab(mCurrentTitleTab - 1);
		mSeriesContent.requestFocus();
		mSeriesContent.setFocusable(true);
		mSeriesContent.setFocusableInTouchMode(true);
		mSeriesContent.requestFocusFromTouch();
		mSeriesContent.setSelected(true);
		// A new adapter redraws the grid so the selection mark follows the new state.
		mSeriesContent.setAdapter(new SeriesContentAdapter(mCurrentTitleTab));
	}

	public void setOnSeriesClickLister(OnSeriesClickListener l) {
		mOnSeriesClickListener = l;
	}

	private void initList() {
		int i;
		// Both lists map a grid position p to the in-tab number p + 1.
		for (i = 1; i <= MAXSERIESCOUNT; i++) {
			mList.add(i);
		}
		for (i = 1; i <= mLastTabSeriesCount; i++) {
			mLastTabList.add(i);
		}
	}

	private void initTitleTabData(int subitems) {
		// Splits the total into tabs of twenty: 45 episodes give (44/20)+1 = 3 tabs and (44%20)+1
		// = 5 on the last tab, labelled 1-20, 21-40 and 41-45; 40 episodes give 2 tabs with 20 on
		// the last.
		mSeriesTitleTabsCount = ((subitems - 1) / MAXSERIESCOUNT) + 1;
		mLastTabSeriesCount = ((subitems - 1) % MAXSERIESCOUNT) + 1;
        if (mSeriesTitleTabsCount > 1 && mLastTabSeriesCount > 0) {
            for (int i = 0; i < (mSeriesTitleTabsCount - 1); i++) {
                mTitleList.add((i * MAXSERIESCOUNT) + 1 + "-" + (i + 1) * MAXSERIESCOUNT);
            }
            mTitleList.add(((mSeriesTitleTabsCount - 1) * MAXSERIESCOUNT) + 1 + "-" + subitems);
        } else if ((mSeriesTitleTabsCount > 1 && mLastTabSeriesCount == 0)) {
            for (int i = 0; i < (mSeriesTitleTabsCount - 1); i++) {
                mTitleList.add((i * MAXSERIESCOUNT) + 1 + "-" + (i + 1) * MAXSERIESCOUNT);
            }
        } else if (mSeriesTitleTabsCount == 1) {
            mTitleList.add(1 + "-" + subitems);
        }
    }

	private void initGDView() {
		mSeriesContent = (GridView) mSeriesTitleLayout.findViewById(R.id.series_item_view);
		// The content grid has five columns, so a full tab of twenty fills four rows.
		mSeriesContent.setNumColumns(5);
        mSeriesContent.setAdapter(new SeriesContentAdapter(mCurrentTitleTab));
		mSeriesContent.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> adapterView, View view,
					final int position, long id) {
			    hide();
				// Full tabs read mList and the last tab reads mLastTabList; tab 2, position 3
				// gives 4 + 20 = 24.
				if (mCurrentTitleTab != mSeriesTitleTabsCount) {
					mCurrentIndex = mList.get(position) + ((mCurrentTitleTab - 1) * MAXSERIESCOUNT);
				} else {
					mCurrentIndex = mLastTabList.get(position) + ((mSeriesTitleTabsCount - 1) * MAXSERIESCOUNT);
				}
				// Records the tab of the picked episode as the marked tab.
				mCurrentPosTab = mCurrentTitleTab;
				if (mOnSeriesClickListener != null) {
					mOnSeriesClickListener.onSeriesClick(mCurrentIndex);
				}
			}
		});

		mSeriesContent.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// Any touch restarts the six-second timeout; returning false lets the grid still
				// handle the touch.
				sendDelayMissMsg();
				return false;
			}
		});
	}

	private void initTitleTabView() {
		mSeriesTitle = (GridView) mSeriesTitleLayout.findViewById(R.id.series_title_view);
		LinearLayout ll = (LinearLayout) mSeriesTitleLayout.findViewById(R.id.series_title_layout);
		ViewGroup.LayoutParams layoutParams = ll.getLayoutParams();
		// Sizes the strip at 111 pixels per tab less 8 overall; 3 tabs make it 325 pixels wide,
		// and the horizontal scroll view scrolls across that width.
		layoutParams.width = mSeriesTitleTabsCount * 111 - 8;
		ll.setLayoutParams(layoutParams);
		mSeriesTitle.setNumColumns(mSeriesTitleTabsCount);
		mSeriesTitle.setStretchMode(GridView.NO_STRETCH);
		mSeriesTitle.setGravity(Gravity.CENTER_HORIZONTAL);
		mSeriesTitle.setAdapter(new BaseAdapter() {
			@Override
			public View getView(final int position, View convertView,
					ViewGroup parent) {
				ViewHolder holder = null;
				if (convertView == null) {
					convertView = mInflater.inflate(R.layout.video_series_title_item, mSeriesTitle, false);
					holder = new ViewHolder();
					holder.mSeriesTabTitle = (TextView) convertView.findViewById(R.id.series_tab_title);
					holder.mSeriesImage = (ImageView) convertView.findViewById(R.id.series_tab_image);
					// The highlight is applied only when a view is first inflated; recycled views
					// keep their old look until setCurrentTab restyles the children.
					if (position == mCurrentTitleTab - 1) {
						holder.mSeriesTabTitle.setTextColor(mContext.getResources().getColor(R.color.series_title_select_color));
						holder.mSeriesTabTitle.setTextSize(TypedValue.COMPLEX_UNIT_PX, 20);
						holder.mSeriesImage.setBackgroundResource(R.drawable.series_title_image_select);
					} else {
						holder.mSeriesTabTitle.setTextSize(TypedValue.COMPLEX_UNIT_PX, 18);
					}
					convertView.setTag(holder);
				} else {
					holder = (ViewHolder) convertView.getTag();
				}
				holder.mSeriesTabTitle.setText(mTitleList.get(position));

				return convertView;
			}

			@Override
			public long getItemId(int position) {
				return 0;
			}

			@Override
			public Object getItem(int position) {
				return null;
			}

			@Override
			public int getCount() {
				return mTitleList.size();
			}
		});

		mSeriesTitle.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, final View v,
					final int position, long id) {
				setCurrentTab(position);
				scrollTitleTabToLeft(position);
				// Click and selection both switch the tab; setCurrentTab and the scroll take the
				// zero-based position, while the field stays one-based.
				mCurrentTitleTab = position + 1;
				mSeriesContent.setAdapter(new SeriesContentAdapter(mCurrentTitleTab));
			}
		});
		mSeriesTitle.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> parent, final View view,
					final int position, long id) {
				mCurrentTitleTab = position + 1;
				setCurrentTab(position);
				scrollTitleTabToLeft(position);
				mSeriesContent.setAdapter(new SeriesContentAdapter(mCurrentTitleTab));
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {
			}
		});

		mSeriesTitle.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				sendDelayMissMsg();
				return false;
			}

		});
	}

	private void scrollTitleTabToLeft(int position) {
		if (mSeriesTitle != null) {
			// Subtracts the first visible child's left edge so the chosen tab lands at the left
			// side of the strip.
			int scrollPadding = mSeriesTitle.getChildAt(mSeriesTitle.getFirstVisiblePosition()).getLeft();
			View child = mSeriesTitle.getChildAt(position);
			mTitle_scroll_view.smoothScrollTo(child.getLeft() - scrollPadding,0);
		}
	}

	private void setCurrentTab(int position) {
		// Restyles only the child views attached to the title grid; tabs without a view get their
		// style in getView.
		ViewGroup parent = mSeriesTitle;
		for (int i = 0; i < parent.getChildCount(); i++) {
			View v = parent.getChildAt(i);
			if (i != position) {
				TextView seriesTabTitle = (TextView) v.findViewById(R.id.series_tab_title);
				ImageView seriesTabImage = (ImageView) v.findViewById(R.id.series_tab_image);
				seriesTabTitle.setTextColor(mContext.getResources().getColor(R.color.video_text_normal_color));
				seriesTabTitle.setTextSize(TypedValue.COMPLEX_UNIT_PX, 18);
				seriesTabImage.setBackgroundResource(R.drawable.series_title_image_normal);
			} else {
				TextView seriesTabTitle = (TextView) v.findViewById(R.id.series_tab_title);
				ImageView seriesTabImage = (ImageView) v.findViewById(R.id.series_tab_image);
				seriesTabTitle.setTextColor(mContext.getResources().getColor(R.color.series_title_select_color));
				seriesTabTitle.setTextSize(TypedValue.COMPLEX_UNIT_PX, 20);
				seriesTabImage.setBackgroundResource(R.drawable.series_title_image_select);
			}
		}
	}

	private void calculateContentSelection(int index) {
		// Maps a one-based episode to its tab and in-tab position: 45 gives tab 3, position 4, and
		// 40, a multiple of twenty, gives tab 2, position 19.
		if ((index % MAXSERIESCOUNT) != 0) {
			mCurrentTitleTab = (index / MAXSERIESCOUNT) + 1;
		} else {
			mCurrentTitleTab = (index / MAXSERIESCOUNT);
		}
		mCurrentPosTab = mCurrentTitleTab;
		if ((index % MAXSERIESCOUNT) == 0) {
			mCurrentSelection = MAXSERIESCOUNT - 1;
		} else {
			mCurrentSelection = (index % MAXSERIESCOUNT) - 1;
		}
	}

	private void sendDelayMissMsg() {
		// Drops any pending timeout before queuing a fresh one, so only the latest touch counts.
		if (mDismissHandler.hasMessages(TIME_TO_DISMISS)) {
			mDismissHandler.removeMessages(TIME_TO_DISMISS);
		}
		mDismissHandler.sendEmptyMessageDelayed(TIME_TO_DISMISS, 6 * 1000);

	}

	private void removeDelayMissMsg() {
		if (mDismissHandler.hasMessages(TIME_TO_DISMISS)) {
			mDismissHandler.removeMessages(TIME_TO_DISMISS);
		}
	}
	public interface OnSeriesClickListener {
		public void onSeriesClick(int series);
	}

	/**
	 * Shared by both adapters; the title grid uses the tab fields and the content grid uses the
	 * name and mark fields.
	 */
	private class ViewHolder {
		TextView mSeriesTabTitle;
		ImageView mSeriesImage;
		TextView mSeriesName;
		ImageView mSeriesSelectView;
	}

	private class SeriesContentAdapter extends BaseAdapter {
	    
	    /**
	     * The one-based tab this adapter draws is fixed when the adapter is created, so switching
	     * tabs means setting a new adapter.
	     */
	    private int mCurrentTabIndex = 0;
	    public SeriesContentAdapter(int tab) {
	        mCurrentTabIndex = tab;
	    }
		@Override
		public View getView(final int position, View convertView,
				ViewGroup parent) {
			ViewHolder holder = null;
			if (convertView == null) {
				convertView = mInflater.inflate(R.layout.video_series_item, mSeriesContent, false);
				holder = new ViewHolder();
				holder.mSeriesName = (TextView) convertView.findViewById(R.id.seriesname);
				holder.mSeriesSelectView = (ImageView) convertView.findViewById(R.id.series_select_view);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			if (mCurrentTabIndex != mSeriesTitleTabsCount) {
				holder.mSeriesName.setText(String.valueOf(mList.get(position)
						+ ((mCurrentTabIndex - 1) * MAXSERIESCOUNT)));
			} else {
				holder.mSeriesName.setText(String.valueOf(mLastTabList
						.get(position)
						+ ((mSeriesTitleTabsCount - 1) * MAXSERIESCOUNT)));
			}
			// The mark compares against mCurrentTitleTab, the outer field, not this adapter's own
			// tab.
			if ((mCurrentSelection == position)
					&& (mCurrentPosTab == mCurrentTitleTab)) {
				holder.mSeriesSelectView.setVisibility(View.VISIBLE);
				holder.mSeriesName.setTextColor(mContext.getResources().getColor(R.color.series_title_select_color));
			} else {
				holder.mSeriesSelectView.setVisibility(View.INVISIBLE);
				holder.mSeriesName.setTextColor(mContext.getResources().getColor(R.color.video_text_normal_color));
			}

			return convertView;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public Object getItem(int position) {
			return null;
		}

		@Override
		public int getCount() {
			// The last tab returns its own count and every other tab returns twenty; 45 episodes
			// give 5 items on tab 3.
			if ((mCurrentTabIndex == mSeriesTitleTabsCount) && (mLastTabSeriesCount != 0)) {
				return mLastTabSeriesCount;
			}
			return MAXSERIESCOUNT;
		}
	};

}
