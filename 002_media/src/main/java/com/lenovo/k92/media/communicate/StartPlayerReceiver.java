/*
 * Starts a player activity when a start broadcast carries the expected IntentSource value, passing
 * the received intent on with all its extras.
 */
package com.lenovo.k92.media.communicate;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.util.Log;

import com.lenovo.k92.media.EntryActivity;
import com.lenovo.k92.media.LeMoviePlay;
import com.lenovo.k92.media.constant.IntentConst;

/**
 * 启动Player广播
 *
 */
public class StartPlayerReceiver extends BroadcastReceiver implements IntentConst {
	private static final String TAG = "LeStartReceiver";

	@Override
	public void onReceive(Context context, Intent intent) {
		String action = intent.getAction();
		
		if(ACTION_START.equals(action)) {
			// isEmpty catches a missing extra before the equality check, so an unmarked start
			// broadcast is only logged.
			if(!TextUtils.isEmpty(intent.getStringExtra(INTENT_SOURCE_KEY)) 
					&& INTENT_SOURCE_VALUE.equals(intent.getStringExtra(INTENT_SOURCE_KEY))) {
				// If StartAnimation is missing or 0, the intent goes to LeMoviePlay with INTERNAL
				// set, and 1 goes to EntryActivity; any other value leaves no class set, so the
				// intent starts by its own action.
				int flag = intent.getIntExtra("StartAnimation", 0);
				if(flag == 0) {
					intent.setClass(context, LeMoviePlay.class);
					intent.putExtra(INTERNAL, true);
				} else if(flag == 1) {
					intent.setClass(context, EntryActivity.class);
				}
				// A receiver's context is not an activity, so the activity has to be started in a
				// new task.
				intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				context.startActivity(intent);
			} else {
				Log.e(TAG, "Intent source error, player can't be started!");
			}
		}
	}

}
