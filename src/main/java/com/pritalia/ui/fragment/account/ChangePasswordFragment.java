/*
 * Lets the user change their password. afterSetContentView binds the four views and enables the
 * options menu, whose edit action runs verifyForm. If that passes, the action sends a Gigya
 * changePassword request. verifyForm marks bad fields red and fills the shared error label. The
 * response callback reuses that label for server errors, or clears the form on success.
 */
package com.pritalia.ui.fragment.account;

import android.content.Context;
import android.graphics.Color;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.ButterKnife;
import butterknife.InjectView;

import com.gigya.socialize.GSResponse;
import com.gigya.socialize.GSResponseListener;
import com.pritalia.Logger;
import com.pritalia.R;
import com.pritalia.ui.activity.ContainerActivity;
import com.pritalia.ui.fragment.common.URContainerFragment;
import com.pritalia.ui.utils.GigyaManager;
import com.pritalia.ui.utils.StringUtils;

public class ChangePasswordFragment extends URContainerFragment {

    private static final Logger logger = Logger.getLogger(ChangePasswordFragment.class);

    @InjectView(R.id.old_password)
    EditText oldPassword;
    @InjectView(R.id.edit_password)
    EditText password;
    @InjectView(R.id.edit_password2)
    EditText password2;
    @InjectView(R.id.form_password_error)
    TextView mpasswordError;

    @Override
    protected void afterSetContentView() {
        View v = getMainLayout();
        ButterKnife.inject(this, v);
        // Without this, onCreateOptionsMenu is not called and the save action never appears.
        setHasOptionsMenu(true);
    }

    @Override
    public int getMainLayoutId() {
        return R.layout.fragment_change_password;
    }

    @Override
    public String getTitle(Context context) {
        return getString(R.string.password);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // Removes items already in the menu so only this screen's action remains.
        menu.clear();
        inflater.inflate(R.menu.menu_actionbar_edit_profile, menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.actionbar_edit_profile:
                // Nothing is sent when validation fails; verifyForm has already marked what to
                // fix.
                if (verifyForm()) {
                    // Only the first new-password field is sent; the confirmation field is checked
                    // locally only. The account is the Gigya UID stored at sign-in.
                    GigyaManager.getInstance(getActivity()).changePassword(getActivity().getSharedPreferences(GigyaManager.GIGYA, Context.MODE_PRIVATE).getString("regToken", ""), oldPassword.getText().toString(), password.getText().toString(), new GSResponseListener() {
                        @Override
                        public void onGSResponse(String s, GSResponse gsResponse, Object o) {
                            // The response can arrive after the fragment is detached; returning
                            // here avoids using a null activity and its views.
                            if (getActivity() == null) {
                                return;
                            }
                            // A non-zero Gigya error code counts as failure. Only the old password
                            // field is marked, and the new passwords stay as typed.
                            if (gsResponse.getErrorCode() != 0) {
                                logger.e("Change password error :" + gsResponse);
                                mpasswordError.setText(R.string.change_password_error);
                                mpasswordError.setVisibility(View.VISIBLE);
                                oldPassword.setBackgroundResource(R.color.RED_ERROR);
                            } else {
                                Toast.makeText(getActivity(), getString(R.string.change_password_success), Toast.LENGTH_SHORT).show();
                                password.getText().clear();
                                password2.getText().clear();
                                oldPassword.getText().clear();
                                mpasswordError.setVisibility(View.GONE);
                                InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                                // toggleSoftInput with HIDE_IMPLICIT_ONLY toggles the soft
                                // keyboard after a successful change.
                                imm.toggleSoftInput(InputMethodManager.HIDE_IMPLICIT_ONLY, 0);
                            }
                        }
                    });
                }
                break;
        }
        // super's result is returned for every item, the handled save action included.
        return super.onOptionsItemSelected(item);
    }

    /**
     * Checks only the two new-password fields: both must be filled, equal, and between 6 and 20
     * characters inclusive. The old password only has its background reset and is never checked
     * for content.
     */
    private boolean verifyForm() {
        boolean isOk = true;

        // true only when both password fields are filled in
        boolean atLeastOnePasswordEmpty = true;

        oldPassword.setBackgroundColor(Color.TRANSPARENT);

        // When either field is empty, only that field turns red, and the error label keeps
        // whatever text and visibility it already had.
        if (StringUtils.isEmpty(password.getText().toString())) {
            atLeastOnePasswordEmpty = false;
            isOk = false;
            password.setBackgroundResource(R.color.RED_ERROR);
        } else {
            password.setBackgroundColor(Color.TRANSPARENT);
        }
        if (StringUtils.isEmpty(password2.getText().toString())) {
            isOk = false;
            atLeastOnePasswordEmpty = false;
            password2.setBackgroundResource(R.color.RED_ERROR);
        } else {
            password2.setBackgroundColor(Color.TRANSPARENT);
        }

        // The checks run in sequence and the first failure wins. "abc"/"abd" reports a mismatch,
        // and "abc"/"abc" is too short (3 < 6). A matching 21-character pair is too long, while
        // "abcdef"/"abcdef" passes and hides the label.
        if (atLeastOnePasswordEmpty && !password.getText().toString().equals(password2.getText().toString())) {
            isOk = false;
            mpasswordError.setText(R.string.prehome_form_account_password_error);
            mpasswordError.setVisibility(View.VISIBLE);

            password.setBackgroundResource(R.color.RED_ERROR);
            password2.setBackgroundResource(R.color.RED_ERROR);
        } else {
            if (atLeastOnePasswordEmpty && password.getText().toString().length() < 6) {
                isOk = false;
                mpasswordError.setText(R.string.prehome_form_account_password_too_short);
                mpasswordError.setVisibility(View.VISIBLE);

                password.setBackgroundResource(R.color.RED_ERROR);
                password2.setBackgroundResource(R.color.RED_ERROR);
            } else {
                if (atLeastOnePasswordEmpty && password.getText().toString().length() > 20) {
                    isOk = false;
                    mpasswordError.setText(R.string.prehome_form_account_password_too_long);
                    mpasswordError.setVisibility(View.VISIBLE);

                    password.setBackgroundResource(R.color.RED_ERROR);
                    password2.setBackgroundResource(R.color.RED_ERROR);
                } else {
                    if (atLeastOnePasswordEmpty) {
                        mpasswordError.setVisibility(View.GONE);
                        password.setBackgroundColor(Color.TRANSPARENT);
                        password2.setBackgroundColor(Color.TRANSPARENT);
                    }
                }
            }
        }

        return isOk;
    }
}
