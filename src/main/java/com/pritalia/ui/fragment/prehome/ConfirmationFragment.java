/*
 * Shows the final registration screen with the connected user's full name and card image, using
 * the VIP card when a resource flag and the user's VIP status both hold. Confirming opens
 * ContainerActivity, forwarding any data the current activity was launched with, and finishes the
 * current activity.
 */
package com.pritalia.ui.fragment.prehome;

import android.content.Intent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.InjectView;
import butterknife.OnClick;

import com.pritalia.R;
import com.pritalia.ui.activity.ContainerActivity;
import com.pritalia.ui.fragment.common.URFragment;

public class ConfirmationFragment extends URFragment {

  /******************************************************************************
   * Constants / Variables
   *****************************************************************************/
  @InjectView(R.id.prehome_confirm_user) TextView muser;
  @InjectView(R.id.prehome_confirm_card) ImageView mcard;


 /******************************************************************************
  * Override and to Lifecycle Methods
  *****************************************************************************/
  /*
   * (non-Javadoc)
   * @see com.pritalia.ui.fragment.common.URFragment#afterSetContentView()
   */
  @Override
  protected void afterSetContentView() {
    View v = getMainLayout();
    ButterKnife.inject(this, v);

    // getConnectedUser is used without a null check, so a connected user must be set before this
    // screen appears.
    if (getResources().getBoolean(R.bool.fid_xebia_vip) && ContainerActivity.getConnectedUser().isVIP()) {
        mcard.setImageResource(R.drawable.fid_carte_recto_vip);
    }

    // Display 'Prénom Nom'
    String prenomNom = ContainerActivity.getConnectedUser().getFullName();
    muser.setText(prenomNom);
  }

  @Override
  public int getMainLayoutId() {
    return R.layout.prehome_confirmation;
  }

  @Override
  public boolean overrideBackPressed() {
    return true;
  }

  /******************************************************************************
   * Actions/Button click
   *****************************************************************************/
  @OnClick(R.id.prehome_confirm_button) void buttonClick() {
    Intent intent = new Intent(getActivity(), ContainerActivity.class);
    // Any URI the activity was started with is passed on, so ContainerActivity receives it after
    // registration.
    if (getActivity().getIntent() != null && getActivity().getIntent().getData() != null) {
      intent.setData(getActivity().getIntent().getData());
    }
    startActivity(intent);
    // Finishing removes the current activity from the back stack, so pressing back in
    // ContainerActivity does not return to this screen.
    getActivity().finish();
  }

}
