/*
 * Binds FidMainFragment's header layout and its two tab buttons from the source view, casting each
 * to its widget type, and hooks the buttons to actusClick and servicesClick through debouncing
 * click listeners. reset nulls the same three fields, so they hold views only between inject and
 * reset.
 */
package com.pritalia.ui.fragment.fidelite;

import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.pritalia.R;

public class FidMainFragment$$ViewInjector<T extends com.pritalia.ui.fragment.fidelite.FidMainFragment> implements ButterKnife.Injector<T> {
  @Override public void inject(ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.carte_fidelite_pager_header, "field 'mheader'");
    target.mheader = (LinearLayout) finder.castView(view, R.id.carte_fidelite_pager_header, "field 'mheader'");
    view = finder.findRequiredView(source, R.id.carte_fidelite_actus, "field 'mactus' and method 'actusClick'");
    target.mactus = (Button) finder.castView(view, R.id.carte_fidelite_actus, "field 'mactus'");
    // The listener goes on the found view, which is the same object just stored in mactus. The
    // debouncing base class drops repeated taps that arrive before the first one has been handled.
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override public void doClick(View p0) {
          target.actusClick();
        }
      });
    view = finder.findRequiredView(source, R.id.carte_fidelite_services, "field 'mservices' and method 'servicesClick'");
    target.mservices = (Button) finder.castView(view, R.id.carte_fidelite_services, "field 'mservices'");
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override public void doClick(View p0) {
          target.servicesClick();
        }
      });
  }

  /**
   * Only the fields are cleared here; the click listeners stay on the views.
   */
  @Override public void reset(T target) {
    target.mheader = null;
    target.mactus = null;
    target.mservices = null;
  }
}
