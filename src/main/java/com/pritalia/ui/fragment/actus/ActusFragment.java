/*
 * Builds the scrollable timeline screen: it merges actus loaded from the data layer with cards
 * built locally (weekly movies, well-rated restaurants, parking places, a saved parking spot, the
 * connected user's birthday and pending contact requests), and shows them through a label filter.
 * Every source ends in addFilteredActus, which stores each new actu once in the full list, runs it
 * through applyFilter and inserts it into the adapter at its sorted index. The full list, the
 * filtered list, the filter labels and the selection array are fields shared by every loader, and
 * all of them outlive view recreation. afterSetContentView must run before any loader, because the
 * loaders use the spinner, the adapter and the refresh layout it creates.
 */
package com.pritalia.ui.fragment.actus;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Parcelable;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.Toast;

import com.pritalia.Const;
import com.pritalia.R;
import com.pritalia.Utils;
import com.pritalia.datas.Datas;
import com.pritalia.datas.bean.Actualite;
import com.pritalia.datas.bean.Actualites;
import com.pritalia.datas.bean.ContactRequest;
import com.pritalia.datas.bean.Film;
import com.pritalia.datas.bean.Parking;
import com.pritalia.datas.bean.RestaurantSummary;
import com.pritalia.datas.bean.Restaurants;
import com.pritalia.datas.bean.Utilisateur;
import com.pritalia.datas.callback.DataCallback;
import com.pritalia.ui.activity.ContainerActivity;
import com.pritalia.ui.adapter.ActusAdapter;
import com.pritalia.ui.component.MultiSpinner;
import com.pritalia.ui.fragment.common.URContainerFragment;
import com.pritalia.ui.utils.ArcMenuUtils;
import com.pritalia.ui.utils.HoraireUtils;
import com.pritalia.ui.utils.StringUtils;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.List;

import jp.wasabeef.recyclerview.animators.OvershootInRightAnimator;
import jp.wasabeef.recyclerview.animators.adapters.AlphaInAnimationAdapter;
import jp.wasabeef.recyclerview.animators.adapters.ScaleInAnimationAdapter;

public class ActusFragment extends URContainerFragment {

    /**
     * Job name used to time a forced refresh: refreshDatas logs its start, and the standard
     * timeline callback logs its end only when the cache was bypassed.
     */
    private static final String ANALYTICS_JOB_NAME = "Refresh Timeline";

    private RecyclerView lv;
    /**
     * Every actu kept from every source, before filtering; null until the first load, which is how
     * afterSetContentView tells a first display from a view recreation.
     */
    private Actualites actusFromFlux;
    /**
     * Actus passing the current filter, kept sorted so their indexes match the rows inserted into
     * the adapter.
     */
    private Actualites filteredActus;

    /**
     * Layout manager state saved in onPause and restored once by afterSetContentView.
     */
    private Parcelable lvstate;
    private SwipeRefreshLayout refreshLayout;
    /**
     * Appearance date of generated cards; tomorrow (one day later) is their disappearance date.
     * Both are recomputed by each refreshDatas call.
     */
    private Date today;
    private Date tomorrow;

    /**
     * One flag per entry of filterLabels; entry 0 is the "all" entry added first by refreshDatas.
     * Null means nothing chosen yet, which applyFilter treats as "all".
     */
    private boolean[] selectedFilters = null;
    private MultiSpinner spinner;
    /**
     * Labels offered by the spinner. A label being present also marks its local card as already
     * loaded, so refreshDatas skips that loader on the next refresh.
     */
    private List<String> filterLabels;

    private SharedPreferences preferences;

    private ActusAdapter lvAdapter;
    private Handler handler = new Handler();

    /**
     * Contact requests already turned into cards, so a new loadNotifsActus call adds a card only
     * for requests not seen before.
     */
    private List<ContactRequest> notifsAlreadyDisplayed;

    @Override
    protected String getCapptainActivityName() {
        return "Timeline";
    }

    @Override
    protected void afterSetContentView() {
        // The arc menu is shown, and later faded while scrolling, only for a connected user;
        // onDestroyView hides it under the same condition.
        if (ContainerActivity.isUserConnected()) {
            showArcMenu();
        }

        // Kept across view recreation so labels found by earlier loads stay in the spinner.
        if (filterLabels == null) {
            filterLabels = new ArrayList<>();
        }
        findViewById(R.id.multi_spinnerLayout).setVisibility(View.VISIBLE);
        spinner = (MultiSpinner) findViewById(R.id.multi_spinner);
        // The spinner gets the current labels and selection; choosing items stores the new array
        // and rebuilds the visible list from every kept actu.
        spinner.setItems(filterLabels, selectedFilters, new MultiSpinner.MultiSpinnerListener() {

            @Override
            public void onItemsSelected(boolean[] selected) {

                selectedFilters = selected;
                filterAllActus();
            }
        });

        // init List
        lv = (RecyclerView) findViewById(R.id.actus_listView);
        // Each loader ends by stopping the pull-to-refresh spinner and removing the loader view,
        // so whichever source answers first clears them.
        lv.setHasFixedSize(true);

        LinearLayoutManager llm = new LinearLayoutManager(getActivity());
        llm.setOrientation(LinearLayoutManager.VERTICAL);
        lv.setLayoutManager(llm);

        // Pull to refresh
        refreshLayout = (SwipeRefreshLayout) findViewById(R.id.refresh_layout);
        refreshLayout.setColorSchemeResources(Const.REFRESH_LAYOUT_COLORS);
        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {

            @Override
            public void onRefresh() {
                // A pull forces a reload that bypasses the data cache, unlike the first automatic
                // load.
                refreshDatas(Boolean.TRUE);
            }
        });

        // The timeline adapter is wrapped twice for alpha and scale entry animations; the outer
        // wrapper is what the RecyclerView receives.
        lvAdapter = new ActusAdapter((ContainerActivity) getActivity());
        AlphaInAnimationAdapter alphaAdapter = new AlphaInAnimationAdapter(lvAdapter);
        // The animation wrappers do not pass the row type on, so the outer one asks the timeline
        // adapter; each card code then gets its own layout.
        ScaleInAnimationAdapter scaleAdapter = new ScaleInAnimationAdapter(alphaAdapter) {
            @Override
            public int getItemViewType(int position) {
                return lvAdapter.getItemViewType(position);
            }
        };

        // The timeline adapter is handed the outermost wrapper, the same object the RecyclerView
        // gets just below.
        lvAdapter.setAnimationAdapter(scaleAdapter);

        lv.setAdapter(scaleAdapter);
        lv.setItemAnimator(new OvershootInRightAnimator());
        lv.getItemAnimator().setAddDuration(600);

        // Idle scroll fades the arc menu in and any other scroll state fades it out, so the menu
        // stays out of the way while the list moves.
        if (ContainerActivity.isUserConnected()) {
            lv.setOnScrollListener(new RecyclerView.OnScrollListener() {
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
        }

        // First display shows the loader and loads from cache; after a view recreation the kept
        // actus are refiltered from memory and the saved scroll position is restored, with no
        // network call.
        if (actusFromFlux == null) {
            showLoader();
            refreshDatas(Boolean.FALSE);
        } else {
            if (lvAdapter != null) {
                filterAllActus();

                // Restauration du layout manager
                if (lvstate != null) {
                    lv.getLayoutManager().onRestoreInstanceState(lvstate);
                }
            }
        }

        // Cleared whatever the branch, so a saved scroll state is applied at most once.
        lvstate = null;
    }

    /**
     * Filtre la liste d'actus et met à jour l'adapteur
     */
    private void filterAllActus() {
        // Rebuilds the visible list from every kept actu, so a filter change also brings back
        // actus hidden by the previous filter. The visible list and the adapter's list are
        // copies, so a later load reaches the adapter only through addItemsActus.
        filteredActus = new Actualites();
        // applyFilter may return actusFromFlux itself when all labels are shown; adding into a new
        // list keeps later sorting off the kept list.
        filteredActus.addAll(applyFilter(actusFromFlux));
        Collections.sort(filteredActus);
        Actualites adapterItems = new Actualites();
        adapterItems.addAll(filteredActus);
        lvAdapter.updateItemsList(adapterItems);
    }

    /**
     * Filtre un ensemble d'actus supplémentaires
     *
     * @param actus les actus à filtrer
     */
    private void addFilteredActus(Actualites actus) {

        // The first load may reach this point before any view-recreation path has created the
        // lists, so both start empty together.
        if (actusFromFlux == null) {
            actusFromFlux = new Actualites();
            filteredActus = new Actualites();
        }

        // Keeps every new actu, even one hidden by the current filter, so a later filter change
        // can show it; duplicates are skipped by contains, so by the elements' equals.
        for (Actualite actu : actus) {
            if (!actusFromFlux.contains(actu)) {
                actusFromFlux.add(actu);
            }
        }

        int nbNewActus = 0;
        Actualites newFilteredActus = new Actualites();

        // Only the incoming actus are filtered here, not the whole kept list, so earlier rows are
        // left untouched.
        Actualites actualites = applyFilter(actus);

        for (Actualite actu : actualites) {

            // An actu already visible is not inserted again, so reloading the same timeline adds
            // no rows.
            if (!filteredActus.contains(actu)) {
                filteredActus.add(actu);
                newFilteredActus.add(actu);
                nbNewActus++;
            }
        }

        // The adapter is told only when at least one filtered actu is new. Both lists are sorted
        // and each new actu goes in at its own index in the sorted visible list; going up in
        // order keeps the earlier indexes valid. For example, visible [a, c] plus new [b, d]
        // sorts to [a, b, c, d] and inserts b at 1, then d at 3.
        if (actualites.size() > 0 && nbNewActus > 0) {

            Collections.sort(filteredActus);
            Collections.sort(newFilteredActus);

            for (Actualite actu : newFilteredActus) {
                Actualites added = new Actualites();
                added.add(actu);
                lvAdapter.addItemsActus(added, filteredActus.indexOf(actu));
            }
            lv.smoothScrollToPosition(0);
        }
    }


    /**
     * Applique le filtre sur une liste d'actus
     *
     * @param actus la liste d'actus a filtrer
     */
    private Actualites applyFilter(Actualites actus) {
        // Resizes the selection to the current label count before filtering, since loaders may
        // have added labels. Newly added labels start unselected; a null selection becomes "all"
        // selected.
        boolean allSelected;
        if (selectedFilters == null) {
            selectedFilters = new boolean[filterLabels.size()];
            selectedFilters[0] = true;
            allSelected = true;
        } else {
            // The old flags are copied into a larger array, so flags keep their positions and
            // labels appended since then start false.
            boolean[] previouslySelectedFilters = selectedFilters;
            selectedFilters = new boolean[filterLabels.size()];
            System.arraycopy(previouslySelectedFilters, 0, selectedFilters, 0, previouslySelectedFilters.length);
            allSelected = selectedFilters[0];
        }

        // Keeps the spinner's items in step with labels added by loaders since the last filter.
        spinner.updateItems(filterLabels, selectedFilters);

        // Si tout est sélectionné, on affiche tout
        int cptSelected = 0;
        for (boolean selectedFilter : selectedFilters) {
            if (selectedFilter) {
                cptSelected += 1;
            }
        }

        Actualites list;
        // Filters only when "all" is off and some but not all specific labels are on. With labels
        // [all, movie, resto]: [false, true, false] counts 1 against 2, so only movie actus are
        // kept; [false, true, true] counts 2, which equals 3 - 1, so everything is shown; all
        // false counts 0 and also shows everything.
        if (!allSelected && cptSelected != 0 && cptSelected != selectedFilters.length - 1) {
            // Filtrer
            list = new Actualites();
            for (int i = 1; i < selectedFilters.length; i++) {
                if (selectedFilters[i]) {
                    list.addAll(actus.findEventsWithThisLabel(filterLabels.get(i)));
                }
            }
        } else {
            // An unfiltered null input gives an empty list, so callers can always iterate the
            // result.
            if (actus == null) {
                list = new Actualites();
            } else {
                list = actus;
            }
        }
        return list;
    }

    /**
     * Rafraichit les donnees affichees
     */
    private void refreshDatas(boolean bypassCache) {
        // Only a forced refresh is timed; the matching end is logged in the standard timeline
        // callback.
        if (bypassCache) {
            Utils.logJobBegin(getActivity(), ANALYTICS_JOB_NAME);
        }

        // Cards built in this refresh appear now and disappear one day later.
        Calendar calendar = Calendar.getInstance();
        today = calendar.getTime();
        calendar.add(Calendar.DAY_OF_YEAR, 1);
        tomorrow = calendar.getTime();

        // Added first, so on the first refresh the "all" entry sits at index 0, which applyFilter
        // reads as the show-everything flag.
        String label = getString(R.string.timeline_filter_all);
        if (!filterLabels.contains(label)) {
            filterLabels.add(label);
        }

        loadStandardActus(bypassCache);

        // The movie card is built only on Wednesdays and only once: its label being present means
        // a card was already made.
        if (Calendar.getInstance().get(Calendar.DAY_OF_WEEK) == Calendar.WEDNESDAY && !filterLabels.contains(getString(R.string.timeline_label_movie))) {
            loadMoviesActus(bypassCache);
        }

        // The restaurant card is offered only during lunch or dinner hours, again once per label.
        if (HoraireUtils.isLunchOrDinnerHours() && !filterLabels.contains(getString(R.string.timeline_label_restaurant))) {
            loadRestosActus(bypassCache);
        }

        if (getResources().getBoolean(R.bool.has_parking) &&
                !filterLabels.contains(getString(R.string.timeline_label_parking))) {

            loadParkingActu();
        }
        // Parking spot data is read from its own preferences file in multi-process mode, so values
        // written by another process can be seen.
        preferences = getActivity().getSharedPreferences("smartpark", Context.MODE_MULTI_PROCESS);
        String openSmartpark = preferences.getString("smartparkSavedPosition", "");
        if (getResources().getBoolean(R.bool.has_smartpark) && StringUtils.isNotEmpty(openSmartpark) &&
                !filterLabels.contains(getString(R.string.timeline_label_smartpark))) {

            // A saved spot is shown only if it was parked today; an older or missing time wipes
            // the whole preferences file, so a stale spot is not offered again.
            long parkedTime = preferences.getLong("parkedTime", 0);
            if (parkedTime > 0 && HoraireUtils.stillToday(parkedTime)) {
                loadSmartParkActu(parkedTime);
            } else {
                preferences.edit().clear().apply();
            }
        }

        // Birthday and contact-request cards exist only for a connected user.
        if (ContainerActivity.isUserConnected() && HoraireUtils.isBirthdayOf(ContainerActivity.getConnectedUser())) {
            loadBirthdayActu();
        }

        if (ContainerActivity.isUserConnected()) {
            // The seen list is reset before reloading requests, so every pending request yields a
            // card again on a refresh.
            notifsAlreadyDisplayed = new ArrayList<>();
            loadNotifsActus();
        }
    }

    private void loadStandardActus(final boolean bypassCache) {
        Datas.getInstance().loadTimeline(getActivity(), new DataCallback<Actualites>() {

            @Override
            public void dataLoaded(Actualites elements) {

                // The result can arrive after the fragment is detached, when getActivity and the
                // views can no longer be used.
                if (isAdded()) {
                    Actualites newActus = new Actualites();

                    if (elements != null) {

                        for (Actualite actu : elements) {
                            newActus.add(actu);
                        }
                        // Outdated actus are removed before their labels are collected, so a label
                        // seen only on expired actus is not offered.
                        newActus.removeOutdatedActus();

                        // Labels are added before addFilteredActus so applyFilter sizes the
                        // selection and the spinner for them in the same pass.
                        for (String label : newActus.getEventsLabels(getActivity())) {
                            if (!filterLabels.contains(label)) {
                                filterLabels.add(label);
                            }
                        }

                        addFilteredActus(newActus);
                    } else {
                        Toast.makeText(getActivity(), R.string.data_loading_error, Toast.LENGTH_SHORT).show();
                    }
                    // Closes the timing opened in refreshDatas; a null result still ends the job,
                    // after the error toast.
                    if (bypassCache) {
                        Utils.logJobEnd(getActivity(), ANALYTICS_JOB_NAME);
                    }
                    // The standard load always stops the refresh indicator, even when it failed.
                    refreshLayout.setRefreshing(false);
                    removeLoader();
                }
            }
        }, bypassCache);
    }

    private void loadMoviesActus(boolean bypassCache) {
        Datas.getInstance().loadFilms(getActivity(), new DataCallback<List<Film>>() {

            @Override
            public void dataLoaded(List<Film> movies) {

                // A detached fragment ignores the result.
                if (isAdded() && getActivity() != null) {

                    Actualites newActus = new Actualites();

                    if (movies != null) {
                        List<Film> weeklyMovies = new ArrayList<>();

                        for (Film movie : movies) {
                            if (movie.isReleasedThisWeek()) {
                                weeklyMovies.add(movie);
                            }
                        }

                        // One randomly chosen weekly movie heads the card and the full weekly list
                        // becomes its related actus, so the headline changes between refreshes.
                        if (weeklyMovies.size() > 0) {
                            Collections.shuffle(weeklyMovies);

                            Actualite actu = new Actualite();
                            actu.setEventCode("2051");
                            actu.setEventLabel(getString(R.string.timeline_label_movie));
                            actu.setTitle(weeklyMovies.get(0).getTitle());
                            List<String> visuals = new ArrayList<>();
                            visuals.add(weeklyMovies.get(0).getVisual());
                            actu.setVisuals(visuals);
                            actu.setFilmId(weeklyMovies.get(0).getFilmId());
                            actu.setAppearanceDate(today);
                            actu.setDisappearanceDate(tomorrow);
                            actu.setDisplayOrder(-1);

                            // Related actus carry only title, visual and film id; they have no
                            // dates, label or code of their own.
                            List<Actualite> relatedActus = new ArrayList<>();
                            for (Film film : weeklyMovies) {
                                Actualite a = new Actualite();
                                a.setTitle(film.getTitle());
                                List<String> visu = new ArrayList<>();
                                visu.add(film.getVisual());
                                a.setVisuals(visu);
                                a.setFilmId(film.getFilmId());
                                relatedActus.add(a);
                            }

                            actu.setRelatedActus(relatedActus);
                            newActus.add(actu);

                            String label = getString(R.string.timeline_label_movie);
                            if (!filterLabels.contains(label)) {
                                filterLabels.add(label);
                            }
                        }
                    } else {
                        Toast.makeText(getActivity(), R.string.data_loading_error, Toast.LENGTH_SHORT).show();
                    }

                    // Here the indicator stops before the merge, and an empty list passed on adds
                    // nothing to the adapter.
                    refreshLayout.setRefreshing(false);
                    removeLoader();

                    addFilteredActus(newActus);
                }
            }
        }, bypassCache);
    }

    private void loadRestosActus(boolean bypassCache) {

        ((ContainerActivity) getActivity()).getRestaurantsList(new DataCallback<Restaurants>() {

            @Override
            public void dataLoaded(Restaurants data) {

                // This callback checks only for an attached activity, since getString and Toast
                // need one.
                if (getActivity() != null) {
                    Actualites newActus = new Actualites();

                    if (data != null) {
                        List<RestaurantSummary> restaurants = new ArrayList<>(data.getRestaurants().values());
                        List<RestaurantSummary> goodRestaurants = new ArrayList<>();

                        for (RestaurantSummary resto : restaurants) {
                            // Restaurants rated 3 or more are kept; one of them, picked at random,
                            // heads the card and all of them are its related actus.
                            if (resto.getNoteVote() >= 3) {
                                goodRestaurants.add(resto);
                            }
                        }

                        if (goodRestaurants.size() > 0) {
                            Collections.shuffle(goodRestaurants);

                            RestaurantSummary restaurant = goodRestaurants.get(0);

                            Actualite actu = new Actualite();
                            actu.setEventCode("2052");
                            actu.setEventLabel(getString(R.string.timeline_label_restaurant));
                            actu.setTitle(restaurant.getName());
                            List<String> visuals = new ArrayList<>();
                            visuals.add(restaurant.getLogos());
                            actu.setVisuals(visuals);
                            actu.setStoreId(restaurant.getId());
                            actu.setStoreName(restaurant.getName());
                            actu.setAppearanceDate(today);
                            actu.setDisappearanceDate(tomorrow);
                            // Each generated card gets its own negative display order, from -1 for
                            // movies down to -6 for contact requests.
                            actu.setDisplayOrder(-2);

                            List<Actualite> relatedActus = new ArrayList<>();
                            for (RestaurantSummary resto : goodRestaurants) {
                                Actualite a = new Actualite();
                                a.setTitle(resto.getName());
                                List<String> visu = new ArrayList<>();
                                visu.add(resto.getLogos());
                                a.setVisuals(visu);
                                a.setStoreId(resto.getId());
                                a.setStoreName(resto.getName());
                                relatedActus.add(a);
                            }

                            actu.setRelatedActus(relatedActus);
                            newActus.add(actu);

                            String label = getString(R.string.timeline_label_restaurant);
                            if (!filterLabels.contains(label)) {
                                filterLabels.add(label);
                            }
                        }
                    } else {
                        Toast.makeText(getActivity(), R.string.data_loading_error, Toast.LENGTH_SHORT).show();
                    }
                    refreshLayout.setRefreshing(false);
                    removeLoader();

                    addFilteredActus(newActus);
                }
            }
        }, bypassCache);
    }

    public void loadNotifsActus() {
        // Public so a caller can rerun it when contact requests change; with no pending requests
        // it removes the notification label and its cards instead.
        if (ContainerActivity.getContactRequests() != null && ContainerActivity.getContactRequests().size() > 0) {
            if (notifsAlreadyDisplayed == null) {
                notifsAlreadyDisplayed = new ArrayList<>();
            }
            Actualites newActus = new Actualites();

            // Only requests not yet shown become cards. A request without a profile picture gets a
            // card with no visuals set.
            for (ContactRequest request : ContainerActivity.getContactRequests()) {
                if (!notifsAlreadyDisplayed.contains(request)) {
                    notifsAlreadyDisplayed.add(request);
                    Actualite actu = new Actualite();
                    actu.setEventCode("1156");
                    actu.setEventLabel(getString(R.string.timeline_label_notif));
                    actu.setTitle(getString(R.string.notification_contact_request, request.getNickname()));
                    actu.setDescription(request.getNickname());
                    actu.setHead(request.getCustomerId());
                    List<String> visuals = new ArrayList<>();
                    if (request.getProfilePicture() != null) {
                        visuals.add(request.getProfilePicture().getUrl());
                        actu.setVisuals(visuals);
                    }
                    // The card appears at the request's own time, not today, so older requests
                    // sort by when they were made.
                    actu.setAppearanceDate(new Date(request.getSince()));
                    actu.setDisappearanceDate(tomorrow);
                    actu.setDisplayOrder(-6);

                    newActus.add(actu);
                }
            }
            String label = getString(R.string.timeline_label_notif);
            if (!filterLabels.contains(label)) {
                filterLabels.add(label);
            }

            addFilteredActus(newActus);
            refreshLayout.setRefreshing(false);
            removeLoader();
        } else {
            // The notification label is removed only if it was present, so repeated calls with no
            // requests do nothing.
            String label = getString(R.string.timeline_label_notif);
            if (filterLabels.contains(label)) {
                filterLabels.remove(label);
                // Resetting to all false shifts no flags onto the wrong labels; applyFilter then
                // counts zero selected and shows every actu.
                selectedFilters = new boolean[filterLabels.size()];
                spinner.updateItems(filterLabels, selectedFilters);
                Actualites actualites = new Actualites();
                // Notification cards are recognized by their event code, the one set when they are
                // built above, and dropped from the kept list before refiltering.
                for (Actualite actu : actusFromFlux) {
                    if (!actu.getEventCode().equals("1156")) {
                        actualites.add(actu);
                    }
                }
                actusFromFlux = actualites;
                filterAllActus();
            }
        }
    }

    private void loadParkingActu() {
        Datas.getInstance().loadParking(getActivity(), new DataCallback<List<Parking>>() {

            @Override
            public void dataLoaded(List<Parking> parkings) {
                // Unlike the other loaders, this one takes no cache flag.
                if (isAdded() && getActivity() != null) {
                    if (parkings != null) {
                        int freeEmplacements = 0;
                        int totalEmplacements = 0;

                        // Free and taken counts arrive as strings and are parsed before summing.
                        // With two parkings, 10 free and 30 taken plus 5 free and 15 taken, the
                        // title is 15 and the total is 60.
                        for (Parking parking : parkings) {
                            freeEmplacements += Integer.parseInt(parking.getNbFree());
                            totalEmplacements += (Integer.parseInt(parking.getNbFree()) + Integer.parseInt(parking.getNbTaken()));
                        }

                        // A card is built only if at least one place is counted, free or taken;
                        // the label is still added when no card is made.
                        if (totalEmplacements > 0) {

                            Actualites newActus = new Actualites();

                            Actualite actu = new Actualite();
                            actu.setEventCode("1155");
                            actu.setEventLabel(getString(R.string.timeline_label_parking));
                            actu.setTitle(String.valueOf(freeEmplacements));
                            actu.setAppearanceDate(today);
                            actu.setDisappearanceDate(tomorrow);
                            actu.setDisplayOrder(-3);

                            newActus.add(actu);

                            addFilteredActus(newActus);
                        }
                        // The label is added after the merge here, so a parking card reaches the
                        // adapter before the filter knows its label.
                        String label = getString(R.string.timeline_label_parking);
                        if (!filterLabels.contains(label)) {
                            filterLabels.add(label);
                        }
                    } else {
                        Toast.makeText(getActivity(), R.string.data_loading_error, Toast.LENGTH_SHORT).show();
                    }
                    refreshLayout.setRefreshing(false);
                    removeLoader();
                }
            }
        });
    }

    private void loadSmartParkActu(long parkedTime) {
        // The description is floor, colon, name. It always holds the colon, so the length check
        // needs at least one of the two values: "" and "" give ":" and no card, while "2" and ""
        // give "2:".
        String parking = preferences.getString("parkingFloor", "");
        parking += ":" + preferences.getString("parkingName", "");
        if (StringUtils.isNotEmpty(parking) && parking.length() > 1) {
            Actualites newActus = new Actualites();

            Actualite actu = new Actualite();
            actu.setEventCode("1157");
            actu.setEventLabel(getString(R.string.timeline_label_smartpark));
            actu.setTitle(getString(R.string.timeline_actu_smartpark_text));
            actu.setDescription(parking);
            actu.setAppearanceDate(new Date(parkedTime));
            actu.setDisappearanceDate(tomorrow);
            actu.setDisplayOrder(-4);

            newActus.add(actu);

            String label = getString(R.string.timeline_label_smartpark);
            if (!filterLabels.contains(label)) {
                filterLabels.add(label);
            }
            addFilteredActus(newActus);
            refreshLayout.setRefreshing(false);
            removeLoader();
        }
    }

    /**
     * Built from the connected user alone with no loading, so the card is merged at once during
     * refreshDatas.
     */
    private void loadBirthdayActu() {
        Actualites newActus = new Actualites();
        Utilisateur user = ContainerActivity.getConnectedUser();
        Actualite actu = new Actualite();
        actu.setEventCode("1154");
        actu.setEventLabel(getString(R.string.timeline_label_event));
        actu.setTitle(getString(R.string.timeline_actu_birthday_title, user.getFirstName()));
        actu.setHead(getString(R.string.timeline_actu_birthday_subtitle, getString(R.string.centre_name_de)));
        actu.setDescription(getString(R.string.timeline_actu_birthday_text, getString(R.string.centre_name_a)));
        List<String> visuals = new ArrayList<>();
        visuals.add("http://smokeradio.co.uk/wp-content/uploads/2014/10/Happy-Birthday-Greetings-Wishes.jpg");
        actu.setVisuals(visuals);
        actu.setAppearanceDate(today);
        actu.setDisappearanceDate(tomorrow);
        actu.setDisplayOrder(-5);
        newActus.add(actu);

        String label = getString(R.string.timeline_label_event);
        if (!filterLabels.contains(label)) {
            filterLabels.add(label);
        }
        addFilteredActus(newActus);
        refreshLayout.setRefreshing(false);
        removeLoader();
    }

    /**
     * Turns pull-to-refresh on or off.
     */
    public void toggleSwipeToRefresh(boolean enable) {
        refreshLayout.setEnabled(enable);
    }

    @Override
    public void onPause() {
        super.onPause();

        // Sauvegarde du layout manager
        if (lv != null) {
            // Saves the scroll position while the list still exists, for afterSetContentView to
            // restore when the view is recreated.
            lvstate = lv.getLayoutManager().onSaveInstanceState();
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();

        if (ContainerActivity.isUserConnected()) {
            hideArcMenu();
        }

        // The list is captured now, before the view goes away.
        final RecyclerView lv = (RecyclerView) findViewById(R.id.actus_listView);

        // The adapter is detached only after the fragment slide duration plus 100 ms, so the list
        // keeps its rows during the exit animation.
        handler.postDelayed(new Runnable() {

            @Override
            public void run() {
                lv.setAdapter(null);
            }
        }, getResources().getInteger(R.integer.fragment_slide_duration) + 100);
    }


    @Override
    public int getMainLayoutId() {
        return R.layout.fragment_actus;
    }
}
