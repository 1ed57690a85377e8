/*
 * Binds a CodeBarValidationFragment to its layout: inject stores the date field, email field and
 * submit button in the target and forwards debounced clicks to buttonClick and backClick. reset
 * nulls the three stored fields and leaves the listeners in place.
 */
package com.pritalia.ui.fragment.prehome;

import android.view.View;

import butterknife.ButterKnife;

import com.pritalia.R;

public class CodeBarValidationFragment$$ViewInjector<T extends com.pritalia.ui.fragment.prehome.CodeBarValidationFragment> implements ButterKnife.Injector<T> {
  @Override public void inject(ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = (View) finder.findRequiredView(source, R.id.prehome_codebar_validation_date, "field 'mdate'");
    target.mdate = finder.castView(view, R.id.prehome_codebar_validation_date, "field 'mdate'");
    view = (View) finder.findRequiredView(source, R.id.prehome_codebar_validation_email, "field 'memail'");
    target.memail = finder.castView(view, R.id.prehome_codebar_validation_email, "field 'memail'");
    // A single lookup serves both the button field and its click listener, which is why the
    // description names both.
    view = (View) finder.findRequiredView(source, R.id.prehome_codebar_validation_button, "field 'mbutton' and method 'buttonClick'");
    target.mbutton = finder.castView(view, R.id.prehome_codebar_validation_button, "field 'mbutton'");
    view.setOnClickListener(
      new butterknife.internal.DebouncingOnClickListener() {
        @Override public void doClick(
          android.view.View p0
        ) {
          target.buttonClick();
        }
      });
    view = (View) finder.findRequiredView(source, R.id.prehome_back_button, "method 'backClick'");
    view.setOnClickListener(
      new butterknife.internal.DebouncingOnClickListener() {
        @Override public void doClick(
          android.view.View p0
        ) {
          target.backClick();
        }
      });
  }

  @Override public void reset(T target) {
    target.mdate = null;
    target.memail = null;
    target.mbutton = null;
  }
}
