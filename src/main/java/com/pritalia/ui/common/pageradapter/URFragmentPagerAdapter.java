/*
 * Supplies a fragment-state view pager with pages taken from a list of pager fragments given at
 * construction, and uses each fragment's own pager title as its tab title.
 */
package com.pritalia.ui.common.pageradapter;

import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;

import com.pritalia.ui.fragment.common.PagerFragment;
import com.pritalia.ui.fragment.common.URFragment;

import java.util.List;

public class URFragmentPagerAdapter extends FragmentStatePagerAdapter {
	
	private List<PagerFragment> listFragments = null;

	public URFragmentPagerAdapter(FragmentManager fm, List<PagerFragment> pFragments) {
		super(fm);
		listFragments = pFragments;
	}

	@Override
	public URFragment getItem(int position) {
		return listFragments.get(position);
	}

	@Override
	public int getCount() {
		// A null list gives zero pages, so the pager never calls getItem or getPageTitle against
		// it.
		return listFragments != null ? listFragments.size() : 0;
	}

	@Override
	public CharSequence getPageTitle(int position) {
		return listFragments.get(position).getPagerTitle();
	}

}
