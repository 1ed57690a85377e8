/*
 * Binds TutoFragment's pager, page indicator and three-item title and subtitle lists. It also
 * attaches debounced click listeners that forward to registerClick, loginClick and laterClick.
 * Every lookup is required, so one missing id makes the whole inject fail. reset nulls the four
 * view fields and leaves the listeners on the views.
 */
package com.pritalia.ui.fragment.prehome;

import android.view.View;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.pritalia.R;

/**
 * Unlike the RegisterFragment injector, this one has no parent injector to call before its own
 * bindings.
 */
public class TutoFragment$$ViewInjector<T extends com.pritalia.ui.fragment.prehome.TutoFragment> implements ButterKnife.Injector<T> {
  @Override public void inject(ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.tuto_pager, "field 'mpager'");
    target.mpager = finder.castView(view, R.id.tuto_pager, "field 'mpager'");
    view = finder.findRequiredView(source, R.id.tuto_circles, "field 'mcircles'");
    target.mcircles = finder.castView(view, R.id.tuto_circles, "field 'mcircles'");
    view = finder.findRequiredView(source, R.id.tuto_btn_register, "method 'registerClick'");
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override public void doClick(
          View p0
        ) {
          target.registerClick();
        }
      });
    view = finder.findRequiredView(source, R.id.tuto_btn_login, "method 'loginClick'");
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override public void doClick(
          View p0
        ) {
          target.loginClick();
        }
      });
    view = finder.findRequiredView(source, R.id.tuto_btn_later, "method 'laterClick'");
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override public void doClick(
          View p0
        ) {
          target.laterClick();
        }
      });
    // List order follows the id order, so indexes 0, 1 and 2 are the pages 0, 1 and 2 that
    // TutoFragment uses to index these lists.
    target.mtitles = ButterKnife.Finder.listOf(
      finder.<TextView>findRequiredView(source, R.id.tuto_title1, "field 'mtitles'"), 
      finder.<TextView>findRequiredView(source, R.id.tuto_title2, "field 'mtitles'"), 
      finder.<TextView>findRequiredView(source, R.id.tuto_title3, "field 'mtitles'"));
    target.msubtitles = ButterKnife.Finder.listOf(
      finder.<TextView>findRequiredView(source, R.id.tuto_subtitle1, "field 'msubtitles'"), 
      finder.<TextView>findRequiredView(source, R.id.tuto_subtitle2, "field 'msubtitles'"), 
      finder.<TextView>findRequiredView(source, R.id.tuto_subtitle3, "field 'msubtitles'"));
  }

  /**
   * Only fields are cleared; the three button listeners stay on their views.
   */
  @Override public void reset(T target) {
    target.mpager = null;
    target.mcircles = null;
    target.mtitles = null;
    target.msubtitles = null;
  }
}
