/*
 * A private adapter makes 21 fixed-height text rows (0%, 5%, … 100%), and onMeasure pads the top
 * and bottom so any row can sit in the middle. A scroll listener calls snapToCenter each time
 * scrolling goes idle. snapToCenter picks the row nearest the middle, starts a short scroll to
 * centre it, and reports its value if it differs from the last value reported. That scroll also
 * ends in the idle state, so snapToCenter runs again, finds an offset of zero and reports nothing
 * new.
 */
package com.pritalia.ui.component;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

/**
 * Vertical wheel of percentages (0 to 100 by 5). When the scroll stops, the row nearest the
 * middle is pulled to the middle and its value is reported to the listener.
 */
public class MagneticListView extends ListView {

	private static final int STEP = 5;
	/**
	 * 100 / 5 + 1 = 21 values; the +1 counts both 0 and 100.
	 */
	private static final int NB_VALUES = 100 / STEP + 1;
	private static final int ROW_HEIGHT_DP = 40;

	public interface OnValueChangeListener {
		void OnValueChange(int value);
	}

	private OnValueChangeListener _listener = null;
	/**
	 * Pixel height of a row, e.g. 40 dp at density 2 is 80 px; both the padding and the rows'
	 * layout params use it, so the centring holds only while every row keeps this height.
	 */
	private final int _rowHeight;
	/**
	 * Last value reported; it starts at 0, so settling on the first row before any other value
	 * gives no callback.
	 */
	private int _value = 0;

	public MagneticListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		_rowHeight = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, ROW_HEIGHT_DP, getResources().getDisplayMetrics());
		setVerticalScrollBarEnabled(false);
		setDivider(null);
		setClipToPadding(false);
		setAdapter(new ValuesAdapter());
		setOnScrollListener(new AbsListView.OnScrollListener() {
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				if (scrollState == SCROLL_STATE_IDLE) {
					snapToCenter();
				}
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
			}
		});
	}

	public void setOnValueChangeListener(OnValueChangeListener listener) {
		_listener = listener;
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// The padding lets the first and last rows reach the middle. It is set before the list
		// measures, which is when the list takes its padding for laying out the rows.
		int pad = Math.max(0, (MeasureSpec.getSize(heightMeasureSpec) - _rowHeight) / 2);
		// Only the top padding is compared because both sides always get the same value, and
		// setPadding is skipped when nothing changed. Example: 400 px of height and 80 px rows
		// give a pad of (400 - 80) / 2 = 160, so the first row spans 160 to 240 and its middle is
		// 200, the list's middle.
		if (pad != getPaddingTop()) {
			setPadding(getPaddingLeft(), pad, getPaddingRight(), pad);
		}
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
	}

	private void snapToCenter() {
		// Before layout there are no child rows, so there is nothing to snap to.
		if (getChildCount() == 0) {
			return;
		}
		int middle = getHeight() / 2;
		int nearest = getFirstVisiblePosition();
		int bestDistance = Integer.MAX_VALUE;
		int offset = 0;
		// Only the visible rows are compared, and child i is at adapter position first visible
		// position + i.
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			int childMiddle = (child.getTop() + child.getBottom()) / 2;
			int distance = Math.abs(childMiddle - middle);
			if (distance < bestDistance) {
				bestDistance = distance;
				nearest = getFirstVisiblePosition() + i;
				// The offset is positive when the row's middle is below the list's middle, and a
				// positive scroll moves the content up; e.g. a list middle of 200 and a row middle
				// of 230 give a scroll of 30.
				offset = childMiddle - middle;
			}
		}
		if (offset != 0) {
			smoothScrollBy(offset, 200);
		}
		// The value comes from the target row at once, before the 200 ms scroll ends; e.g.
		// position 7 gives 35.
		int value = nearest * STEP;
		if (value != _value) {
			_value = value;
			if (_listener != null) {
				_listener.OnValueChange(value);
			}
		}
	}

	private class ValuesAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return NB_VALUES;
		}

		@Override
		public Integer getItem(int position) {
			return position * STEP;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			TextView tv = (TextView) convertView;
			if (tv == null) {
				tv = new TextView(parent.getContext());
				// Every row, recycled or new, has the fixed height that the padding math relies
				// on.
				tv.setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, _rowHeight));
				tv.setGravity(Gravity.CENTER);
				tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 20);
			}
			// Shows the value with a percent sign, e.g. position 4 shows "20%".
			tv.setText(getItem(position) + "%");
			return tv;
		}
	}

}
