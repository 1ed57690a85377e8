/*
 * Cuts the largest centred square out of the picture named by the Intent data and shows it, and
 * reports the outcome to the calling screen as a result code. An unreadable or missing picture
 * ends the screen at once with RESULT_RETAKE. On validation, the square is written to the cache
 * through ImageUtils, and the Uri it returns goes back as the result data. The square is kept in a
 * field so that the validate click can reach it after onCreate has returned.
 */
package com.pritalia.ui.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import com.pritalia.Logger;
import com.pritalia.R;
import com.pritalia.ui.utils.ImageUtils;

/**
 * Crops the picture given as the Intent data to its centred square, for a profile picture, and
 * shows it. "Valider" returns RESULT_OK with the cropped picture's Uri as data; "Reprendre"
 * returns RESULT_RETAKE so that the caller takes or picks another picture.
 */
public class CropActivity extends Activity {

	private static final Logger logger = Logger.getLogger(CropActivity.class);

	/**
	 * Has the same value as RESULT_FIRST_USER, so it differs from RESULT_OK (-1) and
	 * RESULT_CANCELED (0).
	 */
	private static final int RESULT_RETAKE = 1;
	/**
	 * Every validation passes this same name to ImageUtils.
	 */
	private static final String CROPPED_FILE_NAME = "cropped_profile";

	/**
	 * Set only once onCreate has a source picture, which is before either button can be clicked.
	 */
	private Bitmap cropped;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_crop);

		// With no Intent data there is nothing to read, so source stays null and the screen takes
		// the retake path below.
		Bitmap source = getIntent().getData() != null ? ImageUtils.getreducedBitmapFromUri(getIntent().getData(), this) : null;
		if (source == null) {
			logger.e("No picture to crop: " + getIntent().getData());
			setResult(RESULT_RETAKE);
			finish();
			return;
		}
		int side = Math.min(source.getWidth(), source.getHeight());
		// For an 800x600 picture, side is 600 and the square starts at x (800-600)/2 = 100, y 0,
		// which keeps the middle of the wide picture.
		cropped = Bitmap.createBitmap(source, (source.getWidth() - side) / 2, (source.getHeight() - side) / 2, side, side);
		((ImageView) findViewById(R.id.crop_image)).setImageBitmap(cropped);

		findViewById(R.id.crop_validate_button).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Uri uri = ImageUtils.getUriFromCachedBitmap(CropActivity.this, CROPPED_FILE_NAME, cropped);
				setResult(RESULT_OK, new Intent().setData(uri));
				finish();
			}
		});
		findViewById(R.id.crop_retake_button).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				setResult(RESULT_RETAKE);
				finish();
			}
		});
	}
}
