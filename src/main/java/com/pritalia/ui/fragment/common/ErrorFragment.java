/*
 * The retry tap asks the hosting URActivity to reload its current fragment, and that reload is
 * what removes this view; under any other kind of activity the button does nothing.
 */
package com.pritalia.ui.fragment.common;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.pritalia.R;
import com.pritalia.ui.activity.common.URActivity;

/**
 * Full-screen "an error occurred" view laid over the current screen. Its retry button reloads the
 * current fragment, which removes this view once that fragment can reload.
 */
public class ErrorFragment extends Fragment {

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// Inflated without attaching it; the returned view is what the fragment shows.
		View view = inflater.inflate(R.layout.fragment_error, container, false);
		// Catches the touches so that the screen below can't be used
		view.setClickable(true);
		view.findViewById(R.id.error_retry_button).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (getActivity() instanceof URActivity) {
					((URActivity) getActivity()).reloadCurrentFragment();
				}
			}
		});
		return view;
	}
}
