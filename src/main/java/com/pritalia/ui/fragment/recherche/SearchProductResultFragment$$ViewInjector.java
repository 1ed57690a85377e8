/*
 * Binds SearchProductResultFragment's mList field to the list view with the matching id in the
 * given source, casting it to ListView, and reset sets it back to null.
 */
package com.pritalia.ui.fragment.recherche;

import android.view.View;

import butterknife.ButterKnife;

import com.pritalia.R;

public class SearchProductResultFragment$$ViewInjector<T extends com.pritalia.ui.fragment.recherche.SearchProductResultFragment> implements ButterKnife.Injector<T> {
  @Override public void inject(ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.search_product_list, "field 'mList'");
    target.mList = finder.castView(view, R.id.search_product_list, "field 'mList'");
  }

  @Override public void reset(T target) {
    target.mList = null;
  }
}
