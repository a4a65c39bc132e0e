/*
 * Loads a list of recommended video items in the background and shows them in a horizontal gallery
 * with three items per column. While the load runs, an animation plays. When it finishes, the list
 * is copied into maps keyed by list position. Those maps feed the gallery adapter, item clicks
 * that open VodProgramDetailActivity, and fling-out requests passed to the base activity. A null
 * result shows a dialog that closes the activity. A new intent cancels any running load and starts
 * a fresh one.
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
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.TextView;

import com.lenovo.nebula2.pad.epg.agent.EpgAgent;
import com.lenovo.nebula2.pad.epg.agent.entry.ContentDetail;
import com.lenovo.nebula2.pad.epg.agent.entry.Vod;
import com.lenovo.pleiades.dialog.WaitPromptDialog;
import com.lenovo.pleiades.entity.FlingItems;
import com.lenovo.pleiades.remotectrl.GalleryImageView;
import com.lenovo.pleiades.util.EpgGallery;
import com.lenovo.pleiades.util.ImageDownloader;
import com.lenovo.pleiades.util.Log;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class IdeaChannelNoDetailActivity extends EpgBaseActivity{
	/**
	 * Kept so that onNewIntent and onDestroy can cancel the load that is still running.
	 */
	private AsyncTask<String, Void, List<Vod>> meAsyncTask;
	private HorizontalScrollView relatedHsv;
	private EpgGallery relatedGallery;
	/**
	 * Number of loaded items; every map below is keyed by list position 0 to related_size-1.
	 */
	private int related_size;
	private Map<Integer, String> related_names;	
	private LayoutInflater mInflater;
	private List<Vod> vodList;
	private Map<Integer, String> related_thumb_urls;
	/**
	 * Each item's vodCode parsed as an Integer; sent as the "pk" extra on click and as the media
	 * id on fling.
	 */
	private Map<Integer, Integer> video_pks;
	private Map<Integer, String> video_content_models;
	private String TAG="TvSynchroActivity";
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.idea_channel_no_detail);
		overridePendingTransition(R.anim.activity_enter, R.anim.activity_exit);
		View mView =findViewById(R.id.idea_channel_no_detail);
		mInflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		initialize(mView);
		// The result arrives on the UI thread in TvSynchroAsyncTask.onPostExecute, which builds
		// the gallery.
		loadTvSynchroDate();
	}
	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// Cancelling first means a stale result cannot build the gallery, because a cancelled
		// AsyncTask calls onCancelled instead of onPostExecute.
		if(meAsyncTask!=null){
			meAsyncTask.cancel(true);
		}
		loadTvSynchroDate();
	}
	@Override
	protected void onDestroy() {
		super.onDestroy();
		if(meAsyncTask!=null){
			meAsyncTask.cancel(true);
		}
	}
	private void loadTvSynchroDate(){
		// "-1" reaches doInBackground as params[0], the first argument of getRecommendVods.
		meAsyncTask= new TvSynchroAsyncTask().execute("-1"); 
	}
	//绑定相关节目横向菜单
	private void initRelatedEpgGallery(){
		findViewById(R.id.related_layout).setVisibility(View.VISIBLE);
		relatedHsv = (HorizontalScrollView)findViewById(R.id.related_horizontalScrollView);
		relatedHsv.setHorizontalScrollBarEnabled(false);
		Handler handler = new Handler();
		// Scrolls the strip 1000 pixels to the right, once.
		Runnable runnable = new Runnable() {
			@Override
			public void run() {
				relatedHsv.smoothScrollBy(1000, 0);
			}
		};
		handler.postDelayed(runnable, 200);//200毫秒后开始执行，不循环

		relatedGallery = (EpgGallery)findViewById(R.id.related_list_gallery);
		relatedGallery.setCallbackDuringFling(false);
		relatedGallery.setAdapter(new MyrelatedGalleryAdapter());	
		relatedGallery.setSpacing(35);//设置间隔35
		relatedGallery.setOnItemClickListener(new AdapterView.OnItemClickListener() {  
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				int clickItem=(int) id+position*3;
				Intent intent2detail = new Intent(IdeaChannelNoDetailActivity.this,VodProgramDetailActivity.class);
	    		intent2detail.putExtra("pk", video_pks.get(clickItem));
	    		startActivity(intent2detail);
			}  
		});
		relatedGallery.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			public void onItemSelected(AdapterView<?> parent, View view, int position,
					long id) {	
			}
			public void onNothingSelected(AdapterView<?> parent) {
			}
		});

	}
	/**
	 * Integer.valueOf throws NumberFormatException if a vodCode is not a decimal number, so the
	 * maps are only partly filled in that case.
	 */
	private void initRelatedDate(){
		related_size =vodList.size();
		Log.e("dsw", "related_size:"+related_size);
		related_thumb_urls = new HashMap<Integer, String>();
		related_names= new HashMap<Integer, String>();
		video_pks=new HashMap<Integer, Integer>();
		video_content_models=new HashMap<Integer, String>();
		for(int i =0;i<related_size;i++){
			related_names.put(i, vodList.get(i).vodName);
			related_thumb_urls.put(i, vodList.get(i).thumbUrl);	
			video_pks.put(i,Integer.valueOf(vodList.get(i).vodCode));
			video_content_models.put(i,vodList.get(i).vodModel);
		}		
	} 
	/**
	 * Called from onPostExecute; does nothing until a list has been loaded.
	 */
	public void initRelatedVideoDate(){
		if(vodList!=null){
			initRelatedDate();
			initRelatedEpgGallery();
		}
	}
	@Override
	public void onFlingOut(int index) {
		// A fling for an index with no pk or no content model is ignored, and the base class is
		// not called.
		if (video_pks.containsKey(index) && video_content_models.containsKey(index)) {
			FlingItems flingItems = new FlingItems();
			flingItems.setMediaId(video_pks.get(index));
			flingItems.setContentModel(video_content_models.get(index));
			setFlingItems(flingItems);
			super.onFlingOut(index);
		}
	}

	//相关gallery适配器
	class MyrelatedGalleryAdapter extends BaseAdapter {
		public int getCount() {
			return getLastPosition(related_size);
		}
		@SuppressWarnings("deprecation")
		public Object getItem(int position) {
			return position;
		}
		public long getItemId(int position) {
			return position;
		}
		public View getView(int position, View convertView, ViewGroup parent) {
			View view = null;
			if (convertView == null) {
				view = mInflater.inflate(R.layout.gallery_item, parent, false);
			} else {
				view = convertView;
			}
			// First item index in this column: position 2 covers items 6, 7 and 8.
			int index=position * 3;
			// The last column can be partly filled. Only getLastColumnItemCount(related_size)
			// children are bound here; the rest are hidden below.
			if(position == getLastPosition(related_size)-1){
				for (int i = 0; i < getLastColumnItemCount(related_size); i++) {
					View sub = ((ViewGroup) view).getChildAt(i);
					sub.setEnabled(true);
					GalleryImageView iv = (GalleryImageView) sub.findViewById(R.id.second_classify_item_image);
					TextView tv = (TextView) sub.findViewById(R.id.second_classify_item_textView);
					/**set imageView index*/
					iv.setIndex(index + i);
					// An index with no thumbnail URL shows loading text and the default poster. It
					// is disabled so it cannot be pressed.
					if(!related_thumb_urls.containsKey(index + i)){
						tv.setText(getResources().getString(R.string.loading_text));
						iv.setImageResource(R.drawable.poster_default);
						sub.setEnabled(false);
					}else{
						ImageDownloader.getInstance().download(related_thumb_urls.get(index + i),iv);
						tv.setText(related_names.get(index + i));
					}
				}
				for (int i = getLastColumnItemCount(related_size); i < 3; i++) {
					View sub = ((ViewGroup) view).getChildAt(i);
					sub.setEnabled(false);
					sub.setVisibility(View.GONE);
				}
			}else{
				for (int i = 0; i < 3; i++) {
					View sub = ((ViewGroup) view).getChildAt(i);
					/**set true or press on it*/
					sub.setEnabled(true);
					GalleryImageView iv = (GalleryImageView) sub.findViewById(R.id.second_classify_item_image);
					TextView tv = (TextView) sub.findViewById(R.id.second_classify_item_textView);
					/**set imageView index*/
					iv.setIndex(index + i);
					if(!related_thumb_urls.containsKey(index + i)){
						tv.setText(getResources().getString(R.string.loading_text));
						iv.setImageResource(R.drawable.poster_default);
						sub.setEnabled(false);
					}else{
						ImageDownloader.getInstance().download(related_thumb_urls.get(index + i),iv);
						tv.setText(related_names.get(index + i));
					}
				}
			}
			return view;
		}
	}
	@SuppressWarnings("deprecation")
	class TvSynchroAsyncTask extends AsyncTask<String, Void, List<Vod>>{
		private ImageView imageView;
		@Override
		protected void onPreExecute() {
			super.onPreExecute();										
			imageView = (ImageView) findViewById(R.id.anim_img);
			// The cast requires the background of anim_img to be an AnimationDrawable, otherwise
			// ClassCastException.
			AnimationDrawable animationDrawable  = (AnimationDrawable) imageView.getBackground();
			animationDrawable.start();
		}

		@Override
		protected List<Vod>doInBackground(String... params) {
			try {
				// Any exception is printed and swallowed. vodList then keeps whatever it already
				// held, which is null before the first successful load.
				EpgAgent.initIp(IdeaChannelNoDetailActivity.this);
				vodList = EpgAgent.getRecommendVods(params[0],ContentDetail.Type.Other);
			} catch (Exception e) {
				e.printStackTrace();
			}
			return vodList;
		}

		@Override
		protected void onPostExecute(List<Vod> result) {
			super.onPostExecute(result);
			// The animation is hidden whether or not data came back.
			imageView.setVisibility(View.GONE);
			com.lenovo.pleiades.util.Log.e(TAG,"########++++++++++++++---------------------result:::::::"+result);

			if(result!=null){			
				IdeaChannelNoDetailActivity.this.initRelatedVideoDate();	
			}else{
				// The dialog cannot be cancelled, so its button, which also finishes the activity,
				// is the only way out.
				final WaitPromptDialog promptDialog = new WaitPromptDialog(IdeaChannelNoDetailActivity.this,R.style.tv_dialog);
				promptDialog.setContent(R.string.request_date_error);
				promptDialog.setUnderstand(R.string.dialog_3g_i_known);
				promptDialog.setCancelable(false);
				promptDialog.getUnderstand().setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						promptDialog.dismiss();
						IdeaChannelNoDetailActivity.this.finish();
					}
				});
				promptDialog.show();
			}				
		}
	}
}
