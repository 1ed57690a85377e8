/*
 * Binds the code-bar EditText of CodeBarFormFragment and sends clicks on its submit and back
 * buttons to buttonClick and backClick, each through a DebouncingOnClickListener.
 */
package com.pritalia.ui.fragment.prehome;

import android.view.View;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.pritalia.R;

public class CodeBarFormFragment$$ViewInjector<T extends CodeBarFormFragment> implements ButterKnife.Injector<T> {

  @Override public void inject(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.prehome_codebar_form_codeBar, "field 'mcodebar'");
    target.mcodebar = finder.castView(view, R.id.prehome_codebar_form_codeBar, "field 'mcodebar'");
    view = finder.findRequiredView(source, R.id.prehome_codebar_form_button, "method 'buttonClick'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.buttonClick();
      }
    });
    view = finder.findRequiredView(source, R.id.prehome_back_button, "method 'backClick'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.backClick();
      }
    });
  }

  /**
   * Only mcodebar is kept in a field, so it is the only thing cleared; the two buttons keep their
   * listeners.
   */
  @Override public void reset(T target) {
    target.mcodebar = null;
  }
}
