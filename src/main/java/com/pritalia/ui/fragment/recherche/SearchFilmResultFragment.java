/*
 * Shows film search results in a list whose header shows the configured cinema and a result count,
 * and whose footer shows a horizontal strip of film visuals. afterSetContentView builds the header
 * and footer, loads the cinema details and starts two requests: a cinema-type search and the full
 * film list. Their replies arrive on the Otto subscribers searchSummaryLoaded and listFilmLoaded.
 * The film list feeds both the footer strip and the lookup behind onItemClick, so clicking a
 * result before that list arrives opens nothing.
 */
package com.pritalia.ui.fragment.recherche;

import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.InjectView;

import com.squareup.otto.Subscribe;
import com.pritalia.R;
import com.pritalia.Utils;
import com.pritalia.datas.Datas;
import com.pritalia.datas.URConfig;
import com.pritalia.datas.bean.Boutique;
import com.pritalia.datas.bean.Film;
import com.pritalia.datas.bean.SearchResult;
import com.pritalia.datas.bean.SearchResultItem;
import com.pritalia.datas.bean.SearchType;
import com.pritalia.datas.callback.DataCallback;
import com.pritalia.ui.activity.ContainerActivity;
import com.pritalia.ui.adapter.search.SearchFilmFooterListAdapter;
import com.pritalia.ui.adapter.search.SearchFilmListAdapter;
import com.pritalia.ui.component.CustomNetworkImageView;
import com.pritalia.ui.fragment.cinemas.FilmDetailFragment;
import com.pritalia.ui.fragment.cinemas.FilmListFragment;
import com.pritalia.ui.fragment.common.URContainerFragment;
import com.pritalia.ui.fragment.plan.PlanFragment;
import com.pritalia.ui.utils.ImageUtils;
import com.pritalia.ui.utils.SearchUtils;
import com.pritalia.ui.utils.StringUtils;
import com.pritalia.webservice.event.EventFilmList;
import com.pritalia.webservice.event.EventWSSearch;
import com.pritalia.webservice.service.ServiceFilm;
import com.pritalia.webservice.service.ServiceSearch;

import it.sephiroth.android.library.widget.HListView;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class SearchFilmResultFragment extends SearchResultFragment implements AdapterView.OnItemClickListener {

    private List<SearchResultItem> mItems;
    /**
     * Stays null until listFilmLoaded succeeds; findFilmById checks for that.
     */
    private List<Film> mFilms;
    private String mSearchText;
    @InjectView(R.id.search_film_list) ListView mList;
    private SearchFilmListAdapter mAdapter;
    private SearchFilmFooterListAdapter mFooterAdapter;
    private View header, footerProgressBar;
    private TextView tv, btn, cinemaName, cinemaLocation;
    private CustomNetworkImageView cinemaLogo;
    /**
     * Stays empty until the loadCinema callback sets it; it is sent to the map as MAP_PLACE_KEY.
     */
    private String cinemaLocationId = "";
    private ContainerActivity mActivity;

    public static SearchFilmResultFragment newInstance(String searchText) {
        SearchFilmResultFragment fragment = new SearchFilmResultFragment();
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
        mAdapter = new SearchFilmListAdapter(mActivity, new ArrayList<SearchResultItem>());
        mList.setOnItemClickListener(this);
        header = mActivity.getLayoutInflater().inflate(R.layout.search_film_header, null);
        tv =  (TextView) header.findViewById(R.id.search_film_header);
        btn = (TextView) header.findViewById(R.id.search_film_button);
        cinemaName = (TextView) header.findViewById(R.id.search_cinema_name);
        cinemaLocation = (TextView) header.findViewById(R.id.search_cinema_location);
        cinemaLogo = (CustomNetworkImageView) header.findViewById(R.id.search_cinema_logo);
        // getCinemaInfos may hide btn, so it has to run after the header views have been looked
        // up.
        getCinemaInfos();
        header.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                FilmListFragment f = new FilmListFragment();
                mActivity.changeMainFragment(f, true, true);
            }
        });
        mList.addHeaderView(header);
        mList.setAdapter(mAdapter);
        // The search starts before the footer exists, but its handler only touches the header and
        // mAdapter.
        ServiceSearch.getInstance().search(mActivity, mSearchText, SearchType.UNITypeRechercheCinema);
        View footer =  mActivity.getLayoutInflater().inflate(R.layout.search_film_footer, null);
        mList.addFooterView(footer);
        HListView footerList = (HListView) footer.findViewById(R.id.search_film_footer_list);
        // The footer adapter starts with two empty lists and is later filled with parallel lists
        // of visuals and film ids.
        mFooterAdapter = new SearchFilmFooterListAdapter(mActivity, new ArrayList<String>(), new ArrayList<String>());
        footerList.setAdapter(mFooterAdapter);
        footerProgressBar = footer.findViewById(R.id.search_film_footer_progressbar);
        Button allMovies = (Button) footer.findViewById(R.id.search_film_footer_all);
        allMovies.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                FilmListFragment f = new FilmListFragment();
                mActivity.changeMainFragment(f, true, true);
            }
        });
        // This progress bar sits in the footer and covers only the loading of the film strip.
        showProgressBar();
        ServiceFilm.getInstance().listFilms(getActivity());
    }

    /**
     * Called for every successful cinema search, this makes the button visible even when
     * getCinemaInfos hid it. On a click with no location yet, loading restarts, but the map opens
     * at once with whatever cinemaLocationId holds at that moment.
     */
    private void updateSmartMapButton(){
        btn.setVisibility(View.VISIBLE);
        btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if("".equals(cinemaLocationId)){
                    getCinemaInfos();
                }
                URContainerFragment fragment = new PlanFragment();
                Bundle bundle = new Bundle();
                bundle.putString("MAP_PLACE_KEY", cinemaLocationId);
                bundle.putString("MAP_PLACE_NAME", SearchType.UNITypeRechercheCinema.toString());
                fragment.setArguments(bundle);
                ((ContainerActivity)getActivity()).changeMainFragment(fragment, true, true);
            }
        });
    }

    @Subscribe
    public void searchSummaryLoaded(EventWSSearch event){
        if (event.getError() == null){
            if (event.getType() == SearchType.UNITypeRechercheCinema){
                SearchResult data = event.getResult();
                mItems = data.getItems();
                // The count comes from numFound rather than the item list size, and only values
                // above 1 use the plural string, so 0 and 1 both use the singular. Error events
                // are ignored here.
                if(data.getNumFound() > 1){
                    tv.setText(data.getNumFound() + " " + mActivity.getString(R.string.search_results));
                }
                else{
                    tv.setText(data.getNumFound() + " " + mActivity.getString(R.string.search_result));
                }
                updateSmartMapButton();
                mAdapter.updateDataSource(mItems);
            }
        }
    }

    private void getCinemaInfos(){
        // A cinema id of zero or less hides the map button and loads nothing.
        if (URConfig.getInstance(getActivity()).getCentre().getCinemaId() <= 0) {
            btn.setVisibility(View.GONE);
        } else {
            Datas.getInstance().loadCinema(getActivity(),new DataCallback<Boutique>() {
                @Override
                public void dataLoaded(Boutique boutique) {
                    // isAdded stops the callback from touching views or resources once the
                    // fragment is no longer attached.
                    if(isAdded()){
                        cinemaLocationId = boutique.getLocation();
                        cinemaName.setText(boutique.getName());
                        cinemaLocation.setText(Utils.getLevelAndZoneLabel(mActivity, boutique.getLevel(), boutique.getArea()));
                        ImageUtils.loadImageIntoView(mActivity, cinemaLogo, boutique.getLogos());
                    }
                }
            }, false);
        }
    }

    @Subscribe
    public void listFilmLoaded(EventFilmList event) {
        if (event.getError() == null) {
            // The raw List cast takes the event result as the film list. On error, the footer
            // progress bar stays visible.
            mFilms = (List) event.getResult();
            mFooterAdapter.updateDataSource(filterVisuals(), filterIds());
            hideProgressBar();
        }
    }

    @Override
    public int getMainLayoutId() {
        return R.layout.fragment_search_film_result;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        Object o = mList.getItemAtPosition(position);
        if (o != null && o instanceof SearchResultItem) {
            SearchResultItem item = (SearchResultItem) o;
            Film f = findFilmById(item.getId());
            if (f != null) {
                URContainerFragment detailFrag = new FilmDetailFragment();
                Bundle bundle = new Bundle();
                bundle.putSerializable("MOVIE_KEY", f);
                detailFrag.setArguments(bundle);
                mActivity.changeMainFragment(detailFrag, true, true);
            }
        }
    }


    /**
     * Keeps the first occurrence of each non-empty visual. For example, films with visuals a, "",
     * a, b give [a, b].
     */
    private List<String> filterVisuals() {
        List<String> visuals = new ArrayList<String>();
        for (Film f : mFilms)
            if (!StringUtils.isEmpty(f.getVisual()) && !visuals.contains(f.getVisual()))
                visuals.add(f.getVisual());
        return visuals;
    }

    /**
     * Keeps the film id of each film whose visual filterVisuals keeps, in the same order, so both
     * lists stay aligned.
     */
    private List<String> filterIds() {
        List<String> visuals = new ArrayList<String>();
        List<String> ids = new ArrayList<String>();
        // For the same films with ids 1, 2, 3 and 4, this gives [1, 4].
        for (Film f : mFilms)
            if (!StringUtils.isEmpty(f.getVisual()) && !visuals.contains(f.getVisual())) {
                visuals.add(f.getVisual());
                ids.add(f.getFilmId());
            }
        return ids;
    }

    private Film findFilmById(String id) {
        Film film = null;

        // Strip a trailing version suffix (VO / VF ...) from the id
        Pattern p = Pattern.compile("(.*)V[OF].*", Pattern.CASE_INSENSITIVE);
        Matcher m = p.matcher(id);
        // The greedy group cuts at the last "VO" or "VF", in any case. For example, "1234VF"
        // becomes "1234", and an id with no such pair is left unchanged.
        if(m.find()) {
            id = m.group(1);
        }

        Log.d("Film -> ","id param : " + id);
        // Returns null when the film list has not arrived yet or when no film id matches, ignoring
        // case.
        if(mFilms != null) {
            for (Film f : mFilms) {
                if (f.getFilmId().equalsIgnoreCase(id)) {
                    film = f;
                    break;
                }
            }
        }
        return film;
    }

    private void showProgressBar() {
        footerProgressBar.setVisibility(View.VISIBLE);
    }

    private void hideProgressBar() {
        // The footer bar fades out through SearchUtils instead of being hidden at once.
        SearchUtils.fadeView(mActivity, footerProgressBar, false);
    }

}
