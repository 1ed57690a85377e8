/*
 * This entry screen runs before the home screen. It clears the stored auth token, hides the
 * toolbar, locks the drawer closed, and picks the first fragment from the "prehomeReason" extra.
 * With no reason it shows the tutorial. When the take_screenshot resource flag is also on, it runs
 * a timed capture of tutorial pages and then opens ContainerActivity. A reason sets
 * hasOtherActivity, so the base class lets back leave without the exit confirmation.
 */
package com.pritalia.ui.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.support.v4.widget.DrawerLayout;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import com.pritalia.Logger;
import com.pritalia.R;
import com.pritalia.ui.activity.common.URActivity;
import com.pritalia.ui.fragment.prehome.LoginFragment;
import com.pritalia.ui.fragment.prehome.RegisterFragment;
import com.pritalia.ui.fragment.prehome.TutoFragment;
import com.pritalia.ui.utils.ImageUtils;
import com.pritalia.ui.utils.StringUtils;

public class PreHomeActivity extends URActivity {
	private static final int NUMBER_OF_PIC = 2;
	private static final int TIME_BETWEEN_PICS = 3000;
	private static final Logger logger = Logger.getLogger(PreHomeActivity.class);

	private int picName;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Reset auth token
		ContainerActivity.setToken(null);

		findViewById(R.id.toolbar_layout).setVisibility(View.GONE);

		// Lock drawer
		DrawerLayout mDrawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
		mDrawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);

		// Check intent reason and start fragment
		String reason = getIntent().getStringExtra("prehomeReason");
		if (StringUtils.isNotEmpty(reason)) {
			// Makes URActivity.onBackPressed skip the press-twice-to-exit toast at the root.
			hasOtherActivity = true;
			// A non-empty reason that matches neither value adds no fragment at all.
			if (reason.equals("prehomeRegister"))
				changeMainFragment(new RegisterFragment(), false);
			else if (reason.equals("prehomeLogin"))
				changeMainFragment(new LoginFragment(), false);
		} else {
			changeMainFragment(new TutoFragment(), false);
			if (getResources().getBoolean(R.bool.take_screenshot)) {
				takeAllScreenshots();
			}
		}

	}

	/** Take screenshots of the tuto **/
	private void takeAllScreenshots() {

		this.picName = 0;

		logger.i("Start taking screenshots of PreHome");

		// Ticks about every 3 s over 12 s. picName drives the switch. Tick 1 only moves it from 0
		// to 1. Tick 2 saves "01", moves it to 2, and turns the pager to page 1. Each later tick
		// saves "02" again under the same name.
		new CountDownTimer(12000L, TIME_BETWEEN_PICS) {
			@Override
			public void onTick(long millisUntilFinished) {

				logger.i("0" + picName + " : " + millisUntilFinished);

				switch (picName) {
				case 0:
					picName++;
					break;
				case 1:
					ImageUtils.takeScreenShot(PreHomeActivity.this, getWindow().getDecorView().getRootView(),
							"0"+(picName++));
					// The cast assumes the tutorial is still the current fragment. That holds
					// because onCreate showed it and nothing replaces it during the run.
					TutoFragment tuto = (TutoFragment)getCurrentFragment();
					// After the post-increment picName is 2, so this selects pager item 1, the
					// second page.
					tuto.getPager().setCurrentItem(picName - 1);
					break;
				case 2:
					ImageUtils.takeScreenShot(PreHomeActivity.this, getWindow().getDecorView().getRootView(), "0"+picName);
					break;
				}
			}

			@Override
			public void onFinish() {
				logger.i("Finish taking screenshots of PreHome");
				// The capture run ends by moving on to the main screen and removing this one from
				// the task.
				startActivity(new Intent(PreHomeActivity.this, ContainerActivity.class));
				finish();
			}
		}.start();
	}

	/**
	 * Empty because this screen has no toolbar state to adjust when its fragment changes.
	 */
	@Override
	public void onChangeMainFragment(boolean addToBackStack) {
	}

	@Override
	public void onBackPressed() {
        // Base back handling runs first. The keyboard is hidden only if something still holds
        // focus afterwards.
        super.onBackPressed();
        // Hide keyboard
        InputMethodManager inputMethodManager = (InputMethodManager) getSystemService(Activity.INPUT_METHOD_SERVICE);
        if (inputMethodManager != null && getCurrentFocus() != null) {
            inputMethodManager.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), 0);
        }
	}
}
