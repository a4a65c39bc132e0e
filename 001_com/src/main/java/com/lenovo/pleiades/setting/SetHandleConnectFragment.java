/*
 * Connects to a TV by an IP address the user types in. A click reads the address, shows a modal
 * waiting dialog and asks ConnTech to connect, and one of two callbacks later closes the dialog.
 * On success the TV's id, model and IP are saved to preferences and to LeCtrlApplication's static
 * fields. On failure the connection is dropped and those fields are cleared. Only one dialog is
 * kept in mDialog at a time, and it is closed on destroy.
 */
package com.lenovo.pleiades.setting;

import android.app.Activity;
import android.app.Fragment;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.android.server.conntech.CommandConstant;
import com.lenovo.connTech.ConnTechCallback;
import com.lenovo.pleiades.activity.LeCtrlApplication;
import com.lenovo.pleiades.activity.R;
import com.lenovo.pleiades.conntek.TvInfo;
import com.lenovo.pleiades.dialog.WaitPromptDialog;
import com.lenovo.pleiades.util.ConnTech;
import com.lenovo.pleiades.util.IPWidget;
import com.lenovo.pleiades.util.IdeaToast;

public class SetHandleConnectFragment extends Fragment {
	private IPWidget mInputIp;
	private Button mHandConnBtn;
	private WaitPromptDialog mDialog;
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.set_handle_connect_layout,
				container, false);
		mInputIp = (IPWidget) v.findViewById(R.id.handinputip);
		mHandConnBtn = (Button) v.findViewById(R.id.handconnect);
		mHandConnBtn.setOnClickListener(new Button.OnClickListener() {
			@Override
			public void onClick(View v) {
				// A null address leaves the click without effect: no dialog and no connection
				// attempt.
				String ip = mInputIp.getIp();
				if (ip != null) {
					showConnectDialog();
					// The boolean only tells whether the request was taken; the outcome arrives
					// later through one of the callbacks.
					boolean ret = ConnTech.getInstance(getActivity()).connectTv(null, ip, new ConnTechCallback.ConnectTvCallback() {
						@Override
						public void onConnectSuccess(TvInfo tvInfo) {
							// The callback may arrive after the fragment has left its activity, so
							// nothing is touched then.
							if (getActivity() != null) {
								dismissDialog();
								IdeaToast.show(getActivity(), getResources().getString(
		                                R.string.tv_connect_ok), Toast.LENGTH_SHORT);
								// Id, model and IP go into the "isfirst" preferences in one
								// editor, written by the chained commit.
								SharedPreferences.Editor ed = getActivity().getSharedPreferences("isfirst", Activity.MODE_PRIVATE).edit();
								ed.putString("tvnumber", tvInfo.getId());
		                        ed.putString("tvmodel", tvInfo.getModel());
		                        ed.putString("tvip", tvInfo.getLocalIp()).commit();
		                        // Application-wide flags and TV details that other screens read
		                        // are updated, and ConnTech is then told to refresh its state.
		                        LeCtrlApplication.IsCouldPlay = true;
		                        LeCtrlApplication.IsConnected = true;
		                        LeCtrlApplication.TvId = tvInfo.getId();
		                        LeCtrlApplication.TvIp = tvInfo.getLocalIp();
		                        LeCtrlApplication.TvModel = tvInfo.getModel();
		                        ConnTech.getInstance(getActivity()).updateState();
	                        }
						}
						
						@Override
						public void onConnectFail(TvInfo tvInfo, int errorCode) {
							if (getActivity() != null) {
								dismissDialog();
			                    IdeaToast.show(getActivity(), getResources().getString(
			                            R.string.tv_connect_fail), Toast.LENGTH_SHORT);
			                    // A failed attempt also disconnects, then resets the shared TV
			                    // fields to empty and the state to TV_STATE_OTHER.
			                    ConnTech.getInstance(getActivity()).disConnectTv();
			                    
			                    LeCtrlApplication.IsConnected = false;
			                    LeCtrlApplication.TvIp = "";
			                    LeCtrlApplication.TvId = "";
			                    LeCtrlApplication.TvModel = "";
			                    LeCtrlApplication.TvState = CommandConstant.TvState.TV_STATE_OTHER;
		                    }
						}
					});
					// If the request was refused up front, no callback will close the dialog, so
					// it is closed here.
					if (!ret && getActivity() != null) {
						dismissDialog();
						IdeaToast.show(getActivity(), getActivity().getResources().getString(
                               R.string.tv_service_no_use), Toast.LENGTH_SHORT);
					}
				}
			}
		});

		return v;
	}
	
	/**
	 * Any dialog still showing is closed before a new one replaces it. The new one cannot be
	 * cancelled by back or an outside touch, so it stays until a callback or onDestroy closes it.
	 */
	private void showConnectDialog() {
		if (getActivity() != null) {
			if (mDialog != null && mDialog.isShowing()) {
				mDialog.dismiss();
			}
			mDialog = new WaitPromptDialog(getActivity(), R.style.tv_dialog);
			mDialog.setContent(R.string.connecting_hint);
			mDialog.setCancelable(false);
			mDialog.setCanceledOnTouchOutside(false);
			mDialog.getUnderstand().setVisibility(View.GONE);
			mDialog.getContent().setLayoutParams(new
					RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT));
			mDialog.show();
		}
	}
	
	private void dismissDialog() {
		// mDialog is cleared so a second call, such as onDestroy after a callback, does nothing.
		if (mDialog != null) {
			mDialog.dismiss();
			mDialog = null;
		}
	}
	
	@Override
	public void onDestroy() {
		dismissDialog();
		super.onDestroy();
	}

}
