/*
 * Shows a two-level program browser: a row of section tags loaded once from the sections endpoint,
 * and a gallery of three-item columns whose items are fetched page by page from each section's
 * endpoint as the user scrolls or taps a tag. Every loaded item goes into parallel Integer-keyed
 * maps (title, poster URL, pk, content model, price, episode, bean score) under one shared key,
 * and gallery column p displays keys (p-1)*3 to (p-1)*3+2. Scroll stops and tag clicks check which
 * of the next fifteen keys are missing and start AsyncTasks that fill the maps in onPostExecute on
 * the UI thread. Those tasks then either refresh the gallery adapter or chain a fetch of the
 * following section's first page. Item clicks open a detail screen or request media detail for
 * TV-type content, and a fling-out passes the item's pk and model to the base class.
 */
package com.lenovo.pleiades.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.net.http.AndroidHttpClient;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.lenovo.pleiades.adapter.EpgListAdapter;
import com.lenovo.pleiades.dialog.WaitPromptDialog;
import com.lenovo.pleiades.entity.Expense;
import com.lenovo.pleiades.entity.FlingItems;
import com.lenovo.pleiades.entity.MediaContainer;
import com.lenovo.pleiades.entity.MediaContent;
import com.lenovo.pleiades.entity.Section;
import com.lenovo.pleiades.remotectrl.GalleryImageView;
import com.lenovo.pleiades.util.EpgGallery;
import com.lenovo.pleiades.util.EpgHorizontalScrollView;
import com.lenovo.pleiades.util.EpgLinkageController;
import com.lenovo.pleiades.util.ICallback;
import com.lenovo.pleiades.util.IdeaToast;
import com.lenovo.pleiades.util.ImageDownloader;
import com.lenovo.pleiades.util.Log;
import com.lenovo.pleiades.util.Media;
import com.lenovo.pleiades.util.ZCHorizontalScrollView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.util.EntityUtils;
import org.json.JSONObject;
import org.json.JSONTokener;

/**
 * Relies on members of EpgBaseActivity that are used here but not defined here: initialize,
 * isBigResolution, currentPage, getMin, setFlingItems, onFlingOut and the AsyncDownloadMediaDetail
 * task.
 */
public class VodProgramListActivity extends EpgBaseActivity {

	private EpgGallery mGallery;
	private GridView mCatagory;

	private EpgAdapter mAdapter;
	private CategoryAdapter mCatagoryAdapter;
	/**
	 * Holds whatever click listener the category grid had before the wrapper below replaces it, so
	 * the wrapper can still call it first.
	 */
	private AdapterView.OnItemClickListener mOldCategoryListener;

	/**
	 * Section slug to the number of cells filled in that section's last gallery column, always 1
	 * to 3; filled by initLastColumnItemCount and read by EpgAdapter.getView.
	 */
	private Map<String, Integer> recycleCount;
	/**
	 * mSlugs, tag_titles and counts_section_video are parallel: index i describes the same
	 * section, and only sections with a non-zero count are added.
	 */
	private List<String> mSlugs =new ArrayList<String>();
	private List<String> tag_titles =new ArrayList<String>();
	private List<Integer> counts_section_video =new ArrayList<Integer>();
	/**
	 * Last key written by a page-0 scroll-stop task; a later page-1 task continues its keys from
	 * key1+1, so the value carries across tasks.
	 */
	private int key1;
	/**
	 * item_count maps slug to item count, while first_positions and last_positions map slug to
	 * gallery positions copied from the adapter's categories; all are keyed by slug.
	 */
	private Map<String,Integer> item_count=new HashMap<String, Integer>();
	private Map<String,Integer> first_positions=new HashMap<String, Integer>();
	private Map<String,Integer> last_positions=new HashMap<String, Integer>();
	
	private EpgHorizontalScrollView hsv;
	private ZCHorizontalScrollView horizontal_view;
	/**
	 * Slug of the section being loaded; getNextId and the scroll-stop tasks read it, and both
	 * onGalleryScrollStop and onTagClicked change it.
	 */
	private String current_id;
	/**
	 * Gallery position last selected, whether by scrolling or by a tag click; tasks compare it
	 * with a section's first position when their results arrive.
	 */
	private int current_selected_item;
	/**
	 * First holds the raw section count, then is reset to the number of kept sections; every loop
	 * over mSlugs is bounded by it.
	 */
	private int t_count;
	/**
	 * Only the initial section-list task is kept, so that onDestroy can cancel it.
	 */
	private AsyncTask<String, Void, List<Section>> meAsyncTask;
	
	/**
	 * The video_* maps share one key space: a section's items start at key
	 * first_positions.get(slug)*3, one key per item.
	 */
	private Map<Integer,String> video_poster_urls;
	private Map<Integer,String> video_names;
	private Map<Integer,Integer> video_pks;
	private Map<Integer,String> video_content_models;
	/**
	 * Each value is the mark_rem string resource followed by the price number.
	 */
	private Map<Integer,String> video_prices;
	private Map<Integer,Integer> video_episode;
	private Map<Integer,String> video_bean_score;
	
	private TextView media_title;
	private static final String TAG = "VodProgramListActivity";
	
	/* Last column item count. */
	private void initLastColumnItemCount()
	{
 		// Worked example: 7 items gives 7%3 = 1 cell in the last column, and 9 items gives 0,
 		// which maps to 3 so that a full final column is not treated as empty.
 		recycleCount = new HashMap<String, Integer>();
 		for(int i=0;i<t_count;i++)
 		{
 		    int count = counts_section_video.get(i)%3;
			recycleCount.put(mSlugs.get(i), count == 0 ? 3 : count);
 		}
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
	    
		// The layout must be set before initialize and initEpgGallery look up views by id.
		super.onCreate(savedInstanceState);
		setContentView(R.layout.second_classify);
		
		View mView = findViewById(R.id.second_layout);
		initialize(mView);
		initEpgGallery();
		// download Epg data json format.
		meAsyncTask = new AsyncDownloadEpg().execute(new String[]{getIntent().getExtras().getString("but_id")});
	}

    @Override
	protected void onDestroy() {
		super.onDestroy();
		// cancel(true) interrupts the section-list download if it is still running, so its
		// onPostExecute does not run on the destroyed activity.
		if(meAsyncTask != null)
			meAsyncTask.cancel(true);
	}

    /**
     * Initialize EPG menu & gallery view.
     */
	private void initEpgGallery() 
	{
		// The maps are created empty here and filled only by the download tasks' onPostExecute, so
		// every reader must first check containsKey.
		video_poster_urls = new HashMap<Integer, String>();
		video_names = new HashMap<Integer, String>();
		video_pks = new HashMap<Integer, Integer>();
		video_content_models = new HashMap<Integer, String>();
		video_prices = new HashMap<Integer, String>();
		video_episode = new HashMap<Integer, Integer>();
		video_bean_score = new HashMap<Integer, String>();
		
		hsv = (EpgHorizontalScrollView) findViewById(R.id.horizontalScrollView1);
		hsv.setHorizontalScrollBarEnabled(false);
		mCatagory = (GridView) findViewById(R.id.second_categoryMenu);
		mCatagoryAdapter = new CategoryAdapter(this, R.layout.second_classify_gallery_item,R.id.second_classify_gallery_item_textView);
		mCatagory.setAdapter(mCatagoryAdapter);
		// Returning false leaves the touch unconsumed, so the grid still scrolls and receives item
		// clicks as usual.
		mCatagory.setOnTouchListener(new View.OnTouchListener() {
			
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				return false;
			}
		});
		horizontal_view = (ZCHorizontalScrollView) findViewById(R.id.second_scrollView);
		horizontal_view.setHorizontalScrollBarEnabled(false);
		
		media_title = (TextView) findViewById(R.id.movie_title);
		// The header title comes from the "but_name" extra of the starting intent.
		media_title.setText(getIntent().getExtras().getString("but_name"));
		
	}
	
	
	/**
	 * Fetches one page of a section after the gallery stops scrolling and writes its items into
	 * the maps; pageIndex selects which entry of page to request and also decides how the result
	 * keys are computed.
	 */
	private class DownloadWebDataWhenGalleryScrollStoped extends AsyncTask<Void, Void, MediaContent[]>
	{
		private int start_position;
		private List<Integer> page;
		private int pageIndex;
		// the tag the scroll stopped in: the screen's current_id moves on while this task waits
		private String current_id=VodProgramListActivity.this.current_id;
		
		public DownloadWebDataWhenGalleryScrollStoped(int start_position, int pageIndex, List<Integer> page)
		{
			this.start_position=start_position;
			this.pageIndex=pageIndex;
			this.page=page;
		}
		@Override
		protected MediaContent[] doInBackground(Void... params) {
			// Builds the URL as section/<slug>/<page number>/ using the page number at pageIndex;
			// the shared static helper returns null on any failure.
			return VodProgramListActivity.doInBackground("http://vod-api.example/api/mobile/section/"+current_id+"/"+String.valueOf(page.get(pageIndex))+"/");
		}
		
		@Override
		protected void onPostExecute(MediaContent[] objects) {
			super.onPostExecute(objects);
			// A failed request yields null, so nothing is stored and no refresh or chained fetch
			// happens.
			if(objects!=null)
			{			
				int sizej=objects.length;
				
				for(int j=0;j<sizej;j++)
				{												
					// When the selected column is still the section's first position, items are
					// keyed straight from it: column 4 gives keys 12, 13, 14 and so on, whatever
					// the page index.
					if(current_selected_item==first_positions.get(current_id))
					{
						
						key1=current_selected_item*3+j;
						Log.e(TAG,"+--+key:"+key1);
						video_names.put(key1,objects[j].getTitle());
						video_poster_urls.put(key1, objects[j].getAdlet_url());
						video_pks.put(key1,objects[j].getItem_pk());
						video_content_models.put(key1, objects[j].getContent_model());
						video_episode.put(key1,objects[j].getEpisode());
						video_bean_score.put(key1,objects[j].getBean_score());
						Expense expense=objects[j].getExpense();
						// Unlike the other branches, a price is stored here only when it is
						// non-zero.
						if(expense!=null&&expense.getPrice()!=0)
							video_prices.put(key1,getResources().getString(R.string.mark_rem)+expense.getPrice());
					}					
					else 
					{
						// Only page indexes 0 and 1 are stored; results of any later page index
						// are dropped.
						if(pageIndex==0)
						{												
							// For a first page numbered above 1, the key is aligned with getMin;
							// otherwise it starts at the section's base key, first_positions*3.
							if(page.get(0)>1)
							{								
								if(mSlugs.get(0).equals(current_id))
								{
									key1=getMin(start_position)+j;		
								}
								else 
								{
									// offset is the in-section position of start_position. For
									// example, with base key 12 and start_position 27, offset is
									// 15 and key1 becomes 12+getMin(15)+j.
									int offset=start_position-first_positions.get(current_id)*3;
									key1=start_position-(offset-getMin(offset))+j;								
								}
							}
							else key1 = first_positions.get(current_id)*3+j;							
							Log.e(TAG,"--++key:"+key1);
							video_names.put(key1,objects[j].getTitle());
							video_poster_urls.put(key1, objects[j].getAdlet_url());
							video_pks.put(key1,objects[j].getItem_pk());
							video_content_models.put(key1, objects[j].getContent_model());
							video_episode.put(key1,objects[j].getEpisode());
							video_bean_score.put(key1,objects[j].getBean_score());
							Expense expense=objects[j].getExpense();
							if(expense!=null)
								video_prices.put(key1,getResources().getString(R.string.mark_rem)+expense.getPrice());
						}
						else if(pageIndex==1)
						{
							// Continues right after the last key the page-0 task wrote into key1,
							// so the results are placed correctly only when that task's
							// onPostExecute has already run.
							int key2=key1+1+j;
							Log.e(TAG,"--++key:"+key2);
							video_names.put(key2,objects[j].getTitle());
							video_poster_urls.put(key2, objects[j].getAdlet_url());
							video_pks.put(key2,objects[j].getItem_pk());
							video_content_models.put(key2, objects[j].getContent_model());
							video_episode.put(key2,objects[j].getEpisode());
							video_bean_score.put(key2,objects[j].getBean_score());
							Expense expense=objects[j].getExpense();
							if(expense!=null)
								video_prices.put(key2,getResources().getString(R.string.mark_rem)+expense.getPrice());
						}
					}
				}	
				Log.e(TAG, "size========="+video_poster_urls.size());
				// Refreshes the gallery only when more than 12 items came back and either more
				// than 3 columns remain before the section's last position or the next section's
				// first key is already loaded; otherwise it fetches the next section's first page,
				// and that task refreshes instead.
				if(sizej>12&&(last_positions.get(current_id)-current_selected_item>3||video_poster_urls.containsKey(first_positions.get(getNextId())*3)))
					mAdapter.notifyDataSetChanged();
				else new DownloadNextTagWebData(getNextId()).execute(new String[0]);
			}
		}
	}
	
	
	/**
	 * Fetches page 1 of the given section so the columns after the current section are filled
	 * ahead of time; its onPostExecute is the one that refreshes the adapter.
	 */
	private class DownloadNextTagWebData extends AsyncTask<String, Void,  MediaContent[]>
	{
		  private String nextId;
		  
		  public DownloadNextTagWebData(String mNextId)
		  {
			  nextId=mNextId;
		  }

		@Override
		protected  MediaContent[] doInBackground(String... params) {
   
			return VodProgramListActivity.doInBackground("http://vod-api.example/api/mobile/section/"+nextId+"/1/");
		}
		
		@Override
		protected void onPostExecute( MediaContent[] objects) {
			super.onPostExecute(objects);
			
		if (objects != null) {
			int sizej=objects.length;
			
			for (int j = 0; j < sizej; j++) {
				// Keys start at the next section's base key: first position 9 gives keys 27, 28,
				// and so on.
				int key2=j+first_positions.get(nextId)*3;
				Log.i(TAG,"*--*key2:"+key2);
				video_names.put(key2, objects[j].getTitle());
				video_poster_urls.put(key2, objects[j].getAdlet_url());
				video_pks.put(key2,objects[j].getItem_pk());
				video_content_models.put(key2, objects[j].getContent_model());
				video_episode.put(key2,objects[j].getEpisode());
				video_bean_score.put(key2,objects[j].getBean_score());
				Expense expense=objects[j].getExpense();
				if(expense!=null)
					video_prices.put(key2,getResources().getString(R.string.mark_rem)+expense.getPrice());			
			}
			// Refreshes once after all items are stored, so getView sees the complete page.
			mAdapter.notifyDataSetChanged();
			Log.e(TAG, "size========="+video_poster_urls.size());
		}
		}
		  
	  }	
	
	private void onGalleryScrollStop(int position)
	{
		// Called with the settled gallery position. The section is found by position, so scrolling
		// across a boundary switches current_id.
		current_id=mAdapter.getSubCategoryId(position);
		Log.e(TAG, "==id-->"+current_id+"===current_selected_item-->"+current_selected_item);
		int first_index=first_positions.get(current_id)*3;
		// Worked example: first position 4 and 20 items give first_index 12 and last_index 31.
		int last_index=first_index+item_count.get(current_id)-1;
			        			
        // On the section's first column, it scans the fifteen keys position*3 to position*3+14; a
        // single missing key triggers one request, unless the section's last item is already
        // loaded.
        if(position==first_positions.get(current_id)) {
        	boolean flag=false;
    		for(int i=position*3;i<=position*3+14;i++) {	         			         					
         			if(video_poster_urls.containsKey(i)) {
         				Log.e(TAG, "^^^^^^^^^^"+i);        						
         			} 

         			else if(!video_poster_urls.containsKey(last_index))
         			{
         				// request the missing pages only once
         				if(flag==false)
         				{
         					// Here position equals the first position, so start_position is 0; the
         					// resulting task keys items from current_selected_item*3 while that
         					// still equals the first position.
         					int start_position=(position-first_positions.get(current_id))*3;
         					dataToMap(start_position,currentPage(start_position,start_position+14));
         				}
         				flag=true;
         			}
         				 
         			}
         			
         		}	
         		else {
         			// Deeper in a section, the scan starts one column back at (position-1)*3. flag
         			// lets at most one request start per call, because once it is incremented it
         			// can never return to 0.
         			int flag=0;

	         			for(int i=(position-1)*3;i<=(position-1)*3+14;i++) {								         											         							
	         				if(video_poster_urls.containsKey(i)) {
	         					Log.e(TAG, "#########"+i);
	         				} else 
	         				if(!video_poster_urls.containsKey(i))
	         				{
	         					// A missing key whose key six ahead is already loaded is treated
	         					// as covered, except at the first scanned key when the section's
	         					// last column is still empty.
	         					if(video_poster_urls.containsKey(i+6)) {         							             						
	         					flag=1;
	         					if(i==((position-1)*3)&&(!video_poster_urls.containsKey(last_positions.get(current_id)*3)))
	         						flag=0;}

	             				// While the last section is current, a missing key sets flag to 1,
	             				// so no request starts from this branch.
	             				if(current_id.equals(mSlugs.get(t_count-1))
	     						&&!video_poster_urls.containsKey(i))
	     						flag=1;
	             				if(flag==0)
	         					{
	         						// Converts the absolute key to an offset within the section.
	         						// Example: position 6, first 4, missing key 15 gives start 3
	         						// and end (6-4-1)*3+14 = 17, below the cap of 19 for 20 items.
	         						int start_position=i-first_positions.get(current_id)*3; 
	         					int end_position=(position-first_positions.get(current_id)-1)*3+14;
	         					// The requested range, offsets in the tag, is capped at the tag's last
	         					// item (last_index - first_index) so no page past it is asked for.
	         					if(end_position>last_index-first_index)
	         						dataToMap(i,currentPage(start_position,last_index-first_index));
	         					else dataToMap(i,currentPage(start_position,end_position));
	         					
	         				}
	             				// After the first missing key, flag is at least 1 and later keys
	             				// only reset it to 1, so the request above runs at most once.
	             				flag++;
	         			}	         		
         			}	         			
				}
	}
				
	private void onTagClicked(int position)
	{
		// current_selected_item has already been set by the caller to the tagged section's first
		// column, and the scan keys start there.
		current_id=mSlugs.get(position);
        Log.i(TAG,"onTagClicked-->"+position+"----current_selected_item-->"+current_selected_item);
		boolean flag=false;
		int last_position=counts_section_video.get(position);
		// A section with 15 items or fewer has only its own count of keys checked (7 items checks
		// 7 keys); larger sections check the first fifteen.
		if(last_position<=15) {
			for(int i=current_selected_item*3;i<current_selected_item*3+last_position;i++) {
				if(video_poster_urls.containsKey(i)) {
					Log.e(TAG, "i@@@@@@@@@"+i);
				} 
				else {
					// Requests page 1 of the whole section once, on the first missing key; flag
					// stops repeat requests within this scan.
					if(flag==false) dataToMap(mSlugs.get(position));
					flag=true;
				}

			}
			
		} else {
			for(int i=current_selected_item*3;i<=current_selected_item*3+14;i++) {
		         					
				if(video_poster_urls.containsKey(i)) {
					Log.e(TAG, "i##########"+i);
				} 
				else {
					if(flag==false) dataToMap(mSlugs.get(position));
					flag=true;
				}
		         			
		         				
			}
	    }
	}
	
	private void dataToMap(int start_position,List<Integer> page)
	{
		Log.e(TAG, "id:"+current_id+"---page.size():"+page.size());
	    
			// Starts one task per page number in the list, each with its index. The tasks run
			// independently, and their onPostExecute calls decide the keys from that index.
			int sizei=page.size();
	    	
				for(int i=0;i<sizei;i++) {
				 	Log.e(TAG, "==="+String.valueOf(page.get(i))+"==="+i);
				 	new DownloadWebDataWhenGalleryScrollStoped(start_position,i,page).execute();											                						                							                						                                      					
			}	
			
			}
	
	/**
	 * Performs a blocking GET on the calling thread, so it must only run inside doInBackground. It
	 * returns the parsed objects array, or null on a non-200 status, an empty body, or any
	 * exception.
	 */
	public static MediaContent[] doInBackground(String url) 
	{
		AndroidHttpClient httpClient = null;
		HttpGet get = null;
		String result = null;
		
		try {

			httpClient = AndroidHttpClient.newInstance("VodGetAgent");
			get = new HttpGet(url);
			// A fresh AndroidHttpClient is created per call and closed in finally, so no client is
			// shared between tasks.
			HttpResponse response = httpClient.execute(get);
			/* Check status code */
			if (response.getStatusLine().getStatusCode() == 200) {
				/* Get the content */
				if (response.getEntity() != null) {
					result = EntityUtils.toString(response.getEntity(), "UTF-8");
					Log.i("info", "json串----------" + result);
				}
			}
			// Comparing the literal with equals is null-safe, and the null check then skips the
			// parse when the status was not 200 and result was never set.
			if (!"".equals(result) && result != null) {
				MediaContainer mediaContent = new MediaContainer();
				JSONObject root = (JSONObject) new JSONTokener(result)
						.nextValue();
				// count and num_pages are stored on the container but only the objects array is
				// returned to the caller.
				mediaContent.setCount(root.getInt("count"));
				mediaContent.setNum_pages(root.getInt("num_pages"));
				mediaContent.setObjects(new Media().getMediaDetail(root
						.getJSONArray("objects")));
				return mediaContent.getObjects();
			}
		} catch (Exception exception) {
			if (get != null) {
				// Aborting releases the request's connection after a parse or I/O error, before
				// the client is closed.
				get.abort();
			}
			exception.printStackTrace();
		} finally {
			if (httpClient != null) {
				httpClient.close();
			}

		}
		return null;
	}
    
	/**
	 * Loads page 1 of a tag-clicked section; unlike the paged overload, the keys come from the
	 * section's base key.
	 */
	private void dataToMap(String tagId)
	{
		 Log.e(TAG,"id_1-->"+tagId);
		 new DownloadWebDataWhenTagClicked().execute(tagId);
	}
	
	/**
	 * Fetches a clicked section's first page, stores its items from the section's base key, and
	 * may chain a fetch of the following section.
	 */
	private class DownloadWebDataWhenTagClicked extends AsyncTask<String, Void, MediaContent[]>
	{
		private String tagId;
		@Override
		protected MediaContent[] doInBackground(String... params) {
			// The slug is kept in a field so onPostExecute can compute keys from the same section
			// that was requested.
			tagId=params[0];
			return VodProgramListActivity.doInBackground("http://vod-api.example/api/mobile/section/"+tagId+"/1/");
		}
		
		@Override
		protected void onPostExecute(MediaContent[] objects) {
			super.onPostExecute(objects);
			if(objects!=null)
			{			
				int sizei=objects.length;
	         	for(int i=0;i<sizei;i++) {
	         			// Keys run from the section's base key: first position 2 gives keys 6, 7,
	         			// 8 and so on.
	         			int key1=i+first_positions.get(tagId)*3;
	         			
	         			Log.e(TAG,"*--*key1:"+key1);
       		  			video_names.put(key1,objects[i].getTitle());
        				video_poster_urls.put(key1, objects[i].getAdlet_url());
        				video_pks.put(key1,objects[i].getItem_pk());
        				video_content_models.put(key1, objects[i].getContent_model());
        				video_episode.put(key1,objects[i].getEpisode());
        				video_bean_score.put(key1,objects[i].getBean_score());
        				Expense expense=objects[i].getExpense();
        				if(expense!=null)
        					video_prices.put(key1,getResources().getString(R.string.mark_rem)+expense.getPrice());

	         	}           	
	         	Log.e(TAG, "size========="+video_poster_urls.size());
	         			
	         		String nextId=getNextId();
	         		
	         		// A short page (12 items or fewer) in a section that is not the last one also
	         		// prefetches the next section, whose task refreshes the gallery; otherwise the
	         		// refresh happens here.
	         		if(!(sizei>12||tagId.equals(nextId))) new DownloadNextTagWebData(nextId).execute(new String[0]);
	         		else
	         	mAdapter.notifyDataSetChanged();
			}
		}
	}
	
	private String getNextId()
	{
		// Returns the slug after current_id, compared case-insensitively; it falls back to
		// current_id itself when that section is last or not found.
		String nextId=current_id;
		for(int i=0;i<t_count;i++)
       		if(current_id.equalsIgnoreCase(mSlugs.get(i))){       			       			
       			 if (i+1 < t_count)	nextId=mSlugs.get(i+1);
       			 break;
       		 }
		return nextId;	

	}
	
	/**
	 * Downloads the section list for the "but_id" category, then builds the tag grid and the
	 * gallery and wires every listener; nothing else in the screen works until its onPostExecute
	 * runs.
	 */
	private class AsyncDownloadEpg extends AsyncTask<String, Void, List<Section>>
	{
		private ImageView animImageView;
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			animImageView = (ImageView)findViewById(R.id.anim_img);
			AnimationDrawable animDrawable = (AnimationDrawable) animImageView.getBackground();
			// Runs on the UI thread before the download; the anim_img background must be an
			// AnimationDrawable or this cast throws.
			animDrawable.start();
		}
		
		@Override
		protected List<Section> doInBackground(
				String... params) 
		{
			AndroidHttpClient httpClient = null;
			HttpGet get = null;
			String result = null;
			/* Create a new HttpClient and Get request */
			try 
			{
				// Requests sections/<id>/, whose JSON body is parsed with Gson as a list of
				// Section objects.
				get = new HttpGet("http://vod-api.example/api/mobile/sections/"+params[0]+"/");
				
				httpClient = AndroidHttpClient.newInstance("VodGetAgent");
				HttpResponse response = httpClient.execute(get);
				/*check status code*/
	        	if(response.getStatusLine().getStatusCode()==200){
	        		/* get the content */
	        		if (response.getEntity() != null){	        			
	    				result = EntityUtils.toString(response.getEntity(), "UTF-8");
	    				Log.i("info", "json串----------"+result);
	        		}
	        	}
		        /*parse */
	        	if(!"".equals(result) && result != null){
	        		Gson gson = new Gson();
	        		return gson.fromJson(result, 
	        				new TypeToken<List<Section>>() {}.getType());
				}
			} 
			catch (Exception exception) 
			{
				 if (get != null) {
		                get.abort();
		            }
				exception.printStackTrace();
			}
			finally 
			{
				 if (httpClient != null) {
		                httpClient.close();
		            }
				
			}
			return null;
		}	
			
		@Override
		protected void onPostExecute(
				final List<Section> result) 
		{
			super.onPostExecute(result);
			// The loading animation is hidden whether the request succeeded or failed.
			animImageView.setVisibility(View.GONE);
			
			if (result != null) {
				// Got the section list from the JSON response.
				if (isBigResolution) {
					// Scrolls the tag strip by a fixed distance that depends on isBigResolution.
					hsv.smoothScrollBy(1138, 0);
				} else {
					hsv.smoothScrollBy(1043, 0);
				}

				// Turning off notify-on-change stops each add below from refreshing the grid; the
				// single notifyDataSetChanged after the loop applies them together.
				mCatagoryAdapter.setNotifyOnChange(false);

				t_count = result.size();
				for(int i=0;i<t_count;i++){
					// Sections with zero items are skipped everywhere, so positions in the grid,
					// mSlugs and the gallery all refer only to non-empty sections.
					if(result.get(i).getCount()!=0) {
					mCatagoryAdapter.add(result.get(i));
					mSlugs.add(result.get(i).getSlug());
				    tag_titles.add(result.get(i).getTitle());
		            counts_section_video.add(result.get(i).getCount());
				}
				}
				// t_count must hold the kept-section count before initLastColumnItemCount and the
				// EpgAdapter constructor, since both loop up to it.
				t_count=mSlugs.size();
				for(int i=0;i<t_count;i++) 
					item_count.put(mSlugs.get(i),counts_section_video.get(i));
                initLastColumnItemCount();
                
                LinearLayout ll=(LinearLayout)findViewById(R.id.gridview_length);
                ViewGroup.LayoutParams layoutParams = ll.getLayoutParams();
                // The container width grows by 141 pixels per tag plus 50; for example, 4 tags
                // gives 614.
                layoutParams.width=141*t_count+50;
                ll.setLayoutParams(layoutParams);
                findViewById(R.id.line_view).setVisibility(View.VISIBLE);
				mCatagoryAdapter.notifyDataSetChanged();

				mGallery = (EpgGallery) findViewById(R.id.second_classify_list_gallery);
				mGallery.setCallbackDuringFling(false);

				// The constructor fills first_positions and last_positions, so no scroll or click
				// handler can run before it.
				mAdapter = new EpgAdapter(VodProgramListActivity.this,
						R.layout.gallery_item, R.layout.second_movie_tag,
						mSlugs,  counts_section_video);
				mGallery.setAdapter(mAdapter);

				final EpgLinkageController elc = new EpgLinkageController(
						mCatagory, horizontal_view);


				// Captures the grid's existing listener before replacing it, so the chained call
				// below keeps that behavior.
				mOldCategoryListener = mCatagory.getOnItemClickListener();

				mCatagory
						.setOnItemClickListener(new AdapterView.OnItemClickListener() {

							@Override
							public void onItemClick(AdapterView<?> parent,
									View view, int position, long id) {
								if (mOldCategoryListener != null) {
									mOldCategoryListener.onItemClick(parent,
											view, position, id);
								}	
								Log.e(TAG, "标签onItemClick");
								
								elc.setCurrentCategoryPosition(position);
								elc.scrollCategoryToLeft(position);

								// Converts the tag index to the gallery position of that section's
								// first column; onTagClicked later scans keys starting from it.
								current_selected_item = mAdapter.getFirstPosition(position);
								
								// Selecting with animation may also fire the gallery's
								// onItemSelected, which runs its own scroll-stop loading.
								mGallery.setSelection(current_selected_item, true);
								
								onTagClicked(position);
							
							}
						});
			
				
				mGallery.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

							@Override
							public void onItemSelected(AdapterView<?> parent,
									View view, int position, long id) {
								// During a fling the selection is handled at once; otherwise a
								// callback is registered and the gallery reports the position to
								// handle through it.
								if (mGallery.fling) {
									current_selected_item = position;
									onGalleryScrollStop(position);
								} else {
									mGallery.setCallbackDuringScrolling(new ICallback() {
										
										@Override
										public void showCurrentSelectedItemPosition(
												int position) {
											current_selected_item = position;
											onGalleryScrollStop(position);
										}
									});
									
								}
								// Keeps the tag strip highlighting and scrolled to the section of
								// the selected column.
								int category_index = mAdapter
										.getSubIndexbyPosition(position);
								elc.setCurrentCategoryPosition(category_index);
								elc.scrollCategoryToLeft(category_index);
					

							}

							@Override
							public void onNothingSelected(
									AdapterView<?> parent) {
							}
						});
			
				

				mGallery.setOnItemClickListener(new AdapterView.OnItemClickListener() {

					@Override
					public void onItemClick(AdapterView<?> parent, View view,
							int position, long id) {
						int clickItem = (int) id + (position - 1) * 3; // item index in column
																		// +
																		// gallery
																		// position
																		// *3
						String content_model = "";
						// A missing key leaves content_model empty, so an item not yet loaded
						// matches none of the TV types.
						if (video_content_models.containsKey(clickItem)) {
							content_model = video_content_models.get(clickItem);
						}
						/* program in TV */
						if (content_model.equalsIgnoreCase("entertainment")
								|| content_model.equalsIgnoreCase("sport")
								|| content_model.equalsIgnoreCase("music")
								|| content_model.equalsIgnoreCase("variety")) {
							/* disconnected can't play */
							if (LeCtrlApplication.IsConnected
									|| LeCtrlApplication.IsCouldPlay)
								new AsyncDownloadMediaDetail(true).execute(video_pks.get(clickItem));
							else {
								// For TV-type content, playback needs IsConnected or IsCouldPlay;
								// otherwise a long toast reports that no TV link is available.
								IdeaToast.show(VodProgramListActivity.this,
										 getResources().getString(R.string.no_available_tv_link), Toast.LENGTH_LONG);
							}
						} 
						else if (video_pks.containsKey(clickItem)) 
						 {
							 Log.i(TAG, "Gallery==>onItemClick():"+clickItem);
							 
							 // Other content opens the detail screen with its pk, but only when
							 // that item's pk is already loaded.
							 Intent intent = new
							 Intent(VodProgramListActivity.this,
							 VodProgramDetailActivity.class);
							 intent.putExtra("pk",video_pks.get(clickItem));
							 startActivity(intent);
						 }
					}
				});
			} 
			else 
			{// request data error
				// A failed or empty section list shows a prompt that cannot be cancelled; its
				// button dismisses the prompt and closes the activity.
				final WaitPromptDialog promptDialog = new WaitPromptDialog(VodProgramListActivity.this, R.style.tv_dialog);
				promptDialog.setContent(R.string.request_date_error);
				promptDialog.setUnderstand(R.string.dialog_3g_i_known);
				promptDialog.setCancelable(false);
				promptDialog.getUnderstand().setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						promptDialog.dismiss();
						VodProgramListActivity.this.finish();
					}
				});
			promptDialog.show();
		  }
		}

	}
	
	
	/**
	 * Adds per-section position lookups and fills each three-cell column from the video_* maps.
	 */
	private class EpgAdapter extends EpgListAdapter {
		
		public EpgAdapter(
				Context context, 
				int gallery_item_resource,
				int category_resource,
				List<String> slugs, 
				List<Integer> counts_section_video)  {

			super(context, gallery_item_resource,
					category_resource, slugs,  counts_section_video);
			// Copies each category's first and last gallery positions, keyed by its ID; these must
			// match the mSlugs values used as keys elsewhere.
			for(int i=0; i<t_count;i++) {
				first_positions.put(mCategories.get(i).ID, mCategories.get(i).first_position);
			    last_positions.put(mCategories.get(i).ID, mCategories.get(i).last_position);
			}
         }

	
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View v=super.getView(position, convertView, parent);
			String id = getSubCategoryId(position);
			// Disabled positions are section header columns; they show the section's title in
			// either the English or the Chinese text view.
			if(!isEnabled(position)) {
				TextView tv_en = (TextView) v.findViewById(R.id.movie_tag_textView_en);
	        	 TextView tv_cn = (TextView) v.findViewById(R.id.movie_tag_textView_cn);
				for(int i=0;i<t_count;i++)
					if(id.equalsIgnoreCase(mSlugs.get(i))) {
						String text=tag_titles.get(i);
						// Text with any English letter goes into the English view; otherwise it
						// goes into the Chinese view, and the other view is hidden.
						if(!EpgBaseActivity.containEnglishLetter(text)) {
							tv_cn.setText(text);
							tv_cn.setVisibility(View.VISIBLE);
							tv_en.setVisibility(View.GONE);
						}
						else  {
							tv_en.setText(text);
							tv_en.setVisibility(View.VISIBLE);
							tv_cn.setVisibility(View.GONE);
						}
						
						break;
					}
					
			} else {
				
				// Column p shows keys (p-1)*3 to (p-1)*3+2; for example, column 5 shows keys 12,
				// 13 and 14.
				int index = (position - 1) *  3;
				
				// In the section's last column, only recycleCount cells are filled; the rest are
				// hidden and disabled.
				if(position==last_positions.get(id)) { //last position
					
				for (int i = 0; i < recycleCount.get(id); i++) {
				    ViewGroup group = (ViewGroup) v;
					View sub = group.getChildAt(i);
					sub.setEnabled(true);
					GalleryImageView iv = (GalleryImageView) sub.findViewById(R.id.second_classify_item_image);
					TextView tv = (TextView) sub.findViewById(R.id.second_classify_item_textView);

					iv.setIndex(index + i);
					
					if (video_poster_urls.containsKey(index+i)) {
						iv.setImageResource(R.drawable.poster_default);
						tv.setText(video_names.get(index+i));
						ImageDownloader.getInstance().download(video_poster_urls.get(index+i), iv);
						
						 // The score is shown only when it is present, not the string "null", and
						 // not "0.0" after being cut to three characters (for example, "7.85"
						 // becomes "7.8").
						 if (video_bean_score.containsKey(index+i)&&video_bean_score.get(index+i)!=null&&!"null".equalsIgnoreCase(video_bean_score.get(index+i))) {

			                	String splitStr = video_bean_score.get(index+i);
			                	if (splitStr.length() > 3) {
			                		splitStr = splitStr.substring(0, 3);
			                	}
			                	                
			                	if(!"0.0".equalsIgnoreCase(splitStr)) {
			                	TextView bean_score = (TextView) sub.findViewById(R.id.bean_score);
			                	bean_score.setVisibility(View.VISIBLE);
			                	bean_score.setText(splitStr);
			                } }
			                if (video_prices.containsKey(index+i)) {
		                    TextView price_tag = (TextView) sub.findViewById(R.id.video_price);	                   
		                    price_tag.setVisibility(View.VISIBLE);
		                    price_tag.setText(video_prices.get(index+i));     
			                }

					} else {

						// A key that is not loaded yet shows loading text and the default poster,
						// and the cell is disabled until a later refresh fills it.
						tv.setText(getResources().getString(R.string.loading_text));
						iv.setImageResource(R.drawable.poster_default);
						sub.setEnabled(false);
					}
				}

				// For example, a recycleCount of 1 hides cells 1 and 2 so the final column shows a
				// single item.
				for (int i = recycleCount.get(id); i < 3; i++) {
					View sub = ((ViewGroup) v).getChildAt(i);

					sub.setEnabled(false);
					sub.setVisibility(View.GONE);
				}
			}
            else {
            	
            // Columns inside a section always fill all three cells.
            for (int i = 0; i < 3; i++) {
				View sub = ((ViewGroup) v).getChildAt(i);
				sub.setEnabled(true);
				GalleryImageView iv = (GalleryImageView) sub.findViewById(R.id.second_classify_item_image);
				TextView tv = (TextView) sub
						.findViewById(R.id.second_classify_item_textView);
				iv.setIndex(index + i);
				if (video_poster_urls.containsKey(index+i)) {
					iv.setImageResource(R.drawable.poster_default);
					tv.setText(video_names.get(index+i));
					ImageDownloader.getInstance().download(video_poster_urls.get(index+i), iv);
				
	                // Uses the same score rules as the last column: present, not "null", and not
	                // "0.0" after truncation to three characters.
	                if (video_bean_score.containsKey(index+i)&&video_bean_score.get(index+i)!=null&&!"null".equalsIgnoreCase(video_bean_score.get(index+i))) {

	                	String splitStr = video_bean_score.get(index+i);
	                	if (splitStr.length() > 3) {
	                		splitStr = splitStr.substring(0, 3);
	                	}
	               
	                	if(!"0.0".equalsIgnoreCase(splitStr)) {
	                	TextView bean_score=(TextView)sub.findViewById(R.id.bean_score);
	                	bean_score.setVisibility(View.VISIBLE);
	                	bean_score.setText(splitStr);
	                }
	                }    
	                if (video_prices.containsKey(index+i)) {
                    TextView price_tag = (TextView) sub.findViewById(R.id.video_price);	                   
                    price_tag.setVisibility(View.VISIBLE);
                    price_tag.setText(video_prices.get(index+i)); 
	                }

				} else {

					tv.setText(getResources().getString(R.string.loading_text));
					iv.setImageResource(R.drawable.poster_default);
					sub.setEnabled(false);
				}
          
				 }
              }
            }
			return v;
		}
   }
	
	/**
	 * Treats position as an item key and does nothing unless both its pk and content model are
	 * loaded.
	 */
	@Override
	public void onFlingOut(int position) {
		if(video_pks.containsKey(position)&&video_content_models.containsKey(position)) {
		FlingItems flingItems=new FlingItems();
		flingItems.setMediaId(video_pks.get(position));
		// An item with a positive episode count is sent with model "subitem"; otherwise its own
		// content model is used.
		if(video_episode.get(position)>0)
		flingItems.setContentModel("subitem");
		else flingItems.setContentModel(video_content_models.get(position));
		this.setFlingItems(flingItems);
		super.onFlingOut(position);
	}

	 }
		 
	
	 /**
	  * Keeps ArrayAdapter's default row rendering, binding each Section's string form to the given
	  * text view.
	  */
	 private class CategoryAdapter extends  ArrayAdapter<Section> {

		public CategoryAdapter( Context context, int resource,
				int textViewResourceId) {
			super(context, resource, textViewResourceId);
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			return super.getView(position, convertView, parent);
		}
	}

}
