/*
 * Lists restaurant categories as a pager page and opens the alphabetical restaurant list for the
 * tapped category. Once the view is built, it requests the restaurant list from ContainerActivity
 * without bypassing the cache. It keeps only the categories holding at least one restaurant and
 * shows them through an anonymous ListBaseAdapter. A null result, or null categories, shows the
 * error view instead; the loader is removed in both cases while the fragment is attached.
 */
package com.pritalia.ui.fragment.restaurants;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ListView;

import com.pritalia.Logger;
import com.pritalia.R;
import com.pritalia.datas.bean.Categorie;
import com.pritalia.datas.bean.RestaurantSummary;
import com.pritalia.datas.bean.Restaurants;
import com.pritalia.datas.callback.DataCallback;
import com.pritalia.ui.activity.ContainerActivity;
import com.pritalia.ui.common.genericlistadapter.ListBaseAdapter;
import com.pritalia.ui.component.CategorieItemView;
import com.pritalia.ui.fragment.common.PagerFragment;
import com.pritalia.ui.fragment.common.URContainerFragment;
import com.pritalia.ui.utils.ArcMenuUtils;

import java.util.ArrayList;
import java.util.List;

public class RestaurantsCategoriesFragment extends PagerFragment {	
	private static Logger logger = Logger.getLogger(RestaurantsCategoriesFragment.class);
	
	ListView _lv = null;
	ListBaseAdapter<CategorieItemView, Categorie> _lvAdapter = null;

	Context _context;
	
	public RestaurantsCategoriesFragment() {
	}

	public RestaurantsCategoriesFragment(Context context) {
        super();
        this._context = context;
    }
	
	@Override
    public String getPagerTitle() {
        // Uses the constructor's context first, then the attached activity, so the title works
        // before the fragment is attached.
        return (_context != null ? _context : getActivity()).getString(R.string.restaurant_menu_categories);
    }
	
	/**
     * {@inheritDoc}
     */
    @Override
    protected String getCapptainActivityName() {
        return "Restaurant List / Category";
    }
	
	@Override
	protected void afterSetContentView() {
		this.showLoader();
		
		_lv = (ListView) findViewById(R.id.restos_list_cat_lv);	
		
		_lvAdapter = new ListBaseAdapter<CategorieItemView, Categorie>(new ArrayList<Categorie>()) {
			@Override
			public CategorieItemView buildElementView(Context ctx) {
				return new CategorieItemView(ctx, 1);
			}	
		};
		
		_lv.setAdapter(_lvAdapter);
		
		// Only for connected users, the arc menu fades out while the list scrolls and back in when
		// it is idle.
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
		
		((ContainerActivity)getActivity()).getRestaurantsList(new DataCallback<Restaurants>() {

			@Override
			public void dataLoaded(Restaurants elt) {
				// A result arriving after the fragment is detached is ignored.
				if (getActivity() != null) {
				
					if (elt != null && elt.getCategories() != null) {
	                    List<Categorie> categories = new ArrayList<Categorie>();
	                    for (Categorie categorie : elt.getCategories()) {
	                        List<RestaurantSummary> restaurants = categorie.getRestaurants();
	                        // Categories whose restaurant list is null or empty are dropped, so
	                        // only categories with restaurants are listed.
	                        if (restaurants != null && restaurants.size() != 0) {
	                            categories.add(categorie);
	                        }
	                    }
	                    _lvAdapter.setDatas(categories);
	                }else {
	                	showErrorView();
	                }
					
					// The loader is removed after both the success path and the error view.
					removeLoader();
				}
			}			
		}, false);		
		
		_lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				//lancement de la vue de liste alphabetique (selon la categorie selectionnee)
				Categorie cat = _lvAdapter.getItem(position);							
				
				// The tapped Categorie goes to RestaurantsAlphabeticalFragment as a serializable
				// argument under CATEGORIE, and this fragment's context is handed on to it.
				URContainerFragment fragment = new RestaurantsAlphabeticalFragment(_context);
				Bundle args = new Bundle();
				args.putSerializable("CATEGORIE", cat);
				fragment.setArguments(args);
				((ContainerActivity)getActivity()).changeMainFragment(fragment, true, true);
			}		
		});		
	}
	
	@Override
	public int getMainLayoutId() {
		return R.layout.fragment_restaurants_list_cat;
	}
}
