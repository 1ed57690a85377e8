// Stand-in for the Instaply chat SDK's com.instaply.sdk.InstaplySharedAPI (not on Maven Central).
// No network: authenticate answers at once with the digest the caller passed in (or fails when a
// credential is missing), the unread count is 0, and the conversation screen is a plain message
// field put in the caller's container.
package com.instaply.sdk;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import com.instaply.sdk.io.InstaplyAuthenticationExpiredCallback;
import com.instaply.sdk.model.Authentication;
import com.instaply.sdk.model.User;

public class InstaplySharedAPI {

    public interface InstaplyAPILoginResponseHandler {
        void onLoginSuccess(InstaplySharedAPI api, String token);

        void onLoginFailed(InstaplySharedAPI api);
    }

    public interface InstaplyAPIUnreadCountResponseHandler {
        void onUnreadCountResponseReceived(InstaplySharedAPI api, int count);

        void onUnreadCountResponseError(InstaplySharedAPI api);
    }

    private static InstaplySharedAPI instance;

    private final AccountManager accountManager = new AccountManager();
    private String token;

    public static synchronized InstaplySharedAPI sharedAPI(Application application) {
        if (instance == null)
            instance = new InstaplySharedAPI();
        return instance;
    }

    public boolean isAuthenticated() {
        return token != null;
    }

    public void authenticate(Authentication authentication, InstaplyAPILoginResponseHandler handler) {
        token = authentication.token();
        if (token != null)
            handler.onLoginSuccess(this, token);
        else
            handler.onLoginFailed(this);
    }

    public void getUnreadCount(InstaplyAPIUnreadCountResponseHandler handler) {
        if (isAuthenticated())
            handler.onUnreadCountResponseReceived(this, 0);
        else
            handler.onUnreadCountResponseError(this);
    }

    public void setOnAuthenticationExpiredCallback(InstaplyAuthenticationExpiredCallback callback) {
    }

    public AccountManager getAccountManager() {
        return accountManager;
    }

    public UIManager getUIManager() {
        return new UIManager();
    }

    public class AccountManager {
        private User user;

        public void setUser(User user) {
            this.user = user;
        }

        public void clearIdentity() {
            user = null;
            token = null;
        }
    }

    public static class UIManager {
        private String message = "";
        private String hint = "";

        public UIManager prefillMessage(String message) {
            this.message = message;
            return this;
        }

        public UIManager hint(String hint) {
            this.hint = hint;
            return this;
        }

        public void attachFragmentToActivity(Activity activity, int containerId) {
            ConversationFragment fragment = new ConversationFragment();
            Bundle args = new Bundle();
            args.putString("message", message);
            args.putString("hint", hint);
            fragment.setArguments(args);
            ((FragmentActivity) activity).getSupportFragmentManager().beginTransaction().replace(containerId, fragment).commit();
        }
    }

    /** The conversation screen: a field to write the message in. */
    public static class ConversationFragment extends Fragment {
        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            EditText field = new EditText(inflater.getContext());
            field.setHint(getArguments().getString("hint"));
            field.setText(getArguments().getString("message"));
            return field;
        }
    }
}
