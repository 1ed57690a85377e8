/*
 * Password reset screen. The submit handler checks the typed email, shows progress and asks Gigya
 * to send a reset. It then reports the outcome in the inline error text or in a confirmation
 * dialog whose button returns to the previous fragment. The back button delegates to the
 * activity's back handling.
 */
package com.pritalia.ui.fragment.prehome;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.InjectView;
import butterknife.OnClick;

import com.gigya.socialize.GSResponse;
import com.gigya.socialize.GSResponseListener;
import com.pritalia.Logger;
import com.pritalia.R;
import com.pritalia.ui.activity.PreHomeActivity;
import com.pritalia.ui.fragment.common.URFragment;
import com.pritalia.ui.utils.GigyaManager;
import com.pritalia.ui.utils.StringUtils;

public class ForgottenPasswordFragment extends URFragment {

    /**
     * Log tag
     */
    private static final Logger logger = Logger.getLogger(ForgottenPasswordFragment.class);

    /**
     * Views
     */
    @InjectView(R.id.form_email_forgotten)
    EditText memail;
    @InjectView(R.id.form_error_forgotten)
    TextView merror;

    /**
     * Gigya helper
     **/
    GigyaManager gigyaManager;

    @Override
    protected void afterSetContentView() {

        // Vues
        View mainView = getMainLayout();
        ButterKnife.inject(this, mainView);
        // -------------------------

        gigyaManager = GigyaManager.getInstance(getActivity());
    }

    @Override
    public int getMainLayoutId() {
        return R.layout.prehome_forgotten_password;
    }

    @OnClick(R.id.form_password_forgotten)
    void forgotClick() {

        // Si formulaire valide
        String email = memail.getText().toString();
        // The email must be non-empty and pass the format check; otherwise the format error is
        // shown and no request is made.
        if (!StringUtils.isEmpty(email) && !StringUtils.isEmailInvalid(email)) {

            // Désactive l'erreur
            merror.setVisibility(View.GONE);

            // Affiche le loading
            showProgress();

            // Requête
            gigyaManager.forgotPassword(email, new GSResponseListener() {
                // Progress is hidden first on every response; any non-zero error code counts as
                // failure and shows the reset error inline.
                @Override
                public void onGSResponse(String methodName, GSResponse response, Object context) {

                    // Cache le loading
                    hideProgress();

                    // Si error
                    if (response.getErrorCode() != 0) {
                        logger.d("Requête échouée : Reset password" + response);
                        merror.setText(R.string.prehome_forgotten_password_error);
                        merror.setVisibility(View.VISIBLE);
                    }

                    // Sinon, affiche la confirmation
                    else {
                        // The dialog cannot be cancelled, so its OK button is the way to dismiss
                        // it, and that button pops this fragment off the PreHomeActivity stack.
                        merror.setVisibility(View.GONE);
                        new AlertDialog.Builder(getActivity())
                                .setTitle(R.string.prehome_forgotten_password_dialog_title)
                                .setMessage(R.string.prehome_forgotten_password_dialog_message)
                                .setCancelable(false).setNeutralButton("OK", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                // Retour au précédent fragment
                                ((PreHomeActivity) getActivity()).popLastFragment();
                            }
                        }).show();
                    }
                }
            });
        } else {
            // Replaces any earlier reset error text with the format error before showing it.
            merror.setText(R.string.prehome_form_account_email_error);
            merror.setVisibility(View.VISIBLE);
        }
    }

    @OnClick(R.id.prehome_back_button)
    void backClick() {
        // Leaves navigation to the hosting activity's back handling rather than popping a fragment
        // directly.
        getActivity().onBackPressed();
    }
}
