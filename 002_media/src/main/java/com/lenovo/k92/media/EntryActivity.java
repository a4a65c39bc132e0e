/*
 * Gates the start of the player. The launch intent is accepted only when its action is
 * ACTION_START and its source extra equals INTENT_SOURCE_VALUE; otherwise it is logged and the
 * activity finishes. An accepted intent is marked with the INTERNAL extra that LeMoviePlay
 * requires, then sent to LeMoviePlay directly, or through AnimationActivity when the
 * StartAnimation extra is 1.
 */
package com.lenovo.k92.media;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;

import com.lenovo.k92.media.constant.IntentConst;
import com.lenovo.k92.media.constant.UtilityConst;

public class EntryActivity extends Activity implements UtilityConst, IntentConst {
    
    private static final String TAG = "LeEntryActivity";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Intent intent = getIntent();
        
        // Check intent action
        String action = intent.getAction();
        
        if (!ACTION_START.equals(action)) {
            Log.e(TAG, "Intent action error, player can't be started!");
            finish();
            return;
        }
        
        // Check intent source
        if (TextUtils.isEmpty(intent.getStringExtra(INTENT_SOURCE_KEY))
                || !INTENT_SOURCE_VALUE.equals(intent.getStringExtra(INTENT_SOURCE_KEY))) {
            Log.e(TAG, "Intent source error, player can't be started!");
            finish();
            return;
        }
        
        // check animation property
        int transition = intent.getIntExtra("StartAnimation", 0);
        
        // Any value other than 1, including the default 0 when the extra is absent, skips the
        // transition screen.
        if (1 != transition) {
            intent.setClass(this, LeMoviePlay.class);
        }  else {
            intent.setClass(this, AnimationActivity.class);
            this.overridePendingTransition(R.anim.transition_in_anim, R.anim.transition_out_anim);
        }
        
        // Add internal flag to indicate intent come from Entry Activity
        intent.putExtra(INTERNAL, true);
        
        startActivity(intent);
        finish();
    }
}
