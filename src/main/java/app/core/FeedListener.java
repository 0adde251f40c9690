/*
 * Callbacks from a row of a video feed, to open or share a video by id.
 */
package app.core;

public interface FeedListener {
    void onOpenVideo(String videoId);

    void onShareVideo(String videoId);
}
