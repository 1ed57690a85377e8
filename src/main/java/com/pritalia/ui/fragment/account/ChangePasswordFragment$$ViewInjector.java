/*
 * Binds ChangePasswordFragment's views by id. inject looks up the old password, both new password
 * fields and the error label in source, and stores each in the matching target field, failing if a
 * view is missing or of the wrong type. reset nulls all four fields so the fragment keeps no
 * references to them.
 */
package com.pritalia.ui.fragment.account;

import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.pritalia.R;

public class ChangePasswordFragment$$ViewInjector<T extends ChangePasswordFragment> implements ButterKnife.Injector<T> {
  @Override public void inject(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.old_password, "field 'oldPassword'");
    target.oldPassword = finder.castView(view, R.id.old_password, "field 'oldPassword'");
    view = finder.findRequiredView(source, R.id.edit_password, "field 'password'");
    target.password = finder.castView(view, R.id.edit_password, "field 'password'");
    view = finder.findRequiredView(source, R.id.edit_password2, "field 'password2'");
    target.password2 = finder.castView(view, R.id.edit_password2, "field 'password2'");
    view = finder.findRequiredView(source, R.id.form_password_error, "field 'mpasswordError'");
    target.mpasswordError = finder.castView(view, R.id.form_password_error, "field 'mpasswordError'");
  }

  @Override public void reset(T target) {
    target.oldPassword = null;
    target.password = null;
    target.password2 = null;
    target.mpasswordError = null;
  }
}
