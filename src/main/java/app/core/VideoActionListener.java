/*
 * Callbacks from a local video's row: open it, toggle its favourite, or share it.
 */
package app.core;

public interface VideoActionListener {
    void onOpenVideo(String videoLocation);

    void onToggleFavorite(String videoId);

    void onShowMore(String videoLocation);
}
