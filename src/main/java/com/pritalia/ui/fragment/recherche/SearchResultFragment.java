/*
 * Base for search result pages shown in a pager. It registers each instance on the service bus
 * when its view is created and unregisters it when the view is destroyed, so @Subscribe handlers
 * in subclasses are registered only while a view exists.
 */
package com.pritalia.ui.fragment.recherche;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.pritalia.ui.fragment.common.PagerFragment;
import com.pritalia.webservice.service.ServiceBase;

public abstract class SearchResultFragment extends PagerFragment {
	
	
	public SearchResultFragment() {
	}


	@Override
	public String getPagerTitle() {
		return null;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {	
		ServiceBase.getBus().register(this);
		return super.onCreateView(inflater, container, savedInstanceState);		
	}
	
	@Override
	public void onDestroyView() {		
		ServiceBase.getBus().unregister(this);
		super.onDestroyView();
	}
	
}
