/*
 * Shows the account settings screen. afterSetContentView first collects app and device info rows,
 * then sets up the Gigya and API managers, then fills the list with header and entry rows. A tap
 * passes the row position to launchSettingsAction, which picks the action by comparing the row's
 * text with string resources. That action then swaps in a child fragment, opens a dialog or leaves
 * the app. The info map built at start feeds both the About screen, as an argument, and the
 * support e-mail body. Logout and account deletion both end by starting PreHomeActivity in a new
 * task and finishing the current activity.
 */
package com.pritalia.ui.fragment.account;

import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import butterknife.ButterKnife;
import butterknife.InjectView;

import com.pritalia.Const;
import com.pritalia.Logger;
import com.pritalia.R;
import com.pritalia.datas.bean.Utilisateur;
import com.pritalia.datas.callback.DataAndErrorCallback;
import com.pritalia.service.GeolocationService;
import com.pritalia.ui.activity.ContainerActivity;
import com.pritalia.ui.activity.PreHomeActivity;
import com.pritalia.ui.adapter.AccountSettingsAdapter;
import com.pritalia.ui.bean.AccountSettingsRowBean;
import com.pritalia.ui.fragment.common.URContainerFragment;
import com.pritalia.ui.fragment.instaply.InstaplyFragment;
import com.pritalia.ui.fragment.webview.WebViewFragment;
import com.pritalia.ui.utils.GigyaManager;
import com.pritalia.ui.utils.StringUtils;
import com.pritalia.ui.utils.URAPIManager;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;

public class AccountSettingsFragment extends URContainerFragment {

    private static final Logger logger = Logger.getLogger(AccountSettingsFragment.class);

    /**
     * Positions of the items in R.array.question_options as reported by askQuestion's dialog, so
     * the array order must match: position 0 sends the e-mail, position 1 opens Instaply.
     */
    private static final int SEND_EMAIL = 0;
    private static final int OPEN_INSTAPLY = 1;

    @InjectView(R.id.settingsList)
    ListView listView;

    private AccountSettingsAdapter adapter;
    private GigyaManager gigyaManager;

    private URAPIManager urapiManager;

    /**
     * Ordered map from display text to row type (0 for a section header, 1 for a detail line),
     * filled by getApplicationInfos during setup. It is read when opening About and when building
     * the e-mail body, so both rely on afterSetContentView having run.
     */
    private LinkedHashMap<String, Integer> applicationInfos;

    @Override
    protected void afterSetContentView() {
        View v = getMainLayout();
        ButterKnife.inject(this, v);

        // Must run before anything reads applicationInfos, since the About row and sendEmail both
        // iterate it.
        getApplicationInfos();

        // The manager is needed before the list is built. isFromSite decides whether the password
        // row is shown. Its session token and secret go into the API client on the next line,
        // together with the connected user's customer id, so a connected user must exist at this
        // point.
        gigyaManager = GigyaManager.getInstance(getActivity());
        //Instantiate URAPIManager
        urapiManager = new URAPIManager(getActivity(), ContainerActivity.getConnectedUser().getCustomerId(), gigyaManager.getSessionToken(), gigyaManager.getSessionSecret());

        // The order of adds here is the on-screen order. Actions do not depend on position,
        // because launchSettingsAction matches on text.
        List<AccountSettingsRowBean> settings = new ArrayList<AccountSettingsRowBean>();
        settings.add(new AccountSettingsRowBean(Const.SETTINGS_HEADER, getString(R.string.profile_header)));
        settings.add(new AccountSettingsRowBean(Const.SETTINGS_CONTENT, getString(R.string.my_informations)));
        // The password row is added only when isFromSite is true. Leaving it out shifts the
        // positions of later rows, which does not change what they do, because rows are looked up
        // by name.
        if (gigyaManager.isFromSite()) {
            settings.add(new AccountSettingsRowBean(Const.SETTINGS_CONTENT, getString(R.string.change_password)));
        }
        settings.add(new AccountSettingsRowBean(Const.SETTINGS_HEADER, getString(R.string.parameter_header)));
        settings.add(new AccountSettingsRowBean(Const.SETTINGS_CONTENT, getString(R.string.localisation)));
        settings.add(new AccountSettingsRowBean(Const.SETTINGS_CONTENT, getString(R.string.contact_options)));
        settings.add(new AccountSettingsRowBean(Const.SETTINGS_HEADER, getString(R.string.application_header)));
        settings.add(new AccountSettingsRowBean(Const.SETTINGS_CONTENT, getString(R.string.about)));
        settings.add(new AccountSettingsRowBean(Const.SETTINGS_CONTENT, getString(R.string.about_questions)));
        settings.add(new AccountSettingsRowBean(Const.SETTINGS_CONTENT, getString(R.string.about_evaluate)));
        settings.add(new AccountSettingsRowBean(Const.SETTINGS_HEADER, getString(R.string.terms_and_conditions_header)));
        settings.add(new AccountSettingsRowBean(Const.SETTINGS_CONTENT, getString(R.string.cgu)));
        settings.add(new AccountSettingsRowBean(Const.SETTINGS_CONTENT, getString(R.string.rules_of_confidentiality)));
        settings.add(new AccountSettingsRowBean(Const.SETTINGS_HEADER, getString(R.string.deconnection_header)));
        settings.add(new AccountSettingsRowBean(Const.SETTINGS_CONTENT, getString(R.string.deconnection)));
        settings.add(new AccountSettingsRowBean(Const.SETTINGS_CONTENT, getString(R.string.delete_account)));
        adapter = new AccountSettingsAdapter(getActivity(), settings);
        listView.setAdapter(adapter);

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                // The position is an index into the adapter's full list, header rows included.
                AccountSettingsFragment.this.launchSettingsAction(i, view);
            }
        });
    }

    @Override
    public int getMainLayoutId() {
        return R.layout.fragment_account_settings;
    }

    @Override
    public String getTitle(Context context) {
        return getString(R.string.settings);
    }

    private void launchSettingsAction(int index, View view) {
        // Each branch compares this row's text to a string resource, so changing a resource's text
        // changes the label and its match together. Two rows with identical text would trigger the
        // same action.
        AccountSettingsRowBean row = (AccountSettingsRowBean) adapter.getItem(index);

        if (row.getName().equals(getString(R.string.my_informations))) {
            ((ContainerActivity) getActivity()).changeMainFragment(new EditProfileFragment(), true, true);
        } else if (row.getName().equals(getString(R.string.change_password))) {
            ((ContainerActivity) getActivity()).changeMainFragment(new ChangePasswordFragment(), true, true);
        } else if (row.getName().equals(getString(R.string.localisation))) {
            ((ContainerActivity) getActivity()).changeMainFragment(new LocalisationSettingsFragment(), true, true);
        } else if (row.getName().equals(getString(R.string.contact_options))) {
            ((ContainerActivity) getActivity()).changeMainFragment(new ContactOptionsFragment(), true, true);
        } else if (row.getName().equals(getString(R.string.cgu))) {
            ((ContainerActivity) getActivity()).changeMainFragment(new WebViewFragment(
                    getString(R.string.cgu), getString(R.string.url_cgu)), true, true);
        } else if (row.getName().equals(getString(R.string.rules_of_confidentiality))) {
            ((ContainerActivity) getActivity()).changeMainFragment(new WebViewFragment(
                    getString(R.string.rules_of_confidentiality), getString(R.string.url_confidentialite)), true, true);
        } else if (row.getName().equals(getString(R.string.about))) {
            AboutSettingsFragment aboutFrag = new AboutSettingsFragment();

            // The About screen opens only when there are info rows to pass; otherwise the tap does
            // nothing.
            if (applicationInfos != null && !applicationInfos.isEmpty()) {
                Bundle extras = new Bundle();
                // AboutSettingsFragment reads this key back as a Map, so the key must stay in
                // step; a LinkedHashMap keeps the rows in order.
                extras.putSerializable("appInfo", applicationInfos);
                aboutFrag.setArguments(extras);
                ((ContainerActivity)getActivity()).changeMainFragment(aboutFrag, true, true);
            }
        } else if (row.getName().equals(getString(R.string.about_questions))) {
            askQuestion(view);
        } else if (row.getName().equals(getString(R.string.about_evaluate))) {
            openAppStore();
        } else if (row.getName().equals(getString(R.string.deconnection))) {
            disconnectUser();
        } else if (row.getName().equals(getString(R.string.delete_account))) {
            deleteUser();
        }
    }

    /**
     * Asks for confirmation. Yes logs out of Gigya and restarts at PreHomeActivity; no just closes
     * the dialog. Unlike deleteUser, this path does not clear preferences or the static user
     * state.
     */
    private void disconnectUser() {
        AlertDialog.Builder newDialog = new AlertDialog.Builder(getActivity());
        newDialog.setTitle(getString(R.string.disconnect));
        newDialog.setMessage(getString(R.string.disconnect_message));
        newDialog.setPositiveButton(getString(R.string.prehome_dialog_yes), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                gigyaManager.logout();
                Intent startLogin = new Intent(getActivity(), PreHomeActivity.class);
                startLogin.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(startLogin);
                getActivity().finish();
            }
        });
        newDialog.setNegativeButton(getString(R.string.prehome_dialog_no), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                dialog.cancel();
            }
        });

        newDialog.show();
    }

    /**
     * Shows a confirmation dialog whose yes button shows the loader and asks the API to delete the
     * customer. The loader is removed on both outcomes.
     */
    private void deleteUser() {
        AlertDialog.Builder newDialog = new AlertDialog.Builder(getActivity());
        newDialog.setTitle(getString(R.string.delete_account));
        newDialog.setMessage(getString(R.string.delete_account_confirmation));
        newDialog.setPositiveButton(getString(R.string.prehome_dialog_yes), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                showLoader();

                urapiManager.deleteUser(new DataAndErrorCallback<Utilisateur>() {
                    @Override
                    public void dataLoadingFailed(boolean isInternetConnected, String errorMessage) {
                        // On failure the user stays signed in and on this screen; only the log and
                        // the loader change.
                        logger.e("Error delete customer: "+ errorMessage);
                        removeLoader();
                    }

                    @Override
                    public void dataLoaded(Utilisateur data) {
                        logger.d("Customer deleted successfully");
                        // On success the steps run in order: Gigya logout, local data wipe, loader
                        // removal, then the switch to PreHomeActivity. The wipe therefore finishes
                        // before the current activity is finished.
                        gigyaManager.logout();

                        deleteUserDatas();

                        removeLoader();
                        Intent startLogin = new Intent(getActivity(), PreHomeActivity.class);
                        startLogin.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        startActivity(startLogin);
                        getActivity().finish();
                    }
                });
            }
        });
        newDialog.setNegativeButton(getString(R.string.prehome_dialog_no), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                dialog.cancel();
            }
        });
        newDialog.show();
    }

    /**
     * Removes everything kept locally for the user. That covers the static user, token and contact
     * data on ContainerActivity, and the three preference files named below. It also clears the
     * Instaply identity and closes the geolocation web socket.
     */
    private void deleteUserDatas() {
        ContainerActivity.setUser(null);
        ContainerActivity.setToken(null);
        ContainerActivity.setContactRequests(null);
        ContainerActivity.setContactHistory(null);
        SharedPreferences gigyaSharedPreferences = getActivity().getSharedPreferences("gigya", Context.MODE_PRIVATE);
        gigyaSharedPreferences.edit().clear().apply();
        SharedPreferences userSharedPreferences = getActivity().getSharedPreferences("preferences", Context.MODE_PRIVATE);
        userSharedPreferences.edit().clear().apply();
        SharedPreferences preferences = getActivity().getSharedPreferences("smartpark", Context.MODE_MULTI_PROCESS);
        preferences.edit().clear().apply();
        // clearIdentity runs only when the shared Instaply API exists and reports an authenticated
        // session.
        if (ContainerActivity.getInstaplySharedAPI() != null && ContainerActivity.getInstaplySharedAPI().isAuthenticated()) {
            ContainerActivity.getInstaplySharedAPI().getAccountManager().clearIdentity();
        }
        GeolocationService.getInstance().disconnectWebSocket();
    }

    private void openAppStore() {
        // Strips build-variant suffixes so the link targets the release package, e.g.
        // "com.pritalia.debug" becomes "com.pritalia".
        String appPackageName = getActivity().getPackageName().replace(".debug", "").replace(".recette", "");
        // The market: scheme is tried first. If no installed app handles it,
        // ActivityNotFoundException falls back to the web page for the same package id.
        try {
            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + appPackageName)));
        } catch (ActivityNotFoundException anfe) {
            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("http://play.google.com/store/apps/details?id=" + appPackageName)));
        }
    }

    /**
     * When instaply_businessId is set, the user chooses between e-mail and the Instaply help
     * fragment. When that id is empty, the e-mail composer opens directly.
     */
    private void askQuestion(View v) {
        if (StringUtils.isNotEmpty(getString(R.string.instaply_businessId))) {
            AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
            builder
                    .setTitle(R.string.about_questions)
                    .setItems(R.array.question_options, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            switch (which) {
                                case SEND_EMAIL:
                                    sendEmail();
                                    break;
                                case OPEN_INSTAPLY:
                                    ((ContainerActivity) getActivity()).
                                            changeMainFragment(new InstaplyFragment(), true, true);
                                    break;
                            }
                        }
                    });

            AlertDialog dialog = builder.create();
            // Tapping outside the dialog closes it with no action taken.
            dialog.setCanceledOnTouchOutside(true);
            dialog.show();
        } else {
            sendEmail();
        }
    }

    /**
     * Rebuilds applicationInfos from scratch on each call, in display order. A value of 0 starts a
     * section (application, libraries, device) and 1 is a detail line under it. Keys are the shown
     * text, so two rows that format to the same text merge into one, keeping the first position
     * and the last value.
     */
    private void getApplicationInfos() {
        applicationInfos = new LinkedHashMap<String, Integer>();
        PackageManager packageManager = getActivity().getPackageManager();
        String version = "";
        // If the package lookup fails, version stays empty and the version row is skipped below.
        try {
            PackageInfo info = packageManager.getPackageInfo(
                    getActivity().getPackageName(), 0);
            version = info.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        // Header rows carry 0, which makes sendEmail put a dashed separator line before them.
        applicationInfos.put(getString(R.string.application, getString(R.string.pritalia_app_name)), 0);
        if (StringUtils.isNotEmpty(version)) {
            applicationInfos.put(getString(R.string.version, version), 1);
        }
        applicationInfos.put(getString(R.string.package_name, getActivity().getApplicationContext().getPackageName()), 1);
        applicationInfos.put(getString(R.string.about_used_libs), 0);
        applicationInfos.put(getString(R.string.geolocation) + " v" + getString(R.string.lib_version_polestar), 1);
        applicationInfos.put(getString(R.string.map) + " v" + getString(R.string.lib_version_renlevex), 1);
        applicationInfos.put(getString(R.string.embedded_map_version, getString(R.string.conf_centre_map_visio_version)), 1);
        // The current map row appears only once the RenleVex preferences hold a current_map entry.
        SharedPreferences pref = getActivity().getSharedPreferences("RenleVex", Context.MODE_PRIVATE);
        if (pref.contains("current_map")) {
            applicationInfos.put(getString(R.string.current_map_version, pref.getString("current_map", "")), 1);
        }
        applicationInfos.put(getString(R.string.push) + " v" + getString(R.string.lib_version_captain), 1);
        applicationInfos.put(getString(R.string.raas) + " v" + getString(R.string.lib_version_gigya), 1);
        applicationInfos.put(getString(R.string.help_center) + " v" + getString(R.string.lib_version_instaply), 1);
        applicationInfos.put(getString(R.string.gif) + " v" + getString(R.string.lib_version_brightcove), 1);
        applicationInfos.put(getString(R.string.images) + " v" + getString(R.string.lib_version_cloudinary), 1);
        applicationInfos.put(getString(R.string.device_infos), 0);
        // Device rows are read from Build at run time, so they describe the phone the app is
        // running on.
        applicationInfos.put("Android " + Build.VERSION.RELEASE, 1);
        applicationInfos.put(getString(R.string.device_name, Build.MODEL, Build.MANUFACTURER), 1);
    }

    /**
     * Builds a mailto: intent to conf_centre_email and does nothing when that resource is empty.
     * The body starts with two blank lines for the user's message, followed by one line per info
     * row.
     */
    private void sendEmail() {
        if (StringUtils.isNotEmpty(getString(R.string.conf_centre_email))) {
            Intent sendMail = new Intent(Intent.ACTION_SENDTO);
            String uriText = "mailto:" + Uri.encode(getString(R.string.conf_centre_email));
            Uri uri = Uri.parse(uriText);
            sendMail.setData(uri);
            String emailText = "\n\n";

            // Header rows are preceded by a dashed line and one more closes the body. For example,
            // rows A(0), B(1), C(0), D(1) give: blank, blank, dashes, A, B, dashes, C, D, dashes.
            for (String key : applicationInfos.keySet()) {
                if (applicationInfos.get(key) == 0)
                    emailText += "------------------------------- \n";
                emailText += key + "\n";
            }
            emailText += "------------------------------- \n";
            sendMail.putExtra(Intent.EXTRA_TEXT, emailText);
            // ACTION_SENDTO with a mailto: URI limits the chooser to apps that handle that scheme.
            startActivity(Intent.createChooser(sendMail, "Send email"));
        }
    }
}
