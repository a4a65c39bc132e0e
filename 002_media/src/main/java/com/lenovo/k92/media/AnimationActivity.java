/*
 * Shows the transition layout, then forwards the launch intent with all its extras to LeMoviePlay
 * and finishes itself, leaving only the player running.
 */
package com.lenovo.k92.media;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.lenovo.k92.media.constant.UtilityConst;

public class AnimationActivity extends Activity implements UtilityConst{
	@Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        setContentView(R.layout.transiton_layout);
        
        Intent intent = getIntent();
        
        intent.setClass(this, LeMoviePlay.class);
        startActivity(intent);
        finish();

    }

}
