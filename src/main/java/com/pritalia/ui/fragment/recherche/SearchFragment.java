/*
 * Drives a search screen made of an action-bar search field, a saved list of up to four recent
 * queries, a tip text, and a tab strip paired with a pager of result pages. Submitting text, by
 * the keyboard's search action or by tapping a history entry, calls search. That method resets the
 * per-search state and sends a summary request, plus a user request when a user is connected. The
 * two responses arrive on the Otto bus in either order, and each handler checks flags set by the
 * other, so results appear once both are in, or once the summary is in when no user is connected.
 * Tab clicks and page swipes drive each other so the strip and the pager show the same position.
 */
package com.pritalia.ui.fragment.recherche;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.support.v4.view.ViewPager;
import android.support.v7.app.ActionBar;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TabHost;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.InjectView;

import com.squareup.otto.Subscribe;
import com.pritalia.Logger;
import com.pritalia.R;
import com.pritalia.Utils;
import com.pritalia.datas.bean.SearchType;
import com.pritalia.datas.bean.SearchTypeResult;
import com.pritalia.datas.bean.SearchUsersResult;
import com.pritalia.datas.bean.Utilisateur;
import com.pritalia.ui.activity.ContainerActivity;
import com.pritalia.ui.activity.common.URActivity;
import com.pritalia.ui.adapter.search.OnHistoryRemoveListener;
import com.pritalia.ui.adapter.search.SearchHistoryAdapter;
import com.pritalia.ui.adapter.search.SearchResultPagerAdapter;
import com.pritalia.ui.fragment.common.URContainerFragment;
import com.pritalia.ui.fragment.meetme.MeetMeFragment;
import com.pritalia.ui.utils.GigyaManager;
import com.pritalia.ui.utils.ImageUtils;
import com.pritalia.ui.utils.SearchUtils;
import com.pritalia.ui.widget.CustomSearchView;
import com.pritalia.webservice.event.EventSearchUser;
import com.pritalia.webservice.event.EventWSSearchSummary;
import com.pritalia.webservice.service.ServiceSearch;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

public class SearchFragment extends URContainerFragment implements TabHost.OnTabChangeListener, ViewPager.OnPageChangeListener, TextView.OnEditorActionListener, View.OnFocusChangeListener, AdapterView.OnItemClickListener, OnHistoryRemoveListener {
    private static final Logger logger = Logger.getLogger(SearchFragment.class);

    /**
     * Preference file and key under which history is stored as one string. SEPARATOR joins entries
     * on save and splits them on load, so an entry that contains it would come back as several
     * entries.
     */
    private final String SEARCH_PREF_NAME   = "SEARCH_PREF_NAME";
    private final String HISTORY_PREF_NAME  = "HISTORY_PREF_NAME";
    private final String SEPARATOR          = "‚‗‚";

    @InjectView(R.id.search_result_container)
    ViewPager mResultcontainer;
    @InjectView(R.id.search_tabhost)
    TabHost mTabHost;
    @InjectView(R.id.search_history)
    ListView historyView;
    @InjectView(R.id.search_main_icon)
    ImageView icon;
    @InjectView(R.id.search_main_text)
    TextView tips;
    @InjectView(R.id.search_inprogress)
    TextView inProgress;
    @InjectView(R.id.search_tab_scrollview)
    HorizontalScrollView horizontalScrollView;
    private CustomSearchView mSearchView;
    private SearchResultPagerAdapter mPagerAdapter;
    private ContainerActivity mActivity;
    private ActionBar mActionBar;
    private SearchHistoryAdapter historyAdapter;
    private List<String> history;

    /**
     * Static, so one value is shared by every instance; search() clears it, and searchUserLoaded
     * sets it only when users were found.
     */
    public static SearchUsersResult searchUsersResult;

    private List<SearchTypeResult> _types   = new ArrayList<SearchTypeResult>();
    private String _searchText              = "";
    /**
     * Page size sent as the limit parameter of the user search.
     */
    public static final int SEARCH_USER_LIMIT = 100;
    /**
     * Snapshot given to the second constructor; when it is present, afterSetContentView hands it
     * to ImageUtils.showOverlayViewWithBlurredBackground.
     */
    private Bitmap background;

    /**
     * Per-search flags, all reset by search(). searchResultLoaded is set when the summary response
     * has been handled, and the other two when the first user response has been handled, so each
     * handler can tell whether the other has already run.
     */
    private boolean isPersonTabAdded;
    private boolean searchResultLoaded;
    private boolean searchUserResultLoaded;

    public SearchFragment(){
    }

    public SearchFragment(Bitmap background){
        this.background = background;
    }

    /**
     * Binds the views first, because everything after this uses them. It then takes the search
     * field from the action bar's custom view and wires the listeners. The pager starts with an
     * empty adapter, so while _types is empty showResult falls back to the tips.
     */
    protected void afterSetContentView(){
        View v = getMainLayout();
        ButterKnife.inject(this, v);

        if(background != null){
            ImageUtils.showOverlayViewWithBlurredBackground(background, v, getActivity());
        }

        mActivity       = (ContainerActivity)getActivity();
        mActionBar      = mActivity.getSupportActionBar();
        mSearchView     = (CustomSearchView)mActionBar.getCustomView();

        loadHistory();
        historyAdapter = new SearchHistoryAdapter(getActivity(), history, this);
        historyView.setAdapter(historyAdapter);
        historyView.setOnItemClickListener(this);
        historyView.setDividerHeight(0);

        mTabHost.setOnTabChangedListener(this);
        mSearchView.getSearchField().setOnEditorActionListener(this);
        mSearchView.getSearchField().setOnFocusChangeListener(this);
        mSearchView.getSearchField().setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent motionEvent) {
                // Returning false leaves the touch unconsumed, so the field still handles it
                // normally.
                return false;
            }
        });


        mResultcontainer.setAdapter(null);
        mResultcontainer.setOffscreenPageLimit(0);
        // Starts with an empty list; setupTabs later gives the adapter the current search's text
        // and types.
        mPagerAdapter = new SearchResultPagerAdapter(getChildFragmentManager(), new ArrayList<SearchTypeResult>());
        mResultcontainer.setAdapter(mPagerAdapter);
        mResultcontainer.setOnPageChangeListener(this);

        showResult();
    }

    /**
     * Rebuilds the in-memory list from the stored string, oldest entry first; when nothing is
     * stored, the list is empty.
     */
    private void loadHistory(){
        SharedPreferences settings = getActivity().getSharedPreferences(SEARCH_PREF_NAME, Context.MODE_PRIVATE);
        String historyString = settings.getString(HISTORY_PREF_NAME, null);
        history = new ArrayList<String>();
        if (historyString != null){
            String[] parts = TextUtils.split(historyString, SEPARATOR);
            history.addAll(Arrays.asList(parts));
        }
    }

    private void saveHistory(){
        SharedPreferences settings = getActivity().getSharedPreferences(SEARCH_PREF_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = settings.edit();
        editor.putString(HISTORY_PREF_NAME, TextUtils.join(SEPARATOR, history));
        editor.apply();
    }

    /**
     * Text already in the list is ignored, so a repeated query keeps its old position. At four
     * entries the oldest one, at index 0, is dropped first: [a, b, c, d] plus e gives [b, c, d,
     * e]. Each change is saved and then pushed to the adapter.
     */
    private void addToHistory(String searchText){
        if (!history.contains(searchText)){
                if (history.size() == 4){
                    history.remove(0);
                }
                history.add(searchText);
                saveHistory();
                updateHistory();
        }
    }

    /**
     * Removes the first match only; unknown text changes nothing and skips the save.
     */
    private void removeFromHistory(String text){
        int idx = history.indexOf(text);
        if (idx != -1){
            history.remove(idx);
            saveHistory();
            updateHistory();
        }
    }

    private void updateHistory(){
        historyAdapter.updateDataSource(history);
    }

    @Override
    public int getMainLayoutId() {
        return R.layout.fragment_search;
    }

    @Override
    public void onStop() {
        super.onStop();

        // When the screen stops, this hides the keyboard and the action-bar search view. If the
        // fragment is still added it also resets to the tips, which clears the search field.
        if (getActivity() != null) {
            ((ContainerActivity) getActivity()).hideSoftKeyboard();
            ((ContainerActivity) getActivity()).getSupportActionBar().getCustomView().setVisibility(View.GONE);
        }

        if(isAdded()) {
            showTips();
        }
    }

    /*=================================================================
    Listeners
     =================================================================*/

    /*
	 * Tab hosting
	 */
    private void addTab(ContainerActivity activity, TabHost tabHost, int position) {
        // The tab tag is the type's string form and the label is its readable name. The tab
        // content is only a placeholder, because the pager shows the results.
        SearchTypeResult result = _types.get(position);
        TabHost.TabSpec tabSpec = mTabHost.newTabSpec(result.getType().toString());
        tabSpec.setIndicator(getTabIndicator(activity, result.getType().getReadableString(mActivity), position));
        tabSpec.setContent(new TabFactory(activity));
        tabHost.addTab(tabSpec);
    }

    private class TabFactory implements TabHost.TabContentFactory {
        private final Context mContext;

        public TabFactory(Context context) {
            mContext = context;
        }

        /**
         * Returns an empty zero-size view: TabHost needs content for each tab, but the results
         * live in the pager, not inside the TabHost.
         */
        public View createTabContent(String tag) {
            View v = new View(mContext);
            v.setMinimumWidth(0);
            v.setMinimumHeight(0);
            return v;
        }
    }


    private View getTabIndicator(Context context, String label, int position) {

        View view = LayoutInflater.from(context).inflate(R.layout.search_tab_item, null);

        TextView tv = (TextView) view.findViewById(R.id.search_tab_label);
        tv.setText(label);
        // The position is stored as a string tag and parsed back on click, so clicking label i
        // selects tab i, and onTabChanged then moves the pager to page i.
        tv.setTag(String.valueOf(position));

        tv.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View view) {
                mTabHost.setCurrentTab(Integer.parseInt((String)view.getTag()));
            }
        });
        return view;
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
    }

    @Override
    public void onPageSelected(int position) {
        // Swiping the pager selects the matching tab, and onTabChanged then sets the pager to that
        // same index, which keeps the two aligned.
        mTabHost.setCurrentTab(position);
    }

    @Override
    public void onPageScrollStateChanged(int state) {
    }

    @Override
    public void onTabChanged(String tag) {
        int pos = mTabHost.getCurrentTab();
        mResultcontainer.setCurrentItem(pos);
        //Auto scroll to the middle of the scroll view
        View tabView = mTabHost.getCurrentTabView();
        // Offsets the tab's left edge by half the free space so the tab ends up centred. Example:
        // tab left 600, scroll view width 400, tab width 100 gives 600 - (400 - 100) / 2 = 450.
        int scrollPos = tabView.getLeft() - (horizontalScrollView.getWidth() - tabView.getWidth()) / 2;
        horizontalScrollView.smoothScrollTo(scrollPos, 0);
    }

    @Override
    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        boolean ret = false;
        // Only the search action is handled and reported as consumed; any other action returns
        // false.
        if (actionId == EditorInfo.IME_ACTION_SEARCH) {
            mActivity.hideSoftKeyboard();
            String searchText = v.getText().toString().trim();

            // The trimmed text goes into history before the search runs, even when offline; an
            // empty one does neither.
            if (!searchText.isEmpty()) {
                addToHistory(searchText);
                search(searchText);
            }
            ret = true;
        }
        return ret;
    }

    @Override
    public void onFocusChange(View view, boolean hasFocus) {
        // Gaining focus on the search field brings back the history list; losing focus changes
        // nothing.
        if (hasFocus){
            showHistory();
        }
    }

    /**
     * Hides the keyboard, then searches only when online. When offline it just shows the
     * no-connection text and does not touch the tabs or the history list.
     */
    private void search(String searchText){
        InputMethodManager inputMethodManager = (InputMethodManager) mActivity.getSystemService(Context.INPUT_METHOD_SERVICE);
        if (inputMethodManager != null) {
            inputMethodManager.hideSoftInputFromWindow(mSearchView.getSearchField().getWindowToken(), 0);
        }

        if (Utils.isInternetConnected(mActivity)) {
            hideTips();
            hideHistory();
            inProgress.setVisibility(View.VISIBLE);
            // Resets all per-search state before sending requests, so the responses to this query
            // start from empty types and cleared flags.
            _searchText = searchText;
            _types = new ArrayList<SearchTypeResult>();
            isPersonTabAdded = false;
            searchResultLoaded = false;
            searchUserResultLoaded = false;
            searchUsersResult = null;
            // The summary request goes out for every online search, but the user request below
            // goes out only when a user is connected. That is why the handlers test
            // isUserConnected to decide whether to wait.
            ServiceSearch.getInstance().search(mActivity, _searchText);
            if(ContainerActivity.isUserConnected()) {
                GigyaManager gigyaManager = GigyaManager.getInstance(getActivity());
                HashMap<String, String> optionalParams = new HashMap<String, String>();
                optionalParams.put("limit", Integer.toString(SEARCH_USER_LIMIT));
                optionalParams.put("offset", "0");
                // A lone "*" is sent to the user search as ".*", and any other text is sent
                // unchanged. The request asks for the first page of up to SEARCH_USER_LIMIT users
                // and sends the session token as a Bearer value.
                ServiceSearch.getInstance().searchUser(mActivity, _searchText.equals("*") ? ".*" : _searchText, optionalParams, ContainerActivity.getToken(), "Bearer " + gigyaManager.getSessionToken(), gigyaManager.getSessionSecret());
            }
        }else{
            tips.setVisibility(View.VISIBLE);
            tips.setText(getString(R.string.search_no_connection));
        }
    }

    /*=================================================================
    Service Callbacks
     =================================================================*/

    @Subscribe
    public void searchSummaryLoaded(EventWSSearchSummary event) {
        // The loading text is hidden here only if the user response is already in or getConnectedUser()
        // returns null; otherwise searchUserLoaded hides it.
        logger.d("searchSummaryLoaded");

        // Hide the loading text
        if(searchUserResultLoaded || ContainerActivity.getConnectedUser() == null)
            inProgress.setVisibility(View.GONE);

        // A successful response appends every type except UNITypeRechercheInvalide to _types,
        // which may already hold the user tab if the user response came first.
        if (event.getError() == null) {
            if (event.getResult() != null) {
                List<SearchTypeResult> types = event.getResult().getTypes();
                for (SearchTypeResult type : types){
                    if (type.getType() != SearchType.UNITypeRechercheInvalide)
                        _types.add(type);
                }

                // Keep the user tab first and sort the others
                if(searchUserResultLoaded && URActivity.fragmentStack.get(URActivity.fragmentStack.size() - 2) instanceof MeetMeFragment) {
                    // In this case index 0 holds the user tab that searchUserLoaded put first, so
                    // only the rest is sorted: [user, b, a] becomes [user, a, b].
                    if(_types.size() > 1) {
                        Collections.sort(_types.subList(1, _types.size()));
                    }
                }
                else {
                    // When the user response has not arrived yet, or the fragment below is not a
                    // MeetMeFragment, the whole list is sorted. A MeetMe user tab that arrives
                    // later is inserted at index 0, so it still ends up first.
                    Collections.sort(_types);
                }

                //Callbacks are async so we need to make sure all results are loaded
                if(!searchUserResultLoaded && ContainerActivity.isUserConnected()) {
                    // Wait for the other search response (User)
                }
                else {
                    // Reached when the user is not connected, or when the user response is in
                    // (searchUsersResult is set only when it found users).
                    if (_types.isEmpty() && (searchUsersResult == null || searchUsersResult.getObjects() == null || searchUsersResult.getObjects().isEmpty() || !ContainerActivity.isUserConnected())) {
                        noResult();
                    } else if (searchUserResultLoaded || !ContainerActivity.isUserConnected()) {
                        // Reached only when this handler is not waiting for the user response, so
                        // the tabs are built with both result sets.
                        setupTabs();
                        showResult();
                    }
                }
            }
        }else{
            // Error handling
            if (searchUserResultLoaded && searchUsersResult != null && searchUsersResult.getObjects().isEmpty() || !ContainerActivity.isUserConnected()) {
                // Because && binds tighter than ||, this branch runs whenever no user is
                // connected, or when the user response is in and its stored list is empty.
                // Otherwise, once the user response is in, whatever _types holds is shown.
                noResult();
            } else if (searchUserResultLoaded || !ContainerActivity.isUserConnected()) {
                setupTabs();
                showResult();
            }
        }

        // Set last, whatever the outcome, so a user response that arrives afterwards knows the
        // summary is done and finishes the display itself.
        searchResultLoaded = true;
    }

    @Subscribe
    public void searchUserLoaded(EventSearchUser event) {
        logger.d("searchUserLoaded");
        // Only the first user response after each search() is handled; later ones are ignored
        // until the next search resets the flag.
        if(!isPersonTabAdded) {
            // Hide the loading text
            if (searchResultLoaded)
                inProgress.setVisibility(View.GONE);

            if (event.getError() == null) {
                if (event.getResult() != null) {
                    List<Utilisateur> users = event.getResult().getObjects();
                    // An empty user list adds no tab, and searchUsersResult stays null (reset by
                    // search()).
                    if (users == null || users.isEmpty()) {
                        // With no users, the outcome rests on the summary. If it has arrived,
                        // empty types give the no-result state and anything else builds the tabs;
                        // if it has not, the summary handler will finish.
                        if (searchResultLoaded && _types.isEmpty()) {
                            noResult();
                        } else if (searchResultLoaded) {
                            setupTabs();
                            showResult();
                        }
                    }
                    else {
                        searchUsersResult = event.getResult();
                        SearchTypeResult personType = new SearchTypeResult();
                        // The user tab is a built-in result type whose count is the response's
                        // total_count, not the number of users in the page returned.
                        personType.setNumFound(searchUsersResult.getTotal_count());
                        personType.setType("user");
                        // From MeetMe the user tab is put first, otherwise it is appended last
                        if (URActivity.fragmentStack.get(URActivity.fragmentStack.size() - 2) instanceof MeetMeFragment)
                            _types.add(0, personType);
                        else
                            _types.add(personType);

                        if (searchResultLoaded) { // Callbacks are async so we need to make sure both ws response calls are done
                            if (_types.isEmpty() && searchUsersResult.getObjects().isEmpty()) {
                                noResult();
                            } else if (searchResultLoaded) {
                                setupTabs();
                                showResult();
                            }
                        }
                    }
                }
            } else {
                // A failed user request is handled the same way as one that found no users.
                if (searchResultLoaded && _types.isEmpty()) {
                    noResult();
                } else if (searchResultLoaded) {
                    setupTabs();
                    showResult();
                }
            }
            // Both flags are set even on error, so the summary handler stops waiting and this
            // handler ignores further user responses.
            searchUserResultLoaded = true;
            isPersonTabAdded = true;
        }
    }

    private void showIcon(){
        icon.setVisibility(View.VISIBLE);
    }

    private void hideIcon(){
        icon.setVisibility(View.GONE);
    }

    /**
     * Shows the history list with the no-result text; unlike showTips, it leaves the search
     * field's text in place.
     */
    private void noResult(){
        hideIcon();
        showHistory();
        tips.setVisibility(View.VISIBLE);
        tips.setText(getString(R.string.search_no_result));
    }

    /*=================================================================
    UI Related
     =================================================================*/
    public void showTips(){
        // Does nothing until afterSetContentView has set mSearchView. Otherwise it clears the
        // field and returns to the idle state: icon and tip text shown, progress text and history
        // hidden.
        if (mSearchView != null) {
            mSearchView.clearSearchField();
            inProgress.setVisibility(View.GONE);
            hideHistory();
            showIcon();
            tips.setVisibility(View.VISIBLE);
            tips.setText(getString(R.string.search_tips));
        }
    }

    private void hideTips(){
        hideIcon();
        tips.setVisibility(View.GONE);
    }

    private void setupTabs(){
        // Pushes the current text and types to the pager first, then builds one tab per type in
        // the same order, so tab i and page i match. setup() is required before tabs are added to
        // a TabHost taken from a layout, and clearAllTabs drops the previous search's tabs.
        mPagerAdapter.updateDataSource(_searchText, _types);
        mTabHost.setup();
        mTabHost.clearAllTabs();
        for (int i = 0; i < _types.size(); i++) {
            addTab(mActivity, mTabHost, i);
        }
    }

    private void hideHistory(){
        historyView.setVisibility(View.GONE);
    }

    public void showHistory(){
        // Requesting focus may fire onFocusChange and run this method a second time, and that
        // second pass repeats the same hiding and showing.
        mSearchView.getSearchField().requestFocus();
        mTabHost.setVisibility(View.GONE);
        SearchUtils.fadeView(mActivity, historyView, true);
        hideTips();
        updateHistory();
    }

    private void showResult(){
        // Moves focus off the search field onto the layout, so a later tap on the field gains
        // focus again and reopens the history.
        getMainLayout().requestFocus();
        if (_types.size() > 0){
            hideTips();
            SearchUtils.fadeView(mActivity, mTabHost, true);
            setupTabs();
        }else{
            showTips();
        }

        historyView.setVisibility(View.GONE);
    }

    public boolean isResultVisible(){
        // Results count as visible while the tab host is shown; showHistory hides it again.
        return (mTabHost != null && mTabHost.getVisibility() == View.VISIBLE);
    }

    /*=================================================================
    Search History
     =================================================================*/

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Tapping an entry fills the field and searches that text directly, without passing it to
        // addToHistory again.
        String text = (String)historyAdapter.getItem(position);
        mSearchView.getSearchField().setText(text);
        search(text);
    }

    @Override
    public void onRemove(String text) {
        removeFromHistory(text);
    }

    /*=================================================================
    Fragment Specific
     =================================================================*/

    @Override
    public String getTitle(Context ctx) {
        return "";
    }

    @Override
    public boolean overrideBackPressed() {
        // Back from the results returns to the history and reports the press as handled. Otherwise
        // it hides the keyboard and the search view and returns false.
        boolean ret = false;
        if (isResultVisible()){
            showHistory();
            ret = true;
        }
        else{
            ContainerActivity activity = (ContainerActivity)getActivity();
            activity.hideSoftKeyboard();
            mActionBar.getCustomView().setVisibility(View.GONE);
        }
        return ret;
    }

    @Override
    public void onResume() {
        super.onResume();
        // The search view is shown again only when the activity reports searching mode, which
        // undoes the hide done in onStop.
        if(mActivity != null && mActivity.getActionBarSearchingMode()) {
            mActivity.getSupportActionBar().getCustomView().setVisibility(View.VISIBLE);
        }
        // The fragment is registered only while resumed, so events posted while it is paused do
        // not reach its @Subscribe handlers; onPause unregisters it.
        ServiceSearch.getBus().register(this);
    }

    @Override
    public void onPause() {
        super.onPause();
        ServiceSearch.getBus().unregister(this);
    }
}
