/*
 * Shows a settings menu built from the settinglist string array beside a container that holds the
 * chosen setting's fragment. mSelectItem records the highlighted row; the adapter's getView paints
 * that row with the current-state background and colour. onItemClick updates mSelectItem, swaps
 * fragments or starts activities, then invalidates the list so the highlight is redrawn. The TV
 * list fragment is placed when the activity is created.
 */
package com.lenovo.pleiades.setting;

import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lenovo.pleiades.activity.EpgBaseActivity;
import com.lenovo.pleiades.activity.GuidePageActivity;
import com.lenovo.pleiades.activity.R;

public class SetupManageActivity extends EpgBaseActivity implements
		AdapterView.OnItemClickListener {

	private ListView mSettingListView;
	private ArrayAdapter<String> mAdapter;
	/**
	 * Menu position whose fragment is shown and highlighted; it starts at 0 to match the TV list
	 * placed by startTvIpList.
	 */
	private int mSelectItem = 0;
	private RelativeLayout relativeLayout;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.setup_manage);
		findViewByIds();
		startTvIpList();
	}

	private void findViewByIds() {
		mSettingListView = (ListView) findViewById(R.id.settinglist);
		mAdapter = new ArrayAdapter<String>(this,
				R.layout.set_manage_list_item, R.id.setting_list_item,
				getResources().getStringArray(R.array.settinglist)) {
			@Override
			public View getView(int position, View convertView, ViewGroup parent) {
				View v = super.getView(position, convertView, parent);
				// Every getView call repaints the row, so a recycled row view never keeps the
				// highlight of another position.
				if (position == mSelectItem) {
					v.setBackgroundResource(R.drawable.setting_navigation_button_current_state);
					((TextView) v).setTextColor(getResources().getColor(
							R.color.navigation_tabs_down_color));
				} else {
					v.setBackgroundResource(R.drawable.setting_navigation_button_normal);
					((TextView) v).setTextColor(getResources().getColor(
							R.color.setting_list_color));
				}
				return v;
			}
		};

		mSettingListView.setAdapter(mAdapter);

		mSettingListView.setOnItemClickListener(this);
		relativeLayout = (RelativeLayout) findViewById(R.id.set_manage_activity_layout);
		relativeLayout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				clearSoftInput(relativeLayout);
			}
		});
	}

	/**
	 * Places a new SetTvFragment with no transition and resets the highlight to the first row.
	 */
	private void startTvIpList() {
		mSelectItem = 0;
		FragmentManager manager = getFragmentManager();
		FragmentTransaction ft = manager.beginTransaction();
		ft.replace(R.id.set_item_fragment, new SetTvFragment());
		ft.commit();
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// previousItem lets rows 0, 1 and 4 skip the fragment swap when their fragment is already
		// shown. Example: tapping row 1 moves mSelectItem from 0 to 1 and places
		// SetHandleConnectFragment, and tapping row 1 again finds previousItem equal to 1 and only
		// redraws.
		int previousItem = mSelectItem;
		switch (position) {
		case 0:
			mSelectItem = 0;
			clearSoftInput(relativeLayout);
			if (previousItem != mSelectItem) {

				FragmentManager manager0 = getFragmentManager();
				FragmentTransaction ft0 = manager0.beginTransaction();
				ft0.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
				ft0.replace(R.id.set_item_fragment, new SetTvFragment());
				ft0.commit();

			}

			break;
		case 1:
			mSelectItem = 1;
			if (previousItem != mSelectItem) {
				FragmentManager manager1 = getFragmentManager();
				FragmentTransaction ft1 = manager1.beginTransaction();
				ft1.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
				ft1.replace(R.id.set_item_fragment,
						new SetHandleConnectFragment());
				ft1.commit();

			}
			break;
		// Rows 2 and 3 open activities and leave mSelectItem unchanged, so the highlight stays on
		// the fragment still shown.
		case 2:
			startActivity(new Intent(this, SetLawActivity.class));
			break;
		case 3:
			clearSoftInput(relativeLayout);
			Intent intent = new Intent(this, GuidePageActivity.class);
			intent.putExtra("isFirstRun", false);
			startActivity(intent);
			break;
		case 4:
			clearSoftInput(relativeLayout);
			mSelectItem = 4;
			if (previousItem != mSelectItem) {
				FragmentManager manager4 = getFragmentManager();
				FragmentTransaction ft4 = manager4.beginTransaction();
				ft4.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
				ft4.replace(R.id.set_item_fragment, new SetAboutFragment());
				ft4.commit();

			}
			break;
		default:
			break;
		}

		// Forces the list to redraw its rows so getView moves the highlight to the new
		// mSelectItem.
		mAdapter.notifyDataSetInvalidated();
	}

}
