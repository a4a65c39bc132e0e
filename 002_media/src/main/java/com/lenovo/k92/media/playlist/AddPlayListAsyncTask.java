/*
 * Builds a one-entry map from episode index to URL out of an intent's extras on a background
 * thread. It then hands the map to the activity's addToPlayList on the UI thread.
 */
package com.lenovo.k92.media.playlist;

import android.content.Intent;
import android.os.AsyncTask;

import com.lenovo.k92.media.LeMoviePlay;
import com.lenovo.k92.media.constant.IntentConst;

import java.util.HashMap;
import java.util.Map;

public class AddPlayListAsyncTask extends AsyncTask<Void, Integer, Map<Integer, String>> implements IntentConst {

    private Intent mIntent;
    
    private LeMoviePlay mActivity;
    
    private Map<Integer, String> mTempList = new HashMap<Integer, String>();
    
    public AddPlayListAsyncTask(Intent intent, LeMoviePlay activity){
        mIntent = intent;
        mActivity = activity;
    }
    
    @Override
    protected Map<Integer, String> doInBackground(Void... params) {
        String url = mIntent.getStringExtra(CONTENT_URL);
        // When the intent has no index extra, the activity's current video index is used instead.
        // That fallback is read from the worker thread.
        int index = mIntent.getIntExtra(CURRENT_INDEX, mActivity.getVideoData().mCurrentIndex);
        mTempList.put(index, url);
        return mTempList;
    }
    
    @Override
    protected void onPostExecute(Map<Integer, String> result) {
        super.onPostExecute(result);
        mActivity.addToPlayList(result);
    }

}
