/*
 * Blurs a bitmap for Picasso by handing it to GaussianBlur with a size cap of one eighth of its
 * larger side, then scaling the small blurred copy back to the source size. Both the small copy
 * and the source are recycled, so only the returned bitmap stays alive.
 */
package com.pritalia.ui.utils;

import android.content.Context;
import android.graphics.Bitmap;

import com.squareup.picasso.Transformation;

/**
 * Picasso transformation that blurs the image: blurred with the given radius at an eighth of its
 * size, then brought back to its size.
 */
public class BlurTransformation implements Transformation {

	private static final int SAMPLING = 8;

	private final Context context;
	private final int radius;

	public BlurTransformation(Context context, int radius) {
		this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
		this.radius = radius;
	}

	@Override
	public Bitmap transform(Bitmap source) {
		GaussianBlur blur = new GaussianBlur(context);
		blur.setRadius(radius);
		// A 800x600 source gives a cap of 100, so the blur runs on 100x75; a side under 8 still
		// gives a cap of 1.
		blur.setMaxImageSize(Math.max(1, Math.max(source.getWidth(), source.getHeight()) / SAMPLING));
		Bitmap small = blur.render(source, true);
		Bitmap result = Bitmap.createScaledBitmap(small, source.getWidth(), source.getHeight(), true);
		// createScaledBitmap can hand back its input when the size already matches, and recycling
		// it then would recycle the result.
		if (small != result) {
			small.recycle();
		}
		// Picasso requires the source to be recycled when a new bitmap is returned
		source.recycle();
		return result;
	}

	@Override
	public String key() {
		return "blur(" + radius + ")";
	}
}
