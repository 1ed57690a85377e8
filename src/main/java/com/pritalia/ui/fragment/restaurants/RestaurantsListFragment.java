/*
 * Hosts the restaurant list pages in a ViewPager with a tab indicator, and shows the arc menu for
 * connected users while its view exists. The pages come from the static list, which is read when
 * the view is built. onDestroyView hides the menu again under the same connection check.
 */
package com.pritalia.ui.fragment.restaurants;

import android.support.v4.view.ViewPager;

import com.pritalia.R;
import com.pritalia.datas.bean.Actualites;
import com.pritalia.ui.activity.ContainerActivity;
import com.pritalia.ui.common.pageradapter.URFragmentPagerAdapter;
import com.pritalia.ui.fragment.common.PagerFragment;
import com.pritalia.ui.fragment.common.URContainerFragment;
import com.viewpagerindicator.TabPageIndicator;

import java.util.List;

public class RestaurantsListFragment extends URContainerFragment {
	
	/**
	 * Whatever this holds when afterSetContentView runs becomes the pager's set of pages.
	 */
	public static List<PagerFragment> list; //listes des fragments composant la vue
	
	ViewPager _viewPager = null;
	
	private Actualites _actualites;
	
	public RestaurantsListFragment() {}
	
	@Override
	protected void afterSetContentView() {
		
		if (ContainerActivity.isUserConnected()) {
            showArcMenu();
        }
		
		_viewPager = (ViewPager)findViewById(R.id.restos_list_pager);
		// The child fragment manager is used because the pages are nested inside this fragment.
		_viewPager.setAdapter(new URFragmentPagerAdapter(getChildFragmentManager(), list));
		//page indicator
        TabPageIndicator indicator = (TabPageIndicator) findViewById(R.id.restos_list_pager_indicator);
        indicator.setViewPager(_viewPager);
	}
	
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (ContainerActivity.isUserConnected()) {
            hideArcMenu();
        }
    }
	
	@Override
	public int getMainLayoutId() {
		return R.layout.fragment_restaurants_list;
	}

}
