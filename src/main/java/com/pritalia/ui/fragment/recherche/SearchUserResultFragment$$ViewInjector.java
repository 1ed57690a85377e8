/*
 * Binds the list view with id search_common_list from the source onto the target fragment's
 * mListView field, and clears that field again on reset so the fragment no longer holds the view.
 */
package com.pritalia.ui.fragment.recherche;

import android.view.View;
import android.widget.ListView;

import butterknife.ButterKnife;

import com.pritalia.R;

public class SearchUserResultFragment$$ViewInjector<T extends SearchUserResultFragment> implements ButterKnife.Injector<T> {
  @Override public void inject(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // findRequiredView fails, naming the field in its message, when the source has no view with
    // this id.
    view = finder.findRequiredView(source, R.id.search_common_list, "field 'mListView'");
    target.mListView = finder.castView(view, R.id.search_common_list, "field 'mListView'");
  }

  @Override public void reset(T target) {
    target.mListView = null;
  }
}
