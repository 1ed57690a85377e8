/*
 * Checks that the fullscreen webcam activity plays the URL passed under the "VIDEO_URL_KEY" extra
 * in its VideoView, and that it finishes itself when started with no extra. Robolectric builds
 * each activity through setup(), so create, start and resume have all run before the assertions.
 */
package com.pritalia.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Intent;
import android.widget.VideoView;

import com.pritalia.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowVideoView;

import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class WebcamFullscreenActivityTest {

    @Test
    public void playsTheStreamItIsGivenAndClosesWithoutOne() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), WebcamFullscreenActivity.class)
                .putExtra("VIDEO_URL_KEY", "http://127.0.0.1:8089/webcams/entree.mp4");
        WebcamFullscreenActivity activity = Robolectric.buildActivity(WebcamFullscreenActivity.class, intent).setup().get();

        // ShadowVideoView records the URI set and the last playback call without decoding any
        // video, so both can be read back right after setup.
        ShadowVideoView video = shadowOf((VideoView) activity.findViewById(R.id.videoView));
        assertEquals("http://127.0.0.1:8089/webcams/entree.mp4", video.getVideoURIString());
        assertEquals(ShadowVideoView.START, video.getCurrentVideoState());
        assertFalse(activity.isFinishing());

        // A second activity built without an intent gets no URL extra, and isFinishing being true
        // shows that finish was called before setup returned.
        assertTrue(Robolectric.buildActivity(WebcamFullscreenActivity.class).setup().get().isFinishing());
    }
}
