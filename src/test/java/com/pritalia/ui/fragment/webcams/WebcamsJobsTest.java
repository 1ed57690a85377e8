/*
 * Opens the webcams screen signed in, picks the second spinner entry, and checks through
 * Robolectric's video view shadow that the stream is set and the loading layer is hidden. The
 * full-screen button must then start WebcamFullscreenActivity on the same stream, already started.
 * Signs out after each test.
 */
package com.pritalia.ui.fragment.webcams;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.Spinner;
import android.widget.VideoView;

import com.pritalia.AppHost;
import com.pritalia.R;
import com.pritalia.ui.activity.WebcamFullscreenActivity;
import com.pritalia.ui.fragment.Content2Host;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowVideoView;

/** The webcams, one picked in the list, then shown full screen. */
@RunWith(RobolectricTestRunner.class)
public class WebcamsJobsTest {

    @After
    public void signOut() {
        Content2Host.signOut();
    }

    @Test
    public void pickedWebcamPlaysThenGoesFullScreen() {
        AppHost host = Content2Host.open(1, "webcams");
        ((Spinner) host.current().findViewById(R.id.spinner)).setSelection(1);
        // Spinner selection is reported after the call returns, so the settle is needed for the
        // picked webcam to load into the video view.
        host.settle();
        ShadowVideoView video = shadowOf((VideoView) host.current().findViewById(R.id.videoView));
        assertEquals("http://127.0.0.1:8089/webcams/parking.mp4", video.getVideoURIString());
        // GONE rather than INVISIBLE: the loading layer must leave the layout once the video is
        // set.
        assertEquals(View.GONE, host.current().findViewById(R.id.layoutLoading).getVisibility());

        host.current().findViewById(R.id.minmaxScreen).performClick();
        host.settle();
        assertEquals(WebcamFullscreenActivity.class, host.current().getClass());
        video = shadowOf((VideoView) host.current().findViewById(R.id.videoView));
        assertEquals("http://127.0.0.1:8089/webcams/parking.mp4", video.getVideoURIString());
        // START means the shadow recorded a start call, so the full-screen activity begins
        // playback by itself.
        assertEquals(ShadowVideoView.START, video.getCurrentVideoState());
    }
}
