/*
 * Shows the detail screen for one content item. On creation or on a new intent, a
 * TvSynchroAsyncTask loads the content detail and its recommended VODs for the "contentID" extra
 * through EpgAgent on a background thread. onPostExecute then either builds the screen or shows an
 * error dialog that closes the activity. initTvSynchroDate copies up to six characters into
 * position-keyed maps that feed a grid and a character dialog. initRelatedDate copies the
 * recommended VODs into index-keyed maps that feed a gallery of three-item columns, the click
 * handler and onFlingOut. Those maps are only created after a successful load, so every reader of
 * them depends on that load finishing first.
 */
package com.lenovo.pleiades.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.TextView;

import com.lenovo.nebula2.pad.epg.agent.EpgAgent;
import com.lenovo.nebula2.pad.epg.agent.entry.Character;
import com.lenovo.nebula2.pad.epg.agent.entry.ContentDetail;
import com.lenovo.nebula2.pad.epg.agent.entry.Vod;
import com.lenovo.pleiades.dialog.LeChannelDialog;
import com.lenovo.pleiades.dialog.WaitPromptDialog;
import com.lenovo.pleiades.entity.FlingItems;
import com.lenovo.pleiades.remotectrl.GalleryImageView;
import com.lenovo.pleiades.remotectrl.RemoteController;
import com.lenovo.pleiades.util.EpgGallery;
import com.lenovo.pleiades.util.ImageDownloader;
import com.lenovo.pleiades.util.Log;

import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class IdeaChannelActivity extends EpgBaseActivity{
	private String TAG = "TvSynchroActivity";
	private TextView plotTextView;
	/**
	 * Keyed by grid position 0 to 5 and filled together with tv_synchro_names, so both maps always
	 * hold the same keys.
	 */
	private Map<Integer, String> tv_synchro_url;
	private Map<Integer, String> tv_synchro_names;
	private TextView titleTextView;
	private ContentDetail contentDetail;
	private List<Vod> vodList;
	private AsyncTask<String, Void, String> meAsyncTask;
	GridView gridView;
	private LayoutInflater mInflater;
	MyTvAdapter myTvAdapter;
	private HorizontalScrollView relatedHsv;
	private EpgGallery relatedGallery;
	
	/**
	 * The related_* maps are keyed by index in vodList, not by gallery column; column c holds
	 * indices 3c to 3c+2.
	 */
	private Map<Integer, String> related_thumb_urls;
    private Map<Integer,String> related_names;
    private Map<Integer, String> related_contentModel;
	private Map<Integer, Integer> related_pk;
	private int related_size;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.idea_channel);
		overridePendingTransition(R.anim.activity_enter, R.anim.activity_exit);
		mInflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View mView = findViewById(R.id.idea_channel_layout);
		initialize(mView);
		loadTvSynchroDate();
	}
	
	@Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // A reused instance may still have the controller hidden, so it is restored to the shared
        // pad state before the new content loads.
        if(mController != null) {
            mController.setPadState(RemoteController.padstate);
            mController.toggleController(true);
        }
        // Cancels any load still running so its onPostExecute cannot overwrite the screen with the
        // previous content's data.
        if(meAsyncTask!=null){
        	meAsyncTask.cancel(true);
        }
        String contentID = intent.getStringExtra("contentID");
        meAsyncTask = new TvSynchroAsyncTask().execute(contentID);
    }
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		if(meAsyncTask!=null){
        	meAsyncTask.cancel(true);
        }
	}
	
	/**
	 * Loads the content named in the launching intent; onNewIntent does the same for later
	 * intents.
	 */
	private void loadTvSynchroDate() {
		String contentID = getIntent().getStringExtra("contentID");
		meAsyncTask = new TvSynchroAsyncTask().execute(contentID);
	}
	
	class TvSynchroAsyncTask extends AsyncTask<String, Void, String>{
		private ImageView imageView;

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// The loading spinner is the AnimationDrawable background of anim_img, and
			// onPostExecute hides it whatever the result.
			imageView = (ImageView) findViewById(R.id.anim_img);
			AnimationDrawable animationDrawable = (AnimationDrawable)imageView.getBackground();
			animationDrawable.start();
		}
		
		@Override
		protected String doInBackground(String... params) {
			// Stays "NO" unless both the detail and the recommendation list come back non-null;
			// any exception from EpgAgent also leaves it "NO".
			String isLoadSuccessful = "NO";
			try {
				// Runs on the worker thread, so contentDetail and vodList are written here and
				// only read later in onPostExecute on the UI thread.
				EpgAgent.init(IdeaChannelActivity.this);
				contentDetail = EpgAgent.getContentDetail(params[0],"");
				Log.e(TAG, "type:::" + contentDetail.type);
				vodList = EpgAgent.getRecommendVods(params[0],contentDetail.type);
				if(contentDetail!= null && vodList != null){
					isLoadSuccessful = "YES";
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			return isLoadSuccessful;
		}
		
		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			imageView.setVisibility(View.GONE);
			// Only "YES" builds the screen; every other result shows a non-cancelable prompt whose
			// button dismisses it and finishes the activity.
			if(result != null && result.equals("YES")){
			    initTvSynchroDate();
			}else{
				final WaitPromptDialog promptDialog = new WaitPromptDialog(IdeaChannelActivity.this, R.style.tv_dialog);
				promptDialog.setContent(R.string.request_date_error);
				promptDialog.setUnderstand(R.string.dialog_3g_i_known);
				promptDialog.setCancelable(false);
				promptDialog.getUnderstand().setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						promptDialog.dismiss();
						IdeaChannelActivity.this.finish();
					}
				});
				promptDialog.show();
			}
		}
	}
	
	private void initRelatedEpgGallery() {	
		findViewById(R.id.related_layout).setVisibility(View.VISIBLE);
        relatedHsv = (HorizontalScrollView) findViewById(R.id.related_horizontalScrollView);
        relatedHsv.setHorizontalScrollBarEnabled(false);
        // The Handler is created on the UI thread, so the scroll runs there 200 ms later, moving
        // the strip 400 pixels to the right after layout.
        new Handler().postDelayed(new Runnable() {
		    @Override
		    public void run() {
		    	relatedHsv.smoothScrollBy(400, 0);
		    }
		}, 200);
	    
		relatedGallery = (EpgGallery) findViewById(R.id.related_list_gallery);		
		// 设置图片滚动时的回调方式
		relatedGallery.setCallbackDuringFling(false);
		relatedGallery.setAdapter(new MyrelatedGalleryAdapter());
		// 设置每个图片Item之间的间隔
		relatedGallery.setSpacing(35);

		relatedGallery.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {	
			    // The gallery passes the tapped row of the column (0 to 2) as the id.
			    int clickItem =  (int)id + position * 3;
			    Intent intent = new Intent(IdeaChannelActivity.this, VodProgramDetailActivity.class); 
			    intent.putExtra("pk", related_pk.get(clickItem));
                startActivity(intent);
			}
		});
		
		relatedGallery.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> parent, View view,
					int position, long id) {
				// 参数1显示的是哪一个Gallery里的图片,参数2是当前图片的View对象,参数3是当前图片的索引位置,参数4是图片Id,这里用不到
			}
			
			@Override
			public void onNothingSelected(AdapterView<?> parent) {			
			}
		});	  
	}

	/**
	 * Each gallery item is one column of three child slots, so the count comes from
	 * getLastPosition(related_size) rather than related_size itself.
	 */
	class MyrelatedGalleryAdapter extends BaseAdapter {
		@Override
		public int getCount() {
			return getLastPosition(related_size);
		}
		@Override
		public Object getItem(int position) {
			return position;
		}
		@Override
    	public long getItemId(int position) {
			return position;
    	}
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Reused column views are only re-bound, so every slot's enabled state, text and image
			// must be set again on each call.
			View view = convertView;
			if (view == null) {				
				view = mInflater.inflate(R.layout.gallery_item, parent, false);
			} 
			// The first vodList index shown in this column; slot i shows index + i.
			int index = position * 3;
			// Only the final column may be partly filled. getLastColumnItemCount gives how many of
			// its three slots to bind, and the remaining slots are disabled and hidden.
			if(position == getLastPosition(related_size) - 1){//到达最后一页
				for(int i = 0; i < getLastColumnItemCount(related_size); i++){
					View sub = ((ViewGroup) view).getChildAt(i);
					sub.setEnabled(true);
					GalleryImageView iv = (GalleryImageView) sub.findViewById(R.id.second_classify_item_image);
					TextView tv = (TextView) sub.findViewById(R.id.second_classify_item_textView);
					iv.setIndex(index + i);
                    // An index with no thumbnail entry shows loading text and the default poster,
                    // and its slot is disabled so it takes no input.
                    if(!related_thumb_urls.containsKey(index + i)) {
                    	tv.setText(getResources().getString(R.string.loading_text));
                    	iv.setImageResource(R.drawable.poster_default);
                    	sub.setEnabled(false);
                    } else if(related_thumb_urls.containsKey(index + i)){
                    	// The image is fetched through the shared ImageDownloader instance
                    	// straight into the slot's view, with the title set from the same index.
                    	ImageDownloader.getInstance().download(related_thumb_urls.get(index + i), iv);
                    	tv.setText(related_names.get(index + i));
                    }
				}
				for (int i = getLastColumnItemCount(related_size); i < 3; i++) {//如果不是3的整倍数的话,将后面的item就不显示了
					View sub = ((ViewGroup) view).getChildAt(i);
					sub.setEnabled(false);
					sub.setVisibility(View.GONE);
				}
			}
			else {
				// Full columns bind all three slots using the same rules as the last column.
				for (int i = 0; i < 3; i++) {
					View sub = ((ViewGroup) view).getChildAt(i);					
					sub.setEnabled(true);
					GalleryImageView iv = (GalleryImageView) sub.findViewById(R.id.second_classify_item_image);
					TextView tv = (TextView) sub.findViewById(R.id.second_classify_item_textView);
					iv.setIndex(index + i);
                    if(!related_thumb_urls.containsKey(index + i)) {
                    	tv.setText(getResources().getString(R.string.loading_text));
                    	iv.setImageResource(R.drawable.poster_default);
                    	sub.setEnabled(false);
                    } else if(related_thumb_urls.containsKey(index + i)) {
                    	ImageDownloader.getInstance().download(related_thumb_urls.get(index + i), iv);
                    	tv.setText(related_names.get(index + i));
                    }
				}
			}
			return view;
		}	
	}
	
	/**
	 * Must run on the UI thread after a successful load, because it touches views and reads
	 * contentDetail and vodList directly.
	 */
	public void initTvSynchroDate() {
		Iterator<Character> iterator = contentDetail.chars.iterator();
		Log.e(TAG, "______----------------" + contentDetail.chars.size());
		tv_synchro_url = new HashMap<Integer, String>();
		tv_synchro_names = new HashMap<Integer, String>();
		int count = 0;
		while (iterator.hasNext()) {
			Character character = iterator.next();
			Log.e(TAG, "    imgUrl:" + character.imgUrl);
			Log.e(TAG, "  name:" + character.name);
			// The check runs before the put, so characters 0 to 5 are stored and the loop stops
			// when the seventh would be added. Ten characters give six grid cells.
			if(count > 5){//最多显示6个
				break;
			}
			tv_synchro_url.put(count, character.imgUrl);
		    tv_synchro_names.put(count, character.name);
		    count++;
		}
		int photoCount = tv_synchro_url.size();
		Log.e("dsw", "photoCount:" + photoCount);
		// With at least one character, the layout with the picture grid is shown; with none, the
		// plain layout shows only the description.
		if (tv_synchro_url != null && tv_synchro_url.size() > 0 ) {
			findViewById(R.id.text_math_parent_layout).setVisibility(View.VISIBLE);
			findViewById(R.id.no_text_math_parent_layout).setVisibility(View.GONE);
			
			plotTextView = (TextView) findViewById(R.id.tv_synchro_plot_introduce_text);
			plotTextView.setText(contentDetail.desc);
			
			gridView = (GridView) findViewById(R.id.idea_channel_left_picture_gridview);
			myTvAdapter = new MyTvAdapter();
			gridView.setAdapter(myTvAdapter);
			
			gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
					// A tap opens the character dialog only when both name and image URL exist for
					// that position.
					if (tv_synchro_names.get(position) != null && tv_synchro_url.get(position) != null) {
						LeChannelDialog leDialog = new LeChannelDialog(IdeaChannelActivity.this,
								R.style.tv_dialog, tv_synchro_names.get(position),
								tv_synchro_url.get(position));
						leDialog.setCanceledOnTouchOutside(false);
						leDialog.setCancelable(true);
						leDialog.show();
					}

				}
			});
		} else {
			findViewById(R.id.text_math_parent_layout).setVisibility(View.GONE);
			findViewById(R.id.no_text_math_parent_layout).setVisibility(View.VISIBLE);
			TextView textView = (TextView) findViewById(R.id.no_tv_synchro_plot_introduce_text);
			textView.setText(contentDetail.desc);
		}
		
		// The related gallery is built only after its maps are filled, because its adapter reads
		// related_size and the related_* maps.
		if(vodList != null){
			initRelatedDate();
			initRelatedEpgGallery();
		}
		
		titleTextView = (TextView) findViewById(R.id.tv_synchro_title);
		titleTextView.setText(contentDetail.contentName);
		findViewById(R.id.tv_synchro_plot_layout).setVisibility(View.VISIBLE);
	}
	
	private void initRelatedDate() {
		// Indices 0 to related_size-1 get an entry in all four maps, so a key found in one is
		// present in the others.
		related_size = vodList.size();
		Log.e("dsw", "related_size:" + related_size);
		related_thumb_urls = new HashMap<Integer, String>();	
		related_names = new HashMap<Integer, String>();
		related_pk = new HashMap<Integer, Integer>();
		related_contentModel = new HashMap<Integer, String>();
		for(int i=0;i<related_size;i++){
			related_names.put(i,vodList.get(i).vodName);
			related_thumb_urls.put(i,vodList.get(i).thumbUrl);
			// vodCode is parsed as a decimal integer here, so a non-numeric code throws
			// NumberFormatException on the UI thread.
			related_pk.put(i, Integer.valueOf(vodList.get(i).vodCode));
			related_contentModel.put(i, vodList.get(i).vodModel);
		}
	}
	
	@Override
    public void onFlingOut(int index) {
        // Only a flung index that was loaded builds FlingItems, and those are set before the base
        // class handles the fling.
        if(related_pk.containsKey(index) && related_contentModel.containsKey(index)) {
            FlingItems flingItems = new FlingItems();
            flingItems.setMediaId(related_pk.get(index));
            flingItems.setContentModel(related_contentModel.get(index));
            setFlingItems(flingItems);
            super.onFlingOut(index);
        }
    }
	
	class MyTvAdapter extends BaseAdapter{
		@Override
		public int getCount() {
			// Names and URLs share keys, so this is the number of stored characters, from 0 to 6.
			return tv_synchro_names.size();
		}
		
		@Override
		public Object getItem(int position) {
			return position;
		}
		
		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			ViewHolder viewHolder = null;
			if (convertView == null) {
				// A new row gets a ViewHolder stored as its tag, so recycled rows skip the
				// findViewById lookups.
				convertView = mInflater.inflate(R.layout.idea_channel_left_item, null);
				viewHolder = new ViewHolder();
				viewHolder.imageView = (ImageView) convertView.findViewById(R.id.left_recommended_image);
				viewHolder.textView = (TextView) convertView.findViewById(R.id.left_recommended_text);
				convertView.setTag(viewHolder);
			}else{
				viewHolder = (ViewHolder) convertView.getTag();
			}

			Log.e(TAG, "tv_synchro_url======" + tv_synchro_url.get(position));
			// Position is both the grid index and the map key, matching the keys written in
			// initTvSynchroDate.
			ImageDownloader.getInstance().download(tv_synchro_url.get(position), viewHolder.imageView);
			viewHolder.textView.setText(tv_synchro_names.get(position));
			
			return convertView;
		}
		
	}
	
	class ViewHolder{
		ImageView imageView;
		TextView textView; 
	}
}
