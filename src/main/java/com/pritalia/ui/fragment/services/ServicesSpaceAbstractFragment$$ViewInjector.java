/*
 * Binds the four view fields of a services space fragment from an inflated layout, and clears them
 * again. inject looks up each id through the Finder and casts the view to the field's type. The
 * list and both sticky bar layouts are required, while the instaply layout is optional and may
 * leave its field null. reset nulls every field that inject set.
 */
package com.pritalia.ui.fragment.services;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import butterknife.ButterKnife;

import com.pritalia.R;
import com.pritalia.ui.widget.ParallaxScrollListView;

public class ServicesSpaceAbstractFragment$$ViewInjector<T extends com.pritalia.ui.fragment.services.ServicesSpaceAbstractFragment> implements ButterKnife.Injector<T> {
  @Override public void inject(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.services_space_list, "field 'mlist'");
    target.mlist = finder.castView(view, R.id.services_space_list, "field 'mlist'");
    view = finder.findRequiredView(source, R.id.services_space_actions_sticky, "field 'mstickyActionsBar'");
    target.mstickyActionsBar = finder.castView(view, R.id.services_space_actions_sticky, "field 'mstickyActionsBar'");
    view = finder.findRequiredView(source, R.id.services_space_actions_sticky_container, "field 'mstickyActionsBarContainer'");
    target.mstickyActionsBarContainer = finder.castView(view, R.id.services_space_actions_sticky_container, "field 'mstickyActionsBarContainer'");
    // An optional lookup passes no description, so a layout without this id leaves minstaplyFooter
    // null instead of failing.
    view = finder.findOptionalView(source, R.id.services_space_instaply_layout, null);
    target.minstaplyFooter = finder.castView(view, R.id.services_space_instaply_layout, "field 'minstaplyFooter'");
  }

  @Override public void reset(T target) {
    target.mlist = null;
    target.mstickyActionsBar = null;
    target.mstickyActionsBarContainer = null;
    target.minstaplyFooter = null;
  }
}
