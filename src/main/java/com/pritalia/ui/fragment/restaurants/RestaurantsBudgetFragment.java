/*
 * Shows the restaurant list filtered by three budget checkboxes. afterSetContentView wires the
 * views and listeners, then refreshData asks ContainerActivity for the restaurant list. The
 * callback loads the full list into BudgetRestosAdapter, which keeps it unfiltered in baseList and
 * shows only the entries that pass the current BudgetFilter. Each checkbox change updates its flag
 * and calls filterResults, which builds a new BudgetFilter from the three flags, applies it again
 * and rewrites the results count. Tapping a row opens that restaurant's detail fragment, and a
 * swipe refresh reloads the list bypassing the cache.
 */
package com.pritalia.ui.fragment.restaurants;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ListView;
import android.widget.TextView;

import com.pritalia.Const;
import com.pritalia.Logger;
import com.pritalia.R;
import com.pritalia.datas.bean.RestaurantSummary;
import com.pritalia.datas.bean.Restaurants;
import com.pritalia.datas.callback.DataCallback;
import com.pritalia.ui.activity.ContainerActivity;
import com.pritalia.ui.common.genericlistadapter.ListBaseAdapter;
import com.pritalia.ui.component.RestaurantSummaryItemView;
import com.pritalia.ui.fragment.common.PagerFragment;
import com.pritalia.ui.fragment.common.URContainerFragment;
import com.pritalia.ui.utils.ArcMenuUtils;

import java.util.ArrayList;
import java.util.List;

public class RestaurantsBudgetFragment extends PagerFragment {

	private static Logger logger = Logger.getLogger(RestaurantsBudgetFragment.class);
	
	private ListView _lv = null;
	private SwipeRefreshLayout _refreshLayout;
	private BudgetRestosAdapter _lvAdapter = null;
	private CheckBox cheapCB = null, averageCB = null, expensiveCB = null;
	private TextView resultsTxt = null;
	
	/**
	 * These flags start true, are copied into the checkboxes when the view is built, and are what
	 * filterResults reads; the listeners keep at least one of them true.
	 */
	private boolean cheapChecked = true, averageChecked = true, expensiveChecked = true;	
	
	Context _context;
	
	public RestaurantsBudgetFragment() {
	}
	
	public RestaurantsBudgetFragment(Context context) {
        super();
        this._context = context;
    }
	
	@Override
    public String getPagerTitle() {
        // Uses the context given to the constructor and falls back to the attached activity, so
        // the title can be read before the fragment is attached.
        return (_context != null ? _context : getActivity()).getString(R.string.restaurant_menu_budgets);
    }
	
	/**
     * {@inheritDoc}
     */
    @Override
    protected String getCapptainActivityName() {
        return "Restaurant List / Budget";
    }

	@Override
	protected void afterSetContentView() {
		this.showLoader();		
				
		_lv = (ListView) findViewById(R.id.restos_list_lv);
		_lvAdapter = new BudgetRestosAdapter(getActivity(), new ArrayList<RestaurantSummary>());
		
		cheapCB = (CheckBox) findViewById(R.id.resto_cheap_cb);
		averageCB = (CheckBox) findViewById(R.id.resto_average_cb);
		expensiveCB = (CheckBox) findViewById(R.id.resto_expensive_cb);
		
		resultsTxt = (TextView) findViewById(R.id.restos_results_txt);
		
		// The checkboxes are restored before their listeners are attached, so these calls do not
		// trigger filtering.
		this.cheapCB.setChecked(this.cheapChecked);
		this.averageCB.setChecked(this.averageChecked);
		this.expensiveCB.setChecked(this.expensiveChecked);
		
		//listeners:
		this.cheapCB.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {			
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				// Unchecking the last checked box is undone here: setChecked(true) fires this
				// listener again with isChecked true, which takes the else branch, so the flag
				// stays true and the list is refiltered. Example: with average and expensive off,
				// unchecking cheap checks it again.
				if (!isChecked && !averageChecked && !expensiveChecked) {
					//au moins une checkbox reste cochee
					cheapCB.setChecked(true);					
				}else {
					cheapChecked = isChecked;
					filterResults();
				}
			}
		});		
		this.averageCB.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {			
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				// Same rule as for cheap: the box is forced back on when unchecking it would leave
				// none checked.
				if (!isChecked && !cheapChecked && !expensiveChecked) {
					//au moins une checkbox reste cochee
					averageCB.setChecked(true);					
				}else {
					averageChecked = isChecked;
					filterResults();
				}
			}
		});
		this.expensiveCB.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {			
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				// Same rule again: expensive cannot be unchecked while cheap and average are both
				// off.
				if (!isChecked && !averageChecked && !cheapChecked) {
					//au moins une checkbox reste cochee
					expensiveCB.setChecked(true);					
				}else {
					expensiveChecked = isChecked;
					filterResults();
				}
			}
		});
		
		_lv.setAdapter(_lvAdapter);	
		
		// Only for connected users, the arc menu is faded in at once, faded out while the list
		// scrolls and faded back in when scrolling is idle.
		if (ContainerActivity.isUserConnected()) {
            ArcMenuUtils.fadeIn();
			_lv.setOnScrollListener(new AbsListView.OnScrollListener() {
				@Override
		        public void onScrollStateChanged(AbsListView view, int scrollState) {
					if(scrollState == SCROLL_STATE_IDLE)
						ArcMenuUtils.fadeIn();
					else ArcMenuUtils.fadeOut();
				}
				
				@Override
		        public void onScroll(AbsListView absListView, int firstVisibleItem, int visibleItemCount, int totalItemCount) { }
			});
        }
		
		_refreshLayout = (SwipeRefreshLayout) findViewById( R.id.refresh_layout );
        _refreshLayout.setColorSchemeResources(Const.REFRESH_LAYOUT_COLORS);
        _refreshLayout.setOnRefreshListener( new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Pull to refresh asks for the list bypassing the cache; the spinner is stopped in
                // the data callback.
                refreshData(true);
            }
        } );
		
		// The first load passes false, so it may be served from cached data.
		refreshData(false);		
		
		_lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Reads the row through the ListView so that only RestaurantSummary rows open a
				// detail page; the id and name are passed under STORE_ID and STORE_NAME.
				Object item =_lv.getItemAtPosition(position);
				if(item!=null && item instanceof RestaurantSummary) {
					RestaurantSummary restaurant = (RestaurantSummary)item;
					
					//affichage de la fiche detail
					URContainerFragment fragment = new RestaurantDetailFragment();
					Bundle args = new Bundle();
					args.putInt("STORE_ID", restaurant.getId());
					args.putString("STORE_NAME", restaurant.getName());
					fragment.setArguments(args);
					((ContainerActivity)getActivity()).changeMainFragment(fragment, true, true);				
				}
			}		
		});
	}
	
	private void filterResults() {
		//mise a jour du filtre par rapport aux checkbox
		this._lvAdapter.filter(new BudgetFilter(this.cheapChecked, this.averageChecked, this.expensiveChecked));		
		// The filtered count both chooses the plural form and fills the format argument; for
		// example, 1 gives the singular string with 1 filled in.
		resultsTxt.setText(getResources().getQuantityString(R.plurals.restaurant_budget_restaurantsTrouves, _lvAdapter.getCount(), _lvAdapter.getCount()));		
	}
	
	/**
	 * bypassCache is true only for pull to refresh.
	 */
	private void refreshData(boolean bypassCache) {
		((ContainerActivity) getActivity()).getRestaurantsList(new DataCallback<Restaurants>() {
			@Override
			public void dataLoaded(Restaurants elt) {
				// The spinner is stopped even when the fragment is no longer attached.
				_refreshLayout.setRefreshing( false );
				// The UI updates are skipped once the fragment is detached, since getResources in
				// filterResults needs an attached activity.
				if (getActivity() != null) {
					// A null result keeps the previous data, but the list is still refiltered and
					// the loader removed.
					if (elt!= null && elt.getRestaurants() != null)
						_lvAdapter.setDatas(new ArrayList<RestaurantSummary>(elt.getRestaurants().values()));				
					filterResults();
					removeLoader();
				}				
			}
		}, bypassCache);
		// Updates the count from whatever the adapter holds when the request call returns.
		this.filterResults();
	}
	
	@Override
	public int getMainLayoutId() {
		return R.layout.fragment_restaurants_list_budget;
	}
		
	/**
	 * Keeps the unfiltered list in baseList and passes only the filtered subset to the base
	 * adapter, so a change of filter never loses entries.
	 */
	private static class BudgetRestosAdapter extends ListBaseAdapter<RestaurantSummaryItemView, RestaurantSummary> {		
				
		private List<RestaurantSummary> baseList = null; //on conserve la liste de base
		private BudgetFilter filter = null; //sauvegarde le filtre actuel
		
		private BudgetRestosAdapter(Context ctx, List<RestaurantSummary> objects) {
            super(objects);
            // baseList starts as the same list handed to the base adapter.
            baseList = objects;
        }

        @Override
        public RestaurantSummaryItemView buildElementView(Context ctx) {
            return new RestaurantSummaryItemView(ctx);
        }
		
        @Override
        public void setDatas(List<RestaurantSummary> objects) {
        	// New data replaces the unfiltered list and the last saved filter is applied again, so
        	// a reload keeps the checkbox selection.
        	baseList = objects;
        	this.filter(filter);
        }
        
        public void filter(BudgetFilter filter) {
    		//filter the items according to the filter
        	this.filter = filter;
    		
    		// A null filter, as before filterResults first runs, shows the whole list.
    		if (filter != null) {
    			// A new list is built on each call, keeping the order of baseList.
    			List<RestaurantSummary> restosFiltered = new ArrayList<RestaurantSummary>();
    			for(RestaurantSummary restaurant : baseList) {
    				if (filter.filter(restaurant))
    					restosFiltered.add(restaurant);
    			}
    			super.setDatas(restosFiltered);
    		}
    		else {
    			super.setDatas(baseList);
    		}
		}
	}
	
	/**
	 * Handles the filtering of RestaurantSummary objects
	 */
	private class BudgetFilter {		
		
		boolean cheap, average, expensive;
		
		BudgetFilter (boolean cheap, boolean average, boolean expensive) {
			this.cheap = cheap;
			this.average = average;
			this.expensive = expensive;
		}
		
		public boolean filter (RestaurantSummary restaurant) {		
			// A restaurant passes when its budget string matches a checked level: "1" for cheap,
			// "2" for average, "3" for expensive. Any other value, null included, fails unless no
			// level is checked, in which case everything passes. Example: with cheap and expensive
			// checked, "1" and "3" are kept and "2" is dropped.
			if ((!this.cheap && !this.average && !this.expensive) || //aucun choix : tout afficher
					(this.cheap && "1".equals(restaurant.getBudget())) ||				
					(this.average && "2".equals(restaurant.getBudget())) ||
					(this.expensive && "3".equals(restaurant.getBudget()))) { 
				return true;
			}else { 
				return false;
			}
		}
	}	
}
