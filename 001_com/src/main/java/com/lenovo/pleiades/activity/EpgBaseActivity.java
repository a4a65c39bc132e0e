/*
 * Serves as the common base for the app's screens. Each live activity goes into a shared static
 * list. The base wires the search box, the settings button and the remote-controller views found
 * in the view a subclass passes to initialize, and it sends media to the TV. Focusing or typing in
 * the search box starts a background request for hot words or suggestions, which fill the
 * drop-down. Submitting stores the text in a static field and opens the search screen.
 * AsyncDownloadMediaDetail fetches an item's details, checks payment when the item has an expense,
 * picks a play address and then starts or broadcasts a play intent, while LeCtrlHandler routes
 * service messages to the newest activity in the list.
 */
package com.lenovo.pleiades.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.net.http.AndroidHttpClient;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.server.conntech.CommandConstant;
import com.ismartv.api.AccessProxy;
import com.ismartv.bean.ClipInfo;
import com.lenovo.pleiades.db.ItemUtils;
import com.lenovo.pleiades.db.Items;
import com.lenovo.pleiades.dialog.TimeoutPromptDialog;
import com.lenovo.pleiades.dialog.WaitPromptDialog;
import com.lenovo.pleiades.entity.Clip;
import com.lenovo.pleiades.entity.FlingItems;
import com.lenovo.pleiades.entity.MediaDetails;
import com.lenovo.pleiades.remotectrl.BannerHintView;
import com.lenovo.pleiades.remotectrl.OnImageFlingListener;
import com.lenovo.pleiades.remotectrl.RemoteController;
import com.lenovo.pleiades.setting.SetupManageActivity;
import com.lenovo.pleiades.util.ConnTech;
import com.lenovo.pleiades.util.IdeaToast;
import com.lenovo.pleiades.util.Log;
import com.lenovo.pleiades.util.Media;
import com.lenovo.pleiades.util.MessageCode;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Subclasses must set their content view before calling initialize, because initSettingButton and
 * initControllerFling look up views through the activity itself rather than through the passed
 * view.
 */
public abstract class EpgBaseActivity extends Activity implements
		OnImageFlingListener {

	protected static final int DIALOG_YES_NO_HOLO_LIGHT_MESSAGE = 11;
	/**
	 * Holds weak references so finished screens are not kept alive. Entries are added in onCreate
	 * order, and LeCtrlHandler treats the last entry as the current screen.
	 */
	private static final List<WeakReference<Activity>> mActivityList = new ArrayList<WeakReference<Activity>>();
	/**
	 * Starts true and is only ever switched to false, by initResolutionInfo.
	 */
	protected boolean isBigResolution = true;
	/**
	 * Built in onCreate with three actions but not registered here, so subclasses decide when to
	 * use it.
	 */
	protected IntentFilter intentFilter;

	/**
	 * One reference object per instance, created in the constructor, so the same object that
	 * onCreate adds can be found and removed again in onDestroy.
	 */
	private WeakReference<Activity> mActivityRef;
	private View mView;

	protected AutoCompleteTextView actvSearch;
	/**
	 * The two task fields are kept so that every new request, focus loss or pause can cancel
	 * whichever lookup is still running.
	 */
	private AsyncTask<Void, Void, String[]> hotwordsearchAsyncTask;
	private AsyncTask<String, Integer, String[]> searchAsyncTask;

	private ArrayAdapter<String> adapter = null;
    
    /**
     * Static, so a query stored by one screen is visible to every instance, including the search
     * screen started right after it is set.
     */
    protected static  String searchText = "";
	/**
	 * Reset to 0 whenever a new search is submitted.
	 */
	protected static int downLoadCount = 0;
	
	public ConnTech mConnTech;
	public RemoteController mController;
	public ImageView mFlingView;
	public BannerHintView mBannerHint;
	private FlingItems flingItems;
	private Button ibSearch;
	private Button clearButton;
	private Button settingBut;
	public static int mCtrlState;
	protected ItemUtils itemUtils;

	public EpgBaseActivity() {
		mActivityRef = new WeakReference<Activity>(this);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		itemUtils = new ItemUtils(this);
		intentFilter = new IntentFilter();
		intentFilter.addAction("com.lenovo.tvtab.intent.action.move");
		intentFilter.addAction("com.lenovo.tvtab.intent.action.next");
		intentFilter.addAction("com.lenovo.tvtab.intent.action.status");
		mActivityList.add(mActivityRef);
		// Assumes the application object is a LeCtrlApplication; any other application class would
		// fail this cast.
		mConnTech = ((LeCtrlApplication) getApplication()).getConnTech();
		// Runs only when the shared flag is set. It refills the static screen size and version
		// fields, then clears the flag so later activities skip this. An exception here leaves the
		// previous static values in place.
		if (LeCtrlApplication.needRestart) {
			Log.e("app_needrestart", "====app need restart======");
			DisplayMetrics dm;
			try {
				dm = new DisplayMetrics();
				getWindowManager().getDefaultDisplay().getMetrics(dm);
				LeCtrlApplication.widthPixels = dm.widthPixels;
				LeCtrlApplication.heightpixels = dm.heightPixels;
				PackageManager pm = getPackageManager();
				PackageInfo packInfo = pm.getPackageInfo(getPackageName(), 0);
				LeCtrlApplication.versionName = packInfo.versionName;
				LeCtrlApplication.versionCode = packInfo.versionCode;
			} catch (Exception e) {
				e.printStackTrace();
			}
			LeCtrlApplication.needRestart = false;
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Refreshes on every resume because connection and pad-state messages reach only the
		// newest activity in the list, so a screen that was covered may show stale state.
		updateConnectState();
		if (mController != null) {
			mController.setPadState(RemoteController.padstate);
		}
	}

	/**
	 * Does nothing for the text until initialize has stored mView. The label shows the connected
	 * hint followed by a space and the TV model, or the disconnected hint.
	 */
	private void updateConnectState() {
		if (mView != null) {
			TextView connect_state = (TextView) mView.findViewById(R.id.connect_state);
			boolean ok = LeCtrlApplication.IsConnected;
			connect_state.setText(ok ?
					mView.getResources().getString(R.string.connect_hint) 
					+ " " + LeCtrlApplication.TvModel
					: mView.getResources().getString(R.string.disconnect_hint));			
		}
		if (mBannerHint != null) {
			mBannerHint.updateConnHint();
		}
	}
	

	@Override
	protected void onDestroy() {
		// Removal relies on mActivityRef being the same object that onCreate added.
		mActivityList.remove(mActivityRef);
		super.onDestroy();
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Cancelling here keeps suggestion results from filling the drop-down of a screen that is
		// no longer in front.
		if (searchAsyncTask != null) {
			searchAsyncTask.cancel(true);
		}

		if (hotwordsearchAsyncTask != null) {
			hotwordsearchAsyncTask.cancel(true);
		}
	}
	
	/**
	 * Finishes every listed activity that is still alive, empties the list, recycles the
	 * connection and then ends the whole process with System.exit.
	 */
	protected void exitApplication() {
		AccessProxy.destroy();
		for (WeakReference<Activity> r : mActivityList) {
			Activity a = r.get();
			if (a != null && !a.isFinishing()) {
				a.finish();
			}
		}
		mActivityList.clear();
		((LeCtrlApplication)getApplication()).getConnTech().recycle();
		System.runFinalization();
		System.exit(0);					
	}
	
	/**
	 * Only the right (cancel) button gets a listener here; the caller must attach the confirm
	 * action to the left button itself.
	 */
	protected void showExitDialog(final int res, final TimeoutPromptDialog promptDialog) {

		promptDialog.setContent(res);
		promptDialog.setLeftButton(R.string.confirm);
		promptDialog.setRightButton(R.string.cancel);

		promptDialog.setCancelable(true);

		promptDialog.getRightButton().setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						promptDialog.dismiss();
					}
				});

		promptDialog.show();

	}

	/**
	 * Must be called once with the root view before onResume can update the connection label.
	 * Tapping anywhere on the root hides the keyboard and clears the search box's focus.
	 */
	protected void initialize(View view) {
		mView = view;
		mView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				clearSoftInput();
			}
		});
		initResolutionInfo();
		initSettingButton();
		initAutoComplete();
		initControllerFling();		
	}
	
	private void initSettingButton() {
		settingBut = (Button)findViewById(R.id.setting);
		settingBut.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(EpgBaseActivity.this, SetupManageActivity.class);
				startActivity(intent);
			}
		});
	}

	/**
	 * The drop-down width and offset are fixed pixel values and do not scale with isBigResolution.
	 */
	private void initAutoComplete() {
		actvSearch = (AutoCompleteTextView) mView.findViewById(R.id.actvSearch);
		actvSearch.setDropDownBackgroundResource(R.drawable.drop_down_bg);
		actvSearch.setDropDownWidth(264);
		actvSearch.setDropDownHorizontalOffset(-34);

		// On gaining focus, any running lookup is cancelled. Hot words are fetched if the trimmed
		// text is empty, and suggestions for the trimmed text otherwise. Losing focus cancels both
		// lookups.
		actvSearch.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if (hasFocus) {
					if (hotwordsearchAsyncTask != null) {
						hotwordsearchAsyncTask.cancel(true);
					}
					if (searchAsyncTask != null) {
						searchAsyncTask.cancel(true);
					}
					Editable text = actvSearch.getText();
					if (text != null) {
						if (text.toString().trim().equals("")) {
							hotwordsearchAsyncTask = new Hotwords()
									.execute();
						} else {
							searchAsyncTask = new SearchKeyword()
									.execute(text.toString().trim());
						}
					}

				} else {
					if (hotwordsearchAsyncTask != null) {
						hotwordsearchAsyncTask.cancel(true);
					}
					if (searchAsyncTask != null) {
						searchAsyncTask.cancel(true);
					}
				}
			}

		});

		actvSearch.setOnEditorActionListener(new TextView.OnEditorActionListener() {

			@Override
			public boolean onEditorAction(TextView v, int actionId,
					KeyEvent event) {
				// Only the keyboard's search action submits; other editor actions return false so
				// the default handling still runs.
				if (actionId == EditorInfo.IME_ACTION_SEARCH) {
					searchVideo();
					return true;
				}
				return false;
			}
		});

		actvSearch.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				// The pattern accepts any non-empty text with no backslash. Text containing a
				// backslash starts no request, and earlier lookups are left running.
				Pattern p = Pattern.compile("[^\\\\]+");
				Matcher m = p.matcher(s.toString().trim());
				// The focus check keeps a programmatic setText("") that follows a submit from
				// starting a request, because searchVideo clears focus first.
				if (null != actvSearch && actvSearch.isFocused()) {
					if (!"".equals(s.toString().trim()) && m.matches()) {
						// This local shadows the static searchText, which stays unchanged while
						// typing. Every space is removed before the lookup, so "a b" is sent as
						// "ab".
						String searchText = s.toString().trim()
								.replaceAll(" ", "");
						if (hotwordsearchAsyncTask != null) {
							hotwordsearchAsyncTask.cancel(true);
						}
						if (searchAsyncTask != null) {
							searchAsyncTask.cancel(true);
						}
						searchAsyncTask = new SearchKeyword()
								.execute(searchText);
					} else if ("".equals(s.toString().trim())) {
						if (hotwordsearchAsyncTask != null) {
							hotwordsearchAsyncTask.cancel(true);
						}
						if (searchAsyncTask != null) {
							searchAsyncTask.cancel(true);
						}
						hotwordsearchAsyncTask = new Hotwords()
								.execute();
					}
				}
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
			}
		});

		ibSearch = (Button) mView.findViewById(R.id.search_btn);
		clearButton = (Button) mView.findViewById(R.id.clear_search_btn);
		ibSearch.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				searchVideo();
			}
		});

		clearButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Emptying the text makes the watcher fetch hot words again, but only if the box
				// has focus.
				actvSearch.setText("");
			}
		});
	}

	/**
	 * Accepts text with no backslash that contains at least one Chinese character from the regex's
	 * range, one Latin letter or one digit. For example "abc" passes, "!!" fails and "a\b" fails.
	 * Empty text fails because the middle group needs at least one character.
	 */
	private boolean isMatches(String s) {
		Pattern p2 = Pattern.compile("[^\\\\]*[\u4e00-\u9fa5a-zA-Z0-9]+[^\\\\]*");
		Matcher m2 = p2.matcher(s.trim());
		if (m2.matches()) {
			return true;
		}
		return false;
	}

	/**
	 * Valid text is stored in the shared searchText, the page count is reset and the keyboard is
	 * hidden before the search screen opens; invalid text only shows a toast.
	 */
	private void searchVideo() {
		String class_name = getClass().getSimpleName();
		Intent intent = new Intent(this, VodProgramSearchActivity.class);
		String search = actvSearch.getText().toString().trim();
		if (isMatches(search) && (!"".equals(search))) {
			searchText = search;
			downLoadCount = 0;
			clearSoftInput();
			startActivity(intent);
			// On the search screen itself the typed query stays in the box; every other screen
			// clears it after starting the search.
			if (!class_name.equalsIgnoreCase("VodProgramSearchActivity")) {
				actvSearch.setText("");
			}
		} else {
			showToast(R.string.invalide_search);
		}
	}

	private void initControllerFling() {
		mFlingView = (ImageView) findViewById(R.id.fling_item);
		mController = (RemoteController) findViewById(R.id.remote_controller);
		mBannerHint = (BannerHintView) findViewById(R.id.system_banner_hint);
	}
	
	/**
	 * Hook for subclasses: return true to consume Back before the default handling finishes the
	 * activity.
	 */
	protected boolean onBackOthers() {
		return false;
	}
					
	@Override
	public void onBackPressed() {
		// Back is offered first to the controller, then to onBackOthers, and only if both decline
		// does the activity handle it normally.
		if(mController == null || !mController.onBackPressed()) {
			if (!onBackOthers()) {
				super.onBackPressed();
			}
		}
	}

	private void showToast(int resId) {
		showToast(getApplicationContext().getResources().getText(resId));
	}

	private void showToast(CharSequence text) {
		IdeaToast.show(getApplicationContext(), text, Toast.LENGTH_SHORT);
	}

	/**
	 * Screens narrower than 1280 pixels are marked small. Nothing here sets the flag back to true.
	 */
	protected void initResolutionInfo() {
		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		if (dm.widthPixels < 1280) {
			isBigResolution = false;
		}
	}

	/**
	 * 收起软键盘
	 */
	protected void clearSoftInput() {
		InputMethodManager imm = (InputMethodManager) getApplication()
				.getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(actvSearch.getWindowToken(), 0);
		actvSearch.clearFocus();
	}

	protected void clearSoftInput(View layoutView) {
		InputMethodManager imm = (InputMethodManager) getApplication()
				.getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(layoutView.getWindowToken(), 0);
	}

	/**
	 * 获取播放地址,按清晰度从低到高取第一个可用的
	 */
	protected String getPlayUrl(ClipInfo result) {
		// Returns the first non-null of the five addresses in the order low, normal, medium, high,
		// ultra. An empty string still counts as available. Null is returned only when all five
		// are null.
		String playUrl = null;
		if (null != result.getLow()) {
			playUrl = result.getLow();
			Log.i("info", "getLow---->" + playUrl);
		} else if (null != result.getNormal()) {
			playUrl = result.getNormal();
			Log.i("info", "getNormal---->" + playUrl);
		} else if (null != result.getMedium()) {
			playUrl = result.getMedium();
			Log.i("info", "getMedium---->" + playUrl);
		} else if (null != result.getHigh()) {
			playUrl = result.getHigh();
			Log.i("info", "getHigh---->" + playUrl);
		} else if (null != result.getUltra()) {
			playUrl = result.getUltra();
			Log.i("info", "getUltra---->" + playUrl);
		} else {
			Log.e("MoviePlay", "playUrl is null");
		}
		return playUrl;
	}

	/**
	 * 计算最后一个元素所在的行(每行3列)
	 */
	protected int getLastPosition(int size) {
		// Equals size divided by 3 rounded up. For example 0 gives 0, 2 gives 1, 7 gives 3 and 9
		// gives 3.
		int last_position = 0;
		if (size < 3) {
			if (size == 0) {
				last_position = 0;
			} else {
				last_position = 1;
			}
		} else {
			if ((size % 3) == 0) {
				last_position = size / 3;
			} else {
				last_position = size / 3 + 1;
			}
		}

		return last_position;
	}

	/**
	 * 计算最后一行的元素个数(每行3列)
	 */
	protected int getLastColumnItemCount(int size) {

		// A remainder of 0 is reported as a full row of 3. So 7 gives 1 and 9 gives 3, and a size
		// of 0 also gives 3.
		int count = size % 3;
		if (count == 0) {
			count = 3;
		}
		return count;
	}

	/**
	 * 根据first、last确定当前页
	 */
	protected List<Integer> currentPage(int first, int last) {
		// Pages are bands of 100 positions: first below 100 is page 1, 100 to 199 is page 2, and
		// so on up to page 11. A second page is added only when last falls in the very next band.
		// For example first=150 and last=210 give [2, 3]. A first of 1100 or more returns an empty
		// list.
		Log.e("VodProgramListActivity", "--first-->" + first + "--last-->"
				+ last);
		List<Integer> currentPage = new ArrayList<Integer>();
		if (first < 100) {
			currentPage.add(1);
			if (last >= 100 && last < 200) {
				currentPage.add(2);
			}
		} else if (first >= 100 && first < 200) {
			currentPage.add(2);
			if (last >= 200 && last < 300) {
				currentPage.add(3);
			}
		} else if (first >= 200 && first < 300) {
			currentPage.add(3);
			if (last >= 300 && last < 400) {
				currentPage.add(4);
			}
		} else if (first >= 300 && first < 400) {
			currentPage.add(4);
			if (last >= 400 && last < 500) {
				currentPage.add(5);
			}
		} else if (first >= 400 && first < 500) {
			currentPage.add(5);
			if (last >= 500 && last < 600) {
				currentPage.add(6);
			}
		} else if (first >= 500 && first < 600) {
			currentPage.add(6);
			if (last >= 600 && last < 700) {
				currentPage.add(7);
			}
		} else if (first >= 600 && first < 700) {
			currentPage.add(7);
			if (last >= 700 && last < 800) {
				currentPage.add(8);
			}
		} else if (first >= 700 && first < 800) {
			currentPage.add(8);
			if (last >= 800 && last < 900) {
				currentPage.add(9);
			}
		} else if (first >= 800 && first < 900) {
			currentPage.add(9);
			if (last >= 900 && last < 1000) {
				currentPage.add(10);
			}
		} else if (first >= 900 && first < 1000) {
			currentPage.add(10);
			if (last >= 1000 && last < 1100) {
				currentPage.add(11);
			}
		} else if (first >= 1000 && first < 1100) {
			currentPage.add(11);
			if (last >= 1100 && last < 1200) {
				currentPage.add(12);
			}
		}
		return currentPage;
	}

	/**
	 * Keys below 200 map to 100. Each later band of 100 maps to its lower bound, so 250 gives 200.
	 * Keys of 1100 or more return 0.
	 */
	protected int getMin(int key) {
		int min = 0;
		if (key < 200) {
			min = 100;
		} else if (key >= 200 && key < 300) {
			min = 200;
		} else if (key >= 300 && key < 400) {
			min = 300;
		} else if (key >= 400 && key < 500) {
			min = 400;
		} else if (key >= 500 && key < 600) {
			min = 500;
		} else if (key >= 600 && key < 700) {
			min = 600;
		} else if (key >= 700 && key < 800) {
			min = 700;
		} else if (key >= 800 && key < 900) {
			min = 800;
		} else if (key >= 900 && key < 1000) {
			min = 900;
		} else if (key >= 1000 && key < 1100) {
			min = 1000;
		}
		return min;
	}

	/**
	 * Digits count as well as ASCII letters; the scan stops at the first hit. Empty text returns
	 * false.
	 */
	public static boolean containEnglishLetter(CharSequence text) {
		boolean found = false;
		int len = text.length();
		for (int i = 0; i < len; i++) {
			char c = text.charAt(i);
			if ('a' <= c && c <= 'z' || 'A' <= c && c <= 'Z' || '0' <= c
					&& c <= '9') {
				found = true;
				break;
			}
		}
		return found;
	}

	/**
	 * Takes the item id as its single parameter. In play mode it plays the item's own clip,
	 * resuming from a saved record if one exists. In episode mode it broadcasts an add request for
	 * the episode at needIndex.
	 */
	protected class AsyncDownloadMediaDetail extends
			AsyncTask<Integer, Void, ClipInfo> {
		private MediaDetails mediaDetails;
		/**
		 * Counts from 1; the episode read is subitems[needIndex - 1].
		 */
		private int needIndex;
		/**
		 * isfree and isPay are set in doInBackground and read in onPostExecute to choose between
		 * the unpaid dialog and the generic failure toast.
		 */
		private boolean isfree = true;
		private boolean isPay = false;
		private WaitPromptDialog promptDialog;
		// true: play the item's own clip; false: add the episode at needIndex
		private boolean playOwnClip;

		public AsyncDownloadMediaDetail(int needIndex) {
			this.needIndex = needIndex;
			this.playOwnClip = false;
		}

		/**
		 * This constructor leaves needIndex at 0, so it is meant for play mode.
		 */
		public AsyncDownloadMediaDetail(boolean playOwnClip) {
			this.playOwnClip = playOwnClip;
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// The waiting dialog appears only in play mode and only while the activity is not
			// finishing. Its button cancels the task with interruption. Because a cancelled task
			// skips onPostExecute, the click handler must dismiss the dialog itself.
			if (playOwnClip && !EpgBaseActivity.this.isFinishing()) {
				if(promptDialog != null)
				promptDialog.dismiss();					
				promptDialog = new WaitPromptDialog(EpgBaseActivity.this,
						R.style.tv_dialog);
				promptDialog.setUnderstand(R.string.cancel_play);
				promptDialog.setContent(R.string.please_wait);
				promptDialog.setCancelable(false);
				promptDialog.getUnderstand().setOnClickListener(
						new View.OnClickListener() {

							@Override
							public void onClick(View v) {
								 boolean cancelled = cancel(true);
								 Log.e("dsw", "first->" + cancelled);
								 promptDialog.dismiss();
							}
						});
				promptDialog.show();
			}
		}

		@Override
		protected ClipInfo doInBackground(Integer... params) {
			HttpGet httpGet = null;
			AndroidHttpClient client = null;
			String json = null;
			ClipInfo cinfo = null;
			try {
				httpGet = new HttpGet("http://cord.tvxio.com/api/item/"
						+ params[0] + "/");
				client = AndroidHttpClient.newInstance("VodGetAgent");
				HttpResponse response = client.execute(httpGet);
				if (response.getStatusLine().getStatusCode() == 200
						&& null != response.getEntity()) {
					json = EntityUtils
							.toString(response.getEntity(), "UTF-8");
					Log.i("info", "json串----------" + json);
				}

				// A non-200 status or a missing body leaves json null, so no details are parsed
				// and the result stays null.
				if (!"".equals(json) && json != null) {

					mediaDetails = new Media().getMediaDetail(json);
					if (mediaDetails != null) {
						// Any non-null expense marks the item as paid, which later requires the
						// order check to succeed.
						if (mediaDetails.getExpense() != null) {
							isfree = false;
						} else {
							isfree = true;
						}
						Clip clip = null;
						if (playOwnClip) {
							clip = mediaDetails.getClip();

						} else {
							if (mediaDetails.getSubitems() != null) {
								// An out-of-range needIndex throws here; the catch below turns
								// that into a null result.
								clip = mediaDetails.getSubitems()[needIndex - 1]
										.getClip();
							}
						}
						if (clip != null) {
							String url = clip.getUrl();
							// A literal "null" address is treated the same as a missing one.
							if (url != null && !"null".equalsIgnoreCase(url)) {
								Log.i("AccessProxy", "getUrl():"
										+ url);
								// Free items are resolved directly. Paid items are resolved only
								// when checkIsPay confirms the purchase with the stored TV token.
								if (isfree) {
									cinfo = AccessProxy.parse(url, "",
											EpgBaseActivity.this);
								} else {
									isPay = checkIsPay(params[0],
											LeCtrlApplication.TvToken);
									if (isPay) {
										cinfo = AccessProxy.parse(url, "",
												EpgBaseActivity.this);
									}
								}
							}
						}
					}
				}
			} catch (Exception e) {
				// On any failure the request is aborted and the method returns whatever cinfo
				// held, usually null.
				if (null != httpGet) {
					httpGet.abort();
				}
				e.printStackTrace();
			} finally {
				// The client is closed on every path, including success.
				if (null != client) {
					client.close();
				}

			}
			return cinfo;
		}

		@Override
		protected void onPostExecute(ClipInfo result) {
			super.onPostExecute(result);

			// In play mode a non-null result means doInBackground reached the parse step, so
			// mediaDetails is set when it is read below.
			if (playOwnClip) {
				if(promptDialog != null)
				promptDialog.dismiss();
				if (result != null) {
					int pk = mediaDetails.getItem_pk();
					Intent upIntent = new Intent(
							"com.lenovo.tvtab.intent.action.start");
					upIntent.putExtra("IntentSource", "IdeaControl");
					upIntent.putExtra("StartAnimation", 1);
					upIntent.putExtra("TotalIndex", 1);
					// isExist returns -1 when there is no saved record. Otherwise the saved record
					// supplies the address, titles and episode instead of the fresh details.
					int _id = itemUtils.isExist(pk);
					String playUrl = null;

					if (_id == -1) {
						playUrl = getPlayUrl(result);
						upIntent.putExtra("StartPosition", 0);
						upIntent.putExtra("MediaTitle",
								mediaDetails.getTitle());
						upIntent.putExtra("MediaId", pk);
						upIntent.putExtra("ContentModel",
								mediaDetails.getContent_model());
						upIntent.putExtra("PosterUrl", mediaDetails.getAdlet_url());
						upIntent.putExtra("LogoUrl", mediaDetails.getLogo());
						upIntent.putExtra("CurrentIndex", 1);
						Log.i("info", "新播放的视频");
					} else {
						Items items = itemUtils.listOne(_id);
						playUrl = items.getContentUrl();
						// Resumes 10000 units before the saved position, clamped at 0. A saved
						// 25000 starts at 15000, and a saved 4000 starts at 0.
						upIntent.putExtra("StartPosition",
								((items.getStartPosition() - 10000) < 0 ? 0
										: items.getStartPosition() - 10000));
						upIntent.putExtra("MediaTitle", items.getMediaTitle());
						upIntent.putExtra("MediaId", items.getMediaId());
						upIntent.putExtra("ContentModel",
								items.getContentModel());
						upIntent.putExtra("PosterUrl", items.getPosterUrl());
						upIntent.putExtra("LogoUrl", items.getLogo());
						upIntent.putExtra("CurrentIndex",
								items.getCurrentIndex());
						Log.i("info", "接上次播放,开始位置："
								+ (items.getStartPosition() - 10000) + ",集数："
								+ items.getCurrentIndex());
					}
					upIntent.putExtra("ContentUrl", playUrl);
					// A null address, whether resolved or saved, shows a failure toast instead of
					// starting playback. A failure to start the activity shows a different toast.
					if (playUrl != null) {
						try {
							startActivity(upIntent);
						} catch (Exception e) {
							IdeaToast.show(EpgBaseActivity.this
									.getApplicationContext(), EpgBaseActivity.this
									.getResources().getString(
											R.string.main_lack_and_mount_error),
									Toast.LENGTH_SHORT);
						}

					} else {
						IdeaToast
								.show(EpgBaseActivity.this
										.getApplicationContext(),
										EpgBaseActivity.this
												.getResources()
												.getString(
														R.string.base_play_url_null_and_fail),
										Toast.LENGTH_LONG);
					}
				} else {
					// A null result on a paid, unconfirmed item opens the payment dialog. Network
					// errors, free items that fail to resolve and unconfirmed purchases all
					// otherwise end in the generic toast, since isfree starts true.
					if (!isfree && !isPay) {
						showDialog();
					} else {
						IdeaToast.show(
								EpgBaseActivity.this.getApplicationContext(),
								EpgBaseActivity.this.getResources()
										.getString(R.string.base_cannot_play),
								0);
					}
				}
			} else {
				// Episode mode shows nothing when the result is null. Otherwise it broadcasts the
				// episode with CurrentIndex set to needIndex and TotalIndex set to the number of
				// subitems.
				if (null != result) {
					String playUrl = getPlayUrl(result);
					Intent upIntent_add = new Intent(
							"com.lenovo.tvtab.intent.action.add");
					upIntent_add.putExtra("IntentSource", "IdeaControl");
					upIntent_add.putExtra("StartPosition", 0);
					upIntent_add.putExtra("MediaTitle", mediaDetails.getTitle());
					upIntent_add.putExtra("MediaId", mediaDetails.getItem_pk());
					upIntent_add.putExtra("ContentModel",
							mediaDetails.getContent_model());
					upIntent_add.putExtra("ContentUrl", playUrl);
					upIntent_add.putExtra("PosterUrl", mediaDetails.getAdlet_url());
					upIntent_add.putExtra("LogoUrl", mediaDetails.getLogo());
					upIntent_add.putExtra("CurrentIndex", needIndex);
					upIntent_add.putExtra("TotalIndex", mediaDetails
							.getSubitems().length);
					if (playUrl != null) {
						sendBroadcast(upIntent_add);
						Log.i("info", "新播放的剧集");
					} else {
						IdeaToast
								.show(EpgBaseActivity.this
										.getApplicationContext(),
										EpgBaseActivity.this
												.getResources()
												.getString(
														R.string.base_play_url_null_and_fail),
										Toast.LENGTH_LONG);
					}
				}

			}

		}

		@SuppressWarnings("deprecation")
		private boolean checkIsPay(int item, String token) {
			boolean isPay = false;
			AndroidHttpClient clientInter = null;
			String jsonInter = null;
			HttpPost httpPost = null;
			try {
				httpPost = new HttpPost("http://cord.tvxio.com/api/order/check/");
				List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
				nameValuePairs.add(new BasicNameValuePair("item", "" + mediaDetails.getItem_pk()));
				nameValuePairs.add(new BasicNameValuePair("access_token", token));
				httpPost.setEntity(new UrlEncodedFormEntity(nameValuePairs,
						"UTF-8"));
				clientInter = AndroidHttpClient
						.newInstance("VodGetAgent");
				HttpResponse responseInter = clientInter.execute(httpPost);
				if (responseInter.getStatusLine().getStatusCode() == 200
						&& null != responseInter.getEntity()) {
					jsonInter = EntityUtils.toString(responseInter.getEntity(),
							"UTF-8");
					Log.i("info", "json串----------" + jsonInter);
				}
				if (!"".equals(jsonInter) && jsonInter != null) {
					JSONObject jsonObject = new JSONObject(jsonInter);
					JSONArray objectsArray = jsonObject.getJSONArray("objects");

					JSONObject jvItem = (JSONObject) objectsArray.opt(0);
					String ret = jvItem.getString("state");
					if ("1".equals(ret)) {
						isPay = true;
					} else {
						isPay = false;
					}
				}

			} catch (Exception e) {
				if (null != httpPost) {
					httpPost.abort();
				}
				e.printStackTrace();
			} finally {
				if (null != clientInter) {
					clientInter.close();
				}

			}
			return isPay;

		}

		/**
		 * Uses its own local dialog rather than the promptDialog field, so the waiting dialog is
		 * not affected.
		 */
		private void showDialog() {
			final WaitPromptDialog promptDialog = new WaitPromptDialog(
					EpgBaseActivity.this, R.style.tv_dialog);
			promptDialog.setContent(R.string.no_pay_msg);
			promptDialog.setUnderstand(R.string.cancel_play);

			promptDialog.setCancelable(false);
			promptDialog.getUnderstand().setOnClickListener(
					new View.OnClickListener() {

						public void onClick(View v) {
							promptDialog.dismiss();
						}
					});

			promptDialog.show();
		}
	}

	/**
	 * Puts the keyword into the request path after URI encoding, so characters such as spaces or
	 * slashes stay inside one path segment.
	 */
	private class SearchKeyword extends AsyncTask<String, Integer, String[]> {

		@Override
		protected String[] doInBackground(String... params) {
			HttpGet httpGet = null;
			String json = null;
			String[] suggest = null;
			AndroidHttpClient client = null;
			try {
				String url = "http://cord.tvxio.com/api/mobile/suggest/"
						+ Uri.encode(params[0]) + "/";
				httpGet = new HttpGet(url);
				client = AndroidHttpClient.newInstance("VodGetAgent");
				HttpResponse response = client.execute(httpGet);
				if (response.getStatusLine().getStatusCode() == 200
						&& null != response.getEntity()) {
					json = EntityUtils
							.toString(response.getEntity(), "UTF-8");
					Log.i("info", "json串----------" + json);
				}

				if (!"".equals(json) && json != null) {
					suggest = new Media().getSuggest(json);
				}
			} catch (Exception e) {
				if (null != httpGet) {
					httpGet.abort();
				}
				e.printStackTrace();
			} finally {
				if (null != client) {
					client.close();
				}

			}
			return suggest;
		}

		@Override
		protected void onPostExecute(String[] result) {
			super.onPostExecute(result);
			// A null or empty result leaves the previous adapter and drop-down untouched.
			if (null != result && result.length > 0) {

				// Each result replaces both the adapter and the item-click handler. The handler
				// repeats the validation and submit steps of searchVideo using the tapped text.
				adapter = new ArrayAdapter<String>(EpgBaseActivity.this,
						R.layout.search_item, result);
				actvSearch.setAdapter(adapter);
				actvSearch
						.setOnItemClickListener(new AdapterView.OnItemClickListener() {
							public void onItemClick(AdapterView<?> parent,
									View view, int position, long id) {
								if (view instanceof TextView) {
									String serchTextItem = ((TextView) view)
											.getText().toString();
									if (null != serchTextItem) {
										String class_name = EpgBaseActivity.this.getClass()
												.getSimpleName();
										Intent intent = new Intent(
												EpgBaseActivity.this,
												VodProgramSearchActivity.class);
										if (isMatches(serchTextItem)
												&& (!"".equals(serchTextItem))) {
											searchText = serchTextItem;
											downLoadCount = 0;
											clearSoftInput();
											startActivity(intent);

											if (!class_name
													.equalsIgnoreCase("VodProgramSearchActivity")) {
												actvSearch.setText("");
											}
										} else {
											showToast(R.string.invalide_search);
										}
									}
								}
							}
						});
				// The drop-down is shown only while the activity is not finishing.
				if (!EpgBaseActivity.this.isFinishing()) {
					actvSearch.showDropDown();
				}
			}
		}

	}

	/**
	 * Works like SearchKeyword but takes no input and lists hot words for an empty search box.
	 */
	private class Hotwords
			extends AsyncTask<Void, Void, String[]> {

		@Override
		protected String[] doInBackground(Void... params) {
			HttpGet httpGet = null;
			String json = null;
			String[] hotwords = null;
			AndroidHttpClient client = null;
			try {
				httpGet = new HttpGet("http://cord.tvxio.com/api/mobile/hotwords/");
				client = AndroidHttpClient.newInstance("VodGetAgent");
				HttpResponse response = client.execute(httpGet);
				if (response.getStatusLine().getStatusCode() == 200
						&& null != response.getEntity()) {
					json = EntityUtils
							.toString(response.getEntity(), "UTF-8");
					Log.i("info", "json串----------" + json);
				}

				if (!"".equals(json) && json != null) {
					hotwords = new Media().getHotwords(json);
				}
			} catch (Exception e) {
				if (null != httpGet) {
					httpGet.abort();
				}
				e.printStackTrace();
			} finally {
				if (null != client) {
					client.close();
				}

			}
			return hotwords;
		}

		@Override
		protected void onPostExecute(String[] result) {
			super.onPostExecute(result);
			if (null != result && result.length > 0) {

				adapter = new ArrayAdapter<String>(EpgBaseActivity.this,
						R.layout.search_item, result);
				actvSearch.setAdapter(adapter);

				actvSearch
						.setOnItemClickListener(new AdapterView.OnItemClickListener() {
							public void onItemClick(AdapterView<?> parent,
									View view, int position, long id) {
								if (view instanceof TextView) {
									String serchTextItem = ((TextView) view)
											.getText().toString();
									if (null != serchTextItem) {
										String class_name = EpgBaseActivity.this.getClass()
												.getSimpleName();
										Intent intent = new Intent(
												EpgBaseActivity.this,
												VodProgramSearchActivity.class);
										if (isMatches(serchTextItem)
												&& (!"".equals(serchTextItem))) {
											searchText = serchTextItem;
											downLoadCount = 0;
											clearSoftInput();
											startActivity(intent);

											if (!class_name
													.equalsIgnoreCase("VodProgramSearchActivity")) {
												actvSearch.setText("");
											}
										} else {
											showToast(R.string.invalide_search);
										}
									}
								}
							}
						});
				if (!EpgBaseActivity.this.isFinishing()) {
					actvSearch.showDropDown();
				}
			}
		}

	}

	/**
	 * Returning false here leaves the fling decision to subclasses that override it.
	 */
	@Override
	public boolean onFlingStart(View v) {
		return false;
	}

	@Override
	public void onFlingEnd() {
	}

	/**
	 * Requires setFlingItems to have been called first; a null flingItems fails on the first line.
	 * With a saved record, the start position is divided by 1000, so 93000 becomes 93, and the
	 * saved episode is used. Without one, playback starts at 0 on episode 1.
	 */
	@Override
	public void onFlingOut(int n) {
		Log.e("EpgBaseActivity",getFlingItems().toString());
		if (mController != null) {
			mController.toggleController(false);
		}
		
		int media_id = getFlingItems().getMediaId();
		int _id = itemUtils.isExist(media_id);
		if(_id == -1) {
			flingItems.setStartPosition(0);
			flingItems.setCurrentIndex(1);
		}else{			
			Items items = itemUtils.listOne(_id);
			flingItems.setStartPosition(items.getStartPosition()/1000);
			flingItems.setCurrentIndex(items.getCurrentIndex());	
		}
		
		// Sends the item, content model, episode and start position to the TV over the shared
		// connection.
		mConnTech.vodPlaySpecificVod(media_id, 
			getFlingItems().getContentModel(), 
			getFlingItems().getCurrentIndex(),
			getFlingItems().getStartPosition());						
	}

	public FlingItems getFlingItems() {
		return flingItems;
	}

	public void setFlingItems(FlingItems flingItems) {
		this.flingItems = flingItems;
	}
	
	/**
	 * Hook run when LeCtrlHandler receives MSG_SERVICE_BOUND while this activity is the newest in
	 * the list.
	 */
	protected void onCreateCompleted() {}
	
	/**
	 * A static class holding no reference to any activity; it reaches screens only through the
	 * shared list. Only the last entry receives the message. If that entry is cleared or is not an
	 * EpgBaseActivity, the message is dropped rather than passed to an older screen.
	 */
	public static class LeCtrlHandler extends Handler {
		@Override
		public void handleMessage(Message msg) {
			if (mActivityList.size() >= 1) {
				Activity activity = mActivityList.get(mActivityList.size() - 1).get();
				if(activity == null)
					return;
				
				if (activity instanceof EpgBaseActivity) {
					switch (msg.what) {
					case MessageCode.MSG_APPCHANGED:
						RemoteController rc = ((EpgBaseActivity)activity).mController;
						// The static pad state is written even when the controller is missing, so
						// onResume can apply it later.
						RemoteController.padstate = msg.arg1;
						if(rc != null) {
							rc.setPadState(msg.arg1);
						}							
						break;

					case MessageCode.MSG_TVSTATE_CHANGED:
						// The banner is nudged only when the TV state is something other than
						// TV_STATE_OTHER.
						if (((EpgBaseActivity)activity).mBannerHint != null
								&& LeCtrlApplication.TvState != CommandConstant.TvState.TV_STATE_OTHER) {
							((EpgBaseActivity)activity).mBannerHint.vodHintComing(null);
						}
						break;

					case MessageCode.MSG_IME_STOP_INPUT:
						RemoteController ctrl0 = ((EpgBaseActivity)activity).mController;
						if (ctrl0 != null) {
							ctrl0.stopInput();
						}
						break;

					case MessageCode.MSG_IME_START_INPUT:
						RemoteController ctrl = ((EpgBaseActivity)activity).mController;
						if (ctrl != null) {
							ctrl.startInput();
						}
						break;
						
					// Refreshes the connection label and reapplies the stored pad state to the
					// current controller.
					case MessageCode.MSG_CONN_STATE_CHANGED:
						((EpgBaseActivity)activity).updateConnectState();		
						final RemoteController rc6 = ((EpgBaseActivity)activity).mController;
						if(rc6 != null) {
							rc6.setPadState(RemoteController.padstate);
						}
						break;
						
					case MessageCode.MSG_SERVICE_BOUND:
						((EpgBaseActivity)activity).onCreateCompleted();
						break;
						
					case MessageCode.MSG_START_REMOTECTRL: 
						RemoteController rc9 = ((EpgBaseActivity)activity).mController;
						if(rc9 != null)
							rc9.toggleController(false);
						break;

					default:
						break;
					}
					
				} 
			} 
		} 
	} 
}
