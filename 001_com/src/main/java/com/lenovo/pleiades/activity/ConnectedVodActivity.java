/*
 * Loads the videos related to one item and shows them in a grid. onCreate reads the item's pk,
 * binds RelatedAdapter to the grid and starts AsyncDownloadConnectedEpg, which fetches the list
 * off the main thread through VodProgramDetailActivity.doInBackground. The result is stored in
 * mediaContents on the main thread and the adapter is told to redraw. The grid, the click listener
 * and onFlingOut all index that one array. onDestroy cancels the task so that no result arrives
 * after the screen is gone.
 */
package com.lenovo.pleiades.activity;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.TextView;
import android.widget.Toast;

import com.lenovo.pleiades.entity.FlingItems;
import com.lenovo.pleiades.entity.MediaContent;
import com.lenovo.pleiades.meta.Constant;
import com.lenovo.pleiades.remotectrl.GalleryImageView;
import com.lenovo.pleiades.util.ConnectedGridView;
import com.lenovo.pleiades.util.IdeaToast;
import com.lenovo.pleiades.util.ImageDownloader;

/**
 * The "more" screen of the detail page: the videos related to the item of extra "pk", as a grid
 * of posters with titles. A tap opens the video's detail page; a poster flung up plays it on the
 * TV.
 */
public class ConnectedVodActivity extends EpgBaseActivity {

	/**
	 * The item whose related videos are listed; 0 when the intent has no "pk" extra, and it is
	 * still requested.
	 */
	private int pk;
	/**
	 * Stays null until the task delivers a result; only main-thread code reads or writes it,
	 * because onPostExecute runs on the main thread.
	 */
	private MediaContent[] mediaContents;
	private ConnectedGridView mGridView;
	private RelatedAdapter mAdapter;
	private AsyncTask<Integer, Void, MediaContent[]> mTask;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.fourth_classify);
		initialize(findViewById(R.id.fourth_layout));

		pk = getIntent().getIntExtra("pk", 0);
		mAdapter = new RelatedAdapter();
		mGridView = (ConnectedGridView) findViewById(R.id.grid_layout);
		mGridView.setAdapter(mAdapter);
		mGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Intent intent = new Intent(ConnectedVodActivity.this,
						VodProgramDetailActivity.class);
				// position is always within mediaContents, because the grid's item count is that
				// array's length and is 0 while the array is null.
				intent.putExtra("pk", mediaContents[position].getItem_pk());
				startActivity(intent);
			}
		});
		// The task is kept so that onDestroy can cancel it.
		mTask = new AsyncDownloadConnectedEpg().execute(pk);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (mTask != null) {
			// Once an AsyncTask is cancelled, onPostExecute is not called, so neither the adapter
			// update nor the error toast runs after the activity is destroyed.
			mTask.cancel(true);
		}
	}

	/**
	 * index is the grid position of the flung poster.
	 */
	@Override
	public void onFlingOut(int index) {
		// With no data yet or an index outside the array, nothing is set and the base onFlingOut
		// is not called.
		if (mediaContents != null && index >= 0 && index < mediaContents.length) {
			FlingItems flingItems = new FlingItems();
			flingItems.setMediaId(mediaContents[index].getItem_pk());
			// a series is flung as "subitem", like on the detail page
			if (mediaContents[index].getEpisode() > 0) {
				flingItems.setContentModel("subitem");
			} else {
				flingItems.setContentModel(mediaContents[index].getContent_model());
			}
			setFlingItems(flingItems);
			super.onFlingOut(index);
		}
	}

	private class AsyncDownloadConnectedEpg extends AsyncTask<Integer, Void, MediaContent[]> {

		@Override
		protected MediaContent[] doInBackground(Integer... params) {
			// For pk 42 the address is EPG_SERVER_ADDRESS + CONNECTED_VIDEO + "42/"; a null return
			// means the fetch failed.
			return VodProgramDetailActivity.doInBackground(Constant.EPG_SERVER_ADDRESS
					+ Constant.CONNECTED_VIDEO + params[0] + "/");
		}

		@Override
		protected void onPostExecute(MediaContent[] result) {
			super.onPostExecute(result);
			// On failure mediaContents keeps its old value, so the grid stays as it was and only
			// the network error toast is shown.
			if (result != null) {
				mediaContents = result;
				mAdapter.notifyDataSetChanged();
			} else {
				IdeaToast.show(getApplicationContext(),
						getResources().getString(R.string.network_link_error), Toast.LENGTH_SHORT);
			}
		}
	}

	private class RelatedAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return mediaContents == null ? 0 : mediaContents.length;
		}

		@Override
		public Object getItem(int position) {
			return mediaContents[position];
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View item = convertView;
			if (item == null) {
				item = getLayoutInflater().inflate(R.layout.second_classify_item, parent, false);
			}
			GalleryImageView iv = (GalleryImageView) item
					.findViewById(R.id.second_classify_item_image);
			TextView tv = (TextView) item.findViewById(R.id.second_classify_item_textView);
			// Stores the grid position so that a fling of this poster reports the index into
			// mediaContents.
			iv.setIndex(position);
			// A recycled convertView still shows the previous item's poster, so the default is set
			// before the new download starts.
			iv.setImageResource(R.drawable.poster_default);
			ImageDownloader.getInstance().download(mediaContents[position].getAdlet_url(), iv);
			tv.setText(mediaContents[position].getTitle());
			return item;
		}
	}
}
