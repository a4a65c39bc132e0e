package com.lenovo.pleiades.activity;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

/**
 * The guide: pages of pictures to swipe through and a start button on the last page. Pressing
 * it stores that the guide has been seen (pref "isFirstRun" false in "isfirst"), so a later
 * connect goes straight to the video screen. After a first connect (extra "isFirstRun" absent or
 * true) it goes on to VodCategoryActivity; opened from the settings (extra false) it just closes.
 */
public class GuidePageActivity extends EpgBaseActivity {

	private static final int[] GUIDE_PAGES = { R.drawable.guide_1, R.drawable.guide_2,
			R.drawable.guide_3, R.drawable.guide_4 };

	private View mStartButton;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.guide_layout);

		ViewPager pager = (ViewPager) findViewById(R.id.ScrollLayout);
		pager.setAdapter(new GuideAdapter());
		pager.setOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {
				showStartButton(position);
			}
		});

		mStartButton = findViewById(R.id.startBtn);
		mStartButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				start();
			}
		});
		showStartButton(pager.getCurrentItem());
	}

	private void showStartButton(int page) {
		mStartButton.setVisibility(page == GUIDE_PAGES.length - 1 ? View.VISIBLE : View.GONE);
	}

	private void start() {
		SharedPreferences sp = getSharedPreferences("isfirst", MODE_PRIVATE);
		sp.edit().putBoolean("isFirstRun", false).commit();
		if (getIntent().getBooleanExtra("isFirstRun", true)) {
			startActivity(new Intent(this, VodCategoryActivity.class));
		}
		finish();
	}

	private class GuideAdapter extends PagerAdapter {

		@Override
		public int getCount() {
			return GUIDE_PAGES.length;
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			return view == object;
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			ImageView page = new ImageView(GuidePageActivity.this);
			page.setScaleType(ImageView.ScaleType.FIT_XY);
			page.setImageResource(GUIDE_PAGES[position]);
			container.addView(page);
			return page;
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			container.removeView((View) object);
		}
	}
}
