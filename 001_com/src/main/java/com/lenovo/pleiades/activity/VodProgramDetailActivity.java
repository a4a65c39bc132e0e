/*
 * Shows the detail page for one on-demand item, identified by the integer "pk" extra, and starts
 * its playback on a connected player. onCreate starts AsyncDownloadEpg, which fetches the item's
 * JSON and fills the page; only after that succeeds does AsyncDownloadConnectedEpg fetch up to
 * three related items into the recommendation views. For series, the episode list splits episodes
 * into tabs of 20 ("1-20", "21-40", ...), with a GridView of tabs kept in step with a ViewPager of
 * episode grids. PlayAsyncTask resolves a clip URL through AccessProxy, checks purchase state for
 * paid items, merges any saved play history from itemUtils and launches the player intent. The
 * player's status broadcasts update current_subitem, which drives both the highlighted tab and the
 * highlighted episode.
 */
package com.lenovo.pleiades.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.net.http.AndroidHttpClient;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Parcelable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.ismartv.api.AccessProxy;
import com.ismartv.bean.ClipInfo;
import com.lenovo.pleiades.db.Items;
import com.lenovo.pleiades.dialog.WaitPromptDialog;
import com.lenovo.pleiades.entity.Attributes;
import com.lenovo.pleiades.entity.Clip;
import com.lenovo.pleiades.entity.Expense;
import com.lenovo.pleiades.entity.FlingItems;
import com.lenovo.pleiades.entity.MediaContent;
import com.lenovo.pleiades.entity.MediaDetails;
import com.lenovo.pleiades.entity.Subitem;
import com.lenovo.pleiades.remotectrl.FlingImageView;
import com.lenovo.pleiades.util.IdeaToast;
import com.lenovo.pleiades.util.ImageDownloader;
import com.lenovo.pleiades.util.Log;
import com.lenovo.pleiades.util.Media;
import com.lenovo.pleiades.util.ZCHorizontalScrollView;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONObject;
import org.json.JSONTokener;

/**
 * Most fields are filled by AsyncDownloadEpg.onPostExecute and read later by the episode list, the
 * play task and fling handling, so those paths assume the detail download has already finished.
 */
public class VodProgramDetailActivity extends EpgBaseActivity {
	private ViewPager mPager;// 页卡内容
    private MyPagerAdapter pagerAdapter;
	
    private GridView mCatagory;
    private ZCHorizontalScrollView horizontal_view;
	
	/**
	 * Holds the page view most recently inflated by MyPagerAdapter.instantiateItem; initGridView
	 * reads it right after it is set, so the two calls must stay in that order.
	 */
	private ViewGroup layout;
    /**
     * Zero-based index of the selected pager page (tab); PlayAsyncTask gets episode index
     * currIndex*20+position from it.
     */
    private int currIndex;
    private List<String> tag_title;
	private int current_subitem;//剧集当前播放位置
	private int totalIndex;//剧集总集数
	/**
	 * Number of subitems (episodes) actually returned; it sets the tab ranges and the size of the
	 * last page.
	 */
	private int subitemNum;
    /**
     * One-based tab number holding current_subitem, worked out by initTagPosition; pager and tab
     * code subtract 1 to get a zero-based position.
     */
    private int title_tag_position=1;
	
    private int pk;
    /**
     * 1 when the item counts as a series (episodeCount > 0), otherwise 0; it picks between the
     * subitem path and the single-clip path.
     */
    private int isSeriesDrama;
	/**
	 * The larger of the declared episode count and the number of subitems, e.g. declared 10 with
	 * 12 subitems gives 12.
	 */
	private int episodeCount;
	private MediaDetails mediaDetails;
	/**
	 * Related items from the relate request; recommendation view i shows mediaContents[i], and
	 * fling index i+1 maps back to it.
	 */
	private MediaContent[] mediaContents;
	
    private MyReceiver     myReceiver;
	
	 /**
	  * Up to three recommendation views, bound in initView; their fling indexes are 1 to 3 because
	  * index 0 is the main poster.
	  */
	 private RecommendItem[] recommendItem = new RecommendItem[3];
	/**
	 * Kept only so onDestroy can cancel the detail download; the other tasks started here are not
	 * tracked.
	 */
	private AsyncTask<Integer, Void, MediaDetails> meAsyncTask;
	/**
	 * True while the episode list replaces the description; onBackOthers uses it to close the list
	 * before leaving the screen.
	 */
	private boolean is_show_list=false;
	/**切换 标记*/
	private boolean scrollTagsOnPageSelect=false;
	
    @Override
    protected void onCreate(Bundle savedInstanceState) {
    	// The layout must be set before initialize and findViewById can find its views.
    	super.onCreate(savedInstanceState);
        setContentView(R.layout.third_classify);
        View mView = findViewById(R.id.third_layout);
    	initialize(mView);

        Intent intent = getIntent();
        // Reads the item key sent by the caller; the later requests, history lookups and the
        // "more" screen all use it.
        pk = intent.getExtras().getInt("pk");
        // Only the detail request starts here; the related items load after it succeeds, chained
        // from its onPostExecute.
        meAsyncTask=new AsyncDownloadEpg().execute(pk);
        
        myReceiver = new MyReceiver();
        // Registered for the page's lifetime so player status updates can refresh the episode
        // highlight; onDestroy unregisters it.
        registerReceiver(myReceiver, intentFilter);
        
    }
    
    
	/**
	 * Attaches click handlers to as many recommendation views as there are related items, up to
	 * three; filling their text and images happens in AsyncDownloadConnectedEpg.onPostExecute.
	 */
	private void initView() {
		
		int[] ll_recommend_id = new int[] { R.id.recommend_1_layout, R.id.recommend_2_layout, R.id.recommend_3_layout };	
		
		for (int i = 0; i < 3 && i < mediaContents.length; i++) {
			// A final copy is needed so each listener captures its own index instead of the
			// changing loop variable.
			final int index = i;
			recommendItem[index] = (RecommendItem) findViewById(ll_recommend_id[index]);
			recommendItem[index].setOnClickListener(new View.OnClickListener() {
				
				public void onClick(View v) {
					openRecommend(index);
				}
			});
		}		
		
	}

	/**
	 * For the entertainment, sport, music and variety content models it starts playback at once
	 * through AsyncDownloadMediaDetail, but only when a player is connected or playback is
	 * otherwise allowed; any other model opens a new detail page for that item's pk.
	 */
	private void openRecommend(int id) {
		
		if(mediaContents != null){
			String content_model = mediaContents[id].getContent_model();
			int pk = mediaContents[id].getItem_pk();
			if(content_model.equalsIgnoreCase("entertainment")||
	        		content_model.equalsIgnoreCase("sport")||
	        		content_model.equalsIgnoreCase("music")||
	        		content_model.equalsIgnoreCase("variety")){
				// Playback needs either a connection or the IsCouldPlay flag; without both, the
				// user only gets a toast.
				if(!LeCtrlApplication.IsConnected&&!LeCtrlApplication.IsCouldPlay) {
					IdeaToast.show(this, getResources().getString(R.string.no_available_tv_link), Toast.LENGTH_LONG);
	            } else {
	            	
					new AsyncDownloadMediaDetail(true).execute(pk);
				}
			}else{
				Intent intent = new Intent(this, VodProgramDetailActivity.class);
	    		intent.putExtra("pk", pk);
	    		startActivity(intent);
			}
	        
		}	
	}


	/**
     * 通过httpget获取url对应的媒体内容列表
     */
    public static MediaContent[] doInBackground(String url) {

        // Performs a blocking GET, so it must run off the main thread, as
        // AsyncDownloadConnectedEpg does. It returns null on a non-200 status, an empty body or
        // any exception, including a body that is not a JSON array.
        AndroidHttpClient client = null;
        HttpGet getRequest = null;
        String json = null;
        try {
            getRequest = new HttpGet(url);
            client = AndroidHttpClient.newInstance("VodGetAgent");
            HttpResponse response = client.execute(getRequest);
          //检查服务器返回的状态吗，如果未200，则表示服务器已经成功处理了请求。否则做相应的错误处理或抛出异常信息。
          if (response.getStatusLine().getStatusCode() == 200
                  && response.getEntity() != null) {
              json = EntityUtils.toString(response.getEntity(), "UTF-8");
              Log.i("info", "json串----------"+json);
          }
          // json stays null when the status is not 200 or the response has no entity, which this
          // check catches before parsing.
          if(!"".equals(json) && json !=null){
              JSONArray jsonArr = (JSONArray) new JSONTokener(json).nextValue();
              return new Media().getMediaDetail(jsonArr);
          }  
            
            
        } catch (Exception e) {
          // Aborting releases the connection when the request fails part-way; the finally block
          // closes the client on every path.
          if (getRequest != null) {
              getRequest.abort();
          }
          e.printStackTrace();
        } finally {
          if (client != null) {
              client.close();
          }
        }
        return null;
    }
    
	
	
	  /**
	   * Returns the date text unchanged; it only gives the display code one place to format dates.
	   */
	  private String formatPublishDate(String _date){
			return _date;
		}

		/**
		 * Turns a length in whole seconds into a minutes label, with anything below 60 raised to
		 * 60 so it never shows 0 minutes. For example 150 gives 2 minutes with the plural unit
		 * string, while 59 becomes 60, gives 1 and uses the singular unit.
		 */
		private String getDurationFormat(int _duration) {
			int duration;
			if(_duration<60){
				duration=60;
				}else{
					duration = _duration;					
				}	
	        String s_length = (String) getResources().getText(R.string.movie_Length);
	        String s_min = (String) getResources().getText(R.string.minite);
	        String s_min_s = (String) getResources().getText(R.string.movie_detail_length);
	        int minutes =duration/60;
	        return s_length + " " + minutes+" "+(minutes<=1?s_min:s_min_s);
			
	}

		/**
		 * 将剧集正在播放部分所在源视屏的第一个购同步
		 */
		private void initTagPosition() {
			
			// Maps a one-based episode to its one-based tab of 20: 15 gives 1, 40 gives 40/20 = 2
			// because the remainder is 0, and 45 gives 45/20+1 = 3. Values of 20 or less,
			// including -1 for no history, land on tab 1.
			if(current_subitem <= 20) {
				title_tag_position = 1;
			}else {
				if(current_subitem%20 >0) {
					title_tag_position = (current_subitem/20)+1;
				}else if(current_subitem%20 ==0) {
					title_tag_position = current_subitem/20;
				}
			}
		}
		

		 /**
	     * 初始化第二级分类数据
	     */
	    private void initTagData() {
	    	// Builds the tabs and pager when the episode list is first opened, then moves both to
	    	// the tab holding the episode saved in play history, or to the first tab when there is
	    	// none.
	    	horizontal_view = (ZCHorizontalScrollView) findViewById(R.id.second_scrollView);
	    	horizontal_view.setHorizontalScrollBarEnabled(false);
	    	mCatagory = (GridView) findViewById(R.id.title_tag);
	        tag_title = new ArrayList<String>();	        
	        
	        //剧集就用剧集集数
	        installTagData(subitemNum);
	        initViewPager();
	        // isExist returns -1 when no play history exists for this item; in that case no
	        // episode is highlighted.
	        int _id = itemUtils.isExist(pk);
			if(_id == -1){
				
				scrollCategoryToLeft(0);
				// -1 matches no button number in MyAdapter, so no episode is shown as current.
				current_subitem = -1;
			}else{
				Items items  = itemUtils.listOne(_id);
				
				// The saved index is one-based, the same numbering as the episode buttons.
				current_subitem = items.getCurrentIndex();
				
				initTagPosition();
				
				// Moving the pager to the page before the tabs are styled lets onPageSelected
				// apply the highlight.
				mPager.setCurrentItem(title_tag_position-1);
				
				scrollCategoryToLeft(title_tag_position-1);
			}
			LinearLayout ll = (LinearLayout) findViewById(R.id.gridview_length);
			ViewGroup.LayoutParams layoutParams = ll.getLayoutParams();
			// Sizes the tab strip at 166 px per tab minus 12, so its full width scrolls inside the
			// horizontal view; three tabs give 3*166-12 = 486 px.
			layoutParams.width=tag_title.size()*166-12;
			ll.setLayoutParams(layoutParams);
	        mCatagory.setAdapter(new CategoryAdapter());
	        mCatagory.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View view,
						int position, long id) {
					// A tap already makes the tab visible, so the next onPageSelected must not
					// scroll the strip again; it turns the flag back on afterwards.
					scrollTagsOnPageSelect = false;
					setCurrentCategoryPosition(position);
					 mPager.setCurrentItem(position);
					
				}
			});
	    }
	    
	    private void initViewPager() {
	    	 mPager = (ViewPager) findViewById(R.id.vPager);
	         pagerAdapter = new MyPagerAdapter();
	         mPager.setAdapter(pagerAdapter);
	         mPager.setOnPageChangeListener(new MyOnPageChangeListener());
	    }
	    
	    /**
	     * The id is the page (tab) number; MyAdapter uses it to number the buttons from id*20+1.
	     */
	    private void initGridView(int id){
	    	Log.i("info","===id=="+id);
	    	GridView view_show_list = (GridView) layout.findViewById(R.id.show_list_gridview);
	    	MyAdapter myAdapter = new MyAdapter(id);
	    	view_show_list.setAdapter(myAdapter);
	    	view_show_list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View view,
						int position, long id) {
					if(!LeCtrlApplication.IsConnected&&!LeCtrlApplication.IsCouldPlay) {
						IdeaToast.show(VodProgramDetailActivity.this, getResources().getString(R.string.no_available_tv_link), Toast.LENGTH_LONG);
		            } else {
		            	// The zero-based episode index comes from the selected page: on page 2
		            	// (index 2) the fifth button gives 2*20+4 = 44, the 45th episode. The
		            	// false flag asks for a fresh start unless that episode matches the saved
		            	// one.
		            	new PlayAsyncTask(false).execute(currIndex*20+position);
		            }
				}
			});
	    }
	    
	    
	    /**
	     * 滚动Category到一定位置
	     * @param paramPosition index
	     */
	    private void scrollCategoryToLeft(final int paramPosition) {
	    	// Runs 50 ms later so the GridView has laid out its children before their positions
	    	// are read.
	    	new Handler().postDelayed(new Runnable() {
				
				@Override
				public void run() {
					//滚动GridView
					View mChild = mCatagory.getChildAt(mCatagory.getFirstVisiblePosition());
					// Subtracting the first visible child's left edge turns the target child's
					// position into a scroll offset measured from the start of the strip.
					int mScrollPadding=0;
					if(mChild != null) {
						mScrollPadding = mChild.getLeft();
					}
					View ch = mCatagory.getChildAt(paramPosition);
					// When the child at that index does not exist yet, nothing scrolls.
					if(ch != null) {
						horizontal_view.smoothScrollTo(ch.getLeft()-mScrollPadding, 0);
					}
				}
			}, 50);
	        
	    }
	    
	    /**
	     * 设置当前的Category位置
	     * @param paramPosition index
	     */
	    private void setCurrentCategoryPosition(int paramPosition) {
	        // Restyles every tab view now attached to the GridView: the one at paramPosition gets
	        // the selected color, 30 px text and the "down" label background, and all others get
	        // the normal style with 25 px text.
	        ViewGroup parent = mCatagory;
	        TextView tv = null;
	        ImageView iv = null;
	        View v = null;
	        Context c = parent.getContext();
	        
		    for (int i = 0; i < parent.getChildCount(); i++) {
		    	v = parent.getChildAt(i);
		    	if (i != paramPosition) {
		    		tv = (TextView) v.findViewById(R.id.second_classify_gallery_item_textView);
		    		iv = (ImageView) v.findViewById(R.id.second_classify_gallery_item_imageView);
		    		tv.setTextColor(c.getResources().getColor(R.color.navigation_tabs_normal_color));
		    		tv.setTextSize(TypedValue.COMPLEX_UNIT_PX, 25);
		    		iv.setBackgroundResource(R.drawable.episode_label_normal);
		    	} else {
		    		tv = (TextView) v.findViewById(R.id.second_classify_gallery_item_textView);
		    		iv = (ImageView) v.findViewById(R.id.second_classify_gallery_item_imageView);
		    		tv.setTextColor(c.getResources().getColor(R.color.navigation_tabs_down_color));
		    		tv.setTextSize(TypedValue.COMPLEX_UNIT_PX, 30);
		    		iv.setBackgroundResource(R.drawable.episode_label_down);
		    	}
		    }
	    }
	    
	    /**
		 * 根据集数安装第二级分类数据
		 * @param subitems 集数
		 */
		private void installTagData(int subitems) {
			
					
			// Builds one tab label per 20 episodes, the last ending at the real count. For example
			// 45 gives pages 2, remainder 5: "1-20", "21-40", "41-45"; 40 gives "1-20", "21-40";
			// 20 gives "1-20"; 7 gives "1-7".
			int pages = subitems/20;// 总页数
			int remainder = subitems%20;// 余数
			
			
			if(pages >= 1 && remainder > 0){
				for (int i = 0; i < pages+1; i++) {
					if(i == pages){
						tag_title.add(i*20+1 + "-" + subitems);
					}else{
						tag_title.add(i*20+1 + "-" + (i+1)*20);
					}
				}
			}else if(pages>1 && remainder == 0){
				for (int i = 0; i < pages; i++) {
					tag_title.add(i*20+1 + "-" + (i+1)*20);
				}
			}else if(pages<1){
					tag_title.add(1 + "-" + subitems);
				}
			else if(pages ==1 && remainder == 0){
				tag_title.add(1 + "-" + subitems);
			}
			
    }

		
		
		/**
		 * 点击分集
		 */
	    private void showDramaList() {
	    	// Hides the description and shows the episode list; onBackOthers undoes this.
	    	is_show_list=true;
	    	findViewById(R.id.detail_movie_Introduce).setVisibility(View.GONE);
	    	findViewById(R.id.detail_movie_desc_scrollTextView).setVisibility(View.GONE);
	    	findViewById(R.id.show_list_layout).setVisibility(View.VISIBLE);
	    	// Each call builds a new tag_title list and a new pager, so opening the list again
	    	// starts fresh. The episode button is disabled while the list is shown, which prevents
	    	// a second call until back is pressed.
	    	initTagData();
			
		}
	    
	    
	    /**
		 * GridView 适配器
		 *
		 */
		  private class MyAdapter extends BaseAdapter {
				
			  /**
			   * Zero-based page number; every page holds 20 episodes except the last.
			   */
			  private int mId;
			  public MyAdapter(int id){
				  mId = id;
			  }
				@Override
				public int getCount() {
					// The last page holds what is left, e.g. 45 episodes on page 2 give 45-2*20 =
					// 5 buttons; every other page gives 20.
					return mId == tag_title.size()-1 ? subitemNum-mId*20 : 20;
				}

				@Override
				public Object getItem(int position) {
					return null;
				}

				@Override
				public long getItemId(int position) {
					return position;
				}

				@Override
				public View getView(int position, View convertView, ViewGroup parent) {
					View view;
					if(convertView == null){
					    view =LayoutInflater.from(VodProgramDetailActivity.this).inflate(R.layout.showlist_item, null);
					}else{
						view = convertView;
					}
					Button btn = (Button) view.findViewById(R.id.show_list_btn);
					// Labels are one-based episode numbers: page 2, position 0 shows 41.
					btn.setText(String.valueOf(mId*20+1+position));
					// Only the button equal to current_subitem gets the selected background and
					// color.
					if((mId*20+1+position) == current_subitem){
						btn.setBackgroundResource(R.drawable.episode_bg_selected);
						btn.setTextColor(getResources().getColor(R.color.navigation_tabs_down_color));
					}
					return view;
				}
				
			}
		  
		  
		  /**
			 * second Category的适配器
			 *
			 */
			private class CategoryAdapter extends BaseAdapter {
				@Override
				public int getCount() {
					// One tab per label from installTagData.
					return tag_title.size();
				}

				@Override
				public Object getItem(int position) {
					return null;
				}

				@Override
				public long getItemId(int position) {
					return position;
				}

				@Override
				public View getView(int position, View convertView, ViewGroup parent) {
					View view;
					if(convertView == null){
						
						view = LayoutInflater.from(VodProgramDetailActivity.this).inflate(R.layout.second_classify_gallery_item2, parent, false);
					}else {
						view = convertView;
					}
					
					TextView textView = (TextView) view.findViewById(R.id.second_classify_gallery_item_textView);
					ImageView imageView =(ImageView) view.findViewById(R.id.second_classify_gallery_item_imageView);
					textView.setText(tag_title.get(position));
					// Only the tab holding current_subitem is drawn as selected; later changes are
					// restyled by setCurrentCategoryPosition.
					if(position == title_tag_position-1){
						textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, 30);
						textView.setTextColor(getResources().getColor(R.color.navigation_tabs_down_color));
						imageView.setBackgroundResource(R.drawable.episode_label_down);
					}
					
					
					return view;
				}
						
			}
		  
			private class MyPagerAdapter extends PagerAdapter {

				

		    	@Override
		        public int getCount() {

		    		
		                // One page per tab, so tab index and page index match.
		                return  tag_title.size();
		            
		    		
		        }

		        @Override
		        public boolean isViewFromObject(View view, Object object) {
		        	
		            return view == object;

		        }
		        @Override
		        public Object instantiateItem(View container, int position) {
		        	
		        	LayoutInflater inflater = getLayoutInflater(); 
		        	// layout is set before initGridView, which looks up the page's GridView inside
		        	// this view.
		        	layout = (ViewGroup) inflater.inflate(R.layout.lay, null); 
					    initGridView(position);
		            ((ViewPager) container).addView(layout);
		            return layout;
		        }
		        @Override
		        public void destroyItem(View container, int position, Object object) {
		            ((ViewPager) container).removeView((View) object);
		        }

		    	@Override
		    	public int getItemPosition(Object object) {

		    		// POSITION_NONE makes notifyDataSetChanged rebuild every page, which
		    		// MyReceiver relies on to redraw the highlighted episode.
		    		return POSITION_NONE;

		    	}

				@Override
				public Parcelable saveState() {
					
					// Returning null means the pager keeps no saved state for its pages.
					return null;
				}

				

		    }
	    
		
		/**
		 * page切换监听
		 *
		 */
		  private class MyOnPageChangeListener implements ViewPager.OnPageChangeListener {

				@Override
				public void onPageScrollStateChanged(int state) {

				}

				@Override
				public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
				}

				@Override
				public void onPageSelected(int position) {
					
					// Syncs currIndex and the tab highlight to the page. A swipe also scrolls the
					// tab strip, while a tab tap, which cleared the flag, skips that scroll once.
					currIndex = position%tag_title.size();
					
					setCurrentCategoryPosition(currIndex);
					
					if(scrollTagsOnPageSelect){
						scrollCategoryToLeft(currIndex);
					}
					
					// Turns scrolling back on for later swipes after a tab tap skipped it.
					scrollTagsOnPageSelect = true;
				}
			}
			
		
			
		@Override
		protected boolean onBackOthers() {
			
			// Returns true when back only closed the episode list, so the caller stays on the
			// page; false lets the default back handling run.
			if(is_show_list){
				
				((Button)findViewById(R.id.detail_teleplay_list)).setEnabled(true);
		    	 findViewById(R.id.detail_movie_Introduce).setVisibility(View.VISIBLE);
			      findViewById(R.id.detail_movie_desc_scrollTextView).setVisibility(View.VISIBLE);
			      findViewById(R.id.show_list_layout).setVisibility(View.GONE);
			      is_show_list=false;
			      return true;
			}
			
			return false;
		}


		/**
		 * Wires the three action buttons. Play asks PlayAsyncTask to resume from history, starting
		 * at the first episode when none exists. The episode button opens the list for series and
		 * disables itself until back. "More" opens ConnectedVodActivity for the same pk.
		 */
		private void initSeriesDramainfo() {
			Button play_btn = (Button) findViewById(R.id.detail_movie_play);
			Button episode = (Button) findViewById(R.id.detail_teleplay_list);
			Button more = (Button) findViewById(R.id.connected_movie_more);
			play_btn.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					if(!LeCtrlApplication.IsConnected&&!LeCtrlApplication.IsCouldPlay) {
	                    IdeaToast.show(VodProgramDetailActivity.this, getResources().getString(R.string.no_available_tv_link), Toast.LENGTH_LONG);
	                } else {
	                	// -1 tells PlayAsyncTask to use index 0 together with resume mode.
	                	new PlayAsyncTask(true).execute(-1);
	                }
				}
			});
			episode.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					if (isSeriesDrama == 1) {
						showDramaList();
						((Button) findViewById(R.id.detail_teleplay_list)).setEnabled(false);
					}
				}
			});
			more.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					Intent intent = new Intent(VodProgramDetailActivity.this, ConnectedVodActivity.class);
					intent.putExtra("pk", pk);
					startActivity(intent);
				}
			});
			
		}
		
		
		
		
		
		 @Override
		    public void onFlingOut(int index) {
		        // Before the detail download finishes, flings are ignored.
		        if(mediaDetails!=null){
		            FlingItems mFlingItems = new FlingItems();
		            
		            // Index 0 is the main poster, set in AsyncDownloadEpg. Any other index n
		            // points to mediaContents[n-1], from the recommendation views set to i+1.
		            if(index == 0){
		            	mFlingItems.setMediaId(pk);
		            	Subitem[] subitems = mediaDetails.getSubitems();
		            	// Items with subitems are flung with the "subitem" model so the receiving
		            	// side treats them as a series; others keep their own content model.
		            	if(subitems != null && subitems.length != 0){
		            		
		                    //剧集投放支持
		                    mFlingItems.setContentModel("subitem");
		               
						}else{
							mFlingItems.setContentModel(mediaDetails.getContent_model());    					
						}		            	
	            	
		            } else {
		            	mFlingItems.setMediaId(mediaContents[index-1].getItem_pk());

		                // For related items a positive episode count marks a series, in place of
		                // the subitem check used for the main item.
		                if (mediaContents[index - 1].getEpisode() > 0) {
		                    //剧集投放支持
		                    mFlingItems.setContentModel("subitem");
		                } else {
		                    mFlingItems.setContentModel(mediaContents[index - 1]
		                            .getContent_model());
		                }
		            }
		            // The fling data must be set before the parent handles the fling.
		            setFlingItems(mFlingItems);
		            super.onFlingOut(index);
		        }
		    }
		 
		 
		 /**
		  * Resolves a playable clip for one episode (or the single clip) and launches the player.
		  * doInBackground checks free or paid and parses the URL, and onPostExecute merges play
		  * history and starts the player intent or explains the failure.
		  */
		 public class PlayAsyncTask extends AsyncTask<Integer, Void, ClipInfo> {
	        	private WaitPromptDialog promptDialog;
	        	private int index;
	        	/**
	        	 * Set only when the item is paid and the order check reports it bought; with
	        	 * isfree it decides whether a failure shows the purchase prompt.
	        	 */
	        	private boolean isPay = false;
	        	private boolean isfree = true;
	        	/**
	        	 * True from the play button, meaning play the saved episode and position whatever
	        	 * index is asked for; false from an episode button.
	        	 */
	        	private boolean mResume;
	        	
	        	/**
	        	 * @param resume 为true时按播放记录接着播放
	        	 */
	        	public PlayAsyncTask(boolean resume) {
	        		mResume = resume;
				}
	        	/**
	        	 * 查询是否是否是购买了的
	        	 * @return boolean true-购买了 false-未购买
	        	 */
				private boolean checkIsPay(String token){
					// Posts the item pk and access token, then reads "state" from the first
					// element of "objects"; "1" means bought. Any other value, a non-200 status, a
					// parse error or a network failure returns false, so the clip is not resolved.
					AndroidHttpClient client = null;
	        	    HttpPost httpPost = null;
					try {
						httpPost = new HttpPost(
						        "http://cord.tvxio.com/api/order/check/");
						List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(2);
						nameValuePairs.add(new BasicNameValuePair("item", ""+mediaDetails.getItem_pk()));
						nameValuePairs.add(new BasicNameValuePair("access_token",token));
						httpPost.setEntity(new UrlEncodedFormEntity(nameValuePairs,"UTF-8"));
						String jsonInter = null;
						
						client = AndroidHttpClient.newInstance("VodGetAgent");
						HttpResponse responseInter = client.execute(httpPost);
						//检查服务器返回的状态吗，如果未200，则表示服务器已经成功处理了请求。否则做相应的错误处理或抛出异常信息。
						if (responseInter.getStatusLine().getStatusCode() == 200
						      && responseInter.getEntity() != null) {
							jsonInter = EntityUtils.toString(responseInter.getEntity(), "UTF-8");
						  Log.i("info", "json串----------"+jsonInter);
						}
						if (!"".equals(jsonInter) && jsonInter != null) {
							JSONObject json = new JSONObject(jsonInter);
							JSONArray jsonArray = json.getJSONArray("objects");
							JSONObject object = (JSONObject) jsonArray.opt(0);
							String ret = object.getString("state");
						  return "1".equals(ret)?true:false;
						}

					} catch (Exception e) {
						if (httpPost != null) {
							httpPost.abort();
						}
						e.printStackTrace();
					} finally {
						if (null != client) {
							client.close();
						}
					}
					
					return false;
				}
				
				/**
				 * Tells the user the item is not bought; the dialog cannot be cancelled and closes
				 * only through its button.
				 */
				private void showDialog(){
					final WaitPromptDialog promptDialog =new WaitPromptDialog(VodProgramDetailActivity.this, R.style.tv_dialog);
		    		promptDialog.setContent(R.string.no_pay_msg);
		    		promptDialog.setUnderstand(R.string.cancel_play);
		    		promptDialog.setCancelable(false);
		    		promptDialog.getUnderstand().setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View arg0) {
							promptDialog.dismiss();
							
						}
					});
		    		promptDialog.show();
				}
	        	
				
				
	    		@Override
	    		protected void onPreExecute() {
	                super.onPreExecute();
                    // No dialog is shown once the activity is finishing, since it could not be
                    // attached to the window.
                    if(!isFinishing()){
                    	if(promptDialog!=null){
                    		promptDialog.dismiss();
                    	}
                    	promptDialog = new WaitPromptDialog(VodProgramDetailActivity.this, R.style.tv_dialog);
                        promptDialog.setContent(R.string.please_wait);
                        promptDialog.setUnderstand(R.string.cancel_play);
                        promptDialog.setCancelable(false);
                        promptDialog.getUnderstand().setOnClickListener(new View.OnClickListener() {
                            public void onClick(View v) {
                                // cancel(true) interrupts the background work, and onPostExecute
                                // will not run after a cancel, so no player is started.
                                boolean cancelled=cancel(true);
                                Log.e("dsw","third-->"+cancelled);
                                promptDialog.dismiss();
                            }
                        });
                        promptDialog.show();
                    }
	                
	    		}

				@Override
	    		protected ClipInfo doInBackground(Integer... params) {
				
	                ClipInfo cinfo = null;
	                if(mediaDetails!=null){
	                	// totalIndex is passed to the player as the episode count: the number of
	                	// subitems for a series, 1 otherwise.
	                	if(isSeriesDrama == 1){
	                		if(mediaDetails.getSubitems() != null){
			                	totalIndex = mediaDetails.getSubitems().length;
		                	}
				        }else{
				        	totalIndex = 1;
				        }
	                 // A missing expense record marks the item as free; otherwise purchase is
	                 // checked before the URL is parsed.
	                 isfree = mediaDetails.getExpense() == null;
	                 if (isSeriesDrama == 1) {
	    					// -1 from the play button selects the first episode; history may still
	    					// override it in onPostExecute because resume is true.
	    					if (-1 == params[0]) {
	    						index = 0;
	    					} else {
	    						index = params[0];
	    					}
	    					
	    					if (mediaDetails.getSubitems() == null) {
								return cinfo;
							}
	    					String url = mediaDetails.getSubitems()[index].getClip().getUrl();
	    					// The literal text "null" from the JSON counts as a missing URL.
	    					if(url == null || "null".equalsIgnoreCase(url)){
	    						return cinfo;
	    					}
	    					Log.i("AccessProxy", "getUrl():"+url);
	    					 if(isfree) {
	    						 cinfo = AccessProxy.parse(url, "", VodProgramDetailActivity.this);
	    					 } else {
	    						 // For paid items the clip is parsed only after the purchase check
	    						 // passes; otherwise cinfo stays null and onPostExecute shows the
	    						 // purchase prompt.
	    						 isPay = checkIsPay(LeCtrlApplication.TvToken);
	    						 if(isPay){
	    							 cinfo = AccessProxy.parse(url, "",VodProgramDetailActivity.this);
	    						 }
	    					 }
					         		
	                 } else {
	                     Clip clip = mediaDetails.getClip();
	                     if(clip != null){
		                     String url = clip.getUrl();
		                     if(url == null || "null".equalsIgnoreCase(url)){
		    						return cinfo;
		    					}
		                     Log.i("AccessProxy", "getUrl():"+url);
		                     if(isfree) {
		                    	 cinfo =  AccessProxy.parse(url, "", VodProgramDetailActivity.this);
							 } else {
								 isPay = checkIsPay(LeCtrlApplication.TvToken);
								 if(isPay){
									 cinfo = AccessProxy.parse(url, "",VodProgramDetailActivity.this);
								 }
							 }
	                     }
	                 }
	                }
	                return cinfo;
	    		}
	 
	    		@Override
	    		protected void onPostExecute(final ClipInfo result) {
	                super.onPostExecute(result);
	                promptDialog.dismiss();
	                // A null result means either not bought or the URL could not be resolved; the
	                // else branch tells these apart with isfree and isPay.
	                if(result != null){
	                    Intent intent = new Intent("com.lenovo.tvtab.intent.action.start");
	                    intent.putExtra("IntentSource", "IdeaControl");
	                    intent.putExtra("StartAnimation", 1);
	                    intent.putExtra("TotalIndex", totalIndex);	 
	                    String playUrl = getPlayUrl(result);
	                    
	                    /*
	                     * 播放时长修改，和播放记录列表取播放记录信息
	                     */
	                    int _id = itemUtils.isExist(pk);
	        			if(_id == -1){
		        			intent.putExtra("StartPosition", 0);
		        			intent.putExtra("MediaTitle", mediaDetails.getTitle());
		        			intent.putExtra("MediaId", pk);
		        			intent.putExtra("ContentModel", mediaDetails.getContent_model());
		        			intent.putExtra("PosterUrl", mediaDetails.getAdlet_url());
		        			intent.putExtra("LogoUrl", mediaDetails.getLogo());
		        			intent.putExtra("CurrentIndex", index+1);
		        			Log.i("info", "新播放的视频");
	        			}else{
	        				
	        				Items items = itemUtils.listOne(_id);
	        				if(((index+1) == items.getCurrentIndex())||mResume){
	        					playUrl = items.getContentUrl();
		        				// Backs the saved position off by 10000 and clamps at 0, e.g.
		        				// 25000 gives 15000 and 8000 gives 0, so playback restarts a
		        				// little before where it stopped.
		        				intent.putExtra("StartPosition", items.getStartPosition()-10000<0?0:items.getStartPosition()-10000);
		        				intent.putExtra("MediaTitle", items.getMediaTitle());
		        				intent.putExtra("MediaId", items.getMediaId());
		        				intent.putExtra("ContentModel", items.getContentModel());
		        				intent.putExtra("PosterUrl", items.getPosterUrl());
		        				intent.putExtra("LogoUrl", items.getLogo());
		        				intent.putExtra("CurrentIndex", items.getCurrentIndex());
		        				Log.i("info", "接上次播放,开始位置："+(items.getStartPosition()-10000)+",集数："+items.getCurrentIndex());
	        				}else{
			        			intent.putExtra("StartPosition",0);
			        			intent.putExtra("MediaTitle", items.getMediaTitle());
			        			intent.putExtra("MediaId", items.getMediaId());
			        			intent.putExtra("ContentModel", items.getContentModel());
			        			intent.putExtra("PosterUrl", items.getPosterUrl());
			        			intent.putExtra("LogoUrl", items.getLogo());
			        			intent.putExtra("CurrentIndex", index+1);
			        			// Starting another episode makes it the current one, so the list
			        			// highlights it when rebuilt.
			        			current_subitem = (index+1);
			        			Log.i("info", "新播放的剧集");
		        			}
	        			}
	        			
	        			intent.putExtra("ContentUrl", playUrl);
	        			
	        			// In resume mode the saved URL replaces the resolved one, so it can still
	        			// be null here.
	        			if(playUrl != null){
							try {
								// Starting the player can throw if no app handles the action, so
								// that case becomes a toast.
								startActivity(intent);
							} catch (Exception e) {
								IdeaToast.show(getApplicationContext(), getResources().getString(R.string.main_lack_and_mount_error), Toast.LENGTH_SHORT);
							}
						}else{
	        				IdeaToast.show(getApplicationContext(), getResources().getString(R.string.base_play_url_null_and_fail), Toast.LENGTH_LONG); 
	        			}
                        } else {
                        	// Not free and not bought means the missing clip came from the
                        	// purchase check, so the purchase prompt is shown instead of a generic
                        	// error.
                        	if(!isfree && !isPay){
								showDialog();
							}else{
								IdeaToast.show(getApplicationContext(), getResources().getString(R.string.base_cannot_play), 0);
							}
	                    }
	    		}
	        }
		 
		 /**
		  * Fetches the item detail for pk while the loading animation runs, then fills the whole
		  * page, or shows an error dialog that closes the page.
		  */
		 private class AsyncDownloadEpg extends AsyncTask<Integer, Void, MediaDetails> {

		        ImageView im;

		        @Override
		        protected void onPreExecute() {
		            super.onPreExecute();
		            im = (ImageView) findViewById(R.id.anim_img);
		            // The loading image's background must be an AnimationDrawable; it is started
		            // here and the view is hidden in onPostExecute.
		            AnimationDrawable animationDrawable = (AnimationDrawable) im.getBackground();
		            animationDrawable.start();
		        }

		        @Override
		        protected MediaDetails doInBackground(Integer... params) {
		            AndroidHttpClient client = null;
		            HttpGet getRequest = null;
		            String json = null;
		            try {
		                getRequest = new HttpGet("http://cord.tvxio.com/api/item/" + params[0] + "/");
		                client = AndroidHttpClient.newInstance("VodGetAgent");
		                HttpResponse response = client.execute(getRequest);
		              //检查服务器返回的状态吗，如果未200，则表示服务器已经成功处理了请求。否则做相应的错误处理或抛出异常信息。
		              if (response.getStatusLine().getStatusCode() == 200
		                      && response.getEntity() != null) {
		                  json = EntityUtils.toString(response.getEntity(), "UTF-8");
		                  Log.i("info", "json串----------"+json);
		              }
		              // Returns null on a non-200 status, an empty body or any exception, which
		              // onPostExecute turns into the error dialog.
		              if(!"".equals(json) && json !=null){
		                  return new Media().getMediaDetail(json);
		              }  
		                
		                
		            } catch (Exception e) {
		              if (getRequest != null) {
		                  getRequest.abort();
		              }
		              e.printStackTrace();
		            } finally {
		              if (client != null) {
		                  client.close();
		              }
		            }
		            return null;
		        }

		        @Override
		        protected void onPostExecute(MediaDetails result) {
		            super.onPostExecute(result);
		            // The loading animation is hidden on success and failure alike.
		            im.setVisibility(View.GONE);
		            if (result != null) {
		                mediaDetails = result;
	  	                episodeCount = mediaDetails.getEpisode();
	                    Subitem[] flag_subitems = mediaDetails.getSubitems();
	                    // 分集数多于总集数时以分集数为准
	                    if (flag_subitems != null && flag_subitems.length != 0 && flag_subitems.length > episodeCount) {
	                        episodeCount = flag_subitems.length;
	                    }
	                   
		                // Any positive count makes the item a series, which shows the episode
		                // button and switches playback to the subitem path.
		                isSeriesDrama = episodeCount > 0 ? 1 : 0;
		                if(isSeriesDrama ==1){
                    		 findViewById(R.id.detail_teleplay_list).setVisibility(View.VISIBLE);
	                     }else{
	                    	 findViewById(R.id.detail_teleplay_list).setVisibility(View.GONE);
	                     }
		                
		                
		                findViewById(R.id.left_layout).setVisibility(View.VISIBLE);
		                findViewById(R.id.label_parition_imageView).setVisibility(View.VISIBLE);
		                findViewById(R.id.show_connected_video_layout).setVisibility(View.VISIBLE);
		                // Listeners are bound only now because they read mediaDetails, which is
		                // set just above.
		                initSeriesDramainfo();
		                //做异常处理		                
		                String unKnown = getResources().getString(R.string.unknown);
		                ((TextView) findViewById(R.id.detail_movie_name)).setText(result.getTitle());
		                String s_genre = (String) getResources().getText(R.string.movie_ProgramType);
		                Attributes attributes = result.getAttributes();
		                // Text fields treat the literal string "null" like a missing value and
		                // show the unknown label.
		                if (attributes != null && !attributes.getGenre().equalsIgnoreCase("null")) {
		                    ((TextView) findViewById(R.id.detail_movie_ProgramType)).setText(s_genre + " " + attributes.getGenre());
		                } else {
		                    ((TextView) findViewById(R.id.detail_movie_ProgramType)).setText(s_genre + " " + unKnown);
		                }
		                if(!TextUtils.isEmpty(result.getDescription())&&!"null".equalsIgnoreCase(result.getDescription())) {
		                    ((TextView) findViewById(R.id.detail_movie_Desc)).setText(result.getDescription());
		                } else {
		                    ((TextView) findViewById(R.id.detail_movie_Desc)).setText(unKnown);
		                }

		                Clip clip = result.getClip();
		                // Non-series items show their clip length as minutes, and only when the
		                // length is a non-empty string of digits; otherwise the unknown label is
		                // shown.
		                if(isSeriesDrama == 0){
		                    int duration = 0;
		                    String durationStr = null;
		                    if(clip != null) {
		                        durationStr = clip.getLength();
		                    }
		                    if(clip != null && !TextUtils.isEmpty(durationStr) && TextUtils.isDigitsOnly(durationStr)) {
		                        duration = Integer.valueOf(durationStr);
		                    } else {
		                        ((TextView) findViewById(R.id.detail_movie_Length)).setText(getResources().getString(R.string.movie_Length) + " " + getResources().getString(R.string.unknown));
		                    }
		                    if(duration > 0){
		                        final String durationFormat = getDurationFormat(duration);
		                        ((TextView) findViewById(R.id.detail_movie_Length)).setText(durationFormat);
		                    }
		                } else {
		                	Subitem[] subitems = result.getSubitems();
		                	 if (subitems != null) {
								subitemNum = subitems.length;
							}
		                	 // A series with no subitems hides the episode button, since there is
		                	 // nothing to list.
		                	 if(subitemNum == 0){
		                		 findViewById(R.id.detail_teleplay_list).setVisibility(View.GONE);
		                	 }
		                	
		                    // Series with a known count show that count instead of a duration; the
		                    // duration path below is kept for a zero count.
		                    if(episodeCount != 0){
		                    	String s_seriesdramas = getResources().getString(R.string.series_number);
		                    	 ((TextView) findViewById(R.id.detail_movie_Length)).setText(s_seriesdramas +" "+ episodeCount);
		                    } else {
		                        int duration = 0;
		                        String durationStr = null;
		                        if(clip != null) {
		                            durationStr = clip.getLength();
		                        }
		                        if(clip != null && !TextUtils.isEmpty(durationStr) && TextUtils.isDigitsOnly(durationStr)) {
		                            duration = Integer.valueOf(durationStr);
		                        } else {
		                            ((TextView) findViewById(R.id.detail_movie_Length)).setText(getResources().getString(R.string.movie_Length) + " " + getResources().getString(R.string.unknown));
		                        }
		                        if(duration > 0){
		                            final String durationFormat = getDurationFormat(duration);
		                            ((TextView) findViewById(R.id.detail_movie_Length)).setText(durationFormat);
		                        }
		                    }
		                }
		                if(isSeriesDrama == 1){
		                	showDramaUpdate();
		                }
		                
		                String s_director = (String) getResources().getText(R.string.movie_Director);
		                if(attributes!=null&&!attributes.getDirector().equalsIgnoreCase("null")) {
		                    ((TextView) findViewById(R.id.detail_movie_Director)).setText(s_director + " " + attributes.getDirector());
		                } else {
		                    ((TextView) findViewById(R.id.detail_movie_Director)).setText(s_director + " " + unKnown);
		                }
		                if(attributes!=null&&!attributes.getActor().equalsIgnoreCase("null")) {
		                    ((TextView) findViewById(R.id.detail_movie_Actor)).setText(attributes.getActor());
		                } else {
		                    ((TextView) findViewById(R.id.detail_movie_Actor)).setText(unKnown);
		                }

		                String s_time = (String) getResources().getText(R.string.movie_Time);
		                if(attributes!=null){
                            String _date = attributes.getAir_date();
                            if(!"null".equalsIgnoreCase(_date)) {
                                ((TextView) findViewById(R.id.detail_movie_Time)).setText(s_time + " " + formatPublishDate(_date));
                            } else {
                                ((TextView) findViewById(R.id.detail_movie_Time)).setText(s_time + " " + unKnown);
                            }
                        } else {
                            ((TextView) findViewById(R.id.detail_movie_Time)).setText(s_time + " " + unKnown);
                        }
		                String s_price = (String) getResources().getText(R.string.movie_Price);
		                final Expense expense = result.getExpense();
		                if(expense != null) {
		                    ((TextView) findViewById(R.id.detail_movie_Price)).setText(s_price + " " + getResources().getString(R.string.mark_rem) + expense.getPrice());
		                } else {
		                    ((TextView) findViewById(R.id.detail_movie_Price)).setText(s_price + " " + getResources().getString(R.string.free_charge));
		                }
		                FlingImageView iv = (FlingImageView) findViewById(R.id.detail_movie_imageView);
		                iv.setIndex(0);
		                iv.setImageFlag(8);
		                ImageDownloader.getInstance().download(result.getPoster_url(), iv);
		                // Related items are requested only after the detail succeeds, so
		                // recommendations never appear without a detail.
		                new AsyncDownloadConnectedEpg().execute(pk);
		                
		            }else{
		            	// Without details the page has nothing to show, so the dialog finishes the
		            	// activity when dismissed.
		            	final WaitPromptDialog promptDialog = new WaitPromptDialog(VodProgramDetailActivity.this, R.style.tv_dialog);
	                    promptDialog.setContent(R.string.request_date_error);
	                    promptDialog.setUnderstand(R.string.dialog_3g_i_known);
	                    promptDialog.setCancelable(false);
	                    promptDialog.getUnderstand().setOnClickListener(new View.OnClickListener() {
	                        public void onClick(View v) {
	                            promptDialog.dismiss();
	                            finish();
	                        }
	                    });
	                    promptDialog.show();
		            }
		        }
		    }
		 
		 private class AsyncDownloadConnectedEpg extends AsyncTask<Integer, Void, MediaContent[]> {

	        @Override
	        protected MediaContent[] doInBackground(Integer... params) {
	        	
	            // Reuses the activity's static GET helper, which returns null on any failure.
	            return VodProgramDetailActivity.doInBackground("http://cord.tvxio.com/api/mobile/relate/" + params[0] + "/");
	        }

	        @Override
	        protected void onPostExecute(MediaContent[] result) {
	            super.onPostExecute(result);
	            if(result != null){
	                mediaContents = result;
	                // Listeners are attached first; texts, scores and prices are filled only when
	                // at least three items came back.
	                initView();
	                if (mediaContents.length>=3) {
				      	for (int i=0;i < 3; i++) {
				      		String bean_score_str = result[i].getBean_score();
						    if(bean_score_str != null && !"null".equalsIgnoreCase(bean_score_str) ){
						    	// Scores longer than three characters are cut, e.g. "8.75" becomes
						    	// "8.7"; a score of "0.0" stays hidden.
						    	if (bean_score_str.length() > 3) {
									
									bean_score_str = bean_score_str.substring(0, 3);
								}
						    	if (!"0.0".equalsIgnoreCase(bean_score_str)) {
						    		TextView bean_score = (TextView) recommendItem[i].findViewById(R.id.bean_score);
						    		bean_score.setVisibility(View.VISIBLE);
						    		bean_score.setText(bean_score_str);
								}
							}
						    Expense expense = result[i].getExpense();
						    // The price tag appears only for a non-zero price.
						    if(expense != null && expense.getPrice() != 0.0){
						    	TextView price_tag = (TextView) recommendItem[i].findViewById(R.id.video_price);
						    	price_tag.setVisibility(View.VISIBLE);
						    	price_tag.setText(getResources().getString(R.string.mark_rem)+expense.getPrice());
						    }
						    
						    ImageDownloader.getInstance().download(result[i].getAdlet_url(), recommendItem[i].getRecommendImageView());
						    // Fling indexes 1 to 3 point back into mediaContents through
						    // onFlingOut.
						    recommendItem[i].setIndex(i+1);
						    recommendItem[i].setText(result[i].getTitle());
						    
					    }
					}
	            } else {
	                IdeaToast.show(getApplicationContext(), getResources().getString(R.string.network_link_error), Toast.LENGTH_SHORT);
	            }
	            
	        }
	    }
		 /**
		  * 更新*集或者更新完毕
		  */
		private void showDramaUpdate() {
			// Equal counts mean all episodes are out; no subitems shows the no-episodes text;
			// otherwise the update text is shown with every "0" in it replaced by the number of
			// subitems, e.g. 12.
			if(subitemNum != 0 && episodeCount == subitemNum){
		    	//全集剧集动态判断
		    	String s_update = getResources().getString(R.string.dram_over);
		    	((TextView)findViewById(R.id.detail_movie_update)).setText(s_update);
			}else if(subitemNum == 0){
		    	((TextView)findViewById(R.id.detail_movie_update)).setText(R.string.nodrama);
		    }else{
		    	String s_update = getResources().getString(R.string.have_update);
		    	s_update = s_update.replace("0", String.valueOf(subitemNum));
		    	((TextView)findViewById(R.id.detail_movie_update)).setText(s_update);
		    }
		}
		
		/**
		 * Handles player status broadcasts carrying the one-based CurrentIndex of the episode now
		 * playing.
		 */
		private class MyReceiver extends BroadcastReceiver {
	        @Override
	        public void onReceive(Context context, Intent intent) {
	        	String action = intent.getAction();
	    		if("com.lenovo.tvtab.intent.action.status".equals(action)){
	    			Log.e("MoviePlay", "VodProgramDetailActivity.STATUS_INTENT");
	    			Bundle bundle = intent.getExtras();
	    			current_subitem = bundle.getInt("CurrentIndex");//刷新集数
	    			
	    			// pagerAdapter exists only after the episode list was opened once; before that
	    			// only current_subitem is updated, and initTagData uses history instead.
	    			if (pagerAdapter != null) {//显示数据
	    				initTagPosition();
	    				mPager.setCurrentItem(title_tag_position-1);
	    				// Because getItemPosition returns POSITION_NONE, this rebuilds every page
	    				// so the new current episode is highlighted.
	    				pagerAdapter.notifyDataSetChanged();
					}
	    		} 
	        	
	        }
		}
		
		@Override
	    protected void onDestroy() {
	        if(null!=myReceiver){
	            unregisterReceiver(myReceiver);
	        }	        
	        // Cancelling stops the detail download from filling views after the page is gone;
	        // other tasks keep running.
	        if(null!=meAsyncTask){
	        	meAsyncTask.cancel(true);
	        }
	        super.onDestroy();
	    }
	
		 
}
