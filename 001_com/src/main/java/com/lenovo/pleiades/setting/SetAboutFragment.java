/*
 * Supplies the settings "about" page: a fixed layout whose version line is filled in at creation.
 */
package com.lenovo.pleiades.setting;

import android.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.lenovo.pleiades.activity.LeCtrlApplication;
import com.lenovo.pleiades.activity.R;

public class SetAboutFragment extends Fragment {

	public static SetAboutFragment newInstance() {
		return new SetAboutFragment();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.set_about_layout, container, false);
		TextView tv = (TextView) v.findViewById(R.id.setting_about_version);
		// The version string resource is formatted with the application's stored version name as
		// its argument.
		tv.setText(getString(R.string.version, LeCtrlApplication.versionName));
		return v;
	}
}
