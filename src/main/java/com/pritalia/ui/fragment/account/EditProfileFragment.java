/*
 * Lets the signed-in user edit their profile and pictures, and sends the edits to the back ends.
 * afterSetContentView binds the views, keeps the connected user in the user field and fills the
 * form from it. When the fid_xebia_vip resource is true it also loads the VIP/company section
 * asynchronously. Tapping the save action runs verifyForm, copies the form into user with
 * updateUserInfos, then calls Gigya. Only a successful Gigya reply leads either to the user API
 * update or to the Cloudinary uploads. The firstFilling flag delays re-checking the form on the
 * keyboard's "next" key until the first save attempt.
 */
package com.pritalia.ui.fragment.account;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.CompoundButton;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.ButterKnife;
import butterknife.InjectView;
import butterknife.OnClick;

import com.gigya.socialize.GSResponse;
import com.gigya.socialize.GSResponseListener;
import com.squareup.picasso.Callback;
import com.squareup.picasso.Transformation;
import com.pritalia.Logger;
import com.pritalia.R;
import com.pritalia.datas.Datas;
import com.pritalia.datas.bean.FidCompanyListResponse;
import com.pritalia.datas.bean.Picture;
import com.pritalia.datas.bean.Utilisateur;
import com.pritalia.datas.callback.DataAndErrorCallback;
import com.pritalia.ui.activity.ContainerActivity;
import com.pritalia.ui.fragment.common.URContainerFragment;
import com.pritalia.ui.utils.BlurTransformation;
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

/**
 * Screen for editing the signed-in user's profile. It fills the form from
 * ContainerActivity.getConnectedUser(), checks it, and sends it to Gigya first. Only after Gigya succeeds
 * does it send either the user API update or the image uploads. It listens for editor actions so
 * that the keyboard's "next" key can re-check the form.
 */
public class EditProfileFragment extends URContainerFragment implements TextView.OnEditorActionListener {

    private static final Logger logger = Logger.getLogger(EditProfileFragment.class);
    @InjectView(R.id.form_pseudo)
    EditText pseudo;
    @InjectView(R.id.form_sexe)
    RadioGroup sexes;
    @InjectView(R.id.form_lastname)
    EditText lastName;
    @InjectView(R.id.form_firstname)
    EditText firstName;
    @InjectView(R.id.form_birthday)
    EditText birthday;
    @InjectView(R.id.form_email)
    EditText email;
    @InjectView(R.id.form_postcode)
    EditText postCode;
    @InjectView(R.id.form_phone)
    EditText phone;
    @InjectView(R.id.form_workers_layout)
    LinearLayout mworkers;
    @InjectView(R.id.form_car_plate)
    EditText mcarPlate;
    @InjectView(R.id.toggle_vip)
    CompoundButton mvip;
    @InjectView(R.id.form_company_spinner)
    Spinner mcompanySpinner;
    @InjectView(R.id.form_company)
    EditText mcompany;

    @InjectView(R.id.form_general_error)
    TextView merror;
    @InjectView(R.id.form_email_error)
    TextView memailError;
    @InjectView(R.id.form_birthday_error)
    TextView birthdayError;

    @InjectView(R.id.header_image)
    CircleImageView image;
    @InjectView(R.id.header_image_placeholder)
    ImageView placeholder;
    @InjectView(R.id.header_background)
    ImageView background;
    /**
     * Set once in afterSetContentView and read by chooseDate, the picture handlers and the save
     * path, so those handlers depend on the layout having been set first.
     */
    private Utilisateur user;
    /**
     * Stays true until the first tap on save. While true, the keyboard's "next" key does not run
     * validation, so fields are not painted red while the user is still filling them in.
     */
    private boolean firstFilling = true;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without this, onCreateOptionsMenu is never called and the save action does not appear.
        setHasOptionsMenu(true);
    }

    @Override
    protected void afterSetContentView() {

        View view = getMainLayout();
        // Must run before any field below is touched, since every injected field is null until
        // then.
        ButterKnife.inject(this, view);

        user = ContainerActivity.getConnectedUser();
        pseudo.setText(user.getNickname());
        // A gender other than "m" or "f" leaves no radio button checked, and verifyForm will then
        // flag the group.
        if (user.getGender().equals(Gender.MALE.getName())) {
            sexes.check(R.id.form_sexe_male);
        } else if (user.getGender().equals(Gender.FEMALE.getName())) {
            sexes.check(R.id.form_sexe_female);
        }

        lastName.setText(user.getLastName());
        firstName.setText(user.getFirstName());
        email.setText(user.getEmail());
        postCode.setText(user.getCityCode());
        phone.setText(user.getPhone());
        String dateValue = DateUtils.reverseFormatDate(user.getBirthDate(), getActivity());
        birthday.setText(dateValue);


        // The VIP/company section is used only when this boolean resource is true. Otherwise it
        // keeps its layout visibility and updateUserInfos forces VIP to false.
        if (getResources().getBoolean(R.bool.fid_xebia_vip)) {
            mworkers.setVisibility(View.VISIBLE);
            mcarPlate.setText(user.getRegistrationNumber());
            mvip.setChecked(user.isVIP());

            // The company list arrives asynchronously. Both outcomes append the "other" label
            // last, so index size - 1 always means "other". On failure the spinner offers only
            // that entry.
            Datas.getInstance().getFidCompanyList(getActivity(), new DataAndErrorCallback<FidCompanyListResponse>() {

                @Override
                public void dataLoadingFailed(boolean isInternetConnected, String errorMessage) {

                    // The reply can come after the fragment is detached. getString and getActivity
                    // would then have no host, so the spinner is not touched.
                    if (isAdded()) {

                        List<String> companies = new ArrayList<String>();
                        companies.add(getString(R.string.loyalty_form_company_other));

                        ArrayAdapter<String> adapter = new ArrayAdapter<String>(getActivity(),
                                R.layout.fid_spinner_company, companies);
                        mcompanySpinner.setAdapter(adapter);
                    }
                }

                @Override
                public void dataLoaded(FidCompanyListResponse data) {

                    if (isAdded()) {

                        List<String> companies = data.getCompanies();
                        companies.add(getString(R.string.loyalty_form_company_other));

                        ArrayAdapter<String> adapter = new ArrayAdapter<String>(getActivity(),
                                R.layout.fid_spinner_company, companies);
                        mcompanySpinner.setAdapter(adapter);

                        // Preselects the stored company. With companies [A, B, other] and stored
                        // name "B", the loop stops at 1 and B is selected. With stored name "C",
                        // position reaches 3, which equals the size, so "other" (index 2) is
                        // selected and "C" goes in the text field.
                        if (user.isVIP() && StringUtils.isNotEmpty(user.getCompanyName())) {
                            mcompanySpinner.setVisibility(View.VISIBLE);
                            if (!user.isHasOtherCompany()) {
                                int position = 0;
                                for (String company : companies) {
                                    if (company.equals(user.getCompanyName())) {
                                        break;
                                    }
                                    position++;
                                }
                                if (position < companies.size()) {
                                    mcompanySpinner.setSelection(position);
                                } else {
                                    // A stored company no longer listed is kept under "other", so
                                    // a save does not replace it with another company.
                                    mcompanySpinner.setSelection(companies.size() - 1);
                                    mcompany.setVisibility(View.VISIBLE);
                                    mcompany.setText(user.getCompanyName());
                                }
                            } else {
                                // A user flagged as having another company always lands on
                                // "other", with the free-text field showing the stored name.
                                mcompanySpinner.setSelection(companies.size() - 1);
                                mcompany.setVisibility(View.VISIBLE);
                                mcompany.setText(user.getCompanyName());
                            }
                        }
                    }
                }
            });

            // The company is matched by the displayed row text, so this listener assumes each
            // fid_spinner_company row is a TextView.
            mcompanySpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> parent, View view,
                                           int position, long id) {

                    if (((TextView) view).getText().equals(getString(R.string.loyalty_form_company_other))) {
                        mcompany.setVisibility(View.VISIBLE);
                    } else {
                        mcompany.setVisibility(View.GONE);
                    }
                }

                @Override
                public void onNothingSelected(AdapterView<?> parent) {
                    //nothing should happen
                }
            });

            // Checking VIP only reveals the spinner, and the spinner listener decides whether the
            // free-text field shows. Unchecking hides both the spinner and the free-text field.
            mvip.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    if (isChecked) {
                        mcompanySpinner.setVisibility(View.VISIBLE);
                    } else {
                        mcompanySpinner.setVisibility(View.GONE);
                        mcompany.setVisibility(View.GONE);
                    }
                }
            });
        }

        // The avatar prefers the profile picture and falls back to the original; the background
        // prefers the original and falls back to the profile picture. Example: with only an
        // original picture, both views load the original's URL.
        Picture profile = user.getProfilePicture();
        Picture original = user.getOriginalPicture();
        if (profile == null && original == null) {


            placeholder.setVisibility(View.VISIBLE);
        } else {
            String profileUrl;
            String url;

            if (profile == null) {
                profileUrl = original.getUrl();
            } else {
                profileUrl = profile.getUrl();
            }

            if (original == null) {
                url = profile.getUrl();
            } else {
                url = original.getUrl();
            }

            // The placeholder stays visible until the avatar loads. On success it becomes
            // INVISIBLE rather than GONE, so it keeps its space in the layout. If the load fails
            // it remains visible.
            placeholder.setVisibility(View.VISIBLE);
            if (!StringUtils.isEmpty(profileUrl)) {
                ImageUtils.loadImageIntoView(getActivity(), image, profileUrl, 0, null, new Callback() {
                    @Override
                    public void onSuccess() {
                        placeholder.setVisibility(View.INVISIBLE);
                    }

                    @Override
                    public void onError() {

                    }
                });
            }
            if (!StringUtils.isEmpty(url)) {


                ImageUtils.loadImageIntoView(getActivity(), background, url, 0, new Transformation[]{new BlurTransformation(getActivity(), 0)}, null);

            }

        }

        // Runs after injection over the whole layout, so every EditText reports editor actions to
        // onEditorAction.
        findAllEdittexts((ViewGroup) view);
    }

    @Override
    public int getMainLayoutId() {
        return R.layout.fragment_edit_profile;
    }

    @Override
    public String getTitle(Context ctx) {
        return getString(R.string.my_profile);
    }

    @OnClick(R.id.form_birthday)
    public void chooseDate() {

        int mDay;
        int mMonth;
        int mYear;
        if (StringUtils.isEmpty(birthday.getText().toString())) {
            String dateFormatted = DateUtils.reverseFormatDate(user.getBirthDate(), getActivity());
            int[] dateValues = DateUtils.getDateValues(dateFormatted, getActivity());
            mDay = dateValues[0];
            mMonth = dateValues[1];
            mYear = dateValues[2];
        } else {
            int[] dateValues = DateUtils.getDateValues(birthday.getText().toString(), getActivity());
            mDay = dateValues[0];
            mMonth = dateValues[1];
            mYear = dateValues[2];
        }

        DatePickerDialog mDatePicker = new DatePickerDialog(getActivity(), new DatePickerDialog.OnDateSetListener() {
            public void onDateSet(DatePicker datepicker, int selectedyear, int selectedmonth, int selectedday) {

                // The chosen date is written even when invalid, so the red background and error
                // text show the user which value was rejected.
                birthday.setText(DateUtils.formatDate(selectedday, selectedmonth, selectedyear, getActivity()));

                if (DateUtils.isValidDate(selectedday, selectedmonth, selectedyear)) {
                    birthday.setBackgroundColor(getResources().getColor(android.R.color.transparent));
                    birthdayError.setVisibility(View.GONE);
                } else {
                    birthday.setBackgroundColor(getResources().getColor(R.color.RED_ERROR));
                    birthdayError.setVisibility(View.VISIBLE);
                }
            }
        }, mYear, mMonth - 1, mDay);

        mDatePicker.setTitle(getString(R.string.choose_date));

        // Caps the picker at yesterday, so today and any later day cannot be chosen.
        Calendar cal = Calendar.getInstance();
        cal.add(Calendar.DATE, -1);
        mDatePicker.getDatePicker().setMaxDate(cal.getTimeInMillis());
        mDatePicker.show();

    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // Removes items added by the activity or other fragments, so the menu shows only this
        // screen's save action.
        menu.clear();
        inflater.inflate(R.menu.menu_actionbar_edit_profile, menu);

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        switch (item.getItemId()) {
            case R.id.actionbar_edit_profile:
                // Cleared before editProfile runs, so even a failed validation switches on
                // re-checking with the keyboard's "next" key.
                firstFilling = false;
                editProfile();
                break;
            default:
                break;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Saves only when verifyForm passes. The form is copied into user before the Gigya call, and
     * nothing further is sent if Gigya returns an error. On Gigya success, the user API update
     * runs when no new picture was picked; otherwise the picked images go to Cloudinary. In both
     * cases the progress indicator is hidden only from the final callback.
     */
    private void editProfile() {


        if (verifyForm()) {

            updateUserInfos();
            showProgress();

            updateGigyaProfile(new GSResponseListener() {

                @Override
                public void onGSResponse(String response, GSResponse pResponse, Object context) {

                    // Any non-zero Gigya error code counts as failure. The user object still holds
                    // the edited values even though nothing more is sent.
                    if (pResponse.getErrorCode() != 0) {

                        logger.e("Requête échouée : Gigya setProfileInfo" + pResponse);
                        Toast.makeText(getActivity(), getActivity().getString(R.string.patch_problem), Toast.LENGTH_SHORT).show();
                        hideProgress();

                    } else {

                        // No picture was picked, so only the user data is sent. If the pictures
                        // were deleted, both are cleared on user first, so the update goes out
                        // without pictures, and the flag is reset so a later save does not clear
                        // them again.
                        if (getImageUri() == null && getBackgroundUri() == null) {

                            if (isImageDeleted()) {
                                user.setOriginalPicture(null);
                                user.setProfilePicture(null);
                                setImageDeleted(false);
                            }
                            uploadOnlyUserInfos();
                            ((ContainerActivity) getActivity()).updateMenuHeader();

                        } else {

                            // The callback is set before any upload starts so that the replies
                            // reach this screen. This branch does not call uploadOnlyUserInfos;
                            // the Cloudinary manager receives only the image streams.
                            CloudinaryAPIManager manager = CloudinaryAPIManager.getInstance(getActivity());
                            manager.setCallBack(new DataAndErrorCallback<Utilisateur>() {

                                @Override
                                public void dataLoadingFailed(boolean isInternetConnected, String errorMessage) {
                                    logger.e("CloudinaryAPIManager: " + errorMessage);
                                    Toast.makeText(getActivity(), getActivity().getString(R.string.patch_problem), Toast.LENGTH_SHORT).show();
                                    hideProgress();

                                }

                                @Override
                                public void dataLoaded(Utilisateur data) {
                                    Toast.makeText(getActivity(), getActivity().getResources().getString(R.string.patch_profile_success), Toast.LENGTH_SHORT).show();
                                    ((ContainerActivity) getActivity()).updateMenuHeader();
                                    hideProgress();

                                }
                            });

                            InputStream imageStream;
                            // The cropped image feeds the profile upload and the background image
                            // feeds the original upload. Either one or both run, depending on
                            // which was picked.
                            if (getImageUri() != null) {

                                imageStream = ImageUtils.getInputStreamFromUri(getImageUri(), getActivity());
                                manager.uploadCroppedImage(imageStream);

                            }

                            if (getBackgroundUri() != null) {

                                imageStream = ImageUtils.getInputStreamFromUri(getBackgroundUri(), getActivity());
                                manager.uploadOriginalImage(imageStream);

                            }
                        }
                    }
                }
            });

        }
    }

    @OnClick(R.id.header_image)
    public void showImageOptions() {

        // Passes whether a profile picture exists, which the shared dialog receives as its last
        // argument. Both header views call the same dialog with the same arguments.
        showProfilePictureDialog(background, image, placeholder, user.getProfilePicture() != null ? true : false);
    }

    @OnClick(R.id.header_image_placeholder)
    public void showOptions() {

        showProfilePictureDialog(background, image, placeholder, user.getProfilePicture() != null ? true : false);
    }

    /**
     * Checks every rule without stopping at the first failure, so all bad fields are highlighted
     * at once. Fields that pass are reset to white, which clears highlights left by an earlier
     * run. Returns true only when no check failed.
     */
    private boolean verifyForm() {


        boolean noError = true;
        boolean emailNotEmpty = true;

        if (pseudo.getText().toString().isEmpty()) {
            noError = false;
            pseudo.setBackgroundResource(R.color.RED_ERROR);
            pseudo.setHintTextColor(getResources().getColor(R.color.WHITE));
        } else {
            pseudo.setBackgroundColor(Color.WHITE);
        }

        // -1 is RadioGroup's id for "nothing checked". Only then are the group and its button
        // labels recoloured as an error.
        if (sexes.getCheckedRadioButtonId() == -1) {
            noError = false;
            sexes.setBackgroundColor(getResources().getColor(R.color.RED_ERROR));
            for (int i = 0; i < sexes.getChildCount(); i++) {
                ((RadioButton) sexes.getChildAt(i)).setTextColor(getResources().getColor(R.color.WHITE));
            }

        } else {
            sexes.setBackgroundResource(R.color.WHITE);
            for (int i = 0; i < sexes.getChildCount(); i++) {
                ((RadioButton) sexes.getChildAt(i)).setTextColor(getResources().getColor(R.color.LIGHT_GREY));
            }

        }

        if (lastName.getText().toString().isEmpty()) {
            noError = false;
            lastName.setBackgroundResource(R.color.RED_ERROR);
            lastName.setHintTextColor(getResources().getColor(R.color.WHITE));

        } else {
            lastName.setBackgroundColor(Color.WHITE);
        }

        if (firstName.getText().toString().isEmpty()) {
            noError = false;
            firstName.setBackgroundResource(R.color.RED_ERROR);
            firstName.setHintTextColor(getResources().getColor(R.color.WHITE));

        } else {
            firstName.setBackgroundColor(Color.WHITE);
        }

        // An empty field is rejected before the date is parsed. Text that fails
        // DateUtils.isValidDate is rejected too.
        if (birthday.getText().toString().isEmpty() || !DateUtils.isValidDate(birthday.getText().toString(), getActivity())) {
            noError = false;
            birthday.setBackgroundResource(R.color.RED_ERROR);
            birthday.setHintTextColor(getResources().getColor(R.color.WHITE));

        } else {
            birthday.setBackgroundColor(Color.WHITE);
        }

        // An empty email sets emailNotEmpty to false. The format check below then skips it, so the
        // format error text stays as it was and only the red background shows.
        if (email.getText().toString().isEmpty()) {
            noError = false;
            emailNotEmpty = false;
            email.setBackgroundResource(R.color.RED_ERROR);
            email.setHintTextColor(getResources().getColor(R.color.WHITE));

        } else {
            email.setBackgroundColor(Color.WHITE);
        }

        if (postCode.getText().toString().isEmpty()) {
            noError = false;
            postCode.setBackgroundResource(R.color.RED_ERROR);
            postCode.setHintTextColor(getResources().getColor(R.color.WHITE));

        } else {
            postCode.setBackgroundColor(Color.WHITE);
        }

        if (emailNotEmpty && !StringUtils.isEmailValid(email.getText().toString())) {
            noError = false;
            memailError.setText(R.string.prehome_form_account_email_error);
            memailError.setVisibility(View.VISIBLE);
            email.setBackgroundResource(R.color.RED_ERROR);

        } else if (emailNotEmpty) {
            memailError.setVisibility(View.GONE);
            email.setBackgroundColor(Color.WHITE);
        }

        // The company is required only when the VIP section is enabled, VIP is checked and the
        // spinner sits on "other". In that case the free-text field must not be empty.
        if (getResources().getBoolean(R.bool.fid_xebia_vip) && mvip.isChecked()) {

            if (mcompanySpinner.getSelectedItem() != null
                    && mcompanySpinner.getSelectedItem().toString().equals(getString(R.string.loyalty_form_company_other))
                    && StringUtils.isEmpty(mcompany.getText().toString())) {
                noError = false;
                mcompany.setBackgroundResource(R.color.RED_ERROR);
                mcompany.setHintTextColor(getResources().getColor(R.color.WHITE));
            } else {
                mcompany.setBackgroundColor(Color.WHITE);
            }

        }

        if (!noError) {
            merror.setVisibility(View.VISIBLE);

        } else {
            merror.setVisibility(View.GONE);
        }

        return noError;
    }

    /**
     * Copies every form value into user. Any checked id other than male is saved as female, which
     * relies on verifyForm having required a choice. With no spinner selection (for example,
     * before the company list has loaded), the company fields on user are left unchanged.
     */
    private void updateUserInfos() {

        user.setNickname(pseudo.getText().toString());
        user.setLastName(lastName.getText().toString());
        user.setFirstName(firstName.getText().toString());
        user.setEmail(email.getText().toString());
        String formattedDate = DateUtils.formatDate(birthday.getText().toString(), getActivity());
        user.setBirthDate(formattedDate);
        user.setGender(sexes.getCheckedRadioButtonId() == R.id.form_sexe_male ? Gender.MALE.getName() : Gender.FEMALE.getName());
        user.setPhone(phone.getText().toString());
        user.setCityCode(postCode.getText().toString());

        if (getResources().getBoolean(R.bool.fid_xebia_vip)) {
            user.setVIP(mvip.isChecked());

            Object selectedCompany = mcompanySpinner.getSelectedItem();
            if (selectedCompany != null) {
                boolean hasOtherCompany = selectedCompany.toString().equals(getString(R.string.loyalty_form_company_other));
                user.setHasOtherCompany(hasOtherCompany);
                if (hasOtherCompany) {
                    user.setCompanyName(mcompany.getText().toString());
                } else {
                    user.setCompanyName(selectedCompany.toString());
                }
            }

            user.setRegistrationNumber(mcarPlate.getText().toString());
        } else {
            // With the VIP section disabled, VIP is always saved as false, whatever user held
            // before.
            user.setVIP(false);
        }
    }

    /**
     * Builds the API client from the user's customer id and the current Gigya session token and
     * secret. On failure it only logs and hides progress, with no toast, unlike the Gigya and
     * Cloudinary failure paths.
     */
    private void uploadOnlyUserInfos() {

        GigyaManager manager = GigyaManager.getInstance(getActivity());
        URAPIManager apiManager = new URAPIManager(getActivity(), user.getCustomerId(), manager.getSessionToken(), manager.getSessionSecret());
        apiManager.updateUser(user, new DataAndErrorCallback<Utilisateur>() {

            @Override
            public void dataLoadingFailed(boolean isInternetConnected, String errorMessage) {
                logger.e("EditProfileFragment: " + errorMessage);
                hideProgress();
            }

            @Override
            public void dataLoaded(Utilisateur data) {
                hideProgress();
                Toast.makeText(getActivity(), getActivity().getResources().getString(R.string.patch_profile_success), Toast.LENGTH_SHORT).show();
            }
        });
    }

    private void updateGigyaProfile(GSResponseListener listener) {

        GigyaManager gigyaManager = GigyaManager.getInstance(getActivity());
        gigyaManager.setProfileInfo(listener, getActivity());
    }

    /**
     * Walks the view tree depth-first and attaches this fragment as the editor-action listener of
     * every EditText, however deeply nested.
     */
    private void findAllEdittexts(ViewGroup viewGroup) {
        int count = viewGroup.getChildCount();

        for (int i = 0; i < count; i++) {
            View childView = viewGroup.getChildAt(i);
            if (childView instanceof ViewGroup) {
                findAllEdittexts((ViewGroup) childView);
            } else if (childView instanceof EditText) {
                final EditText edittext = (EditText) childView;
                edittext.setOnEditorActionListener(this);
            }
        }
    }

    @Override
    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {

        switch (actionId) {
            case EditorInfo.IME_ACTION_NEXT:
                if (!firstFilling) {
                    verifyForm();
                }
                break;
        }
        return false;
    }

    @OnClick(R.id.form_car_plate_info)
    void carPlateInfoClick() {
        // The message template takes the centre name as its format argument.
        new AlertDialog.Builder(getActivity())
                .setTitle(R.string.loyalty_informations_registrationnumber_title)
                .setMessage(getString(R.string.loyalty_informations_registrationnumber_content, getString(R.string.centre_name_de)))
                .setNeutralButton("OK", null)
                .show();
    }

    @OnClick(R.id.form_vip_info)
    void vipInfoClick() {
        new AlertDialog.Builder(getActivity())
                .setTitle(R.string.loyalty_informations_vip_title)
                .setMessage(R.string.loyalty_informations_vip_content)
                .setNeutralButton("OK", null)
                .show();
    }

    /**
     * Holds the one-letter codes that afterSetContentView compares with the stored gender and that
     * updateUserInfos writes back.
     */
    private enum Gender {

        MALE("m"), FEMALE("f");

        private String name;

        Gender(String name) {
            this.name = name;
        }

        public String getName() {
            return name;
        }
    }
}
