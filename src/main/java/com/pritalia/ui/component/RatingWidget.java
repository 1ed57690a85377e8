/*
 * The stars are built in code instead of from a layout, and each setNote call redraws all five of
 * them; the widget starts at a note of 0.
 */
package com.pritalia.ui.component;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.pritalia.R;

/**
 * Row of five stars showing a note out of 5: full stars for the whole part, a half star when the
 * rest is at least one half, empty stars after.
 */
public class RatingWidget extends LinearLayout {

	private static final int NB_STARS = 5;

	private final ImageView[] _stars = new ImageView[NB_STARS];

	public RatingWidget(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	private void init(Context context) {
		setOrientation(HORIZONTAL);
		for (int i = 0; i < NB_STARS; i++) {
			_stars[i] = new ImageView(context);
			addView(_stars[i], new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
		}
		// Gives every star an image from the start, all of them empty.
		setNote(0);
	}

	public void setNote(float note) {
		for (int i = 0; i < NB_STARS; i++) {
			int res;
			// Star i (counted from 0) is full when note >= i + 1. For example, 3.7 gives full,
			// full, full, half (3.7 >= 3.5), then empty. Notes under 0.5 give only empty stars,
			// and notes of 5 or more give only full stars.
			if (note >= i + 1) {
				res = R.drawable.rating_star_full;
			} else if (note >= i + 0.5f) {
				res = R.drawable.rating_star_half;
			} else {
				res = R.drawable.rating_star_empty;
			}
			_stars[i].setImageResource(res);
		}
	}

}
