/*
 * Plays a chosen webcam stream in a VideoView. A spinner picks an index into a URL array from
 * resources, and launchVideo loads that URL, starts playback and shows a loading layout until a
 * background task sees the view playing. Touching the video shows a controls layout for three
 * seconds; the controls toggle play and pause or open a full-screen activity with the current URL.
 * launchVideo runs on resume, on spinner selection and on playback error, and onPause cancels the
 * pending poll.
 */
package com.pritalia.ui.fragment.webcams;

import android.content.Intent;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.AsyncTask;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.VideoView;

import com.pritalia.R;
import com.pritalia.ui.activity.WebcamFullscreenActivity;
import com.pritalia.ui.fragment.common.URContainerFragment;

public class WebcamsFragment extends URContainerFragment
{
	private VideoView		videoview;
	/**
	 * URL last given to the view; the full-screen button sends this value, not a fresh lookup.
	 */
	private String			videoURL;
	private Spinner			spinner;
	/**
	 * Index into webcamsUrlsArray, starting at 0; only the spinner changes it, and only within
	 * bounds.
	 */
	private int				selectedIndex	= 0;
	private String[]		webcamsUrlsArray;
	/**
	 * Current loading poll, kept so a new launch or onPause can cancel it.
	 */
	private AsyncTask		async;

	@Override
	protected void afterSetContentView()
	{
		videoview = (VideoView) findViewById(R.id.videoView);

		// Controls
		videoview.setOnTouchListener(new View.OnTouchListener()
		{
			@Override
			public boolean onTouch(View v, MotionEvent event)
			{
				// Only ACTION_DOWN is consumed, and each touch schedules its own hide 3000 ms
				// later.
				if (event.getAction() == MotionEvent.ACTION_DOWN)
				{
					final View view = findViewById(R.id.layoutControls);
					view.setVisibility(View.VISIBLE);
					view.postDelayed(new Runnable()
					{
						@Override
						public void run()
						{
							view.setVisibility(View.GONE);
						}
					}, 3000);
					return true;
				}
				return false;
			}
		});

		videoview.setOnErrorListener(new MediaPlayer.OnErrorListener()
		{
			@Override
			public boolean onError(MediaPlayer mp, int what, int extra)
			{
				// Relaunches the stream at the current index. Returning false lets VideoView run
				// its default error handling.
				launchVideo();
				return false;
			}
		});

		// Controls start hidden until the first touch on the video.
		findViewById(R.id.layoutControls).setVisibility(View.GONE);

		webcamsUrlsArray = getResources().getStringArray(R.array.webcamsUrls);

		spinner = (Spinner) findViewById(R.id.spinner);
		ArrayAdapter<CharSequence> adapter = ArrayAdapter.createFromResource(getActivity(), R.array.webcamsLabels,
				android.R.layout.simple_spinner_item);
		adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		spinner.setAdapter(adapter);
		spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener()
		{
			@Override
			public void onItemSelected(AdapterView<?> parent, View view, int position, long id)
			{
				// Labels and URLs are two separate arrays; with 5 labels and 4 URLs, position 4 is
				// ignored and the current stream keeps playing.
				if (position >= 0 && position < webcamsUrlsArray.length)
				{
					selectedIndex = position;
					launchVideo();
				}
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent)
			{
			}
		});

		// Play
		final ImageView playpauseView = (ImageView) findViewById(R.id.playpause);
		playpauseView.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				// After a pause the icon shows play, after a start it shows pause, so it names the
				// action of the next tap.
				if (videoview.isPlaying())
				{
					videoview.pause();
					playpauseView.setImageResource(R.drawable.ico_video_play);
				}
				else
				{
					videoview.start();
					playpauseView.setImageResource(R.drawable.ico_video_pause);
				}
			}
		});

		// Full screen
		ImageView minmaxScreen = (ImageView) findViewById(R.id.minmaxScreen);
		minmaxScreen.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				// Inline playback is paused so only the full-screen activity plays; it gets
				// videoURL under "VIDEO_URL_KEY".
				videoview.pause();

				Intent intent = new Intent(getActivity(), WebcamFullscreenActivity.class);
				intent.putExtra("VIDEO_URL_KEY", videoURL);
				getActivity().startActivity(intent);
			}
		});
	}

	@Override
	public void onResume()
	{
		super.onResume();
		// Each resume reloads the stream at selectedIndex, including on return from the
		// full-screen activity.
		launchVideo();
	}

	@Override
	public void onPause()
	{
		super.onPause();
		// Stops the poll of a stream that is left before it plays.
		if (async != null)
			async.cancel(true);
	}

	private void launchVideo()
	{
		// The array is null until afterSetContentView runs, and in that case nothing is launched.
		if (webcamsUrlsArray != null && webcamsUrlsArray.length > selectedIndex)
		{
			videoURL = webcamsUrlsArray[selectedIndex];
			findViewById(R.id.layoutLoading).setVisibility(View.VISIBLE);

			if (videoview != null)
			{
				videoview.setVideoURI(Uri.parse(videoURL));
				videoview.start();

				// Only the newest poll may hide the loading layout; cancel(true) interrupts its
				// sleep, and the loop then exits because isCancelled() is true.
				if (async != null)
				{
					async.cancel(true);
				}
				// Keeps the loading layout visible until the video actually plays
				async = new AsyncTask<Void, Void, Void>()
				{
					@Override
					protected Void doInBackground(Void... params)
					{
						// Checks every 300 ms until the view reports playing, the task is
						// cancelled or the view is gone.
						while (!isCancelled() && videoview != null && !videoview.isPlaying())
						{
							try
							{
								Thread.sleep(300);
							}
							catch (InterruptedException e)
							{
								e.printStackTrace();
							}
						}
						return null;
					}

					@Override
					protected void onPostExecute(Void aVoid)
					{
						// A cancelled AsyncTask does not reach onPostExecute, so a replaced poll
						// never hides the layout shown by the newer launch.
						findViewById(R.id.layoutLoading).setVisibility(View.GONE);
					}
				}.execute();
			}
		}

	}

	@Override
	public int getMainLayoutId()
	{
		return R.layout.fragment_webcams;
	}
}
