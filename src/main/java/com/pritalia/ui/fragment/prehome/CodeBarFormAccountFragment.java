/*
 * Second pre-home step that creates the account: the user picks profile and background images and
 * types a password twice, then a button registers the account and links it to a customer id. The
 * constructor stores the user and the id in the arguments bundle, and afterSetContentView reads
 * them back after injecting the views. buttonClick chains the calls: Gigya email registration,
 * then setAccountInfo with numFid, then updateUser through URAPIManager, then optional Cloudinary
 * uploads, and last a switch to ConfirmationFragment. The user's birth date is converted for
 * registration and put back to its original value on every path once registration answers.
 */
package com.pritalia.ui.fragment.prehome;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.ButterKnife;
import butterknife.InjectView;
import butterknife.OnClick;

import com.gigya.socialize.GSResponse;
import com.gigya.socialize.GSResponseListener;
import com.pritalia.Logger;
import com.pritalia.R;
import com.pritalia.datas.bean.Utilisateur;
import com.pritalia.datas.callback.DataAndErrorCallback;
import com.pritalia.ui.activity.ContainerActivity;
import com.pritalia.ui.activity.PreHomeActivity;
import com.pritalia.ui.fragment.common.URFragment;
import com.pritalia.ui.utils.CloudinaryAPIManager;
import com.pritalia.ui.utils.DateUtils;
import com.pritalia.ui.utils.GigyaManager;
import com.pritalia.ui.utils.ImageUtils;
import com.pritalia.ui.utils.URAPIManager;

import de.hdodenhof.circleimageview.CircleImageView;

import java.io.InputStream;

import org.json.JSONException;
import org.json.JSONObject;

public class CodeBarFormAccountFragment extends URFragment {
    
    private static final Logger logger = Logger.getLogger(CodeBarFormAccountFragment.class);
    
    @InjectView(R.id.prehome_form_img) ImageView mbackground;
    @InjectView(R.id.prehome_form_img_button) CircleImageView mimage;
    @InjectView(R.id.prehome_form_password) EditText mpass;
    @InjectView(R.id.prehome_form_password2) EditText mpass2;
    @InjectView(R.id.prehome_form_button) Button mbutton;
    
    /**
     * Shows the message chosen by verifForm; it is hidden when the two passwords pass.
     */
    @InjectView(R.id.form_password_error) TextView merror;
    
    /**
     * Account data from the previous step; its birth date is replaced for a while during
     * registration.
     */
    private Utilisateur user;
    /**
     * UID read from the registration response; it keeps its previous value, null at first, if the
     * response data fails to parse.
     */
    private String gigyaId;
    /**
     * Customer id; it is sent with setAccountInfo, passed to URAPIManager and stored on the user.
     */
    private String numFid;
    
    /**
     * Android re-creates fragments through a public no-argument constructor, and the fields are
     * then restored from the arguments bundle in afterSetContentView.
     */
    public CodeBarFormAccountFragment() {
    }

    /**
     * Sets the fields directly and also saves them under the keys that afterSetContentView reads,
     * so both ways of creating the fragment end with the same values.
     */
    public CodeBarFormAccountFragment(Utilisateur user, String customerId) {
        this.user = user;
        this.numFid = customerId;
        Bundle args = new Bundle();
        args.putSerializable("USER_KEY", user);
        args.putString("CUSTOMER_ID_KEY", customerId);
        setArguments(args);
    }
    
    @Override
    protected void afterSetContentView() {
        View view = getMainLayout();
        // Injection has to come before the code below uses mbutton, mpass or mpass2.
        ButterKnife.inject(this, view);
        user = (Utilisateur) getArguments().getSerializable("USER_KEY");
        numFid = getArguments().getString("CUSTOMER_ID_KEY");
        
        // The button starts disabled, and toggleButton enables it once both password fields hold
        // text.
        mbutton.setClickable(false);
        
        // One watcher serves both fields, so an edit in either one checks both again.
        TextWatcher mwatcher = new TextWatcher() {
            
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                toggleButton();
            }
            
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                
            }
            
            @Override
            public void afterTextChanged(Editable s) {
                
            }
        };
        mpass.addTextChangedListener(mwatcher);
        mpass2.addTextChangedListener(mwatcher);
    }
    
    @Override
    public int getMainLayoutId() {
        return R.layout.prehome_codebar_form_account;
    }
    
    /**
     * Enables the button and colours it cyan only when both fields are non-empty, and otherwise
     * greys it out; only the length is checked here, and the six-character rule is left to
     * verifForm.
     */
    public void toggleButton() {
        if (mpass.getText().length() > 0 && mpass2.getText().length() > 0) {
            mbutton.setClickable(true);
            mbutton.setBackgroundResource(R.drawable.btn_cyan);
        } else {
            mbutton.setClickable(false);
            mbutton.setBackgroundResource(R.drawable.btn_grey);
        }
    }
    
    /**
     * Returns true only when both passwords have at least six characters and are equal, and hides
     * the error in that case; for example "abc" with "abcdef" fails the length check and "abcdef"
     * with "abcdeg" fails the match, each showing its own message.
     */
    public boolean verifForm() {
        if (mpass.getText().length() >= 6 && mpass2.getText().length() >= 6) {
            if (!mpass.getText().toString().equals(mpass2.getText().toString())) {
                merror.setText(R.string.prehome_form_account_password_error);
                merror.setVisibility(View.VISIBLE);
            } else {
                merror.setVisibility(View.GONE);
                return true;
            }
        } else {
            merror.setText(R.string.prehome_form_account_password_too_short);
            merror.setVisibility(View.VISIBLE);
        }
        return false;
    }
    
    /**
     * An image counts as chosen when the background view holds any drawable.
     */
    public boolean hasImage() {
        return this.mbackground.getDrawable() != null;
    }
    
    @OnClick(R.id.prehome_form_img_button)
    void imageClick() {
        // Passes both image views and whether a background already exists to
        // showProfilePictureDialog.
        showProfilePictureDialog(mbackground, mimage, null, hasImage());
    }
    
    @OnClick(R.id.prehome_form_button)
    void buttonClick() {
        // Nothing is sent unless verifForm accepts the passwords.
        if (verifForm()) {
            showProgress();
            /* Gigya Registration */
            final GigyaManager gigyaManager = GigyaManager.getInstance(getActivity());
            // The original birth date is kept so it can be put back after registration, whatever
            // the outcome.
            final String oldDate = user.getBirthDate();
            // Registration gets the date in the form reverseFormatDate produces, and the user
            // object is changed in place.
            String newDate = DateUtils.reverseFormatDate(oldDate, getActivity());
            user.setBirthDate(newDate);
            String newPassword = mpass.getText().toString();
            
            gigyaManager.emailRegistration(user, newPassword, new GSResponseListener() {
                
                @Override
                public void onGSResponse(String method, GSResponse response, Object context) {
                    // A nonzero error code means registration failed: the date is restored, an
                    // error toast is shown and progress stops, and no later step runs.
                    if (response.getErrorCode() != 0) {
                        logger.e("Regisration error :" + response);
                        user.setBirthDate(oldDate);
                        Toast.makeText(getActivity(), getString(R.string.share_error), Toast.LENGTH_LONG).show();
                        hideProgress();
                    } else {
                        JSONObject userObject;
                        try {
                            // The UID from the response data is saved with the SITE provider to
                            // local preferences; a parse failure is only printed, and the flow
                            // goes on with gigyaId unchanged.
                            userObject = new JSONObject(response.getData().toJsonString());
                            
                            gigyaId = userObject.optString("UID");
                            String provider = GigyaManager.Provider.SITE.getName();
                            /* Set le uid et le provider dans la sauvegarde locale */
                            gigyaManager.setPreferences(gigyaId, provider);
                            
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        
                        /* Set Account Info with FID */
                        gigyaManager.setAccountInfo(numFid, new GSResponseListener() {
                            
                            @Override
                            public void onGSResponse(String method, GSResponse response, Object context) {
                                // The setAccountInfo request links the customer id to the account,
                                // and its failure is handled like a registration failure.
                                if (response.getErrorCode() != 0) {
                                    logger.e("Requête échouée : setAccountInfo" + response);
                                    user.setBirthDate(oldDate);
                                    Toast.makeText(getActivity(), getString(R.string.share_error), Toast.LENGTH_LONG)
                                            .show();
                                    hideProgress();
                                } else {
                                    // On success the user gets the customer id, the UID, the
                                    // original birth date and an origin marker, and is published
                                    // through ContainerActivity before the profile update.
                                    user.setCustomerId(numFid);
                                    user.setGigyaId(gigyaId);
                                    user.setBirthDate(oldDate);
                                    user.setCreatedFrom("appAndroid");
                                    
                                    ContainerActivity.setUser(user);
                                    // The API client is built from the customer id and the session
                                    // token and secret that gigyaManager holds after registration.
                                    URAPIManager urapiManager = new URAPIManager(getActivity(), numFid,
                                            gigyaManager.getSessionToken(), gigyaManager.getSessionSecret());
                                    
                                    /* UPDATE USER */
                                    urapiManager.updateUser(user, new DataAndErrorCallback<Utilisateur>() {
                                        
                                        @Override
                                        public void dataLoadingFailed(boolean isInternetConnected, String messageError) {
                                            // An update failure only logs and stops progress, so
                                            // the screen stays on the form with no message.
                                            logger.e("GetProfile error :" + messageError);
                                            
                                            hideProgress();
                                        }
                                        
                                        @Override
                                        public void dataLoaded(Utilisateur result) {
                                            
                                            /* Mise à jour des images */
                                            if (hasImage()) {
                                                // With an image present, the flow ends in the
                                                // callback set here, and it is set before the
                                                // uploads below start.
                                                CloudinaryAPIManager cloudinaryAPIManager = CloudinaryAPIManager
                                                        .getInstance(getActivity());
                                                cloudinaryAPIManager
                                                        .setCallBack(new DataAndErrorCallback<Utilisateur>() {
                                                            
                                                            @Override
                                                            public void dataLoadingFailed(boolean isInternetConnected,
                                                                    String messageError) {
                                                                logger.e("CloudinaryAPIManager : " + messageError);
                                                                Toast.makeText(getActivity(),
                                                                        getString(R.string.patch_problem),
                                                                        Toast.LENGTH_SHORT).show();
                                                                hideProgress();
                                                            }
                                                            
                                                            @Override
                                                            public void dataLoaded(Utilisateur result) {
                                                                hideProgress();
                                                                
                                                                // Publishes the user returned by the upload
                                                                // callback, not the one from updateUser.
                                                                ContainerActivity.setUser(result);
                                                                
                                                                ((PreHomeActivity) getActivity()).changeMainFragment(
                                                                        new ConfirmationFragment(), true, true);
                                                            }
                                                        });
                                                
                                                // Each upload runs only if its URI is set; with both
                                                // set, two uploads start on the same manager.
                                                if (getImageUri() != null) {
                                                    InputStream image = ImageUtils.getInputStreamFromUri(getImageUri(),
                                                            getActivity());
                                                    cloudinaryAPIManager.uploadCroppedImage(image);
                                                }
                                                if (getBackgroundUri() != null) {
                                                    InputStream background = ImageUtils.getInputStreamFromUri(
                                                            getBackgroundUri(), getActivity());
                                                    cloudinaryAPIManager.uploadOriginalImage(background);
                                                }
                                            } else {
                                                // Without an image the flow ends at once with the
                                                // updateUser result and moves to the confirmation
                                                // screen.
                                                hideProgress();
                                                
                                                ContainerActivity.setUser(result);
                                                
                                                ((PreHomeActivity) getActivity()).changeMainFragment(
                                                        new ConfirmationFragment(), true, true);
                                            }
                                        }
                                        
                                    });
                                }
                                
                            }
                        });
                    }
                }
            }, getActivity());
            
        }
    }
    
    @OnClick(R.id.prehome_back_button)
    void backClick() {
        // The back button hands off to the activity's normal back handling.
        getActivity().onBackPressed();
    }
    
}
