/*
 * Lays out a sectioned grid list: each section is one separator row followed by item rows holding
 * up to NUMS_PER_COLUMN videos each. The constructor works out every section's inclusive row range
 * once and stores it in a TrackInfor. getItemViewType, isEnabled, getView and
 * getSubIndexbyPosition then search those ranges linearly. getView tags each view with its
 * position so that a recycled view can later be checked for being a separator.
 */
package com.lenovo.pleiades.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.lenovo.pleiades.util.Log;

import java.util.ArrayList;
import java.util.List;

public class EpgListAdapter extends BaseAdapter {

	private static final String TAG = "EpgListAdapter";
	/**
	 * Videos per item row; the constructor uses integer division plus a remainder check so that a
	 * partly filled row still counts as a row.
	 */
	private static final int NUMS_PER_COLUMN = 3;
	private static final int TYPE_SEPARATOR = 0;
	private static final int TYPE_ITEM = 1;
	private static final int INVALID_POSITION = -1;

	/**
	 * Total row count across all sections. It is built up only in the constructor and returned by
	 * getCount.
	 */
	private int mCount; 
	private int mResource;
	private int mSeparatorResource;

	protected ArrayList<TrackInfor> mCategories = new ArrayList<TrackInfor>();
	private List<String> mSlugs;
	private LayoutInflater mInflater;

	public EpgListAdapter(Context context,
			int item_resource, int separator_resource,
			List<String> slugs, List<Integer>  counts_section_video) {
		mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		mSeparatorResource = separator_resource;
		mResource = item_resource;

		mSlugs = slugs;
		// Loops over counts, not slugs, so slugs must have at least as many entries. Ranges are
		// handed out in list order, so sections are contiguous and never overlap.
		for (int i = 0; i < counts_section_video.size(); i++) {
			TrackInfor ti = new TrackInfor();
			ti.ID = slugs.get(i);
			ti.index = i;
			ti.size = counts_section_video.get(i);
			// one separator row, then one row per NUMS_PER_COLUMN videos
			ti.first_position = mCount++;
			mCount += counts_section_video.get(i)/NUMS_PER_COLUMN;
			// Rounds a partial row up. For example, 4 videos starting at position 0 give separator
			// 0 and item rows 1 and 2 (4/3 = 1, plus one for the remainder), so last_position is 2
			// and the next section starts at 3.
			if (counts_section_video.get(i)%NUMS_PER_COLUMN != 0) {
				mCount++;
			}
			ti.last_position = mCount-1;
			mCategories.add(ti);
			Log.i(TAG, ti.ID + ":first_position="+ti.first_position+" last_position="+ti.last_position+ " size="+ti.size);
		}

	}

	  
	@Override
	public int getCount() {
		return mCount;
	}

	@Override
	public Object getItem(int position) {
		return getSubCategoryId(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public int getItemViewType(int position) {
		// A position is a separator only if it equals some section's first_position; every call
		// scans all sections.
		for(int i=0; i<mCategories.size(); i++){
			TrackInfor ti = mCategories.get(i);
			if(position == ti.first_position) {
				return TYPE_SEPARATOR;
			}
		}
		return TYPE_ITEM;
	}

	@Override
	public boolean isEnabled(int position) {
		return (getItemViewType(position) != TYPE_SEPARATOR);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View view;
		if (getItemViewType(position) == TYPE_SEPARATOR) {
			// A recycled view is reused as a separator only if its tag records a position that is
			// a separator in the current layout.
			if(isSepatatorView(convertView)) {
				view = convertView;
			} else {
				view = mInflater.inflate(mSeparatorResource, parent, false);
			}
		} else {
			if (convertView == null || isSepatatorView(convertView)) {
				view = mInflater.inflate(mResource, parent, false);
			} else {
				view = convertView;
			}
		}
		// isSepatatorView reads this position tag when the view comes back as convertView.
		view.setTag(position);
		return view;
	}

	public int getLastPosition(int sub_index) {
		return mCategories.get(sub_index).last_position;
	}

	public int getFirstPosition(int sub_index) {
		return mCategories.get(sub_index).first_position;
	}

	private boolean isSepatatorView(View v) {
		boolean isSep = false;
		if(v == null) {
			return isSep;
		}
		Object obj = v.getTag();
		if(obj instanceof Integer) {
			int position = (Integer)obj; 
			isSep = (getItemViewType(position) == TYPE_SEPARATOR);
		}
		return isSep;
	}
	
	public String getSubCategoryId(int position) {
		return mCategories.get(getSubIndexbyPosition(position)).ID;
	}
	
	public int getSubIndexbyPosition(int position) {
		int index = INVALID_POSITION;
		// Returns the first section whose inclusive range holds position, or INVALID_POSITION (-1)
		// when none does, for example for a position at or beyond getCount().
		for(int i=0; i<mCategories.size(); i++){
			TrackInfor ti = mCategories.get(i);
			if(ti.contains(position)) {
				index = i;
				break;
			}
		}  
		return index;
	}

	public static class TrackInfor {
		public String ID; 
		public int index = INVALID_POSITION;
		public int first_position = INVALID_POSITION;
		public int last_position  = INVALID_POSITION;    
		public int size = 0;
		
		public boolean contains(int position) {
			return (first_position <= position && position <= last_position);
		}
	}	
}
