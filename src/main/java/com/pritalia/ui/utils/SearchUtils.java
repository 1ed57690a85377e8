/*
 * Fades one view in or out through its ViewPropertyAnimator. Visibility and alpha stay consistent
 * when a fade is interrupted by the opposite one.
 */
package com.pritalia.ui.utils;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.content.Context;
import android.view.View;

/**
 * Helpers of the search screens.
 */
public class SearchUtils {

    private static final long FADE_DURATION = 300;

    /**
     * Fade in: the view is made visible and its alpha goes up to 1. Fade out: its alpha goes down
     * to 0, then it is gone (with its alpha back to 1, so a plain setVisibility shows it again). A
     * new call cancels a fade still running on the view.
     */
    public static void fadeView(Context context, final View view, boolean in) {
        if (view == null) {
            return;
        }
        // Cancelling fires onAnimationCancel on a running fade-out's listener, so that fade will
        // not hide the view after this call.
        view.animate().cancel();
        if (in) {
            // A view that is already visible fades up from its current alpha, so an interrupted
            // fade-out reverses smoothly.
            if (view.getVisibility() != View.VISIBLE) {
                view.setAlpha(0f);
                view.setVisibility(View.VISIBLE);
            }
            // The animator keeps its listener for later animations, so the fade-out listener is
            // cleared here.
            view.animate().alpha(1f).setDuration(FADE_DURATION).setListener(null);
        } else if (view.getVisibility() == View.VISIBLE) {
            view.animate().alpha(0f).setDuration(FADE_DURATION).setListener(new AnimatorListenerAdapter() {
                // Set only by a cancel; it stops onAnimationEnd, which also runs after a cancel,
                // from hiding the view.
                private boolean cancelled;

                @Override
                public void onAnimationCancel(Animator animation) {
                    cancelled = true;
                }

                @Override
                public void onAnimationEnd(Animator animation) {
                    if (!cancelled) {
                        view.setVisibility(View.GONE);
                        view.setAlpha(1f);
                    }
                }
            });
        }
    }
}
