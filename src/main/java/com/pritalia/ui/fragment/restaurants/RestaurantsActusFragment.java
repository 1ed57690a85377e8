/*
 * Pager page listing the news items whose event code is "2052". It opens the detail screen on tap
 * and reloads on pull-to-refresh. afterSetContentView shows the loader, attaches an adapter over
 * an empty list, wires the click and refresh listeners, and calls loadFlux. The load callback
 * keeps the whole Actualites in _actus, drops outdated items and gives the filtered list to the
 * adapter. The click handler passes _actus to the detail fragment along with the tapped item.
 */
package com.pritalia.ui.fragment.restaurants;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.pritalia.Const;
import com.pritalia.Logger;
import com.pritalia.R;
import com.pritalia.datas.Datas;
import com.pritalia.datas.bean.Actualite;
import com.pritalia.datas.bean.Actualites;
import com.pritalia.datas.callback.DataCallback;
import com.pritalia.ui.activity.ContainerActivity;
import com.pritalia.ui.common.genericlistadapter.ListBaseAdapter;
import com.pritalia.ui.component.ActuItemView;
import com.pritalia.ui.fragment.actus.ActuDetailFragment;
import com.pritalia.ui.fragment.common.PagerFragment;
import com.pritalia.ui.fragment.common.URContainerFragment;

import java.util.ArrayList;
import java.util.List;

public class RestaurantsActusFragment extends PagerFragment {

    private static final Logger logger = Logger.getLogger(RestaurantsActusFragment.class);
    private Actualites _actus;
    /**
     * Only entries with this code are listed; _actus keeps the whole set.
     */
    private String eventCode = "2052";
    private ListView _lv = null;
    private ListBaseAdapter<ActuItemView, Actualite> _lvAdapter;
    private SwipeRefreshLayout _refreshLayout;
    Context _context;

    public RestaurantsActusFragment(){
    }

    /**
     * getPagerTitle reads its string from this constructor context, else from the activity.
     */
    public RestaurantsActusFragment(Context context){
        _context = context;
    }

    @Override
    public String getPagerTitle() {
        return (_context != null ? _context : getActivity()).getString(R.string.restaurant_menu_promos);
    }

    @Override
    protected String getCapptainActivityName() {
        return "Restaurant List / Actu";
    }

    @Override
    protected void afterSetContentView() {

        // The loader is removed only in loadFlux, when a non-null result arrives.
        showLoader();

        _lv = (ListView) findViewById(R.id.restos_list_actus_lv);
        List<Actualite> elements = new ArrayList<>();
        // Starts empty; each successful load replaces the contents through setDatas.
        _lvAdapter = new ListBaseAdapter<ActuItemView, Actualite>(elements) {
            @Override
            public ActuItemView buildElementView(Context ctx) {
                return new ActuItemView(ctx);
            }
        };

        _lv.setAdapter(_lvAdapter);

        _lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // getItemAtPosition goes through the list's adapter, so it yields the Actualite
                // shown in that row.
                Object o = _lv.getItemAtPosition(position);
                if (o != null) {
                    if (o instanceof Actualite) {
                        Actualite actualite = (Actualite) o;
                        Log.d("ActusFragment", "actu cliqu\u00e9e : " + actualite.getTitle());

                        if (getActivity() != null) {

                            URContainerFragment detailFrag = new ActuDetailFragment();

                            Bundle bundle = new Bundle();
                            bundle.putSerializable("ACTU_KEY", actualite);
                            // Rows exist only after a successful load has set _actus, so the list
                            // passed here is the one the row came from.
                            bundle.putSerializable("ACTULIST_KEY", _actus);

                            detailFrag.setArguments(bundle);

                            ((ContainerActivity) getActivity()).changeMainFragment(detailFrag,true,true);
                        }
                    }
                }
            }
        });

        _refreshLayout = (SwipeRefreshLayout) findViewById(R.id.refresh_layout);
        _refreshLayout.setColorSchemeResources(Const.REFRESH_LAYOUT_COLORS);
        _refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Re-runs the same load; its callback stops the spinner.
                loadFlux();
            }
        });

        loadFlux();
    }

    private void loadFlux() {

        Datas.getInstance().loadActualites(getActivity(), new DataCallback<Actualites>() {
            @Override
            public void dataLoaded(Actualites elements) {
                if (isAdded()) {
                    // The spinner stops even on a null result; the list then keeps its previous
                    // data.
                    _refreshLayout.setRefreshing(false);
                    if (getActivity() != null) {
                        if(elements != null){

                            _actus = elements;
                            // Prunes _actus itself, so the detail screen also receives the list
                            // without outdated items.
                            _actus.removeOutdatedActus();
                            _lvAdapter.setDatas(_actus.findEventsWithEventCode(eventCode));

                            removeLoader();
                        }
                    }
                }
            }
        }, false);
    }

    @Override
    public int getMainLayoutId() {
        return R.layout.fragment_restaurants_list_actus;
    }
}
