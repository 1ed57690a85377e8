/*
 * Looks up the settingsList view in source and stores it in the fragment's listView field, failing
 * when the view is missing or cannot be cast; reset clears that field again so no view is kept.
 */
package com.pritalia.ui.fragment.account;

import android.view.View;
import android.widget.ListView;

import butterknife.ButterKnife;

import com.pritalia.R;

public class AccountSettingsFragment$$ViewInjector<T extends AccountSettingsFragment> implements ButterKnife.Injector<T> {
  @Override public void inject(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.settingsList, "field 'listView'");
    target.listView = finder.castView(view, R.id.settingsList, "field 'listView'");
  }

  @Override public void reset(T target) {
    target.listView = null;
  }
}
