/*
 * Binds RegisterFragment's views and click handlers after the ConnectionFragment injector has run.
 * inject looks up each required view by id in source and casts it into the matching field. Click
 * targets get a DebouncingOnClickListener that forwards to the matching fragment method. reset
 * clears the same fields after the parent reset, so the fragment keeps no references to these
 * views once it is unbound. inject must run before the fragment reads any of these fields.
 */
package com.pritalia.ui.fragment.prehome;

import android.view.View;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.pritalia.R;

public class RegisterFragment$$ViewInjector<T extends com.pritalia.ui.fragment.prehome.RegisterFragment> extends com.pritalia.ui.fragment.prehome.ConnectionFragment$$ViewInjector<T> {
  @Override public void inject(ButterKnife.Finder finder, final T target, Object source) {
    // Parent bindings run first, so inherited fields are set before this class adds its own fields
    // and listeners.
    super.inject(finder, target, source);

    View view;
    // findRequiredView fails with the given description if the id is absent from source, so a
    // layout that lacks any of these ids cannot be bound at all.
    view = finder.findRequiredView(source, R.id.form_login_section, "field 'msection'");
    target.msection = finder.castView(view, R.id.form_login_section, "field 'msection'");
    view = finder.findRequiredView(source, R.id.form_title, "field 'mtitle'");
    target.mtitle = finder.castView(view, R.id.form_title, "field 'mtitle'");
    view = finder.findRequiredView(source, R.id.form_subtitle, "field 'msubtitle'");
    target.msubtitle = finder.castView(view, R.id.form_subtitle, "field 'msubtitle'");
    view = finder.findRequiredView(source, R.id.form_email_register_input, "field 'minput'");
    target.minput = finder.castView(view, R.id.form_email_register_input, "field 'minput'");
    view = finder.findRequiredView(source, R.id.form_error, "field 'merror'");
    target.merror = finder.castView(view, R.id.form_error, "field 'merror'");
    view = finder.findRequiredView(source, R.id.form_cgu, "field 'mcgu'");
    target.mcgu = finder.castView(view, R.id.form_cgu, "field 'mcgu'");
    // One lookup serves both the field binding and the click listener, and the description names
    // both uses for the error message.
    view = finder.findRequiredView(source, R.id.form_email_button, "field 'mbutton' and method 'emailClick'");
    target.mbutton = finder.castView(view, R.id.form_email_button, "field 'mbutton'");
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override public void doClick(
          View p0
        ) {
          target.emailClick();
        }
      });
    // These buttons get only a listener and no field, so reset has nothing to clear for them.
    view = finder.findRequiredView(source, R.id.form_facebook_button, "method 'facebookClick'");
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override public void doClick(
          View p0
        ) {
          target.facebookClick();
        }
      });
    view = finder.findRequiredView(source, R.id.form_twitter_button, "method 'twitterClick'");
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override public void doClick(
          View p0
        ) {
          target.twitterClick();
        }
      });
    view = finder.findRequiredView(source, R.id.form_google_button, "method 'googleClick'");
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override public void doClick(
          View p0
        ) {
          target.googleClick();
        }
      });
    view = finder.findRequiredView(source, R.id.form_card_button, "method 'cardClick'");
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override public void doClick(
          View p0
        ) {
          target.cardClick();
        }
      });
    view = finder.findRequiredView(source, R.id.prehome_back_button, "method 'backClick'");
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override public void doClick(
          View p0
        ) {
          target.backClick();
        }
      });
  }

  /**
   * Clears only the seven fields this class binds; the click listeners stay attached to their
   * views.
   */
  @Override public void reset(T target) {
    super.reset(target);

    target.msection = null;
    target.mtitle = null;
    target.msubtitle = null;
    target.minput = null;
    target.merror = null;
    target.mcgu = null;
    target.mbutton = null;
  }
}
