/*
 * Binds the views and click handlers that MeetMeFragment declares onto a fragment instance, and
 * clears those view fields again. inject first lets the PlanFragment injector bind the inherited
 * fields. It then looks up each id in the given source through the ButterKnife Finder, casts the
 * view to the field's type and stores it on the target. For five ids it attaches click listeners
 * that call the matching fragment method. reset mirrors inject: it runs the parent reset and then
 * sets to null every field that inject assigned, so the target must not touch those fields after
 * reset.
 */
package com.pritalia.ui.fragment.meetme;

import android.view.View;

import butterknife.ButterKnife;

import com.pritalia.R;

/**
 * The bound on T lets this class assign MeetMeFragment's package-visible fields directly.
 * Extending the PlanFragment injector lets the parent bind the PlanFragment part of the same
 * object.
 */
public class MeetMeFragment$$ViewInjector<T extends com.pritalia.ui.fragment.meetme.MeetMeFragment> extends com.pritalia.ui.fragment.plan.PlanFragment$$ViewInjector<T> {
    @Override
    public void inject(ButterKnife.Finder finder, final T target, Object source) {
        // Runs the PlanFragment bindings on the same target before the MeetMe-specific ones below.
        super.inject(finder, target, source);

        View view;
        // findRequiredView fails when the id is absent from source instead of returning null, and
        // the quoted text names the field in that failure. castView then converts the view to the
        // field's declared type, failing with the same description if the types do not match.
        view = (View) finder.findRequiredView(source, R.id.layout_contact, "field 'mcontactLayout'");
        target.mcontactLayout = (android.widget.RelativeLayout) finder.castView(view, R.id.layout_contact, "field 'mcontactLayout'");
        view = (View) finder.findRequiredView(source, R.id.btn_contact_text, "field 'mContactBtnText'");
        target.mContactBtnText = (android.widget.TextView) finder.castView(view, R.id.btn_contact_text, "field 'mContactBtnText'");
        view = (View) finder.findRequiredView(source, R.id.meetme_info_message, "field 'minfoText'");
        target.minfoText = (android.widget.TextView) finder.castView(view, R.id.meetme_info_message, "field 'minfoText'");
        // incitationLayout and contactLayout are declared as plain View, so the looked-up view is
        // stored without a castView step.
        target.incitationLayout = (View) finder.findRequiredView(source, R.id.incitation, "field 'incitationLayout'");
        target.contactLayout = (View) finder.findRequiredView(source, R.id.contacts, "field 'contactLayout'");
        view = (View) finder.findRequiredView(source, R.id.meetme_contacts, "field 'listContacts'");
        target.listContacts = (android.widget.ListView) finder.castView(view, R.id.meetme_contacts, "field 'listContacts'");
        view = (View) finder.findRequiredView(source, R.id.toggle_other_users_text, "field 'otherUsers'");
        target.otherUsers = (android.widget.TextView) finder.castView(view, R.id.toggle_other_users_text, "field 'otherUsers'");
        view = (View) finder.findRequiredView(source, R.id.toggle_other_users, "field 'toggleOtherUsers'");
        target.toggleOtherUsers = (android.widget.CompoundButton) finder.castView(view, R.id.toggle_other_users, "field 'toggleOtherUsers'");
        view = (View) finder.findRequiredView(source, R.id.blurred_background, "field 'contactBlurredBackground'");
        target.contactBlurredBackground = (android.widget.ImageView) finder.castView(view, R.id.blurred_background, "field 'contactBlurredBackground'");
        view = (View) finder.findRequiredView(source, R.id.incitation_list, "field 'mlist'");
        target.mlist = (android.widget.ListView) finder.castView(view, R.id.incitation_list, "field 'mlist'");
        view = (View) finder.findRequiredView(source, R.id.incitation_pager, "field 'mpager'");
        target.mpager = (android.support.v4.view.ViewPager) finder.castView(view, R.id.incitation_pager, "field 'mpager'");
        view = (View) finder.findRequiredView(source, R.id.incitation_circles, "field 'mcircles'");
        target.mcircles = (com.viewpagerindicator.CirclePageIndicator) finder.castView(view, R.id.incitation_circles, "field 'mcircles'");
        view = (View) finder.findRequiredView(source, R.id.incitation_slidingDrawer, "field 'mdrawer'");
        target.mdrawer = (android.widget.SlidingDrawer) finder.castView(view, R.id.incitation_slidingDrawer, "field 'mdrawer'");
        view = (View) finder.findRequiredView(source, R.id.incitation_text, "field 'mtext'");
        target.mtext = (android.widget.TextView) finder.castView(view, R.id.incitation_text, "field 'mtext'");
        view = (View) finder.findRequiredView(source, R.id.facebook, "field 'mfacebook'");
        target.mfacebook = (android.widget.ImageView) finder.castView(view, R.id.facebook, "field 'mfacebook'");
        view = (View) finder.findRequiredView(source, R.id.facebook_off, "field 'mfacebookState'");
        target.mfacebookState = (android.widget.ImageView) finder.castView(view, R.id.facebook_off, "field 'mfacebookState'");
        view = (View) finder.findRequiredView(source, R.id.progressbar_facebook, "field 'mfacebookProgress'");
        target.mfacebookProgress = (android.widget.ProgressBar) finder.castView(view, R.id.progressbar_facebook, "field 'mfacebookProgress'");
        view = (View) finder.findRequiredView(source, R.id.twitter, "field 'mtwitter'");
        target.mtwitter = (android.widget.ImageView) finder.castView(view, R.id.twitter, "field 'mtwitter'");
        view = (View) finder.findRequiredView(source, R.id.twitter_off, "field 'mtwitterState'");
        target.mtwitterState = (android.widget.ImageView) finder.castView(view, R.id.twitter_off, "field 'mtwitterState'");
        view = (View) finder.findRequiredView(source, R.id.progressbar_twitter, "field 'mtwitterProgress'");
        target.mtwitterProgress = (android.widget.ProgressBar) finder.castView(view, R.id.progressbar_twitter, "field 'mtwitterProgress'");
        view = (View) finder.findRequiredView(source, R.id.google_plus, "field 'mgooglePlus'");
        target.mgooglePlus = (android.widget.ImageView) finder.castView(view, R.id.google_plus, "field 'mgooglePlus'");
        view = (View) finder.findRequiredView(source, R.id.google_off, "field 'mgoogleState'");
        target.mgoogleState = (android.widget.ImageView) finder.castView(view, R.id.google_off, "field 'mgoogleState'");
        view = (View) finder.findRequiredView(source, R.id.progressbar_google, "field 'mgoogleProgress'");
        target.mgoogleProgress = (android.widget.ProgressBar) finder.castView(view, R.id.progressbar_google, "field 'mgoogleProgress'");
        // For listener bindings the description names the target method rather than a field, so a
        // missing close button is reported against hideIncitation.
        view = (View) finder.findRequiredView(source, R.id.incitation_close, "method 'hideIncitation'");
        // ButterKnife's DebouncingOnClickListener ignores a click that arrives before the previous
        // one has been released, so a quick double tap calls hideIncitation once.
        view.setOnClickListener(new butterknife.internal.DebouncingOnClickListener() {
            @Override
            public void doClick(
                    android.view.View p0
            ) {
                target.hideIncitation();
            }
        });
        view = (View) finder.findRequiredView(source, R.id.btn_contact, "method 'showListContacts'");
        view.setOnClickListener(new butterknife.internal.DebouncingOnClickListener() {
            @Override
            public void doClick(
                    android.view.View p0
            ) {
                target.showListContacts();
            }
        });
        view = (View) finder.findRequiredView(source, R.id.close_contacts_page, "method 'hideListContacts'");
        view.setOnClickListener(new butterknife.internal.DebouncingOnClickListener() {
            @Override
            public void doClick(
                    android.view.View p0
            ) {
                target.hideListContacts();
            }
        });
        // visibleClick and stopCurrentNavigation are package-private in the fragment, and sharing
        // its package lets these listeners call them.
        view = (View) finder.findRequiredView(source, R.id.btn_visible, "method 'visibleClick'");
        view.setOnClickListener(new butterknife.internal.DebouncingOnClickListener() {
            @Override
            public void doClick(
                    android.view.View p0
            ) {
                target.visibleClick();
            }
        });
        view = (View) finder.findRequiredView(source, R.id.stop_navigation, "method 'stopCurrentNavigation'");
        view.setOnClickListener(new butterknife.internal.DebouncingOnClickListener() {
            @Override
            public void doClick(
                    android.view.View p0
            ) {
                target.stopCurrentNavigation();
            }
        });
    }

    /**
     * Only the view fields are cleared; the click listeners set during inject stay attached to
     * their views.
     */
    @Override
    public void reset(T target) {
        // Lets the parent clear its own bindings before the MeetMe fields are set to null.
        super.reset(target);

        target.mcontactLayout = null;
        target.mContactBtnText = null;
        target.minfoText = null;
        target.incitationLayout = null;
        target.contactLayout = null;
        target.listContacts = null;
        target.otherUsers = null;
        target.toggleOtherUsers = null;
        target.contactBlurredBackground = null;
        target.mlist = null;
        target.mpager = null;
        target.mcircles = null;
        target.mdrawer = null;
        target.mtext = null;
        target.mfacebook = null;
        target.mfacebookState = null;
        target.mfacebookProgress = null;
        target.mtwitter = null;
        target.mtwitterState = null;
        target.mtwitterProgress = null;
        target.mgooglePlus = null;
        target.mgoogleState = null;
        target.mgoogleProgress = null;
    }
}
