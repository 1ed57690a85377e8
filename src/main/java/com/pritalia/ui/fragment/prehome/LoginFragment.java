/*
 * Login screen built on ConnectionFragment that, besides the inherited recognition banner, offers
 * social sign-in through Gigya and an email and password form. An email login runs three chained
 * calls, each started from the previous one's success. First, Gigya login saves the account UID
 * and site provider. Next, an account info request reads the card number numFid. Finally, the
 * Pritalia profile load stores the user on ContainerActivity, and that activity replaces this one.
 * A failure at any step stops the chain.
 */
package com.pritalia.ui.fragment.prehome;

import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.InjectView;
import butterknife.OnClick;

import com.gigya.socialize.GSResponse;
import com.gigya.socialize.GSResponseListener;
import com.pritalia.Const;
import com.pritalia.Logger;
import com.pritalia.R;
import com.pritalia.datas.bean.Utilisateur;
import com.pritalia.datas.callback.DataAndErrorCallback;
import com.pritalia.ui.activity.ContainerActivity;
import com.pritalia.ui.activity.PreHomeActivity;
import com.pritalia.ui.utils.GigyaManager;
import com.pritalia.ui.utils.StringUtils;
import com.pritalia.ui.utils.URAPIManager;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements OnEditorActionListener to route the password field's done key to emailClick.
 */
public class LoginFragment extends ConnectionFragment implements TextView.OnEditorActionListener {

    /**
     * Log tag
     */
    private static final Logger logger = Logger.getLogger(LoginFragment.class);

    /**
     * Views
     */
    @InjectView(R.id.form_register_section)
    LinearLayout msection;
    @InjectView(R.id.form_title)
    TextView mtitle;
    @InjectView(R.id.form_subtitle)
    TextView msubtitle;
    @InjectView(R.id.form_email_login_input)
    EditText memail;
    @InjectView(R.id.form_password_login_input)
    EditText mpassword;
    @InjectView(R.id.form_id_error)
    TextView merror;

    @Override
    protected void afterSetContentView() {

        // The base setup runs first, so the banner is prepared and gigyaManager is assigned before
        // any handler here can use it.
        super.afterSetContentView();

        // Vues
        View mainView = getMainLayout();
        ButterKnife.inject(this, mainView);
        // -------------------------

        msection.setVisibility(View.GONE);
        // With the register section hidden just above, the title and subtitle switch to the login
        // strings.
        mtitle.setText(R.string.prehome_form_login_title);
        msubtitle.setText(R.string.prehome_form_login_subtitle);
        // Registers this fragment as the password field's editor listener, so the keyboard action
        // on that field reaches onEditorAction.
        mpassword.setOnEditorActionListener(this);
    }

    @OnClick(R.id.form_facebook_button)
    void facebookClick() {
        // Each social button only picks a provider; the sign-in itself runs inside gigyaManager.
        gigyaManager.loginWithSocialService(GigyaManager.Provider.FACEBOOK);
    }

    @OnClick(R.id.form_twitter_button)
    void twitterClick() {
        gigyaManager.loginWithSocialService(GigyaManager.Provider.TWITTER);
    }

    @OnClick(R.id.form_google_button)
    void googleClick() {
        gigyaManager.loginWithSocialService(GigyaManager.Provider.GOOGLE);
    }

    @OnClick(R.id.form_login_button)
    void emailClick() {

        // -------------------------------------------------
        // Récupère et verifie les donnees
        // -------------------------------------------------

        String email = memail.getText().toString();
        String password = mpassword.getText().toString();

        // The form passes when the email passes the format check and the password is non-empty.
        // Otherwise merror is shown with no request, the same view used when a login is rejected.
        if (!StringUtils.isEmailInvalid(email) && !StringUtils.isEmpty(password)) {

            // -------------------------------------------------
            // Desactive les erreurs et affiche le loading
            // -------------------------------------------------

            merror.setVisibility(View.GONE);
            showProgress();

            // -------------------------------------------------
            // Démarre la connexion Gigya par email.
            // Si tout ok, il enregistre sa préférence de
            // connexion et récupère les infos du compte pour
            // obtenir le numero de carte
            // -------------------------------------------------

            gigyaManager.loginWithEmail(email, password, new GSResponseListener() {
                @Override
                public void onGSResponse(String methodName, GSResponse response, Object context) {

                    // -------------------------------------------------
                    // Si error, cache le loading et affiche le message a
                    // l'utilisateur.
                    // -------------------------------------------------

                    int errorCode = response.getErrorCode();
                    // Any non-zero code is a failure: error code 403042 shows the inline merror
                    // text, and every other code goes to showWebServiceError.
                    if (errorCode != 0) {
                        logger.e("Requête échouée : email login" + response);
                        hideProgress();
                        if (errorCode == 403042)
                            merror.setVisibility(View.VISIBLE);
                        else
                            showWebServiceError(errorCode, null);
                    }

                    // -------------------------------------------------
                    // Sinon, recup les infos utilisateurs
                    // -------------------------------------------------

                    else {

                        // Enregistre l'identifiant et le fournisseur de connexion
                        String uid = null;

                        // The UID and the site provider name are saved as the connection
                        // preference. If the JSON cannot be parsed, the stack trace is printed and
                        // the flow still continues to getAccountInfo without saving.
                        try {
                            JSONObject jsonData = new JSONObject(response.getData().toJsonString());
                            uid = jsonData.optString("UID");
                            String provider = GigyaManager.Provider.SITE.getName();
                            gigyaManager.setPreferences(uid, provider);

                        } catch (JSONException e) {
                            e.printStackTrace();
                        }

                        gigyaManager.getAccountInfo(new GSResponseListener() {
                            @Override
                            public void onGSResponse(String methodName, GSResponse response, Object context) {

                                // -------------------------------------------------
                                // Si error, cache le loading
                                // -------------------------------------------------

                                if (response.getErrorCode() != 0) {
                                    // A failed account info request only hides the progress
                                    // indicator; no message is shown.
                                    logger.e("Requête échouée : getAccountInfo, " + response);
                                    hideProgress();
                                }

                                // -------------------------------------------------
                                // Sinon
                                // -------------------------------------------------

                                else {
                                    JSONObject data;
                                    try {
                                        data = new JSONObject(response.getData().toJsonString());
                                        // The card number may sit under a nested data object or at
                                        // the top level: {"data":{"numFid":"123"}} and
                                        // {"numFid":"123"} both yield 123.
                                        if (data.has("data"))
                                            data = data.getJSONObject("data");
                                        // Without numFid no profile is requested, so progress ends
                                        // and the inline error is shown.
                                        if (data.has("numFid")) {
                                            final String numFid = data.getString("numFid");
                                            // On charge les données Pritalia et on ferme
                                            final URAPIManager urapiManager = new URAPIManager(getActivity(), numFid,
                                                    gigyaManager.getSessionToken(), gigyaManager.getSessionSecret());
                                            // The profile request uses the card number together
                                            // with the current Gigya session token and secret.
                                            urapiManager.loadUser(new DataAndErrorCallback<Utilisateur>() {
                                                @Override
                                                public void dataLoadingFailed(boolean isInternetConnected, String checkType) {
                                                    logger.e("GetProfile error : " + checkType);
                                                    // Failure handling is delegated to the manager's
                                                    // errorBehavior, keyed by the get-profile constant.
                                                    urapiManager.errorBehavior(Const.UR_WEBSERVICE_ERROR_GET_PROFILE);
                                                }

                                                @Override
                                                public void dataLoaded(Utilisateur res) {
                                                    // The loaded user is set on ContainerActivity
                                                    // through a class-level call before that activity is
                                                    // started.
                                                    ContainerActivity.setUser(res);
                                                    hideProgress();
                                                    Intent intent = new Intent(getActivity(), ContainerActivity.class);
                                                    // The data URI of the intent that opened this
                                                    // activity is passed on to ContainerActivity, and
                                                    // finishing this activity removes the login screen
                                                    // from the back stack.
                                                    intent.setData(getActivity().getIntent().getData());
                                                    startActivity(intent);
                                                    getActivity().finish();
                                                }
                                            });
                                        } else {
                                            hideProgress();
                                            merror.setVisibility(View.VISIBLE);
                                        }
                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                        // A malformed account info response only prints the stack
                                        // trace and hides progress.
                                        hideProgress();
                                    }
                                }
                            }

                        });
                    }
                }
            });
        }

        // Si le formulaire n'est pas valide
        else {
            merror.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Pushes the reset screen through PreHomeActivity with the same two true flags used by the
     * recognition flow.
     */
    @OnClick(R.id.form_password_forgotten)
    void forgotClick() {
        ((PreHomeActivity) getActivity()).changeMainFragment(new ForgottenPasswordFragment(), true, true);
    }

    @OnClick(R.id.prehome_back_button)
    void backClick() {
        getActivity().onBackPressed();
    }

    /**
     * OnEditorActionListener
     */
    @Override
    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        // Only IME_ACTION_DONE submits the form. Returning false in every case leaves the event
        // unconsumed, so the keyboard's default handling for that action still runs.
        switch (actionId) {
            case EditorInfo.IME_ACTION_DONE:
                logger.d("Click sur ok");
                emailClick();
                break;
        }
        return false;
    }
}
