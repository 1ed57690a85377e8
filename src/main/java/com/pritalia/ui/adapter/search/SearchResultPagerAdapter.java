/*
 * Supplies one results page per search category to a ViewPager, backed by a list of
 * SearchTypeResult. updateDataSource swaps in the list and query text, then notifies the pager.
 * Because getItemPosition always answers POSITION_NONE, every notification makes the pager discard
 * its fragments and rebuild them through getItem with the current query. searchText stays null
 * until updateDataSource is first called.
 */
package com.pritalia.ui.adapter.search;

import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;

import com.pritalia.datas.bean.SearchType;
import com.pritalia.datas.bean.SearchTypeResult;
import com.pritalia.ui.fragment.recherche.SearchCommonResultFragment;
import com.pritalia.ui.fragment.recherche.SearchFilmResultFragment;
import com.pritalia.ui.fragment.recherche.SearchProductResultFragment;
import com.pritalia.ui.fragment.recherche.SearchPromosResultFragment;
import com.pritalia.ui.fragment.recherche.SearchResultFragment;
import com.pritalia.ui.fragment.recherche.SearchUserResultFragment;

import java.util.List;

public class SearchResultPagerAdapter extends FragmentStatePagerAdapter {

	private List<SearchTypeResult> list;
	private String searchText;

	public SearchResultPagerAdapter(FragmentManager fm, List<SearchTypeResult> list) {
		super(fm);
		this.list = list;
	}

	/**
	 * Call this to rerun a search; the fragments created afterwards receive text as their query.
	 */
	public void updateDataSource(String text, List<SearchTypeResult> newList) {
		list = newList;
		searchText = text;
		notifyDataSetChanged();
	}

	@Override
	public SearchResultFragment getItem(int position) {
		SearchTypeResult result = list.get(position);
        SearchResultFragment fragment = null;
		// Store, restaurant and service results share SearchCommonResultFragment, told apart by
		// the SearchType argument. A type not listed here leaves the result null.
		switch (result.getType()) {
			case UNITypeRechercheBoutique:
                fragment = SearchCommonResultFragment.newInstance(searchText, SearchType.UNITypeRechercheBoutique);
				break;
			case UNITypeRecherchePromos:
                fragment = SearchPromosResultFragment.newInstance(searchText);
				break;
			case UNITypeRechercheProduit:
                fragment = SearchProductResultFragment.newInstance(searchText);
				break;
			case UNITypeRechercheCinema:
                fragment = SearchFilmResultFragment.newInstance(searchText);
				break;
			case UNITypeRechercheResto:
                fragment = SearchCommonResultFragment.newInstance(searchText, SearchType.UNITypeRechercheResto);
				break;
			case UNITypeRechercheService:
                fragment = SearchCommonResultFragment.newInstance(searchText, SearchType.UNITypeRechercheService);
				break;
			case UNITypeRechercheUser:
				fragment = SearchUserResultFragment.newInstance(searchText, SearchType.UNITypeRechercheUser);
				break;
		}
		return fragment;
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public int getItemPosition(Object object){
		// Reporting every page as gone forces a full rebuild after notifyDataSetChanged, so no
		// stale fragment keeps an old query.
		return POSITION_NONE;
	}
}
