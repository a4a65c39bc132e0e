/*
 * Lists the TVs found by a ConnTech scan and lets the user connect to or disconnect from one by
 * tapping its row. Scan and connect callbacks fill mInfos or set the LeCtrlApplication connection
 * fields, then post a message code to mHandler. The handler switches between the scanning view and
 * the list, closes the wait dialog and redraws the list. The adapter works out which row is
 * connected while it draws rows, by comparing each TV id with LeCtrlApplication.TvId, and item
 * clicks use that position to choose between connecting and disconnecting.
 */
package com.lenovo.pleiades.setting;

import android.app.Fragment;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckedTextView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.server.conntech.CommandConstant;
import com.lenovo.connTech.ConnTechCallback;
import com.lenovo.pleiades.activity.LeCtrlApplication;
import com.lenovo.pleiades.activity.R;
import com.lenovo.pleiades.conntek.TvInfo;
import com.lenovo.pleiades.dialog.WaitPromptDialog;
import com.lenovo.pleiades.util.ConnTech;
import com.lenovo.pleiades.util.IdeaToast;
import com.lenovo.pleiades.util.Log;

import java.util.ArrayList;
import java.util.List;

public class SetTvFragment extends Fragment {
	private static final String TAG = "SetTvFragment";
	private static final int SCAN_FAIL = 1;
	private static final int SCAN_SUCCESS = 2;
	private static final int CONNECT_FAIL=3;
	private static final int CONNECT_SUCCESS=4;
	private static final int DISCONNECT_TV=5;
	/**
	 * Shared instance handed out by newInstance, created on the first call and never cleared here.
	 */
	private static SetTvFragment mInstance;
	private ListView listView;
	private LayoutInflater mInflater;
	private MyAdapter adapter;
	private ViewGroup mView;
	/**
	 * TVs from the last successful scan, indexed by list position; the adapter and the click
	 * listener both read it, and a failed scan empties it.
	 */
	private List<TvInfo> mInfos = new ArrayList<TvInfo>();

	private WaitPromptDialog mDialog;

	/**
	 * Synchronized so two threads calling at once can't each create their own instance.
	 */
	public static synchronized SetTvFragment newInstance() {
		if (mInstance == null) {
			mInstance = new SetTvFragment();
		}
		return mInstance;
	}

	private Button mRefreshBtn;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// With no parent container there is nothing to attach the layout to, so no view is
		// created.
		if (container == null) {
			return null;
		}

		mInflater = inflater;
		mView = (ViewGroup) inflater.inflate(R.layout.set_tv_layout, container,
				false);
		findViewByIds(mView, inflater);
		// The views must be wired before this call because scan results use adapter; a false
		// return means no scan started, so child 0 (shown while scanning) is hidden and the list
		// in child 1 is shown at once.
		boolean ret = ConnTech.getInstance(getActivity()).scanTv(
				mScanTvCallback);
		if (ret == false) {
			mView.getChildAt(0).setVisibility(View.GONE);
			mView.getChildAt(1).setVisibility(View.VISIBLE);
		}
		return mView;
	}

	/**
	 * Does the view work for scan and connect results on the looper of the thread that created the
	 * fragment; the callbacks only post message codes here.
	 */
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case SCAN_FAIL:
				mView.getChildAt(0).setVisibility(View.GONE);
				mView.getChildAt(1).setVisibility(View.VISIBLE);
                // A failed scan empties the list so TVs from an earlier scan are not shown.
                mInfos.clear();
                adapter.updateTvIps(mInfos);
				break;
			case SCAN_SUCCESS:
				mView.getChildAt(0).setVisibility(View.GONE);
				mView.getChildAt(1).setVisibility(View.VISIBLE);
				// mInfos was already filled by the scan callback, so passing it back only resets
				// the connected row and redraws.
				adapter.updateTvIps(mInfos);
				break;
			case CONNECT_FAIL:
				Log.e(TAG, "handler connect_fail");
				dismissDialog();
				// A failed connect drops the link and blanks the shared connection fields before
				// the list is redrawn.
				ConnTech.getInstance(getActivity()).disConnectTv();
				LeCtrlApplication.IsConnected = false;
				LeCtrlApplication.TvIp="";
				LeCtrlApplication.TvId="";
				LeCtrlApplication.TvModel="";
				LeCtrlApplication.TvState = CommandConstant.TvState.TV_STATE_OTHER;
				adapter.updateTvIps();
				Log.e(TAG, "handler connect_fail  TvIp = "+LeCtrlApplication.TvIp);
				break;
			case CONNECT_SUCCESS:
				dismissDialog();
				adapter.updateTvIps();	
				// The redraw comes first so getView marks the newly stored TvId, then ConnTech is
				// asked to update its state.
				ConnTech.getInstance(getActivity()).updateState();
				break;
			case DISCONNECT_TV:
				adapter.updateTvIps();	
				break;
			default:
				break;
			}
		};
	};

	private void findViewByIds(View v, LayoutInflater inflater) {

		mRefreshBtn = (Button) v.findViewById(R.id.set_tv_refresh_button);

		mRefreshBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				refreshTvList();
			}
		});

		listView = (ListView) v.findViewById(R.id.set_tv_listview);

		adapter = new MyAdapter();

		listView.setAdapter(adapter);

		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {

				// A tap on any row other than the connected one connects to that TV, and a tap on
				// the connected row disconnects. Example: TvId matches row 2; tapping row 0
				// connects to row 0's TV, and tapping row 2 disconnects.
				if (adapter.getConnectedPosition() != position) { // not connect
																	// now

					boolean ret = ConnTech.getInstance(getActivity())
							.connectTv(
									mInfos.get(position).getId(),
									mInfos.get(position).getLocalIp(),
									new ConnTechCallback.ConnectTvCallback() {
										@Override
										public void onConnectSuccess(
												TvInfo tvInfo) {

											// Nothing is stored or posted once the fragment has no
											// activity, so a late result changes no shared state.
											if (getActivity() != null) {
												IdeaToast
														.show(getActivity(),
																getActivity()
																		.getResources()
																		.getString(
																				R.string.tv_connect_ok),
																Toast.LENGTH_SHORT);
												// The TV's id, model and IP are saved under
												// tvnumber, tvmodel and tvip in the isfirst
												// preferences; commit writes them synchronously
												// before the shared fields are set.
												SharedPreferences.Editor editor = getActivity()
														.getSharedPreferences(
																"isfirst",
																Context.MODE_PRIVATE)
														.edit();
												editor.putString("tvnumber",
														tvInfo.getId());
												editor.putString("tvmodel",
														tvInfo.getModel());
												editor.putString("tvip",
														tvInfo.getLocalIp());

												editor.commit();

												LeCtrlApplication.IsConnected = true;
												LeCtrlApplication.IsCouldPlay = true;

												LeCtrlApplication.TvId = tvInfo.getId();
												LeCtrlApplication.TvIp = tvInfo.getLocalIp();
												LeCtrlApplication.TvModel = tvInfo.getModel();
												
												Message msg = Message.obtain(mHandler, CONNECT_SUCCESS);
												msg.sendToTarget();
											}
										}

										@Override
										public void onConnectFail(
												TvInfo tvinfo, int errorCode) {
											if (getActivity() != null) {
												IdeaToast
														.show(getActivity(),
																getActivity()
																		.getResources()
																		.getString(
																				R.string.tv_connect_fail),
																Toast.LENGTH_SHORT);
												mHandler.sendEmptyMessage(CONNECT_FAIL);
											}
										}

									});
					// The wait dialog appears only when connectTv returns true, and it stays until
					// CONNECT_SUCCESS, CONNECT_FAIL or onDestroy dismisses it.
					if (ret) {
						showConnectDialog();
					}
				} else {
					// disconnect
					ConnTech.getInstance(getActivity()).disConnectTv();

					// The shared fields are cleared before DISCONNECT_TV is handled, so the redraw
					// no longer sees the old TvId.
					LeCtrlApplication.IsConnected = false;
					LeCtrlApplication.TvIp="";
					LeCtrlApplication.TvId="";
					LeCtrlApplication.TvModel="";
					LeCtrlApplication.TvState = CommandConstant.TvState.TV_STATE_OTHER;
					mHandler.sendEmptyMessage(DISCONNECT_TV);

					if (getActivity() != null) {
						IdeaToast.show(getActivity(), getResources()
								.getString(R.string.tv_linked_break),
								Toast.LENGTH_SHORT);

					}
				}

			}
		});
	}

	/**
	 * Both results are ignored once the fragment is not added, so a scan finishing after removal
	 * touches no views.
	 */
	private ConnTechCallback.ScanTvCallback mScanTvCallback = new ConnTechCallback.ScanTvCallback() {
		@Override
		public void onSuccess(List<TvInfo> tvInfos) {
			Log.e(TAG, "scan onSuccess " + tvInfos.size());
            if ( isAdded() ){
            	mInfos.clear();
                for(int i=0; i<tvInfos.size(); i++){
                	mInfos.add(tvInfos.get(i));
                }
            	mHandler.sendEmptyMessage(SCAN_SUCCESS);
            }
		}

		@Override
		public void onFail(int errorCode) {
			Log.e(TAG, "scan onFail " + errorCode);
            if ( isAdded() ){
            	mHandler.sendEmptyMessage(SCAN_FAIL);	
            }
		}
	};

	private void refreshTvList() {
		// rescan only when the loading view is not already shown
		if (mView.getChildAt(0).getVisibility() != View.VISIBLE) {
			// The scanning view is shown only if scanTv started a scan; otherwise the current list
			// stays visible.
			boolean ret = ConnTech.getInstance(getActivity()).scanTv(
					mScanTvCallback);
			if (ret) {
				mView.getChildAt(0).setVisibility(View.VISIBLE);
				mView.getChildAt(1).setVisibility(View.GONE);
			}
		}

	}

	// connect dialog
	private void showConnectDialog() {

		// Any earlier dialog is closed first so mDialog refers to the only one open; it can't be
		// cancelled by back or an outside touch.
		if (getActivity() != null) {
			dismissDialog();

			mDialog = new WaitPromptDialog(getActivity(), R.style.tv_dialog);
			mDialog.setContent(R.string.connecting_hint);
			mDialog.setCancelable(false);
			mDialog.setCanceledOnTouchOutside(false);
			mDialog.getUnderstand().setVisibility(View.GONE);
			mDialog.getContent().setLayoutParams(
					new RelativeLayout.LayoutParams(
							RelativeLayout.LayoutParams.MATCH_PARENT,
							RelativeLayout.LayoutParams.MATCH_PARENT));
			mDialog.show();
		}
	}

	/**
	 * Clearing mDialog makes repeated calls do nothing.
	 */
	private void dismissDialog() {
		if (mDialog != null) {
			mDialog.dismiss();
			mDialog = null;
		}
	}

	@Override
	public void onDestroy() {
		// Closes a wait dialog still open when the fragment is destroyed before a connect result
		// arrives.
		dismissDialog();
		super.onDestroy();
	}

	class MyAdapter extends BaseAdapter {

		/**
		 * Position of the connected row as found by getView since the last update, or -1 if none
		 * has been found.
		 */
		private int connectedItem = -1;

		public MyAdapter() {

		}

		/**
		 * Replaces the backing list and clears connectedItem; the next redraw sets it again.
		 */
		private void updateTvIps(List<TvInfo> list) {
			connectedItem = -1;
			mInfos = list;
			adapter.notifyDataSetChanged();
		}
		

		private void updateTvIps() {
			connectedItem = -1;
			adapter.notifyDataSetChanged();
		}

		public int getConnectedPosition() {
			return connectedItem;
		}

		@Override
		public int getCount() {
			return mInfos == null ? 0 : mInfos.size();
		}

		@Override
		public Object getItem(int position) {
			// Items are the TVs' local IP strings, and ids are just positions.
			return mInfos.get(position).getLocalIp();
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		class ViewHolder {
			TextView textViewPro;
			CheckedTextView textViewIp;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder viewHolder;
			// New rows are inflated once and keep their two text views in a ViewHolder tag, which
			// recycled rows reuse.
			if (convertView == null) {
				convertView = mInflater.inflate(R.layout.set_tv_item_layout,
						null);
				viewHolder = new ViewHolder();
				viewHolder.textViewPro = (TextView) convertView
						.findViewById(R.id.set_tv_item_textView1);
				viewHolder.textViewIp = (CheckedTextView) convertView
						.findViewById(R.id.set_tv_item_textView2);

				convertView.setTag(viewHolder);
			} else {
				viewHolder = (ViewHolder) convertView.getTag();
			}

			viewHolder.textViewPro.setText(mInfos.get(position).getModel());
			String ip = mInfos.get(position).getLocalIp();
			viewHolder.textViewIp.setText(ip);

			// connectedItem is written only on a match, so a row drawn without a match leaves the
			// earlier value in place.
			if (LeCtrlApplication.TvId.equals(mInfos.get(position).getId())) {
				viewHolder.textViewIp.setChecked(true);
				connectedItem = position;
			} else {
				viewHolder.textViewIp.setChecked(false);
			}

			return convertView;
		}

	}

}
