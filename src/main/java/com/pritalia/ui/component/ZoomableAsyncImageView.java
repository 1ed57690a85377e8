/*
 * Relies on AsyncImageView calling reloadUI when its picture changes, and then asks the attacher
 * given through setPhotoViewAttacher, if there is one, to update.
 */
package com.pritalia.ui.component;

import android.content.Context;
import android.util.AttributeSet;

import uk.co.senab.photoview.PhotoViewAttacher;

/**
 * AsyncImageView whose picture can be zoomed: the attacher given for its image view is updated
 * each time the shown picture changes.
 */
public class ZoomableAsyncImageView extends AsyncImageView {

	private PhotoViewAttacher _attacher = null;

	public ZoomableAsyncImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setPhotoViewAttacher(PhotoViewAttacher attacher) {
		_attacher = attacher;
	}

	@Override
	protected void reloadUI() {
		// Runs first, so the attacher updates against the new drawable rather than the old one.
		super.reloadUI();
		// The attacher keeps its own matrix, which must follow the new drawable.
		if (_attacher != null) {
			_attacher.update();
		}
	}

}
