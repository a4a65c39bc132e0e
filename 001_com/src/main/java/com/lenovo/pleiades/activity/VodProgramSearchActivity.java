/*
 * Searches the VOD catalogue for the current search text and shows the hits in a horizontal
 * gallery whose columns each hold three posters. On the first resume, initData clears seven maps
 * and starts DownloadDataAsyncTask for page 1. That task's onPostExecute fills the maps, shows the
 * result count and wires the gallery adapter and listeners. When the selection changes,
 * onGalleryScrollStop looks for unloaded indices near the selected column and hands them to
 * dataToMap, whose DownloadWebData tasks write into the same maps and refresh the adapter. Every
 * map is keyed by the result's global index (column * 3 + row); the adapter, the click handler and
 * onFlingOut all read these shared maps.
 */
package com.lenovo.pleiades.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.net.http.AndroidHttpClient;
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
import android.widget.Toast;

import com.lenovo.pleiades.entity.Expense;
import com.lenovo.pleiades.entity.FlingItems;
import com.lenovo.pleiades.entity.MediaContainer;
import com.lenovo.pleiades.entity.MediaContent;
import com.lenovo.pleiades.remotectrl.GalleryImageView;
import com.lenovo.pleiades.util.EpgGallery;
import com.lenovo.pleiades.util.ICallback;
import com.lenovo.pleiades.util.IdeaToast;
import com.lenovo.pleiades.util.ImageDownloader;
import com.lenovo.pleiades.util.Log;
import com.lenovo.pleiades.util.Media;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.util.EntityUtils;

public class VodProgramSearchActivity extends EpgBaseActivity{

	private static final String TAG = "VodProgramSearchActivity";
	/**
	 * Kept so that onDestroy, or a later initData, can cancel a first-page download that is still
	 * running.
	 */
	private AsyncTask<String, Void, MediaContainer> meAsyncTask;
	
    private EpgGallery mDataGallery;
    private MyGalleryAdapter mAdapter;
	/**
	 * Total hit count reported by the server, not the number loaded so far; the adapter sizes
	 * itself from it, and index size-1 being present means the last hit has been loaded.
	 */
	private int size;							//图片资源的数量
	private HorizontalScrollView hsv;
	
	private ImageView im;
	
	/**
	 * All these maps share one key space, the global result index, so the entries for one hit sit
	 * under the same key in each map; video_prices only has keys for hits that carried an Expense.
	 */
	private Map<Integer, String> video_bean_score;	//电影评分
	private Map<Integer, String> video_names;		//电影名字
	private Map<Integer, String> video_poster_urls; //图片URL 
	private Map<Integer, Integer> video_pks;		//视频的ID
	private Map<Integer, String> video_content_models;
	private Map<Integer, String> video_prices;		//电影的价格等
	private Map<Integer, Integer> video_episode;		//电视剧的集数  大于0表示是电视剧
	
	private LayoutInflater mInflater;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.search_layout);
		
		View mView = findViewById(R.id.search_layout);
		initialize(mView);
		hsv = (HorizontalScrollView) this.findViewById(R.id.horizontalScrollView1);
        hsv.setHorizontalScrollBarEnabled(false);
        
        im = (ImageView) this.findViewById(R.id.anim_img);
        
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		
		
		// The loading animation shows and the gallery stays hidden until initData, or the download
		// it starts, swaps them back.
		hsv.setVisibility(View.GONE);
		im.setVisibility(View.VISIBLE);
		if(!searchText.equals("")){
			actvSearch.setText(searchText);
		}
		
		initData();
	}
	
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		
		if(meAsyncTask != null)
		{
			meAsyncTask.cancel(true);
		}
	}
	
	private void initData() {
		// downLoadCount is set to 1 once the first request starts, so later resumes keep the
		// filled maps and only swap the views back; if searchText is null nothing is requested and
		// the next resume tries again.
		if(downLoadCount == 0){
			video_names = new HashMap<Integer, String>();
			video_poster_urls = new HashMap<Integer, String>();
			video_pks = new HashMap<Integer, Integer>();
			video_content_models = new HashMap<Integer, String>();
			video_prices = new HashMap<Integer, String>();
			video_episode = new HashMap<Integer, Integer>();
			video_bean_score = new HashMap<Integer, String>();
			mInflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);//数据初始化
			if(searchText != null)
			{
				// Any earlier first-page task is cancelled before a new one replaces it; spaces in
				// the query become %20 so it fits in the URL path, and the page argument is "1".
				if(meAsyncTask != null) meAsyncTask.cancel(true);
				//下载网络数据
				meAsyncTask = new DownloadDataAsyncTask().execute(searchText.replaceAll(" ", "%20"),String.valueOf(1));
				downLoadCount = 1;
			}
		}else{
			im.setVisibility(View.GONE);
			hsv.setVisibility(View.VISIBLE);
		}
		
	}
	
	private class DownloadDataAsyncTask extends AsyncTask<String, Void, MediaContainer>{
		
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// The ImageView's background must be an AnimationDrawable, or this cast throws;
			// starting it gives the spinner shown while the view is visible.
			AnimationDrawable animationDrawable = (AnimationDrawable) im.getBackground();
			animationDrawable.start();
			TextView result_count = (TextView) findViewById(R.id.search_count);
			result_count.setText(" ");
			
		}
		
		@Override
		protected MediaContainer doInBackground(String... strings) {
			// step 1. create a HttpGet
			HttpGet httpRequest = null;
			AndroidHttpClient httpclient = null;
			try {
				// The query and page number form the last two path segments, for example
				// search/abc/1/.
				String url = "http://cord.tvxio.com/api/mobile/search/" + strings[0] +"/" + strings[1] + "/";
								
				httpRequest = new HttpGet(url);
				// step 2. response
				httpclient = AndroidHttpClient.newInstance("VodGetAgent");
				final HttpResponse response = httpclient.execute(httpRequest);
				
				// step 3. process response
				String json = null;
				// Only a 200 response with a body is read; any other status leaves json null, so
				// the method returns null.
				if(response.getStatusLine().getStatusCode() == 200 && response.getEntity() != null)
				{
					HttpEntity httpEntity = response.getEntity();
					json = EntityUtils.toString(httpEntity,"UTF-8");
            		Log.i("info", "json串----------" + json);
				}
				
				
				if (!"".equals(json) && json != null) {
					return new Media().getSearchResult(json);
				}else{
					return null;
				}
			} catch (Exception e) {
				// On any failure the request is aborted and null is returned, which onPostExecute
				// reports as a "no data" toast.
				if(httpRequest !=null) httpRequest.abort();
				e.printStackTrace();
				return null;
			}finally{
				// The client is closed on every path, including the early returns inside the try
				// block.
				if(httpclient != null) httpclient.close();
			}
		}
		
		
		@Override
		protected void onPostExecute(MediaContainer result) {
			super.onPostExecute(result);
			im.setVisibility(View.GONE);
			hsv.setVisibility(View.VISIBLE);
			// The scroll is posted with a 200 ms delay rather than done at once, because the
			// scroll view was only just made visible.
			new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                	hsv.smoothScrollTo(1060, 0);
                }
            }, 200);
			if(result !=null){
				size = result.getCount();
				String search_count = getResources().getString(R.string.search_count);
				// Every "0" character in the resource text is replaced by the count; with size 25,
				// each 0 becomes 25.
				search_count = search_count.replace("0", String.valueOf(size));
				
				TextView result_count = (TextView) findViewById(R.id.search_count);
				result_count.setVisibility(View.VISIBLE);
				result_count.setText(search_count);
				
				MediaContent[] objects = result.getObjects();
				if(objects !=null){
					// The first page fills keys 0 to length-1; later pages fill higher keys
					// through DownloadWebData.
					for(int i=0; i<objects.length; i++){
						video_names.put(i, objects[i].getTitle());
						video_poster_urls.put(i, objects[i].getAdlet_url());
						video_pks.put(i, objects[i].getItem_pk());
						video_content_models.put(i, objects[i].getContent_model());
						video_episode.put(i, objects[i].getEpisode());
						video_bean_score.put(i, objects[i].getBean_score());
						//获取Vod数据  将其价格保存至表中
						Expense expense = objects[i].getExpense();
						if(expense !=null){
							// The price text is the mark_rem string followed by the price; hits
							// without an Expense get no entry, so no price tag is drawn for them.
							video_prices.put(i, getResources().getString(R.string.mark_rem) + expense.getPrice());
						}
					}
				}
				
				mDataGallery = (EpgGallery) findViewById(R.id.search_classify_list_gallery);
				mDataGallery.setCallbackDuringFling(false);
				mAdapter = new MyGalleryAdapter();
				mDataGallery.setAdapter(mAdapter);
				mDataGallery.setSpacing(35);
				mDataGallery.setOnItemClickListener(new AdapterView.OnItemClickListener() {

					@Override
					public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
						//选中图片的下标号
						int clickItem = (int) id + position*3;
						
						// A missing content model stays "", which falls through to the detail-page
						// branch.
						String content_model = "";
						if(video_content_models.containsKey(clickItem)) content_model = video_content_models.get(clickItem);
						// These four content models are not opened on the detail page; they need a
						// TV link first (either flag set) and then fetch the media detail for the
						// item's pk.
						if(content_model.equalsIgnoreCase("entertainment") || content_model.equalsIgnoreCase("sport") || content_model.equalsIgnoreCase("music") ||content_model.equalsIgnoreCase("variety")){
							//获取双屏检测结果
							if(!LeCtrlApplication.IsConnected && !LeCtrlApplication.IsCouldPlay){
								IdeaToast.show(VodProgramSearchActivity.this, getResources().getString(R.string.no_available_tv_link), Toast.LENGTH_LONG);
							}else{
								new AsyncDownloadMediaDetail(true).execute(video_pks.get(clickItem));
							}
						}else{
							// The detail page opens only for a known pk, so clicks on indices that
							// are not loaded yet do nothing.
							if(video_pks.containsKey(clickItem)){
								//跳转到详情页
								Intent intent = new Intent(VodProgramSearchActivity.this, VodProgramDetailActivity.class);
								intent.putExtra("pk", video_pks.get(clickItem));
								startActivity(intent);
							}
						}
					}
				});
				mDataGallery.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
					//选中项变化时加载数据
					@Override
					public void onItemSelected(AdapterView<?> parent, View view, final int position, long id) {
						// While the gallery is flinging, loading starts straight away for this
						// position; otherwise a scroll callback is registered again, and it loads
						// for whatever position it reports.
						if(mDataGallery.fling){
		        			//加载下一页的所有数据
		        			onGalleryScrollStop(position);
		        		}else{
		        			mDataGallery.setCallbackDuringScrolling(new ICallback() {
								
								@Override
								public void showCurrentSelectedItemPosition(int position) {
									onGalleryScrollStop(position);
								}
							});
		        		}
					}

					@Override
					public void onNothingSelected(AdapterView<?> parent) {

					}
				});
				
			}else{
				IdeaToast.show(getApplicationContext(), getResources().getString(R.string.vod_no_request_date), Toast.LENGTH_SHORT);
			}
		}
	}
	
	/**
	 * 滚动停止时加载当前位置附近尚未下载的数据
	 * @param position
	 */
	private void onGalleryScrollStop(int position) {
		// Scans 15 indices (five columns of three) from the first index of the selected column;
		// for position 4 that is indices 12 to 26.
		int flag = 0;
		for(int i=position*3; i< (position*3+15); i++){
			if(video_poster_urls.containsKey(i)){
				Log.e(TAG,"#########"+i);
			}else{
				// Nothing is fetched once the last hit (size-1) is in the map; otherwise only the
				// first missing index starts a fetch, and flag keeps later misses in the same
				// window from starting duplicate batches.
				if(!video_poster_urls.containsKey(size-1)){
					if(flag==0)	{
						dataToMap(i,currentPage(position*3, (position*3+15)));
						Log.i(TAG, "#########"+i);
					}
					flag ++;
				}
			}
		}
	}
	
	private class MyGalleryAdapter extends BaseAdapter {
		@Override
		public int getCount() {
			return getLastPosition(size);
		}

		@Override
		public Object getItem(int position) {
			// Items are read from the maps by index, so the adapter exposes no item objects, and
			// each item's id is just its column position.
			return null;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View item = convertView;
			if (item == null)
				item = mInflater.inflate(R.layout.gallery_item, parent, false);
			// Each gallery position is one column whose three child views show indices index,
			// index+1 and index+2.
			int index = position * 3;
			// The last column may be partly filled; only getLastColumnItemCount(size) children are
			// bound and the rest are hidden and disabled.
			if(position == getLastPosition(size)-1){
				for(int i=0;i<getLastColumnItemCount(size);i++){
					View sub = ((ViewGroup) item).getChildAt(i);
				
					sub.setEnabled(true);
					GalleryImageView iv = (GalleryImageView) sub.findViewById(R.id.second_classify_item_image);
					TextView tv = (TextView) sub.findViewById(R.id.second_classify_item_textView);
					//将图片的下标号保存
					iv.setIndex(index+i);
					
					// A hit that is not loaded yet shows the loading text and default poster, and
					// its child is disabled until a later notifyDataSetChanged rebinds it.
					if(!video_poster_urls.containsKey(index+i)){
						tv.setText(getResources().getString(R.string.loading_text));
						iv.setImageResource(R.drawable.poster_default);
						sub.setEnabled(false);
					}else{
						// The default poster is set before the download starts, so a recycled view
						// does not show the previous poster while the new one loads.
						iv.setImageResource(R.drawable.poster_default);
						tv.setText(video_names.get(index+i));
						ImageDownloader.getInstance().download(video_poster_urls.get(index + i), iv);
						
						// The score is skipped when it is absent, null or the literal text "null";
						// it is cut to three characters ("8.75" becomes "8.7"), and "0.0" is
						// treated as no score and left hidden.
						if(video_bean_score.containsKey(index+i) && video_bean_score.get(index+i) !=null && !"null".equalsIgnoreCase(video_bean_score.get(index+i))){
							String splitStr = video_bean_score.get(index+i);
							if(splitStr.length()>3)	splitStr = splitStr.substring(0, 3);
							if(!"0.0".equalsIgnoreCase(splitStr)){
								TextView bean_score = (TextView) sub.findViewById(R.id.bean_score);
								bean_score.setVisibility(View.VISIBLE);
								bean_score.setText(splitStr);
							}
						}
						
						//显示Vod点播的价格
						if(video_prices.containsKey(index + i)){
							TextView price_tag = (TextView) sub.findViewById(R.id.video_price);
							price_tag.setVisibility(View.VISIBLE);
							price_tag.setText(video_prices.get(index+i));
						}
					}
				}
				// Unused slots in the last column are removed from layout and cannot be clicked.
				for(int i=getLastColumnItemCount(size);i<3;i++){
					View sub = ((ViewGroup) item).getChildAt(i);
					sub.setEnabled(false);
					sub.setVisibility(View.GONE);
				}
			}else{
				// Full columns bind all three children by the same rules as the last column.
				for (int i = 0; i < 3; i++) {
					
					View sub = ((ViewGroup) item).getChildAt(i);
					
					sub.setEnabled(true);
					GalleryImageView iv = (GalleryImageView) sub.findViewById(R.id.second_classify_item_image);
					TextView tv = (TextView) sub.findViewById(R.id.second_classify_item_textView);
					//将图片的下标号保存
					iv.setIndex(index+i);
					
					if(!video_poster_urls.containsKey(index+i)){
						tv.setText(getResources().getString(R.string.loading_text));
						iv.setImageResource(R.drawable.poster_default);
						sub.setEnabled(false);
					}else{
						iv.setImageResource(R.drawable.poster_default);
						tv.setText(video_names.get(index+i));
						ImageDownloader.getInstance().download(video_poster_urls.get(index + i), iv);
						
						if(video_bean_score.containsKey(index+i) && video_bean_score.get(index+i) !=null && !"null".equalsIgnoreCase(video_bean_score.get(index+i))){
							String splitStr = video_bean_score.get(index+i);
							if(splitStr.length()>3)	splitStr = splitStr.substring(0, 3);
							if(!"0.0".equalsIgnoreCase(splitStr)){
								TextView bean_score = (TextView) sub.findViewById(R.id.bean_score);
								bean_score.setVisibility(View.VISIBLE);
								bean_score.setText(splitStr);
							}
						}
						
						//显示Vod点播的价格
						if(video_prices.containsKey(index + i)){
							TextView price_tag = (TextView) sub.findViewById(R.id.video_price);
							price_tag.setVisibility(View.VISIBLE);
							price_tag.setText(video_prices.get(index+i));
						}
					}
				}
			}
			
			return item;
		}
	}
	
	private void dataToMap(int start_position, List<Integer> page){
		int sizei = page.size();
		// Starts one DownloadWebData for each entry of page, passing that entry's list position
		// and using its value as the page number in the URL; nothing is requested while searchText
		// is null.
		for(int i=0; i<sizei; i++){
			if(searchText != null)
			{
				new DownloadWebData(i, start_position, page).execute(searchText.replaceAll(" ", "%20"),String.valueOf(page.get(i)));
			}
		}
	}
	
	private class DownloadWebData extends AsyncTask<String, Void, MediaContent[]>{

		/**
		 * pageIndex is the position in page, not the page number; together with start_position it
		 * decides which map keys the results fill.
		 */
		private int pageIndex,start_position;
		private List<Integer> page;
		
		public DownloadWebData(int pageIndex, int start_position, List<Integer> page) {
			this.pageIndex = pageIndex;
			this.start_position = start_position;
			this.page = page;
		}
		
		@Override
		protected MediaContent[] doInBackground(String... strings) {
				String url = "http://cord.tvxio.com/api/mobile/search/" + strings[0] +"/" + strings[1] + "/";
				//执行通讯操作
				return VodProgramListActivity.doInBackground(url);
		}
		
		@Override
		protected void onPostExecute(MediaContent[] objects) {
			super.onPostExecute(objects);
			if(objects !=null){
				int key = 0;
				int sizej = objects.length;
				for(int j=0; j<sizej; j++){
					// For the first list entry the key is j + (page - 1) * 100; page 3 with j = 5
					// gives key 205. For the second entry, keys start at getMin(start_position).
					if(pageIndex==0){
						key = j + (page.get(pageIndex)-1)*100;
					}else if(pageIndex==1){
						key = getMin(start_position)+j;
					}
					Log.e(TAG, "key----" + key);
					video_names.put(key, objects[j].getTitle());
					video_poster_urls.put(key, objects[j].getAdlet_url());
					video_pks.put(key, objects[j].getItem_pk());
					video_content_models.put(key, objects[j].getContent_model());
					video_episode.put(key, objects[j].getEpisode());
					video_bean_score.put(key, objects[j].getBean_score());
					
					//获取Vod数据  将其价格保存至表中
					Expense expense = objects[j].getExpense();
					if(expense !=null){
						video_prices.put(key, getResources().getString(R.string.mark_rem) + expense.getPrice());
					}
				}
				
				Log.e(TAG,"size=========" + video_poster_urls.size());
				// Rebinding the views replaces the loading placeholders of the indices just
				// filled.
				mAdapter.notifyDataSetChanged();
			}
		}
	}
	@Override
	public void onFlingOut(int index) {

		// A fling goes out only for an index whose pk and content model are both loaded.
		if(video_pks.containsKey(index) 
				&& video_content_models.containsKey(index)){
			FlingItems flingItems = new FlingItems();
			flingItems.setMediaId(video_pks.get(index));
			// An episode count above 0 marks a series, which is sent with content model "subitem"
			// instead of the item's own model.
			if(video_episode.get(index)>0){
				//电视剧
				flingItems.setContentModel("subitem");
			}else{
				flingItems.setContentModel(video_content_models.get(index));
			}
			// The fling items are stored before the base handler runs.
			setFlingItems(flingItems);
			super.onFlingOut(index);
		}
	}
}
