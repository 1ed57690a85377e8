/*
 * afterSetContentView builds three PagerFragment pages, hands them to a URFragmentPagerAdapter on
 * the pager and links the tab indicator to that pager. The arc menu is shown there and hidden in
 * onDestroyView, in both places only when the user is connected.
 */
package com.pritalia.ui.fragment.boutiques;

import android.support.v4.view.ViewPager;

import com.pritalia.R;
import com.pritalia.ui.activity.ContainerActivity;
import com.pritalia.ui.common.pageradapter.URFragmentPagerAdapter;
import com.pritalia.ui.fragment.common.PagerFragment;
import com.pritalia.ui.fragment.common.URContainerFragment;
import com.viewpagerindicator.TabPageIndicator;

import java.util.ArrayList;
import java.util.List;

/**
 * Stores screen: a tabbed pager with the A-Z list, the stores' news and the stores' promos.
 */
public class BoutiquesListFragment extends URContainerFragment {

	/**
	 * Set on each afterSetContentView to the pager of the current view.
	 */
	ViewPager _viewPager = null;

	public BoutiquesListFragment() {}

	@Override
	protected void afterSetContentView() {

		// The arc menu is shown only for connected users, and onDestroyView hides it under the
		// same condition.
		if (ContainerActivity.isUserConnected()) {
			showArcMenu();
		}

		// The tabs are built for each view, so they always belong to this screen.
		List<PagerFragment> list = new ArrayList<>();
		// The order of adding is the order of the tabs, and each tab is labelled by its page's
		// getPagerTitle.
		list.add(new BoutiquesAlphabeticalFragment(getActivity()));
		list.add(new BoutiquesActusFragment(getActivity(), BoutiquesActusFragment.TYPE_NEWS));
		list.add(new BoutiquesActusFragment(getActivity(), BoutiquesActusFragment.TYPE_PROMO));

		_viewPager = (ViewPager) findViewById(R.id.boutiques_list_pager);
		// The pages are nested fragments, so they use the child fragment manager.
		_viewPager.setAdapter(new URFragmentPagerAdapter(getChildFragmentManager(), list));
		TabPageIndicator indicator = (TabPageIndicator) findViewById(R.id.boutiques_list_pager_indicator);
		// The indicator reads the pager's adapter when it is linked, so the adapter has to be set
		// first.
		indicator.setViewPager(_viewPager);
	}

	@Override
	public void onDestroyView() {
		// The parent's view teardown runs before the arc menu is hidden.
		super.onDestroyView();
		if (ContainerActivity.isUserConnected()) {
			hideArcMenu();
		}
	}

	@Override
	public int getMainLayoutId() {
		return R.layout.fragment_boutiques_list;
	}

}
