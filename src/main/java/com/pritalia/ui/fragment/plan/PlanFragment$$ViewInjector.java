/*
 * Binds the views of the plan fragment's layout to the fragment's fields, hooks two of those views
 * to click handlers, and clears the same fields again on reset. For each view, inject asks the
 * Finder for a required view by resource id and casts it to the field's widget type before storing
 * it on the target. The quoted description is the text the Finder uses if the view is absent or
 * the cast fails. reset nulls each of the fourteen fields that inject sets, so the target stops
 * referring to the views.
 */
package com.pritalia.ui.fragment.plan;

import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.pritalia.R;

public class PlanFragment$$ViewInjector<T extends PlanFragment> implements ButterKnife.Injector<T> {
  /**
   * The same local view is reused for every lookup, so each click listener must be attached right
   * after its own lookup and before the next one overwrites view.
   */
  @Override public void inject(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.map_footer, "field 'mapFooter'");
    target.mapFooter = (LinearLayout) finder.castView(view, R.id.map_footer, "field 'mapFooter'");
    view = finder.findRequiredView(source, R.id.map_footer_floors, "field 'mapFooterFloors'");
    target.mapFooterFloors = (LinearLayout) finder.castView(view, R.id.map_footer_floors, "field 'mapFooterFloors'");
    view = finder.findRequiredView(source, R.id.map_footer_contact_actions, "field 'mapFooterContactActions'");
    target.mapFooterContactActions = (LinearLayout) finder.castView(view, R.id.map_footer_contact_actions, "field 'mapFooterContactActions'");
    view = finder.findRequiredView(source, R.id.floor_selector, "field 'floorSelector'");
    target.floorSelector = (RelativeLayout) finder.castView(view, R.id.floor_selector, "field 'floorSelector'");
    // This view backs both a field and a click method, so the description names both; one lookup
    // serves the cast and the listener below.
    view = finder.findRequiredView(source, R.id.btn_floor_selector, "field 'btnFloorSelector' and method 'floorSelectorClick'");
    target.btnFloorSelector = (ImageView) finder.castView(view, R.id.btn_floor_selector, "field 'btnFloorSelector'");
    // The listener goes on the looked-up view itself, so it works whatever widget type the field
    // has; the debouncing base class drops rapid repeat clicks so the handler does not fire
    // several times in a burst.
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override public void doClick(
          View p0
        ) {
          // The clicked view p0 is not forwarded, because floorSelectorClick takes no arguments.
          target.floorSelectorClick();
        }
      });
    view = finder.findRequiredView(source, R.id.txt_floor_selector, "field 'txtFloorSelector'");
    target.txtFloorSelector = (TextView) finder.castView(view, R.id.txt_floor_selector, "field 'txtFloorSelector'");
    view = finder.findRequiredView(source, R.id.stop_navigation, "field 'stopNavigation'");
    target.stopNavigation = (Button) finder.castView(view, R.id.stop_navigation, "field 'stopNavigation'");
    view = finder.findRequiredView(source, R.id.btn_position_center, "field 'mcenterBtn' and method 'centerClick'");
    target.mcenterBtn = (ImageView) finder.castView(view, R.id.btn_position_center, "field 'mcenterBtn'");
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override public void doClick(
          View p0
        ) {
          // Same pattern as the floor selector: a debounced click on btn_position_center calls
          // centerClick with no arguments.
          target.centerClick();
        }
      });
    // From here on, views are bound as fields only; this method attaches no click listener to
    // them.
    view = finder.findRequiredView(source, R.id.btn_visible, "field 'mvisibleBtn'");
    target.mvisibleBtn = (ImageView) finder.castView(view, R.id.btn_visible, "field 'mvisibleBtn'");
    view = finder.findRequiredView(source, R.id.btn_contact, "field 'mcontactBtn'");
    target.mcontactBtn = (ImageView) finder.castView(view, R.id.btn_contact, "field 'mcontactBtn'");
    view = finder.findRequiredView(source, R.id.btn_ok, "field 'btnOk'");
    target.btnOk = (ImageView) finder.castView(view, R.id.btn_ok, "field 'btnOk'");
    view = finder.findRequiredView(source, R.id.btn_cancel, "field 'btnCancel'");
    target.btnCancel = (ImageView) finder.castView(view, R.id.btn_cancel, "field 'btnCancel'");
    view = finder.findRequiredView(source, R.id.puissance_quatre_layout, "field 'puissanceQuatreLayout'");
    target.puissanceQuatreLayout = (LinearLayout) finder.castView(view, R.id.puissance_quatre_layout, "field 'puissanceQuatreLayout'");
    view = finder.findRequiredView(source, R.id.background_translucent, "field 'puissanceQuatreBackground'");
    // Stored without castView, so the field accepts a plain View and no type check is needed.
    target.puissanceQuatreBackground = view;
  }

  /**
   * Only the field references are cleared; the click listeners set in inject stay on the views
   * themselves.
   */
  @Override public void reset(T target) {
    target.mapFooter = null;
    target.mapFooterFloors = null;
    target.mapFooterContactActions = null;
    target.floorSelector = null;
    target.btnFloorSelector = null;
    target.txtFloorSelector = null;
    target.stopNavigation = null;
    target.mcenterBtn = null;
    target.mvisibleBtn = null;
    target.mcontactBtn = null;
    target.btnOk = null;
    target.btnCancel = null;
    target.puissanceQuatreLayout = null;
    target.puissanceQuatreBackground = null;
  }
}
