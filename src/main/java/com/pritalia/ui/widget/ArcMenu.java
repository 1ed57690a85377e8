/*
 * A frame layout that puts an item layer under the inflated control, so the control draws on top
 * of the items. Every item is anchored at the bottom-right corner and moved only through
 * translation. placeItems recomputes every target from the shared expanded flag, so adding an item
 * or toggling re-spreads the whole set. A click on an item first closes an open menu, then runs
 * the item's own listener.
 */
package com.pritalia.ui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;

import com.pritalia.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Round menu button: a tap on its control spreads the items on a quarter circle above and left of
 * it, a second tap gathers them back. The control (control_layout) holds the hint image
 * (control_hint), turned 45 degrees while the menu is closed when it shows a plus sign.
 */
public class ArcMenu extends FrameLayout {

	private static final long DURATION = 250;

	private final List<View> items = new ArrayList<View>();
	private FrameLayout itemsLayout;
	private View controlHint;
	private boolean expanded = false;
	private boolean hasPlusIcon = false;

	public ArcMenu(Context context) {
		super(context);
		init(context);
	}

	public ArcMenu(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	public ArcMenu(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(context);
	}

	private void init(Context context) {
		itemsLayout = new FrameLayout(context);
		// The item layer is added before the control is inflated, which puts the control above the
		// items in drawing order.
		addView(itemsLayout, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		// Passing this as the root attaches the inflated control directly to the menu.
		inflate(context, R.layout.arc_menu_control, this);
		controlHint = findViewById(R.id.control_hint);
	}

	public void addItem(View item, final OnClickListener listener) {
		int size = getResources().getDimensionPixelSize(R.dimen.arc_menu_item_size);
		int margin = getResources().getDimensionPixelSize(R.dimen.arc_menu_margin);
		LayoutParams params = new LayoutParams(size, size, Gravity.BOTTOM | Gravity.RIGHT);
		params.setMargins(margin, margin, margin, margin);
		// A new item starts with the visibility of the current state.
		item.setVisibility(expanded ? View.VISIBLE : View.INVISIBLE);
		item.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (expanded) {
					// The close is animated before the caller's listener runs.
					switchState(true);
				}
				if (listener != null) {
					listener.onClick(v);
				}
			}
		});
		items.add(item);
		itemsLayout.addView(item, params);
		// Every item, not just the new one, jumps straight to its position for the new count.
		placeItems(false);
	}

	public void removeAllItem() {
		// The expanded flag is left as it is, so items added later appear already spread if the
		// menu was open.
		items.clear();
		itemsLayout.removeAllViews();
	}

	public boolean isExpanded() {
		return expanded;
	}

	/**
	 * Opens a closed menu and closes an open one.
	 */
	public void switchState(boolean animated) {
		expanded = !expanded;
		placeItems(animated);
	}

	public void setHasPlusIcon(boolean hasPlusIcon) {
		this.hasPlusIcon = hasPlusIcon;
		// Applied at once, without animation.
		controlHint.setRotation(hintRotation());
	}

	private float hintRotation() {
		return hasPlusIcon && !expanded ? 45f : 0f;
	}

	/**
	 * Open: item i of n sits on the arc at angle i * 90 / (n - 1) degrees, from straight up to
	 * straight left of the control. Closed: every item is back under the control, hidden.
	 */
	private void placeItems(boolean animated) {
		float radius = getResources().getDimension(R.dimen.arc_menu_radius);
		int count = items.size();
		for (int i = 0; i < count; i++) {
			final View item = items.get(i);
			// With 3 items the angles are 0, 45 and 90 degrees. The items land at (0, -r) straight
			// up, at (-0.71r, -0.71r), and at (-r, 0) straight left. A single item sits at 45
			// degrees.
			double angle = count > 1 ? Math.toRadians(90.0 * i / (count - 1)) : Math.toRadians(45);
			float x = expanded ? (float) (-radius * Math.sin(angle)) : 0f;
			float y = expanded ? (float) (-radius * Math.cos(angle)) : 0f;
			// withEndAction runs only when an animation ends normally, so cancelling drops an
			// earlier close's hide action that could otherwise hide a reopened item.
			item.animate().cancel();
			if (expanded) {
				// When opening, items are shown before they move; when closing, they stay visible
				// during the animation and are hidden only at its end.
				item.setVisibility(View.VISIBLE);
			}
			if (animated) {
				item.animate().translationX(x).translationY(y).setDuration(DURATION).withEndAction(new Runnable() {
					@Override
					public void run() {
						// Reads expanded when the animation ends, so it follows the latest state.
						item.setVisibility(expanded ? View.VISIBLE : View.INVISIBLE);
					}
				});
			} else {
				item.setTranslationX(x);
				item.setTranslationY(y);
				item.setVisibility(expanded ? View.VISIBLE : View.INVISIBLE);
			}
		}
		if (animated) {
			controlHint.animate().rotation(hintRotation()).setDuration(DURATION);
		} else {
			controlHint.setRotation(hintRotation());
		}
	}
}
