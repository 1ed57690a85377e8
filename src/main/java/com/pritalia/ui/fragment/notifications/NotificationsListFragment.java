/*
 * Lists the connected user's pending contact requests, followed by their contact history. The user
 * can accept or decline each request and open the other person's account screen from any row.
 * afterSetContentView injects the views, builds an authenticated URAPIManager and calls
 * updateList, which reads both lists from ContainerActivity's static accessors and installs a
 * fresh adapter over them. Accept and decline call the API, then fetch the pending requests again
 * and hand the JSON to the activity; a failure shows a dialog naming the requester.
 */
package com.pritalia.ui.fragment.notifications;

import android.app.AlertDialog;
import android.content.Context;
import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.InjectView;

import com.squareup.picasso.Callback;
import com.pritalia.R;
import com.pritalia.datas.bean.ContactHistory;
import com.pritalia.datas.bean.ContactRequest;
import com.pritalia.datas.bean.Picture;
import com.pritalia.datas.bean.Utilisateur;
import com.pritalia.datas.callback.DataAndErrorCallback;
import com.pritalia.ui.activity.ContainerActivity;
import com.pritalia.ui.fragment.account.AccountFragment;
import com.pritalia.ui.fragment.common.URContainerFragment;
import com.pritalia.ui.utils.DateUtils;
import com.pritalia.ui.utils.GigyaManager;
import com.pritalia.ui.utils.ImageUtils;
import com.pritalia.ui.utils.StringUtils;
import com.pritalia.ui.utils.URAPIManager;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.List;

import org.json.JSONObject;

public class NotificationsListFragment extends URContainerFragment {

    @InjectView(R.id.notification_list)
    ListView mlist;
    @InjectView(R.id.notification_emptyView)
    TextView emptyView;

    /**
     * API client shared by the accept and decline handlers of every row; afterSetContentView
     * creates it before its first call to updateList.
     */
    private URAPIManager manager;

    @Override
    protected void afterSetContentView() {
        final View v = getMainLayout();
        ButterKnife.inject(this, v);
        // With an empty view set, the ListView shows the message instead of the list whenever the
        // adapter is missing or has no rows, which includes the case where updateList installs no
        // adapter.
        mlist.setEmptyView(emptyView);
        emptyView.setText(getString(R.string.notification_empty_contact_request));
        // The manager and the list are built only while the fragment is attached, since both need
        // the activity.
        if (getActivity() != null) {
            final GigyaManager gigya = GigyaManager.getInstance(getActivity());
            manager = new URAPIManager(
                    getActivity(),
                    ContainerActivity.getConnectedUser().getCustomerId(),
                    gigya.getSessionToken(),
                    gigya.getSessionSecret());
            updateList();
        }
    }

    @Override
    public int getMainLayoutId() {
        return R.layout.fragment_notifications_list;
    }

    /**
     * Rebuilds the whole adapter from the activity's current lists. When the request list is null
     * it does nothing, and any previous adapter stays in place.
     */
    public void updateList() {

        if (ContainerActivity.getContactRequests() != null) {

            final List<ContactRequest> contactRequests = ContainerActivity.getContactRequests();
            final List<ContactHistory> contactHistoryList = ContainerActivity.getContactHistory();

            // A null history list counts as zero rows. Example: 2 requests and 3 history entries
            // give numItems 5, where positions 0 and 1 are requests and positions 2 to 4 are
            // history.
            final int numRequests = (contactRequests == null ? 0 : contactRequests.size());
            final int numItems = numRequests + (contactHistoryList == null ? 0 : contactHistoryList.size());
            final int requestCount = numRequests;

            // The adapter captures the two lists and the counts when it is created, so later
            // changes to the activity's lists show only after updateList runs again.
            BaseAdapter madapter = new BaseAdapter() {

                @Override
                public int getCount() {
                    return numItems;
                }

                @Override
                public Object getItem(int position) {
                    return null;
                }

                @Override
                public long getItemId(int position) {
                    return 0;
                }

                @Override
                public View getView(final int position, View convertView, ViewGroup parent) {
                    View item;
                    // A recycled row is reused as it is, so each branch below sets the button
                    // bar's visibility itself to undo the previous row type.
                    if (convertView != null) {
                        item = convertView;
                    } else {
                        item = getActivity().getLayoutInflater().inflate(R.layout.notification_item, null);
                    }

                    final LinearLayout boutons = (LinearLayout) item.findViewById(R.id.notification_buttons);
                    final TextView text = (TextView) item.findViewById(R.id.notification_item_text);
                    final TextView date = (TextView) item.findViewById(R.id.notification_item_date);
                    final ImageView nopicture = (ImageView) item.findViewById(R.id.notification_item_no_picture);
                    final CircleImageView picture = (CircleImageView) item.findViewById(R.id.notification_item_picture);

                    // A fresh user is created for each row, filled from the request or history
                    // entry, and passed to the account screen when the row is tapped.
                    final Utilisateur selectedUser = new Utilisateur();
                    // Requests occupy the first requestCount positions and are the only rows that
                    // show accept and decline buttons.
                    if (position < requestCount) {
                        boutons.setVisibility(View.VISIBLE);
                        final ContactRequest contactRequest = contactRequests.get(position);
                        final String nickname = contactRequest.getNickname();
                        final long since = contactRequest.getSince();
                        final Picture profilePicture = contactRequest.getProfilePicture();
                        final String initiatorCustomerId = contactRequest.getCustomerId();

                        if (StringUtils.isNotEmpty(nickname)) {
                            selectedUser.setNickname(nickname);
                            text.setText(Html.fromHtml(getString(R.string.notification_contact_request, nickname)));
                        }

                        if (profilePicture != null && StringUtils.isNotEmpty(profilePicture.getUrl())) {
                            selectedUser.setProfilePicture(profilePicture);
                        }

                        if (StringUtils.isNotEmpty(initiatorCustomerId)) {
                            selectedUser.setCustomerId(initiatorCustomerId);
                        }

                        // A zero timestamp leaves the date text unset.
                        if (since != 0) {
                            date.setText(DateUtils.getTimeInThePast(getActivity(), since));
                        }

                        final ImageButton accept = (ImageButton) item.findViewById(R.id.notification_item_accept);
                        final ImageButton deny = (ImageButton) item.findViewById(R.id.notification_item_deny);

                        accept.setOnClickListener(new View.OnClickListener() {

                            @Override
                            public void onClick(View v) {
                                // The progress indicator is hidden in both outcomes of the accept
                                // call.
                                showProgress();
                                manager.acceptUserFriendRequests(initiatorCustomerId, new DataAndErrorCallback<JSONObject>() {

                                    @Override
                                    public void dataLoadingFailed(boolean isInternetConnected, String errorMessage) {
                                        hideProgress();
                                        // The failure dialog names the requester, and its OK
                                        // button only dismisses it.
                                        new AlertDialog.Builder(getActivity())
                                                .setTitle(R.string.notification_accept_failed_title)
                                                .setMessage(getString(R.string.notification_accept_failed_message, nickname))
                                                .setNeutralButton("OK", null)
                                                .setCancelable(true).show();
                                    }

                                    @Override
                                    public void dataLoaded(JSONObject data) {
                                        hideProgress();
                                        // After a successful accept, the pending requests are
                                        // fetched again and passed to the activity; a failure of
                                        // this second fetch is ignored.
                                        manager.getUserFriendRequests(new DataAndErrorCallback<JSONObject>() {

                                            @Override
                                            public void dataLoadingFailed(boolean isInternetConnected, String errorMessage) {
                                            }

                                            @Override
                                            public void dataLoaded(JSONObject data) {
                                                final ContainerActivity activity = (ContainerActivity) getActivity();
                                                // The fragment may have been detached while the
                                                // request ran, so the update is skipped when there
                                                // is no activity.
                                                if (activity != null) {
                                                    activity.updateContactRequests(data);
                                                }
                                            }
                                        });
                                    }
                                });
                            }
                        });

                        deny.setOnClickListener(new View.OnClickListener() {

                            @Override
                            public void onClick(View v) {
                                // Declining mirrors accepting: the same progress handling, a
                                // failure dialog built from the decline strings, and a new fetch
                                // of pending requests on success.
                                showProgress();
                                manager.denyUserFriendRequests(String.valueOf(initiatorCustomerId), new DataAndErrorCallback<JSONObject>() {

                                    @Override
                                    public void dataLoadingFailed(boolean isInternetConnected, String errorMessage) {
                                        hideProgress();
                                        new AlertDialog.Builder(getActivity())
                                                .setTitle(R.string.notification_deny_failed_title)
                                                .setMessage(getString(R.string.notification_deny_failed_message, nickname))
                                                .setNeutralButton("OK", null).setCancelable(true)
                                                .show();
                                    }

                                    @Override
                                    public void dataLoaded(JSONObject data) {
                                        hideProgress();
                                        manager.getUserFriendRequests(new DataAndErrorCallback<JSONObject>() {

                                            @Override
                                            public void dataLoadingFailed(boolean isInternetConnected, String errorMessage) {
                                            }

                                            @Override
                                            public void dataLoaded(JSONObject data) {
                                                final ContainerActivity activity = (ContainerActivity) getActivity();
                                                if (activity != null) {
                                                    activity.updateContactRequests(data);
                                                }
                                            }
                                        });
                                    }
                                });
                            }
                        });

                    } else {
                        boutons.setVisibility(View.GONE);

                        // History positions are offset by requestCount: with 2 requests, position
                        // 3 reads history index 1.
                        final ContactHistory contactHistory = contactHistoryList.get(position - requestCount);
                        final String nickname = contactHistory.getNickname();
                        final long createdAt = contactHistory.getCreated();
                        final long receiverId = contactHistory.getReceiverId();
                        final long senderId = contactHistory.getSenderId();
                        final Picture profilePicture = contactHistory.getPicture();

                        if (StringUtils.isNotEmpty(nickname)) {
                            selectedUser.setNickname(nickname);
                            text.setText(Html.fromHtml(getString(R.string.notification_contact_history, nickname)));
                        }

                        if (profilePicture != null && StringUtils.isNotEmpty(profilePicture.getUrl())) {
                            selectedUser.setProfilePicture(profilePicture);
                        }

                        // The other party is whichever of sender and receiver is not the connected
                        // user, compared as text. Example: with connected id "42", sender 42 and
                        // receiver 7 give "7", and sender 7 and receiver 42 also give "7".
                        if (String.valueOf(senderId).equals(ContainerActivity.getConnectedUser().getCustomerId())) {
                            selectedUser.setCustomerId(String.valueOf(receiverId));
                        } else {
                            selectedUser.setCustomerId(String.valueOf(senderId));
                        }

                        if (createdAt != 0) {
                            date.setText(DateUtils.getTimeInThePast(getActivity(), createdAt));
                        }

                    }

                    // When a picture URL is present, the image loads asynchronously and replaces
                    // the placeholder only on success. On error, the row keeps whatever visibility
                    // it already had.
                    if (selectedUser.getProfilePicture() != null && StringUtils.isNotEmpty(selectedUser.getProfilePicture().getUrl())) {
                        ImageUtils.loadImageIntoView(getActivity(), picture, selectedUser.getProfilePicture().getUrl(), 0, null,
                                new Callback() {

                                    @Override
                                    public void onSuccess() {
                                        nopicture.setVisibility(View.INVISIBLE);
                                        picture.setVisibility(View.VISIBLE);
                                    }

                                    @Override
                                    public void onError() {
                                    }
                                });

                    } else {
                        // Without a URL, the placeholder icon is shown and the circular picture is
                        // hidden.
                        nopicture.setVisibility(View.VISIBLE);
                        picture.setVisibility(View.INVISIBLE);
                    }

                    // Tapping the info area opens AccountFragment for the selected user, passed as
                    // the serialized "user" argument.
                    item.findViewById(R.id.notification_infos).setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            final URContainerFragment contactFragment = new AccountFragment();
                            Bundle bundle = new Bundle();
                            bundle.putSerializable("user", selectedUser);
                            contactFragment.setArguments(bundle);
                            ((ContainerActivity) getActivity()).changeMainFragment(contactFragment, true, true);
                        }
                    });
                    return item;
                }
            };

            // Each call sets a new adapter instead of notifying the old one.
            mlist.setAdapter(madapter);

        }
    }

    @Override
    public String getTitle(Context ctx) {
        // The screen title comes from the notifications menu string.
        return getString(R.string.menu_notifications);
    }
}
