/*
 * Runs the sign-up form, either a classic email-and-password registration or the completion of a
 * social-network login whose profile JSON is passed to the constructor. afterSetContentView binds
 * views, prefills fields and wires listeners. buttonClick validates with verifForm, then calls
 * inscriptionPritalia directly on the social path, or on the classic path only after GigyaManager
 * has confirmed the email is free and registered it. Both paths answer into mcallBack: a count
 * below one triggers createUniqueCustomer, which reuses mcallBack, while a found customer goes
 * through updateUserInfo to ConfirmationFragment. fromSocialNetwork, gigyaId, pictureUrl and
 * firstFilling carry state between these steps.
 */
package com.pritalia.ui.fragment.prehome;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.graphics.Color;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.ScrollView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.ButterKnife;
import butterknife.InjectView;
import butterknife.OnClick;

import com.gigya.socialize.GSResponse;
import com.gigya.socialize.GSResponseListener;
import com.pritalia.Const;
import com.pritalia.Logger;
import com.pritalia.R;
import com.pritalia.Utils;
import com.pritalia.datas.Datas;
import com.pritalia.datas.bean.FidCompanyListResponse;
import com.pritalia.datas.bean.Utilisateur;
import com.pritalia.datas.callback.DataAndErrorCallback;
import com.pritalia.ui.activity.ContainerActivity;
import com.pritalia.ui.activity.PreHomeActivity;
import com.pritalia.ui.activity.common.URActivity;
import com.pritalia.ui.fragment.common.URFragment;
import com.pritalia.ui.utils.CloudinaryAPIManager;
import com.pritalia.ui.utils.DateUtils;
import com.pritalia.ui.utils.GigyaManager;
import com.pritalia.ui.utils.ImageUtils;
import com.pritalia.ui.utils.StringUtils;
import com.pritalia.ui.utils.URAPIManager;

import de.hdodenhof.circleimageview.CircleImageView;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Formulaire d'inscription (classique ou via un réseau social).
 */
public class FormFragment extends URFragment implements TextView.OnEditorActionListener {

    private static final Logger logger = Logger.getLogger(FormFragment.class);

    /**
     * These are filled when afterSetContentView calls ButterKnife.inject. They are null before
     * that call and after the injector's reset, so every method below that touches them needs the
     * layout to be injected first.
     */
    @InjectView(R.id.prehome_form_scroll)       ScrollView      mscroll;
    @InjectView(R.id.form_picture_header)       FrameLayout     mpicheader;
    @InjectView(R.id.prehome_form_img)          ImageView       mbackground;
    @InjectView(R.id.prehome_form_img_button)   CircleImageView mimage;
    @InjectView(R.id.form_social_header)        TextView        msocialheader;
    @InjectView(R.id.prehome_form_pseudo)       EditText        mpseudo;
    @InjectView(R.id.prehome_form_sexe)         RadioGroup      msexe;
    @InjectView(R.id.prehome_form_lastname)     EditText        mnom;
    @InjectView(R.id.prehome_form_firstname)    EditText        mprenom;
    @InjectView(R.id.prehome_form_birthday)     EditText        mdate;
    @InjectView(R.id.prehome_form_email)        EditText        memail;
    @InjectView(R.id.prehome_form_postcode)     EditText        mcode;
    @InjectView(R.id.prehome_form_phone)        EditText        mtel;
    @InjectView(R.id.form_id_layout)            LinearLayout    midlayout;
    @InjectView(R.id.prehome_form_password)     EditText        mpass;
    @InjectView(R.id.prehome_form_password2)    EditText        mpass2;
    @InjectView(R.id.prehome_form_workers_layout) LinearLayout  mworkers;
    @InjectView(R.id.prehome_form_car_plate)    EditText        mcarPlate;
    @InjectView(R.id.toggle_vip)                CompoundButton  mvip;
    @InjectView(R.id.prehome_form_company_spinner) Spinner      mcompanySpinner;
    @InjectView(R.id.prehome_form_company)      EditText        mcompany;
    @InjectView(R.id.form_general_error)        TextView        merror;
    @InjectView(R.id.form_email_error)          TextView        memailError;
    @InjectView(R.id.form_password_error)       TextView        mpasswordError;
    @InjectView(R.id.form_birthday_error)       TextView        mBirthdayError;
    @InjectView(R.id.toggle_accept)             CompoundButton  mAccept;
    @InjectView(R.id.accept_cgu)                CompoundButton  mAcceptCgu;
    @InjectView(R.id.accept_confidentiality)    CompoundButton  mAcceptConfidentiality;
    @InjectView(R.id.prehome_form_button)       Button          mButtonCreateAccount;

    /**
     * Set only when social data was passed in. It skips the empty-password checks in verifForm and
     * selects the remote-picture upload in updateUserInfo.
     */
    private boolean     fromSocialNetwork;
    /**
     * Taken from the social data's UID, or from the registration response on the classic path, and
     * sent as gigyaId by createUniqueCustomer.
     */
    private String      gigyaId;
    /**
     * Profile returned by the social login; a non-null value selects the social path both in
     * afterSetContentView and in buttonClick.
     */
    private JSONObject  data;
    private GigyaManager    gigyaManager;
    private String      email;
    /**
     * Stays true until the first press of the create-account button. While it is true, the Next
     * key does not revalidate, so no field turns red before the user has tried to submit.
     */
    private boolean     firstFilling = true;

    // Result of the customer submission requests
    private DataAndErrorCallback<Utilisateur> mcallBack;
    /**
     * photoURL from the social data. When it is non-empty, updateUserInfo uploads it even if no
     * local image was chosen.
     */
    private String           pictureUrl;

    /**
     * Quand on vient de l'inscription classique directement.
     *
     */
    public FormFragment() {
    }

    /**
     * Leaves data null so the form stays on the classic path; afterSetContentView copies the email
     * into memail.
     */
    public FormFragment(String email) {
        this.email = email;
    }

    /**
     * Quand on vient d'une connexion via un réseau social.
     *
     * @param data : les data retournées par gigya
     */
    public FormFragment(JSONObject data) {
        // The JSON is only stored here; it is read in afterSetContentView, once the views exist.
        this.data = data;
    }

    @Override
    protected void afterSetContentView() {
        View v = getMainLayout();
        // Injection has to come first, because every view field used below is null until it runs.
        ButterKnife.inject(this, v);
        this.gigyaManager = GigyaManager.getInstance(getActivity());

        // Remplissage de l'email si on vient du compte gigya existant
        if (email != null) {
            // If social data is also present, its email is written later in this method and
            // replaces this value.
            memail.setText(email);
        }

        if (data != null) {
            fromSocialNetwork = true;
            // Remplissage du formulaire
            mpseudo.setText(data.optString("firstName"));
            // Only "f" checks the female button; any other value leaves the radio group as the
            // layout defines it, and verifForm then requires a choice if nothing is checked.
            if (data.optString("gender").equals("f")) {
                msexe.check(R.id.prehome_form_sexe_female);
            }
            mnom.setText(data.optString("lastName"));
            mprenom.setText(data.optString("firstName"));
            memail.setText(data.optString("email"));
            if (data.has("birthDay") && data.has("birthMonth") && data.has("birthYear")) {
                // All three parts must be present. They are joined without padding, so birthDay 5,
                // birthMonth 3 and birthYear 1990 give "5/3/1990", which verifForm later checks
                // with DateUtils.isValidDate.
                mdate.setText(data.optString("birthDay") + "/" + data.optString("birthMonth") + "/" + data.optString("birthYear"));
            }
            gigyaId = data.optString("UID");
            pictureUrl = data.optString("photoURL");
            // The picture header is hidden on this path; updateUserInfo uploads pictureUrl instead
            // of a locally chosen image.
            mpicheader.setVisibility(View.GONE);
            // The social header takes the colour of the matching provider; a provider matching
            // none of the three keeps the layout's background.
            String provider = gigyaManager.getProvider();
            if (provider.equals(GigyaManager.Provider.FACEBOOK.getName())) {
                msocialheader.setBackgroundColor(getResources().getColor(R.color.FACEBOOK_BLUE));
            } else if (provider.equals(GigyaManager.Provider.TWITTER.getName())) {
                msocialheader.setBackgroundColor(getResources().getColor(R.color.TWITTER_BLUE));
            } else if (provider.equals(GigyaManager.Provider.GOOGLE.getName())) {
                msocialheader.setBackgroundColor(getResources().getColor(R.color.GOOGLE_RED));
            }
            msocialheader.setVisibility(View.VISIBLE);
            midlayout.setVisibility(View.GONE);
        }

        // The VIP and company section runs only when the fid_xebia_vip resource is true. verifForm
        // and createUniqueCustomer test the same flag, so the visible fields, the validation and
        // the payload stay in step.
        if (getResources().getBoolean(R.bool.fid_xebia_vip)) {
            mworkers.setVisibility(View.VISIBLE);
            // The company list loads asynchronously. Both outcomes put the "other" entry last, so
            // the spinner always offers it; after a failure it is the only entry.
            Datas.getInstance().getFidCompanyList(getActivity(), new DataAndErrorCallback<FidCompanyListResponse>() {
                @Override
                public void dataLoadingFailed(boolean isInternetConnected, String errorMessage) {
                    // isAdded guards the response, which may arrive after the fragment has been
                    // detached, when getString and getActivity could not be used.
                    if (isAdded()) {
                        List<String> companies = new ArrayList<>();
                        companies.add(getString(R.string.loyalty_form_company_other));
                        ArrayAdapter<String> adapter = new ArrayAdapter<>(getActivity(), R.layout.fid_spinner_company, companies);
                        mcompanySpinner.setAdapter(adapter);
                    }
                }

                @Override
                public void dataLoaded(FidCompanyListResponse data) {
                    if (isAdded()) {
                        List<String> companies = data.getCompanies();
                        companies.add(getString(R.string.loyalty_form_company_other));
                        ArrayAdapter<String> adapter = new ArrayAdapter<>(getActivity(), R.layout.fid_spinner_company, companies);
                        mcompanySpinner.setAdapter(adapter);
                    }
                }
            });
            // The selected row is compared by its displayed text. The "other" entry clears and
            // shows the free-text company field; any other entry hides that field and copies the
            // selection into it, so createUniqueCustomer can always read companyName from
            // mcompany.
            mcompanySpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                    if (((TextView)view).getText().equals(getString(R.string.loyalty_form_company_other))) {
                        mcompany.setText("");
                        mcompany.setVisibility(View.VISIBLE);
                    } else {
                        mcompany.setVisibility(View.GONE);
                        mcompany.setText(mcompanySpinner.getSelectedItem().toString());
                    }
                }

                @Override
                public void onNothingSelected(AdapterView<?> adapterView) {

                }
            });
            // Unchecking VIP hides both the spinner and the free-text field but keeps their
            // contents; createUniqueCustomer still sends companyName, along with isVIP false.
            mvip.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton button, boolean isChecked) {
                    if (isChecked) {
                        mcompanySpinner.setVisibility(View.VISIBLE);
                    } else {
                        mcompanySpinner.setVisibility(View.GONE);
                        mcompany.setVisibility(View.GONE);
                    }
                }
            });
        }

        // Create account is enabled only when all conditions are checked
        mButtonCreateAccount.setEnabled(false);

        // Both consent checkboxes call the same method, so whichever box changes, the button state
        // follows the current pair of values.
        mAcceptCgu.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
                setCreateAccountButtonState();
            }
        });

        mAcceptConfidentiality.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
                setCreateAccountButtonState();
            }
        });

        // The two URLs are read once here and captured by the link handlers below.
        final String urlCgu = getString(R.string.url_cgu);
        final String urlConfidentialite = getString(R.string.url_confidentialite);

        // Each link opens RegisterConditionsFragment with its URL through the hosting
        // PreHomeActivity; the cast requires the fragment to be hosted by that activity.
        findViewById(R.id.cgu_link).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ((PreHomeActivity) getActivity()).changeMainFragment(new RegisterConditionsFragment(urlCgu),
                        true ,
                        true);
            }
        });

        findViewById(R.id.confidentiality_link).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ((PreHomeActivity) getActivity()).changeMainFragment(new RegisterConditionsFragment(urlConfidentialite), true, true);
            }
        });

        // Click on field with keyboard (show DatePickerDialog)
        mprenom.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // The send action on the first-name keyboard opens the date picker. Returning
                // false lets the keyboard also run its default handling for the action.
                if (actionId == EditorInfo.IME_ACTION_SEND) {
                    showDatePicker();
                }
                return false;
            }
        });

        // Click on field with mouse (show DatePickerDialog)
        mdate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Tapping the date field opens the same picker, so the date is entered through the
                // dialog rather than typed.
                showDatePicker();
            }
        });

        ((TextView)findViewById(R.id.condition_accept)).setText(getString(R.string.prehome_accept_condition, getString(R.string.pritalia_app_name)));

        // mcallBack receives the answers to both submitCustomerUnique and submitSubscription, so
        // the flow below may pass through it twice.
        mcallBack = new DataAndErrorCallback<Utilisateur>() {
            @Override
            public void dataLoaded(Utilisateur data) {
                if (isAdded()) {
                    // A count below one means no customer matched the lookup sent by
                    // inscriptionPritalia, so createUniqueCustomer submits the full subscription,
                    // and its answer comes back through this same callback.
                    if (data.getCount() < 1) {
                        createUniqueCustomer();
                    } else {
                        // The user is stored before updateUserInfo runs, because its picture
                        // branch calls ContainerActivity.getConnectedUser().
                        ContainerActivity.setUser(data);
                        updateUserInfo(String.valueOf(data.getId()));
                    }
                }
            }

            @Override
            public void dataLoadingFailed(boolean isInternetConnected, String errorMessage) {
                if (isAdded()) {
                    boolean userAlreadyExist = false;
                    // errorMessage is read as a status code, and 409 marks an existing user. For
                    // "409" the dialog shows loyalty_error_server; an empty message skips the
                    // parse and falls through to the connectivity check.
                    if (StringUtils.isNotEmpty(errorMessage) && Integer.parseInt(errorMessage) == 409) {
                        userAlreadyExist = true;
                    }
                    String message;
                    if (userAlreadyExist) {
                        message = getString(R.string.loyalty_error_server);
                    } else if (!Utils.isInternetConnected(getActivity())) {
                        message = getString(R.string.data_loading_error);
                    } else {
                        message = getString(R.string.prehome_form_account_register_error);
                    }
                    // The raw errorMessage goes into the title, for example "Error n° 409". The
                    // progress indicator is hidden once the dialog has been shown.
                    showProblemServerAlertDialog(message, "Error n° " + errorMessage);
                    hideProgress();
                }
            }
        };
        findAllEdittexts((ViewGroup) v);
    }

    @Override
    public int getMainLayoutId() {
        return R.layout.prehome_form;
    }

    /**
     * Show a DatePicker Dialog when click on date field
     *
     */
    public void showDatePicker() {
        int mYear;
        int mMonth;
        int mDay;
        String dateValue = mdate.getText().toString();
        // An empty field opens the picker on today's date; otherwise the current text is parsed.
        // Both arrays are read in day, month, year order.
        if (dateValue.isEmpty()) {
            int[] values = DateUtils.getDateValuesToday();
            mDay = values[0];
            mMonth = values[1];
            mYear = values[2];
        } else {
            int[] dateValues = DateUtils.getDateValues(dateValue, getActivity());
            mDay = dateValues[0];
            mMonth = dateValues[1];
            mYear = dateValues[2];
        }

        // DatePickerDialog takes a zero-based month, which is why one is subtracted from the month
        // read above; a month of 3 from DateUtils is passed as 2.
        DatePickerDialog mDatePicker = new DatePickerDialog(getActivity(), new DatePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(DatePicker datepicker, int selectedyear, int selectedmonth, int selectedday) {
                // The chosen date is written even when it is invalid, so the user sees it. The
                // validity check then switches between a transparent background with the birthday
                // error hidden and a red background with it shown.
                mdate.setText(DateUtils.formatDate(selectedday, selectedmonth, selectedyear, getActivity()));
                if (DateUtils.isValidDate(selectedday, selectedmonth, selectedyear)) {
                    mdate.setBackgroundColor(getResources().getColor(android.R.color.transparent));
                    mBirthdayError.setVisibility(View.GONE);
                } else {
                    mdate.setBackgroundColor(getResources().getColor(R.color.RED_ERROR));
                    mBirthdayError.setVisibility(View.VISIBLE);
                }
            }
        }, mYear, mMonth - 1, mDay);
        mDatePicker.setTitle(getString(R.string.choose_date));
        // The latest selectable day is yesterday: on the 10th of a month, the 9th is the last day
        // that can be picked.
        Calendar cal = Calendar.getInstance();
        cal.add(Calendar.DATE, -1);
        mDatePicker.getDatePicker().setMaxDate(cal.getTimeInMillis());
        mDatePicker.show();
    }

    /**
     * Vérification du formulaire.
     *
     * @return true si tout bon
     */
    public boolean verifForm() {
        // Every check runs without stopping at the first failure, so all bad fields are marked at
        // once. A failing field gets a red background and a white hint, and a passing one is reset
        // to white; noError collects the overall result.
        boolean noError = true;
        // These flags record emptiness, so the format checks further down neither repaint an empty
        // field nor show a second message for it.
        boolean emailNotEmpty = true;
        boolean passwordNotEmpty = true;
        // Check pseudo
        if (StringUtils.isEmpty(mpseudo.getText().toString())) {
            noError = false;
            mpseudo.setBackgroundResource(R.color.RED_ERROR);
            mpseudo.setHintTextColor(getResources().getColor(R.color.WHITE));
        } else {
            mpseudo.setBackgroundColor(Color.WHITE);
        }
        // Check sexe
        if (msexe.getCheckedRadioButtonId() == -1) {
            noError = false;
            msexe.setBackgroundColor(getResources().getColor(R.color.RED_ERROR));
            for (int i = 0; i < msexe.getChildCount(); i++)
                ((RadioButton)msexe.getChildAt(i)).setTextColor(getResources().getColor(R.color.WHITE));
        } else {
            msexe.setBackgroundResource(R.color.WHITE);
            for (int i = 0; i < msexe.getChildCount(); i++)
                ((RadioButton)msexe.getChildAt(i)).setTextColor(getResources().getColor(R.color.LIGHT_GREY));
        }
        // Check nom
        if (StringUtils.isEmpty(mnom.getText().toString())) {
            noError = false;
            mnom.setBackgroundResource(R.color.RED_ERROR);
            mnom.setHintTextColor(getResources().getColor(R.color.WHITE));
        } else {
            mnom.setBackgroundColor(Color.WHITE);
        }
        //Check prenom
        if (StringUtils.isEmpty(mprenom.getText().toString())) {
            noError = false;
            mprenom.setBackgroundResource(R.color.RED_ERROR);
            mprenom.setHintTextColor(getResources().getColor(R.color.WHITE));
        } else {
            mprenom.setBackgroundColor(Color.WHITE);
        }
        // Check date
        if (StringUtils.isEmpty(mdate.getText().toString()) || !DateUtils.isValidDate(mdate.getText().toString(), getActivity())) {
            noError = false;
            mdate.setBackgroundResource(R.color.RED_ERROR);
            mdate.setHintTextColor(getResources().getColor(R.color.WHITE));
        } else {
            mdate.setBackgroundColor(Color.WHITE);
        }
        // Check email
        if (StringUtils.isEmpty(memail.getText().toString())) {
            noError = false;
            emailNotEmpty = false;
            memail.setBackgroundResource(R.color.RED_ERROR);
            memail.setHintTextColor(getResources().getColor(R.color.WHITE));
        } else {
            memail.setBackgroundColor(Color.WHITE);
        }
        // Check code postal
        if (mcode.getText().length() != getResources().getInteger(R.integer.postcode_length)) {
            noError = false;
            mcode.setBackgroundResource(R.color.RED_ERROR);
            mcode.setHintTextColor(getResources().getColor(R.color.WHITE));
        } else {
            mcode.setBackgroundColor(Color.WHITE);
        }
        // Check password
        if (StringUtils.isEmpty(mpass.getText().toString()) && !fromSocialNetwork) {
            noError = false;
            passwordNotEmpty = false;
            mpass.setBackgroundResource(R.color.RED_ERROR);
            mpass.setHintTextColor(getResources().getColor(R.color.WHITE));
        } else {
            mpass.setBackgroundColor(Color.WHITE);
        }
        if (StringUtils.isEmpty(mpass2.getText().toString()) && !fromSocialNetwork) {
            noError = false;
            passwordNotEmpty = false;
            mpass2.setBackgroundResource(R.color.RED_ERROR);
            mpass2.setHintTextColor(getResources().getColor(R.color.WHITE));
        } else {
            mpass2.setBackgroundColor(Color.WHITE);
        }
        // The format check runs only when an email was entered; when the field is empty,
        // memailError keeps whatever visibility it had.
        if (emailNotEmpty && !StringUtils.isEmailValid(memail.getText().toString())) {
            noError = false;
            memailError.setText(R.string.prehome_form_account_email_error);
            memailError.setVisibility(View.VISIBLE);
            memail.setBackgroundResource(R.color.RED_ERROR);
        } else if (emailNotEmpty) {
            memailError.setVisibility(View.GONE);
            memail.setBackgroundColor(Color.WHITE);
        }
        // Length is checked before matching. "abc" typed twice fails as too short; "abcdef"
        // against "abcdeg" fails as a mismatch. On the social path passwordNotEmpty stays true, so
        // the last branch hides the password error.
        if (!fromSocialNetwork && passwordNotEmpty && mpass.getText().toString().length() < 6) {
            noError = false;
            mpasswordError.setText(R.string.prehome_form_account_password_too_short);
            mpasswordError.setVisibility(View.VISIBLE);
            mpass.setBackgroundResource(R.color.RED_ERROR);
            mpass2.setBackgroundResource(R.color.RED_ERROR);
        } else if (!fromSocialNetwork && passwordNotEmpty && !mpass.getText().toString().equals(mpass2.getText().toString())) {
            noError = false;
            mpasswordError.setText(R.string.prehome_form_account_password_error);
            mpasswordError.setVisibility(View.VISIBLE);
            mpass.setBackgroundResource(R.color.RED_ERROR);
            mpass2.setBackgroundResource(R.color.RED_ERROR);
        } else if (passwordNotEmpty) {
            mpasswordError.setVisibility(View.GONE);
            mpass.setBackgroundColor(Color.WHITE);
            mpass2.setBackgroundColor(Color.WHITE);
        }
        // The company is required only when the VIP section is enabled, VIP is checked and the
        // "other" entry is selected, because only then is the free-text field the source of the
        // company name.
        if (getResources().getBoolean(R.bool.fid_xebia_vip) && mvip.isChecked()) {
            if (mcompanySpinner.getSelectedItem() != null && mcompanySpinner.getSelectedItem().toString().equals(getString(R.string.loyalty_form_company_other)) && StringUtils.isEmpty(mcompany.getText().toString())) {
                noError = false;
                mcompany.setBackgroundResource(R.color.RED_ERROR);
                mcompany.setHintTextColor(getResources().getColor(R.color.WHITE));
            } else {
                mcompany.setBackgroundColor(Color.WHITE);
            }
        }
        // The general error banner mirrors the overall result, so it disappears once a later check
        // passes.
        if (!noError) {
            merror.setVisibility(View.VISIBLE);
        } else {
            merror.setVisibility(View.GONE);
        }
        return noError;
    }

    /**
     * Sends the minimal customer lookup. centerID is added only when its resource is non-empty,
     * and the displayed birth date is converted by DateUtils.formatDate. The answer goes to
     * mcallBack, and JSON errors propagate to the caller.
     */
    private void inscriptionPritalia() throws JSONException {
        JSONObject jsonObject = new JSONObject();
        if (StringUtils.isNotEmpty(getResources().getString(R.string.fid_xebia_centre_id))) {
            jsonObject.put("centerID", getResources().getString(R.string.fid_xebia_centre_id));
        }
        jsonObject.put("lastName", mnom.getText().toString());
        jsonObject.put("firstName", mprenom.getText().toString());
        jsonObject.put("email", memail.getText().toString());
        String formattedDate = DateUtils.formatDate(mdate.getText().toString(), getActivity());
        jsonObject.put("birthDate", formattedDate);
        Datas.getInstance().submitCustomerUnique(getActivity(), jsonObject.toString(), mcallBack);
    }



    /**
     * Builds the full subscription payload from the form and sends it with the same mcallBack. A
     * JSON error is only printed, and in that case no request is sent.
     */
    private void createUniqueCustomer() {
        try {
            JSONObject jsonObject = new JSONObject();
            if (StringUtils.isNotEmpty(getResources().getString(R.string.fid_xebia_centre_id))) {
                jsonObject.put("centerID", getResources().getString(R.string.fid_xebia_centre_id));
            }
            jsonObject.put("nickname", mpseudo.getText().toString());
            jsonObject.put("lastName", mnom.getText().toString());
            jsonObject.put("firstName", mprenom.getText().toString());
            jsonObject.put("email", memail.getText().toString());
            String formattedDate = DateUtils.formatDate(mdate.getText().toString(), getActivity());
            jsonObject.put("birthDate", formattedDate);
            // The male button gives "m" and anything else gives "f"; verifForm has already
            // required one of the buttons to be checked.
            jsonObject.put("gender", msexe.getCheckedRadioButtonId() == R.id.prehome_form_sexe_male ? "m" : "f");
            if (StringUtils.isNotEmpty(mtel.getText().toString())) {
                jsonObject.put("phone", mtel.getText().toString());
            }
            jsonObject.put("cityCode", mcode.getText().toString());
            jsonObject.put("createdFrom", "appAndroid");
            // With the VIP section disabled, only isVIP false is sent, and the company and
            // registration-number keys are left out.
            if (getResources().getBoolean(R.bool.fid_xebia_vip)) {
                jsonObject.put("isVIP", mvip.isChecked());
                jsonObject.put("companyName", mcompany.getText().toString());
                // hasOtherCompany tells the server whether companyName came from the free-text
                // field rather than from the list.
                boolean hasOtherCompany = mcompanySpinner.getSelectedItem() != null && mcompanySpinner.getSelectedItem().toString().equals(getString(R.string.loyalty_form_company_other));
                jsonObject.put("hasOtherCompany", hasOtherCompany);
                jsonObject.put("registrationNumber", mcarPlate.getText().toString());
            } else {
                jsonObject.put("isVIP", false);
            }
            jsonObject.put("gigyaId", gigyaId);
            // Email opt-in follows mAccept alone, while the SMS opt-in also needs a phone number.
            // With mAccept checked and an empty phone, the payload has optinEmail true and
            // optinSMS false.
            if (mAccept.isChecked()) {
                jsonObject.put("optinEmail", true);
                if (StringUtils.isNotEmpty(mtel.getText().toString()))
                    jsonObject.put("optinSMS", true);
                else
                    jsonObject.put("optinSMS", false);
            } else {
                jsonObject.put("optinEmail", false);
                jsonObject.put("optinSMS", false);
            }
            Datas.getInstance().submitSubscription(getActivity(), jsonObject.toString(), mcallBack);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }


    /**
     * Update des informations GIGYA
     *
     * @param numFid id fidélité
     */
    public void updateUserInfo(final String numFid) {
        // Links the customer number numFid to the Gigya account, then either uploads a picture or
        // reloads the profile, and ends on ConfirmationFragment if that succeeds.
        gigyaManager.setAccountInfo(numFid, new GSResponseListener() {
            @Override
            public void onGSResponse(String s, GSResponse gsResponse, Object o) {
                // A non-zero error code stops the flow: it is logged, a toast is shown and the
                // progress indicator is hidden, with no navigation.
                if (gsResponse.getErrorCode() != 0) {
                    logger.e("Requête échouée : updateUserInfo" + gsResponse);
                    Toast.makeText(getActivity(), getString(R.string.share_error), Toast.LENGTH_LONG).show();
                    hideProgress();
                } else {
                    // The picture branch is taken when a local image is set, or on the social path
                    // when a photo URL is known.
                    if (hasImage() || (fromSocialNetwork && StringUtils.isNotEmpty(pictureUrl))) {
                        ContainerActivity.getConnectedUser().setCustomerId(numFid);
                        CloudinaryAPIManager manager = CloudinaryAPIManager.getInstance(getActivity());
                        // The callback is registered before any upload starts, so the upload
                        // results reach it.
                        manager.setCallBack(new DataAndErrorCallback<Utilisateur>() {
                            @Override
                            public void dataLoadingFailed(boolean isInternetConnected, String errorMessage) {
                                hideProgress();
                                logger.e("CloudinaryAPIManager : " + errorMessage);
                                Toast.makeText(getActivity(), getString(R.string.patch_problem), Toast.LENGTH_SHORT).show();
                            }

                            @Override
                            public void dataLoaded(Utilisateur user) {
                                // On success the returned user is stored and pushed to the Gigya
                                // profile; a failure of that push is only logged, and navigation
                                // to the confirmation screen happens regardless.
                                hideProgress();
                                ContainerActivity.setUser(user);
                                gigyaManager.setProfileInfo(new GSResponseListener() {
                                    @Override
                                    public void onGSResponse(String s, GSResponse gsResponse, Object o) {
                                        if (gsResponse.getErrorCode() != 0) {
                                            logger.e("Requête échouée : echec de la mise a jour du profil Gigya a la fin de l'inscription par reseaux sociaux " + gsResponse);
                                        }
                                    }
                                }, getActivity());
                                ((PreHomeActivity) getActivity()).changeMainFragment(new ConfirmationFragment(), true, true);
                            }
                        });
                        // The social path uploads the remote URL. The classic path uploads the
                        // cropped image and the background separately, each only when its URI is
                        // set.
                        if (fromSocialNetwork) {
                            if (StringUtils.isNotEmpty(pictureUrl)) {
                                manager.uploadImageForBothPictures(pictureUrl);
                            }
                        } else {
                            if (getImageUri() != null) {
                                InputStream imageStream = ImageUtils.getInputStreamFromUri(getImageUri(), getActivity());
                                manager.uploadCroppedImage(imageStream);
                            }
                            if (getBackgroundUri() != null) {
                                InputStream backgroundStream = ImageUtils.getInputStreamFromUri(getBackgroundUri(), getActivity());
                                manager.uploadOriginalImage(backgroundStream);
                            }
                        }
                    } else {
                        // Without a picture, the profile is loaded for numFid using the Gigya
                        // session token and secret. A failure is handed to errorBehavior with the
                        // get-profile error code.
                        final URAPIManager urapiManager = new URAPIManager(getActivity(), numFid, gigyaManager.getSessionToken(), gigyaManager.getSessionSecret());
                        urapiManager.loadUser(new DataAndErrorCallback<Utilisateur>() {
                            @Override
                            public void dataLoadingFailed(boolean isInternetConnected, String errorMessage) {
                                hideProgress();
                                logger.e("GetProfile error : " + errorMessage);
                                urapiManager.errorBehavior(Const.UR_WEBSERVICE_ERROR_GET_PROFILE);
                            }

                            @Override
                            public void dataLoaded(Utilisateur user) {
                                hideProgress();
                                ContainerActivity.setUser(user);
                                // Display confirmation registration fragment
                                ((PreHomeActivity) getActivity()).changeMainFragment(new ConfirmationFragment(), true, true);
                            }
                        });
                    }
                }
            }
        });
    }



    private void showProblemServerAlertDialog(String message, String title) {
        // Retry only closes the dialog, leaving the form filled so the button can be pressed
        // again; cancel replaces the screen with TutoFragment. setCancelable(false) forces a
        // choice between the two.
        new AlertDialog.Builder(getActivity())
                .setMessage(message)
                .setTitle(title)
                .setPositiveButton(R.string.gigya_registration_retry, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.cancel();
                    }
                })
                .setNegativeButton(R.string.gigya_registration_cancel, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        ((PreHomeActivity) getActivity()).changeMainFragment(new TutoFragment(), false);
                    }
                })
                .setCancelable(false)
                .show();
    }

    /**
     * Si l'utilisateur veut quitter la page complètement.
     *
     * @return true, le retour est géré ici.
     */
    @Override
    public boolean overrideBackPressed() {
        // Asks for confirmation before leaving. Yes passes the current back-stack entry count to
        // getFragmentFromTop; No just closes the dialog.
        new AlertDialog.Builder(getActivity())
                .setTitle(R.string.prehome_dialog_title)
                .setMessage(R.string.prehome_dialog_message)
                .setPositiveButton(R.string.prehome_dialog_yes, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialogInterface, int i) {
                        int fragmentsNumber = getActivity().getSupportFragmentManager().getBackStackEntryCount();
                        ((URActivity) getActivity()).getFragmentFromTop(fragmentsNumber);
                    }
                })
                .setNegativeButton(R.string.prehome_dialog_no, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                    }
                })
                .show();

        // Returning true tells the caller that the back press has been handled, whatever the user
        // then answers.
        return true;
    }


    @OnClick(R.id.prehome_form_car_plate_info)
    void carPlateInfoClick() {
        // The message is formatted with the centre_name_de string. The OK button has no listener,
        // so it only dismisses the dialog.
        new AlertDialog.Builder(getActivity())
                .setTitle(R.string.loyalty_informations_registrationnumber_title)
                .setMessage(getString(R.string.loyalty_informations_registrationnumber_content, getString(R.string.centre_name_de)))
                .setNeutralButton("OK", null)
                .show();
    }

    @OnClick(R.id.prehome_form_vip_info)
    void vipInfoClick() {
        new AlertDialog.Builder(getActivity())
                .setTitle(R.string.loyalty_informations_vip_title)
                .setMessage(R.string.loyalty_informations_vip_content)
                .setNeutralButton("OK", null)
                .show();
    }

    @OnClick(R.id.prehome_form_img_button)
    void imageClick() {
        // hasImage tells the picture dialog whether an image is already set.
        showProfilePictureDialog(mbackground, mimage, null, hasImage());
    }

    @OnClick(R.id.prehome_form_button)
    void buttonClick() {
        // From now on the Next key revalidates the form as the user edits.
        firstFilling = false;
        if (verifForm()) {
            showProgress();
            // The social path already has a Gigya account, so it goes straight to the customer
            // lookup.
            if (data != null) {
                // Si inscription via comptes existants on éffectue les requêtes à la suite
                try {
                    inscriptionPritalia();
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            } else {
                // Si inscription via le formulaire classique : d'abord on verifie que l'email n'existe pas, avant d'effectuer l'inscription Gigya
                final String email = memail.getText().toString();
                // The classic path first asks Gigya whether the email is free.
                gigyaManager.verifyLoginExist(email, new GSResponseListener() {
                    @Override
                    public void onGSResponse(String method, GSResponse gsResponse, Object context) {
                        if (gsResponse.getErrorCode() != 0) {
                            hideProgress();
                            showWebServiceError(gsResponse.getErrorCode(), null);
                        } else {
                            // A missing isAvailable value defaults to false, so the email is then
                            // reported as taken.
                            boolean isAvailable = gsResponse.getData().getBool("isAvailable", false);
                            if (!isAvailable) {
                                memailError.setText(R.string.prehome_form_account_email_taken);
                                memailError.setVisibility(View.VISIBLE);
                                hideProgress();
                            } else {
                                memailError.setVisibility(View.GONE);
                                // Save user profile values in Gigya
                                Utilisateur user = new Utilisateur();
                                user.setNickname(mpseudo.getText().toString());
                                user.setGender(msexe.getCheckedRadioButtonId() == R.id.prehome_form_sexe_male ? "m" : "f");
                                user.setLastName(mnom.getText().toString());
                                user.setFirstName(mprenom.getText().toString());
                                // Gigya receives the birth date as displayed, whereas
                                // inscriptionPritalia sends it converted by DateUtils.formatDate.
                                user.setBirthDate(mdate.getText().toString());
                                user.setEmail(memail.getText().toString());
                                user.setCityCode(mcode.getText().toString());
                                String password = mpass.getText().toString();
                                gigyaManager.emailRegistration(user, password, new GSResponseListener() {
                                    @Override
                                    public void onGSResponse(String method, GSResponse gsResponse, Object context) {
                                        if (gsResponse.getErrorCode() != 0) {
                                            hideProgress();
                                            // The Gigya error code is shown in a dialog, and the
                                            // flow stops there.
                                            String error = getString(R.string.gigya_error, gsResponse.getErrorCode());
                                            new android.app.AlertDialog.Builder(getActivity())
                                                    .setTitle(R.string.prehome_codebar_validation_error_title)
                                                    .setMessage(error)
                                                    .setNeutralButton(android.R.string.ok, null)
                                                    .show();
                                        } else {
                                            try {
                                                JSONObject jsonObject = new JSONObject(gsResponse.getData().toJsonString());
                                                // The new account's UID becomes gigyaId, which
                                                // createUniqueCustomer sends later.
                                                gigyaId = jsonObject.optString("UID");
                                                String provider;
                                                // A visible password field marks a site
                                                // registration; otherwise the provider stored in
                                                // GigyaManager is saved.
                                                if (mpass.getVisibility() == View.VISIBLE) {
                                                    provider = GigyaManager.Provider.SITE.getName();
                                                } else {
                                                    provider = gigyaManager.getProvider();
                                                }
                                                gigyaManager.setPreferences(gigyaId, provider);
                                                // Une fois que notre utilisateur est bien enregistré on créé le compte Pritalia
                                                inscriptionPritalia();
                                            } catch (JSONException e) {
                                                e.printStackTrace();
                                            }
                                        }
                                    }
                                }, getActivity());
                            }
                        }
                    }
                });
            }
        } else {
            // An invalid form scrolls back to the top of the scroll view.
            mscroll.fullScroll(ScrollView.FOCUS_UP);
        }
    }

    @OnClick(R.id.prehome_back_button)
    void backClick() {
        // Goes through the activity's normal back handling.
        getActivity().onBackPressed();
    }

    // Find all edittexts to set the action listener when we push enter button
    private void findAllEdittexts(ViewGroup viewGroup) {
        int count = viewGroup.getChildCount();

        for (int i = 0; i < count; i++) {
            View view = viewGroup.getChildAt(i);

            // The ViewGroup test comes first; an EditText is not a ViewGroup, so it reaches the
            // second branch.
            if (view instanceof ViewGroup) {
                findAllEdittexts((ViewGroup) view);
            } else if (view instanceof EditText) {
                EditText editText = (EditText) view;
                editText.setOnEditorActionListener(this);
            }
        }
    }

    @Override
    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        switch (actionId) {
            // Next revalidates only after a first submission, while Done always revalidates, so
            // the red markings update as the user moves through the fields.
            case EditorInfo.IME_ACTION_NEXT:    // User press next : we check the form only after a first submission
                if (!firstFilling) {
                    verifForm();
                }
                break;
            case EditorInfo.IME_ACTION_DONE:    // User press done : we check all form
                verifForm();
                break;
        }
        // Returning false leaves the default keyboard behaviour in place, such as moving focus on
        // Next.
        return false;
    }

    public boolean hasImage() {
        // A drawable on the background view counts as a chosen picture; imageClick hands this same
        // view to the picture dialog.
        return mbackground.getDrawable() != null;
    }


    private void setCreateAccountButtonState() {
        // Only the two consent checkboxes matter here; mAccept affects only the opt-in values sent
        // by createUniqueCustomer.
        if (mAcceptCgu.isChecked() && mAcceptConfidentiality.isChecked() ){
            mButtonCreateAccount.setEnabled(true);
        } else {
            mButtonCreateAccount.setEnabled(false);
        }
    }

}
