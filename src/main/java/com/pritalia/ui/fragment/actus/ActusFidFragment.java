/*
 * Lists the news items whose event code is 15050, with a multi-choice category filter and
 * swipe-to-refresh. The news list, the category labels, the filter selection and the filtered list
 * are static, so they persist across instances, and a recreated view is filled from them at once.
 * A swipe reloads without cache, keeps the matching items and hands them to refreshDatas, which
 * drops outdated items, rebuilds the labels and reapplies the filter through applyFilter. The arc
 * menu is shown, faded while scrolling and hidden only for a connected user.
 */
package com.pritalia.ui.fragment.actus;

import android.os.Bundle;
import android.os.Handler;
import android.os.Parcelable;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.FrameLayout;

import butterknife.ButterKnife;
import butterknife.InjectView;

import com.pritalia.Const;
import com.pritalia.R;
import com.pritalia.datas.Datas;
import com.pritalia.datas.bean.Actualite;
import com.pritalia.datas.bean.Actualites;
import com.pritalia.datas.callback.DataCallback;
import com.pritalia.ui.activity.ContainerActivity;
import com.pritalia.ui.adapter.ActusAdapter;
import com.pritalia.ui.component.MultiSpinner;
import com.pritalia.ui.fragment.boutiques.BoutiqueDetailFragment;
import com.pritalia.ui.fragment.cinemas.FilmListFragment;
import com.pritalia.ui.fragment.common.URContainerFragment;
import com.pritalia.ui.fragment.restaurants.RestaurantDetailFragment;
import com.pritalia.ui.utils.ArcMenuUtils;

import java.util.ArrayList;
import java.util.List;

public class ActusFidFragment extends URContainerFragment {
    private static final String ANALYTICS_JOB_NAME = "Refresh Actus Fid";

    /**
     * Index 0 is the all filter; applyFilter resizes the array to the label count.
     */
    private static boolean[] selectedFilters = null;
    /**
     * Last list given to refreshDatas or updateData; refreshDatas also removes its outdated items.
     */
    private static Actualites actus = null;
    /**
     * Result of the last filtering, as handed to the adapter.
     */
    private static Actualites currentActus;
    private static List<String> filterLabels = null;
    @InjectView(R.id.actus_listView)
    RecyclerView mlist;

    @InjectView(R.id.refresh_layout)
    SwipeRefreshLayout mRefreshLayout;

    private ActusAdapter lvAdapter;
    private Parcelable lvstate;
    private MultiSpinner spinner;
    private Handler handler;

    public ActusFidFragment() {
        super();
        this.handler = new Handler();
    }

    @Override
    public int getMainLayoutId() {
        return R.layout.fragment_actus;
    }

    /**
     * Shows the loader only when no list is cached; with a cached list, refreshDatas at the end
     * fills the view without a load.
     */
    @Override
    protected void afterSetContentView() {
        if (ContainerActivity.isUserConnected())
            showArcMenu();

        View v = getMainLayout();


        ButterKnife.inject(this, v);

        if (actus == null || actus.isEmpty()) {
            showLoader();
        }
        if (filterLabels == null) {
            filterLabels = new ArrayList<>();
        }


        mlist.setHasFixedSize(true);

        LinearLayoutManager llm = new LinearLayoutManager(getActivity());
        llm.setOrientation(LinearLayoutManager.VERTICAL);
        mlist.setLayoutManager(llm);


        // set the refresh layout colors
        mRefreshLayout.setColorSchemeResources(Const.REFRESH_LAYOUT_COLORS);
        // reload the data when the user swipes to refresh

        mRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                loadDatas(true);
            }
        });


        lvAdapter = new ActusAdapter((ContainerActivity) getActivity());

        List<String> labels;
        if (filterLabels == null) {
            labels = new ArrayList<>();
        } else {
            labels = filterLabels;
        }
        ((FrameLayout)findViewById(R.id.multi_spinnerLayout)).setVisibility(View.VISIBLE);
        spinner = (MultiSpinner) findViewById(R.id.multi_spinner);
        // The spinner gets the static labels and selection, so a recreated view keeps the earlier
        // choice; each new choice is stored and the filter reapplied.
        spinner.setItems(filterLabels, selectedFilters, new MultiSpinner.MultiSpinnerListener() {

            @Override
            public void onItemsSelected(boolean[] selected) {
                selectedFilters = selected;
                filterAllActus();
            }
        });

        mlist.setAdapter(lvAdapter);

        // The arc menu fades out while the list moves and fades back in when it is idle.
        if (ContainerActivity.isUserConnected())
            mlist.setOnScrollListener(new RecyclerView.OnScrollListener() {
                @Override
                public void onScrollStateChanged(RecyclerView view, int scrollState) {
                    if (scrollState == RecyclerView.SCROLL_STATE_IDLE) {
                        ArcMenuUtils.fadeIn();
                    } else {
                        ArcMenuUtils.fadeOut();
                    }
                }

                @Override
                public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                    super.onScrolled(recyclerView, dx, dy);
                }
            });


        // Cleared for each new view, so restoreState does nothing until onPause saves a position
        // again.
        lvstate = null;

        if (actus != null) {
            refreshDatas(actus);
        }
    }

    private void filterAllActus() {
        currentActus = applyFilter(actus);
        lvAdapter.updateItemsList(currentActus);
    }

    /**
     * Resizes the selection to the label count, keeping earlier choices by index, updates the
     * spinner, and returns the full list when all is ticked, nothing is ticked, or every other
     * label is ticked. Example: labels all, A, B, C with A and B ticked give 2 of 4, so the items
     * matching A and then B are gathered into a new list.
     */
    private Actualites applyFilter(Actualites actus) {
        Actualites list;
        boolean allSelected;
        int cptSelected = 0;
        if (selectedFilters == null) {
            selectedFilters = new boolean[filterLabels.size()];
            selectedFilters[0] = true;
        } else {
            boolean[] previouslySelectedFilters = selectedFilters;
            selectedFilters = new boolean[filterLabels.size()];
            // Labels beyond the old length start unticked; old choices beyond the new length are
            // dropped.
            System.arraycopy(previouslySelectedFilters, 0, selectedFilters, 0,
                    Math.min(previouslySelectedFilters.length, selectedFilters.length));
        }
        spinner.updateItems(filterLabels, selectedFilters);

        // index 0 is the "all" filter
        allSelected = selectedFilters[0];
        for (boolean selectedFilter : selectedFilters) {
            if (selectedFilter) {
                cptSelected++;
            }
        }

        if (allSelected || cptSelected == 0 || cptSelected == selectedFilters.length - 1) {
            // A null list becomes an empty Actualites, so the adapter still gets a list.
            list = actus == null ? new Actualites() : actus;
        } else {
            list = new Actualites();
            for (int i = 1; i < selectedFilters.length; i++) {
                if (selectedFilters[i]) {
                    actus.findCategoriesWithThisLabel(filterLabels.get(i), list);
                }
            }
        }
        return list;
    }


    /**
     * Applies the position saved in onPause to the layout manager.
     */
    public void restoreState() {
        if (lvstate != null) {
            mlist.getLayoutManager().onRestoreInstanceState(lvstate);
        }
    }

    public boolean isDataLoaded() {
        return actus != null;
    }

    public int getActusSize() {
        return actus == null ? 0 : actus.size();
    }

    /**
     * Fetches the news, with bypassCache forcing a fresh load, and keeps only the items whose
     * event code is 15050; nothing happens if the fragment was removed in the meantime.
     */
    private void loadDatas(boolean bypassCache) {
        // keep only the loyalty news
        Datas.getInstance().loadActualites(getActivity(),
                new DataCallback<Actualites>() {
                    @Override
                    public void dataLoaded(Actualites routeResult) {
                        if (isAdded()) {
                            Actualites listActusFid = new Actualites();
                            for (Actualite a : routeResult) {
                                if ("15050".equals(a.getEventCode())) listActusFid.add(a);
                            }
                            refreshDatas(listActusFid);
                        }

                    }
                }, bypassCache);
    }

    /**
     * Replaces the cached list without touching the views; refreshDatas does the filtering and
     * display.
     */
    public void updateData(Actualites elements) {
        actus = elements;
    }

    /**
     * Without an activity only the loader is removed. A null list keeps the current items;
     * otherwise the refresh spinner stops and the loader goes in both cases.
     */
    public void refreshDatas(Actualites elements) {

        if (getActivity() == null) {
            removeLoader();
            return;
        }

        if (elements != null) {
            actus = elements;
            // Works on the list passed in, which becomes the shared cache.
            actus.removeOutdatedActus();
            filterLabels = actus.getCategoriesLabels(getActivity());
            spinner.updateItems(filterLabels);
            filterAllActus();
        }

        mRefreshLayout.setRefreshing(false);

        removeLoader();
    }


    @Override
    public void onPause() {
        super.onPause();

        // Saves the scroll position for restoreState.
        lvstate = mlist.getLayoutManager().onSaveInstanceState();
    }


    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (ContainerActivity.isUserConnected())
            hideArcMenu();
        final RecyclerView lv = (RecyclerView) findViewById(R.id.actus_listView);
        // The adapter is cleared after the slide duration plus 100 ms so the list keeps its items
        // while the exit animation runs.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                //clear list to avoid memory leaks
                lv.setAdapter(null);
            }
        }, getResources().getInteger(R.integer.fragment_slide_duration) + 100);
    }

    /**
     * ACTU_ID_KEY is stored with putSerializable, but ActuDetailFragment reads it with getString,
     * which returns it because the value is a String.
     */
    private void launchActuDetailFrag(Actualite selectedActu, Actualites actuList) {
        URContainerFragment detailFrag = new ActuDetailFragment();
        Bundle bundle = new Bundle();
        bundle.putSerializable("ACTU_KEY", selectedActu);
        bundle.putSerializable("ACTU_ID_KEY", selectedActu.getId());
        bundle.putSerializable("ACTULIST_KEY", actuList);
        detailFrag.setArguments(bundle);
        ((ContainerActivity) getActivity()).changeMainFragment(detailFrag, true, true);
    }

    /**
     * BoutiqueDetailFragment and RestaurantDetailFragment both get the store id and name under the
     * same two keys.
     */
    private void launchBoutiqueDetailFrag(int storeId, String storeName) {
        URContainerFragment f = new BoutiqueDetailFragment();
        Bundle args = new Bundle();
        args.putInt("STORE_ID", storeId);
        args.putString("STORE_NAME", storeName);
        f.setArguments(args);
        ((ContainerActivity) getActivity()).changeMainFragment(f, true, true);
    }

    private void launchRestaurantDetailFrag(int storeId, String storeName) {
        URContainerFragment f = new RestaurantDetailFragment();
        Bundle args = new Bundle();
        args.putInt("STORE_ID", storeId);
        args.putString("STORE_NAME", storeName);
        f.setArguments(args);
        ((ContainerActivity) getActivity()).changeMainFragment(f, true, true);
    }

    private void launchFilmListFrag() {
        URContainerFragment detailFrag = new FilmListFragment();
        ((ContainerActivity) getActivity()).changeMainFragment(detailFrag, true, true);
    }

}
