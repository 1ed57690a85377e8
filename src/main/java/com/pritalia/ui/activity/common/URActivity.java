/*
 * This base activity hosts one main fragment in container_mainLayout. It forwards each lifecycle
 * callback to a Facebook UiLifecycleHelper, applies the URConfig locale on create, and stops the
 * Downloader service on stop. Every changeMainFragment and changeFragment overload ends in the
 * seven-argument changeFragment. That method clears the back stack when not stacking, sets
 * optional animations, removes any ErrorFragment overlay, calls the subclass hook, and mirrors the
 * change in the static fragmentStack. Back presses go first to the current fragment, then pop the
 * back stack, and at the root need a second press unless hasOtherActivity is set.
 */
package com.pritalia.ui.activity.common;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.ActionBarActivity;
import android.view.Menu;
import android.view.inputmethod.InputMethodManager;
import android.widget.Toast;

import com.facebook.AppEventsLogger;
import com.facebook.Session;
import com.facebook.SessionState;
import com.facebook.UiLifecycleHelper;
import com.pritalia.Logger;
import com.pritalia.R;
import com.pritalia.datas.URConfig;
import com.pritalia.downloader.Downloader;
import com.pritalia.ui.URScreenComponent;
import com.pritalia.ui.fragment.common.ErrorFragment;
import com.pritalia.ui.fragment.common.URFragment;
import com.pritalia.ui.fragment.common.URReloadableFragment;
import com.pritalia.ui.utils.ScreenUtils;

import java.util.Locale;
import java.util.Stack;

public abstract class URActivity extends ActionBarActivity implements URScreenComponent {

	private static final Logger logger = Logger.getLogger(URActivity.class);

	private static final String CURRENT_FRAG_TAG = "CURRENT_FRAG_TAG";

	/**
	 * Static, so searching mode is shared by every URActivity instance and survives moving between
	 * activities.
	 */
	private static boolean _isSearching = false;

	/**
	 * Static record of the fragments shown. A stacked change pushes onto it, while a root change
	 * clears it and pushes only the new fragment.
	 */
	public static Stack<Fragment> fragmentStack = new Stack<Fragment>();

	/**
	 * Set by the first back press at the root. Any fragment change, or a fragment that consumes
	 * back, resets it, so the two presses must follow each other.
	 */
	private boolean didConfirmExit;

	private UiLifecycleHelper uiHelper;

	/**
	 * Subclasses set this when another activity lies beneath them, so back at the root leaves at
	 * once with no toast.
	 */
	protected boolean hasOtherActivity = false;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ScreenUtils.initLayout(this);

		// Initialise la facebook session
		uiHelper = new UiLifecycleHelper(this, new com.facebook.Session.StatusCallback() {
			@Override
			public void call(Session session, SessionState state, Exception exception) {
				if (state.isOpened()) {
					logger.i("Logged in...");
				} else if (state.isClosed()) {
					logger.i("Logged out...");
				}
			}
		});
		uiHelper.onCreate(savedInstanceState);

		// Sets both the JVM default locale and the resource configuration. Subclasses call
		// super.onCreate first, so strings they load afterwards use the app locale.
		Locale locale = URConfig.getInstance(this).getAppLocale();
		Locale.setDefault(locale);
		Configuration config = new Configuration();
		config.locale = locale;
		getResources().updateConfiguration(config, null);
	}

	@Override
	public int getMainLayoutId() {
		return R.layout.container_main;
	}

	public abstract void onChangeMainFragment(boolean addToBackStack);

	@Override
	public void onBackPressed() {
		URFragment currentFragment = getCurrentFragment();
		// With no fragment, or one that handles back itself, the press does nothing further here.
		if (currentFragment == null || currentFragment.overrideBackPressed()) {
			didConfirmExit = false;
			return;
		}

		// At the root and not searching, the first press shows a toast and the second calls super,
		// which leaves. If searching is on with an empty back stack, neither branch runs and the
		// press is ignored.
		if (getSupportFragmentManager().getBackStackEntryCount() == 0 && !_isSearching) {
			if (didConfirmExit || hasOtherActivity) {
				didConfirmExit = false;
				super.onBackPressed();
			} else {
				Toast.makeText(this, getString(R.string.exit_confirm), Toast.LENGTH_SHORT).show();
				didConfirmExit = true;
			}
		} else if (getSupportFragmentManager().getBackStackEntryCount() > 0) {
			// Pops one back-stack entry through the framework's own handling.
			popLastFragment();
		}
	}

	@Override
	protected void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// The Facebook helper sees the result first, then the current fragment gets it, because
		// fragments here are not forwarded results automatically by this path.
		uiHelper.onActivityResult(requestCode, resultCode, data);
		URFragment currentFragment = getCurrentFragment();
		if (currentFragment != null) {
			currentFragment.onActivityResult(requestCode, resultCode, data);
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		uiHelper.onPause();
	}

	@Override
	protected void onStop() {
		super.onStop();

		// Stop l'instance du service de téléchargement
		Downloader.stopService(this);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		uiHelper.onDestroy();
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		uiHelper.onSaveInstanceState(outState);
	}

	@Override
	protected void onResume() {
		super.onResume();
		uiHelper.onResume();

		// facebook logging
		try {
			// IllegalStateException here is logged and swallowed so resume always completes.
			AppEventsLogger.activateApp(this, getString(R.string.facebook_app_id));
		} catch (IllegalStateException e) {
			logger.e("Error Facebook activateApp: probably the user doesn't have the FB Android app installed on the device");
			e.printStackTrace();
		}
	}

	public void changeMainFragment(URFragment fragment, boolean addToBackStack) {
		// Zero animation ids make changeFragment skip setCustomAnimations entirely.
		changeFragment(CURRENT_FRAG_TAG, fragment, addToBackStack, 0, 0, 0, 0);
	}

	public void changeMainFragment(URFragment fragment, boolean addToBackStack, boolean animated) {
		if (animated) {
			changeFragment(CURRENT_FRAG_TAG, fragment, addToBackStack, R.anim.slide_in, R.anim.slide_out,
					R.anim.back_slide_in, R.anim.back_slide_out);
		} else {
			changeFragment(CURRENT_FRAG_TAG, fragment, addToBackStack);
		}
	}

	public void changeMainFragment(URFragment fragment, boolean addToBackStack, boolean animated, String tag) {
		if (animated) {
			changeFragment(tag, fragment, addToBackStack, R.anim.slide_in, R.anim.slide_out,
					R.anim.back_slide_in, R.anim.back_slide_out);
		} else {
			changeFragment(tag, fragment, addToBackStack);
		}
	}

	public void changeMainFragment(URFragment fragment, boolean addToBackStack, int InAnimationRes, int OutAnimationRes,
			int backInAnimationRes, int backOutAnimationRes) {
		changeFragment(CURRENT_FRAG_TAG, fragment, addToBackStack, R.anim.slide_in, R.anim.slide_out,
				R.anim.back_slide_in, R.anim.back_slide_out);
	}

	public void changeFragment(String tag, URFragment fragment, boolean addToBackStack) {
		changeFragment(tag, fragment, addToBackStack, 0, 0, 0, 0);
	}

	public void changeFragment(String tag, URFragment fragment, boolean addToBackStack, boolean animated) {
		if (animated) {
			changeFragment(tag, fragment, addToBackStack, R.anim.slide_in, R.anim.slide_out,
					R.anim.back_slide_in, R.anim.back_slide_out);
		} else {
			changeFragment(tag, fragment, addToBackStack);
		}
	}

	public void changeFragment(String tag, URFragment fragment, boolean addToBackStack, int InAnimationRes,
			int OutAnimationRes, int backInAnimationRes, int backOutAnimationRes) {

		// Any navigation cancels a pending exit confirmation.
		didConfirmExit = false;

		hideSoftKeyboard();

		FragmentTransaction fTrans = getSupportFragmentManager().beginTransaction();

		if (!addToBackStack){
			// Empties the whole back stack so the new fragment becomes the root. This pop is
			// queued ahead of fTrans and therefore runs before it.
			getSupportFragmentManager().popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);

			// On re initialise la vue si nécessaire
			if (getActionBarSearchingMode()) {
				// A root change also leaves search mode, which refreshes the menu.
				setActionBarSearchingMode(false);
			}
		}

		// Enter and exit ids must both be positive to animate. Pop animations are added only if
		// both back ids are positive too. For example, (slide_in, slide_out, 0, 0) animates
		// forward moves only.
		if (InAnimationRes > 0 && OutAnimationRes > 0) {

			if (backInAnimationRes > 0 && backOutAnimationRes > 0) {
				fTrans.setCustomAnimations(InAnimationRes, OutAnimationRes, backInAnimationRes, backOutAnimationRes);
			} else {
				fTrans.setCustomAnimations(InAnimationRes, OutAnimationRes);
			}
		}

		// The fragment is stored under getCurrentTag(), the same tag getCurrentFragment searches
		// for. A subclass overriding getCurrentTag changes both together.
		fTrans.replace(R.id.container_mainLayout, fragment, getCurrentTag());

		// Enleve la vue d'erreur si besoin
		Fragment errorFrag = getSupportFragmentManager().findFragmentByTag(ErrorFragment.class.getName());
		if (errorFrag != null) {
			// The overlay is removed in its own transaction, committed before fTrans.
			getSupportFragmentManager().beginTransaction().remove(errorFrag).commit();
		}

		// The subclass hook runs before fTrans is committed, so it must not rely on the new
		// fragment being attached yet.
		onChangeMainFragment(addToBackStack);

		if (addToBackStack) {
			fTrans.addToBackStack(null);
			fragmentStack.push(fragment);
		} else {
			// On vide la pile mais on ajoute l'écran ouvert qui doit être reste
			fragmentStack.clear();
			fragmentStack.push(fragment);
		}
		fTrans.commit();
	}

	public String getCurrentTag(){
		return CURRENT_FRAG_TAG;
	}

	/***
	 * Affiche la vue d'erreur au dessus du fragment courant
	 */
	public void showErrorView() {
		// An existing error view is removed first, so repeated calls leave a single overlay
		// instead of stacking several.
		FragmentTransaction fTrans = getSupportFragmentManager().beginTransaction();

		// remove l'erreur si besoin
		Fragment erroFrag = getSupportFragmentManager().findFragmentByTag(ErrorFragment.class.getName());
		if (erroFrag != null) {
			getSupportFragmentManager().beginTransaction().remove(erroFrag).commit();
		}

		// add rather than replace keeps the current fragment underneath the error view.
		fTrans.add(R.id.container_mainLayout, new ErrorFragment(), ErrorFragment.class.getName());
		fTrans.commit();
	}

	/***
	 * Supprime la vue d'erreur si besoin
	 */
	public void hideErrorView() {
		Fragment frag = getSupportFragmentManager().findFragmentByTag(ErrorFragment.class.getName());
		if (frag != null) {
			// The overlay fades out when it is removed. Nothing happens if no error view is
			// present.
			getSupportFragmentManager().beginTransaction().setCustomAnimations(R.anim.fade_out, R.anim.fade_out).remove(frag).commit();
		}
	}

	/***
	 * Cache le clavier si il etait ouvert
	 */
	public void hideSoftKeyboard() {
		// Hide keyboard
		InputMethodManager inputMethodManager = (InputMethodManager) getSystemService(Activity.INPUT_METHOD_SERVICE);
		if (inputMethodManager != null && getCurrentFocus() != null) {
			inputMethodManager.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), 0);
		}
	}

	public URFragment getCurrentFragment() {
		// Returns null when nothing carries the current tag. The cast assumes anything under that
		// tag is a URFragment.
		return (URFragment) getSupportFragmentManager().findFragmentByTag(getCurrentTag());
	}

	/***
	 * Recharge les données du fragment si le fragment implemente
	 * URReloadableFragment
	 */
	public void reloadCurrentFragment() {
		URFragment fragment = getCurrentFragment();
		// instanceof is false for null, so with no current fragment this is a no-op.
		if (fragment instanceof URReloadableFragment) {
			hideErrorView();
			((URReloadableFragment) fragment).reloadDatas();
		}
	}

	/**
	 * Creation du menu search
	 */
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.menu_actionbar, menu);
		// The search action is hidden while searching mode is on.
		menu.findItem(R.id.actionbar_search).setVisible(!_isSearching);
		return true;
	}

	/***
	 * Initialise le titre de la fenetre
	 */
	public void setActionBarTitle(String title) {
		if (title != null && getSupportActionBar() != null) {
			getSupportActionBar().setTitle(title);
		}
	}

	/**
	 * initialise la vue pour le search
	 */
	public void setActionBarSearchingMode(boolean searching) {
		_isSearching = searching;
		// Invalidating the menu makes onCreateOptionsMenu run again, so the search item follows
		// the new flag.
		supportInvalidateOptionsMenu();
	}

	public boolean getActionBarSearchingMode() {
		return _isSearching;
	}

	public void popLastFragment() {
		// Calls the framework back handling directly, skipping this class's fragment checks and
		// exit confirmation.
		super.onBackPressed();
	}

	/***
	 * Permet de retourner n écrans vers le haut
	 */
	public void getFragmentFromTop(int n) {
		int i = 0;
		// Pops at most n entries and stops early once the back stack is empty. For example, n = 3
		// with 2 entries gives 2 pops, and n ≤ 0 gives none.
		while (i < n && getSupportFragmentManager().getBackStackEntryCount() != 0) {
			popLastFragment();
			i++;
		}
	}
}
