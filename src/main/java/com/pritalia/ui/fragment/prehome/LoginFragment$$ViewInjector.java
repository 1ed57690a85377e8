/*
 * Extends ConnectionFragment's injector, so a LoginFragment also gets the recognition banner
 * bindings. It then binds the login form: the register section, title, subtitle, email and
 * password inputs and error text. It also attaches debounced listeners for the three social
 * buttons, the email login button, the forgotten-password link and the back button. reset clears
 * the parent's fields and then this form's fields.
 */
package com.pritalia.ui.fragment.prehome;

import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.pritalia.R;

public class LoginFragment$$ViewInjector<T extends com.pritalia.ui.fragment.prehome.LoginFragment> extends com.pritalia.ui.fragment.prehome.ConnectionFragment$$ViewInjector<T> {
  @Override public void inject(final ButterKnife.Finder finder, final T target, Object source) {
    // The parent bindings come first, so the layout must hold both the banner ids and the form
    // ids; a missing id in either set stops injection at that lookup.
    super.inject(finder, target, source);

    View view;
    view = finder.findRequiredView(source, R.id.form_register_section, "field 'msection'");
    target.msection = finder.castView(view, R.id.form_register_section, "field 'msection'");
    view = finder.findRequiredView(source, R.id.form_title, "field 'mtitle'");
    target.mtitle = finder.castView(view, R.id.form_title, "field 'mtitle'");
    view = finder.findRequiredView(source, R.id.form_subtitle, "field 'msubtitle'");
    target.msubtitle = finder.castView(view, R.id.form_subtitle, "field 'msubtitle'");
    view = finder.findRequiredView(source, R.id.form_email_login_input, "field 'memail'");
    target.memail = finder.castView(view, R.id.form_email_login_input, "field 'memail'");
    view = finder.findRequiredView(source, R.id.form_password_login_input, "field 'mpassword'");
    target.mpassword = finder.castView(view, R.id.form_password_login_input, "field 'mpassword'");
    view = finder.findRequiredView(source, R.id.form_id_error, "field 'merror'");
    target.merror = finder.castView(view, R.id.form_id_error, "field 'merror'");
    // Each social button only forwards to a handler on the fragment; no provider choice happens
    // here.
    view = finder.findRequiredView(source, R.id.form_facebook_button, "method 'facebookClick'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(
        android.view.View p0
      ) {
        target.facebookClick();
      }
    });
    view = finder.findRequiredView(source, R.id.form_twitter_button, "method 'twitterClick'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(
        android.view.View p0
      ) {
        target.twitterClick();
      }
    });
    view = finder.findRequiredView(source, R.id.form_google_button, "method 'googleClick'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(
        android.view.View p0
      ) {
        target.googleClick();
      }
    });
    // The email login button and the password field's keyboard done action both end in emailClick.
    view = finder.findRequiredView(source, R.id.form_login_button, "method 'emailClick'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(
        android.view.View p0
      ) {
        target.emailClick();
      }
    });
    // These two ids are also bound by ForgottenPasswordFragment's injector; here they call
    // LoginFragment's own forgotClick and backClick.
    view = finder.findRequiredView(source, R.id.form_password_forgotten, "method 'forgotClick'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(
        android.view.View p0
      ) {
        target.forgotClick();
      }
    });
    view = finder.findRequiredView(source, R.id.prehome_back_button, "method 'backClick'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(
        android.view.View p0
      ) {
        target.backClick();
      }
    });
  }

  @Override public void reset(T target) {
    // Clearing the parent's fields first mirrors the order of inject; the click listeners stay
    // attached to their views.
    super.reset(target);

    target.msection = null;
    target.mtitle = null;
    target.msubtitle = null;
    target.memail = null;
    target.mpassword = null;
    target.merror = null;
  }
}
