/*
 * Shows an Instaply chat conversation for a signed-in user and sends guests to the pre-home screen
 * instead. Once the layout is set, it takes the shared SDK instance from ContainerActivity. If
 * that instance is not yet authenticated, it builds credentials from string resources, the user's
 * email and a time-based nonce, hashes them into a digest and logs in asynchronously, with this
 * fragment as the callback. On login success it requests the unread count and attaches the
 * conversation into the layout's container; an already authenticated session attaches it directly.
 * Login and unread-count failures show a short toast.
 */
package com.pritalia.ui.fragment.instaply;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.widget.Toast;

import com.instaply.sdk.InstaplySharedAPI;
import com.instaply.sdk.model.Authentication;
import com.instaply.sdk.util.SHA1Util;
import com.pritalia.Logger;
import com.pritalia.R;
import com.pritalia.datas.bean.Utilisateur;
import com.pritalia.ui.activity.ContainerActivity;
import com.pritalia.ui.activity.PreHomeActivity;
import com.pritalia.ui.fragment.common.URContainerFragment;

import java.io.UnsupportedEncodingException;
import java.security.NoSuchAlgorithmException;
import java.util.Calendar;

public class InstaplyFragment extends URContainerFragment implements InstaplySharedAPI.InstaplyAPILoginResponseHandler {

    private static final Logger logger = Logger.getLogger(InstaplyFragment.class);
    /**
     * Set in afterSetContentView and then used by the callbacks and helpers; it stays null for
     * guests, who return early there.
     */
    private InstaplySharedAPI instaplySharedAPI;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // If user is not connected, sent to PreHomeScreen.
        if (!ContainerActivity.isUserConnected())
        {
            Intent intent = new Intent(getActivity(), PreHomeActivity.class);
            startActivity(intent);
            // Finishing removes the container activity from the back stack, so Back from the
            // pre-home screen does not come back here.
            getActivity().finish();
        }
    }

    @Override
    public int getMainLayoutId() {
        return R.layout.instaply;
    }

    @Override
    public String getTitle(Context ctx) {
        return getString(R.string.menu_instaply);
    }


    @Override
    protected void afterSetContentView() {
        // A guest's activity is already finishing (onCreate): there is no user to sign in with.
        if (!ContainerActivity.isUserConnected()) {
            return;
        }
        instaplySharedAPI = ContainerActivity.getInstaplySharedAPI();
        //User hasn't logged in on Instaply.
        if (!instaplySharedAPI.isAuthenticated()) {

            Utilisateur user = ContainerActivity.getConnectedUser();
            String customerId = user.getEmail();

            String apiKey         = getString(R.string.instaply_API_key);
            String secret         = getString(R.string.instaply_API_secret);
            String businessId     = getString(R.string.instaply_businessId);
            // Current time in milliseconds as decimal text, e.g. 1234 ms becomes "1234", so each
            // login attempt gets a new nonce.
            String nonce          = "" + Calendar.getInstance().getTimeInMillis();
            String digest         = computeToken(secret, nonce, customerId);

            // Only the digest travels with the request; the secret itself is not passed to
            // Authentication.
            Authentication auth = new Authentication(apiKey, nonce, digest, customerId, businessId, null);
            // Asynchronous: the result comes back through onLoginSuccess or onLoginFailed on this
            // fragment.
            instaplySharedAPI.authenticate(auth, this);
        }
        else{ //We are already authenticated
            launchConversation();
        }
    }

    /**
     * Login successful. Fetching the unread count and launching the current Conversation.
     * @param api
     */
    @Override
    public void onLoginSuccess(InstaplySharedAPI api, String token) {
        // The callback can arrive after the fragment is detached, when there would be no activity
        // to attach the conversation to.
        if (!isAdded())
            return;
        fetchUnread();
        launchConversation();
    }

    @Override
    public void onLoginFailed(InstaplySharedAPI api) {
        if (getActivity() != null)
            Toast.makeText(getActivity(), "Login failed", Toast.LENGTH_SHORT).show();
    }

    /**
     * Fetch unread count.
     */
    private void fetchUnread() {

        // The returned count is ignored; only an error is reported to the user.
        instaplySharedAPI.getUnreadCount(new InstaplySharedAPI.InstaplyAPIUnreadCountResponseHandler() {
            @Override
            public void onUnreadCountResponseReceived(InstaplySharedAPI api, int count) {
            }

            @Override
            public void onUnreadCountResponseError(InstaplySharedAPI api) {
                // The response may arrive after the fragment has left its activity, so the toast
                // needs this check.
                if (getActivity() != null)
                    Toast.makeText(getActivity(), "Error retrieving unread count", Toast.LENGTH_SHORT).show();
            }
        });
    }


    /**
     * Launching instaply fragment.
     */
    private void launchConversation() {
        // Attaches the SDK conversation into instaply_container, which the instaply layout must
        // contain, with an empty prefilled message and the resource hint.
        instaplySharedAPI.getUIManager()
                .prefillMessage("")
                .hint(getString(R.string.instaply_hint))
                .attachFragmentToActivity(getActivity(), R.id.instaply_container);
    }


    /**
     * SHA-1 digest of the API secret, the nonce and the customer id, or null on failure.
     */
    private String computeToken(String API_SECRET, String nonce, String xId) {
        String token = null;
        try {
            // The parts are concatenated with no separator, e.g. secret "s", nonce "12" and id
            // "a@b" hash the text "s12a@b".
            token = SHA1Util.SHA1(API_SECRET + nonce + xId);
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        // Null when either exception was caught.
        return token;
    }
}
