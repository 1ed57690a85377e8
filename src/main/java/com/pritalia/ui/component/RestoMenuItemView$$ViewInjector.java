/*
 * Wires a RestoMenuItemView to its layout through ButterKnife. inject looks up the title,
 * description and price views by id in the given source and stores them in the target's fields. It
 * then attaches a click listener on the item layout that calls the target's itemClick. reset
 * clears only the three view fields; the click listener stays on the layout view.
 */
package com.pritalia.ui.component;

import android.view.View;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.pritalia.R;

public class RestoMenuItemView$$ViewInjector<T extends RestoMenuItemView> implements ButterKnife.Injector<T> {
  @Override public void inject(ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = (View) finder.findRequiredView(source, R.id.resto_menu_item_title, "field 'mtitle'");
    target.mtitle = (TextView) finder.castView(view, R.id.resto_menu_item_title, "field 'mtitle'");
    view = (View) finder.findRequiredView(source, R.id.resto_menu_item_desc, "field 'mdesc'");
    target.mdesc = (TextView) finder.castView(view, R.id.resto_menu_item_desc, "field 'mdesc'");
    view = (View) finder.findRequiredView(source, R.id.resto_menu_item_price, "field 'mprice'");
    target.mprice = (TextView) finder.castView(view, R.id.resto_menu_item_price, "field 'mprice'");
    view = (View) finder.findRequiredView(source, R.id.resto_menu_item_layout, "method 'itemClick'");
    // Clicks go through ButterKnife's debouncing listener, which ignores rapid repeat clicks
    // before calling itemClick.
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override public void doClick(
          android.view.View p0
        ) {
          target.itemClick();
        }
      });
  }
  @Override public void reset(T target) {
    target.mtitle = null;
    target.mdesc = null;
    target.mprice = null;
  }
}
