/*
 * Rotates a view 180 degrees around its vertical centre line through a Camera, and swaps which of
 * two sides is visible when it is halfway round. The animation is meant for the common parent of
 * both sides; given two positive heights, it also sizes that parent from one to the other and ends
 * with WRAP_CONTENT. reverse() makes the same object turn the back over to the face, with the
 * heights swapped. Call reverse before the animation starts.
 */
package com.pritalia.ui.component;

import android.content.Context;
import android.graphics.Camera;
import android.graphics.Matrix;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.Transformation;

/**
 * Turns a card over around its vertical axis. Started on the parent of both sides: at half way the
 * face is hidden (GONE) and the back shown, or the other way round after reverse(). With heights,
 * the parent's height also goes from the shown side's height to the other's.
 */
public class FlipAnimation extends Animation {

	/**
	 * In milliseconds.
	 */
	private static final long DURATION = 500;

	private final Camera _camera = new Camera();
	private final View _fromView;
	private final View _toView;
	/**
	 * Screen density, used to scale the camera distance.
	 */
	private final float _density;

	/**
	 * Both heights must be above 0 for the parent to be resized.
	 */
	private int _fromHeight;
	private int _toHeight;
	private boolean _forward = true;
	/**
	 * Makes the side swap happen only once per run of the animation.
	 */
	private boolean _swapped = false;
	/**
	 * Set in initialize from the animated view's size.
	 */
	private float _centerX;
	private float _centerY;

	public FlipAnimation(Context context, View fromView, View toView) {
		this(context, fromView, toView, 0, 0);
	}

	public FlipAnimation(Context context, View fromView, View toView, int fromHeight, int toHeight) {
		_fromView = fromView;
		_toView = toView;
		_fromHeight = fromHeight;
		_toHeight = toHeight;
		_density = context.getResources().getDisplayMetrics().density;
		setDuration(DURATION);
		// The final matrix is not kept after the end; the side visibility set halfway stays.
		setFillAfter(false);
		setInterpolator(new AccelerateDecelerateInterpolator());
	}

	/**
	 * Turns the back over to the face: the back is hidden and the face shown.
	 */
	public void reverse() {
		// Besides the heights, only the direction and which side is shown at the swap change.
		_forward = false;
		int h = _fromHeight;
		_fromHeight = _toHeight;
		_toHeight = h;
	}

	@Override
	public void initialize(int width, int height, int parentWidth, int parentHeight) {
		super.initialize(width, height, parentWidth, parentHeight);
		// The rotation turns around the centre of the animated view.
		_centerX = width / 2f;
		_centerY = height / 2f;
	}

	@Override
	protected void applyTransformation(float interpolatedTime, Transformation t) {
		// At 0.25 this is 45 degrees; at 0.75 it is 135, which becomes -45 below.
		float degrees = 180f * interpolatedTime;
		if (interpolatedTime >= 0.5f) {
			// The second half shows the other side, turned from edge-on back to flat.
			degrees -= 180f;
			if (!_swapped) {
				_swapped = true;
				View shown = _forward ? _toView : _fromView;
				View hidden = _forward ? _fromView : _toView;
				hidden.setVisibility(View.GONE);
				shown.setVisibility(View.VISIBLE);
			}
		}
		// Reversing mirrors the turn, so the card goes back the way it came.
		if (!_forward) {
			degrees = -degrees;
		}

		if (_fromHeight > 0 && _toHeight > 0 && _fromView.getParent() instanceof ViewGroup) {
			ViewGroup parent = (ViewGroup) _fromView.getParent();
			ViewGroup.LayoutParams lp = parent.getLayoutParams();
			if (lp != null) {
				// From 200 to 400 at 0.5 the parent is 300 high; at the end it wraps its content
				// so later changes to the content still fit.
				lp.height = interpolatedTime >= 1f ? ViewGroup.LayoutParams.WRAP_CONTENT
						: (int) (_fromHeight + (_toHeight - _fromHeight) * interpolatedTime);
				parent.setLayoutParams(lp);
			}
		}

		Matrix matrix = t.getMatrix();
		// save and restore keep each frame's rotation from adding to the previous one.
		_camera.save();
		// Keeps the perspective of the turn the same on every screen density.
		_camera.setLocation(0, 0, -8 * _density);
		_camera.rotateY(degrees);
		_camera.getMatrix(matrix);
		_camera.restore();
		// Moves the centre to the origin before the rotation and back afterwards, so the card
		// turns about its middle and not its left edge.
		matrix.preTranslate(-_centerX, -_centerY);
		matrix.postTranslate(_centerX, _centerY);
	}

}
