/*
 * Drives a loyalty-card form with two paths: look up an existing card by its number, or subscribe
 * with personal details that can be prefilled from a Facebook or Google+ profile.
 * afterSetContentView binds the views and wires every listener. The validate handler marks bad
 * fields through addImageError and removeImageError, which share the hasFormErrors flag. It then
 * posts a JSON body through Datas and, on success, stores the card data with saveFidInfos and
 * shows a confirmation overlay. Social prefill runs through session and connection callbacks, but
 * fields are only filled while the matching click flag is set.
 */
package com.pritalia.ui.fragment.fidelite;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.IntentSender;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.text.Html;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.Spinner;
import android.widget.TextView;

import com.facebook.Request;
import com.facebook.Response;
import com.facebook.Session;
import com.facebook.SessionState;
import com.facebook.UiLifecycleHelper;
import com.facebook.model.GraphUser;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.plus.Plus;
import com.google.android.gms.plus.model.people.Person;
import com.pritalia.Logger;
import com.pritalia.R;
import com.pritalia.Utils;
import com.pritalia.datas.Datas;
import com.pritalia.datas.bean.FidCardInfoResponse;
import com.pritalia.datas.bean.FidCompanyListResponse;
import com.pritalia.datas.bean.Utilisateur;
import com.pritalia.datas.callback.DataAndErrorCallback;
import com.pritalia.ui.activity.ContainerActivity;
import com.pritalia.ui.fragment.common.URContainerFragment;
import com.pritalia.ui.fragment.webview.WebViewFragment;
import com.pritalia.ui.utils.EAN13CodeBuilder;
import com.pritalia.ui.utils.ScreenUtils;
import com.pritalia.ui.utils.StringUtils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Registers itself as the Google API connection and failure listener, so onConnected and
 * onConnectionFailed below receive the outcome of the connect calls made in onStart,
 * onActivityResult and the Google+ button handler.
 */
public class FidFormFragment extends URContainerFragment implements GoogleApiClient.ConnectionCallbacks,
        GoogleApiClient.OnConnectionFailedListener {
    private static final Logger logger = Logger.getLogger(FidFormFragment.class);

    /**
     * Format shown in the birth date field and used by every parse of it; for example the 25th of
     * December 1990 reads "25/12/1990".
     */
    private static final String DATE_FORMAT = "dd/MM/yyyy";
    /**
     * Format of the Facebook birthday property; updateFBUserInfo turns "12/25/1990" into
     * "25/12/1990" for the form.
     */
    private static final String DATE_FORMAT_FB = "MM/dd/yyyy";
    /**
     * Format de date attendu par le web service
     */
    private static final String DATE_FORMAT_WS = "yyyy-MM-dd";
    /**
     * Format de date de naissance renvoyé par Google+
     */
    private static final String DATE_FORMAT_GP = "yyyy-MM-dd";

    /**
     * Tag put on each error icon, so removeImageError can find the icon again in the field's
     * parent with findViewWithTag.
     */
    private static final String TAG_ERROR = "error";

    /**
     * Built in onCreate with the Plus API and login scope, and disconnected in onStop. It is
     * connected in onStart, again after a successful resolution, and again when a resolution
     * cannot be started.
     */
    private GoogleApiClient mGoogleApiClient;
    /**
     * Request code pour la résolution des erreurs
     */
    private static final int GPLUS_REQUEST_CODE_RESOLVE_ERR = 9000;
    /**
     * Request code à passer à startResolutionForResult() pour lancer une activité de login
     */
    private static final int GPLUS_REQUEST_CODE_SIGN_IN = 1;
    /**
     * Request code traité dans onActivityResult() pour Google play services
     */
    private static final int GPLUS_REQUEST_CODE_GET_GOOGLE_PLAY_SERVICES = 2;

    /**
     * Passes the fragment's lifecycle calls and activity results to the Facebook SDK. It is
     * created with callBack, so Facebook session state changes reach FBSessionCallback.
     */
    private UiLifecycleHelper uiHelper;
    private FBSessionCallback callBack;
    /**
     * One dialog is reused as the busy indicator by the subscription, the card lookup and the
     * Google+ button. It is only created in afterSetContentView.
     */
    private ProgressDialog progressDialog;
    private ScrollView scrollView;
    private EditText fieldCardNumber;
    private EditText fieldLastName;
    private EditText fieldFirstName;
    private EditText fieldEmail;
    private TextView fieldBirthDate;
    private EditText fieldPhone;
    private EditText fieldCityCode;
    private RadioButton fieldMale;
    private RadioButton fieldFemale;
    private CheckBox fieldVip;
    private CheckBox fieldOptinEmail;
    private CheckBox fieldOptinSMS;
    private CheckBox fieldCGU;
    private Button btnFBConnect;
    private Button btnGPlusConnect;
    private Button btnInfoNumeroFid;
    private Button btnInfoLogin;
    private Button btnInfoRegistration;
    private Button btnValidateCard;
    private Button btnDisplayOffers;
    private Button btnValidate;
    private TextView fielderrorMessage;
    private LinearLayout blocCGU;
    private RelativeLayout confirmationView;
    private RelativeLayout informationView;
    private EditText fieldRegistrationNumber;
    private EditText fieldCompany;
    private TextView labelCGU;

    private Spinner spinnerCompany;

    private GraphUser fbUser = null;
    private Person gPlusUser;

    /**
     * Cleared at the start of each validation and set by every addImageError call, so once all
     * checks have run it tells whether any field failed.
     */
    private boolean hasFormErrors = false;
    /**
     * Fields that must not be empty when validating, filled in afterSetContentView. The email
     * entry is also checked for format, and each field gets a focus listener that clears its error
     * icon.
     */
    private List<EditText> fieldsMandatory = new ArrayList<EditText>();

    /**
     * When true, the offers button is hidden and the flag is passed on to each FidCardFragment
     * this form opens.
     */
    private boolean noOffers = false;

    // Controle que les demandes de permissions FB viennent du bouton de formulaire,
    // et pas du bouton de login du menu
    private boolean hasClickedOnFBConnect;
    /**
     * Set by the Google+ button and cleared by updateGoogleUserInfo. While it is false,
     * onConnected stores the person without touching the form, and onConnectionFailed starts no
     * resolution.
     */
    private boolean hasClickedOnGplusConnect;

    /**
     * Last failure reported by onConnectionFailed, kept so that a later Google+ button click can
     * start its resolution. It stays null until a failure has been reported.
     */
    private ConnectionResult gPlusConnectionResult;

    /**
     * Last value picked in the company spinner. It is sent as companyName only when the free-text
     * company field is empty.
     */
    private String currentCompany;
    /**
     * Company names from the server, followed by the "other" label. The list is only filled in the
     * success callback of the company list request, and the spinner listener reads it by position.
     */
    private List<String> companies;

    public FidFormFragment() {
        super();
    }

    /**
     * Builds the form for a context where no offers screen should be reachable from it.
     */
    public FidFormFragment(boolean noOffers) {
        super();
        this.noOffers = noOffers;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The client is only built here; it is connected in onStart, so its callbacks can only
        // arrive once the fragment is started.
        mGoogleApiClient = new GoogleApiClient.Builder(getActivity()).addConnectionCallbacks(this)
                .addOnConnectionFailedListener(this).addApi(Plus.API).addScope(Plus.SCOPE_PLUS_LOGIN).build();

        callBack = new FBSessionCallback();
        // The helper must be created and given onCreate here, because every forwarded lifecycle
        // call below dereferences uiHelper.
        uiHelper = new UiLifecycleHelper(getActivity(), callBack);
        uiHelper.onCreate(savedInstanceState);

    }

    @Override
    public void onStart() {
        super.onStart();
        // Connect to Google Play Services
        mGoogleApiClient.connect();
    }

    @Override
    public void onStop() {
        // Pairs with the connect in onStart, so a stopped fragment receives no Google+ callbacks.
        mGoogleApiClient.disconnect();
        super.onStop();
    }

    @Override
    public void onResume() {
        super.onResume();
        uiHelper.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
        uiHelper.onPause();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        uiHelper.onDestroy();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        uiHelper.onSaveInstanceState(outState);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

        // Retour d'une résolution Google+ : on relance la connexion, sinon le résultat est transmis à Facebook
        if (requestCode == GPLUS_REQUEST_CODE_SIGN_IN || requestCode == GPLUS_REQUEST_CODE_GET_GOOGLE_PLAY_SERVICES) {
            if (resultCode == Activity.RESULT_OK) {
                // Reconnects only when no connection exists or is in progress, so a connect
                // already under way is not started twice. Any result code other than RESULT_OK
                // retries nothing.
                if (!mGoogleApiClient.isConnected() && !mGoogleApiClient.isConnecting()) {
                    mGoogleApiClient.connect();
                }
            }
        } else {
            // Every other request code goes to the SDK helper, so the Facebook login and
            // permission screens can complete the session.
            uiHelper.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    protected String getCapptainActivityName() {
        return "Loyalty login-subscribe";
    }

    /**
     * Looks up every view, builds the mandatory list and wires all listeners. The handlers and
     * helpers below use the field references set here, so none of them may run before this method.
     */
    @Override
    protected void afterSetContentView() {
        scrollView = (ScrollView) findViewById(R.id.scrollView);

        fieldCardNumber = (EditText) findViewById(R.id.fieldCardNumber);
        fieldLastName = (EditText) findViewById(R.id.fieldLastName);
        fieldFirstName = (EditText) findViewById(R.id.fieldFirstName);
        fieldEmail = (EditText) findViewById(R.id.fieldEmail);
        fieldBirthDate = (TextView) findViewById(R.id.fieldBirthDate);
        fieldPhone = (EditText) findViewById(R.id.fieldPhone);
        fieldCityCode = (EditText) findViewById(R.id.fieldCityCode);
        fieldCompany = (EditText) findViewById(R.id.fieldCompany);
        fieldRegistrationNumber = (EditText) findViewById(R.id.fieldRegistationNumber);
        fielderrorMessage = (TextView) findViewById(R.id.error_message);

        // This order is the order in which the validation loop checks and marks the fields.
        fieldsMandatory.add(fieldLastName);
        fieldsMandatory.add(fieldFirstName);
        fieldsMandatory.add(fieldEmail);
        fieldsMandatory.add(fieldCityCode);

        fieldMale = (RadioButton) findViewById(R.id.fieldMale);
        fieldFemale = (RadioButton) findViewById(R.id.fieldFemale);
        fieldVip = (CheckBox) findViewById(R.id.fieldVip);
        fieldOptinEmail = (CheckBox) findViewById(R.id.fieldOptinEmail);
        fieldOptinSMS = (CheckBox) findViewById(R.id.fieldOptinSMS);
        blocCGU = (LinearLayout) findViewById(R.id.blocCGU);
        fieldCGU = (CheckBox) findViewById(R.id.fieldCGU);
        labelCGU = (TextView) findViewById(R.id.labelCGU);

        btnInfoNumeroFid = (Button) findViewById(R.id.btnInfoNumeroFid);
        btnInfoLogin = (Button) findViewById(R.id.btnInfoLogin);
        btnInfoRegistration = (Button) findViewById(R.id.btnInfoRegistration);
        btnDisplayOffers = (Button) findViewById(R.id.btnDisplayOffers);
        btnValidate = (Button) findViewById(R.id.btnValidate);
        btnValidateCard = (Button) findViewById(R.id.btnValidateCard);
        btnFBConnect = (Button) findViewById(R.id.btnFBConnect);
        btnGPlusConnect = (Button) findViewById(R.id.btnGplusConnect);

        ((TextView) findViewById(R.id.labelOptinEmail)).setText(getString(R.string.loyalty_form_receivepromotions_byemail,
                getString(R.string.centre_name_de)));
        ((TextView) findViewById(R.id.labelOptinSMS)).setText(getString(R.string.loyalty_form_receivepromotions_bysms,
                getString(R.string.centre_name_de)));

        findViewById(R.id.fieldBirthDate).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The old error icon is cleared before the picker opens, so it does not stay while
                // a new date is chosen.
                removeImageError(fieldBirthDate);
                showDatePickerDialog();
            }
        });

        fieldMale.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The pair is toggled by hand: each click sets the other button to the opposite of
                // the clicked one, so checking Male unchecks Female.
                fieldFemale.setChecked(!((RadioButton) view).isChecked());
                removeImageError(fieldMale);
            }
        });

        fieldFemale.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                fieldMale.setChecked(!((RadioButton) view).isChecked());
                removeImageError(fieldFemale);
            }
        });

        // The registration number block is only made visible when this flag is true; otherwise it
        // keeps its layout visibility.
        if (getResources().getBoolean(R.bool.fid_xebia_registration_number)) {
            findViewById(R.id.blocRegistration).setVisibility(View.VISIBLE);
        }

        // With the VIP option on, ticking the box shows the company block and unticking hides it.
        // With the option off, the whole VIP block is hidden.
        if (getResources().getBoolean(R.bool.fid_xebia_vip)) {
            fieldVip.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    findViewById(R.id.bloc_company).setVisibility(((CheckBox) view).isChecked() ? View.VISIBLE : View.GONE);
                }
            });
        } else {
            findViewById(R.id.blocVip).setVisibility(View.GONE);
        }

        //label et lien pour les CGU. 3 possibilités :
        // 1. String fid_xebia_cgu défini => cgu FID
        // 2. String conf_centre_siteweburl défini => cgu génériques sur le site web du centre
        // 3. Sinon le bloc CGU est masqué
        if (StringUtils.isNotEmpty(getString(R.string.fid_xebia_cgu))) {
            labelCGU.setText(Html.fromHtml(getString(R.string.loyalty_form_eula, getString(R.string.fid_xebia_cgu))));
            labelCGU.setOnClickListener(
                    new View.OnClickListener() {
                        public void onClick(View v) {
                            WebViewFragment goTo = new WebViewFragment(getString(R.string.menu_loyaltyCard), getString(R.string.fid_xebia_cgu));
                            ((ContainerActivity) getActivity()).changeMainFragment(goTo, true, true);
                        }
                    }
            );
        } else {
            if (StringUtils.isNotEmpty(getString(R.string.conf_centre_siteweburl))) {
                // The generic terms page is the site base URL with a fixed path appended.
                final String url = getString(R.string.conf_centre_siteweburl) + "/W/do/centre/cgu-fid";
                labelCGU.setText(Html.fromHtml(getString(R.string.loyalty_form_eula, url)));
                labelCGU.setOnClickListener(
                        new View.OnClickListener() {
                            public void onClick(View v) {
                                WebViewFragment goTo = new WebViewFragment(getString(R.string.menu_loyaltyCard), url);
                                ((ContainerActivity) getActivity()).changeMainFragment(goTo, true, true);
                            }
                        }
                );
            } else {
                blocCGU.setVisibility(View.GONE);
            }
        }

        // Each mandatory field loses its error icon on any focus change, whether it gains or loses
        // focus.
        for (final EditText editText : fieldsMandatory) {

            editText.setOnFocusChangeListener(new View.OnFocusChangeListener() {
                @Override
                public void onFocusChange(View view, boolean b) {
                    removeImageError(editText);
                }
            });
        }

        btnInfoNumeroFid.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The second argument centres the text. Only this card number help is
                // left-aligned.
                showInformationView(getString(R.string.loyalty_informations_loyaltynumber_content, getString(R.string.pritalia_app_name)), false);
            }
        });

        btnInfoLogin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showInformationView(getString(R.string.loyalty_informations_socialconnect_content, getString(R.string.pritalia_app_name)), true);
            }
        });

        btnInfoRegistration.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showInformationView(getString(R.string.loyalty_informations_registrationnumber_content, getString(R.string.centre_name_de)), true);
            }
        });

        // The Done key on the card number keyboard runs the same lookup as the validate-card
        // button. Returning false for other actions leaves them to the default handling.
        fieldCardNumber.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                boolean handled = false;
                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    validateConsultation();
                    handled = true;
                }
                return handled;
            }
        });

        btnFBConnect.setText(Html.fromHtml(getString(R.string.fid_main_button_connect_fb)));
        btnFBConnect.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                Utils.logEvent(getActivity(), "Loyalty / click / facebook connect");

                // Marks the request as coming from this form, so that updateFBUserInfo fills the
                // fields once the profile arrives.
                hasClickedOnFBConnect = true;

                Session session = Session.getActiveSession();
                // A session that is neither opened nor closed has not been opened yet, so a read
                // login is started for the three permissions, with callBack receiving the outcome.
                if (!session.isOpened() && !session.isClosed()) {
                    session.openForRead(new Session.OpenRequest(
                            FidFormFragment.this.getActivity())
                            .setPermissions(Arrays.asList("basic_info", "email", "user_birthday")).setCallback(callBack));
                } else {
                    // si la session est toujours active on vérifie que l'on a bien les permissions email et anniversaire
                    if (!session.getPermissions().contains("email") || !session.getPermissions().contains("user_birthday")) {
                        // If email or birthday permission is missing, the same permission set is
                        // requested again. The updated session then reaches callBack through
                        // uiHelper.
                        session.requestNewReadPermissions(new Session.NewPermissionsRequest(
                                FidFormFragment.this.getActivity(),
                                Arrays.asList("basic_info", "email", "user_birthday")));
                    } else {
                        // With all permissions already granted, the session is reopened, so
                        // callBack fires again and the profile is fetched once more.
                        Session.openActiveSession(FidFormFragment.this.getActivity(), FidFormFragment.this, true, callBack);
                    }
                }
            }
        });

        progressDialog = new ProgressDialog(getActivity());
        progressDialog.setMessage(getText(R.string.loading_status));

        btnGPlusConnect.setText(Html.fromHtml(getString(R.string.fid_main_button_connect_gplus)));
        btnGPlusConnect.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                Utils.logEvent(getActivity(), "Loyalty / click / google connect");

                // Must be set before any connect or resolution below, so that onConnected or
                // onConnectionFailed act on this click.
                hasClickedOnGplusConnect = true;

                // A person stored by an earlier automatic connection fills the form straight away,
                // with no new sign-in.
                if (gPlusUser != null) {
                    // already connected
                    updateGoogleUserInfo(gPlusUser);
                } else {
                    // Connection failed, should be handled
                    int isGooglePlayServicesAvailable = GooglePlayServicesUtil
                            .isGooglePlayServicesAvailable(getActivity());

                    // When Google Play services are not available, only the busy dialog is shown.
                    if (isGooglePlayServicesAvailable != ConnectionResult.SUCCESS) {
                        progressDialog.show();
                    } else {
                        // Resolving the stored failure opens the sign-in screen. If that result is
                        // missing or the call throws, the client reconnects instead; because the
                        // click flag is now set, the next failure starts its resolution in
                        // onConnectionFailed.
                        try {
                            gPlusConnectionResult.startResolutionForResult(getActivity(),
                                    GPLUS_REQUEST_CODE_SIGN_IN);

                        } catch (Exception e) {
                            mGoogleApiClient.connect();
                        }
                    }
                }
            }
        });

        // noOffers decides whether the offers shortcut exists at all.
        if (noOffers) {
            btnDisplayOffers.setVisibility(View.GONE);
        } else {
            btnDisplayOffers.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    ((ContainerActivity) getActivity()).changeMainFragment(new FidMainFragment(), false, false);
                }
            });
        }

        btnValidateCard.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                validateConsultation();
            }
        });

        btnValidate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Clearing the flag and the message first means each press reports only the errors
                // found in this pass.
                hasFormErrors = false;
                fielderrorMessage.setText("");
                fielderrorMessage.setVisibility(View.GONE);

                // verifie que les champs obligatoires ont été remplis
                for (EditText editText : fieldsMandatory) {
                    // Null or empty text marks the field. A non-empty email is then checked for
                    // format, and every field that passes has its icon removed.
                    if (editText.getText() == null || StringUtils.isEmpty(editText.getText().toString())) {
                        addImageError(editText);
                    } else {
                        if (editText.getId() == fieldEmail.getId() && StringUtils.isEmailInvalid(editText.getText().toString())) {
                            addImageError(editText);
                        } else {
                            removeImageError(editText);
                        }
                    }
                }

                // verifie que la date de naissance a été renseignée et remplie
                if (fieldBirthDate.getText() == null || StringUtils.isEmpty(fieldBirthDate.getText().toString())) {
                    addImageError(fieldBirthDate);
                } else {
                    try {
                        // Parses with the display format; text that fails to parse is caught below
                        // and marked as an error. SimpleDateFormat is lenient by default, so
                        // "31/02/1990" parses as 3 March 1990 instead of failing.
                        SimpleDateFormat sdf = new SimpleDateFormat(DATE_FORMAT);
                        Date now = new Date();
                        Date birthDate = sdf.parse(fieldBirthDate.getText().toString());
                        // la date de naissance ne doit pas être dans le futur
                        if (birthDate.after(now)) {
                            addImageError(fieldBirthDate);
                        } else {
                            removeImageError(fieldBirthDate);
                        }
                    } catch (Exception e) {
                        // String mal formatée
                        addImageError(fieldBirthDate);
                    }
                }

                // verifie que le genre a été renseigné
                if (!fieldMale.isChecked() && !fieldFemale.isChecked()) {
                    addImageError(fieldFemale); // un genre est obligatoirement F ou M, on ajoute l'erreur que sur le F
                } else {
                    removeImageError(fieldFemale);
                }

                // verifie que les CGU ont été cochées
                if (blocCGU.getVisibility() != View.GONE && !fieldCGU.isChecked()) {
                    // The terms box is only required while its block is shown. When no terms link
                    // is configured, the block is gone and this branch clears the icon.
                    addImageError(fieldCGU);
                } else {
                    removeImageError(fieldCGU);
                }

                if (hasFormErrors) {
                    addErrorMessage(R.string.fid_main_error_field_invalid);
                } else {

                    // Converts the already checked date for the web service, so "25/12/1990"
                    // becomes "1990-12-25". A parse failure leaves birthDate empty.
                    SimpleDateFormat sdf = new SimpleDateFormat(DATE_FORMAT);
                    SimpleDateFormat sdfWS = new SimpleDateFormat(DATE_FORMAT_WS);
                    String dateFormatWS = "";
                    try {
                        dateFormatWS = sdfWS.format(sdf.parse(fieldBirthDate.getText().toString()));
                    } catch (ParseException e) {
                        logger.e("Erreur lors de la transformation de la date de naissance", e);
                    }

                    JSONObject jsonObject = new JSONObject();
                    try {
                        jsonObject.put("lastName", fieldLastName.getText());
                        jsonObject.put("firstName", fieldFirstName.getText());
                        jsonObject.put("email", fieldEmail.getText());
                        jsonObject.put("birthDate", dateFormatWS);
                        // Gender is sent as "F" when Female is checked and as "M" in every other
                        // case.
                        jsonObject.put("gender", fieldFemale.isChecked() ? "F" : "M");
                        if (StringUtils.isNotEmpty(fieldPhone.getText().toString())) {
                            jsonObject.put("phone", fieldPhone.getText());
                        }
                        jsonObject.put("cityCode", fieldCityCode.getText());
                        // The options are sent as the strings "true" and "false", not as JSON
                        // booleans.
                        jsonObject.put("isVIP", fieldVip.isChecked() ? "true" : "false");
                        jsonObject.put("optinEmail", fieldOptinEmail.isChecked() ? "true" : "false");
                        jsonObject.put("optinSMS", fieldOptinSMS.isChecked() ? "true" : "false");
                        // Company data is only sent for VIP, and typed text wins over the spinner
                        // pick. If "other" is picked and nothing is typed, currentCompany holds
                        // the "other" label itself, and that label is sent.
                        if (fieldVip.isChecked()) {
                            if (StringUtils.isNotEmpty(fieldCompany.getText().toString())) {
                                jsonObject.put("companyName", fieldCompany.getText());
                            } else if (StringUtils.isNotEmpty(currentCompany)) {
                                jsonObject.put("companyName", currentCompany);
                            }
                        }
                        if (StringUtils.isNotEmpty(fieldRegistrationNumber.getText().toString())) {
                            jsonObject.put("registrationNumber", fieldRegistrationNumber.getText());
                        }
                        // The centre id is sent only when the resource is non-empty. On success
                        // the same resource becomes the prefix of the card number.
                        String centerId = getString(R.string.fid_xebia_centre_id);
                        if (StringUtils.isNotEmpty(centerId)) {
                            jsonObject.put("centerID", centerId);
                        }
                        // The profiles of connected social accounts are added as JSON strings next
                        // to the form values.
                        if (fbUser != null) {
                            jsonObject.put("facebookData", fbUser.getInnerJSONObject().toString());
                        }
                        if (gPlusUser != null) {
                            String json = getJsonFromGplusPerson(gPlusUser);
                            if (StringUtils.isNotEmpty(json)) {
                                jsonObject.put("googleData", getJsonFromGplusPerson(gPlusUser));
                            }
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                    // The button stays disabled until a callback enables it again, so a second
                    // press cannot send another subscription while one is pending.
                    progressDialog.show();
                    btnValidate.setEnabled(false);

                    Utils.logEvent(getActivity(), "Loyalty / click / validate subscription", "Name",
                            fieldLastName.getText().toString(), "Firstname", fieldFirstName.getText().toString(),
                            "Email", fieldEmail.getText().toString());

                    Datas.getInstance().submitFidSubscription(getActivity(), jsonObject.toString(),
                            new DataAndErrorCallback<Utilisateur>() {
                                @Override
                                public void dataLoaded(Utilisateur data) {
                                    // The response can arrive after the fragment has left its
                                    // activity, so isAdded guards every access to views and
                                    // resources below.
                                    if (isAdded()) {
                                        progressDialog.dismiss();
                                        btnValidate.setEnabled(true);

                                        // There are three outcomes: no data is reported as a
                                        // server error, a non-empty error text from the server is
                                        // shown as it is, and anything else is a success.
                                        if (data == null) {
                                            addErrorMessage(R.string.loyalty_error_server);
                                        } else if (StringUtils.isNotEmpty(data.getError())) {
                                            addErrorMessage(data.getError());
                                        } else {
                                            logger.d("submitFidSubscription success (id client : " + data.getId() + ")");

                                            // Any failure while building the number leaves it
                                            // empty. The number is then saved together with the
                                            // VIP checkbox state; the card lookup path saves
                                            // data.isVip() from the server instead.
                                            String numeroCarte = "";
                                            try {
                                                // Joins a 4-digit zero-padded centre id and an
                                                // 8-digit zero-padded client id. For example, centre
                                                // "12" and id "345" give "0012" + "00000345" =
                                                // "001200000345". Padding never truncates, so a
                                                // longer id makes a longer string.
                                                numeroCarte = String.format("%04d", Integer.valueOf(getString(R.string.fid_xebia_centre_id)));
                                                numeroCarte += String.format("%08d", Integer.valueOf(data.getId()));

                                                // The padded string is handed to EAN13CodeBuilder,
                                                // and getFullCode() is what gets saved and shown. If
                                                // either id is not an integer, the exception is
                                                // logged and an empty number is saved.
                                                EAN13CodeBuilder ean13CodeBuilder = new EAN13CodeBuilder(numeroCarte);
                                                numeroCarte = ean13CodeBuilder.getFullCode();
                                            } catch (Exception e) {
                                                logger.e("Erreur lors de la construction du numéro de carte", e);
                                                numeroCarte = "";
                                            }
                                            // on stocke les infos nécéssaires dans les préférences
                                            saveFidInfos(numeroCarte, data.getGender(), data.getFirstName(), data.getLastName(), fieldVip.isChecked());

                                            showConfirmationView(data, numeroCarte);
                                        }
                                    }
                                }

                                @Override
                                public void dataLoadingFailed(boolean connectedNetworkAvailable, String errorMessage) {
                                    if (!isAdded()) {
                                        return;
                                    }

                                    progressDialog.dismiss();
                                    btnValidate.setEnabled(true);

                                    // errorMessage is parsed as a number, and 409 is reported as
                                    // an existing user. Null, empty or non-numeric text leaves the
                                    // flag false.
                                    boolean isUserAlreadyExistsError = false;
                                    if (errorMessage != null && StringUtils.isNotEmpty(errorMessage)) {
                                        try {
                                            isUserAlreadyExistsError = Integer.parseInt(errorMessage) == 409;
                                        } catch (Exception e) {
                                        }
                                    }

                                    String toastMessage = getString(R.string.loyalty_error_server);
                                    String reason;
                                    // The message is chosen in this order: existing user, then no
                                    // network, then the generic server error. reason is only used
                                    // for the error log.
                                    if (isUserAlreadyExistsError) {
                                        reason = "ALREADY EXISTS";
                                        toastMessage = getString(R.string.loyalty_error_useralreadyexists);
                                    } else if (!Utils.isInternetConnected(getActivity())) {
                                        reason = "NO NETWORK";
                                        toastMessage = getString(R.string.data_loading_error);
                                    } else {
                                        reason = "OTHER";
                                    }

                                    addErrorMessage(toastMessage);

                                    Utils.logError(getActivity(), "Loyalty / click / validate subscription", "reason", reason);
                                }
                            });
                }
            }
        });

        // The confirmation overlay sits above the form and swallows touches while it is visible.
        confirmationView = (RelativeLayout) findViewById(R.id.confirmationView);
        confirmationView.setOnTouchListener(new View.OnTouchListener() {
            public boolean onTouch(View view, MotionEvent motionEvent) {
                // Le fait de retourner true intercepte les clics et évite qu'ils ne se fassent sur les boutons
                // sous-jascents
                return true;
            }
        });

        ((TextView) findViewById(R.id.confirmationEmail)).setText(Html.fromHtml(getString(R.string.loyalty_register_success_detail)));

        findViewById(R.id.confirmClose).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Hides the overlay with the top_bottom animation, the reverse of the bottom_top
                // one used to show it.
                Animation anim = AnimationUtils.loadAnimation(getActivity(), R.anim.top_bottom);
                confirmationView.startAnimation(anim);
                confirmationView.setVisibility(View.GONE);

            }
        });

        informationView = (RelativeLayout) findViewById(R.id.informationView);
        informationView.setOnTouchListener(new View.OnTouchListener() {
            public boolean onTouch(View view, MotionEvent motionEvent) {
                // Le fait de retourner true intercepte les clics et évite qu'ils ne se fassent sur les boutons
                // sous-jascents
                return true;
            }
        });

        findViewById(R.id.infoClose).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Animation anim = AnimationUtils.loadAnimation(getActivity(), R.anim.top_bottom);
                informationView.startAnimation(anim);
                informationView.setVisibility(View.GONE);

            }
        });

        // Opens the card screen from the confirmation overlay and passes noOffers on.
        findViewById(R.id.btnViewCard).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((ContainerActivity) getActivity()).changeMainFragment(new FidCardFragment(noOffers), false, true);
            }
        });

        spinnerCompany = (Spinner) findViewById(R.id.spinnerCompany);

        // The company list is only requested when the VIP option is on. Otherwise the spinner
        // never gets an adapter or a selection.
        if (getResources().getBoolean(R.bool.fid_xebia_vip)) {
            showLoader();
            Datas.getInstance().getFidCompanyList(getActivity(), new DataAndErrorCallback<FidCompanyListResponse>() {
                @Override
                public void dataLoaded(FidCompanyListResponse data) {
                    if (isAdded()) {
                        removeLoader();
                        // The "other" label is appended after the server names. For example,
                        // ["A","B"] becomes ["A","B", other], so picking position 2 opens
                        // free-text entry.
                        companies = data.getCompanies();
                        if (isAdded())
                            companies.add(getString(R.string.loyalty_form_company_other));
                        ArrayAdapter<String> adapter = new ArrayAdapter<String>(getActivity(), R.layout.fid_spinner_company, companies);
                        spinnerCompany.setAdapter(adapter);

                    }
                }

                @Override
                public void dataLoadingFailed(boolean connectedNetworkAvailable, String errorMessage) {
                    if (isAdded()) {
                        removeLoader();
                        // When the list cannot be loaded, the spinner is replaced by the free-text
                        // company block.
                        spinnerCompany.setVisibility(View.GONE);
                        findViewById(R.id.bloc_company2).setVisibility(View.VISIBLE);
                    }
                }
            });
        }

        spinnerCompany.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            public void onItemSelected(AdapterView<?> parent, View view, int pos, long id) {
                // Selections only arrive once the success callback has set an adapter backed by
                // companies, so pos always indexes that list.
                String company = companies.get(pos);
                currentCompany = company;
                // Picking the "other" label shows the text field, focuses it and opens the
                // keyboard. Any other pick hides the field, closes the keyboard and clears the
                // typed text, so that currentCompany is what gets sent.
                if (company.equals(getString(R.string.loyalty_form_company_other))) {
                    findViewById(R.id.bloc_company2).setVisibility(View.VISIBLE);
                    fieldCompany.requestFocus();
                    // affiche le clavier pour la saisie de la société
                    InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(getActivity().INPUT_METHOD_SERVICE);
                    if (imm != null) {
                        imm.showSoftInput(fieldCompany, 0);
                    }
                } else {
                    findViewById(R.id.bloc_company2).setVisibility(View.GONE);
                    ((ContainerActivity) getActivity()).hideSoftKeyboard();
                    fieldCompany.setText("");
                }
            }

            public void onNothingSelected(AdapterView<?> parent) {
                // Do nothing.
            }
        });
    }

    /**
     * Looks up an existing card by the typed number. On success it stores the holder's data and
     * replaces this form with the card screen; on failure it shows an alert. An empty number only
     * shows an alert and sends nothing.
     */
    private void validateConsultation() {
        if (fieldCardNumber.getText() != null && StringUtils.isNotEmpty(fieldCardNumber.getText().toString())) {

            Utils.logEvent(getActivity(), "Loyalty / click / validate login", "Serial",
                    fieldCardNumber.getText().toString());

            progressDialog.show();
            // Disabled until a callback answers, so the lookup cannot be sent twice while one is
            // pending.
            btnValidateCard.setEnabled(false);

            Datas.getInstance().submitFidCardInfo(getActivity(), fieldCardNumber.getText().toString(),
                    new DataAndErrorCallback<FidCardInfoResponse>() {
                        @Override
                        public void dataLoaded(FidCardInfoResponse data) {
                            if (isAdded()) {
                                progressDialog.dismiss();
                                btnValidateCard.setEnabled(true);

                                // No data shows a server alert. Otherwise the number is saved as
                                // typed, with gender, names and VIP taken from the response.
                                if (data == null) {
                                    ScreenUtils.displayAlert(getActivity(), getString(R.string.pritalia_app_name),
                                            getString(R.string.loyalty_error_server));
                                } else {
                                    // on stocke les infos nécessaires dans les préférences
                                    saveFidInfos(fieldCardNumber.getText().toString(), data.getGender(), data.getFirstName(), data.getLastName(), data.isVip());

                                    // The form is removed and the top back stack entry popped
                                    // before the card screen opens, so the form is not left
                                    // underneath it.
                                    FragmentManager manager = getActivity().getSupportFragmentManager();
                                    FragmentTransaction trans = manager.beginTransaction();
                                    trans.remove(FidFormFragment.this);
                                    trans.commit();

                                    manager.popBackStack();

                                    ((ContainerActivity) getActivity()).changeMainFragment(new FidCardFragment(noOffers), true, true);
                                }
                            }
                        }

                        @Override
                        public void dataLoadingFailed(boolean connectedNetworkAvailable, String errorMessage) {
                            if (!isAdded()) {
                                return;
                            }

                            progressDialog.dismiss();
                            btnValidateCard.setEnabled(true);

                            // A status of 404 in errorMessage is reported as an unknown card;
                            // non-numeric text leaves the flag false.
                            boolean isIDUnknownError = false;
                            if (errorMessage != null && StringUtils.isNotEmpty(errorMessage)) {
                                try {
                                    isIDUnknownError = Integer.parseInt(errorMessage) == 404;
                                } catch (Exception e) {
                                }
                            }

                            String toastMessage = getString(R.string.loyalty_error_server);
                            String reason;
                            if (isIDUnknownError) {
                                reason = "NOT FOUND";
                                toastMessage = getString(R.string.loyalty_error_unknowncardID);
                            } else if (!Utils.isInternetConnected(getActivity())) {
                                // Without a network only the logged reason changes; the alert
                                // still shows the generic server error text.
                                reason = "NO NETWORK";
                            } else {
                                reason = "OTHER";
                            }

                            ScreenUtils.displayAlert(getActivity(), getString(R.string.pritalia_app_name),
                                    toastMessage);

                            Utils.logError(getActivity(), "Loyalty / click / validate login", "reason", reason);

                        }
                    });

        } else {
            ScreenUtils.displayAlert(getActivity(), getString(R.string.pritalia_app_name),
                    getString(R.string.fid_main_infos_card_empty));
        }
    }

    /**
     * Fills and slides in the success overlay with the holder's title, last name and the built
     * card number.
     */
    private void showConfirmationView(Utilisateur data, String numeroCarte) {
        ((ContainerActivity) getActivity()).hideSoftKeyboard();

        // "F" gives the Mrs title; any other value, null included, gives the Mr title. The last
        // name follows after a space.
        String name = "F".equals(data.getGender()) ? getString(R.string.loyalty_title_mrs)
                : getString(R.string.loyalty_title_mr);
        name += " " + data.getLastName();

        ((TextView) findViewById(R.id.confirmationName)).setText(name);
        ((TextView) findViewById(R.id.confirmationSubscription)).setText(getString(R.string.loyalty_register_success,
                getString(R.string.centre_name_de)));

        ((EditText) findViewById(R.id.fieldConfirmCardNumber)).setText(numeroCarte);

        confirmationView.setVisibility(View.VISIBLE);
        Animation anim = AnimationUtils.loadAnimation(getActivity(), R.anim.bottom_top);
        confirmationView.startAnimation(anim);
    }

    /**
     * Shows HTML help text in the information overlay. textCenter chooses centred or start-aligned
     * text, and the keyboard is hidden first so it does not cover the overlay.
     */
    private void showInformationView(String infos, boolean textCenter) {
        ((ContainerActivity) getActivity()).hideSoftKeyboard();

        ((TextView) findViewById(R.id.fieldInfo)).setText(Html.fromHtml(infos));

        ((TextView) findViewById(R.id.fieldInfo)).setGravity(textCenter ? Gravity.CENTER : Gravity.START);


        informationView.setVisibility(View.VISIBLE);
        Animation anim = AnimationUtils.loadAnimation(getActivity(), R.anim.bottom_top);
        informationView.startAnimation(anim);
    }

    /**
     * Writes the holder's data under fixed keys in a private preferences file, used by both the
     * subscription and the lookup path. commit writes synchronously and returns false on failure,
     * which is only logged.
     */
    private void saveFidInfos(String cardNumber, String gender, String firstName, String lastName, boolean isVIP) {
        SharedPreferences sharedPreferences = getActivity().getSharedPreferences("com.pritalia.fidelite.SHARED_PREF",
                getActivity().MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();

        try {
            // on stocke les infos nécessaires dans les préférences
            editor.putString("com.pritalia.fidelite.SHARED_PREF_CARD_NUMBER", cardNumber);
            editor.putString("com.pritalia.fidelite.SHARED_PREF_LAST_NAME", lastName);
            editor.putString("com.pritalia.fidelite.SHARED_PREF_FIRST_NAME", firstName);
            editor.putString("com.pritalia.fidelite.SHARED_PREF_GENDER", gender);
            editor.putBoolean("com.pritalia.fidelite.SHARED_PREF_VIP", isVIP);

            if (!editor.commit()) {
                logger.e("impossible de sauvegarder les données de fid");
            }

        } catch (Exception e) {
            logger.e("impossible de sauvegarder les données de fid", e);
        }
    }

    /**
     * Ajoute une image d'erreur à côté d'un champ de saisie invalide.
     *
     * @param view le champ invalide
     */
    private void addImageError(View view) {
        // Any earlier icon in the same parent is removed first, so repeated validations do not
        // stack icons.
        removeImageError(view);

        ImageView imageView = new ImageView(getActivity());
        imageView.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.WRAP_CONTENT));

        imageView.setImageResource(R.drawable.fid_form_error);
        imageView.setTag(TAG_ERROR);
        imageView.setClickable(true);
        // Clicking the icon sends the user to the field it marks and then hides the icon.
        imageView.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                // click sur l'image => on focus le champ d'édition associé
                ViewGroup parent = (ViewGroup) view.getParent();
                if (parent != null) {
                    // Le fils 1 est le champ édité
                    View editField = parent.getChildAt(1);
                    if (editField != null) {
                        if (editField instanceof EditText) {
                            ((EditText) editField).setFocusableInTouchMode(true);
                            ((EditText) editField).requestFocus();
                        }

                        // The birth date is a TextView rather than an EditText, so clicking its
                        // icon reopens the date picker instead of giving focus.
                        if (editField.getId() == R.id.fieldBirthDate) {
                            showDatePickerDialog();
                        }
                    }
                    // on cache immédiatement la croix d'erreur
                    view.setVisibility(View.GONE);
                }
            }
        });

        // on ajoute l'ImageView après le dernier élément du parent du champ
        ViewGroup parent = (ViewGroup) view.getParent();
        if (parent != null) {
            parent.addView(imageView);
        }

        // The flag is set on every call, even when the field has no parent and no icon could be
        // added.
        hasFormErrors = true;
    }

    /**
     * Retire l'éventuel ImageError ajouté par {@link #addImageError(android.view.View)}. Ne fait rien s'il n'y a pas
     * d'image d'erreur
     */
    private void removeImageError(View view) {
        // cf. commentaires de {@link #addImageError(View)}
        ViewGroup parent = (ViewGroup) view.getParent();
        // findViewWithTag checks the parent and its descendants and returns the first match, so
        // each call removes at most one icon.
        if (parent != null) {
            View imageError = parent.findViewWithTag(TAG_ERROR);
            if (imageError != null) {
                parent.removeView(imageError);
            }
        }
    }

    private void addErrorMessage(int message) {
        addErrorMessage(getString(message));
    }

    private void addErrorMessage(String message) {
        fielderrorMessage.setText(message);
        fielderrorMessage.setVisibility(View.VISIBLE);
        // The scroll is posted so it runs after the message, just made visible, has been laid out
        // and getTop returns its real position.
        new Handler().post(new Runnable() {
            @Override
            public void run() {
                scrollView.smoothScrollTo(0, fielderrorMessage.getTop());
            }
        });
    }

    /**
     * Action lors du clic sur le champ "date de naissance" qui ouvre la popup de sélection de date
     */
    public void showDatePickerDialog() {
        // The picker opens on the date already in the field. Empty or unparsable text leaves
        // initialDate null, and the picker then opens on today.
        Date initialDate = null;
        if (fieldBirthDate != null && StringUtils.isNotEmpty(fieldBirthDate.getText().toString())) {
            try {
                SimpleDateFormat format = new SimpleDateFormat(DATE_FORMAT);
                initialDate = format.parse(fieldBirthDate.getText().toString());
            } catch (ParseException e) {
                logger.e("Impossible de parser la date de naissance", e);
            }
        }
        DialogFragment newFragment = new DatePickerDialogFragment(initialDate);
        // The target fragment lets the dialog write the picked date back into this form's birth
        // date field.
        newFragment.setTargetFragment(this, 0);
        newFragment.show(getFragmentManager(), "timePicker");
    }

    /**
     * Receives Facebook session state changes through uiHelper and the open requests. An opened
     * session starts a profile fetch, a failed login shows an alert, and other states are only
     * logged.
     */
    private class FBSessionCallback implements Session.StatusCallback {
        @Override
        public void call(Session session, SessionState state, Exception exception) {
            logger.d("FBSessionCallback");
            logger.d("\tstate = " + state);
            logger.d("\tsession = " + session);
            logger.d("\texception = " + exception);

            if (state.isOpened()) {
                fetchUserInfo(session);
            } else if (session.getState() == SessionState.CLOSED_LOGIN_FAILED) {
                ScreenUtils.displayAlert(getActivity(), getString(R.string.pritalia_app_name),
                        getString(R.string.fid_main_error_facebook_connect));
            }
        }
    }

    /**
     * Requests the current user's profile asynchronously. The result goes into fbUser even when
     * the click flag is clear, so it is still sent with the subscription, but the fields are only
     * filled through updateFBUserInfo.
     */
    private void fetchUserInfo(Session currentSession) {
        if (currentSession != null) {
            Request request = Request.newMeRequest(currentSession, new Request.GraphUserCallback() {

                @Override
                public void onCompleted(GraphUser user, Response response) {
                    // Assigned before the null check, so a request that returns no user also
                    // clears any earlier profile.
                    fbUser = user;
                    logger.d("fetchUserInfo : " + String.valueOf(fbUser));

                    if (user != null) {
                        updateFBUserInfo(fbUser);
                    }
                }
            });
            Request.executeBatchAsync(request);
        } else {
            // Without a session, no profile is attached to the subscription.
            fbUser = null;
            logger.i("Pas de session FB en cours");
        }
    }

    /**
     * Runs only after a form click, and clears the flag first so one click fills the form once.
     * Only non-empty profile values are copied; other fields keep what was typed.
     */
    private void updateFBUserInfo(GraphUser user) {

        if (hasClickedOnFBConnect) {
            hasClickedOnFBConnect = false;

            if (StringUtils.isNotEmpty(user.getFirstName())) {
                fieldFirstName.setText(user.getFirstName());
            }
            if (StringUtils.isNotEmpty(user.getLastName())) {
                fieldLastName.setText(user.getLastName());
            }
            if (user.getProperty("email") != null && StringUtils.isNotEmpty(user.getProperty("email").toString())) {
                fieldEmail.setText(user.getProperty("email").toString());
            }
            // TODO : vérifier si les valeurs de genre sont toujours pareilles
            if (user.getProperty("gender") != null && StringUtils.isNotEmpty(user.getProperty("gender").toString())) {
                // Only "female" and "male" change the gender buttons; any other value leaves them
                // as they are.
                if ("female".equals(user.getProperty("gender").toString())) {
                    fieldFemale.setChecked(true);
                    fieldMale.setChecked(false);
                }
                if ("male".equals(user.getProperty("gender").toString())) {
                    fieldMale.setChecked(true);
                    fieldFemale.setChecked(false);
                }
            }
            if (user.getProperty("mobile_phone") != null
                    && StringUtils.isNotEmpty(user.getProperty("mobile_phone").toString())) {
                fieldPhone.setText(user.getProperty("mobile_phone").toString());
            }
            // The birthday is parsed with the Facebook format and shown in the display format. A
            // value that does not parse is logged, and the field is left unchanged.
            if (user.getProperty("birthday") != null && StringUtils.isNotEmpty(user.getProperty("birthday").toString())) {
                String birthdate = user.getProperty("birthday").toString();
                try {
                    SimpleDateFormat dateFormatFB = new SimpleDateFormat(DATE_FORMAT_FB);
                    SimpleDateFormat dateFormat = new SimpleDateFormat(DATE_FORMAT);
                    fieldBirthDate.setText(dateFormat.format(dateFormatFB.parse(birthdate)));
                } catch (Exception e) {
                    logger.e("La date " + birthdate + " n'est pas au format " + DATE_FORMAT_FB);
                }
            }
        }
    }

    /**
     * Same rule as for Facebook: it acts only after a button click and copies only non-empty
     * values. The email comes from the connected account name, not from the person.
     */
    private void updateGoogleUserInfo(Person user) {

        if (hasClickedOnGplusConnect) {
            hasClickedOnGplusConnect = false;

            if (user.hasName() && StringUtils.isNotEmpty(user.getName().getGivenName())) {
                fieldFirstName.setText(user.getName().getGivenName());
            }
            if (user.hasName() && StringUtils.isNotEmpty(user.getName().getFamilyName())) {
                fieldLastName.setText(user.getName().getFamilyName());
            }
            if (mGoogleApiClient != null && StringUtils.isNotEmpty(Plus.AccountApi.getAccountName(mGoogleApiClient))) {
                fieldEmail.setText(Plus.AccountApi.getAccountName(mGoogleApiClient));
            }
            if (user.getGender() == Person.Gender.FEMALE) {
                fieldFemale.setChecked(true);
                fieldMale.setChecked(false);
            }
            if (user.getGender() == Person.Gender.MALE) {
                fieldMale.setChecked(true);
                fieldFemale.setChecked(false);
            }
            if (user.hasBirthday()) {
                String birthdate = user.getBirthday();
                try {
                    // Parses with the Google+ format and formats for display. For example,
                    // "0001-12-25" formats as "25/12/0001", which ends with "0001" and is not
                    // written.
                    SimpleDateFormat dateFormatFB = new SimpleDateFormat(DATE_FORMAT_GP);
                    SimpleDateFormat dateFormat = new SimpleDateFormat(DATE_FORMAT);
                    // Si l'année est 0001, on ne l'inscrit pas
                    if (!dateFormat.format(dateFormatFB.parse(birthdate)).endsWith("0001")) {
                        fieldBirthDate.setText(dateFormat.format(dateFormatFB.parse(birthdate)));
                    }
                } catch (Exception e) {
                    logger.e("La date " + birthdate + " n'est pas au format " + DATE_FORMAT_GP);
                }
            }
        }
    }

    /**
     * Serializes selected person fields into the string sent as googleData. Optional fields are
     * added only when present, and any exception makes it return null, which the caller treats as
     * empty.
     */
    private String getJsonFromGplusPerson(Person user) {
        JSONObject json = new JSONObject();
        String retour = null;
        try {
            json.put("id", user.getId());
            json.put("verified_email", user.isVerified());
            if (user.hasDisplayName())
                json.put("name", user.getDisplayName());
            if (user.hasName()) {
                json.put("given_name", user.getName().getGivenName());
                json.put("family_name", user.getName().getFamilyName());
            }
            if (user.hasUrl())
                json.put("link", user.getUrl());
            // getGender gives the integer constant from Person.Gender, so the gender is sent as a
            // number.
            json.put("gender", user.getGender());
            if (user.hasBirthday())
                json.put("birthday", user.getBirthday());

            retour = json.toString();
        } catch (Exception e) {
            logger.e("Erreur lors de la serialisation du user gplus", e);
        }

        return retour;
    }

    @Override
    public void onConnectionFailed(ConnectionResult result) {

        // Automatic connections from onStart fail silently here. The result is kept, so a later
        // button click can resolve it.
        if (result.hasResolution()) {
            // ne demarre la resolution que si on vient d'appuyer sur le bouton
            if (hasClickedOnGplusConnect) {
                try {
                    result.startResolutionForResult(getActivity(), GPLUS_REQUEST_CODE_SIGN_IN);
                } catch (IntentSender.SendIntentException e) {
                    // The intent was canceled before it was sent.  Return to the default
                    // state and attempt to connect to get an updated ConnectionResult.
                    mGoogleApiClient.connect();
                }
            }
        }

        // Stored for every failure, including the ones whose resolution was just started.
        gPlusConnectionResult = result;
    }

    @Override
    public void onConnected(Bundle bundle) {
        logger.d("G+ connected");
        // Called after each successful connect. The person may be null; it is only passed on to
        // the form when present.
        Person currentPerson = Plus.PeopleApi.getCurrentPerson(mGoogleApiClient);

        gPlusUser = currentPerson;
        if (gPlusUser != null) {
            updateGoogleUserInfo(gPlusUser);
        }
    }

    @Override
    public void onConnectionSuspended(int i) {
    }

    @Override
    public int getMainLayoutId() {
        return R.layout.fragment_fid_form;
    }

    /**
     * Date picker dialog with its own Calendar, preset from the constructor argument; it writes
     * the chosen date into the target fragment's birth date field.
     */
    public static class DatePickerDialogFragment extends DialogFragment implements DatePickerDialog.OnDateSetListener {

        final Calendar cal;
        final SimpleDateFormat format;

        public DatePickerDialogFragment() {
            // With no argument, the picker starts on today.
            this((Date) null);
        }

        public DatePickerDialogFragment(Date initialDate) {
            super();
            this.cal = Calendar.getInstance();
            this.format = new SimpleDateFormat(DATE_FORMAT);

            if (initialDate != null)
                cal.setTime(initialDate);
        }

        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {
            // Calendar months start at 0, as the picker's do, so the values pass through
            // unchanged.
            int year = cal.get(Calendar.YEAR);
            int month = cal.get(Calendar.MONTH);
            int day = cal.get(Calendar.DAY_OF_MONTH);
            return new DatePickerDialog(getActivity(), this, year, month, day);
        }

        @Override
        public void onDateSet(DatePicker view, int year, int month, int day) {
            // For example, picking 25 December 1990 gives month 11, which is written to the field
            // as "25/12/1990".
            cal.set(Calendar.YEAR, year);
            cal.set(Calendar.MONTH, month);
            cal.set(Calendar.DAY_OF_MONTH, day);
            ((TextView) ((FidFormFragment) getTargetFragment()).findViewById(R.id.fieldBirthDate)).setText(format.format(cal.getTime()));
        }
    }
}
