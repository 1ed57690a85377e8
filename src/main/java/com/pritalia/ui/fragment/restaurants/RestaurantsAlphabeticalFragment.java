/*
 * Lists restaurants alphabetically, in one of two modes chosen by a "CATEGORIE" argument. With a
 * category, the list shows that category's restaurants, the filter field is hidden, and
 * pull-to-refresh only stops its spinner. Without one, the list comes from the activity's
 * getRestaurantsList, the filter narrows it as the user types, and refresh reloads while bypassing
 * the cache. Tapping a row opens RestaurantDetailFragment with "STORE_ID" and "STORE_NAME"
 * arguments. The nested adapter keeps the unfiltered list and re-applies the last filter whenever
 * its data changes.
 */
package com.pritalia.ui.fragment.restaurants;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;

import com.pritalia.Const;
import com.pritalia.Logger;
import com.pritalia.R;
import com.pritalia.Utils;
import com.pritalia.datas.bean.Categorie;
import com.pritalia.datas.bean.RestaurantSummary;
import com.pritalia.datas.bean.Restaurants;
import com.pritalia.datas.callback.DataCallback;
import com.pritalia.ui.activity.ContainerActivity;
import com.pritalia.ui.common.genericlistadapter.AlphabeticListAdapter;
import com.pritalia.ui.component.RestaurantSummaryItemView;
import com.pritalia.ui.fragment.common.PagerFragment;
import com.pritalia.ui.fragment.common.URContainerFragment;
import com.pritalia.ui.utils.ArcMenuUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class RestaurantsAlphabeticalFragment extends PagerFragment {

    private static Logger logger = Logger.getLogger(RestaurantsAlphabeticalFragment.class);

    ListView _lv = null;
    EditText _etxtFilter = null;
    AlphabeticRestosAdapter _lvAdapter = null;
    Categorie categorie = null;
    SwipeRefreshLayout _refreshLayout;
    Context _context;

    public RestaurantsAlphabeticalFragment() {
    }

    public RestaurantsAlphabeticalFragment(Context context){
        _context = context;
    }

    @Override
    public String getPagerTitle() {
        // Reads the string from the constructor context when one was given, otherwise from the
        // activity.
        return (_context != null ? _context : getActivity()).getString(R.string.restaurant_menu_restaurants);
    }

    @Override
    public String getTitle(Context ctx) {
        // A category title replaces the inherited one only in category mode.
        if (categorie == null) {
            return super.getTitle(ctx);
        } else {
            return categorie.getName();
        }
    }

    @Override
    protected String getCapptainActivityName() {
        return "Restaurant List / a-z";
    }

    @Override
    protected void afterSetContentView() {
        Bundle arguments = getArguments();
        // The loader is shown only in full-list mode; category data is already in the arguments,
        // so nothing is awaited.
        if (arguments == null || arguments.get("CATEGORIE") == null) {
            showLoader();
        }
        _etxtFilter = (EditText) findViewById(R.id.list_filter);
        _lv = (ListView) findViewById(R.id.restos_list_lv);
        _refreshLayout = (SwipeRefreshLayout) findViewById(R.id.refresh_layout);
        _refreshLayout.setColorSchemeResources(Const.REFRESH_LAYOUT_COLORS);

        _lvAdapter = new AlphabeticRestosAdapter(getActivity(), new ArrayList<RestaurantSummary>());
        // For a connected user the arc menu fades in at start, hides while the list scrolls and
        // returns when scrolling stops (state 0 is SCROLL_STATE_IDLE).
        if(ContainerActivity.isUserConnected()) {
            ArcMenuUtils.fadeIn();
            _lv.setOnScrollListener(new AbsListView.OnScrollListener() {
                @Override
                public void onScrollStateChanged(AbsListView view, int scrollState) {
                    if (scrollState == 0) {
                        ArcMenuUtils.fadeIn();
                    } else {
                        ArcMenuUtils.fadeOut();
                    }
                }

                @Override
                public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

                }
            });
        }
        _lv.setAdapter(_lvAdapter);

        if (arguments != null && arguments.get("CATEGORIE") != null) {
            categorie = (Categorie) arguments.get("CATEGORIE");
            // The list goes through updateDatas, which runs filter with the still-null filter and
            // so shows it whole.
            _lvAdapter.updateDatas(categorie.getRestaurants());
            _refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
                @Override
                public void onRefresh() {
                    // Category mode has nothing to reload, so the refresh gesture only stops its
                    // spinner.
                    _refreshLayout.setRefreshing(false);
                }
            });
            _etxtFilter.setVisibility(View.GONE);
        } else {
            _refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
                @Override
                public void onRefresh() {
                    // A manual refresh passes true to skip cached data.
                    refreshData(true);
                }
            });
            _etxtFilter.addTextChangedListener(new TextWatcher() {

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                }

                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                }

                @Override
                public void afterTextChanged(Editable s) {
                    // Runs on every edit; clearing the field restores the whole list.
                    _lvAdapter.filter(s.toString());
                }
            });
            // The first load passes false, so it may use cached data.
            refreshData(false);
        }

        _lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Object o = _lv.getItemAtPosition(position);
                if (o != null) {
                    if (o instanceof RestaurantSummary) {
                        String txt = _etxtFilter.getText().toString();
                        // A search term is logged only when the filter field is shown and
                        // non-empty, so only in full-list mode.
                        if (_etxtFilter.getVisibility() == View.VISIBLE && txt.length() > 0) {
                            Utils.logEvent(view.getContext(), "Search Shop", "Term", txt);
                        }

                        RestaurantSummary btq = (RestaurantSummary) o;
                        URContainerFragment f = new RestaurantDetailFragment();
                        Bundle args = new Bundle();
                        args.putInt("STORE_ID", btq.getId());
                        args.putString("STORE_NAME", btq.getName());
                        f.setArguments(args);
                        ((ContainerActivity) getActivity()).changeMainFragment(f, true, true);
                    }
                }
            }
        });
    }

    /**
     * Fetches the list through the activity, passing bypassCache on. The callback stops the
     * spinner. When the activity exists, it replaces the adapter's base list with the map's values
     * and removes the loader, which happens even on a null result.
     */
    private void refreshData(boolean bypassCache) {
        ((ContainerActivity) getActivity()).getRestaurantsList(new DataCallback<Restaurants>() {
            @Override
            public void dataLoaded(Restaurants elt) {
                _refreshLayout.setRefreshing(false);
                if (getActivity() != null) {
                    if (elt != null && elt.getRestaurants() != null) {
                        logger.d("Liste restaurants recue : " + elt.getRestaurants().size() + " éléments.");
                        // The map values are copied into a new list because the adapter works on
                        // lists.
                        _lvAdapter.updateDatas(new ArrayList<>(elt.getRestaurants().values()));
                    }
                    removeLoader();
                }
            }
        }, bypassCache);
    }

    @Override
    public int getMainLayoutId() {
        return R.layout.fragment_restaurants_list_alpha;
    }


    /**
     * baseList is the unfiltered source; filter derives the shown list from it and the last filter
     * string.
     */
    private static class AlphabeticRestosAdapter extends AlphabeticListAdapter<RestaurantSummaryItemView, RestaurantSummary> {

        private List<RestaurantSummary> baseList = null;
        private String filter = null;

        private AlphabeticRestosAdapter(Context ctx, List<RestaurantSummary> objects) {
            super(ctx, objects);
            baseList = objects;
        }

        @Override
        protected String getText(RestaurantSummary obj) {
            return obj.getName();
        }

        @Override
        public RestaurantSummaryItemView buildElementView(Context ctx) {
            return new RestaurantSummaryItemView(ctx);
        }

        @Override
        public void updateDatas(List<RestaurantSummary> objects) {
            baseList = objects;
            // Re-applies the stored filter, so freshly loaded data is narrowed the same way the
            // user last typed.
            filter(filter);
        }

        public void filter(String filter) {
            this.filter = filter;
            if (!TextUtils.isEmpty(this.filter)) {
                // Stored lowercased; names are lowercased too, so matching ignores case.
                this.filter = this.filter.toLowerCase();
                List<RestaurantSummary> restosFiltered = new ArrayList<>();
                for (RestaurantSummary b : baseList) {
                    if (b.getName().toLowerCase().contains(this.filter)) {
                        restosFiltered.add(b);
                    }
                }
                // Names where the match occurs earliest come first
                final String occurence = filter.toLowerCase();
                Collections.sort(restosFiltered, new Comparator<RestaurantSummary>() {
                    @Override
                    public int compare(RestaurantSummary obj1, RestaurantSummary obj2) {

                        // Example: filter "an" gives index 1 in "banh" and index 0 in "anise", so
                        // Anise sorts first. Collections.sort is stable, so names with equal
                        // indexes keep their base-list order.
                        return Integer.valueOf(obj1.getName().toLowerCase().indexOf(occurence))
                                .compareTo(Integer.valueOf(obj2.getName().toLowerCase().indexOf(occurence)));
                    }
                });
                super.updateDatas(restosFiltered, false);
            } else {
                // An empty or null filter shows the whole base list.
                super.updateDatas(baseList);
            }
        }
    }

}
