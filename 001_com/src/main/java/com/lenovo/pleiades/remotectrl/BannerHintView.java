/*
 * A transparent banner layout that shows a connection hint and a short-lived playback hint, and
 * turns a fast downward swipe into an action chosen by the global TV state. In live-TV fullscreen,
 * it asks the connection helper for the current programme id behind a wait dialog, then opens the
 * channel screen for that id. In VOD fullscreen, it fetches the current playback metadata and runs
 * AsyncDownloadEpg, which downloads item details, may check payment, resolves a clip and fires a
 * player intent with the resume position and episode index. Each wait dialog is the state its
 * callbacks share: they act only while it is showing, so dismissing it stops any later result from
 * showing a toast or starting an activity.
 */
package com.lenovo.pleiades.remotectrl;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.net.http.AndroidHttpClient;
import android.os.AsyncTask;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.server.conntech.CommandConstant;
import com.android.server.conntech.VodMetaData;
import com.ismartv.api.AccessProxy;
import com.ismartv.bean.ClipInfo;
import com.lenovo.connTech.ConnTechCallback;
import com.lenovo.pleiades.activity.IdeaChannelActivity;
import com.lenovo.pleiades.activity.LeCtrlApplication;
import com.lenovo.pleiades.activity.R;
import com.lenovo.pleiades.dialog.WaitPromptDialog;
import com.lenovo.pleiades.entity.MediaDetails;
import com.lenovo.pleiades.meta.Constant;
import com.lenovo.pleiades.util.ConnTech;
import com.lenovo.pleiades.util.IdeaToast;
import com.lenovo.pleiades.util.Log;
import com.lenovo.pleiades.util.Media;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.util.EntityUtils;
import org.json.JSONObject;

public class BannerHintView extends RelativeLayout {
  private static final String TAG = "BannerHintView";

  /**
   * Both hints are looked up in onFinishInflate and stay null until inflation finishes, which is
   * why updateConnHint checks for null.
   */
  private TextView mConnectHint;
  private TextView mVodHint;

  public BannerHintView(Context context) {
    this(context, null);
  }

  public BannerHintView(Context context, AttributeSet attrs) {
    super(context, attrs);
    setBackgroundColor(Color.TRANSPARENT);
    // Field initializers, including mListener, run right after super(), so mListener is already
    // set here even though it is declared further down.
    mDetector = new GestureDetector(context, mListener);
  }

  @Override
  protected void onFinishInflate() {
    // The view ids come from the inflated layout. The VOD hint starts hidden and is shown only by
    // vodHintComing.
    mConnectHint = (TextView) findViewById(R.id.banner_connect_hint);
    mVodHint = (TextView) findViewById(R.id.banner_vod_hint);
    mVodHint.setVisibility(View.GONE);
  }

  private GestureDetector mDetector;

  @Override
  public boolean onTouchEvent(MotionEvent ev) {
    // Events go to the gesture detector first; the base class sees an event only when the detector
    // reports it unhandled.
    return mDetector.onTouchEvent(ev) ? true : super.onTouchEvent(ev);
  }

  /**
   * pull down notification bar to get the corresponding content to perform different operation
   * **/
  private GestureDetector.SimpleOnGestureListener mListener =
      new GestureDetector.SimpleOnGestureListener() {
        @Override
        public boolean onDown(MotionEvent ev) {
          // Returning true on down claims the gesture, so the later move and up events reach the
          // detector and a fling can be recognised.
          return true;
        }

        @Override
        public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
          // Only flings that are mostly vertical, downward (positive y velocity) and faster than
          // 500 pixels per second qualify. For example, vx=200, vy=800 passes, while vy=-800 or
          // vx=900, vy=600 is ignored.
          if ((Math.abs(velocityY) > Math.abs(velocityX)) && (velocityY > 500)) {
            if (LeCtrlApplication.TvState == CommandConstant.TvState.TV_STATE_TV_FULLSCREEN) {
              // The dialog is final so the callbacks can reach it. It cannot be cancelled with
              // back, so only its button dismisses it.
              final WaitPromptDialog mDialog =
                  new WaitPromptDialog(getContext(), R.style.tv_dialog);
              mDialog.setContent(R.string.please_wait);
              mDialog.setUnderstand(R.string.cancel);
              mDialog.setCancelable(false);
              mDialog.getUnderstand().setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                  mDialog.dismiss();

                }
              });
              mDialog.show();
              // The programme id arrives asynchronously. Each callback first checks that the
              // dialog is still showing, so a user who pressed cancel gets neither a toast nor a
              // new screen.
              ConnTech.getInstance(getContext()).getCurrentProgrammeId(
                  new ConnTechCallback.GetCurrentProgrammeIdCallback() {

                    @Override
                    public void onFail(int errorCode) {
                      if (mDialog != null) {
                        if (mDialog.isShowing()) {
                          mDialog.dismiss();
                          IdeaToast.show(BannerHintView.this.getContext(),
                              getResources().getString(R.string.lechannel_no_detail_msg), Toast.LENGTH_SHORT);
                        }
                      }
                    }

                    @Override
                    public void onSuccess(String mid) {
                      if (mDialog != null) {
                        if (mDialog.isShowing()) {
                          // A null or empty id becomes the sentinel "-1", which leads to the
                          // no-detail toast. For example, mid="" shows the toast, while mid="123"
                          // opens the channel activity with contentID "123".
                          String mediaId = "-1";
                          if ((mid != null) && !"".equals(mid)) {
                            mediaId = mid;
                          }
                          mDialog.dismiss();
                          if ("-1".equals(mediaId)) {
                            IdeaToast.show(BannerHintView.this.getContext(),
                                getResources().getString(R.string.lechannel_no_detail_msg), Toast.LENGTH_SHORT);
                          } else {
                            Intent intent =
                                new Intent(BannerHintView.this.getContext(),
                                    IdeaChannelActivity.class);
                            intent.putExtra("contentID", mediaId);
                            BannerHintView.this.getContext().startActivity(intent);
                          }
                        }
                      }
                    }
                  });
            } else if (LeCtrlApplication.TvState == CommandConstant.TvState.TV_STATE_VOD_FULLSCREEN) {
              // In VOD fullscreen the button both dismisses the dialog and cancels the download
              // task.
              final WaitPromptDialog mDialog =
                  new WaitPromptDialog(getContext(), R.style.tv_dialog);
              mDialog.setContent(R.string.please_wait);
              mDialog.setUnderstand(R.string.cancel_play);
              mDialog.setCancelable(false);
              mDialog.getUnderstand().setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View v) {
                  mDialog.dismiss();
                  // The task is attached only in onSuccess below. Cancelling before the metadata
                  // arrives finds null here and just dismisses the dialog.
                  AsyncTask<Void, Void, ClipInfo> asyncTask = mDialog.getASyncTask();
                  if (asyncTask != null)
                    asyncTask.cancel(true);
                }
              });
              mDialog.show();
              LeCtrlApplication app =
                  (LeCtrlApplication) getContext().getApplicationContext();
              app.getConnTech().vodGetCurrentMetaData(new ConnTechCallback.GetCurrentMetaData() {
                @Override
                public void onFail(int errorCode) {
                  // Failure only closes the dialog; no message is shown.
                  if (mDialog.isShowing()) {
                    mDialog.dismiss();
                  }
                }

                @Override
                public void onSuccess(VodMetaData mData) {
                  if (mDialog.isShowing()) {
                    // The task is started and stored on the dialog in one step so the cancel
                    // button can reach it. The play position is scaled by 1000, so a reported 90
                    // is passed on as 90000.
                    mDialog.setASyncTask(new AsyncDownloadEpg(mData.getContentModel(), mData
                        .getPlayPosition() * 1000, mData.getVodIndex(), mData.getVodId(), mDialog)
                        .execute());
                    Log.e(TAG, "MediaID == " + mData.getVodId());
                    Log.e(TAG, "ContentModel == " + mData.getContentModel());
                    Log.e(TAG, "StartPosition == " + mData.getPlayPosition());
                    Log.e(TAG, "CurrentIndex == " + mData.getVodIndex());
                  }
                }
              });
            } else {
              // In any other TV state, a toast appears only when connected; while disconnected the
              // fling is silently ignored.
              if (LeCtrlApplication.IsConnected) {
                IdeaToast.show(BannerHintView.this.getContext(),
                    getResources().getString(R.string.toast_no_playtv), Toast.LENGTH_SHORT);
              }
            }
          }
          // Every fling is reported as handled, including those that fail the direction or speed
          // test.
          return true;
        }

        @Override
        public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
          // Scrolls are consumed as well, so they do not reach the base class.
          return true;
        }

      };

  /**
   * Reads the static connection flag each time it is called, so callers must call it again after
   * the flag changes. It does nothing before inflation.
   */
  public void updateConnHint() {
    if (mConnectHint != null) {
      boolean isConnected = LeCtrlApplication.IsConnected;
      String hint =
          (String) getResources().getText(
              isConnected ? com.lenovo.pleiades.activity.R.string.connect_hint
                  : com.lenovo.pleiades.activity.R.string.disconnect_hint);
      mConnectHint.setText(hint);
    }
  }

  /**
   * Shows the VOD hint and hides it after 3000 ms. Each call posts its own hide runnable, and the
   * text shown is whatever the layout holds.
   */
  public void vodHintComing(String hint) {
    mVodHint.setVisibility(View.VISIBLE);
    postDelayed(new Runnable() {
      @Override
      public void run() {
        mVodHint.setVisibility(View.GONE);
      }
    }, 3000);
  }

  /**
   * Background job that resolves a playable clip for one media item and, on the UI thread,
   * launches the external player with it. The dialog passed in is the gate for showing any result.
   */
  private class AsyncDownloadEpg extends AsyncTask<Void, Void, ClipInfo> {
    private int mIndex;
    private int mStartPosition;
    private int mTotalIndex;
    private String mMediaTitle;
    private String mContentModel;
    private String mPosterUrl;
    private String mLogoUrl;
    private int mMediaId;
    /**
     * Set to 1 when the item has subitems (episodes) and 0 otherwise; doInBackground uses it to
     * choose which clip to resolve.
     */
    private int isSeriesDrama;
    private WaitPromptDialog mPromptDialog = null;

    public AsyncDownloadEpg(String model, int position, int index, int mediaId,
        WaitPromptDialog dialog) {
      // The index is 1-based, and values below 1 are clamped to 1. For example, index 0 or 1
      // selects subitems[0], and 3 selects subitems[2].
      mIndex = (index < 1) ? 1 : index;
      mContentModel = model;
      mStartPosition = position;
      mMediaId = mediaId;
      mPromptDialog = dialog;
    }

    /**
     * Posts the item id and access token as a form. It returns true only for an HTTP 200 with a
     * non-empty body whose first "objects" element has state "1". A non-200 status, a missing
     * field or any exception yields false.
     */
    private boolean checkIsPay(int item, String token) {
      AndroidHttpClient httpclient = null;
      HttpPost httppost = null;
      String json = null;
      try {
        httppost = new HttpPost(Constant.EPG_SERVER_ADDRESS + Constant.CHECKFREEURI);
        List<NameValuePair> nvps = new ArrayList<NameValuePair>();
        nvps.add(new BasicNameValuePair("item", item + ""));
        nvps.add(new BasicNameValuePair("access_token", token));
        httppost.setEntity(new UrlEncodedFormEntity(nvps, "UTF-8"));
        httpclient = AndroidHttpClient.newInstance("VodGetAgent");
        HttpResponse response = httpclient.execute(httppost);
        if (response.getStatusLine().getStatusCode() == 200) {
          HttpEntity httpEntity = response.getEntity();
          if (httpEntity != null) {
            json = EntityUtils.toString(httpEntity, "UTF-8");
            com.lenovo.pleiades.util.Log.i("info", "json\ufffd\ufffd----------" + json);
          }
        }
        if (!"".equals(json) && json != null) {
          // For an empty "objects" array, opt(0) gives null, so getString throws; the catch below
          // turns that into false.
          String state = ((JSONObject) new JSONObject(json).getJSONArray("objects").opt(0)).getString(
              "state");
          if ("1".equals(state)) {
            return true;
          }

        }
      } catch (Exception e) {
        if (httppost != null) {
          // Aborting the request releases its connection before the client is closed in finally.
          httppost.abort();
        }
        e.printStackTrace();
      } finally {
        if (httpclient != null) {
          httpclient.close();
        }
      }
      return false;
    }

    @Override
    protected ClipInfo doInBackground(Void... params) {
      AndroidHttpClient httpclient = null;
      HttpGet httpget = null;
      String json = null;
      try {
        httpget =
            new HttpGet(Constant.EPG_SERVER_ADDRESS + Constant.DETAIL_QUERY_URL + mMediaId + "/");
        httpclient = AndroidHttpClient.newInstance("VodGetAgent");
        HttpResponse response = httpclient.execute(httpget);
        if (response.getStatusLine().getStatusCode() == 200) {
          HttpEntity httpEntity = response.getEntity();
          if (httpEntity != null) {
            json = EntityUtils.toString(httpEntity, "UTF-8");
          }
        }

        if (!"".equals(json) && json != null) {

          Media media = new Media();
          MediaDetails data = media.getMediaDetail(json);
          if (data != null) {
            // An item without subitems counts as a single episode, so mTotalIndex becomes 1.
            if ((data.getSubitems() == null) || (data.getSubitems().length == 0)) {
              mTotalIndex = 1;
              isSeriesDrama = 0;
            } else {
              mTotalIndex = data.getSubitems().length;
              isSeriesDrama = 1;
            }
            mMediaTitle = data.getTitle();
            mPosterUrl = data.getAdlet_url();
            mLogoUrl = data.getLogo();
            if (isSeriesDrama == 1) {
              if (data.getSubitems() != null) {
                // An index past the last episode throws here. The broad catch then makes the
                // method return null, which shows the can't-play toast.
                String html = data.getSubitems()[mIndex - 1].getClip().getUrl();
                if ((html == null) || "null".equalsIgnoreCase(html)) {
                  IdeaToast.show(getContext(), "url is null,can't paly", Toast.LENGTH_SHORT);
                } else {
                  com.lenovo.pleiades.util.Log.i("AccessProxy", "getUrl():" + html);
                  // When expense is null, the item is treated as free and its URL goes straight to
                  // AccessProxy.parse.
                  if (data.getExpense() == null) {

                    return AccessProxy.parse(html, "", BannerHintView.this.getContext());
                  } else {
                    // Paid items play only when the server confirms purchase. Otherwise null leads
                    // to the can't-play toast.
                    if (checkIsPay(mMediaId, LeCtrlApplication.TvToken)) {
                      return AccessProxy.parse(html, "", BannerHintView.this
                          .getContext());
                    } else {
                      return null;
                    }
                  }
                }
              }
            } else {
              if (data.getClip() != null) {
                String html = data.getClip().getUrl();
                if ((html == null) || "null".equalsIgnoreCase(html)) {
                  IdeaToast.show(getContext(), "url is null,can't paly", Toast.LENGTH_SHORT);
                } else {
                  com.lenovo.pleiades.util.Log.i("AccessProxy", "getUrl():" + html);
                  if (data.getExpense() == null) {
                    return AccessProxy.parse(html, "", BannerHintView.this.getContext());
                  } else {
                    if (checkIsPay(mMediaId, LeCtrlApplication.TvToken)) {
                      return AccessProxy.parse(html, "", BannerHintView.this
                          .getContext());
                    } else {
                      return null;
                    }
                  }
                }
              }
            }
          }
        }
        // Reached on a non-200 status, an empty body, unparsed details, a missing clip or a
        // null-like URL.
        return null;
      } catch (Exception e) {
        if (httpget != null) {
          httpget.abort();
        }
        e.printStackTrace();
      } finally {
        // Runs on every path, including the early returns above, so the client is always closed.
        if (httpclient != null) {
          httpclient.close();
        }
      }

      return null;
    }

    @Override
    protected void onPostExecute(ClipInfo result) {
      super.onPostExecute(result);
      if (mPromptDialog != null) {
        if (mPromptDialog.isShowing()) {
          mPromptDialog.dismiss();
          if (result == null) {
            IdeaToast.show(getContext(), R.string.base_cannot_play, Toast.LENGTH_SHORT);
          } else {
            String playUrl = null;
            // Uses the first non-null quality in the order low, normal, medium, high, ultra. For
            // example, with low null and normal set, normal is used. If all are null, playUrl
            // stays null, and the intent is still sent with a null content URL.
            if (result.getLow() != null) {
              playUrl = result.getLow();
            } else {
              if (result.getNormal() != null) {
                playUrl = result.getNormal();
              } else {
                if (result.getMedium() != null) {
                  playUrl = result.getMedium();
                } else {
                  if (result.getHigh() != null) {
                    playUrl = result.getHigh();
                  } else {
                    if (result.getUltra() != null) {
                      playUrl = result.getUltra();
                    } else {
                      Log.e("MoviePlay", "playUrl is null");
                    }
                  }
                }
              }
            }
            com.lenovo.pleiades.util.Log.i(TAG, "MediaID-->" + mMediaId);
            com.lenovo.pleiades.util.Log.i(TAG, "playUrl-->" + playUrl);
            com.lenovo.pleiades.util.Log.i(TAG, "TotalIndex-->" + mTotalIndex);
            com.lenovo.pleiades.util.Log.i(TAG, "StartPosition-->" + mStartPosition);
            com.lenovo.pleiades.util.Log.i(TAG, "MediaTitle-->" + mMediaTitle);
            com.lenovo.pleiades.util.Log.i(TAG, "CurrentIndex-->" + mIndex);
            com.lenovo.pleiades.util.Log.i(TAG, "PosterUrl-->" + mPosterUrl);
            com.lenovo.pleiades.util.Log.i(TAG, "mLogoUrl-->" + mLogoUrl);
            com.lenovo.pleiades.util.Log.i(TAG, "ContentModel-->" + mContentModel);

            // The extras use the keys from Constant. The start position keeps its scaled value,
            // and the media id is sent as an int.
            Intent intent = new Intent("com.lenovo.tvtab.intent.action.start");
            intent.putExtra(Constant.INTENT_SOURCE, Constant.SOURCE_NAME);
            intent.putExtra(Constant.START_ANIMATION, 1);
            intent.putExtra(Constant.TOTAL_INDEX, mTotalIndex);
            intent.putExtra(Constant.START_POSITION, mStartPosition);
            intent.putExtra(Constant.MEDIA_TITLE, mMediaTitle);
            intent.putExtra(Constant.MEDIA_ID, mMediaId);
            intent.putExtra(Constant.CONTENT_MODEL, mContentModel);
            intent.putExtra(Constant.CONTENT_URL, playUrl);
            intent.putExtra(Constant.POSTER_URL, mPosterUrl);
            intent.putExtra(Constant.LOGO_URL, mLogoUrl);
            intent.putExtra(Constant.CURRENT_INDEX, mIndex);
            // startActivity throws when no activity handles this action, and that case is turned
            // into an error toast.
            try {
              getContext().startActivity(intent);
            } catch (Exception e) {
              IdeaToast.show(BannerHintView.this.getContext(),
                  getResources().getString(R.string.main_lack_and_mount_error), Toast.LENGTH_SHORT);
            }
          }
        }
      }
    }

  }
}
