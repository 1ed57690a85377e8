/*
 * Binds the film search list: inject finds the required search_film_list view in the source, casts
 * it and stores it in mList, and reset sets mList back to null.
 */
package com.pritalia.ui.fragment.recherche;

import android.view.View;

import butterknife.ButterKnife;

import com.pritalia.R;

public class SearchFilmResultFragment$$ViewInjector<T extends com.pritalia.ui.fragment.recherche.SearchFilmResultFragment> implements ButterKnife.Injector<T> {
    @Override
    public void inject(final ButterKnife.Finder finder, final T target, Object source) {
        View view;
        view = finder.findRequiredView(source, R.id.search_film_list, "field 'mList'");
        target.mList = finder.castView(view, R.id.search_film_list, "field 'mList'");
    }

    @Override
    public void reset(T target) {
        target.mList = null;
    }
}
