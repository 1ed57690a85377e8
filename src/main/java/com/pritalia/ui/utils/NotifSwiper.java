/*
 * Drags the banner by the raw X distance from ACTION_DOWN on each move. On release or cancel, it
 * either animates the banner off toward the drag's side and then hides it, or animates it back to
 * 0. Every other action returns false and is left to the view.
 */
package com.pritalia.ui.utils;

import android.view.MotionEvent;
import android.view.View;

/**
 * Touch listener of the in-screen notification banner: the banner follows a horizontal drag, and
 * a drag past a third of its width swipes it away (hidden); a shorter one puts it back.
 */
public class NotifSwiper implements View.OnTouchListener {

	/**
	 * Milliseconds for both the swipe-away and the snap-back.
	 */
	private static final long ANIMATION_DURATION = 200;

	private final View notif;
	private float downX;

	public NotifSwiper(View notif) {
		this.notif = notif;
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		switch (event.getActionMasked()) {
			case MotionEvent.ACTION_DOWN:
				downX = event.getRawX();
				return true;
			case MotionEvent.ACTION_MOVE:
				notif.setTranslationX(event.getRawX() - downX);
				return true;
			case MotionEvent.ACTION_UP:
			case MotionEvent.ACTION_CANCEL:
				float deltaX = event.getRawX() - downX;
				// With a 300 px wide banner, the drag must exceed 100 px either way to dismiss it.
				if (Math.abs(deltaX) > notif.getWidth() / 3f) {
					notif.animate().translationX(deltaX > 0 ? notif.getWidth() : -notif.getWidth())
							.setDuration(ANIMATION_DURATION).withEndAction(new Runnable() {
								@Override
								public void run() {
									notif.setVisibility(View.GONE);
									// Clearing the translation makes the banner reappear in place
									// when it is later made visible again.
									notif.setTranslationX(0);
								}
							});
				} else {
					notif.animate().translationX(0).setDuration(ANIMATION_DURATION);
				}
				return true;
			default:
				return false;
		}
	}
}
