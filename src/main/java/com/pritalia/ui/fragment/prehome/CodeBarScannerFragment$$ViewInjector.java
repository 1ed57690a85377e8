/*
 * Binds a CodeBarScannerFragment to its inflated layout: inject looks up each required view in
 * source through the finder, stores the camera preview container in the target's field, and
 * attaches debouncing click listeners that forward to the target's register-form, code-form and
 * back handlers. reset clears only the stored field, and the listeners stay attached to their
 * views.
 */
package com.pritalia.ui.fragment.prehome;

import android.view.View;

import butterknife.ButterKnife;

import com.pritalia.R;

public class CodeBarScannerFragment$$ViewInjector<T extends com.pritalia.ui.fragment.prehome.CodeBarScannerFragment> implements ButterKnife.Injector<T> {
  @Override public void inject(ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // The quoted description names the field or method that needed the view, so the error raised
    // for a missing id says which binding failed.
    view = (View) finder.findRequiredView(source, R.id.prehome_codebar_camera_preview, "field 'mcameraPreview'");
    target.mcameraPreview = finder.castView(view, R.id.prehome_codebar_camera_preview, "field 'mcameraPreview'");
    // The button views are looked up only to attach listeners, so no field keeps a reference to
    // them.
    view = (View) finder.findRequiredView(source, R.id.prehome_register_form_button, "method 'registerFormClick'");
    view.setOnClickListener(
      new butterknife.internal.DebouncingOnClickListener() {
        @Override public void doClick(
          View p0
        ) {
          target.registerFormClick();
        }
      });
    view = (View) finder.findRequiredView(source, R.id.prehome_codebar_form_button, "method 'codeFormClick'");
    view.setOnClickListener(
      new butterknife.internal.DebouncingOnClickListener() {
        @Override public void doClick(
          View p0
        ) {
          target.codeFormClick();
        }
      });
    view = (View) finder.findRequiredView(source, R.id.prehome_back_button, "method 'backClick'");
    view.setOnClickListener(
      new butterknife.internal.DebouncingOnClickListener() {
        @Override public void doClick(
          View p0
        ) {
          target.backClick();
        }
      });
  }

  @Override public void reset(T target) {
    target.mcameraPreview = null;
  }
}
