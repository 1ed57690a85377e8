/*
 * Binds the notification list and its empty-state text to NotificationsListFragment's fields
 * through the ButterKnife Finder. inject fills both fields from required views, and reset sets
 * them back to null.
 */
package com.pritalia.ui.fragment.notifications;

import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.pritalia.R;

public class NotificationsListFragment$$ViewInjector<T extends NotificationsListFragment> implements ButterKnife.Injector<T> {

    /**
     * Both views are required, so a layout missing either id fails here instead of leaving a null
     * field.
     */
    @Override public void inject(ButterKnife.Finder finder, final T target, Object source) {
        View view;
        view = (View) finder.findRequiredView(source, R.id.notification_list, "field 'mlist'");
        target.mlist = (ListView) finder.castView(view, R.id.notification_list, "field 'mlist'");
        view = (View) finder.findRequiredView(source, R.id.notification_emptyView, "field 'emptyView'");
        target.emptyView = (TextView) finder.castView(view, R.id.notification_emptyView, "field 'emptyView'");
    }

    @Override public void reset(T target) {
        target.mlist = null;
        target.emptyView = null;
    }
}
