/*
 * Shows promo search results in a list under a header that gives the result count.
 * afterSetContentView binds the list, adds the header, sets an empty adapter and sends a promos
 * search. searchLoaded arrives through the bus that the base class registers; it keeps only promos
 * responses, drops the Creators and Childs animation categories, sorts the rest and gives them to
 * the adapter. Tapping a result opens ActuDetailFragment with that item's id, and a failed search
 * shows the error view.
 */
package com.pritalia.ui.fragment.recherche;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.InjectView;

import com.squareup.otto.Subscribe;
import com.pritalia.R;
import com.pritalia.datas.bean.SearchResult;
import com.pritalia.datas.bean.SearchResultItem;
import com.pritalia.datas.bean.SearchType;
import com.pritalia.ui.activity.ContainerActivity;
import com.pritalia.ui.adapter.search.SearchPromosListAdapter;
import com.pritalia.ui.fragment.actus.ActuDetailFragment;
import com.pritalia.ui.fragment.common.URContainerFragment;
import com.pritalia.ui.fragment.plan.PlanFragment;
import com.pritalia.webservice.event.EventWSSearch;
import com.pritalia.webservice.service.ServiceSearch;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class SearchPromosResultFragment extends SearchResultFragment
		implements AdapterView.OnItemClickListener {

	@InjectView(R.id.search_promos_list) ListView mList;
	
	private ContainerActivity mActivity;
	private SearchPromosListAdapter mAdapter;
	private String mSearchText;
	private TextView tv;
	private View header;
	private TextView btn;
	private List<SearchResultItem> mItems;
	
	public static SearchPromosResultFragment newInstance(String searchText) {
        SearchPromosResultFragment fragment = new SearchPromosResultFragment();        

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
		mActivity = (ContainerActivity) getActivity();
		mAdapter = new SearchPromosListAdapter(mActivity, new ArrayList<SearchResultItem>());
		mList.setOnItemClickListener(this);	
		header = mActivity.getLayoutInflater().inflate(R.layout.search_common_list_header, null);
		tv = (TextView) header.findViewById(R.id.search_common_header);
		btn = (TextView) header.findViewById(R.id.search_common_button);
		
		mList.addHeaderView(header);
		// addHeaderView comes before setAdapter, which list views on older Android versions
		// require.
		mList.setAdapter(mAdapter);	
		ServiceSearch.getInstance().search(mActivity, mSearchText, SearchType.UNITypeRecherchePromos);
	}
	
	@Subscribe
	public void searchLoaded(EventWSSearch event) {
		if (event.getError() == null) {		
			// The same event type carries other search types, so only promos results are used
			// here.
			if (event.getType() != SearchType.UNITypeRecherchePromos) return;	
			SearchResult data = event.getResult();
			List<SearchResultItem> items = data.getItems();
			
			// filter
			mItems = new ArrayList<SearchResultItem>();
			for (SearchResultItem item : items) {
				// equals is called on each item's category, so every category must be non-null.
				if (!item.getCategory().equals("Creators") && !item.getCategory().equals("Childs animation")) {
					mItems.add(item);
				}
			}
			
			// The order comes from SearchResultItem's natural ordering.
			Collections.sort(mItems);
			
			// Uses the plural string for more than one result and the singular for zero or one,
			// e.g. "0 " followed by search_result.
			if (mItems.size() > 1) {
				tv.setText(mItems.size() + " " + mActivity.getString(R.string.search_results));
			} else {
				tv.setText(mItems.size() + " " + mActivity.getString(R.string.search_result));
			}
			mAdapter.updateDataSource(mItems);
			if (getResources().getBoolean(R.bool.has_smartmap)) {				
			}
		} else {
			showErrorView();			
		}
	}
	
	@SuppressWarnings("unused")
	private void updateSmartMapButton() {	
		// The map button appears only when there are results. It opens PlanFragment with the
		// search_bonplan string as both the place key and the place name.
		if (mItems.size() > 0) {
			btn.setVisibility(View.VISIBLE);
			btn.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					URContainerFragment fragment = new PlanFragment();
					Bundle bundle = new Bundle();
					bundle.putString("MAP_PLACE_KEY", getString(R.string.search_bonplan));
					bundle.putString("MAP_PLACE_NAME", getString(R.string.search_bonplan));
					fragment.setArguments(bundle);
					((ContainerActivity)getActivity()).changeMainFragment(fragment, true, true);					
				}
				
			});
		}
	}

	@Override
	public int getMainLayoutId() {
		return R.layout.fragment_search_promos_result;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
			// Positions include the header row, so the item is read from the list rather than the
			// adapter, and rows without a SearchResultItem, such as the header, are skipped.
			Object o = mList.getItemAtPosition(position);			
			if (o != null && o instanceof SearchResultItem) {
				SearchResultItem resultItem = (SearchResultItem) o;
				URContainerFragment detailFrag = new ActuDetailFragment();
				Bundle bundle = new Bundle();
				bundle.putSerializable("ACTU_ID_KEY", resultItem.getId());
				detailFrag.setArguments(bundle);
				mActivity.changeMainFragment(detailFrag, true, true);
			}	
		
	}

}
