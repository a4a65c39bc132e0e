/*
 * Shows the user's viewing history as a horizontal gallery split into up to three sections (last
 * three days, last seven days, earlier), each headed by a separator row and laid out three poster
 * cells to a row. Each resume rebuilds the lists and maps, reads the three history lists, drops
 * empty sections and their tabs, then builds EpgAdapter, whose constructor copies each section's
 * first and last gallery positions into the activity. Item data lives in maps keyed by a cell key,
 * (gallery position - 1) * 3 plus the cell offset, which getView, item clicks and onFlingOut all
 * share. With no history at all, a background task fetches up to five recommendations instead.
 * Clicks either send four content models to AsyncDownloadMediaDetail or open
 * VodProgramDetailActivity with the item's pk.
 */
package com.lenovo.pleiades.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.net.http.AndroidHttpClient;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.TableRow;
import android.widget.TextView;
import android.widget.Toast;

import com.lenovo.pleiades.adapter.EpgListAdapter;
import com.lenovo.pleiades.db.Items;
import com.lenovo.pleiades.entity.Expense;
import com.lenovo.pleiades.entity.FlingItems;
import com.lenovo.pleiades.entity.MediaContent;
import com.lenovo.pleiades.remotectrl.GalleryImageView;
import com.lenovo.pleiades.util.EpgGallery;
import com.lenovo.pleiades.util.EpgHorizontalScrollView;
import com.lenovo.pleiades.util.IdeaToast;
import com.lenovo.pleiades.util.ImageDownloader;
import com.lenovo.pleiades.util.Log;
import com.lenovo.pleiades.util.Media;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.protocol.HTTP;
import org.apache.http.util.EntityUtils;

public class VodProgramHistoryActivity extends EpgBaseActivity implements View.OnClickListener {
	private EpgGallery mGallery;
	private EpgAdapter mAdapter;
	private List<String> mSlugs;
	private TextView title_tag_1, title_tag_2, title_tag_3;

	/**
	 * Poster URL per cell key; getView treats a missing key as a cell with no data and shows the
	 * loading text. The other video_ maps use the same keys.
	 */
	private Map<Integer, String> video_poster_urls;
	private Map<Integer, String> video_names;
	private Map<Integer, Integer> video_pks;

	private Map<Integer, String> video_content_models;
	private Map<Integer, Integer> video_episode;
	/**
	 * Item count of each visible section, index-aligned with mSlugs; both lose the same entries
	 * when a section is empty.
	 */
	private List<Integer> counts_section_video;
	/**
	 * Cells per gallery row, used as the multiplier that turns a row position into a cell key.
	 */
	private final static int ITEM_COUNT = 3;
	private EpgHorizontalScrollView hsv;
	/**
	 * First gallery position of each visible section, in section order, filled by the EpgAdapter
	 * constructor.
	 */
	private List<Integer> first_positions;
	/**
	 * Last gallery position per category ID, used by getView to spot a section's final, possibly
	 * partial row.
	 */
	private Map<String, Integer> last_positions;
	/**
	 * Cells shown in each section's last row, keyed by slug text; getView looks it up with the
	 * sub-category id, so the two must match.
	 */
	private Map<String, Integer> recycleCount;
	/**
	 * Number of visible sections, from 0 to 3.
	 */
	private int t_count;
	/**
	 * Built while the title_tag fields are still null, so the array holds nulls until
	 * initEpgGallery stores the found views in it.
	 */
	private TextView[] textViews = { title_tag_1, title_tag_2, title_tag_3 };

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.history_layout);
		View mView = findViewById(R.id.history_layout);
		this.initialize(mView);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Runs on every resume, so the history is re-read each time; initData must come first
		// because initEpgGallery appends to the fresh lists and maps it creates, and reused ones
		// would repeat the sections.
		initData();
		initEpgGallery();
	}

	private void initData() {
		mSlugs = new ArrayList<String>();
		counts_section_video = new ArrayList<Integer>();

		video_poster_urls = new HashMap<Integer, String>();
		video_names = new HashMap<Integer, String>();
		video_pks = new HashMap<Integer, Integer>();
		video_content_models = new HashMap<Integer, String>();
		video_episode = new HashMap<Integer, Integer>();

		first_positions = new ArrayList<Integer>();
		last_positions = new HashMap<String, Integer>();
	}

	private void initEpgGallery() {
		int[] ids_textView = { R.id.title_tag_1, R.id.title_tag_2, R.id.title_tag_3 };
		// Resets all three tabs to visible and clickable; the empty-section checks below hide some
		// again.
		for (int i = 0; i < 3; i++) {
			textViews[i] = (TextView) findViewById(ids_textView[i]);
			textViews[i].setOnClickListener(this);
			textViews[i].setVisibility(View.VISIBLE);
		}

		// Each list's size decides whether its section and tab stay.
		List<Items> lastThreeDays = itemUtils.listLastThreeDays();
		List<Items> lastSevenDays = itemUtils.listLastSevenDays();
		List<Items> lastEarlierDays = itemUtils.listEarlierDays();

		int lastThreeDays_size = lastThreeDays.size();
		int lastSevenDays_size = lastSevenDays.size();
		int lastEarlierDays_size = lastEarlierDays.size();

		Log.i("VodProgramHistoryActivity", "lastThreeDays_size:" + lastThreeDays_size + "|" + "lastSevenDays_size:"
				+ lastSevenDays_size + "|" + "lastEarlierDays_size:" + lastEarlierDays_size);

		mSlugs.add(getResources().getString(R.string.last_three_day));
		mSlugs.add(getResources().getString(R.string.last_seven_day));
		mSlugs.add(getResources().getString(R.string.last_more_day));

		counts_section_video.add(lastThreeDays_size);
		counts_section_video.add(lastSevenDays_size);
		counts_section_video.add(lastEarlierDays_size);

		// Tabs two and three get a 10-pixel left gap; whichever tab ends up first visible gets the
		// zero-margin lp instead. One params object is shared by both views.
		TableRow.LayoutParams lps = new TableRow.LayoutParams(361, 44, 1.0f);
		lps.setMargins(10, 0, 0, 0);
		textViews[1].setLayoutParams(lps);
		textViews[2].setLayoutParams(lps);

		TableRow.LayoutParams lp = new TableRow.LayoutParams(361, 44, 1.0f);
		lp.setMargins(0, 0, 0, 0);
		Log.i("dsw", "1:mSlugs:" + mSlugs.size() + ";counts_section_video:" + counts_section_video);
		// On a List<Integer>, remove with an int argument takes the index overload, so these calls
		// drop positions, not values.
		if (lastThreeDays_size == 0) {
			mSlugs.remove(0);
			counts_section_video.remove(0);
			textViews[0].setVisibility(View.GONE);
			textViews[1].setLayoutParams(lp);
		}
		Log.i("dsw", "2:mSlugs:" + mSlugs.size() + ";counts_section_video:" + counts_section_video);
		if (lastSevenDays_size == 0) {
			// size() - 2 always points at the seven-day entry here: in [3, 7, E] it is index 1,
			// and after the three-day removal, in [7, E], it is index 0.
			mSlugs.remove(mSlugs.size() - 2);
			counts_section_video.remove(counts_section_video.size() - 2);
			textViews[1].setVisibility(View.GONE);
			// With tabs one and two both hidden, tab three is first and loses its left margin.
			if (lastThreeDays_size == 0) {
				textViews[2].setLayoutParams(lp);
			}

		}
		Log.i("dsw", "3:mSlugs:" + mSlugs.size() + ";counts_section_video:" + counts_section_video);
		if (lastEarlierDays_size == 0) {
			// The earlier-days entry is always last, whatever was removed before.
			mSlugs.remove(mSlugs.size() - 1);
			counts_section_video.remove(counts_section_video.size() - 1);
			textViews[2].setVisibility(View.GONE);
		}
		Log.i("dsw", "4:mSlugs:" + mSlugs.size() + ";counts_section_video:" + counts_section_video);

		// Counts the sections left, e.g. 2 when only the three-day list is empty.
		t_count = mSlugs.size();

		// Highlights the first tab still visible; with every tab hidden none is highlighted.
		for (int i = 0; i < 3; i++) {
			if (textViews[i].getVisibility() == View.VISIBLE) {
				Log.i("dsw", "设置第" + (i + 1) + "个标签的点击效果");
				setCurrentCategoryPosition(i);
				break;
			}
		}

		// No history at all: swaps in the recommend layout and fetches its content.
		if ((lastThreeDays_size + lastSevenDays_size + lastEarlierDays_size) == 0) {
			findViewById(R.id.second_classify_linear2).setVisibility(View.GONE);
			findViewById(R.id.second_classify_linear3).setVisibility(View.VISIBLE);
			new AsyncDownloadConnectedEpg().execute();
		} else {
			hsv = (EpgHorizontalScrollView) findViewById(R.id.horizontalScrollView1);
			hsv.setHorizontalScrollBarEnabled(false);
			// Scrolls the tab strip to x = 1135 after a 200 ms delay rather than at once.
			new Handler().postDelayed(new Runnable() {
						@Override
						public void run() {
							hsv.smoothScrollTo(1135, 0);
						}
					}, 200);

			findViewById(R.id.second_classify_linear2).setVisibility(View.VISIBLE);
			findViewById(R.id.second_classify_linear3).setVisibility(View.GONE);
			mGallery = (EpgGallery) findViewById(R.id.second_classify_list_gallery);
			mGallery.setCallbackDuringFling(false);
			// t_count must be set before this line, because the constructor copies t_count
			// sections into first_positions and last_positions. The data loops below depend on
			// those positions.
			mAdapter = new EpgAdapter(this, R.layout.gallery_item, R.layout.second_movie_tag, mSlugs,
					counts_section_video);
			mGallery.setAdapter(mAdapter);
			// Needs mSlugs and t_count in their final state, since it reads one count per visible
			// section.
			initLastColumnItemCount();
			Log.i("dsw", "first_position:" + first_positions);

			// The three-day section, when present, is always first, so its items take keys 0
			// upward; key 0 is getView's index (position - 1) * 3 for position 1.
			for (int i = 0; i < lastThreeDays_size; i++) {
				video_poster_urls.put(i, lastThreeDays.get(i).getPosterUrl());
				video_content_models.put(i, lastThreeDays.get(i).getContentModel());
				video_names.put(i, lastThreeDays.get(i).getMediaTitle());
				video_pks.put(i, lastThreeDays.get(i).getMediaId());
				video_episode.put(i, lastThreeDays.get(i).getEpisode());
			}

			// Keys for later sections are first_positions.get(k) * 3 + i. For example,
			// first_position 3 puts the first item at key 9. With three sections, seven-day is
			// section 1 (t_count - 2).
			if (t_count == 3) {
				// Guards the get below against a first_positions list shorter than the section
				// index.
				if (first_positions.size() > t_count - 2) {
					for (int i = 0; i < lastSevenDays_size; i++) {
						Log.e("dsw", "lastSevenDays:" + (first_positions.get(t_count - 2) * ITEM_COUNT + i));
						video_poster_urls.put(first_positions.get(t_count - 2) * ITEM_COUNT + i, lastSevenDays.get(i)
								.getPosterUrl());
						video_content_models.put(first_positions.get(t_count - 2) * ITEM_COUNT + i, lastSevenDays.get(i)
								.getContentModel());
						video_names.put(first_positions.get(t_count - 2) * ITEM_COUNT + i, lastSevenDays.get(i).getMediaTitle());
						video_pks.put(first_positions.get(t_count - 2) * ITEM_COUNT + i, lastSevenDays.get(i).getMediaId());
						video_episode.put(first_positions.get(t_count - 2) * ITEM_COUNT + i, lastSevenDays.get(i).getEpisode());
					}
				}
			} else {
				// With no three-day items, seven-day is section 0, so its keys start at 0 like the
				// three-day loop.
				if (lastThreeDays_size == 0) {
					for (int i = 0; i < lastSevenDays_size; i++) {
						Log.e("dsw", "lastSevenDays:" + i);
						video_poster_urls.put(i, lastSevenDays.get(i).getPosterUrl());
						video_content_models.put(i, lastSevenDays.get(i).getContentModel());
						video_names.put(i, lastSevenDays.get(i).getMediaTitle());
						video_pks.put(i, lastSevenDays.get(i).getMediaId());
						video_episode.put(i, lastSevenDays.get(i).getEpisode());
					}
				} else {
					// Otherwise the sections are three-day and seven-day, making seven-day the
					// last one, index t_count - 1.
					if (first_positions.size() > t_count - 1) {
						for (int i = 0; i < lastSevenDays_size; i++) {
							Log.e("dsw", "lastSevenDays:" + (first_positions.get(t_count - 1) * ITEM_COUNT + i));
							video_poster_urls.put(first_positions.get(t_count - 1) * ITEM_COUNT + i, lastSevenDays.get(i)
									.getPosterUrl());
							video_content_models.put(first_positions.get(t_count - 1) * ITEM_COUNT + i, lastSevenDays.get(i)
									.getContentModel());
							video_names.put(first_positions.get(t_count - 1) * ITEM_COUNT + i, lastSevenDays.get(i)
									.getMediaTitle());
							video_pks.put(first_positions.get(t_count - 1) * ITEM_COUNT + i, lastSevenDays.get(i).getMediaId());
							video_episode.put(first_positions.get(t_count - 1) * ITEM_COUNT + i, lastSevenDays.get(i)
									.getEpisode());
						}
					}
				}
			}
			// Earlier days, when present, is always the last section. When it is empty this loop
			// runs zero times, so the t_count - 1 index never overwrites seven-day keys.
			if (first_positions.size() > t_count - 1) {
				for (int i = 0; i < lastEarlierDays_size; i++) {
					Log.e("dsw", "lastEarlierDays:" + (first_positions.get(t_count - 1) * ITEM_COUNT + i));
					video_poster_urls.put(first_positions.get(t_count - 1) * ITEM_COUNT + i, lastEarlierDays.get(i)
							.getPosterUrl());
					video_content_models.put(first_positions.get(t_count - 1) * ITEM_COUNT + i, lastEarlierDays.get(i)
							.getContentModel());
					video_names.put(first_positions.get(t_count - 1) * ITEM_COUNT + i, lastEarlierDays.get(i).getMediaTitle());
					video_pks.put(first_positions.get(t_count - 1) * ITEM_COUNT + i, lastEarlierDays.get(i).getMediaId());
					video_episode.put(first_positions.get(t_count - 1) * ITEM_COUNT + i, lastEarlierDays.get(i).getEpisode());
				}
			}

			mGallery.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
					String content_model = "";
					int clickItem = 0;
					// Rebuilds the cell key getView gave this cell: for row position 4 and id 2 it
					// is 2 + 3 * 3 = 11.
					clickItem = (int) id + (position - 1) * ITEM_COUNT;
					// An unknown key leaves content_model empty, which matches none of the four
					// models below and then opens nothing unless a pk exists for it.
					if (video_content_models.containsKey(clickItem)) {
						content_model = video_content_models.get(clickItem);
					}
					// These four models are played through AsyncDownloadMediaDetail only while a
					// TV link or playback is available; every other model opens the detail screen.
					if (content_model.equalsIgnoreCase("entertainment") || content_model.equalsIgnoreCase("sport")
							|| content_model.equalsIgnoreCase("music") || content_model.equalsIgnoreCase("variety")) {
						if (LeCtrlApplication.IsConnected || LeCtrlApplication.IsCouldPlay) {
							new AsyncDownloadMediaDetail(true).execute(video_pks.get(clickItem));
						} else {
							IdeaToast.show(VodProgramHistoryActivity.this,
									getResources().getString(R.string.no_available_tv_link), Toast.LENGTH_LONG);
						}
					} else {
						if (video_pks.containsKey(clickItem)) {
							final Intent intent = new Intent(VodProgramHistoryActivity.this,
									VodProgramDetailActivity.class);
							intent.putExtra("pk", video_pks.get(clickItem));
							startActivity(intent);
						}
					}
				}
			});
		}
	}

	/**
	 * Cells in each section's last row: count % 3, with 0 meaning a full row. For 7 items that is
	 * 1, for 6 it is 3.
	 */
	private void initLastColumnItemCount() {
		recycleCount = new HashMap<String, Integer>();
		for (int i = 0; i < t_count; i++) {
			int count = counts_section_video.get(i) % ITEM_COUNT;
			recycleCount.put(mSlugs.get(i), (count == 0 ? ITEM_COUNT : count));
		}
	}

	@Override
	public void onClick(View v) {
		int current_selected_item;
		switch (v.getId()) {
		case R.id.title_tag_1:
			setCurrentCategoryPosition(0);
			current_selected_item = mAdapter.getFirstPosition(0);
			mGallery.setSelection(current_selected_item, true);
			break;
		case R.id.title_tag_2:
			setCurrentCategoryPosition(1);
			int currentItems = 0;
			// Tab two maps to section 1 if tab one is visible, otherwise section 0, because hidden
			// tabs have no section in the adapter.
			if (textViews != null && textViews[0] != null) {
				if (textViews[0].getVisibility() == View.VISIBLE) {
					currentItems = 3;
				}
			}
			current_selected_item = mAdapter.getFirstPosition(currentItems == 3 ? 1 : 0);
			mGallery.setSelection(current_selected_item, true);
			break;
		case R.id.title_tag_3:
			setCurrentCategoryPosition(2);
			// Tab three, when shown, is always the last visible section.
			current_selected_item = mAdapter.getFirstPosition(t_count - 1);
			mGallery.setSelection(current_selected_item, true);
			break;
		default:
			break;
		}

	}

	/**
	 * Highlights the tab at position and resets the other two; the loop runs over ITEM_COUNT,
	 * which equals the three tabs, so position must be 0 to 2.
	 */
	public void setCurrentCategoryPosition(int position) {
		for (int i = 0; i < ITEM_COUNT; i++) {
			if (i != position) {
				textViews[i].setTextColor(getResources().getColor(R.color.navigation_tabs_normal_color));
				textViews[i].setBackgroundResource(R.drawable.navigation_history_tabs_normal);
			} else {
				textViews[i].setTextColor(getResources().getColor(R.color.navigation_tabs_down_color));
				textViews[i].setBackgroundResource(R.drawable.navigation_history_tabs_down);
			}
		}
	}

	@Override
	public void onFlingOut(int index) {
		if (video_pks.containsKey(index) && video_content_models.containsKey(index)) {
			FlingItems flingItems = new FlingItems();
			flingItems.setMediaId(video_pks.get(index));
			if (video_episode.get(index) > 0) {
				flingItems.setContentModel("subitem");
			} else {
				flingItems.setContentModel(video_content_models.get(index));
			}
			setFlingItems(flingItems);
		} else {
			return;
		}
		super.onFlingOut(index);
	}

	private class EpgAdapter extends EpgListAdapter {

		public EpgAdapter(Context context, int resource, int separator_resource, List<String> slugs,
				List<Integer> counts_section_video) {
			super(context, resource, separator_resource, slugs, counts_section_video);
			
			// Runs after the superclass has built mCategories, copying each visible section's
			// first position in order and its last position by category ID; it appends, so the
			// lists must start empty.
			for (int i = 0; i < t_count; i++) {
				first_positions.add(mCategories.get(i).first_position);
				last_positions.put(mCategories.get(i).ID, mCategories.get(i).last_position);

			}
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View v = super.getView(position, convertView, parent);
			// Separator rows are the disabled positions; they show the matching slug in tv_cn, or
			// in tv_en when containEnglishLetter finds English letters in it.
			final String id = getSubCategoryId(position);
			if (!isEnabled(position)) {
				TextView tv_en = (TextView) v.findViewById(R.id.movie_tag_textView_en), tv_cn = (TextView) v
						.findViewById(R.id.movie_tag_textView_cn);
				for (int i = 0; i < ITEM_COUNT; i++) {
					if (id.equalsIgnoreCase(mSlugs.get(i))) {
						final String text = mSlugs.get(i);
						if (!containEnglishLetter(text)) {
							tv_cn.setText(text);
							tv_cn.setVisibility(View.VISIBLE);
							tv_en.setVisibility(View.GONE);
						} else {
							tv_en.setText(text);
							tv_en.setVisibility(View.VISIBLE);
							tv_cn.setVisibility(View.GONE);
						}
						break;
					}

				}
				return v;
			}
			// Key of this row's first cell; row position 5 gives 12, so its cells are 12, 13 and
			// 14.
			final int index = (position - 1) * ITEM_COUNT;
			// A section's last row shows only recycleCount cells and hides the rest; with 7 items
			// the last row shows one cell and hides two.
			if (position == last_positions.get(id)) {
				for (int i = 0; i < recycleCount.get(id); i++) {
					View sub = ((ViewGroup) v).getChildAt(i);
					sub.setEnabled(true);

					GalleryImageView iv = (GalleryImageView) sub.findViewById(R.id.second_classify_item_image);
					TextView tv = (TextView) sub.findViewById(R.id.second_classify_item_textView);
					iv.setIndex(index + i);
					// No data for the key yet: shows the loading text and the default poster and
					// disables the cell.
					if (!video_poster_urls.containsKey(index + i)) {
						tv.setText(getResources().getString(R.string.loading_text));
						iv.setImageResource(R.drawable.poster_default);
						sub.setEnabled(false);
					} else {

						// Sets the default poster before starting the download so a reused view
						// does not show its previous image meanwhile.
						iv.setImageResource(R.drawable.poster_default);
						tv.setText(video_names.get(index + i));
						ImageDownloader.getInstance().download(video_poster_urls.get(index + i), iv);

					}
				}

				for (int i = recycleCount.get(id); i < ITEM_COUNT; i++) {
					View sub = ((ViewGroup) v).getChildAt(i);
					sub.setEnabled(false);
					sub.setVisibility(View.GONE);
				}

			} else {
				// Every other row fills all three cells the same way.
				for (int i = 0; i < ITEM_COUNT; i++) {
					View sub = ((ViewGroup) v).getChildAt(i);
					sub.setEnabled(true);

					GalleryImageView iv = (GalleryImageView) sub.findViewById(R.id.second_classify_item_image);
					TextView tv = (TextView) sub.findViewById(R.id.second_classify_item_textView);
					iv.setIndex(index + i);
					if (!video_poster_urls.containsKey(index + i)) {
						tv.setText(getResources().getString(R.string.loading_text));
						iv.setImageResource(R.drawable.poster_default);
						sub.setEnabled(false);
					} else {

						iv.setImageResource(R.drawable.poster_default);
						tv.setText(video_names.get(index + i));
						ImageDownloader.getInstance().download(video_poster_urls.get(index + i), iv);
					}
				}
			}
			return v;
		}

	}

	/**
	 * Used only when there is no history; loads the recommend list while the loading animation
	 * runs.
	 */
	private class AsyncDownloadConnectedEpg extends AsyncTask<Void, Void, MediaContent[]> {
		private ImageView im;

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// Kept so onPostExecute can hide it; the view's background must be an
			// AnimationDrawable for the cast below.
			im = (ImageView) findViewById(R.id.anim_img);
			AnimationDrawable animationDrawable = (AnimationDrawable) im.getBackground();
			animationDrawable.start();
		}

		@Override
		protected MediaContent[] doInBackground(Void... params) {
			// Returns null on a non-200 status, a missing entity or any exception; onPostExecute
			// then only hides the animation.
			MediaContent[] objects = null;
			HttpGet posterHttpGet = null;
			AndroidHttpClient posterClient = null;
			try {
				posterHttpGet = new HttpGet("http://media-api.example/api/mobile/section/tvhome/");
				posterClient = AndroidHttpClient.newInstance("VodGetAgent");
				HttpResponse response = posterClient.execute(posterHttpGet);
				if (response.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
					if (response.getEntity() != null) {
						Media apiMedia = new Media();
						objects = apiMedia.getTVHome(EntityUtils.toString(response.getEntity(), HTTP.UTF_8))
								.getObjects();
					}
				}
			} catch (Exception e) {
				// Aborts the request on failure; the client is closed in finally either way.
				if (posterHttpGet != null) {
					posterHttpGet.abort();
				}
				e.printStackTrace();
			} finally {
				if (posterClient != null) {
					posterClient.close();
				}
			}
			return objects;
		}

		@Override
		protected void onPostExecute(final MediaContent[] result) {
			super.onPostExecute(result);
			im.setVisibility(View.GONE);
			if (result != null) {

				// Fills five fixed recommend slots from the first five results, or as many as came. Keys 0 to 4 are
				// also written to the maps so onFlingOut works for these items.
				int[] ids = { R.id.recommend_1_layout, R.id.recommend_2_layout, R.id.recommend_3_layout,
						R.id.recommend_4_layout, R.id.recommend_5_layout };
				RecommendItem[] recommendItem = new RecommendItem[5];
				// Stops at five slots or at the end of result, whichever comes first.
				for (int i = 0; i < 5 && i < result.length; i++) {
					video_content_models.put(i, result[i].getContent_model());
					video_pks.put(i, result[i].getItem_pk());
					video_episode.put(i, result[i].getEpisode());
					recommendItem[i] = (RecommendItem) findViewById(ids[i]);
					recommendItem[i].setText(result[i].getTitle());
					ImageDownloader.getInstance().download(result[i].getAdlet_url(),
							recommendItem[i].getRecommendImageView());

					// A score of null or the text null is not shown; otherwise it is cut to three
					// characters, so 8.75 shows as 8.7, and 0.0 stays hidden.
					String bean_score_str = result[i].getBean_score();
					if (bean_score_str == null || "null".equalsIgnoreCase(bean_score_str)) {
					} else {
						if (bean_score_str.length() > 3) {
							bean_score_str = bean_score_str.substring(0, 3);
						}
						if (!"0.0".equalsIgnoreCase(bean_score_str)) {
							TextView bean_score = (TextView) recommendItem[i].findViewById(R.id.bean_score);
							bean_score.setVisibility(View.VISIBLE);
							bean_score.setText(bean_score_str);
						}
					}
					// The price is shown only when an Expense is present, after the mark_rem
					// prefix.
					final Expense expense = result[i].getExpense();
					if (expense != null) {
						TextView price_tag = (TextView) recommendItem[i].findViewById(R.id.video_price);
						price_tag.setVisibility(View.VISIBLE);
						price_tag.setText(getResources().getString(R.string.mark_rem) + expense.getPrice());
					}
					// Copies i into a final so each listener opens its own slot.
					final int index = i;
					recommendItem[i].setIndex(i);
					recommendItem[i].setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							openRecommend(result, index);
						}
					});
				}
			}
		}

		/**
		 * Routes a recommendation like a history click: the four TV-played models go to
		 * AsyncDownloadMediaDetail when a link or playback is available, else a toast; all others
		 * open the detail screen with the pk.
		 */
		private void openRecommend(MediaContent[] tvhomes, int id) {
			String content_model;
			int pk;
			content_model = tvhomes[id].getContent_model();
			pk = tvhomes[id].getItem_pk();

			if (content_model.equalsIgnoreCase("entertainment") || content_model.equalsIgnoreCase("sport")
					|| content_model.equalsIgnoreCase("music") || content_model.equalsIgnoreCase("variety")) {
				if (LeCtrlApplication.IsConnected || LeCtrlApplication.IsCouldPlay) {
					new AsyncDownloadMediaDetail(true).execute(pk);
				} else {
					IdeaToast.show(VodProgramHistoryActivity.this,
							getResources().getString(R.string.no_available_tv_link), Toast.LENGTH_LONG);
				}
			} else {
				final Intent intent = new Intent(VodProgramHistoryActivity.this, VodProgramDetailActivity.class);
				intent.putExtra("pk", pk);
				VodProgramHistoryActivity.this.startActivity(intent);
			}
		}
	}
}
