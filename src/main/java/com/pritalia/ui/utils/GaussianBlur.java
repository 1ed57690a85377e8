/*
 * Applies a separable Gaussian blur to a bitmap. render may first scale the bitmap down, then
 * copies its pixels into an int array and runs a horizontal pass into a second array and a
 * vertical pass back into the first. The result is written into a new ARGB_8888 bitmap. The radius
 * and the size cap are set through the setters before render and are read on every call; the
 * context argument is not stored.
 */
package com.pritalia.ui.utils;

import android.content.Context;
import android.graphics.Bitmap;

/**
 * Gaussian blur of a bitmap, done in two passes (horizontal then vertical) over its pixels. The
 * image may first be reduced so that its larger side is at most the max image size, which makes
 * the blur cheaper and wider.
 */
public class GaussianBlur {

	private int radius = 1;
	/**
	 * 0 or less means no size cap.
	 */
	private int maxImageSize = 0;

	public GaussianBlur(Context context) {
	}

	public void setMaxImageSize(int maxImageSize) {
		this.maxImageSize = maxImageSize;
	}

	public void setRadius(int radius) {
		this.radius = radius;
	}

	/**
	 * Returns a new blurred bitmap; the source is left as it is. With scaleDown, the result has
	 * the reduced size. Returns null for a null source.
	 */
	public Bitmap render(Bitmap source, boolean scaleDown) {
		if (source == null) {
			return null;
		}
		Bitmap bitmap = source;
		int largest = Math.max(source.getWidth(), source.getHeight());
		if (scaleDown && maxImageSize > 0 && largest > maxImageSize) {
			// A 1000x500 source with a cap of 100 gives ratio 0.1 and a 100x50 working bitmap;
			// Math.max keeps each side at least 1.
			float ratio = (float) maxImageSize / largest;
			bitmap = Bitmap.createScaledBitmap(source, Math.max(1, Math.round(source.getWidth() * ratio)),
					Math.max(1, Math.round(source.getHeight() * ratio)), true);
		}
		int width = bitmap.getWidth();
		int height = bitmap.getHeight();
		int[] pixels = new int[width * height];
		bitmap.getPixels(pixels, 0, width, 0, 0, width, height);

		float[] kernel = kernel(radius);
		int[] pass = new int[pixels.length];
		blur(pixels, pass, width, height, kernel, true);
		// The vertical pass reads what the horizontal pass wrote, so the two one-dimensional
		// passes together give the two-dimensional Gaussian.
		blur(pass, pixels, width, height, kernel, false);

		Bitmap result = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
		result.setPixels(pixels, 0, width, 0, 0, width, height);
		return result;
	}

	/**
	 * Normalised weights of the 2 * radius + 1 taps, with sigma = radius / 2.
	 */
	private static float[] kernel(int radius) {
		int r = Math.max(0, radius);
		float[] kernel = new float[2 * r + 1];
		// The 0.5 floor keeps sigma above zero for radius 0 or 1. Radius 0 gives a single tap of
		// weight 1, which leaves the pixels unchanged.
		double sigma = Math.max(r / 2.0, 0.5);
		float sum = 0;
		for (int i = -r; i <= r; i++) {
			kernel[i + r] = (float) Math.exp(-(i * i) / (2 * sigma * sigma));
			sum += kernel[i + r];
		}
		for (int i = 0; i < kernel.length; i++) {
			// Dividing by the sum makes the weights add up to 1, so overall brightness and opacity
			// are kept.
			kernel[i] /= sum;
		}
		return kernel;
	}

	/**
	 * One pass along rows (horizontal) or columns; edge pixels are repeated past the border.
	 */
	private static void blur(int[] in, int[] out, int width, int height, float[] kernel, boolean horizontal) {
		int r = kernel.length / 2;
		for (int y = 0; y < height; y++) {
			for (int x = 0; x < width; x++) {
				float a = 0, red = 0, green = 0, blue = 0;
				for (int k = -r; k <= r; k++) {
					// Clamping repeats the edge: with radius 2 at x = 0, taps -2 and -1 both read
					// column 0.
					int sx = horizontal ? Math.min(width - 1, Math.max(0, x + k)) : x;
					int sy = horizontal ? y : Math.min(height - 1, Math.max(0, y + k));
					int color = in[sy * width + sx];
					float w = kernel[k + r];
					// The unsigned shift keeps alpha from being sign-extended when its top bit is
					// set.
					a += w * (color >>> 24);
					red += w * ((color >> 16) & 0xff);
					green += w * ((color >> 8) & 0xff);
					blue += w * (color & 0xff);
				}
				out[y * width + x] = (Math.round(a) << 24) | (Math.round(red) << 16) | (Math.round(green) << 8) | Math.round(blue);
			}
		}
	}
}
