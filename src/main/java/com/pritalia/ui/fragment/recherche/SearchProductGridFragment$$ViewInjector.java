/*
 * Binds SearchProductGridFragment's grid, header and logo fields to the views with matching ids in
 * the given source, casting grid and logo to their field types, and reset sets all three back to
 * null.
 */
package com.pritalia.ui.fragment.recherche;

import android.view.View;

import butterknife.ButterKnife;

import com.pritalia.R;

public class SearchProductGridFragment$$ViewInjector<T extends com.pritalia.ui.fragment.recherche.SearchProductGridFragment> implements ButterKnife.Injector<T> {
  @Override public void inject(ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // findRequiredView fails with the given description when the id is absent, so a layout without
    // this view stops binding instead of leaving the field null.
    view = finder.findRequiredView(source, R.id.search_product_all_grid, "field 'grid'");
    target.grid = finder.castView(view, R.id.search_product_all_grid, "field 'grid'");
    view = finder.findRequiredView(source, R.id.search_grid_header, "field 'header'");
    target.header = view;
    view = finder.findRequiredView(source, R.id.search_grid_header_logo, "field 'logo'");
    target.logo = finder.castView(view, R.id.search_grid_header_logo, "field 'logo'");
  }

  @Override public void reset(T target) {
    target.grid = null;
    target.header = null;
    target.logo = null;
  }
}
