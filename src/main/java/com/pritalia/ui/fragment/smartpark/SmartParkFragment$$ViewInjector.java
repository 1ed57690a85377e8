/*
 * Wires this fragment's OK and cancel buttons to its confirmPlace and cancelPlace methods, after
 * the parent injector has bound the plan views. The listeners are debounced, so a fast double tap
 * triggers the action once.
 */
package com.pritalia.ui.fragment.smartpark;

import android.view.View;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.pritalia.R;
import com.pritalia.ui.fragment.plan.PlanFragment$$ViewInjector;

public class SmartParkFragment$$ViewInjector<T extends SmartParkFragment> extends PlanFragment$$ViewInjector<T> {
    @Override
    public void inject(final ButterKnife.Finder finder, final T target, Object source) {
        // The parent bindings run first, so the inherited view fields are set before these
        // listeners are added.
        super.inject(finder, target, source);

        View view;
        // findRequiredView fails with this description in its message if the layout has no such
        // button.
        view = finder.findRequiredView(source, R.id.btn_ok, "method 'confirmPlace'");
        view.setOnClickListener(
                new DebouncingOnClickListener() {
                    @Override
                    public void doClick(View p0) {
                        target.confirmPlace();
                    }
                });
        view = finder.findRequiredView(source, R.id.btn_cancel, "method 'cancelPlace'");
        view.setOnClickListener(
                new DebouncingOnClickListener() {
                    @Override
                    public void doClick(View p0) {
                        target.cancelPlace();
                    }
                });
    }

    @Override
    public void reset(T target) {
        super.reset(target);

    }
}
