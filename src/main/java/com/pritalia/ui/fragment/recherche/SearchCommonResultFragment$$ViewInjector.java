/*
 * Binds the two views a SearchCommonResultFragment needs: inject finds the list and progress-bar
 * views in the given source, casts them to the field types and stores them in the target, and
 * reset sets both fields back to null.
 */
package com.pritalia.ui.fragment.recherche;

import android.view.View;

import butterknife.ButterKnife;

import com.pritalia.R;

public class SearchCommonResultFragment$$ViewInjector<T extends com.pritalia.ui.fragment.recherche.SearchCommonResultFragment> implements ButterKnife.Injector<T> {
    @Override
    public void inject(final ButterKnife.Finder finder, final T target, Object source) {
        View view;
        // ButterKnife's findRequiredView fails if the id is missing, and the description string
        // names the field in that failure message.
        view = finder.findRequiredView(source, R.id.search_common_list, "field 'mList'");
        target.mList = finder.castView(view, R.id.search_common_list, "field 'mList'");
        view = finder.findRequiredView(source, R.id.search_common_progressbar, "field 'mProgressBar'");
        target.mProgressBar = finder.castView(view, R.id.search_common_progressbar, "field 'mProgressBar'");
    }

    @Override
    public void reset(T target) {
        target.mList = null;
        target.mProgressBar = null;
    }
}
