/*
 * Binds a ConfirmationFragment to its layout, storing the name label and card image in the target
 * and forwarding debounced confirm clicks to buttonClick; reset nulls both stored fields.
 */
package com.pritalia.ui.fragment.prehome;

import android.view.View;

import butterknife.ButterKnife;

import com.pritalia.R;

public class ConfirmationFragment$$ViewInjector<T extends com.pritalia.ui.fragment.prehome.ConfirmationFragment> implements ButterKnife.Injector<T> {
  @Override public void inject(ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = (View) finder.findRequiredView(source, R.id.prehome_confirm_user, "field 'muser'");
    target.muser = finder.castView(view, R.id.prehome_confirm_user, "field 'muser'");
    view = (View) finder.findRequiredView(source, R.id.prehome_confirm_card, "field 'mcard'");
    target.mcard = finder.castView(view, R.id.prehome_confirm_card, "field 'mcard'");
    // The confirm button only gets a listener, and no field keeps it.
    view = (View) finder.findRequiredView(source, R.id.prehome_confirm_button, "method 'buttonClick'");
    view.setOnClickListener(
      new butterknife.internal.DebouncingOnClickListener() {
        @Override public void doClick(
          android.view.View p0
        ) {
          target.buttonClick();
        }
      });
  }

  @Override public void reset(T target) {
    target.muser = null;
    target.mcard = null;
  }
}
