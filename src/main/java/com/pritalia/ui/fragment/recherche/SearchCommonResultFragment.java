/*
 * Shows the search results for one SearchType in a list, with a header holding a result count and
 * an optional map button. newInstance stores the text and type in the arguments, and onCreate
 * reads them back. afterSetContentView then builds the list and asks ServiceSearch for results if
 * it holds none. The reply arrives through the Otto subscriber searchLoaded, which counts matching
 * items, collects their locations and refreshes the adapter. onResume redraws the header from
 * those stored counts, and a click on a row opens a detail fragment chosen by the type.
 */
package com.pritalia.ui.fragment.recherche;

import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.LinearLayout;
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
import com.pritalia.ui.adapter.search.SearchCommonListAdapter;
import com.pritalia.ui.fragment.boutiques.BoutiqueDetailFragment;
import com.pritalia.ui.fragment.common.URContainerFragment;
import com.pritalia.ui.fragment.plan.PlanFragment;
import com.pritalia.ui.fragment.restaurants.RestaurantDetailFragment;
import com.pritalia.ui.fragment.services.ServicesFragment;
import com.pritalia.ui.utils.SearchUtils;
import com.pritalia.webservice.event.EventWSSearch;
import com.pritalia.webservice.service.ServiceSearch;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class SearchCommonResultFragment extends SearchResultFragment implements
        AdapterView.OnItemClickListener {

    /**
     * The type is stored under this key as its int value, while the search text uses the separate
     * literal key "SEARCH_TEXT".
     */
    private static final String ARG_PARAM_TYPE = "type";

    private String mSearchText;
    private SearchType mType;
    /**
     * Starts empty so that the size check in afterSetContentView triggers the first search;
     * searchLoaded replaces it with the list carried by the event.
     */
    private List<SearchResultItem> mItems = new ArrayList<SearchResultItem>();
    @InjectView(R.id.search_common_list) ListView mList;
    @InjectView(R.id.search_common_progressbar) LinearLayout mProgressBar;
    private SearchCommonListAdapter mAdapter;
    private View header;
    private TextView tv, btn;
    private ContainerActivity mActivity;
    /**
     * Only resultCount has an initializer; suggestionCount starts at the int default of 0. Both
     * stay on the instance so that onResume can redraw the header without searching again.
     */
    private int suggestionCount, resultCount = 0;
    /**
     * Holds the locations of the counted items, each followed by ";". searchLoaded only ever
     * appends to it and never clears it, and the map button passes it on as MAP_PLACE_KEY.
     */
    private String emplacementsOfResults = "";

    /**
     * The type goes in through getValue and comes back in onCreate through SearchType.fromInt, so
     * those two methods must map to the same values.
     */
    public static SearchCommonResultFragment newInstance(String searchText, SearchType type) {
        SearchCommonResultFragment fragment = new SearchCommonResultFragment();
        Bundle args = new Bundle();
        args.putString("SEARCH_TEXT", searchText);
        args.putInt(ARG_PARAM_TYPE, type.getValue());
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    protected void afterSetContentView() {
        View v = getMainLayout();
        ButterKnife.inject(this, v);
        mActivity = (ContainerActivity) getActivity();
        // The adapter starts with the current mItems list; after each result, updateDataSource
        // hands it the list that replaced it.
        mAdapter = new SearchCommonListAdapter(this.getActivity(), mItems, mType);
        mList.setOnItemClickListener(this);
        header = mActivity.getLayoutInflater().inflate(R.layout.search_common_list_header, null);
        tv =  (TextView) header.findViewById(R.id.search_common_header);
        btn = (TextView) header.findViewById(R.id.search_common_button);
        // The header row shifts every list position by one, which is why onItemClick uses
        // getItemAtPosition instead of indexing mItems.
        mList.addHeaderView(header);
        mList.setAdapter(mAdapter);
        // Only service searches get a footer, and its button opens the full services screen.
        if(mType == SearchType.UNITypeRechercheService) {
            View footer = mActivity.getLayoutInflater().inflate(R.layout.search_services_list_footer, null);
            Button all = (Button)footer.findViewById(R.id.search_service_footer_all);
            all.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mActivity.changeMainFragment(new ServicesFragment(), true, true);

                }
            });
            mList.addFooterView(footer);
        }
        // The request is skipped when this instance already holds items from an earlier result, so
        // a rebuilt view reuses them.
        if (mItems.size() == 0) {
            showProgressBar();
            ServiceSearch.getInstance().search(mActivity, mSearchText, mType);
        }
    }

    /**
     * Events with an error skip the type check and go straight to the error view. Successful
     * events whose type differs from mType are ignored.
     */
    @Subscribe
    public void searchLoaded(EventWSSearch event) {
        if (event.getError() == null) {
            if (event.getType() == mType) {
                SearchResult data = event.getResult();
                mItems = data.getItems();
                // For service searches, every returned item counts as a result.
                if (mType == SearchType.UNITypeRechercheService) {
                    resultCount = mItems.size();
                    for(SearchResultItem item: mItems){
                        emplacementsOfResults+=item.getEmplacement()+";";
                    }
                }
                else {
                    // For the other types, an item counts only if its value contains the search
                    // text, compared in lower case with both sides trimmed. For example, the text
                    // " Cafe" matches the value "grand cafe". Items that do not match are counted
                    // as suggestions below.
                    resultCount = 0;
                    for (SearchResultItem item : mItems) {
                        if (item.getValue().toLowerCase().trim().contains(mSearchText.toLowerCase().trim())) {
                            item.setNameMatch(true);
                            resultCount++;
                            emplacementsOfResults += item.getEmplacement() + ";";
                        }
                    }
                    Collections.sort(mItems);
                }
                // A count of zero hides the header text, one uses the singular string and more
                // than one uses the plural.
                if(resultCount == 0){
                    tv.setVisibility(View.GONE);
                }
                else if(resultCount == 1){
                    tv.setVisibility(View.VISIBLE);
                    tv.setText(resultCount + " " + mActivity.getString(R.string.search_result));
                }
                else{
                    tv.setVisibility(View.VISIBLE);
                    tv.setText(resultCount + " " + mActivity.getString(R.string.search_results));
                }
                mList.setSelection(0);
                // The progress bar fades out once the list has laid out the new data. The listener
                // removes itself so that it runs only once, using the method name that matches the
                // API level (16 and up, or older).
                mList.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                    @Override
                    public void onGlobalLayout() {
                        hideProgressBar();
                        if (Build.VERSION.SDK_INT >= 16) {
                            mList.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                        } else {
                            mList.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                        }
                    }
                });
                if(getResources().getBoolean(R.bool.has_smartmap))
                    updateSmartMapButton();
                // Suggestions are the total number found minus the counted results. For example,
                // numFound 12 with 3 name matches gives 9 suggestions.
                suggestionCount = (data.getNumFound() - (resultCount));
                mAdapter.setSuggestionCount(suggestionCount);
                mAdapter.updateDataSource(mItems);
            }
        }
        else{
            hideProgressBar();
            showErrorView();
        }
    }

    /**
     * The button is shown and wired only when there is at least one result; with zero results its
     * visibility is left unchanged.
     */
    private void updateSmartMapButton(){
        if(resultCount > 0) {
            btn.setVisibility(View.VISIBLE);
            btn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    URContainerFragment fragment = new PlanFragment();
                    Bundle bundle = new Bundle();
                    bundle.putString("MAP_PLACE_KEY", emplacementsOfResults);
                    // The map receives the collected locations and the type name; service searches
                    // also set the MAP_PLACE_PICTO flag.
                    bundle.putString("MAP_PLACE_NAME", mType.toString());
                    if (mType == SearchType.UNITypeRechercheService){
                        bundle.putBoolean("MAP_PLACE_PICTO", true);
                    }
                    fragment.setArguments(bundle);
                    ((ContainerActivity) getActivity()).changeMainFragment(fragment, true, true);
                }
            });
        }
    }

    /**
     * The arguments are read before super.onCreate. Without arguments, both mSearchText and mType
     * stay null.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        if (getArguments() != null) {
            mSearchText = getArguments().getString("SEARCH_TEXT");
            mType = SearchType.fromInt(getArguments().getInt(ARG_PARAM_TYPE));
        }
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onPause(){
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        // The header is redrawn the same way as in searchLoaded, so the count survives the view
        // being shown again.
        if(resultCount == 0){
            tv.setVisibility(View.GONE);
        }
        else if(resultCount == 1){
            tv.setVisibility(View.VISIBLE);
            tv.setText(resultCount + " " + mActivity.getString(R.string.search_result));
        }
        else{
            tv.setVisibility(View.VISIBLE);
            tv.setText(resultCount + " " + mActivity.getString(R.string.search_results));
        }
        if(getResources().getBoolean(R.bool.has_smartmap))
            updateSmartMapButton();
        // mAdapter is still null if the fragment resumes before afterSetContentView has run.
        if(mAdapter != null) {
            mAdapter.setSuggestionCount(suggestionCount);
        }
    }

    @Override
    public int getMainLayoutId() {
        return R.layout.fragment_search_common_result;
    }


    private void showProgressBar() {
        mProgressBar.setVisibility(View.VISIBLE);
    }

    /**
     * The bar is shown at once but hidden with a fade through SearchUtils.
     */
    private void hideProgressBar() {
        SearchUtils.fadeView(mActivity, mProgressBar, false);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Header and footer rows do not yield a SearchResultItem, so clicks on them are ignored.
        Object o = mList.getItemAtPosition(position);
        if ((o != null)&&(o instanceof SearchResultItem)){
            SearchResultItem item = (SearchResultItem) o;
            URContainerFragment f = null;
            // Types other than the three listed leave f null, so the click does nothing.
            switch(mType){
                case UNITypeRechercheBoutique:
                    f = new BoutiqueDetailFragment();
                    break;
                case UNITypeRechercheResto:
                    f = new RestaurantDetailFragment();
                    break;
                case UNITypeRechercheService:
                    f = new ServicesFragment();
                    break;
                default:
                    break;
            }
            if (f != null) {
                // The same id is stored under both STORE_ID and SERVICE_ID, so whichever detail
                // fragment opens can read it. parseInt throws NumberFormatException if the id is
                // not numeric.
                Bundle args = new Bundle();
                args.putInt("STORE_ID", Integer.parseInt(item.getId()));
                args.putInt("SERVICE_ID", Integer.parseInt(item.getId()));
                args.putString("STORE_NAME", item.getNomBoutique());
                f.setArguments(args);
                mActivity.changeMainFragment(f, true, true);
            }
        }
    }
}
