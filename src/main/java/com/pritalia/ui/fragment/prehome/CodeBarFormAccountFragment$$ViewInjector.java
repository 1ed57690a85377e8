/*
 * Binds the views of CodeBarFormAccountFragment's layout to its fields and attaches click handlers
 * for the image, submit and back buttons, looking up each id in the given source through the
 * Finder. inject must run before the fragment reads any of those fields, and reset clears them
 * again.
 */
package com.pritalia.ui.fragment.prehome;

import android.view.View;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.pritalia.R;

public class CodeBarFormAccountFragment$$ViewInjector<T extends CodeBarFormAccountFragment> implements ButterKnife.Injector<T> {

  /**
   * findRequiredView fails when an id is absent from source, so every id here must exist in the
   * inflated layout; the description string names the field or method for that failure.
   */
  @Override public void inject(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.form_password_error, "field 'merror'");
    target.merror = finder.castView(view, R.id.form_password_error, "field 'merror'");
    view = finder.findRequiredView(source, R.id.prehome_form_img, "field 'mbackground'");
    target.mbackground = finder.castView(view, R.id.prehome_form_img, "field 'mbackground'");
    view = finder.findRequiredView(source, R.id.prehome_form_img_button, "field 'mimage' and method 'imageClick'");
    target.mimage = finder.castView(view, R.id.prehome_form_img_button, "field 'mimage'");
    // The listener goes on the same view that was cast into mimage, and doClick forwards each
    // debounced click to the fragment's imageClick.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.imageClick();
      }
    });
    view = finder.findRequiredView(source, R.id.prehome_form_password, "field 'mpass'");
    target.mpass = finder.castView(view, R.id.prehome_form_password, "field 'mpass'");
    view = finder.findRequiredView(source, R.id.prehome_form_password2, "field 'mpass2'");
    target.mpass2 = finder.castView(view, R.id.prehome_form_password2, "field 'mpass2'");
    view = finder.findRequiredView(source, R.id.prehome_form_button, "field 'mbutton' and method 'buttonClick'");
    target.mbutton = finder.castView(view, R.id.prehome_form_button, "field 'mbutton'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.buttonClick();
      }
    });
    // The back button is wired only for its click, so no field holds it and reset has nothing to
    // clear for it.
    view = finder.findRequiredView(source, R.id.prehome_back_button, "method 'backClick'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.backClick();
      }
    });
  }

  /**
   * Nulls each field set in inject; the click listeners stay on the views.
   */
  @Override public void reset(T target) {
    target.merror = null;
    target.mbackground = null;
    target.mimage = null;
    target.mpass = null;
    target.mpass2 = null;
    target.mbutton = null;
  }
}
