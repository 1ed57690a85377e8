/*
 * Inflates visual_view into itself and keeps its image view; bind passes the string to ImageUtils
 * unchanged, so the caller must supply a complete picture URL.
 */
package com.pritalia.ui.component;

import android.content.Context;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.pritalia.R;
import com.pritalia.ui.utils.ImageUtils;

/**
 * One page of a visual carousel: the picture at the given URL, filling the page.
 */
public class VisualView extends FrameLayout {

	private ImageView _iv = null;

	public VisualView(Context context) {
		super(context);
		inflate(context, R.layout.visual_view, this);
		_iv = (ImageView) findViewById(R.id.visual_iv);
	}

	public void bind(String visual) {
		ImageUtils.loadImageIntoView(getContext(), _iv, visual);
	}

}
