/*
 * Shows a network error dialog built from one of two layouts: the video_dialog_network_error
 * layout has a single confirm button, and any other layout has retry and cancel buttons. The title
 * text is held from construction until onCreate puts it into the view. Confirm, cancel and the
 * back key all report to the back-pressed listener, while retry reports to the retry listener, and
 * each of these paths closes the dialog. show and dismiss keep their own flag, which isShowing
 * returns.
 */
package com.lenovo.k92.media.ui;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.lenovo.k92.media.R;

public class NetWorkErrorDialog extends Dialog implements View.OnClickListener {

	private OnErrorDialogBackPressedListener mOnErrorDialogBackPressedListener ;
	private OnErrorDialogRetryListener mOnErrorDialogRetryListener ;
	private Button mConfirmBtn,mRetryBtn,mCancelBtn;
	private TextView mTitleShow;
	/**
	 * Set in show and cleared in dismiss; isShowing reports this flag rather than the base Dialog
	 * state.
	 */
	private boolean mIsShowing;
	private String mTitle;
	private int mLayout;
	private static final String TAG = "LeNetworkErrorDialog";

	public NetWorkErrorDialog(Context context,String title, int layout) {
		super(context, R.style.buffer_dialog);
		mTitle = title;
		mLayout = layout;
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(mLayout);
		initContentView();
	}

	private void initContentView() {
		// The layout decides which views exist, so the button fields that belong to the other
		// layout stay null.
		if(mLayout == R.layout.video_dialog_network_error) {
			mConfirmBtn = (Button) findViewById(R.id.network_error_btn);
			mConfirmBtn.setOnClickListener(this);
			mTitleShow = (TextView) findViewById(R.id.errorshow);
			mTitleShow.setText(mTitle);
		} else {
			mRetryBtn = (Button) findViewById(R.id.network_error_retry);
			mRetryBtn.setOnClickListener(this);
			mCancelBtn = (Button) findViewById(R.id.network_error_cancel);
			mCancelBtn.setOnClickListener(this);
			mTitleShow = (TextView) findViewById(R.id.neterrorshow);
			mTitleShow.setText(mTitle);
		}
	}
	
	@Override
	public void show() {
		super.show();
		mIsShowing = true;
	}
	
	@Override
	public void dismiss(){
		mIsShowing = false;
		mTitle = null;
        super.dismiss();
    }
	
	@Override
	public boolean isShowing() {
		return mIsShowing;
	}
	
	@Override
	public void onBackPressed() {
		// Here the listener is told before dismiss runs; the click paths below dismiss first and
		// then notify.
		if(mOnErrorDialogBackPressedListener != null) {
			mOnErrorDialogBackPressedListener.onDialogBackPressed();
		}
		dismiss();
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// Confirm and cancel share the back-pressed callback, so that listener cannot tell them
		// apart from the back key.
		case R.id.network_error_btn:
			dismiss();
			if(mOnErrorDialogBackPressedListener != null) {
				mOnErrorDialogBackPressedListener.onDialogBackPressed();
			}
			break;
        case R.id.network_error_retry:
            dismiss();
            if(mOnErrorDialogRetryListener != null) {
                mOnErrorDialogRetryListener.onDialogRetry();
            }
            break;
        case R.id.network_error_cancel:
            dismiss();
            if(mOnErrorDialogBackPressedListener != null) {
                mOnErrorDialogBackPressedListener.onDialogBackPressed();
            }
            break;
		}
	}

	public void setOnErrorDialogBackPressed(OnErrorDialogBackPressedListener l) {
		mOnErrorDialogBackPressedListener = l;
	}
	
	public void setOnErrorDialogClickListener(OnErrorDialogRetryListener l) {
	    mOnErrorDialogRetryListener = l;
	}
	
	public interface OnErrorDialogBackPressedListener {
		public void onDialogBackPressed();
	}
	
	public interface OnErrorDialogRetryListener {
	    public void onDialogRetry();
	}

}
