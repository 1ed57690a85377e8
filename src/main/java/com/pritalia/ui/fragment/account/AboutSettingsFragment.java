package com.pritalia.ui.fragment.account;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;

import butterknife.ButterKnife;
import butterknife.InjectView;

import com.pritalia.Logger;
import com.pritalia.R;
import com.pritalia.ui.adapter.AccountSettingsAdapter;
import com.pritalia.ui.bean.AccountSettingsRowBean;
import com.pritalia.ui.fragment.common.URContainerFragment;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Shows application and device details as a read-only list, built from a map passed in by the
 * settings screen.
 */
public class AboutSettingsFragment extends URContainerFragment {

    private static final Logger logger = Logger.getLogger(AboutSettingsFragment.class);

    @InjectView(R.id.settingsList)
    ListView listView;

    private AccountSettingsAdapter adapter;

    @Override
    protected void afterSetContentView() {
        View v = getMainLayout();
        ButterKnife.inject(this, v);

        List<AccountSettingsRowBean> settingsAbout = new ArrayList<AccountSettingsRowBean>();
        Bundle receivedArguments = getArguments();
        // With no arguments the list is simply left empty.
        if (receivedArguments != null) {
            // The list follows the map's order, so the sender passes a LinkedHashMap under
            // "appInfo"; once the arguments are parcelled it comes back as a plain map, in no set
            // order. Each value becomes the row's first argument: 0 for header rows, 1 for entry
            // rows.
            Map<String, Integer> appInfos = (Map<String, Integer>) receivedArguments.getSerializable("appInfo");
            for (String infoKey : appInfos.keySet())
                settingsAbout.add(new AccountSettingsRowBean(appInfos.get(infoKey), infoKey));

        }
        adapter = new AccountSettingsAdapter(getActivity(), settingsAbout);
        listView.setAdapter(adapter);
    }

    @Override
    public int getMainLayoutId() {
        return R.layout.fragment_account_settings;
    }

    @Override
    public String getTitle(Context context) {
        // The empty format argument fills any placeholder in the shared "about" string with
        // nothing.
        return getString(R.string.about, "");
    }

}
