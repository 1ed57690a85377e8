/*
 * Binds the list and the refresh layout of ActusFidFragment from a source view by id; reset nulls
 * both fields so the fragment no longer holds those views.
 */
package com.pritalia.ui.fragment.actus;

import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import butterknife.ButterKnife;

import com.pritalia.R;

public class ActusFidFragment$$ViewInjector<T extends ActusFidFragment> implements ButterKnife.Injector<T> {
    @Override
    public void inject(final ButterKnife.Finder finder, final T target, Object source) {
        View view;
        // findRequiredView fails when the id is absent; the text names the field for that failure.
        view = finder.findRequiredView(source, R.id.actus_listView, "field 'mlist'");
        target.mlist = finder.castView(view, R.id.actus_listView, "field 'mlist'");
        view = finder.findRequiredView(source, R.id.refresh_layout, "field 'mRefreshLayout'");
        target.mRefreshLayout = finder.castView(view, R.id.refresh_layout, "field 'mRefreshLayout'");
    }

    @Override
    public void reset(T target) {
        target.mlist = null;
        target.mRefreshLayout = null;
    }
}
