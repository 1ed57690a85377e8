/*
 * Binds the fragment's mlist field to the required menu_listView view from source, and sets it to
 * null on reset.
 */
package com.pritalia.ui.fragment.services;

import android.view.View;
import android.widget.ListView;

import butterknife.ButterKnife;

import com.pritalia.R;

public class ServicesFidFragment$$ViewInjector<T extends ServicesFidFragment>
  implements ButterKnife.Injector<T>
{
  public void inject(ButterKnife.Finder finder, T target, Object source)
  {
    View view = (View)finder.findRequiredView(source, R.id.menu_listView, "field 'mlist'");

    target.mlist = ((ListView)finder.castView(view, R.id.menu_listView, "field 'mlist'"));
  }

  public void reset(T target)
  {
    target.mlist = null;
  }
}
