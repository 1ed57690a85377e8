/*
 * The first startRippleAnimation adds RIPPLE_COUNT centred ripple views and one AnimatorSet of
 * looping scale and fade animators. After that, start and stop only show or hide those views and
 * start or end the set. animationRunning makes repeated start or stop calls do nothing, and since
 * the views are built once, a restart adds none.
 */
package com.pritalia.ui.widget;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RelativeLayout;

import com.pritalia.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Layout that draws circles growing and fading from its centre, behind its children, while the
 * ripple animation runs.
 */
public class RippleBackground extends RelativeLayout {

	private static final int RIPPLE_COUNT = 3;
	private static final long RIPPLE_DURATION = 3000;
	private static final float RIPPLE_SCALE = 6f;

	/**
	 * Filled once by initRipples; start and stop walk it to toggle visibility.
	 */
	private final List<View> rippleViews = new ArrayList<View>();
	private AnimatorSet animatorSet;
	private boolean animationRunning = false;

	public RippleBackground(Context context) {
		super(context);
	}

	public RippleBackground(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public RippleBackground(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
	}

	private void initRipples() {
		// Each ripple starts at this size and grows to RIPPLE_SCALE, here 6, times it while its
		// alpha falls to 0.
		int size = getResources().getDimensionPixelSize(R.dimen.ripple_size);
		List<Animator> animators = new ArrayList<Animator>();
		for (int i = 0; i < RIPPLE_COUNT; i++) {
			RippleView rippleView = new RippleView(getContext());
			LayoutParams params = new LayoutParams(size, size);
			params.addRule(CENTER_IN_PARENT, TRUE);
			// Behind the children that the layout already holds
			addView(rippleView, 0, params);
			// Hidden until startRippleAnimation, so a layout that never starts shows no circles.
			rippleView.setVisibility(INVISIBLE);
			rippleViews.add(rippleView);
			// The starts are staggered at 0, 1000 and 2000 ms over a 3000 ms cycle, so a ring
			// begins every second. The product is a long.
			long delay = i * RIPPLE_DURATION / RIPPLE_COUNT;
			animators.add(repeat(ObjectAnimator.ofFloat(rippleView, "scaleX", 1f, RIPPLE_SCALE), delay));
			animators.add(repeat(ObjectAnimator.ofFloat(rippleView, "scaleY", 1f, RIPPLE_SCALE), delay));
			animators.add(repeat(ObjectAnimator.ofFloat(rippleView, "alpha", 1f, 0f), delay));
		}
		animatorSet = new AnimatorSet();
		animatorSet.playTogether(animators);
	}

	/**
	 * Loops from the start value forever after the delay; only ending the set stops it.
	 */
	private static ObjectAnimator repeat(ObjectAnimator animator, long delay) {
		animator.setRepeatCount(ValueAnimator.INFINITE);
		animator.setRepeatMode(ValueAnimator.RESTART);
		animator.setStartDelay(delay);
		animator.setDuration(RIPPLE_DURATION);
		return animator;
	}

	public void startRippleAnimation() {
		if (!animationRunning) {
			if (animatorSet == null) {
				initRipples();
			}
			for (View rippleView : rippleViews) {
				rippleView.setVisibility(VISIBLE);
			}
			animatorSet.start();
			animationRunning = true;
		}
	}

	public void stopRippleAnimation() {
		if (animationRunning) {
			// end() stops the endless animators, and hiding the views hides whatever frame they
			// stop on. The next start replays the delays.
			animatorSet.end();
			for (View rippleView : rippleViews) {
				rippleView.setVisibility(INVISIBLE);
			}
			animationRunning = false;
		}
	}

	private static class RippleView extends View {

		private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

		RippleView(Context context) {
			super(context);
			paint.setColor(context.getResources().getColor(R.color.ripple_color));
		}

		@Override
		protected void onDraw(Canvas canvas) {
			// The circle fills the smaller side of the view, so the scaling alone sets its size on
			// screen.
			float radius = Math.min(getWidth(), getHeight()) / 2f;
			canvas.drawCircle(getWidth() / 2f, getHeight() / 2f, radius, paint);
		}
	}
}
