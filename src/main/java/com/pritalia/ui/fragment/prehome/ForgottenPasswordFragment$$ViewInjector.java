/*
 * Wires ForgottenPasswordFragment's email field and error text into the fragment by id and
 * attaches debounced click listeners that call its submit and back handlers. reset clears the two
 * fields but leaves the listeners on the views.
 */
package com.pritalia.ui.fragment.prehome;

import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.pritalia.R;

public class ForgottenPasswordFragment$$ViewInjector<T extends com.pritalia.ui.fragment.prehome.ForgottenPasswordFragment> implements ButterKnife.Injector<T> {
  @Override public void inject(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.form_email_forgotten, "field 'memail'");
    target.memail = finder.castView(view, R.id.form_email_forgotten, "field 'memail'");
    view = finder.findRequiredView(source, R.id.form_error_forgotten, "field 'merror'");
    target.merror = finder.castView(view, R.id.form_error_forgotten, "field 'merror'");
    // The ids form_password_forgotten and prehome_back_button are also bound by LoginFragment's
    // injector, where the first opens this screen instead; each injector binds them for its own
    // fragment.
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
    target.memail = null;
    target.merror = null;
  }
}
