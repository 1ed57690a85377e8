// Stand-in for the Gigya Android SDK's com.gigya.socialize.android.GSAPI (not on Maven Central).
// It does the account service's work itself, with no network: it keeps for the run the accounts
// registered through it, logs in with their login id and password (or with a social provider,
// one identity per provider), holds the session of the last login until logout, and answers each
// request on the main thread with Gigya's error codes (403042 for a wrong login id or password).
package com.gigya.socialize.android;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.gigya.socialize.GSObject;
import com.gigya.socialize.GSResponse;
import com.gigya.socialize.GSResponseListener;
import com.gigya.socialize.android.event.GSSocializeEventListener;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

public class GSAPI {

    public enum LoginBehavior {
        WEBVIEW_DIALOG, SSO
    }

    public static int OPTION_REQUEST_TIMEOUT_MS = 30000;
    public static boolean OPTION_CHECK_CONNECTIVITY = false;

    static final int OK = 0;
    static final int MISSING_PARAMETER = 400002;
    static final int IDENTIFIER_EXISTS = 400003;
    static final int INVALID_PARAMETER = 400006;
    static final int UNAUTHORIZED_USER = 403005;
    static final int INVALID_LOGIN = 403042;
    static final int LOGIN_IDENTIFIER_EXISTS = 403043;
    static final int LOGIN_ID_DOES_NOT_EXIST = 403047;
    static final int NOT_SUPPORTED = 400096;

    private static GSAPI instance;

    private final List<Account> accounts = new ArrayList<>();
    private final Set<String> regTokens = new HashSet<>();
    private final Map<String, Integer> reactions = new HashMap<>();
    private final Handler handler = new Handler(Looper.getMainLooper());
    private Account current;
    private GSSession session;
    private GSSocializeEventListener eventListener;

    public static synchronized GSAPI getInstance() {
        if (instance == null)
            instance = new GSAPI();
        return instance;
    }

    /**
     * Empty here: the API key and domain are ignored, whereas the SDK keeps them to address the
     * service.
     */
    public void initialize(Context context, String apiKey, String apiDomain) {
    }

    /**
     * Empty here, so the behavior chosen has no effect and no dialog or single sign-on flow is
     * ever shown.
     */
    public void setLoginBehavior(LoginBehavior behavior) {
    }

    public void setSocializeEventListener(GSSocializeEventListener listener) {
        eventListener = listener;
    }

    public synchronized GSSession getSession() {
        return session;
    }

    synchronized boolean isOpen(GSSession s) {
        return s == session;
    }

    /**
     * Answered from the accounts held in memory, with useHTTPS ignored; the response is still
     * posted to the main looper, so the listener is never called before this method returns.
     */
    public void sendRequest(final String method, GSObject params, boolean useHTTPS, final GSResponseListener listener, final Object userContext) {
        final JSONObject p = params == null ? new JSONObject() : params.toJson();
        final GSResponse response;
        synchronized (this) {
            response = answer(method, p);
        }
        post(method, response, listener, userContext);
    }

    /** Social login: the identity of the device's user at that provider, made on its first login. */
    public void login(GSObject params, GSResponseListener listener, Object userContext) throws Exception {
        // No provider page opens: the first login with a provider makes a new account for it, and
        // later ones log into that same account.
        String provider = params == null ? "" : params.toJson().optString("provider");
        GSResponse response;
        synchronized (this) {
            if (provider.isEmpty()) {
                response = error("login", MISSING_PARAMETER, "provider");
            } else {
                Account account = byProvider(provider);
                if (account == null) {
                    account = new Account();
                    account.providers.add(provider);
                    accounts.add(account);
                }
                response = open("login", account, provider, userContext);
            }
        }
        post("login", response, listener, userContext);
    }

    /**
     * Adds the provider to the logged-in account at once, without the provider's page the SDK
     * would show; a provider already held by another account gets 403043.
     */
    public void addConnection(GSObject params, GSResponseListener listener, final Object userContext) throws Exception {
        final String provider = params == null ? "" : params.toJson().optString("provider");
        GSResponse response;
        boolean added = false;
        synchronized (this) {
            if (current == null) {
                response = error("addConnection", UNAUTHORIZED_USER, "Unauthorized user");
            } else if (provider.isEmpty()) {
                response = error("addConnection", MISSING_PARAMETER, "provider");
            } else {
                Account other = byProvider(provider);
                if (other != null && other != current) {
                    response = error("addConnection", LOGIN_IDENTIFIER_EXISTS, "Login identifier exists");
                } else {
                    added = current.providers.add(provider);
                    response = ok("addConnection", current.user(provider));
                }
            }
        }
        if (added && eventListener != null) {
            final GSObject user = response.getData();
            handler.post(new Runnable() {
                @Override
                public void run() {
                    eventListener.onConnectionAdded(provider, user, userContext);
                }
            });
        }
        post("addConnection", response, listener, userContext);
    }

    public void logout() {
        synchronized (this) {
            if (session == null)
                return;
            session = null;
            current = null;
        }
        if (eventListener != null)
            eventListener.onLogout(null);
    }

    private GSResponse answer(String method, JSONObject p) {
        switch (method) {
            case "accounts.isAvailableLoginID": {
                String loginID = p.optString("loginID");
                if (loginID.isEmpty())
                    return error(method, MISSING_PARAMETER, "loginID");
                return ok(method, fields("isAvailable", byEmail(loginID) == null));
            }
            case "accounts.initRegistration": {
                String regToken = UUID.randomUUID().toString().replace("-", "");
                regTokens.add(regToken);
                return ok(method, fields("regToken", regToken));
            }
            case "accounts.register": {
                String email = p.optString("email");
                String password = p.optString("password");
                if (!regTokens.contains(p.optString("regToken")))
                    return error(method, INVALID_PARAMETER, "regToken");
                if (email.isEmpty() || password.isEmpty())
                    return error(method, MISSING_PARAMETER, email.isEmpty() ? "email" : "password");
                if (byEmail(email) != null)
                    return error(method, IDENTIFIER_EXISTS, "Unique identifier exists");
                regTokens.remove(p.optString("regToken"));
                Account account = new Account();
                account.providers.add("site");
                account.password = password;
                merge(account.profile, p.optJSONObject("profile"));
                put(account.profile, "email", email);
                accounts.add(account);
                if (!p.optBoolean("finalizeRegistration"))
                    return ok(method, fields("UID", account.uid));
                return open(method, account, "site", null);
            }
            case "accounts.login": {
                Account account = byEmail(p.optString("loginID"));
                if (account == null || account.password == null || !account.password.equals(p.optString("password")))
                    return error(method, INVALID_LOGIN, "Invalid LoginID");
                return open(method, account, "site", null);
            }
            case "accounts.resetPassword": {
                if (byEmail(p.optString("loginID")) == null)
                    return error(method, LOGIN_ID_DOES_NOT_EXIST, "Login ID does not exist");
                return ok(method, new JSONObject());
            }
            case "accounts.logout": {
                if (current == null)
                    return error(method, UNAUTHORIZED_USER, "Unauthorized user");
                return ok(method, fields("UID", current.uid));
            }
            case "accounts.getAccountInfo": {
                if (current == null)
                    return error(method, UNAUTHORIZED_USER, "Unauthorized user");
                return ok(method, current.accountInfo());
            }
            case "accounts.setAccountInfo": {
                if (current == null)
                    return error(method, UNAUTHORIZED_USER, "Unauthorized user");
                if (p.has("newPassword")) {
                    if (current.password == null || !current.password.equals(p.optString("password")))
                        return error(method, INVALID_LOGIN, "Invalid LoginID");
                    if (p.optString("newPassword").isEmpty())
                        return error(method, INVALID_PARAMETER, "newPassword");
                    current.password = p.optString("newPassword");
                }
                if (p.has("data")) {
                    Object data = p.opt("data");
                    try {
                        merge(current.data, data instanceof JSONObject ? (JSONObject) data : new JSONObject(String.valueOf(data)));
                    } catch (JSONException e) {
                        return error(method, INVALID_PARAMETER, "data");
                    }
                }
                merge(current.profile, p.optJSONObject("profile"));
                return ok(method, new JSONObject());
            }
            case "socialize.getUserInfo": {
                if (current == null)
                    return error(method, UNAUTHORIZED_USER, "Unauthorized user");
                return ok(method, current.user(null));
            }
            case "socialize.incrementReactionsCount": {
                if (current == null)
                    return error(method, UNAUTHORIZED_USER, "Unauthorized user");
                String barID = p.optString("barID");
                Integer count = reactions.get(barID);
                int newCount = Math.max(0, (count == null ? 0 : count) + p.optInt("count", 1));
                reactions.put(barID, newCount);
                return ok(method, fields("newCount", newCount));
            }
            // Every method not handled above answers 400096, though the service itself offers many
            // more.
            default:
                return error(method, NOT_SUPPORTED, "Method not supported");
        }
    }

    /** Opens a session for the account and answers with the account, as a login does. */
    private GSResponse open(String method, final Account account, final String provider, final Object userContext) {
        current = account;
        session = new GSSession(UUID.randomUUID().toString().replace("-", ""), UUID.randomUUID().toString().replace("-", ""));
        JSONObject data = account.user(provider);
        JSONObject sessionInfo = new JSONObject();
        put(sessionInfo, "sessionToken", session.getToken());
        put(sessionInfo, "sessionSecret", session.getSecret());
        put(data, "sessionInfo", sessionInfo);
        put(data, "data", account.data);
        if (eventListener != null) {
            final GSObject user = GSObject.of(account.user(provider));
            handler.post(new Runnable() {
                @Override
                public void run() {
                    eventListener.onLogin(provider, user, userContext);
                }
            });
        }
        return ok(method, data);
    }

    private void post(final String method, final GSResponse response, final GSResponseListener listener, final Object userContext) {
        if (listener == null)
            return;
        handler.post(new Runnable() {
            @Override
            public void run() {
                listener.onGSResponse(method, response, userContext);
            }
        });
    }

    private Account byEmail(String email) {
        for (Account account : accounts) {
            if (account.password != null && email != null && email.trim().equalsIgnoreCase(account.profile.optString("email").trim()))
                return account;
        }
        return null;
    }

    private Account byProvider(String provider) {
        for (Account account : accounts) {
            if (account.providers.contains(provider))
                return account;
        }
        return null;
    }

    private static GSResponse ok(String method, JSONObject data) {
        return new GSResponse(method, OK, null, GSObject.of(data));
    }

    private static GSResponse error(String method, int code, String message) {
        return new GSResponse(method, code, message, null);
    }

    private static JSONObject fields(String key, Object value) {
        JSONObject o = new JSONObject();
        put(o, key, value);
        return o;
    }

    private static void put(JSONObject o, String key, Object value) {
        try {
            o.put(key, value);
        } catch (JSONException e) {
            throw new IllegalArgumentException(e);
        }
    }

    private static void merge(JSONObject into, JSONObject from) {
        if (from == null)
            return;
        for (Iterator<String> it = from.keys(); it.hasNext(); ) {
            String key = it.next();
            put(into, key, from.opt(key));
        }
    }

    /** One account of the service. */
    private static class Account {
        final String uid = UUID.randomUUID().toString().replace("-", "");
        final JSONObject profile = new JSONObject();
        final JSONObject data = new JSONObject();
        final Set<String> providers = new LinkedHashSet<>();
        String password;

        /** The user object: UID, the profile's fields and the connected providers. */
        JSONObject user(String loginProvider) {
            JSONObject user = new JSONObject();
            merge(user, profile);
            put(user, "UID", uid);
            put(user, "providers", join(providers));
            if (loginProvider != null)
                put(user, "loginProvider", loginProvider);
            return user;
        }

        JSONObject accountInfo() {
            JSONObject info = new JSONObject();
            put(info, "UID", uid);
            put(info, "profile", profile);
            put(info, "data", data);
            put(info, "loginProvider", providers.isEmpty() ? "site" : providers.iterator().next());
            return info;
        }

        private static String join(Set<String> values) {
            StringBuilder s = new StringBuilder();
            for (String v : values) {
                if (s.length() > 0)
                    s.append(',');
                s.append(v);
            }
            return s.toString();
        }
    }
}
