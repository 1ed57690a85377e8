/*
 * Shows user search results as a paged list, seeded from the shared
 * SearchFragment.searchUsersResult. Scrolling near the end asks ServiceSearch for the next page,
 * and the EventSearchUser delivered to the Otto-subscribed method appends its rows. Two
 * asynchronous URAPIManager calls fetch the user's contacts and contact requests, then relabel
 * rows as contact or non-contact and flag pending requests. The row list, the ended and isLoading
 * flags and the offset are shared between these paths. Paging queries with the static text set by
 * newInstance.
 */
package com.pritalia.ui.fragment.recherche;

import android.location.Location;
import android.os.Bundle;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.InjectView;

import com.squareup.otto.Subscribe;
import com.pritalia.Const;
import com.pritalia.Logger;
import com.pritalia.R;
import com.pritalia.datas.bean.ContactRequest;
import com.pritalia.datas.bean.SearchType;
import com.pritalia.datas.bean.Utilisateur;
import com.pritalia.datas.callback.DataAndErrorCallback;
import com.pritalia.ui.activity.ContainerActivity;
import com.pritalia.ui.adapter.AccountAdapter;
import com.pritalia.ui.bean.AccountRowBean;
import com.pritalia.ui.fragment.account.AccountFragment;
import com.pritalia.ui.utils.GigyaManager;
import com.pritalia.ui.utils.URAPIManager;
import com.pritalia.webservice.event.EventSearchUser;
import com.pritalia.webservice.service.ServiceSearch;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class SearchUserResultFragment extends SearchResultFragment implements AbsListView.OnScrollListener {
    private static final String ARG_PARAM_TYPE = "type";
    /**
     * Static, so it holds the text of the most recent newInstance call for every instance;
     * updateDataSource sends it as the query.
     */
    private static String searchString;

    private static final Logger logger = Logger.getLogger(SearchUserResultFragment.class);

    private View header;
    /**
     * Footer row added while a page request is in flight and removed when its event arrives.
     */
    private View loader;
    /**
     * Set once a result has no next page; it stops both onScroll and updateDataSource from
     * requesting more.
     */
    private boolean ended;
    /**
     * Keeps repeated onScroll calls from starting a second request before the first answers.
     */
    private boolean isLoading;
    /**
     * Offset of the next page, equal to the number of rows already listed.
     */
    private int totalResultsCount;
    @InjectView(R.id.search_common_list)
    ListView mListView;
    private AccountAdapter mAdapter;
    private List<AccountRowBean> list = new ArrayList<>();

    /**
     * Customer ids with a pending request, both received and sent.
     */
    private List<String> listContactRequests = new ArrayList<>();
    private List<Utilisateur> listUserContacts = new ArrayList<>();
    /**
     * Users of the latest page only; the contacts callback rebuilds rows from it.
     */
    private List<Utilisateur> listUsers = new ArrayList<>();
    private URAPIManager urapiManager;
    public static SearchUserResultFragment newInstance(String searchText, SearchType searchType) {
        SearchUserResultFragment fragment = new SearchUserResultFragment();
        Bundle args = new Bundle();
        args.putString("SEARCH_TEXT", searchText);
        args.putInt(ARG_PARAM_TYPE, searchType.getValue());
        fragment.setArguments(args);
        searchString = searchText;
        return fragment;
    }

    public SearchUserResultFragment() {
    }

    @Override
    public int getMainLayoutId() {
        return R.layout.fragment_search_common_result;
    }

    @Override
    protected void afterSetContentView() {
        View v = getMainLayout();

        ButterKnife.inject(this, v);

        GigyaManager gigyaManager = GigyaManager.getInstance(getActivity());
        // Must be built before the two calls below, which use it.
        urapiManager = new URAPIManager(getActivity(), ContainerActivity.getConnectedUser().getCustomerId(), gigyaManager.getSessionToken(), gigyaManager.getSessionSecret());

        // Both answer through callbacks that relabel list and refresh the adapter whenever they
        // run.
        getUserContacts();
        getMyFriendRequests();

        header = getActivity().getLayoutInflater().inflate(R.layout.search_common_list_header, null);
        loader = getActivity().getLayoutInflater().inflate(R.layout.search_loading_item, null);

        String numberResult;
        // Only exactly 1 takes the singular string; 0 gives "0 " plus the plural one.
        if (SearchFragment.searchUsersResult.getTotal_count() == 1) { // singular
            numberResult = SearchFragment.searchUsersResult.getTotal_count() + " " + getActivity().getString(R.string.search_result);
        } else { // plural
            numberResult = SearchFragment.searchUsersResult.getTotal_count() + " " + getActivity().getString(R.string.search_results);
        }

        ((TextView) header.findViewById(R.id.search_common_header)).setText(numberResult);

        // Added before setAdapter, which older ListView versions require for header views.
        mListView.addHeaderView(header);

        // if there are no more results left
        if (SearchFragment.searchUsersResult.getNext() == null) {
            // With no next page the first page is complete, so scrolling never requests more.
            ended = true;
        }

        AccountFragment accountFragment = new AccountFragment();
        accountFragment.setActivity(getActivity());

        mAdapter = new AccountAdapter(getActivity(), new ArrayList<AccountRowBean>(), accountFragment);
        mAdapter.setComingFromSearch(true);
        mListView.setAdapter(mAdapter);

        listUsers = SearchFragment.searchUsersResult.getObjects();

        // Seeds rows only once, so rows already in list are not added twice.
        if (list.isEmpty()) {
            HashMap<String, Location> listContactsWithLocation = ((ContainerActivity)getActivity()).getListUserContactsWithLocation();

            for (Utilisateur u : listUsers) {
                // Users with a known location in the activity are marked active and get x =
                // longitude, y = latitude, z = altitude; every row starts labeled as a contact
                // until getUserContacts relabels it.
                if (listContactsWithLocation.containsKey(u.getCustomerId())) {
                    u.setActive(true);

                    Location location = listContactsWithLocation.get(u.getCustomerId());
                    u.setX(location.getLongitude());
                    u.setY(location.getLatitude());
                    u.setZ(location.getAltitude());
                }

                list.add(new AccountRowBean(u, Const.ACCOUNT_CONTACTS));
            }
        }

        mAdapter.refresh(list);
        // set OnScrollListener
        mListView.setOnScrollListener(this);
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        // Ignores scroll callbacks while the adapter has no rows.
        if (mAdapter != null && mAdapter.getCount() != 0) {
            int l = visibleItemCount + firstVisibleItem;
            // Example: firstVisibleItem 90 + visibleItemCount 9 = 99 and totalItemCount 100
            // (header + 99 rows) gives 99 >= 99, so the next page is requested with offset 100 - 1
            // = 99.
            if (l >= totalItemCount - 1 && !isLoading && !ended) {
                // totalItemCount without the header row becomes the offset of the next request.
                totalResultsCount = totalItemCount - mListView.getHeaderViewsCount();
                updateDataSource(true);
            }
        }
    }

    private void updateDataSource(boolean showLoader) {
        if (!ended && isAdded()) {
            // Cleared again in searchUserLoaded.
            isLoading = true;
            if (showLoader) {
                mListView.addFooterView(loader);
            }

            if (ContainerActivity.getConnectedUser() != null) {
                GigyaManager gigyaManager = GigyaManager.getInstance(getActivity());

                // set the optional query parameters that will be sent
                HashMap<String, String> optionalParams = new HashMap<>();
                // Pages hold at most 100 users, starting after the rows already shown.
                optionalParams.put("limit", Integer.toString(100));
                optionalParams.put("offset", Integer.toString(totalResultsCount));

                // A "*" query is sent as ".*"; other text goes as typed, with the session token
                // prefixed by "Bearer ".
                ServiceSearch.getInstance().searchUser(getActivity(), searchString.equals("*") ? ".*" : searchString, optionalParams, ContainerActivity.getToken(), "Bearer " + gigyaManager.getSessionToken(), gigyaManager.getSessionSecret());
            }
        }

    }

    @Subscribe
	public void searchUserLoaded(EventSearchUser event) {
        // Done before checking the result, so a failed page leaves paging open to retry on the
        // next scroll.
        mListView.removeFooterView(loader);
        isLoading = false;

		if (event.getError() == null && event.getResult() != null) {
			listUsers = event.getResult().getObjects();

			// An empty page leaves the rows and ended unchanged.
			if (listUsers != null && !listUsers.isEmpty()) {
				for (Utilisateur u : listUsers) {
                    if (!listContactRequests.isEmpty() && listContactRequests.contains(u.getCustomerId())) {
                        u.setPendingContactRequest(true);
                    }

                    // Contact membership uses Utilisateur.equals through contains.
                    if (!listUserContacts.isEmpty() && listUserContacts.contains(u)) {
                        list.add(new AccountRowBean(u, Const.ACCOUNT_CONTACTS));
                    } else {
                        list.add(new AccountRowBean(u, Const.ACCOUNT_NON_CONTACT));
                    }
				}

                mAdapter.refresh(list);

				// Marks the end only after a non-empty page has been added.
				if (event.getResult().getNext() == null) {
					ended = true;
                }
			}
		}
	}

    private void getMyFriendRequests() {
        // Skips the request once any ids are known.
        if (listContactRequests.isEmpty()) {
            urapiManager.getMyFriendRequests(new DataAndErrorCallback<List<ContactRequest>>() {
                @Override
                public void dataLoadingFailed(boolean b, String errorMessage) {
                    logger.e("getMyFriendRequests error: " + errorMessage);
                }

                @Override
                public void dataLoaded(List<ContactRequest> contactRequests) {
                    if (isAdded()){
                        // Received requests first, then the sent ones the activity holds; a null
                        // list there counts as empty.
                        for (ContactRequest pendingContactRequest : contactRequests) {
                            listContactRequests.add(pendingContactRequest.getCustomerId());
                        }

                        List<ContactRequest> sentContactRequests = new ArrayList<>();
                        if (ContainerActivity.getContactRequests() != null) {
                            sentContactRequests = ContainerActivity.getContactRequests();
                        }


                        for (ContactRequest sentContactRequest: sentContactRequests) {
                            listContactRequests.add(sentContactRequest.getCustomerId());
                        }

                        // Flags rows already listed, since they may have been built before these
                        // ids arrived.
                        for (AccountRowBean accountRowBean: list) {
                            if (listContactRequests.contains(accountRowBean.getRequestedUser().getCustomerId())) {
                                accountRowBean.getRequestedUser().setPendingContactRequest(true);
                            }
                        }

                        mAdapter.refresh(list);
                    }
                }
            });
        }
    }

	private void getUserContacts() {
        // Fetches only while no contacts are known.
        if (listUserContacts.isEmpty()) {
            urapiManager.getUserContacts(new DataAndErrorCallback<List<Utilisateur>>() {
                @Override
                public void dataLoaded(List<Utilisateur> utilisateurList) {
                    if (isAdded()) {
                        listUserContacts = utilisateurList;

                        // Rows are rebuilt from scratch, so labels set during seeding are
                        // replaced.
                        list.clear();

                        for (Utilisateur u : listUsers) {
                            // The connected user is labeled as a contact rather than a
                            // non-contact; only non-contact rows get the pending flag here.
                            if (!listUserContacts.contains(u) && !u.equals(ContainerActivity.getConnectedUser())) {
                                if (listContactRequests.contains(u.getCustomerId())) {
                                    u.setPendingContactRequest(true);
                                }
                                list.add(new AccountRowBean(u, Const.ACCOUNT_NON_CONTACT));
                            } else {
                                list.add(new AccountRowBean(u, Const.ACCOUNT_CONTACTS));
                            }
                        }

                        mAdapter.refresh(list);
                    }
                }

                @Override
                public void dataLoadingFailed(boolean isInternetExists, String error) {
                    // On failure rows keep their current labels.
                    logger.e("getUserContacts error: " + error);
                }
            });
        }
    }
}
