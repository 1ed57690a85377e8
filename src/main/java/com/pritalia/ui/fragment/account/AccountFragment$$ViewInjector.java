/*
 * Binds the view with id account_view from the given source into the target fragment's listView
 * field as a ParallaxScrollListView, failing when it is missing or of another type. reset clears
 * that field again.
 */
package com.pritalia.ui.fragment.account;

import android.view.View;

import butterknife.ButterKnife;

import com.pritalia.R;
import com.pritalia.ui.widget.ParallaxScrollListView;

// Generated code from Butter Knife. Do not modify!
public class AccountFragment$$ViewInjector<T extends com.pritalia.ui.fragment.account.AccountFragment> implements ButterKnife.Injector<T> {
  @Override public void inject(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.account_view, "field 'listView'");
    target.listView = (ParallaxScrollListView) finder.castView(view, R.id.account_view, "field 'listView'");
  }

  @Override public void reset(T target) {
    target.listView = null;
  }
}
