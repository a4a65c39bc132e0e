/*
 * Shows a pop-up about a named item. The constructor starts a background Baike lookup by name.
 * When the lookup completes on the UI thread, the inflated layout either gets the abstract, an
 * image from the given URI and a link, or gets an error message. The layout is inflated during the
 * super constructor, so the views exist before the task can post its result. Dismissing the dialog
 * cancels a lookup that has not finished.
 */
package com.lenovo.pleiades.dialog;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.lenovo.nebula2.pad.epg.agent.EpgAgent;
import com.lenovo.nebula2.pad.epg.agent.entry.Baike;
import com.lenovo.pleiades.activity.R;
import com.lenovo.pleiades.util.IdeaToast;
import com.lenovo.pleiades.util.ImageDownloader;

public class LeChannelDialog extends BaseDialog {

    private String mName;
    private Button buttonReturn;
    private String mImageUri;
    private TvSynchroAsyncTaskBaike mAsyncTaskBaike;

    public LeChannelDialog(Context context, int theme, String name, String imageuri) {
        super(context, theme);
        this.mName = name;
        this.mImageUri = imageuri;
        // mName must be assigned before this line, because it is the only argument handed to the
        // lookup.
        mAsyncTaskBaike = new TvSynchroAsyncTaskBaike();
        mAsyncTaskBaike.execute(mName);
    }

    public LeChannelDialog(Context context, String name, String imageuri) {
        super(context);
        this.mName = name;
        this.mImageUri = imageuri;
        mAsyncTaskBaike = new TvSynchroAsyncTaskBaike();
        mAsyncTaskBaike.execute(mName);
    }

    @Override
    protected void initAnimDialog() {
        super.initAnimDialog();
        mAnimView = getLayoutInflater().inflate(R.layout.idea_control_dialog, null);
        setContentView(mAnimView);
    }

    /**
     * Called only with a non-null Baike. The return button gets its dismiss listener here, so it
     * is wired only after a successful lookup.
     */
    protected void initphotoBaike(Baike baike) {
        buttonReturn = (Button) findViewById(R.id.idea_control_dialog_return_button);
        buttonReturn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });

        findViewById(R.id.loading_info_dialog).setVisibility(View.INVISIBLE);
        findViewById(R.id.top_layout).setVisibility(View.VISIBLE);

        TextView dialogPlotTextView = (TextView) findViewById(R.id.tv_synchro_plot_introduce_text);
        dialogPlotTextView.setText(baike.abstractStr);

        ImageView iv = (ImageView) findViewById(R.id.person_plot);
        // The image comes from the URI passed to the constructor, not from the Baike result.
        ImageDownloader.getInstance().download(mImageUri, iv);

        TextView linkTextView = (TextView) findViewById(R.id.link_baike_text);
        linkTextView.setText(getContext().getResources().getString(R.string.baike_link));
        linkTextView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // A null url makes the tap do nothing. If starting the view intent throws, for
                // example when no activity can handle the URL, a toast is shown instead.
                try {
                    if (baike.url != null) {
                        Uri url = Uri.parse(baike.url);
                        Intent intent = new Intent(Intent.ACTION_VIEW, url);
                        getContext().startActivity(intent);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    IdeaToast.show(getContext(), getContext().getResources().getString(R.string.baike_link_no_browser), Toast.LENGTH_SHORT);
                }
            }
        });
    }

    @Override
    public void dismiss() {
        super.dismiss();
        // cancel(true) also keeps onPostExecute from running, so a late result does not touch the
        // views of a dismissed dialog.
        if (mAsyncTaskBaike.getStatus() != AsyncTask.Status.FINISHED) {
            mAsyncTaskBaike.cancel(true);
        }
    }

    class TvSynchroAsyncTaskBaike extends AsyncTask<String, Void, Baike> {
        public TvSynchroAsyncTaskBaike() {

        }

        @Override
        protected Baike doInBackground(String... info) {
            Baike baike = null;
            try {
                // Any exception from the lookup is swallowed here and yields null, which
                // onPostExecute reports as a network error.
                baike = EpgAgent.searchBaike(info[0]);
            } catch (Exception e) {
                e.printStackTrace();
            }

            return baike;
        }

        @Override
        protected void onPostExecute(Baike result) {
            super.onPostExecute(result);
            if(result != null) {
                initphotoBaike(result);
            } else {
                // A null result hides the loading view and shows the loading_info text set to the
                // network error string instead of the content.
                findViewById(R.id.loading_info_dialog).setVisibility(View.INVISIBLE);
                ((TextView) findViewById(R.id.loading_info)).setVisibility(View.VISIBLE);
                ((TextView) findViewById(R.id.loading_info)).setText(R.string.network_link_error);
            }
        }
    }
}
