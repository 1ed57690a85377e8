// Stand-in for the Brightcove player SDK's com.brightcove.player.media.Catalog (video catalog, not
// on Maven Central). No network: a video asked for by id is answered at once with that id.
package com.brightcove.player.media;

import com.brightcove.player.model.Video;

public class Catalog {

    public Catalog(String token) {
    }

    public void findVideoByID(String id, VideoListener listener) {
        if (id == null || id.isEmpty())
            listener.onError("no video id");
        else
            listener.onVideo(new Video(id));
    }
}
