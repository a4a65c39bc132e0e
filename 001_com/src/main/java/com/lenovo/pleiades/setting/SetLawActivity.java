/*
 * Shows the legal terms, with behaviour that depends on the "isAgreeLaw" flag in the "isfirst"
 * preferences. Before agreement the user sees agree and disagree buttons. Agreeing stores the flag
 * and moves on to the TV connection screen, while disagreeing or pressing back exits the app.
 * After agreement only a cancel button is shown. Its exit dialog's left button clears the flag and
 * exits, and back behaves normally.
 */
package com.lenovo.pleiades.setting;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

import com.lenovo.pleiades.activity.EpgBaseActivity;
import com.lenovo.pleiades.activity.R;
import com.lenovo.pleiades.activity.TVConnectionActivity;
import com.lenovo.pleiades.dialog.TimeoutPromptDialog;

public class SetLawActivity extends EpgBaseActivity{
	
	private LinearLayout isAgreeBtn_layout;
	private Button cancelButton;
	private Button agree_button;
	private Button disagree_button;
	private boolean isAgreeLaw;
	private SharedPreferences preferences;
	private SharedPreferences.Editor editor;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.set_law_layout);
		isAgreeBtn_layout = (LinearLayout)findViewById(R.id.isAgreeBtn_layout);
		cancelButton = (Button)findViewById(R.id.law_cancel_button);
		preferences = getSharedPreferences("isfirst", Activity.MODE_PRIVATE);
		editor = preferences.edit();
		// The flag is read once; the screen's layout and button wiring are fixed for the life of
		// this activity.
		isAgreeLaw = preferences.getBoolean("isAgreeLaw", false);
		if(isAgreeLaw){
			cancelButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					showExitDialog(R.string.cancel_law_str, new TimeoutPromptDialog(SetLawActivity.this, R.style.tv_dialog));
				}
			});
		}else{
			cancelButton.setVisibility(View.GONE);
			isAgreeBtn_layout.setVisibility(View.VISIBLE);
			agree_button = (Button)findViewById(R.id.law_agree_button);
			disagree_button = (Button)findViewById(R.id.law_disagree_button);
			agree_button.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// The flag is written before the connection screen starts, and this screen
					// finishes so back does not return to it.
					editor.putBoolean("isAgreeLaw", true);
					editor.commit();
			    	startActivity(new Intent(SetLawActivity.this, TVConnectionActivity.class));
					finish();
				}
			});
			disagree_button.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					exitApplication();
				}
			});
		}

	}
	@Override
	protected void showExitDialog(int res, TimeoutPromptDialog promptDialog) {
		super.showExitDialog(res, promptDialog);
		promptDialog.getLeftButton().setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				editor.putBoolean("isAgreeLaw", false);
				editor.commit();
				exitApplication();
			}
		});
		
	}
	@Override
	public void onBackPressed() {
		// Before agreement, back does not dismiss the terms but leaves the whole application.
		if(isAgreeLaw){
			super.onBackPressed();
		}else{
			exitApplication();
		}
	}
}
