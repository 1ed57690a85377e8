// Stand-in for the Brightcove player SDK's com.brightcove.player.model.Video (not on Maven
// Central): a video of the catalog, known by its id.
package com.brightcove.player.model;

public class Video {

    private final String id;

    public Video(String id) {
        this.id = id;
    }

    @Override
    public String toString() {
        return "Video " + id;
    }
}
