/*
 * Plays the stream from the VIDEO_URL_KEY extra in a VideoView that fills a full-screen window
 * with no title. A loading view stays over the video until the player reports that it is prepared.
 * Any playback error closes the screen.
 */
package com.pritalia.ui.activity;

import android.app.Activity;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.VideoView;

import com.pritalia.Const;
import com.pritalia.Logger;
import com.pritalia.R;

/**
 * Plays the webcam stream given in the extra VIDEO_URL_KEY full screen. Back returns to the
 * webcams screen, which restarts its own stream.
 */
public class WebcamFullscreenActivity extends Activity {

	private static final Logger logger = Logger.getLogger(WebcamFullscreenActivity.class);

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Has to come before setContentView, or Android rejects it.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
		setContentView(R.layout.activity_webcam_fullscreen);

		final View loading = findViewById(R.id.layoutLoading);
		VideoView videoView = (VideoView) findViewById(R.id.videoView);
		videoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
			@Override
			public void onPrepared(MediaPlayer mp) {
				// Prepared means the stream can play, so the loading view is taken away for good.
				loading.setVisibility(View.GONE);
			}
		});
		videoView.setOnErrorListener(new MediaPlayer.OnErrorListener() {
			@Override
			public boolean onError(MediaPlayer mp, int what, int extra) {
				logger.e("Webcam stream error " + what + "/" + extra);
				finish();
				// Returning true marks the error as handled, so VideoView shows no error dialog of
				// its own; the screen has already closed.
				return true;
			}
		});

		String url = getIntent().getStringExtra(Const.VIDEO_URL_KEY);
		// Without a URL the listeners above stay unused and the screen closes.
		if (url == null) {
			finish();
			return;
		}
		videoView.setVideoURI(Uri.parse(url));
		// start may come before preparation; VideoView begins playing once the stream is ready.
		videoView.start();
	}
}
