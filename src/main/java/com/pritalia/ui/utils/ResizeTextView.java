/*
 * Adds only the XML constructor to AutoResizeTextView, so it can be inflated from layouts.
 */
package com.pritalia.ui.utils;

import android.content.Context;
import android.util.AttributeSet;

import com.pritalia.ui.widget.AutoResizeTextView;

/**
 * The auto-shrinking TextView, under the name the practical information screens use.
 */
public class ResizeTextView extends AutoResizeTextView {

	public ResizeTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

}
