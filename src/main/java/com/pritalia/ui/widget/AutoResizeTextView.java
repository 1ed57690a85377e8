/*
 * Keeps _maxTextSize as the largest size allowed and recomputes the shown size whenever the text,
 * the view size or the size set from outside changes. resizeText lowers the size one pixel at a
 * time from the maximum until a StaticLayout of the text fits the inner area and line limit. It
 * then applies that size through setTextSize with _resizing set, so the call neither overwrites
 * the maximum nor resizes again.
 */
package com.pritalia.ui.widget;

import android.content.Context;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.widget.TextView;

/**
 * TextView whose text shrinks, from the size set on it down to MIN_TEXT_SIZE_SP, until it fits
 * the view's inner width and height. Text that fits keeps the set size.
 */
public class AutoResizeTextView extends TextView {

	private static final float MIN_TEXT_SIZE_SP = 8;

	private float _maxTextSize;
	private boolean _resizing = false;

	public AutoResizeTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
		// getTextSize is in pixels, the unit every later comparison uses.
		_maxTextSize = getTextSize();
	}

	@Override
	public void setTextSize(int unit, float size) {
		super.setTextSize(unit, size);
		// A size set from outside is the new largest size.
		if (!_resizing) {
			_maxTextSize = getTextSize();
			resizeText(getWidth(), getHeight());
		}
	}

	@Override
	protected void onTextChanged(CharSequence text, int start, int lengthBefore, int lengthAfter) {
		super.onTextChanged(text, start, lengthBefore, lengthAfter);
		// The constructor's first setText runs before the maximum size is known.
		if (_maxTextSize > 0) {
			resizeText(getWidth(), getHeight());
		}
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		if (w != oldw || h != oldh) {
			resizeText(w, h);
		}
	}

	private void resizeText(int width, int height) {
		// Compound padding includes any drawables beside the text, so the text is fitted only to
		// the space left for it.
		int availableWidth = width - getCompoundPaddingLeft() - getCompoundPaddingRight();
		int availableHeight = height - getCompoundPaddingTop() - getCompoundPaddingBottom();
		CharSequence text = getText();
		// Before layout, width and height are 0 and nothing changes; onSizeChanged resizes once
		// the view has a size.
		if (_resizing || availableWidth <= 0 || availableHeight <= 0 || text == null || text.length() == 0) {
			return;
		}
		float minSize = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, MIN_TEXT_SIZE_SP, getResources().getDisplayMetrics());
		float size = _maxTextSize;
		// Measuring uses a copy so the view's own paint keeps its size until setTextSize.
		TextPaint paint = new TextPaint(getPaint());
		while (size > minSize && !fits(text, paint, size, availableWidth, availableHeight)) {
			// From a 40 px maximum it tries 40, 39, 38 and so on. Math.max makes the last step
			// land exactly on the minimum, where the loop stops even if the text still does not
			// fit.
			size = Math.max(minSize, size - 1);
		}
		_resizing = true;
		setTextSize(TypedValue.COMPLEX_UNIT_PX, size);
		_resizing = false;
	}

	private boolean fits(CharSequence text, TextPaint paint, float size, int width, int height) {
		paint.setTextSize(size);
		StaticLayout layout = new StaticLayout(text, paint, width, Layout.Alignment.ALIGN_NORMAL,
				getLineSpacingMultiplier(), getLineSpacingExtra(), getIncludeFontPadding());
		// A word wider than the view is broken over lines, which a single-line view can't show.
		int maxLines = getMaxLines() > 0 ? getMaxLines() : Integer.MAX_VALUE;
		// The layout wraps at the given width, so only its height and line count decide the fit.
		return layout.getHeight() <= height && layout.getLineCount() <= maxLines;
	}

}
