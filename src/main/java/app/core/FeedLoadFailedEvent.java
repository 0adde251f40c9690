package app.core;

/**
 * Posted on the EventBus when a page of the feed of this type could not be loaded.
 */
public class FeedLoadFailedEvent {
    public final VideoFeed.FeedType type;

    public FeedLoadFailedEvent(VideoFeed.FeedType type) {
        this.type = type;
    }
}
