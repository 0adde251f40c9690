/*
 * Binds a list of VideoEntry items to a RecyclerView and adds one footer row after them, but only
 * when the list has items. Rows of type 1 show a thumbnail loaded through Glide and a title, and
 * rows of type 2 are the footer, which gets no data bound. Clicks on a row or on its share button
 * all go to this adapter's single onClick. It reads back the entry id that onBindViewHolder stored
 * as the view's tag and passes it to the FeedListener. The list given to the constructor is read
 * on every count and bind, so changes to it show up on the next refresh.
 */
package app.core;

import android.graphics.drawable.Drawable;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.drawable.GlideDrawable;
import com.bumptech.glide.request.target.ImageViewTarget;
import com.calvetix.player.R;

import java.util.List;

public class FeedAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> implements View.OnClickListener {

    private List<VideoEntry> items;

    private FeedListener listener;

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());

        // The two types match what getItemViewType returns: 1 for a video row and 2 for the
        // footer. Any other value throws.
        if (viewType == 1) {
            return createFeedViewHolder(inflater, parent);
        } else if (viewType == 2) {
            return createFooterViewHolder(inflater, parent);
        } else {
            throw new RuntimeException("there is no type that matches the type "
                    + viewType + " + make sure your using types correctly");
        }
    }

    @Override
    public int getItemCount() {
        // A null list counts as zero rows, and then no footer is added. For example, 3 items give
        // 4 rows: positions 0 to 2 are items and position 3 is the footer.
        int count = (items == null) ? 0 : items.size();
        // One extra row for the footer when there are items
        if (count > 0) {
            count++;
        }
        return count;
    }

    @Override
    public int getItemViewType(int position) {
        // The footer is the last position only when there are any rows. Without the count check,
        // an empty adapter would compare positions against -1.
        return getItemCount() > 0 && isFooterPosition(position) ? 2 : 1;
    }

    private boolean isFooterPosition(int position) {
        // The last position equals items.size(). With 3 items that is position 3, one past the
        // last item index.
        return position == getItemCount() - 1;
    }

    /**
     * There is no bounds check. Callers must pass a position below items.size(), and
     * onBindViewHolder does, because footer holders never reach this call.
     */
    protected VideoEntry getItem(int position) {
        return items.get(position);
    }

    public FeedAdapter(List<VideoEntry> items, FeedListener listener) {
        this.listener = listener;
        this.items = items;
    }

    protected RecyclerView.ViewHolder createFeedViewHolder(LayoutInflater inflater, ViewGroup parent) {
        // The adapter is the click listener for both the root and the share button. onClick tells
        // them apart only by view id, so the root of this layout must carry
        // reddit_video_item_block for row taps to open anything.
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.list_video_feed_item, parent, false);
        FeedViewHolder holder = new FeedViewHolder(view);
        holder.itemBlock.setOnClickListener(this);
        holder.shareButton.setOnClickListener(this);
        return holder;
    }

    protected RecyclerView.ViewHolder createFooterViewHolder(LayoutInflater inflater, ViewGroup parent) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.list_video_feed_footer, parent, false);
        return new FooterViewHolder(view);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if (holder instanceof FeedViewHolder) {
            FeedViewHolder itemHolder = (FeedViewHolder) holder;
            VideoEntry item = getItem(position);
            // Both tags hold the entry id that onClick later casts back to String. Rebinding a
            // recycled holder replaces the previous row's id.
            itemHolder.itemBlock.setTag(item.id);
            itemHolder.shareButton.setTag(item.id);
            loadThumbnail(itemHolder, item);
            bindTitle(itemHolder, item);
        } else if (holder instanceof FooterViewHolder) {

        }
    }

    private void loadThumbnail(final FeedViewHolder holder, VideoEntry item) {
        Glide.with(holder.thumbnail.getContext())
                .load(item.thumbnailUrl)
                .centerCrop()
                .crossFade()
                .into(new ImageViewTarget<GlideDrawable>(holder.thumbnail) {
                    @Override
                    protected void setResource(GlideDrawable resource) {
                        // A recycled row may still hold the failure's scale type.
                        view.setScaleType(ImageView.ScaleType.CENTER_CROP);
                        view.setImageDrawable(resource);
                    }

                    @Override
                    public void onLoadFailed(Exception e, Drawable errorDrawable) {
                        // On failure the placeholder icon is centered without being scaled up.
                        // setResource sets center-crop again when a later load succeeds.
                        view.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
                        view.setImageResource(R.drawable.ic_photo_grey600_48dp);
                    }
                });
    }

    private void bindTitle(FeedViewHolder holder, VideoEntry item) {
        holder.titleView.setText(item.title);
    }

    @Override
    public void onClick(View view) {
        // Clicks from views with any other id are ignored.
        switch (view.getId()) {
            case R.id.reddit_video_item_block:
                openVideo((String) view.getTag());
                break;

            case R.id.share_button:
                shareVideo((String) view.getTag());
                break;
        }
    }

    /**
     * With no listener, row taps do nothing.
     */
    public void openVideo(String videoId) {
        if (listener != null) {
            listener.onOpenVideo(videoId);
        }
    }

    /**
     * With no listener, share taps do nothing.
     */
    public void shareVideo(String videoId) {
        if (listener != null) {
            listener.onShareVideo(videoId);
        }
    }

    /**
     * itemBlock is the inflated root view itself. The other views are looked up inside it by id.
     */
    public static class FeedViewHolder extends RecyclerView.ViewHolder {

        private View itemBlock;
        private ImageView thumbnail;
        private TextView titleView;
        private ImageView shareButton;

        public FeedViewHolder(View itemView) {
            super(itemView);
            this.itemBlock = itemView;
            this.thumbnail = (ImageView) itemView.findViewById(R.id.thumbnail);
            this.titleView = (TextView) itemView.findViewById(R.id.title);
            this.shareButton = (ImageView) itemView.findViewById(R.id.share_button);
        }
    }

    /**
     * The footer holder keeps no references because its layout is never filled with data.
     */
    public static class FooterViewHolder extends RecyclerView.ViewHolder {
        public FooterViewHolder(View itemView) {
            super(itemView);
        }
    }
}
