/*
 * Shows a search's products in a grid, either across all stores or limited to one store, and
 * fetches further pages of ROW items as the user scrolls near the end. afterSetContentView binds
 * the views, shows or hides the store header, adds a loader footer and sends the first request.
 * searchProductLoaded arrives through the bus that the base class registers; it appends each page
 * and advances start. onScroll, updateDataSource and the response handler share isLoading, ended
 * and loadNext so that scrolling does not start overlapping requests. Tapping a product or the
 * store header opens BoutiqueDetailFragment.
 */
package com.pritalia.ui.fragment.recherche;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ImageView;

import butterknife.ButterKnife;
import butterknife.InjectView;

import com.squareup.otto.Subscribe;
import com.pritalia.R;
import com.pritalia.datas.bean.SearchProductPaginateResult;
import com.pritalia.datas.bean.SearchProductResult;
import com.pritalia.datas.bean.SearchStoreItem;
import com.pritalia.ui.activity.ContainerActivity;
import com.pritalia.ui.adapter.search.SearchProductGridAdapter;
import com.pritalia.ui.fragment.boutiques.BoutiqueDetailFragment;
import com.pritalia.ui.fragment.common.URFragment;
import com.pritalia.ui.utils.ImageUtils;
import com.pritalia.ui.utils.StringUtils;
import com.pritalia.webservice.event.EventWSSearchProductPaginate;
import com.pritalia.webservice.service.ServiceSearch;

import in.srain.cube.views.GridViewWithHeaderAndFooter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class SearchProductGridFragment extends SearchResultFragment implements AbsListView.OnScrollListener, AdapterView.OnItemClickListener {

	
	@InjectView(R.id.search_product_all_grid) GridViewWithHeaderAndFooter grid;
	@InjectView(R.id.search_grid_header) View header;
	@InjectView(R.id.search_grid_header_logo) ImageView logo;
	private SearchProductGridAdapter mAdapter;
		
	/**
	 * Offset of the next page, starting at 0 and growing by ROW after each successful page, so it
	 * is 40 after two pages.
	 */
	private int start;
	private String mSearchText;
	private SearchStoreItem store;
	private HashMap<String, String> storesInfo;
	private View loader;
	private final int ROW = 20;
	private boolean isLoading;
	private ArrayList<SearchProductResult> products = new ArrayList<SearchProductResult>();
	/**
	 * Set once a page comes back empty; after that, updateDataSource returns without sending
	 * anything.
	 */
	private boolean ended;
	/**
	 * When true, the next successful response at once requests one more page, without showing the
	 * loader.
	 */
	private boolean loadNext;
	/**
	 * Store filter sent with every request: a one-element list holding the store's id, or null
	 * when no store was given.
	 */
	private List<String> id;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		
		if (getArguments() != null) {
			mSearchText = getArguments().getString("SEARCH_TEXT");
			// STORE_ID carries a whole SearchStoreItem here, and whether it is null decides the
			// title, the header and the filter.
			store = (SearchStoreItem) getArguments().getSerializable("STORE_ID");
			storesInfo = (HashMap<String, String>) getArguments().getSerializable("STORE_INFO_KEY");
		}
		start = 0;
		super.onCreate(savedInstanceState);
	}
	
	
	
	private void updateDataSource(List<String> storeId, boolean showLoading) {
		
		// Detached fragments and finished searches send nothing, and isLoading is left as it was.
		if (!isAdded() || ended) return;		
		
		if (showLoading) {
			loader.setVisibility(View.VISIBLE);
		}
		isLoading = true;
		ServiceSearch.getInstance().searchProduct(getActivity(), mSearchText, storeId, start, ROW);
	}
	
	@Subscribe
	public void searchProductLoaded(EventWSSearchProductPaginate event) {
		// When there is an error or no result, the loader is hidden and isLoading cleared, so
		// onScroll can ask for the page again.
		if (event.getError() == null && event.getResult() != null) {
			SearchProductPaginateResult data = event.getResult();
			products.addAll(data.getItems());
			mAdapter.addItems(data.getItems());
			start += ROW;
			isLoading = false;
			// Only an empty page ends paging; a short page, such as 7 of 20 items, still lets one
			// more request go out.
			ended = data.getItems().size() == 0;
			loader.setVisibility(View.GONE);
			
			// afterSetContentView and onScroll both set loadNext, so each of them fetches two
			// pages: the page it asked for and one more from here.
			if (loadNext) {
				loadNext = false;
				updateDataSource(id, false);
			}
		} else {
			loader.setVisibility(View.GONE);
			isLoading = false;
		}
	}

	@Override
	protected void afterSetContentView() {
		View v = getMainLayout();
		ButterKnife.inject(this, v);	
		
		if (store == null) {
			((ContainerActivity) getActivity()).setActionBarTitle(mSearchText);
			header.setVisibility(View.GONE);
		} else {
			String title = StringUtils.filterHtml(store.getStoreName());
			((ContainerActivity) getActivity()).setActionBarTitle(title);
			ImageUtils.loadImageIntoView(getActivity(), logo, store.getLogo());
			header.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// The store id is held as a string and parsed to an int; the null product id
					// opens the store without a product.
					navigateToStore(Integer.parseInt(store.getStoreId()), null);
					
				}
				
			});
		}
		
		LayoutInflater inflater = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// The loader stays in the grid as a footer for the fragment's lifetime and is only
		// switched between visible and gone.
		loader = inflater.inflate(R.layout.search_loading_item, null); 		
		grid.addFooterView(loader);		
		mAdapter = new SearchProductGridAdapter(getActivity(), products, storesInfo);
		grid.setAdapter(mAdapter);		
			
		id = null;
		if (store != null) {
			id = new ArrayList<String>();
			id.add(store.getStoreId());
		} 
		ended = false;	
		
		loadNext = true;
		updateDataSource(id, true);	
		grid.setOnScrollListener(this);
		grid.setOnItemClickListener(this);
	}

	@Override
	public int getMainLayoutId() {
		return R.layout.fragment_search_product_grid;
	}



	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		// do nothing
		
	}



	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
		if (mAdapter == null) return;
		if (mAdapter.getCount() == 0) return;
    	
    	// Loads when the last visible position is within two of totalItemCount, which also counts
    	// header and footer rows. For example, first 10 with 8 visible and a total of 20 gives 18
    	// >= 18, which triggers a load.
    	int l = visibleItemCount + firstVisibleItem;
		if (l >= totalItemCount - 2 && !isLoading && !ended) {
			loadNext = true;
			updateDataSource(id, true);
		}
		
	}



	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// Positions at or past the adapter's count, such as the loader footer, are ignored.
		if (position >= mAdapter.getCount()) return;
		SearchProductResult result = (SearchProductResult) mAdapter.getItem(position);
		navigateToStore(result.getParentId(), result.getId());
	}
	
	private void navigateToStore(int storeId, String productId) {
		URFragment f = new BoutiqueDetailFragment();		
		final Bundle args = new Bundle();
		args.putInt("STORE_ID", storeId);
		if (productId != null) {
			// productId is parsed as an int, so it must be numeric.
			args.putInt("PRODUCT_ID_KEY", Integer.parseInt(productId));
		}
		f.setArguments(args);
		
		((ContainerActivity)getActivity()).changeMainFragment(f, true, true);
	}

}
