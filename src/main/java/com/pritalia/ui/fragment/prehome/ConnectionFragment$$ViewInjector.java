/*
 * Wires ConnectionFragment's recognition banner into a fragment instance. inject looks up each
 * view by id in the source, stores the banner layout and its two text views in the fragment's
 * fields, and attaches debounced click listeners that call the close and confirm handlers. reset
 * clears only the three fields. Subclass injectors call this inject and reset first, then add
 * their own bindings.
 */
package com.pritalia.ui.fragment.prehome;

import android.view.View;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.pritalia.R;

public class ConnectionFragment$$ViewInjector<T extends com.pritalia.ui.fragment.prehome.ConnectionFragment> implements ButterKnife.Injector<T> {
  @Override public void inject(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // Each lookup is required, so every layout used with this fragment must contain these ids. The
    // description string names the field or method in any failure message.
    view = finder.findRequiredView(source, R.id.recognition, "field 'recognitionLayout'");
    target.recognitionLayout = view;
    view = finder.findRequiredView(source, R.id.recognition_user_name, "field 'recognitionUserName'");
    target.recognitionUserName = finder.castView(view, R.id.recognition_user_name, "field 'recognitionUserName'");
    view = finder.findRequiredView(source, R.id.recognition_text, "field 'recognitionText'");
    target.recognitionText = finder.castView(view, R.id.recognition_text, "field 'recognitionText'");
    view = finder.findRequiredView(source, R.id.recognition_close, "method 'recognitionCloseClick'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(
        android.view.View p0
      ) {
        target.recognitionCloseClick();
      }
    });
    view = finder.findRequiredView(source, R.id.recognition_button, "method 'recognitionButtonClick'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(
        android.view.View p0
      ) {
        target.recognitionButtonClick();
      }
    });
  }

  @Override public void reset(T target) {
    target.recognitionLayout = null;
    target.recognitionUserName = null;
    target.recognitionText = null;
  }
}
