/*
 * Shows the video channel menu and recommended items, and relays playback events to and from a
 * connected TV. onCreate registers MyReceiver with the inherited intentFilter, then initData
 * starts AsyncDownloadConnectedEpg and registers the connectivity receiver. The background task
 * writes the shared fields channels, tvhomes and topVideo on a worker thread. onPostExecute then
 * reads those fields on the UI thread to fill the buttons and tiles, and the click handlers use
 * them to open program lists, details or playback. Both receivers are registered once during
 * creation and unregistered in onDestroy. The shortcut flag in the "isfirst" preferences makes the
 * launcher shortcut a one-time step.
 */
package com.lenovo.pleiades.activity;

import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.drawable.AnimationDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.http.AndroidHttpClient;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.lenovo.pleiades.db.Items;
import com.lenovo.pleiades.dialog.ThreeButtonPromptDialog;
import com.lenovo.pleiades.dialog.TimeoutPromptDialog;
import com.lenovo.pleiades.entity.Channel;
import com.lenovo.pleiades.entity.Expense;
import com.lenovo.pleiades.entity.FlingItems;
import com.lenovo.pleiades.entity.MediaContent;
import com.lenovo.pleiades.entity.TopVideo;
import com.lenovo.pleiades.util.ConnTech;
import com.lenovo.pleiades.util.IdeaToast;
import com.lenovo.pleiades.util.ImageDownloader;
import com.lenovo.pleiades.util.Log;
import com.lenovo.pleiades.util.Media;
import com.lenovo.pleiades.util.MessageCode;
import com.lenovo.pleiades.util.UpdateDownloadManager;
import com.lenovo.pleiades.util.Utils;

import java.util.List;
import java.util.Locale;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.util.EntityUtils;

public class VodCategoryActivity extends EpgBaseActivity {
    /**
     * Null until the first successful channel download. Each fetch assigns it only on success, so
     * a failed retry keeps whatever an earlier load stored. openChannel and the recommend image
     * index into it.
     */
    private List<Channel> channels;
    /**
     * Recommended items in server order. Positions 0 to 4 back the five recommend tiles, and
     * openRecommend and onFlingOut take a tile index into this array.
     */
    private MediaContent[] tvhomes;
    private static final String TAG = "VodCategoryActivity";
    /**
     * Created and registered in onCreate and unregistered in onDestroy; the two calls must stay
     * paired.
     */
    private MyReceiver myReceiver;

    /**
     * The flag defaults to false, so on a fresh install onCreate tries to add the shortcut once.
     */
    private boolean hasShortCut() {
        SharedPreferences mSharedPreferences = getSharedPreferences("isfirst", Context.MODE_PRIVATE);
        return mSharedPreferences.getBoolean("hasShortCut", false);
    }

    private int getSystemVersion() {
        return Build.VERSION.SDK_INT;
    }

    /**
     * Looks up the package's launcher activity to get its label, icon and class name. It then
     * broadcasts an install-shortcut request carrying a launch intent for that activity. It
     * returns false only when no launcher activity matches; otherwise it returns true once the
     * broadcast is sent, whatever the launcher does with it.
     */
    private boolean addShortCut(Context context, String packName) {
        String name = "unknown";
        int iconId = -1;
        String className = null;
        PackageManager pkManager = context.getPackageManager();

        Intent intent = new Intent(Intent.ACTION_MAIN, null);
        intent.addCategory(Intent.CATEGORY_LAUNCHER);
        List<ResolveInfo> list = pkManager.queryIntentActivities(intent, 1);
        // The first matching launcher entry wins. If none matches, name stays "unknown" and
        // className stays null, which the check below catches.
        for (ResolveInfo info : list) {
            if (TextUtils.equals(info.activityInfo.packageName, packName)) {
                name = info.loadLabel(pkManager).toString();
                iconId = info.activityInfo.applicationInfo.icon;
                className = info.activityInfo.name;
                break;
            }
        }

        // Without a class name no launch intent can be built, so nothing is broadcast.
        if (TextUtils.isEmpty(className)) {
            return false;
        }
        Intent shortcut = new Intent("com.android.launcher.action.INSTALL_SHORTCUT");
        shortcut.putExtra(Intent.EXTRA_SHORTCUT_NAME, name);
        // Asks the launcher not to add a second shortcut when one with this name already exists.
        shortcut.putExtra("duplicate", false);

        ComponentName comp = new ComponentName(packName, className);
        Intent newintent = new Intent(Intent.ACTION_MAIN).setComponent(comp);
        newintent.addCategory(Intent.CATEGORY_LAUNCHER);
        shortcut.putExtra(Intent.EXTRA_SHORTCUT_INTENT, newintent);


        // The icon id only has meaning in the resources of the package that owns it, so the icon
        // is resolved through that package's context. The activity's own context serves for this
        // package; another package needs createPackageContext.
        Context cont = null;
        if (TextUtils.equals(packName, context.getPackageName())) {
            cont = context;
        } else {
            try {
                cont = context.createPackageContext(packName, Context.CONTEXT_IGNORE_SECURITY | Context.CONTEXT_INCLUDE_CODE);
            } catch (PackageManager.NameNotFoundException e) {
                e.printStackTrace();
            }
        }

        // If the package context could not be created, the shortcut is still sent, but without an
        // icon resource.
        if (cont != null) {
            final Intent.ShortcutIconResource iconRes = Intent.ShortcutIconResource.fromContext(cont, iconId);
            shortcut.putExtra(Intent.EXTRA_SHORTCUT_ICON_RESOURCE, iconRes);
        }

        context.sendBroadcast(shortcut);
        return true;
    }
    
    /**
     * Reacts to connectivity changes. On a mobile network it posts message 1 to mHandler, which
     * shows the data-usage dialog. Other network types get a toast naming the type, and no usable
     * network gets a "no network" toast. Because CONNECTIVITY_ACTION is sticky, registering in
     * initData delivers the current state at once, so one of these messages appears at startup.
     */
    private BroadcastReceiver netStateReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (action.equals(ConnectivityManager.CONNECTIVITY_ACTION)) {
                ConnectivityManager connectivityManager = (ConnectivityManager) context
                        .getSystemService(Context.CONNECTIVITY_SERVICE);
                NetworkInfo netinfo = connectivityManager.getActiveNetworkInfo();
                if (netinfo != null && netinfo.isAvailable()) {
                    // 移动网络下弹出流量提示框
                    if ("mobile".equalsIgnoreCase(netinfo.getTypeName())) {
                        // The dialog is posted through the handler instead of being shown inside
                        // onReceive, so the finishing check in handleMessage runs just before it
                        // is built.
                        Message msg = Message.obtain(mHandler, 1, netinfo.getTypeName());
                        mHandler.sendMessageDelayed(msg, 10);
                    } else {
                        IdeaToast.show(
                                context,
                                getResources().getString(
                                        R.string.vod_category_current_network_status)
                                        + netinfo.getTypeName(), Toast.LENGTH_SHORT);
                    }
                } else {
                    IdeaToast.show(context,
                            getResources().getString(R.string.vod_category_no_available_network),
                            Toast.LENGTH_SHORT);
                    
                }
            }
        }

    };
    
    /**
     * Handles only what == 1, whose obj is the network type name. It skips the dialog when the
     * activity is finishing, so no dialog gets attached to a closing window.
     */
    Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                
                case 1:
                    if (!isFinishing()) {
                        showNetStateChangeDialog((String)msg.obj);
                    } 
                    break;

          }
        }
    };
  
    
    /**
     * Shown when any of the three downloads left its field null, and setCancelable(false) forces a
     * choice. The left button reruns the whole AsyncDownloadConnectedEpg, all three requests, and
     * dismisses. The centre button opens system Settings and leaves the dialog open. The right
     * button only dismisses.
     */
    private void showPromptDialog() {
        final ThreeButtonPromptDialog promptDialog = new ThreeButtonPromptDialog(this,
                R.style.tv_dialog);
        promptDialog.setContent(R.string.timeout_prompt_str);
        promptDialog.setLeftButton(R.string.fk_renew);
        promptDialog.setCenterButton(R.string.fk_setting);
        promptDialog.setRightButton(R.string.i_know);
        promptDialog.setCancelable(false);
        promptDialog.getCenterButton().setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent intent = new Intent(Intent.ACTION_VIEW);
                ComponentName cm = new ComponentName("com.android.settings",
                        "com.android.settings.Settings");
                intent.setComponent(cm);
                startActivity(intent);
            }
        });
        promptDialog.getLeftButton().setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                new AsyncDownloadConnectedEpg().execute();
                promptDialog.dismiss();
            }
        });
        promptDialog.getRightButton().setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                promptDialog.dismiss();
            }
        });
        promptDialog.show();
    }
    
    /**
     * Warns about mobile data use. Left dismisses and quits the whole application through
     * exitApplication, centre dismisses and opens system Settings, and right only dismisses.
     * setCancelable(false) forces one of the three choices.
     */
    private void showNetStateChangeDialog(String typeName) {
        final ThreeButtonPromptDialog promptDialog = new ThreeButtonPromptDialog(this,
                R.style.tv_dialog);
        promptDialog.setContent(R.string.dialog_3g_flow);
        promptDialog.setLeftButton(R.string.dialog_3g_exit);
        promptDialog.setCenterButton(R.string.dialog_3g_set);
        promptDialog.setRightButton(R.string.dialog_3g_i_known);
        promptDialog.setCancelable(false);
        promptDialog.getLeftButton().setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                promptDialog.dismiss();
                 exitApplication();
            }
        });
        promptDialog.getCenterButton().setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                promptDialog.dismiss();
                Intent intent = new Intent(Intent.ACTION_VIEW);
                ComponentName cm = new ComponentName("com.android.settings",
                        "com.android.settings.Settings");
                intent.setComponent(cm);
                startActivity(intent);
            }
        });
        promptDialog.getRightButton().setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                promptDialog.dismiss();
            }
        });
        promptDialog.show();
    }
    
    /**
     * True when the configured locale's language code ends with "zh". If reading the configuration
     * throws, it also returns true, so the Chinese layout is the fallback.
     */
    private boolean isZh() {
        try {
            Locale locale = getResources().getConfiguration().locale;
            return locale.getLanguage().endsWith("zh");
        } catch (Exception e) {
        }
        return true;
    }

    /**
     * setContentView must run before any findViewById. MyReceiver is registered before initData
     * starts network work, so TV events arriving during loading are handled. The update check runs
     * only while a TV is connected.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.first_classify);
        // In other languages the horizontal recommend label is hidden and the vertical label is
        // shown instead.
        if (!isZh()) {
            findViewById(R.id.recommend_tv).setVisibility(View.GONE);
            TextView recommend = (TextView)findViewById(R.id.recommend_tv_vertical);
            recommend.setText(R.string.recommend);
            recommend.setVisibility(View.VISIBLE);
        }
        View mView = findViewById(R.id.first_layout);
        initialize(mView);
        myReceiver = new MyReceiver();
        this.registerReceiver(myReceiver, intentFilter);
        initData();

        // 已连接电视时检查更新
        if (LeCtrlApplication.IsConnected) {
            // The download manager is initialised with this activity before mConnTech is asked to
            // check for an app update.
            UpdateDownloadManager.init(this);
            mConnTech.updateApp();
        }
        
        // Any exception here is swallowed, so a failed shortcut attempt cannot stop the activity
        // from starting.
        try {
            if (!hasShortCut()) {
                addShortCut(this, this.getPackageName());
                SharedPreferences mSharedPreferences = getSharedPreferences("isfirst", Context.MODE_PRIVATE);
                Editor editor = mSharedPreferences.edit();
                // The flag is written whether addShortCut returned true or false, so the shortcut
                // is attempted only once per install. commit writes synchronously.
                editor.putBoolean("hasShortCut", true).commit();
            }
        } catch (Exception e) {

        }
    }

    /**
     * Starts loading the menu data, then listens for network changes until onDestroy unregisters
     * this receiver.
     */
    private void initData() {
        new AsyncDownloadConnectedEpg().execute();        
        IntentFilter filter = new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION);
        registerReceiver(netStateReceiver, filter);
    }

    /**
     * id is a position in channels, not a view id. The channel key and display name go to
     * VodProgramListActivity as "but_id" and "but_name".
     */
    private void openChannel(int id) {
        Intent intent = new Intent(this, VodProgramListActivity.class);
        intent.putExtra("but_id", channels.get(id).getChannel());
        intent.putExtra("but_name", channels.get(id).getName());
        startActivity(intent);
    }

    /**
     * id is a tile position into tvhomes, and nothing happens while tvhomes is null. The four
     * models entertainment, sport, music and variety, matched case-insensitively, go to
     * AsyncDownloadMediaDetail(true) with the item's pk. That happens only when a TV is connected
     * or IsCouldPlay is set; otherwise a long toast says no TV link is available. Any other model
     * opens VodProgramDetailActivity with the pk.
     */
    private void openRecommend(int id) {
        if (tvhomes != null) {
            String content_model = tvhomes[id].getContent_model();
            int pk = tvhomes[id].getItem_pk();
            if (content_model.equalsIgnoreCase("entertainment")
                    || content_model.equalsIgnoreCase("sport")
                    || content_model.equalsIgnoreCase("music")
                    || content_model.equalsIgnoreCase("variety")) {
                if (LeCtrlApplication.IsConnected || LeCtrlApplication.IsCouldPlay ) {
                    new AsyncDownloadMediaDetail(true).execute(pk);                  
                }
                else{
                    IdeaToast.show(this, getResources().getString(R.string.no_available_tv_link) , Toast.LENGTH_LONG);
                }
            } else {
                Intent intent = new Intent(this, VodProgramDetailActivity.class);
                intent.putExtra("pk", pk);
                startActivity(intent);
            }
        }
    }

    @Override
    protected boolean onBackOthers() {
        // Back on this screen always shows the exit prompt; the override below makes its left
        // button quit the application.
        showExitDialog(R.string.exit_prompt_str, new TimeoutPromptDialog(this, R.style.tv_dialog));
        return true;
    }

    @Override
    protected void showExitDialog(int id, final TimeoutPromptDialog promptDialog) {
        // super sets the dialog up first. The listener added afterwards replaces whatever
        // left-button listener super may have set, so the left button always calls
        // exitApplication.
        super.showExitDialog(id, promptDialog);
        promptDialog.getLeftButton().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                exitApplication();
            }
        });
    }

    /**
     * 右滑跳转添加记录方法
     */
    @Override
    public void onFlingOut(int index) {
        // Records which recommended item was flung out. The content model becomes "subitem" when
        // the item has episodes, otherwise the item's own model. For example, episode 12 gives
        // "subitem", and episode 0 with model "movie" gives "movie". The record is stored through
        // setFlingItems before delegating to super.onFlingOut. Nothing happens while tvhomes is
        // null.
        if (tvhomes != null) {
            FlingItems flingItems = new FlingItems();
            flingItems.setMediaId(tvhomes[index].getItem_pk());
            if (tvhomes[index].getEpisode() > 0) {
                flingItems.setContentModel("subitem");
            } else {
                flingItems.setContentModel(tvhomes[index].getContent_model());
            }
            setFlingItems(flingItems);
            super.onFlingOut(index);
        }
    }

    @Override
    protected void onDestroy() {
        // Both receivers were registered exactly once during creation. Unregistering a receiver
        // that was never registered throws IllegalArgumentException, so these calls depend on
        // onCreate having completed.
        unregisterReceiver(myReceiver);
        unregisterReceiver(netStateReceiver);
        super.onDestroy();
    }

    /**
     * Handles three playback broadcasts. "move" hands playback to the connected TV, "next" loads
     * media detail for another episode, and "status" saves or updates a watch-history record in
     * itemUtils.
     */
    private class MyReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            // Acts only while a TV is connected. It schedules MSG_START_REMOTECTRL on the ConnTech
            // handler 2000 ms later, then asks mConnTech to play the item on the TV.
            if ("com.lenovo.tvtab.intent.action.move".equals(action)) {
                if (LeCtrlApplication.IsConnected) {
                    ConnTech.getInstance(context).getHandler().sendEmptyMessageDelayed(MessageCode.MSG_START_REMOTECTRL, 2000);
                    Bundle bundle = intent.getExtras();
                    String content_model;
                    // An index above 1 means a later episode, so the model is forced to "subitem".
                    // Index 0 or 1 keeps the broadcast's own ContentModel.
                    if (bundle.getInt("CurrentIndex") > 1) {
                        content_model = "subitem";
                    } else {
                        content_model = bundle.getString("ContentModel");
                    }
                    // StartPosition is divided by 1000 with integer division, so 95999 becomes 95.
                    mConnTech.vodPlaySpecificVod(bundle.getInt("MediaId"), content_model, bundle.getInt("CurrentIndex"), bundle.getInt("StartPosition") / 1000);
                    com.lenovo.pleiades.util.Log.e(TAG, "currentIndex->" + bundle.getInt("CurrentIndex"));
                    com.lenovo.pleiades.util.Log.e(TAG, "startPosition->" + bundle.getInt("StartPosition"));
                }
            } else if ("com.lenovo.tvtab.intent.action.next".equals(action)) {
                int needIndex = intent.getExtras().getInt("NeedIndex");
                int pk = intent.getExtras().getInt("MediaId");
                // Uses the int constructor of AsyncDownloadMediaDetail, passing the requested
                // index with MediaId as the task argument.
                new AsyncDownloadMediaDetail(needIndex).execute(pk);
            } else if ("com.lenovo.tvtab.intent.action.status".equals(action)) {
                Log.e("MoviePlay", "VodCategoryActivity.STATUS_INTENT");
                Items items;
                Bundle bundle = intent.getExtras();
                items = new Items();
                int media_id = bundle.getInt("MediaId");
                // 首先根据ID查询数据库中 是否存在该记录
                int _id = itemUtils.isExist(media_id);

                // isExist returns -1 for an unknown media id and the existing row id otherwise.
                // Both branches build the same Items from the broadcast and stamp AddTime with the
                // current time.
                if (_id == -1) {
                    items.setMediaId(media_id);
                    items.setMediaTitle(bundle.getString("MediaTitle"));
                    items.setContentModel(bundle.getString("ContentModel"));
                    items.setPosterUrl(bundle.getString("PosterUrl"));
                    items.setLogo(bundle.getString("LogoUrl"));
                    items.setContentUrl(bundle.getString("ContentUrl"));
                    items.setCurrentIndex(bundle.getInt("CurrentIndex"));
                    items.setExitStatus(bundle.getInt("ExitStatus"));
                    items.setStartPosition(bundle.getInt("StartPosition"));
                    items.setEpisode(bundle.getInt("TotalIndex"));
                    items.setAddTime(Utils.getCurrentSysTime());

                    Log.e("MoviePlay", "数据库记录数：" + itemUtils.getRecordCount());
                    // With exactly 50 rows, the first record is deleted before adding, so the
                    // count stays at 50; with 49 rows, the add brings it to 50.
                    if (itemUtils.getRecordCount() == 50) {
                        itemUtils.deleteFirstRecord();
                        itemUtils.add(items);
                        Log.e("MoviePlay", "满50条，删除最后一条记录后增加：" + items.toString());

                    } else {
                        itemUtils.add(items);
                        Log.e("MoviePlay", "不满50条，增加：" + items.toString());
                    }

                } else {

                    items.setMediaId(media_id);
                    items.setMediaTitle(bundle.getString("MediaTitle"));
                    items.setContentModel(bundle.getString("ContentModel"));
                    items.setPosterUrl(bundle.getString("PosterUrl"));
                    items.setLogo(bundle.getString("LogoUrl"));
                    items.setContentUrl(bundle.getString("ContentUrl"));
                    items.setCurrentIndex(bundle.getInt("CurrentIndex"));
                    items.setExitStatus(bundle.getInt("ExitStatus"));
                    items.setStartPosition(bundle.getInt("StartPosition"));
                    items.setEpisode(bundle.getInt("TotalIndex"));
                    items.setAddTime(Utils.getCurrentSysTime());

                    Log.e("MoviePlay", "修改：" + items.toString());

                    // An existing row is overwritten in place by its id, so each media id keeps a
                    // single history entry.
                    itemUtils.update(_id, items);
                }
            }
        }
    }

    /**
     * Fetches three JSON resources one after another, each with its own client: channels,
     * recommended items and the large top video. Each request fails on its own, so a failure
     * leaves only its field untouched while the other requests still run. The loading animation
     * runs from onPreExecute until onPostExecute.
     */
    private class AsyncDownloadConnectedEpg extends AsyncTask<Void, Void, Void> {
        private TopVideo topVideo;
        private ImageView im;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // anim_img must have an AnimationDrawable background, or this cast throws.
            im = (ImageView) findViewById(R.id.anim_img);
            im.setVisibility(View.VISIBLE);
            AnimationDrawable animationDrawable = (AnimationDrawable) im.getBackground();
            animationDrawable.start();
        }

        @Override
        protected Void doInBackground(Void... params) {

            // 获取外网节目列表
            HttpGet buttonHttpGet = null;
            String buttonUrl = "http://cord.tvxio.com/api/mobile/channels/";
            AndroidHttpClient buttonClient = null;
            try {
                buttonHttpGet = new HttpGet(buttonUrl);
                buttonClient = AndroidHttpClient.newInstance("VodGetAgent");
                HttpResponse response = buttonClient.execute(buttonHttpGet);
                // Only a 200 response with a body is parsed. Any other status leaves channels
                // unchanged without throwing, so the failure shows up later only as a null field.
                if (response.getStatusLine().getStatusCode() == HttpStatus.SC_OK
                        && response.getEntity() != null) {
                    String jsonStringResult = EntityUtils.toString(response.getEntity(), "UTF-8");
                    Media media = new Media();
                    channels = media.getChannels(jsonStringResult);
                }
            } catch (Exception e) {
                // On an exception the request is aborted to release its connection. The finally
                // block closes the client on both the success and failure paths, which
                // AndroidHttpClient requires.
                if (buttonHttpGet != null) {
                    buttonHttpGet.abort();
                }
                e.printStackTrace();
            } finally {
                if (buttonClient != null) {
                    buttonClient.close();
                }
            }

            // 获取海报列表
            HttpGet posterHttpGet = null;
            String posterUrl = "http://cord.tvxio.com/api/mobile/section/tvhome/";
            AndroidHttpClient posterClient = null;
            try {
                posterHttpGet = new HttpGet(posterUrl);
                posterClient = AndroidHttpClient.newInstance("VodGetAgent");
                HttpResponse response = posterClient.execute(posterHttpGet);
                if (response.getStatusLine().getStatusCode() == HttpStatus.SC_OK
                        && response.getEntity() != null) {
                    String jsonStringResult = EntityUtils.toString(response.getEntity(), "UTF-8");
                    // Parses the recommended-items response and keeps only its object array.
                    tvhomes = new Media().getTVHome(jsonStringResult).getObjects();
                }
            } catch (Exception e) {
                if (posterHttpGet != null) {
                    posterHttpGet.abort();
                }
                e.printStackTrace();
            } finally {
                if (posterClient != null) {
                    posterClient.close();
                }
            }

            // 获取推荐大图信息
            HttpGet topVideoHttpGet = null;
            String topVideoUrl = "http://cord.tvxio.com/api/topvideo/";
            AndroidHttpClient topVideoClient = null;
            try {
                topVideoHttpGet = new HttpGet(topVideoUrl);
                topVideoClient = AndroidHttpClient.newInstance("VodGetAgent");
                HttpResponse response = topVideoClient.execute(topVideoHttpGet);
                if (response.getStatusLine().getStatusCode() == HttpStatus.SC_OK
                        && response.getEntity() != null) {
                    String jsonStringResult = EntityUtils.toString(response.getEntity(), "UTF-8");
                    // Parses the top-video response. topVideo lives on this task instance, so a
                    // retry starts with it null again.
                    topVideo = new Media().getTopVideo(jsonStringResult);
                }
            } catch (Exception e) {
                if (topVideoHttpGet != null) {
                    topVideoHttpGet.abort();
                }
                e.printStackTrace();
            } finally {
                if (topVideoClient != null) {
                    topVideoClient.close();
                }
            }

            // No result is returned. The data reaches onPostExecute through the fields set above.
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);
            // Hides the loading animation before binding data, whatever the outcome of the three
            // requests.
            im.setVisibility(View.GONE);
            if (channels != null) {
                final int[] ids_button = { R.id.menu_layout_btn1, R.id.menu_layout_btn2,
                        R.id.menu_layout_btn3, R.id.menu_layout_btn4, R.id.menu_layout_btn5,
                        R.id.menu_layout_btn6, R.id.menu_layout_btn7, R.id.menu_layout_btn8,
                        R.id.menu_layout_btn9, R.id.menu_layout_btn12 };
                Button[] buttons = new Button[10];
                // With more than 12 channels, 10 buttons are used; otherwise channels.size() - 2.
                // The last used button takes its label from channels[size + 1] and opens the
                // history screen. The others show channels 0 to size - 2. Example: 8 channels give
                // size 6; buttons 0 to 4 show channels 0 to 4, and button 5 shows channel 7.
                int size = channels.size() > 12 ? 10 : channels.size() - 2;
                for (int i = 0; i < size; i++) {
                    buttons[i] = (Button) findViewById(ids_button[i]);
                    if (i < size - 1) {
                        buttons[i].setText(channels.get(i).getName());
                        final int count = size;
                        buttons[i].setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // Finds the clicked button by comparing view ids. The count - 1
                                // bound leaves out the history button.
                                for (int i = 0; i < count - 1; i++) {
                                    if (v.getId() == ids_button[i]) {
                                        openChannel(i);
                                    }
                                }
                            }
                        });
                    } else if (i == size - 1) {
                        buttons[i].setText(channels.get(i + 2).getName());
                        buttons[i].setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                Intent intent = new Intent(VodCategoryActivity.this,
                                        VodProgramHistoryActivity.class);
                                startActivity(intent);
                            }
                        });
                    }
                }

                // The two menu containers become visible only after channel buttons have been
                // filled.
                findViewById(R.id.first_classify_menuView1).setVisibility(View.VISIBLE);
                findViewById(R.id.first_classify_menuView2).setVisibility(View.VISIBLE);
            }
            if (topVideo != null) {
                ImageView recommend_big = (ImageView) findViewById(R.id.recommend_big);
                ImageDownloader.getInstance().download(topVideo.getImage_url(), recommend_big);
                // The channels check is repeated at click time because channels may still be null
                // or empty when topVideo loaded but the channel request failed.
                recommend_big.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // 推荐大图打开第一个频道的节目列表
                        if (channels != null && channels.size() > 0) {
                            Intent intent = new Intent(VodCategoryActivity.this,
                                    VodProgramListActivity.class);
                            intent.putExtra("but_id", channels.get(0).getChannel());
                            intent.putExtra("but_name", channels.get(0).getName());
                            startActivity(intent);
                        }
                    }
                });
            }
            if (tvhomes != null) {
                final int[] ids = { R.id.recommend_1_layout, R.id.recommend_2_layout,
                        R.id.recommend_3_layout, R.id.recommend_4_layout, R.id.recommend_5_layout };
                RecommendItem[] recommendItem = new RecommendItem[5];
                // Fills at most five tiles, fewer when tvhomes is shorter; tiles beyond that keep
                // their layout defaults.
                for (int i = 0; i < 5 && i < tvhomes.length; i++) {
                    recommendItem[i] = (RecommendItem) findViewById(ids[i]);
                    recommendItem[i].setText(tvhomes[i].getTitle());
                    ImageDownloader.getInstance().download(tvhomes[i].getAdlet_url(),
                            recommendItem[i].getRecommendImageView());
                    String bean_score_str = tvhomes[i].getBean_score();
                    // The score is skipped when absent or the literal "null". Otherwise it is cut
                    // to three characters, so "8.75" shows as "8.7", and it stays hidden when the
                    // result is "0.0".
                    if (bean_score_str != null && !"null".equalsIgnoreCase(bean_score_str)) {
                        if (bean_score_str.length() > 3) {
                            bean_score_str = bean_score_str.substring(0, 3);
                        }
                        if (!"0.0".equalsIgnoreCase(bean_score_str)) {
                            TextView bean_score = (TextView) recommendItem[i]
                                    .findViewById(R.id.bean_score);
                            bean_score.setVisibility(View.VISIBLE);
                            bean_score.setText(bean_score_str);
                        }

                    }
                    Expense expense = tvhomes[i].getExpense();
                    // A price tag with the yuan sign appears only when the item has an expense
                    // with a nonzero price.
                    if (expense != null && expense.getPrice() != 0) {
                        TextView price_tag = (TextView) recommendItem[i]
                                .findViewById(R.id.video_price);
                        price_tag.setVisibility(View.VISIBLE);
                        price_tag.setText("¥" + expense.getPrice());
                    }
                    recommendItem[i].setIndex(i);
                    // The loop variable cannot be captured by the anonymous listener, so a final
                    // copy carries the tile position to openRecommend.
                    final int index = i;
                    recommendItem[i].setOnClickListener(new View.OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            openRecommend(index);
                        }
                    });
                }

            }

            // 请求数据失败，弹出框提示
            if (channels == null || topVideo == null || tvhomes == null) {
                // Because fields are assigned only on success, a retry from this dialog keeps
                // earlier results. The dialog then appears again only while some field is still
                // null.
                showPromptDialog();
            }
        }
    }
}
