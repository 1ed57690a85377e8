/*
 * Binds the MeetMe acceptance screen's views to the fragment's fields and routes four clicks to
 * its handler methods through the ButterKnife Finder. inject looks up each id as a required view,
 * casts it into the matching field, and for the clickable views installs a listener that forwards
 * to the target. reset clears only the four view fields and leaves the listeners on the views.
 */
package com.pritalia.ui.fragment.meetme;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.pritalia.R;

public class MeetMeAcceptationFragment$$ViewInjector<T extends MeetMeAcceptationFragment> implements ButterKnife.Injector<T> {

    /**
     * The description strings name the field or method that each lookup serves, so a failed lookup
     * can say which binding it was for.
     */
    @Override public void inject(ButterKnife.Finder finder, final T target, Object source) {
        View view;
        view = (View) finder.findRequiredView(source, R.id.meetme_bluetooth_image, "field 'mimage'");
        target.mimage = (ImageView) finder.castView(view, R.id.meetme_bluetooth_image, "field 'mimage'");
        view = (View) finder.findRequiredView(source, R.id.meetme_bluetooth_text, "field 'mtext'");
        target.mtext = (TextView) finder.castView(view, R.id.meetme_bluetooth_text, "field 'mtext'");
        // A single lookup of the cgu view serves both the mlink field and the cguClick handler.
        view = (View) finder.findRequiredView(source, R.id.meetme_cgu, "field 'mlink' and method 'cguClick'");
        target.mlink = (TextView) finder.castView(view, R.id.meetme_cgu, "field 'mlink'");
        // The debouncing listener ignores a quick repeat tap, so the handler does not run twice
        // for one gesture.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override public void doClick(View p0) {
                target.cguClick();
            }
        });
        view = (View) finder.findRequiredView(source, R.id.meetme_cgu_text, "field 'mcgu'");
        target.mcgu = (LinearLayout) finder.castView(view, R.id.meetme_cgu_text, "field 'mcgu'");
        // The deny, accept and close views are only wired to methods and are not kept in fields.
        view = (View) finder.findRequiredView(source, R.id.meetme_deny, "method 'denyClick'");
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override public void doClick(View p0) {
                target.denyClick();
            }
        });
        view= (View) finder.findRequiredView(source, R.id.meetme_accept, "method 'acceptClick'");
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override public void doClick(View p0) {
                target.acceptClick();
            }
        });
        view = (View) finder.findRequiredView(source, R.id.meetme_close_cgu, "method 'closeCguClick'");
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override public void doClick(View p0) {
                target.closeCguClick();
            }
        });
    }

    /**
     * Only fields are nulled here; click listeners stay attached to the views.
     */
    @Override public void reset(T target) {
        target.mimage = null;
        target.mtext = null;
        target.mlink = null;
        target.mcgu = null;
    }
}
