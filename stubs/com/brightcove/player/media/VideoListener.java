// Stand-in for the Brightcove player SDK's com.brightcove.player.media.VideoListener (not on Maven
// Central).
package com.brightcove.player.media;

import com.brightcove.player.model.Video;

public abstract class VideoListener {

    public abstract void onVideo(Video video);

    public abstract void onError(String error);
}
