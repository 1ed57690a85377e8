// Stand-in for the Brightcove player SDK's com.brightcove.player.view.BrightcoveVideoView (not on
// Maven Central): a view holding a play list; it plays nothing, it only keeps the playing state.
package com.brightcove.player.view;

import android.content.Context;
import android.media.MediaPlayer;
import android.util.AttributeSet;
import android.widget.FrameLayout;
import android.widget.MediaController;

import com.brightcove.player.model.Video;

import java.util.ArrayList;
import java.util.List;

public class BrightcoveVideoView extends FrameLayout {

    private final List<Video> list = new ArrayList<>();
    private boolean playing;

    public BrightcoveVideoView(Context context) {
        super(context);
    }

    public BrightcoveVideoView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * The controller is dropped here, so no playback controls appear, unlike the SDK view, which
     * attaches them.
     */
    public void setMediaController(MediaController controller) {
    }

    public void setOnCompletionListener(MediaPlayer.OnCompletionListener listener) {
    }

    public void add(Video video) {
        list.add(video);
    }

    public List<Video> getList() {
        return list;
    }

    public void remove(int index) {
        list.remove(index);
    }

    public void clear() {
        list.clear();
        playing = false;
    }

    public void start() {
        playing = !list.isEmpty();
    }

    public void pause() {
        playing = false;
    }

    public void stopPlayback() {
        playing = false;
    }

    public boolean isPlaying() {
        return playing;
    }
}
