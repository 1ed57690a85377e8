/*
 * Binds the fragment's instaply bar views after the parent binder has bound its own views. inject
 * looks up the frame layout and the text view by id, stores them in the target's fields, and wires
 * the text view's clicks to instaplyClick. reset first lets the parent clear its bindings and then
 * nulls both fields, so the fragment keeps no reference to a destroyed view tree.
 */
package com.pritalia.ui.fragment.services;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.pritalia.R;

public class ServicesSpaceFragment$$ViewInjector<T extends ServicesSpaceFragment> extends ServicesSpaceAbstractFragment$$ViewInjector<T> {
  @Override public void inject(final ButterKnife.Finder finder, final T target, Object source) {
    super.inject(finder, target, source);

    View view;
    view = finder.findRequiredView(source, R.id.services_space_instaply_layout, "field 'mlayout'");
    target.mlayout = finder.castView(view, R.id.services_space_instaply_layout, "field 'mlayout'");
    view = finder.findRequiredView(source, R.id.services_space_instaply_edittext, "field 'medittext' and method 'instaplyClick'");
    target.medittext = finder.castView(view, R.id.services_space_instaply_edittext, "field 'medittext'");
    // The click listener goes on the same view that was found for the text field. The debouncing
    // listener lets only the first of several near-simultaneous clicks through, so a rapid double
    // tap calls instaplyClick once.
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override public void doClick(
          android.view.View p0
        ) {
          target.instaplyClick();
        }
      });
  }

  @Override public void reset(T target) {
    super.reset(target);

    target.mlayout = null;
    target.medittext = null;
  }
}
