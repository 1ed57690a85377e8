/*
 * Lists search results grouped by store and fetches them in rounds, where each request names the
 * stores not yet returned. The first response fills storesInfo and _storeIds from its store
 * summaries. filterStoreIds then removes the stores whose items arrived, and the search ends when
 * no store ids remain. afterSetContentView builds the header, loader and adapter and sends the
 * first request; onScroll and the bus handler chain further requests through isLoading, loadNext
 * and ended. The header opens a product grid for all stores, a store row opens the grid for that
 * store, and a product opens BoutiqueDetailFragment.
 */
package com.pritalia.ui.fragment.recherche;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.InjectView;

import com.squareup.otto.Subscribe;
import com.pritalia.R;
import com.pritalia.datas.bean.SearchStoreItem;
import com.pritalia.datas.bean.SearchStoreSummaryResult;
import com.pritalia.datas.bean.SearchStoresResult;
import com.pritalia.ui.activity.ContainerActivity;
import com.pritalia.ui.adapter.search.OnProductClickListener;
import com.pritalia.ui.adapter.search.OnStoreClickListener;
import com.pritalia.ui.adapter.search.SearchProductAdapter;
import com.pritalia.ui.fragment.boutiques.BoutiqueDetailFragment;
import com.pritalia.ui.fragment.common.URFragment;
import com.pritalia.webservice.event.EventWSSearchProduct;
import com.pritalia.webservice.service.ServiceSearch;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class SearchProductResultFragment extends SearchResultFragment implements AbsListView.OnScrollListener,
	OnStoreClickListener, OnProductClickListener, View.OnClickListener {

	private boolean isLoading;
	private boolean loadNext;
	private View loader;
	private View header;
	@InjectView(R.id.search_product_list) ListView mList;
	
	private SearchProductAdapter mAdapter;	
	private ArrayList<SearchStoreItem> mItems = new ArrayList<SearchStoreItem>();
	private String mSearchText;
	private boolean ended;
	/**
	 * Store ids still to fetch. The field is null until the first response, so the first request
	 * is sent with null ids.
	 */
	private List<String> _storeIds;
	/**
	 * Store id to store name, built from the first successful response and handed to the product
	 * grid.
	 */
	private HashMap<String, String> storesInfo;	
	
	public static SearchProductResultFragment newInstance(String searchText) {
        SearchProductResultFragment fragment = new SearchProductResultFragment();        

        Bundle args = new Bundle();
        args.putString("SEARCH_TEXT", searchText);
        fragment.setArguments(args);

        return fragment;
    }
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
        if (getArguments() != null) {
        	mSearchText = getArguments().getString("SEARCH_TEXT");
        }
        super.onCreate(savedInstanceState);
    }
	
	@Override
	protected void afterSetContentView() {	
		View v = getMainLayout();
		ButterKnife.inject(this, v);	
		
		LayoutInflater inflater = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		loader = inflater.inflate(R.layout.search_loading_item, null); 
		
		header = inflater.inflate(R.layout.search_product_header, null);
		
		header.setOnClickListener(this);
		mList.addHeaderView(header);
		
		mAdapter = new SearchProductAdapter(mItems, getActivity(), this, this);
		mList.setAdapter(mAdapter);
		
		loadNext = true;
		// ended becomes true only after responses, so a view rebuilt after the search finished
		// sends no new request.
		if (!ended) {
			updateDataSource(_storeIds, true);
		}			
		mList.setOnScrollListener(this);
	}

	private void updateDataSource(List<String> storeIds, boolean showLoading) {
		if (ended || !isAdded()) 
			return;

		isLoading = true;
		if (showLoading) {
			// A loader footer is added for each request and removed in addNewItems, or in
			// searchProductLoaded when the response fails.
			mList.addFooterView(loader);
		}
		ServiceSearch.getInstance().searchProduct(getActivity(), mSearchText, storeIds);	
	}
	
	
	@Subscribe
	public void searchProductLoaded(EventWSSearchProduct event) {
		if (event.getError() == null && event.getResult() != null) {
			SearchStoresResult data = event.getResult();    					
    		// Only the first successful response fills the map; later rounds reuse it.
    		if (storesInfo == null) {
    			storesInfo = new HashMap<String, String>();								
    			for (SearchStoreSummaryResult r : data.getStores())  {
    				storesInfo.put(r.getStoreId(), r.getStoreName());
    			}
    		}
    		TextView countText = (TextView) header.findViewById(R.id.search_product_header_count);
    		// Shows the latest response's product count in brackets, e.g. "(42)".
    		countText.setText("(" + data.getProductsCount() + ")");
    		addNewItems(data.getItems());	
    		filterStoreIds(data);
    		// filterStoreIds has to run first because it creates _storeIds on the first response,
    		// which this size check reads.
    		ended = _storeIds.size() == 0;
    		// As in the grid, a round started with loadNext set fetches one more round at once,
    		// without adding the loader.
    		if (loadNext && !ended) {
    			loadNext = false;
    			updateDataSource(_storeIds, false);    			
    		}   		
		} else {
			mList.removeFooterView(loader);
			isLoading = false;
		}
	}

	

	

	/**
	 * For example, stores A, B and C with items for A leave [B, C]; a later response with items
	 * for B leaves [C]. Removing an id that is not in the list changes nothing.
	 */
	private void filterStoreIds(SearchStoresResult result) {
		if (_storeIds == null) {
			_storeIds = new ArrayList<String>();
			for (SearchStoreSummaryResult r : result.getStores())  {
				_storeIds.add(r.getStoreId());
			}
		}
		for (SearchStoreItem i : result.getItems()) {
			_storeIds.remove(i.getStoreId());			
		}
		
	}



	private void addNewItems(List<SearchStoreItem> items) {
		Log.d("SEARCH RESULT", "---------------- add new ------------------");
		// Takes off the footer added by updateDataSource; when the footer is not present, ListView
		// returns false and changes nothing.
		mList.removeFooterView(loader);
		mItems.addAll(items);
		mAdapter.addItems(items);
		isLoading = false;
	}
	

	@Override
	public int getMainLayoutId() {
		return R.layout.fragment_search_product_result;
	}


	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		// do nothing
		
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
		if (mAdapter == null) return;
		if (mAdapter.getCount() == 0) return;
    	
    	int l = visibleItemCount + firstVisibleItem;
		// Triggers within one row of the end, with totalItemCount counting the header and any
		// loader footer.
		if (l >= totalItemCount - 1 && !isLoading && !ended) {
			loadNext = true;
			updateDataSource(_storeIds, true);
		}
		
	}
	
	private void showProductGrid(SearchStoreItem store) {
		URFragment f = new SearchProductGridFragment();
		
		final Bundle args = new Bundle();
		args.putSerializable("STORE_ID", store);
		args.putSerializable("STORE_INFO_KEY", storesInfo);
		args.putString("SEARCH_TEXT", mSearchText);
		f.setArguments(args);
		
		((ContainerActivity)getActivity()).changeMainFragment(f, true, true);
	}


	

	@Override
	public void onClick(SearchStoreItem store) {
		showProductGrid(store);
		
	}

	

	@Override
	public void OnClick(String storeId, String productId) {
		URFragment f = new BoutiqueDetailFragment();		
		final Bundle args = new Bundle();
		args.putInt("STORE_ID", Integer.parseInt(storeId));
		args.putInt("PRODUCT_ID_KEY", Integer.parseInt(productId));
		f.setArguments(args);
		
		((ContainerActivity)getActivity()).changeMainFragment(f, true, true);		
	}



	@Override
	public void onClick(View v) {
		showProductGrid(null);		
	}

}
