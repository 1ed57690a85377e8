/*
 * Shows a settings list with a header and two switches for the connected user's email and SMS
 * contact opt-ins, and pushes each change to the server. afterSetContentView builds the switches
 * and fills the adapter. It then loads the switch states from the user, and only after that
 * attaches one shared listener, so the initial setChecked calls send nothing. Every later change
 * goes through changeContactingUserOption. That method updates the user, refuses to keep SMS
 * opt-in on when the user has no phone number, and otherwise calls updateUser. A failed update
 * flips the switch back with the listener detached, so the revert is not sent again.
 */
package com.pritalia.ui.fragment.account;

import android.view.View;
import android.widget.CompoundButton;
import android.widget.ListView;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.ButterKnife;
import butterknife.InjectView;

import com.pritalia.Const;
import com.pritalia.Logger;
import com.pritalia.R;
import com.pritalia.datas.bean.Utilisateur;
import com.pritalia.datas.callback.DataAndErrorCallback;
import com.pritalia.ui.activity.ContainerActivity;
import com.pritalia.ui.adapter.AccountSettingsAdapter;
import com.pritalia.ui.bean.AccountSettingsRowBean;
import com.pritalia.ui.fragment.common.URFragment;
import com.pritalia.ui.utils.GigyaManager;
import com.pritalia.ui.utils.StringUtils;
import com.pritalia.ui.utils.URAPIManager;

import java.util.ArrayList;
import java.util.List;

public class ContactOptionsFragment extends URFragment {
	private static final Logger logger = Logger
			.getLogger(ContactOptionsFragment.class);
	/**
	 * Matched against each switch's text in changeContactingUserOption, so the two values must
	 * stay distinct.
	 */
	private static final String EMAIL = "email";
	private static final String SMS = "sms";
	@InjectView(R.id.settingsList)
	ListView listView;
	private Utilisateur user;
	private CompoundButton toggleSms;
	private CompoundButton toggleEmail;
	/**
	 * Kept in a field so the handler can detach it and attach it again around programmatic
	 * toggle() calls.
	 */
	private CompoundButton.OnCheckedChangeListener listener;
	private AccountSettingsAdapter adapter;

	@Override
	public int getMainLayoutId() {
		return R.layout.fragment_account_settings;
	}

	@Override
	protected void afterSetContentView() {
		View view = getMainLayout();
		ButterKnife.inject(this, view);

		List<AccountSettingsRowBean> rowesList = new ArrayList<AccountSettingsRowBean>();

		// The switches are built in code rather than inflated, then handed to the row beans below
		// as the widgets for the content rows.
		toggleEmail = new Switch(getActivity());
		((Switch) toggleEmail).setTextOn(getString(R.string.prehome_dialog_yes));
		((Switch) toggleEmail).setTextOff(getString(R.string.prehome_dialog_no));
		toggleSms = new Switch(getActivity());
		((Switch) toggleSms).setTextOn(getString(R.string.prehome_dialog_yes));
		((Switch) toggleSms).setTextOff(getString(R.string.prehome_dialog_no));

		// the (invisible) text identifies which toggle fired the listener
		toggleEmail.setId(R.id.toggle_email);
		toggleEmail.setText(EMAIL);
		toggleEmail
				.setTextColor(getResources().getColor(android.R.color.transparent));
		toggleSms.setId(R.id.toggle_sms);
		toggleSms.setText(SMS);
		toggleSms.setTextColor(getResources().getColor(android.R.color.transparent));

		rowesList.add(new AccountSettingsRowBean(Const.SETTINGS_HEADER,
				getString(R.string.prehome_form_account_accept) + "..."));
		rowesList.add(new AccountSettingsRowBean(Const.SETTINGS_CONTENT,
				getString(R.string.by_mail), toggleEmail));
		rowesList.add(new AccountSettingsRowBean(Const.SETTINGS_CONTENT, getString(R.string.by_sms),
				toggleSms));

		adapter = new AccountSettingsAdapter(getActivity(), rowesList);
		listView.setAdapter(adapter);

		// These setChecked calls happen while no listener is attached yet, so loading the stored
		// opt-ins triggers no server update.
		user = ContainerActivity.getConnectedUser();
		toggleEmail.setChecked(user.isOptinEmail());
		toggleSms.setChecked(user.isOptinSMS());

		listener = new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
				changeContactingUserOption(compoundButton);
			}
		};
		toggleEmail.setOnCheckedChangeListener(listener);
		toggleSms.setOnCheckedChangeListener(listener);
	}

	/**
	 * Copies the fired switch's state onto the user, then either rolls back an SMS opt-in that has
	 * no phone number or sends the whole user to the server.
	 */
	private void changeContactingUserOption(final CompoundButton toggle) {
		if (toggle.getText().equals(EMAIL)) {
			user.setOptinEmail(toggle.isChecked());
		} else if (toggle.getText().equals(SMS)) {
			user.setOptinSMS(toggle.isChecked());
		}
		// This check runs after every switch change, not just SMS. Example: SMS turned on with an
		// empty phone gives optinSMS true, so the branch reverts the switch to off, sets optinSMS
		// false, shows the error and sends no request.
		if (user.isOptinSMS() && StringUtils.isEmpty(user.getPhone())) {
			// With the listener detached, toggle() does not call back into this method, so the
			// revert does not start a second update.
			toggle.setOnCheckedChangeListener(null);
			toggle.toggle();
			toggle.setOnCheckedChangeListener(listener);
			// SMS opt-in is forced off on the user whichever switch fired.
			user.setOptinSMS(false);
			// the reverted switch's value goes back on the user too
			if (toggle.getText().equals(EMAIL)) user.setOptinEmail(toggle.isChecked());
			// The error view is looked up through the fragment's findViewById and is made visible
			// only on this path.
			TextView textView = (TextView) findViewById(R.id.error);
			textView.setText(getString(R.string.error_accept_sms));
			textView.setVisibility(View.VISIBLE);
		} else {
			GigyaManager manager = GigyaManager.getInstance(getActivity());
			// A new API manager is built for each change from the user's customer id and the
			// current Gigya session token and secret.
			URAPIManager apiManager = new URAPIManager(getActivity(),
					user.getCustomerId(), manager.getSessionToken(),
					manager.getSessionSecret());
			apiManager.updateUser(user, new DataAndErrorCallback<Utilisateur>() {
				@Override
				public void dataLoadingFailed(boolean internetConnection,
																			String message) {
					logger.e("Error update user profile: " + message);
					Toast.makeText(getActivity(), getString(R.string.error),
							Toast.LENGTH_SHORT).show();
					// Failure undoes the change: the switch goes back to its previous state, and
					// the next line copies that state onto the matching opt-in field.
					toggle.setOnCheckedChangeListener(null);
					toggle.toggle();
					toggle.setOnCheckedChangeListener(listener);
					if (toggle.getText().equals(EMAIL)) user.setOptinEmail(toggle.isChecked()); else user.setOptinSMS(toggle.isChecked());
				}

				@Override
				public void dataLoaded(Utilisateur bean) {
					// On success the user returned by the server replaces the stored one.
					ContainerActivity.setUser(bean);
				}
			});
		}
	}
}
