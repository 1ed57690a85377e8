/*
 * Binds the seven view fields of a SearchFragment to the views with matching IDs in a source, and
 * clears them again. ButterKnife calls inject when the fragment binds its layout and reset to drop
 * the references. Both methods walk the same fields in the same order, so a field added to one
 * needs adding to the other.
 */
package com.pritalia.ui.fragment.recherche;

import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TabHost;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.pritalia.R;

public class SearchFragment$$ViewInjector<T extends SearchFragment> implements ButterKnife.Injector<T> {
  /**
   * Each field is looked up by ID as a plain View and then cast to the field's declared type. The
   * quoted text names the field, so a missing view or a wrong type is reported against that field.
   */
  @Override public void inject(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = (View) finder.findRequiredView(source, R.id.search_result_container, "field 'mResultcontainer'");
    target.mResultcontainer = (ViewPager) finder.castView(view, R.id.search_result_container, "field 'mResultcontainer'");
    view = (View) finder.findRequiredView(source, R.id.search_tabhost, "field 'mTabHost'");
    target.mTabHost = (TabHost) finder.castView(view, R.id.search_tabhost, "field 'mTabHost'");
    view = (View) finder.findRequiredView(source, R.id.search_history, "field 'historyView'");
    target.historyView = (ListView) finder.castView(view, R.id.search_history, "field 'historyView'");
    view = (View) finder.findRequiredView(source, R.id.search_main_icon, "field 'icon'");
    target.icon = (ImageView) finder.castView(view, R.id.search_main_icon, "field 'icon'");
    view = (View) finder.findRequiredView(source, R.id.search_main_text, "field 'tips'");
    target.tips = (TextView) finder.castView(view, R.id.search_main_text, "field 'tips'");
    view = (View) finder.findRequiredView(source, R.id.search_inprogress, "field 'inProgress'");
    target.inProgress = (TextView) finder.castView(view, R.id.search_inprogress, "field 'inProgress'");
    view = (View) finder.findRequiredView(source, R.id.search_tab_scrollview, "field 'horizontalScrollView'");
    target.horizontalScrollView = (HorizontalScrollView) finder.castView(view, R.id.search_tab_scrollview, "field 'horizontalScrollView'");
  }

  /**
   * Nulls every bound field so the fragment stops holding views from a torn-down layout; the
   * fields stay null until inject runs again.
   */
  @Override public void reset(T target) {
    target.mResultcontainer = null;
    target.mTabHost = null;
    target.historyView = null;
    target.icon = null;
    target.tips = null;
    target.inProgress = null;
    target.horizontalScrollView = null;
  }
}
