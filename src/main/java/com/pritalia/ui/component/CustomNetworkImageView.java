/*
 * Extends NetworkImageView so it can show a resource instead of a remote picture. _localResId
 * records which mode applies; a non-zero value blocks the image loading NetworkImageView runs
 * during layout, and a new URL clears it.
 */
package com.pritalia.ui.component;

import android.content.Context;
import android.util.AttributeSet;

import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.NetworkImageView;

/**
 * Volley NetworkImageView that can also show a local resource: once set, the resource is shown
 * and no URL is loaded until a new URL is given.
 */
public class CustomNetworkImageView extends NetworkImageView {

	/**
	 * 0 means a URL is in use.
	 */
	private int _localResId = 0;

	public CustomNetworkImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setLocalImageResource(int resId) {
		_localResId = resId;
		// Drops the pending request, so a late answer does not replace the local picture.
		super.setImageUrl(null, null);
		setImageResource(resId);
	}

	@Override
	public void setImageUrl(String url, ImageLoader imageLoader) {
		// Cleared first, so the layout that follows loads the URL again.
		_localResId = 0;
		super.setImageUrl(url, imageLoader);
	}

	@Override
	protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
		// NetworkImageView starts its loading in onLayout; skipping it keeps the local picture on
		// screen.
		if (_localResId != 0) {
			return;
		}
		super.onLayout(changed, left, top, right, bottom);
	}

}
