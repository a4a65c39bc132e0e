/*
 * An Android screen that links the app to a TV, either by reconnecting to a TV saved in the
 * "isfirst" preferences or by scanning for TVs and letting the user pick one or type an IP
 * address. The connection and scan callbacks send numbered messages to mHandler, or post a delayed
 * task, so that UI work and navigation run through the handler. After a successful connection, the
 * TV's id, IP and model are saved to preferences and to LeCtrlApplication's static fields, and the
 * screen opens GuidePageActivity or VodCategoryActivity depending on "isFirstRun". After a failed
 * startup reconnect, those fields are cleared and the screen falls back to VodCategoryActivity.
 * Two tabs switch between the discovered-device panel and the manual-IP panel, and the left
 * button's action depends on which tab is active.
 */
package com.lenovo.pleiades.activity;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckedTextView;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.server.conntech.CommandConstant;
import com.lenovo.connTech.ConnTechCallback;
import com.lenovo.pleiades.conntek.TvInfo;
import com.lenovo.pleiades.dialog.WaitPromptDialog;
import com.lenovo.pleiades.util.IPWidget;
import com.lenovo.pleiades.util.IdeaToast;
import com.lenovo.pleiades.util.Log;

import java.util.ArrayList;
import java.util.List;

public class TVConnectionActivity extends EpgBaseActivity implements
		View.OnClickListener {
	private static final String TAG = "TVConnectionActivity";

	private MyAdapter mAdapter;
	private WaitPromptDialog mDialog;

	private TextView mAvailDevicesTv;
	private TextView mManualConnTv;
	private TextView mScanHint;
	private ListView mDeviceList;
	private IPWidget mIpInput;
	private FrameLayout mContentContainer;
	private Button leftButton;
	private Button rightButton;
	private RelativeLayout relativeLayout;

	/**
	 * Starts true so the scanning indicator shows first. It is cleared by messages 5 and 6, or
	 * when a scan could not be started, and set again by a rescan.
	 */
	private boolean isScaning = true;
	/**
	 * Set only by the right (skip) button, so scan and startup-reconnect results that arrive after
	 * the user chose to skip do nothing.
	 */
	private boolean isNoConnectTv = false;
	/**
	 * Chooses what the left button does: true on the device-list tab (rescan) and false on the
	 * manual tab (connect to the typed IP).
	 */
	private boolean isShouldScan = true;

	/**
	 * The adapter receives this same list object through updateDeviceList, so clearing or
	 * refilling it changes what the list shows and what row clicks index into.
	 */
	private List<TvInfo> mTvInfos = new ArrayList<TvInfo>();

	/**
	 * A successful scan replaces mTvInfos with the results before sending message 6, and a failure
	 * sends message 5. Both are dropped once the activity is finishing or the user has skipped.
	 */
	private ConnTechCallback.ScanTvCallback mScanTvCallback = new ConnTechCallback.ScanTvCallback() {

		@Override
		public void onSuccess(List<TvInfo> tvInfos) {
			Log.e(TAG, "scan onSuccess ");
			if (!isFinishing() && !isNoConnectTv) {
				mTvInfos.clear();
				mTvInfos.addAll(tvInfos);
				Message msg = Message.obtain(mHandler, 6);
				msg.sendToTarget();
			}
		}

		@Override
		public void onFail(int errorCode) {
			if (!isFinishing() && !isNoConnectTv) {
				Message msg = Message.obtain(mHandler, 5);
				msg.sendToTarget();
			}
		}
	};

	/**
	 * Used for every connection the user starts: a list row, the single default TV found by a
	 * scan, or a manual IP. Success saves the TV and sends message 3, and failure sends message 4.
	 */
	private ConnTechCallback.ConnectTvCallback mConnectTvCallback = new ConnTechCallback.ConnectTvCallback() {

		@Override
		public void onConnectSuccess(TvInfo tvInfo) {
			IdeaToast.show(getApplication(), getResources().getString(
					R.string.tv_connect_ok), Toast.LENGTH_SHORT);
			LeCtrlApplication.IsConnected = true;
			LeCtrlApplication.IsCouldPlay=true;
			SharedPreferences sp = getSharedPreferences("isfirst",
					MODE_PRIVATE);
			SharedPreferences.Editor editor = sp.edit();
			editor.putString("tvnumber", tvInfo.getId());
			editor.putString("tvmodel", tvInfo.getModel());
			// commit() writes the three keys at once; onCreate reads these same keys on the next
			// launch to decide whether to reconnect instead of scanning.
			editor.putString("tvip", tvInfo.getLocalIp()).commit();

			LeCtrlApplication.TvId = tvInfo.getId();
			LeCtrlApplication.TvIp = tvInfo.getLocalIp();
			LeCtrlApplication.TvModel = tvInfo.getModel();
			Message msg = Message.obtain(mHandler, 3);
			msg.sendToTarget();
		}

		@Override
		public void onConnectFail(TvInfo tvInfo, int errorCode) {
			Message msg = Message.obtain(mHandler, 4);
			msg.sendToTarget();
		}
	};

	/**
	 * Used only for the startup reconnect to the saved TV. Success navigates after a delay, and
	 * failure sends message 2 with the error code as its obj.
	 */
	private ConnTechCallback.ConnectTvCallback mAlreadyConnCb = new ConnTechCallback.ConnectTvCallback() {

		@Override
		public void onConnectSuccess(TvInfo tvInfo) {
			if (!isNoConnectTv) {
				LeCtrlApplication.IsConnected = true;

				LeCtrlApplication.TvId = tvInfo.getId();
				LeCtrlApplication.TvIp = tvInfo.getLocalIp();
				LeCtrlApplication.TvModel = tvInfo.getModel();
				SharedPreferences sp = getSharedPreferences("isfirst",
						MODE_PRIVATE);
				SharedPreferences.Editor ed = sp.edit();
				ed.putString("tvnumber", tvInfo.getId());
				ed.putString("tvmodel", tvInfo.getModel());
				ed.putString("tvip", tvInfo.getLocalIp()).commit();
				// The task runs 1000 ms later and first checks isFinishing, so it starts nothing
				// once the user has already left the screen.
				mHandler.postDelayed(new Runnable() {
					@Override
					public void run() {
						if (isFinishing()) {
							return;
						}
						mScanHint.setText(getResources().getString(
								R.string.tv_connect_ok));
						mConnTech.updateState();
						Intent it = new Intent();
						// GuidePageActivity opens while "isFirstRun" is true or missing (the
						// default is true); otherwise VodCategoryActivity opens.
						it
								.setClass(
										TVConnectionActivity.this,
										getSharedPreferences("isfirst", MODE_PRIVATE)
												.getBoolean("isFirstRun", true) ? GuidePageActivity.class
												: VodCategoryActivity.class);
						startActivity(it);
						TVConnectionActivity.this.finish();
					}
				}, 1000);
			}
		}

		@Override
		public void onConnectFail(TvInfo tvInfo, int errorCode) {
			if (!isNoConnectTv) {
				Message msg = Message.obtain(mHandler, 2, errorCode);
				msg.sendToTarget();
			}
		}
	};

	/**
	 * Created with the no-argument Handler constructor, so it is bound to the looper of the thread
	 * that builds the activity. Codes: 2 startup reconnect failed, 3 connect succeeded, 4 connect
	 * failed, 5 scan failed, 6 scan succeeded.
	 */
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				mScanHint.setText(getResources().getString(
						R.string.tv_connect_ok));
				mConnTech.updateState();
				Intent it = new Intent();
				it.setClass(
						TVConnectionActivity.this,
						getSharedPreferences("isfirst", MODE_PRIVATE)
								.getBoolean("isFirstRun", true) ? GuidePageActivity.class
								: VodCategoryActivity.class);
				startActivity(it);
				TVConnectionActivity.this.finish();
				break;

			// Clears all global TV state, then after 3000 ms opens VodCategoryActivity whatever
			// "isFirstRun" holds, unless the activity is already finishing.
			case 2:
				mScanHint.setText(getResources().getString(
						R.string.tv_connect_fail_browse));

				LeCtrlApplication.IsConnected = false;
				LeCtrlApplication.TvIp = "";
				LeCtrlApplication.TvId = "";
				LeCtrlApplication.TvModel = "";
				LeCtrlApplication.TvState = CommandConstant.TvState.TV_STATE_OTHER;
				postDelayed(new Runnable() {
					@Override
					public void run() {
						if (!isFinishing()) {
							Intent it2 = new Intent();
							it2.setClass(TVConnectionActivity.this,
									VodCategoryActivity.class);
							startActivity(it2);
							TVConnectionActivity.this.finish();
						}
					}
				}, 3000);
				break;

			// Checks the clicked row; mSelectItem stays -1 for a manual or automatic connection,
			// and then no row matches. The wait dialog is closed before the activity finishes.
			case 3:
				mAdapter.setSelected(mSelectItem);
				mScanHint.setText(getResources().getString(
						R.string.tv_connect_ok));
				if (mDialog != null) {
					mDialog.dismiss();
					mDialog = null;
				}
				mConnTech.updateState();
				startActivity(new Intent(
						TVConnectionActivity.this,
						getSharedPreferences("isfirst", MODE_PRIVATE)
								.getBoolean("isFirstRun", true) ? GuidePageActivity.class
								: VodCategoryActivity.class));
				TVConnectionActivity.this.finish();
				break;

			// Tells the connection service to disconnect, clears the global state and closes the
			// dialog, but stays on this screen so the user can try again.
			case 4:
				mScanHint.setText(getResources().getString(
						R.string.tv_connect_fail));
				((LeCtrlApplication) getApplication()).getConnTech()
						.disConnectTv();
				IdeaToast.show(getApplication(), getResources().getString(
						R.string.tv_connect_fail), Toast.LENGTH_SHORT);
				LeCtrlApplication.IsConnected = false;
				LeCtrlApplication.TvIp = "";
				LeCtrlApplication.TvId = "";
				LeCtrlApplication.TvModel = "";
				LeCtrlApplication.TvState = CommandConstant.TvState.TV_STATE_OTHER;
				if (mDialog != null) {
					mDialog.dismiss();
					mDialog = null;
				}
				break;
				
			// Emptying the list makes showAvailableDevice take its size-0 branch, which shows the
			// no-devices view and the "find again" label.
			case 5:
				isScaning = false;
				mTvInfos.clear();
				mAdapter.updateDeviceList(mTvInfos);
				showAvailableDevice();
				break;
			case 6:
	
				isScaning = false;
				mAdapter.updateDeviceList(mTvInfos);
				showAvailableDevice();

				// Counts TVs whose priority is "DEFAULT_DEVICE" and keeps the last one's id and
				// IP. For example, one default TV with no saved "tvip" gives a count of 1 and
				// connects to it; two default TVs give 2 and nothing happens.
				int defaultTvSize = 0;
				String defaultTvId = "";
				String defaultTvIp = "";
				
				for (TvInfo tvInfo : mTvInfos) {
					if ("DEFAULT_DEVICE".equals(tvInfo.getPriority())) {
						defaultTvSize++;
						defaultTvId = tvInfo.getId();
						defaultTvIp = tvInfo.getLocalIp();
					}
				}

				String ip = getSharedPreferences("isfirst", MODE_PRIVATE)
				.getString("tvip", null);

				// Auto-connect only when exactly one default TV is found and none was saved
				if (defaultTvSize == 1 && ip == null) {
					IdeaToast.show(getApplication(), getResources().getString(
							R.string.tv_connect_linking_tv), Toast.LENGTH_SHORT);
					connectTv(defaultTvId, defaultTvIp);
				}

				break;

			default:
				break;
			}
		}
	};

	/**
	 * The branch depends on whether a TV model was saved. If so, the screen uses the reduced
	 * layout and reconnects through mAlreadyConnCb. If not, it shows the full layout and starts a
	 * scan through mScanTvCallback.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		SharedPreferences sp = getSharedPreferences("isfirst", MODE_PRIVATE);
		String ip = sp.getString("tvip", null);
		String tvno = sp.getString("tvnumber", null);
		String tvmodel = sp.getString("tvmodel", null);
		// Both connect callbacks write "tvnumber", "tvmodel" and "tvip" together, so a saved model
		// comes with the id and IP passed below.
		if (tvmodel != null) {
			mAdapter = new MyAdapter(null);
			setContentView(R.layout.tvconnection);
			InitsViewsByIdNoButton();
			mDeviceList.setAdapter(mAdapter);
			// The position indexes mTvInfos directly, which is the same list the adapter displays.
			mDeviceList
					.setOnItemClickListener(new AdapterView.OnItemClickListener() {
						@Override
						public void onItemClick(AdapterView<?> parent, View view,
								int position, long id) {
							mSelectItem = position;
							connectTv(mTvInfos.get(position).getId(),
									mTvInfos.get(position).getLocalIp());
						}
					});
			mScanHint.setText(getResources().getString(
					R.string.tv_connect_linking_default_device)
					+ " " + tvmodel);
			// A false return means the reconnect request was not started, so no callback will
			// come. The block below then repeats message 2's reset and its delayed fallback
			// itself.
			boolean ret = ((LeCtrlApplication) getApplication()).getConnTech()
					.connectTv(tvno, ip, mAlreadyConnCb);
			if (!ret) {
				mScanHint.setText(getResources().getString(
						R.string.tv_connect_fail_browse));
				IdeaToast.show(getApplication(), getResources().getString(
						R.string.tv_service_no_use), Toast.LENGTH_SHORT);
				LeCtrlApplication.IsConnected = false;
				LeCtrlApplication.TvIp = "";
				LeCtrlApplication.TvId = "";
				LeCtrlApplication.TvModel = "";
				LeCtrlApplication.TvState = CommandConstant.TvState.TV_STATE_OTHER;

				if (mHandler != null) {
					mHandler.postDelayed(new Runnable() {
						@Override
						public void run() {
							if (!isFinishing()) {
								Intent it2 = new Intent();
								it2.setClass(TVConnectionActivity.this,
										VodCategoryActivity.class);
								startActivity(it2);
								TVConnectionActivity.this.finish();
							}
						}
					}, 3000);
				}
			}
			// IsCouldPlay is set true in this branch before the reconnect result is known; the
			// scan branch sets it false.
			LeCtrlApplication.IsCouldPlay=true;
		} else {
			mAdapter = new MyAdapter(null);
			setContentView(R.layout.tvconnection);
			InitsViewsById();
			mDeviceList.setAdapter(mAdapter);
			mDeviceList
					.setOnItemClickListener(new AdapterView.OnItemClickListener() {
						@Override
						public void onItemClick(AdapterView<?> parent, View view,
								int position, long id) {
							mSelectItem = position;
							connectTv(mTvInfos.get(position).getId(),
									mTvInfos.get(position).getLocalIp());
						}
					});
			LeCtrlApplication.IsCouldPlay=false;
			// If the scan cannot be started, no callback will arrive, so the screen leaves
			// scanning mode and shows the empty-device state at once.
			if (((LeCtrlApplication) getApplication()).getConnTech().scanTv(
					mScanTvCallback)) {
				mScanHint.setText(getResources().getString(
						R.string.tv_connect_scanning_device));
			} else {
				isScaning = false;
				showAvailableDevice();
				IdeaToast.show(getApplication(), getResources().getString(
						R.string.tv_service_no_use), Toast.LENGTH_SHORT);
			}
		}


	}

	@Override
	protected void onStart() {
		super.onStart();
	}

	/**
	 * Index of the last list row clicked, or -1 if none; case 3 reads it to check the connected
	 * row.
	 */
	private int mSelectItem = -1;

	/**
	 * Returns as soon as the request has been started. The wait dialog opens only then, and
	 * message 3 or 4 from mConnectTvCallback later closes it.
	 */
	private void connectTv(String id, String localIp) {
		boolean ret = ((LeCtrlApplication) getApplication()).getConnTech()
				.connectTv(id, localIp, mConnectTvCallback);

		if (ret) {
			showConnDialog();
		} else {
			IdeaToast.show(getApplication(), getResources().getString(
					R.string.tv_service_no_use), Toast.LENGTH_SHORT);
		}
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
		// super.onBackPressed() finishes this activity before exitApplication from the base class
		// runs.
		exitApplication();
	}

	@Override
	public void onDestroy() {
		// The dialog is dismissed before the activity's window goes away, so it is not left
		// attached to a destroyed activity.
		if (mDialog != null) {
			mDialog.dismiss();
			mDialog = null;
		}
		super.onDestroy();
	}

	/**
	 * Replaces any open dialog, so at most one is tracked in mDialog. It cannot be cancelled,
	 * which keeps it up until message 3 or 4 or onDestroy dismisses it.
	 */
	private void showConnDialog() {
		if (!isFinishing()) {
			if (mDialog != null) {
				mDialog.dismiss();
				mDialog = null;
			}
			mDialog = new WaitPromptDialog(this, R.style.tv_dialog);
			mDialog.setContent(R.string.connecting_hint);
			mDialog.setCancelable(false);
			mDialog.setCanceledOnTouchOutside(false);
			mDialog.getUnderstand().setVisibility(View.GONE);
			mDialog.getContent().setLayoutParams(
					new RelativeLayout.LayoutParams(
							ViewGroup.LayoutParams.MATCH_PARENT,
							ViewGroup.LayoutParams.MATCH_PARENT));
			mDialog.show();
		}
	}

	/**
	 * Used on the reconnect path. Unlike InitsViewsById, it leaves the four tvconnection_layout
	 * sections at their layout visibility and marks the device tab pressed instead of coloring it.
	 */
	private void InitsViewsByIdNoButton() {
		relativeLayout = (RelativeLayout) findViewById(R.id.tv_connection_layout);
		relativeLayout.setOnClickListener(this);
		mAvailDevicesTv = (TextView) findViewById(R.id.availabledevice);
		mManualConnTv = (TextView) findViewById(R.id.manualconnect);
		leftButton = (Button) findViewById(R.id.left_button);
		rightButton = (Button) findViewById(R.id.right_button);
		mDeviceList = (ListView) findViewById(R.id.devicelistview);
		mIpInput = (IPWidget) findViewById(R.id.manualinputip);
		mContentContainer = (FrameLayout) findViewById(R.id.connect_content);
		mScanHint = (TextView) findViewById(R.id.tvscanhint);

		// 初始化控件状态
		mAvailDevicesTv.setPressed(true);
		// The left button and the manual tab stay disabled until showAvailableDevice runs outside
		// scanning mode.
		leftButton.setEnabled(false);
		mManualConnTv.setEnabled(false);

		rightButton.setOnClickListener(this);
		mAvailDevicesTv.setOnClickListener(this);
		mManualConnTv.setOnClickListener(this);
		leftButton.setOnClickListener(this);
	}

	private void InitsViewsById() {
		relativeLayout = (RelativeLayout) findViewById(R.id.tv_connection_layout);
		relativeLayout.setOnClickListener(this);
		// These sections are made visible only on the scan path.
		findViewById(R.id.tvconnection_layout1).setVisibility(View.VISIBLE);
		findViewById(R.id.tvconnection_layout2).setVisibility(View.VISIBLE);
		findViewById(R.id.tvconnection_layout3).setVisibility(View.VISIBLE);
		findViewById(R.id.tvconnection_layout4).setVisibility(View.VISIBLE);
		mAvailDevicesTv = (TextView) findViewById(R.id.availabledevice);
		mManualConnTv = (TextView) findViewById(R.id.manualconnect);
		leftButton = (Button) findViewById(R.id.left_button);
		rightButton = (Button) findViewById(R.id.right_button);
		mDeviceList = (ListView) findViewById(R.id.devicelistview);
		mIpInput = (IPWidget) findViewById(R.id.manualinputip);
		mContentContainer = (FrameLayout) findViewById(R.id.connect_content);
		mScanHint = (TextView) findViewById(R.id.tvscanhint);

		// 初始化控件状态
		mAvailDevicesTv.setTextColor(getResources().getColor(
				R.color.navigation_tabs_down_color));
		leftButton.setEnabled(false);
		mManualConnTv.setEnabled(false);

		rightButton.setOnClickListener(this);
		mAvailDevicesTv.setOnClickListener(this);
		mManualConnTv.setOnClickListener(this);
		leftButton.setOnClickListener(this);
	}

	/**
	 * Child 0 of mContentContainer is the device panel and child 1 is the manual panel. Inside the
	 * device panel, child 2 shows while scanning, child 1 when the list is empty and child 0 when
	 * there are devices.
	 */
	private void showAvailableDevice() {
		isShouldScan = true;
		mAvailDevicesTv.setTextColor(getResources().getColor(
				R.color.navigation_tabs_down_color));
		mManualConnTv.setTextColor(getResources().getColor(
				R.color.navigation_tabs_normal_color));
		mContentContainer.getChildAt(1).setVisibility(View.GONE);
		ViewGroup vp = (ViewGroup) mContentContainer.getChildAt(0);
		vp.setVisibility(View.VISIBLE);

		if (isScaning) {
			// While scanning, the manual tab and the left button are disabled so no second scan or
			// manual connect starts mid-scan.
			mManualConnTv.setEnabled(false);
			leftButton.setEnabled(false);
			leftButton.setText(R.string.refresh_devices_list);
			vp.getChildAt(0).setVisibility(View.GONE);
			vp.getChildAt(1).setVisibility(View.GONE);
			vp.getChildAt(2).setVisibility(View.VISIBLE);
		} else {
			mManualConnTv.setEnabled(true);
			leftButton.setEnabled(true);
			if (mTvInfos.size() == 0) {
				leftButton.setText(R.string.find_devices_again);
				vp.getChildAt(0).setVisibility(View.GONE);
				vp.getChildAt(1).setVisibility(View.VISIBLE);
				vp.getChildAt(2).setVisibility(View.GONE);
			} else {
				leftButton.setText(R.string.refresh_devices_list);
				vp.getChildAt(0).setVisibility(View.VISIBLE);
				vp.getChildAt(1).setVisibility(View.GONE);
				vp.getChildAt(2).setVisibility(View.GONE);
			}
		}
	}

	/**
	 * Only switches the label, the colors and the panel; the enabled state of the buttons is left
	 * as showAvailableDevice last set it.
	 */
	private void showManualConn() {
		isShouldScan = false;
		leftButton.setText(R.string.connect_device);
		mAvailDevicesTv.setTextColor(getResources().getColor(
				R.color.navigation_tabs_normal_color));
		mManualConnTv.setTextColor(getResources().getColor(
				R.color.navigation_tabs_down_color));
		mContentContainer.getChildAt(0).setVisibility(View.GONE);
		mContentContainer.getChildAt(1).setVisibility(View.VISIBLE);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// A rescan enters scanning mode only if scanTv started; its result arrives through
		// mScanTvCallback. On the manual tab, a null IP skips the attempt, and a non-null one is
		// sent with a null id.
		case R.id.left_button:
			if (isShouldScan) {
				if (((LeCtrlApplication) getApplication()).getConnTech()
						.scanTv(mScanTvCallback)) {
					isScaning = true;
					showAvailableDevice();
					mScanHint.setText(getResources().getString(
							R.string.tv_connect_scanning_device));
				}
			} else {
				String ip = mIpInput.getIp();
				if (ip != null) {
					boolean ret = ((LeCtrlApplication) getApplication())
							.getConnTech().connectTv(null, ip,
									mConnectTvCallback);
					if (ret) {
						showConnDialog();
					} else {
						IdeaToast.show(getApplication(), getResources()
								.getString(R.string.tv_service_no_use),
								Toast.LENGTH_SHORT);
					}
				}
			}
			break;
		case R.id.right_button:
			// The flag is set before leaving so that late scan or startup-reconnect callbacks are
			// ignored.
			isNoConnectTv = true;
			startActivity(new Intent(this, VodCategoryActivity.class));
			this.finish();
			break;
		case R.id.tv_connection_layout:
			// A tap on the background hides the soft keyboard opened for the IP field.
			clearSoftInput(mIpInput);
			break;
		case R.id.availabledevice:
			clearSoftInput(relativeLayout);
			showAvailableDevice();
			break;
		case R.id.manualconnect:
			showManualConn();
			break;
		}
	}

	/**
	 * Shows each TvInfo's model and IP, with a checkmark on the row at index selected.
	 */
	class MyAdapter extends BaseAdapter {
		private int selected = -1;
		private List<TvInfo> mInfos = null;

		public MyAdapter(List<TvInfo> list) {
			mInfos = list;
		}

		/**
		 * Resets the selection because the old index may point at a different TV in the new list.
		 */
		public void updateDeviceList(List<TvInfo> list) {
			selected = -1;
			mInfos = list;
			this.notifyDataSetChanged();
		}

		public void setSelected(int select) {
			selected = select;
			notifyDataSetInvalidated();
		}

		@Override
		public int getCount() {
			// A null list (as passed by onCreate) counts as empty, so getView is never asked for
			// rows before data arrives.
			return mInfos == null ? 0 : mInfos.size();
		}

		@Override
		public Object getItem(int position) {
			// Returns the row's IP string rather than the TvInfo.
			return mInfos.get(position).getLocalIp();
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		/**
		 * Rows are reused through the ViewHolder stored in the view's tag. The checked state is
		 * set on every call so a reused row does not keep an old checkmark.
		 */
		@Override
		public View getView(final int position, View convertView,
				final ViewGroup parent) {
			ViewHolder viewHolder;
			if (convertView == null) {
				convertView = getLayoutInflater().inflate(
						R.layout.set_tv_item_layout, null);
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
			viewHolder.textViewIp.setText(mInfos.get(position).getLocalIp());
			viewHolder.textViewIp.setChecked(selected == position);
			return convertView;
		}

		class ViewHolder {
			TextView textViewPro;
			CheckedTextView textViewIp;
		}
	}
}
