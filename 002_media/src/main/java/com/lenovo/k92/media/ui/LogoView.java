/*
 * Downloads a logo image from an HTTP or HTTPS URL on a background task and shows it in a layout
 * found inside a MovieViewGroup. The constructor starts the download at once. showLogo reveals the
 * layout when a bitmap is ready; otherwise it records a pending show and restarts the download,
 * and onPostExecute honours that request if the parent view is visible. hideLogo and releaseLogo
 * work on the same shared fields. releaseLogo cancels any running task and recycles the bitmap,
 * after which showLogo does nothing because mBitmap is null and no new download starts.
 */
package com.lenovo.k92.media.ui;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.util.Log;
import android.view.View;
import android.webkit.URLUtil;
import android.widget.ImageView;

import com.lenovo.k92.media.R;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.SocketTimeoutException;
import java.net.URL;

public class LogoView {

    private final static String TAG = "LeLogoView";

    private Bitmap mBitmap = null;
    private ImageView mLogoView;
    private String mLogoUrl;
    private DownloadLogoTask mGetLogoTask = null;
    /**
     * Set by showLogo when no bitmap is ready and never cleared, so every later successful
     * download also reveals the logo while the parent is visible.
     */
    private boolean mIsShowAfterTask = false;
    /**
     * True only after a download returned a bitmap, and false after a failed or cancelled one.
     */
    private boolean mIsLogoAvaible = false;
    private View mLogoLayout;
    private MovieViewGroup mParentView;

    public LogoView(MovieViewGroup parent, String url) {

        mParentView = parent;
        mLogoLayout = mParentView.findViewById(R.id.tv_logo_parent);
        mLogoView = (ImageView) (mLogoLayout.findViewById(R.id.tv_logo_view));
        mLogoUrl = url;

        startDownloadLogo();
    }

    public void showLogo() {

        // For example, if the first download failed, this restarts it, and the layout is then
        // shown from onPostExecute rather than here.
        if (!mIsLogoAvaible) {
            mIsShowAfterTask = true;
            startDownloadLogo();
            return;
        }

        if (mBitmap != null && mLogoLayout != null) {
            mLogoLayout.requestLayout();
            mLogoLayout.setVisibility(View.VISIBLE);
        }
    }

    public void hideLogo() {

        // Nothing is hidden unless a bitmap was obtained, because the layout can only have been
        // made visible in that case.
        if (mIsLogoAvaible && mLogoLayout != null) {
            mLogoLayout.setVisibility(View.INVISIBLE);
        }
    }

    public void releaseLogo() {
        stopDownloadLogo();

        if (mBitmap != null) {
            mBitmap.recycle();
            mBitmap = null;
        }
    }

    private void startDownloadLogo() {
        // Only one task is active at a time. A pending or running task is left alone, and a new
        // one is built only when none exists or the last one finished, since an AsyncTask instance
        // can be executed only once.
        if (mGetLogoTask == null) {
            mGetLogoTask = new DownloadLogoTask();
            mGetLogoTask.execute(mLogoUrl);

        } else {
            if (mGetLogoTask.getStatus() == AsyncTask.Status.FINISHED) {
                mGetLogoTask = new DownloadLogoTask();
                mGetLogoTask.execute(mLogoUrl);
            }

        }

    }

    private void stopDownloadLogo() {
        // With cancel(true) the worker thread is interrupted and onCancelled runs instead of
        // onPostExecute, so a late result never reaches the view.
        if (mGetLogoTask != null && mGetLogoTask.getStatus() != AsyncTask.Status.FINISHED) {
            mGetLogoTask.cancel(true);
        }
    }

    private class DownloadLogoTask extends AsyncTask<String, Void, Bitmap> {
        @Override
        protected Bitmap doInBackground(String... urls) {
            String strUrl = urls[0];
            // Any string that is not an http or https URL yields no bitmap, without a network
            // call.
            if (!isAvailableUrl(strUrl)) {
                return null;
            }

            URL url = null;
            try {
                url = new URL(urls[0]);
            } catch (MalformedURLException mue) {
                Log.w(TAG, mue.toString());
                return null;
            } catch (Exception e) {
                Log.w(TAG, e.toString());
                return null;
            }

            HttpURLConnection conn = null;
            InputStream inputStream = null;
            Bitmap bitmap = null;
            try {
                conn = (HttpURLConnection) url.openConnection();
                conn.setDoInput(true);
                // Connect and read each give up after 5000 ms, ending in the
                // SocketTimeoutException branch.
                conn.setConnectTimeout(5000);
                conn.setReadTimeout(5000);
                conn.connect();

                // Any status other than 200 yields no bitmap. The error stream is kept only so the
                // finally block closes it.
                if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
                    inputStream = conn.getErrorStream();
                    return null;
                }

                inputStream = conn.getInputStream();
                try {
                    // Decoding failures, including OutOfMemoryError, leave bitmap null, so
                    // onPostExecute treats them as a failed download.
                    bitmap = BitmapFactory.decodeStream(inputStream);
                } catch (OutOfMemoryError oom) {
                    Log.w(TAG, oom.toString());
                } catch (Exception e) {
                    Log.w(TAG, e.toString());
                }

            } catch (SocketTimeoutException ste) {
                Log.w(TAG, ste.toString());
            } catch (IOException ioe) {
                Log.w(TAG, ioe.toString());
            } catch (Exception e) {
                Log.w(TAG, e.toString());
            } finally {
                conn.disconnect();

                if (inputStream != null) {
                    try {
                        inputStream.close();
                    } catch (IOException ioe) {
                        Log.w(TAG, ioe.toString());

                    } catch (Exception e) {
                        Log.w(TAG, e.toString());
                    }
                }
            }

            return bitmap;
        }

        @Override
        protected void onPostExecute(Bitmap result) {
            super.onPostExecute(result);
            if (result != null) {
                mIsLogoAvaible = true;
                mBitmap = result;
                if (mLogoView != null) {
                    mLogoView.setImageBitmap(mBitmap);
                    // The layout appears here only if showLogo asked for it earlier and the parent
                    // is currently visible.
                    if (mIsShowAfterTask && mParentView != null
                            && mParentView.getVisibility() == View.VISIBLE) {
                        if (mLogoLayout != null) {
                            mLogoLayout.requestLayout();
                            mLogoLayout.setVisibility(View.VISIBLE);
                        }
                    }

                }
            } else {
                mIsLogoAvaible = false;
            }
        }

        @Override
        protected void onCancelled(Bitmap result) {
            mIsLogoAvaible = false;
            // The cancelled result is recycled here because no field holds it.
            if (result != null) {
                result.recycle();
            }
        }

        private boolean isAvailableUrl(String url) {
            if (URLUtil.isHttpsUrl(url) || URLUtil.isHttpUrl(url)) {
                return true;
            } else {
                Log.w(TAG, "invalid url:" + url);
                return false;
            }
        }

    }

}
