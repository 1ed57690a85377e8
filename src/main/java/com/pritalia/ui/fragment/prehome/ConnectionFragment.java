/*
 * Base fragment for the pre-home login screens that offers a returning card holder a one-tap
 * reconnection. Once the layout is set, afterSetContentView injects the views, gets the Gigya
 * helper and reads a saved card number from a private preferences file. If one is found, a banner
 * with the stored first and last name slides up. The banner's close button slides it away; its
 * confirm button asks Datas whether that card number is recognised, then either opens the barcode
 * validation screen or clears the saved preferences. Subclasses inherit gigyaManager for their own
 * login actions.
 */
package com.pritalia.ui.fragment.prehome;

import android.content.Context;
import android.content.SharedPreferences;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.ButterKnife;
import butterknife.InjectView;
import butterknife.OnClick;

import com.pritalia.Logger;
import com.pritalia.R;
import com.pritalia.datas.Datas;
import com.pritalia.datas.callback.DataAndErrorCallback;
import com.pritalia.ui.activity.PreHomeActivity;
import com.pritalia.ui.fragment.common.URFragment;
import com.pritalia.ui.utils.GigyaManager;
import com.pritalia.ui.utils.StringUtils;

public abstract class ConnectionFragment extends URFragment {

    /**
     * Log tag
     */
    private static final Logger logger = Logger.getLogger(ConnectionFragment.class);

    /**
     * Views
     */
    @InjectView(R.id.recognition)
    View recognitionLayout;
    @InjectView(R.id.recognition_user_name)
    TextView recognitionUserName;
    @InjectView(R.id.recognition_text)
    TextView recognitionText;

    /**
     * Gigya helper
     */
    protected GigyaManager gigyaManager;
    /**
     * SharedPreferences de l'app
     */
    private SharedPreferences sharedPreferences;

    /**
     * Card number read from preferences in afterSetContentView, or empty when none is stored;
     * reused by the confirm button's lookup and passed to the next fragment.
     */
    private String numeroCarte;

    @Override
    protected void afterSetContentView() {

        // Vues
        View mainView = getMainLayout();
        ButterKnife.inject(this, mainView);
        // -------------------------

        gigyaManager = GigyaManager.getInstance(getActivity());
        sharedPreferences = getActivity().getSharedPreferences("com.pritalia.fidelite.SHARED_PREF", Context.MODE_PRIVATE);
        numeroCarte = sharedPreferences.getString("com.pritalia.fidelite.SHARED_PREF_CARD_NUMBER", "");
        // The banner is set up only when a card number is stored. Otherwise it keeps the
        // visibility given by the layout, and the click handlers below do nothing unless it is
        // visible.
        if (StringUtils.isNotEmpty(numeroCarte)) {
            Animation slideUp = AnimationUtils.loadAnimation(getActivity(), R.anim.slide_up);
            // The slide-up starts 1000 ms after this call, and fill-after keeps the banner at its
            // end position once the animation finishes.
            slideUp.setStartOffset(1000);
            slideUp.setFillAfter(true);

            String prenom = sharedPreferences.getString("com.pritalia.fidelite.SHARED_PREF_FIRST_NAME", "");
            String nom = sharedPreferences.getString("com.pritalia.fidelite.SHARED_PREF_LAST_NAME", "");
            logger.d("Ancien user 3.1 fid detecté : " + prenom + " " + nom);

            recognitionUserName.setText(prenom + " " + nom);

            // The app name string is the single format argument for the recognition text.
            String msg = String.format(getString(R.string.prehome_recognition_text), getString(R.string.pritalia_app_name));
            recognitionText.setText(msg);
            recognitionLayout.setVisibility(View.VISIBLE);
            recognitionLayout.startAnimation(slideUp);
        }
    }

    @Override
    public int getMainLayoutId() {
        return R.layout.prehome_login;
    }

    @OnClick(R.id.recognition_close)
    void recognitionCloseClick() {
        // Careful : layout might not have been inflated
        if (recognitionLayout != null && recognitionLayout.getVisibility() == View.VISIBLE) {
            Animation slideDown = AnimationUtils.loadAnimation(getActivity(), R.anim.slide_down);
            slideDown.setFillAfter(true);
            slideDown.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {
                }

                @Override
                public void onAnimationRepeat(Animation animation) {
                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    // The animation is cleared before the view is hidden, so the end state kept by
                    // fill-after no longer applies and GONE removes the banner from layout.
                    recognitionLayout.clearAnimation();
                    recognitionLayout.setVisibility(View.GONE);
                }
            });
            recognitionLayout.startAnimation(slideDown);
        }
    }

    @OnClick(R.id.recognition_button)
    void recognitionButtonClick() {
        // Careful : layout might not have been inflated
        if (recognitionLayout != null && recognitionLayout.getVisibility() == View.VISIBLE) {
            // Both callbacks check isAdded before using the activity or resources, so a result
            // that arrives after the fragment is detached is ignored.
            Datas.getInstance().getCardByNumber(getActivity(), numeroCarte, new DataAndErrorCallback<String>() {
                @Override
                public void dataLoadingFailed(boolean isInternetConnected, String checkType) {
                    if (isAdded()) {
                        Toast.makeText(ConnectionFragment.this.getActivity(), R.string.prehome_webservice_error_message, Toast.LENGTH_SHORT).show();
                    }
                }

                @Override
                public void dataLoaded(String result) {
                    if (isAdded()) {
                        // Only the exact string "true" counts as a recognised card, which opens
                        // CodeBarValidationFragment with the same card number. Any other result
                        // shows the error toast when that string resource is non-empty and clears
                        // the whole preferences file, so the stored card number is gone and the
                        // banner will not be set up on the next load.
                        if (result.equals("true")) {
                            ((PreHomeActivity) getActivity()).changeMainFragment(new CodeBarValidationFragment(numeroCarte), true, true);
                        } else {
                            if (StringUtils.isNotEmpty(getString(R.string.prehome_recognition_error))) {
                                Toast.makeText(ConnectionFragment.this.getActivity(), R.string.prehome_recognition_error, Toast.LENGTH_SHORT).show();
                            }
                            // Clear shared pref
                            sharedPreferences.edit().clear().apply();
                        }
                    }
                }
            });
        }
    }
}
