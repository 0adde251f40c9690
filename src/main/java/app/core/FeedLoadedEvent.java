package app.core;

/**
 * Posted on the EventBus when a page of the feed of this type has been added.
 */
public class FeedLoadedEvent {
    public final VideoFeed.FeedType type;

    public FeedLoadedEvent(VideoFeed.FeedType type) {
        this.type = type;
    }
}
