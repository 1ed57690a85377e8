/*
 * Binds the view with id settingsList to the fragment's listView field when injected, with
 * ButterKnife reporting an error if that view is missing, and clears the field on reset.
 */
package com.pritalia.ui.fragment.account;

import android.view.View;

import butterknife.ButterKnife;

import com.pritalia.R;

public class LocalisationSettingsFragment$$ViewInjector<T extends LocalisationSettingsFragment> implements ButterKnife.Injector<T> {
  @Override public void inject(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.settingsList, "field 'listView'");
    target.listView = finder.castView(view, R.id.settingsList, "field 'listView'");
  }

  @Override public void reset(T target) {
    target.listView = null;
  }
}
