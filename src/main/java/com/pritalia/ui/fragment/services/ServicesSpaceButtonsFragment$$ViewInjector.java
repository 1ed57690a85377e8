/*
 * Binds the single list field of ServicesSpaceButtonsFragment through a required Finder lookup,
 * and reset clears it again.
 */
package com.pritalia.ui.fragment.services;

import android.view.View;
import android.widget.ListView;

import butterknife.ButterKnife;

import com.pritalia.R;

public class ServicesSpaceButtonsFragment$$ViewInjector<T extends com.pritalia.ui.fragment.services.ServicesSpaceButtonsFragment> implements ButterKnife.Injector<T> {
  @Override public void inject(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.services_space_info_list, "field 'mlist'");
    target.mlist = finder.castView(view, R.id.services_space_info_list, "field 'mlist'");
  }

  @Override public void reset(T target) {
    target.mlist = null;
  }
}
