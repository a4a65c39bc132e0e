/*
 * Holds the state of the video being played and a playlist that maps 1-based episode indexes to
 * URLs. setTotalIndex resizes the map to the total, padding with empty strings or removing the
 * highest keys. getUrlByIndex returns entries only within 1 to the total.
 */
package com.lenovo.k92.media.playlist;

import android.annotation.SuppressLint;

import java.util.HashMap;
import java.util.Map;

public class VideoData {

    public int mCurrentIndex;

    public String mTitle;
    
    /** how many videos in playlist */
    private int mTotalIndex;
    
    public boolean mTVSeries = false;
 
    public int mNeedIndex;
    
    /** the id of the movie*/
    public int mId;
    
    /** the position need to play, in millisecond*/
    public int mStartPosition; 

    public String mContentModel;
    
    public String mLogoUrl;
    
    public String mPosterlUrl;
    
    @SuppressLint("UseSparseArrays")
    private HashMap<Integer ,String> mPlayList = new HashMap<Integer, String>();
    
    /**
     * @param index
     * @return may return null
     */
    public String getUrlByIndex(Integer index){
        
        // Returns null for indexes outside 1..mTotalIndex or when the map is empty. For example,
        // with a total of 3, index 4 gives null.
        if(index <= mTotalIndex && index > 0 && mPlayList.size() != 0)
            return mPlayList.get(index);
        else
            return null;
    }
    
    public void addToPlayList(int index, String url){
        if(index > 0) 
            mPlayList.put(index, url);
    }
    
    public void addToPlayList(Map<Integer, String> tempList){
        mPlayList.putAll(tempList);
    }
    
    /**
     * @return the totalIndex
     */
    public int getTotalIndex() {
        return mTotalIndex;
    }

    /**
     * @param totalIndex the totalIndex to set
     */
    public void setTotalIndex(int totalIndex) {
        if(totalIndex > 0){
            mTotalIndex = totalIndex;
            // Example: with 2 entries and a total of 5, sub is 3, so keys 3, 4 and 5 get empty
            // strings. With 5 entries and a total of 3, keys 5 and 4 are removed. The arithmetic
            // assumes keys run contiguously from 1.
            int sub = totalIndex - mPlayList.size();
            int start = mPlayList.size();
            if(sub >= 0)
                for(int i = 1; i <= sub; i ++){
                    mPlayList.put(start+i, "");
             }
            else 
                for(int i = start; i > totalIndex; i--)
                    mPlayList.remove(i);
        }
    }
    
    public HashMap<Integer, String> getPlayList(){
        return mPlayList;
    }
}
