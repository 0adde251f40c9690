/*
 * Displays video rows from a Cursor through CursorRecyclerAdapter, in a list or grid layout chosen
 * from the session's view mode when each holder is created. Column indexes are cached whenever
 * setCursor gets a non-null cursor. Each bind builds a VideoSummary and tags it onto the row views
 * so the click handlers can recover it. A long press starts selection mode and selects that row,
 * and while the mode is on, taps toggle rows. Removing the last selected row ends the mode, and
 * SelectionListener is told when selection starts and ends. Outside selection mode, taps open the
 * video, the favorite button toggles the favorite by id and the more button asks for a menu, all
 * through VideoActionListener.
 */
package app.core;

import android.database.Cursor;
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
import com.calvetix.player.App;
import com.calvetix.player.R;

import java.util.HashSet;
import java.util.Set;

public class VideoListAdapter extends CursorRecyclerAdapter implements View.OnClickListener, View.OnLongClickListener {

    /**
     * May be null. Every action method checks it and skips the call if it is.
     */
    private final VideoActionListener actionListener;
    /**
     * Called without a null check whenever selection mode starts or ends.
     */
    private final SelectionFragment.SelectionListener selectionListener;
    private boolean selectionMode;
    /**
     * Each bind builds a new VideoSummary and checks it against this set, so membership depends on
     * VideoSummary's equals and hashCode.
     */
    private Set<VideoSummary> selectedItems;

    /**
     * Indexes come from the last non-null cursor and are read on every bind, so every cursor must
     * have these columns.
     */
    private int videoIdIndex;
    private int favoriteIndex;
    private int nameIndex;
    private int locationIndex;
    private int sizeIndex;
    private int resolutionIndex;
    private int durationIndex;

    public VideoListAdapter(final Cursor cursor,
                            final VideoActionListener actionListener,
                            final SelectionFragment.SelectionListener selectionListener) {
        super(cursor);

        this.selectionMode = false;
        this.selectedItems = new HashSet<>();

        this.actionListener = actionListener;
        this.selectionListener = selectionListener;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createItemViewHolder(parent, viewType);
    }

    @Override
    public void bindViewHolder(RecyclerView.ViewHolder holder, Cursor cursor) {
        VideoViewHolder videoHolder = (VideoViewHolder) holder;
        bindItem(videoHolder, cursor);
    }

    /**
     * Returns a copy, so callers cannot change the adapter's selection through it.
     */
    public Set<VideoSummary> getSelectedItems() {
        return new HashSet<>(selectedItems);
    }

    /**
     * Empties the selection but leaves selectionMode unchanged.
     */
    public void clearSelection() {
        selectedItems.clear();
        notifyDataSetChanged();
    }

    /**
     * Turning the mode off drops all selections, redraws, and then reports the end. Turning it on
     * only reports the start; rows redraw on the next toggleSelection, which onLongClick calls
     * right after.
     */
    public void toggleSelectionMode() {
        selectionMode = !selectionMode;
        if (!selectionMode) {
            selectedItems.clear();
            notifyDataSetChanged();
            selectionListener.onSelectionEnded();
        } else {
            selectionListener.onSelectionStarted();
        }
    }

    /**
     * Adds the item if absent, otherwise removes it. For example, with two items selected,
     * removing one keeps the mode on, and removing the other turns it off and calls
     * onSelectionEnded. Rows are redrawn in every case.
     */
    private void toggleSelection(VideoSummary item) {
        if (selectedItems.contains(item)) {
            selectedItems.remove(item);
            // Leaving selection mode once nothing is selected anymore
            if (selectedItems.size() == 0) {
                selectionMode = false;
                selectionListener.onSelectionEnded();
            }
        } else {
            selectedItems.add(item);
        }
        notifyDataSetChanged();
    }

    @Override
    public void setCursor(Cursor cursor) {
        // The indexes are updated before the base class receives the cursor. A null cursor leaves
        // the old indexes in place.
        if (cursor != null) {
            videoIdIndex = cursor.getColumnIndex("video_id");
            favoriteIndex = cursor.getColumnIndex("favorite");
            nameIndex = cursor.getColumnIndex("name");
            sizeIndex = cursor.getColumnIndex("size");
            resolutionIndex = cursor.getColumnIndex("resolution");
            locationIndex = cursor.getColumnIndex("location");
            durationIndex = cursor.getColumnIndex("duration");
        }
        super.setCursor(cursor);
    }

    public VideoViewHolder createItemViewHolder(ViewGroup parent, int viewType) {
        View view = null;
        // The view mode is read each time a holder is created, so holders that already exist keep
        // the layout they were made with.
        switch (App.from(parent.getContext()).getSessionTracker().getViewMode()) {
            case LIST:
                view = LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.list_local_video_item, parent, false);
                break;

            case GRID:
                view = LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.grid_video_item_new, parent, false);
                break;
        }
        VideoViewHolder holder = new VideoViewHolder(view);
        holder.itemBlock.setOnClickListener(this);
        holder.itemBlock.setOnLongClickListener(this);
        // The favorite and more buttons are optional in the layouts, so their listeners are
        // attached only when the views exist.
        if (holder.favoriteButton != null) {
            holder.favoriteButton.setOnClickListener(this);
        }
        if (holder.moreButton != null) {
            holder.moreButton.setOnClickListener(this);
        }
        if (holder.selectionBlock != null) {
            holder.selectionBlock.setOnClickListener(this);
        }
        return holder;
    }

    public void bindItem(VideoViewHolder holder, Cursor cursor) {
        // A favorite value of 1 means favorite. Any other value reads as false.
        VideoSummary summary = new VideoSummary(cursor.getString(videoIdIndex),
                cursor.getString(nameIndex),
                cursor.getString(locationIndex),
                cursor.getInt(favoriteIndex) == 1);
        // These tags replace the previous row's summary when a holder is recycled. onClick and
        // onLongClick cast them back to VideoSummary.
        holder.itemBlock.setTag(summary);
        holder.selectionBlock.setTag(summary);

        bindFavorite(holder, summary);
        loadThumbnail(holder, cursor);
        bindName(holder, cursor);
        bindStats(holder, cursor);
        bindDuration(holder, cursor);

        // The selection overlay is visible only on selected rows while selection mode is on. It is
        // hidden on all rows otherwise.
        if (selectionMode) {
            if (selectedItems.contains(summary)) {
                holder.selectionBlock.setVisibility(View.VISIBLE);
            } else {
                holder.selectionBlock.setVisibility(View.GONE);
            }
        } else {
            holder.selectionBlock.setVisibility(View.GONE);
        }
    }

    private void bindFavorite(VideoViewHolder holder, VideoSummary summary) {
        if (holder.favoriteButton != null) {
            if (summary.favorite) {
                holder.favoriteButton.setImageResource(R.drawable.ic_favorite_red600_24dp);
            } else {
                holder.favoriteButton.setImageResource(R.drawable.ic_favorite_grey600_24dp);
            }
            // The favorite button carries only the id string, which onClick casts to String. The
            // more button carries the whole summary so it can use the location.
            holder.favoriteButton.setTag(summary.id);
        }
        if (holder.moreButton != null) {
            holder.moreButton.setTag(summary);
        }
    }

    private void loadThumbnail(final VideoViewHolder holder, Cursor cursor) {
        // The thumbnail is loaded from the video's location column.
        String url = cursor.getString(locationIndex);

        Glide.with(holder.thumbnail.getContext())
                .load(url)
                .centerCrop()
                .crossFade()
                .into(new ImageViewTarget<GlideDrawable>(holder.thumbnail) {
                    @Override
                    protected void setResource(GlideDrawable resource) {
                        // The duration label is shown only when a thumbnail loads and is hidden
                        // when loading fails.
                        view.setImageDrawable(resource);

                        if (holder.durationView != null) {
                            holder.durationView.setVisibility(View.VISIBLE);
                        }
                    }

                    @Override
                    public void onLoadFailed(Exception e, Drawable errorDrawable) {
                        view.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
                        view.setImageResource(R.drawable.ic_photo_grey600_48dp);

                        if (holder.durationView != null) {
                            holder.durationView.setVisibility(View.GONE);
                        }
                    }
                });
    }

    private void bindName(VideoViewHolder holder, Cursor cursor) {
        if (holder.nameView != null) {
            String name = cursor.getString(nameIndex);
            holder.nameView.setText(name);
        }
    }

    private void bindStats(VideoViewHolder holder, Cursor cursor) {
        if (holder.statsView != null) {
            long size = cursor.getLong(sizeIndex);
            String resolution = cursor.getString(resolutionIndex);
            // A missing resolution is stored as the text "null"
            if (resolution.equals("null")) {
                resolution = "";
            }
            // The stats text comes from a string resource that takes two arguments: the formatted
            // size and the resolution, which may be empty.
            String stats = holder.statsView.getContext().getString(R.string.video_stats,
                    TimeFormatter.formatFileSize(size), resolution);
            holder.statsView.setText(stats);
        }
    }

    private void bindDuration(VideoViewHolder holder, Cursor cursor) {
        if (holder.durationView != null) {
            long duration = cursor.getLong(durationIndex);
            holder.durationView.setText(TimeFormatter.formatDuration(duration));
        }
    }


    @Override
    public boolean onLongClick(View view) {
        // The first long press turns selection mode on and then selects the pressed row. Later
        // long presses toggle rows just as taps do. Returning true consumes the long press.
        if (!selectionMode) {
            toggleSelectionMode();
            toggleSelection((VideoSummary) view.getTag());
        } else {
            toggleSelection((VideoSummary) view.getTag());
        }
        return true;
    }

    @Override
    public void onClick(View view) {
        // Clicks from views with ids not listed here are ignored.
        switch (view.getId()) {
            case R.id.local_video_item_block:
                if (selectionMode) {
                    toggleSelection((VideoSummary) view.getTag());
                } else {
                    // Opening passes the video's location, not its id.
                    openVideo(((VideoSummary) view.getTag()).location);
                }
                break;

            case R.id.selection_block:
                // The selection overlay toggles without checking selectionMode. It is only visible
                // while the mode is on.
                toggleSelection((VideoSummary) view.getTag());
                break;

            case R.id.video_more_button:
                onMoreClicked(view);
                break;

            case R.id.favorite_video_button:
                toggleFavorite((String) view.getTag());
                break;
        }
    }

    private void openVideo(String videoLocation) {
        if (actionListener != null) {
            actionListener.onOpenVideo(videoLocation);
        }
    }

    private void toggleFavorite(String videoId) {
        if (actionListener != null) {
            actionListener.onToggleFavorite(videoId);
        }
    }

    private void onMoreClicked(View view) {
        showMoreMenu(((VideoSummary) view.getTag()).location);
    }

    private void showMoreMenu(String videoLocation) {
        if (actionListener != null) {
            actionListener.onShowMore(videoLocation);
        }
    }

    /**
     * Views are found by id, and findViewById returns null for any id the inflated layout lacks.
     * That is why some fields are checked for null before use.
     */
    public static class VideoViewHolder extends RecyclerView.ViewHolder {

        private View itemBlock;
        private ImageView thumbnail;
        private TextView nameView;
        private TextView statsView;
        private TextView durationView;
        private ImageView favoriteButton;
        private ImageView moreButton;
        private View selectionBlock;

        public VideoViewHolder(View itemView) {
            super(itemView);
            // The clickable block is a child found by id, not necessarily the root view.
            itemBlock = itemView.findViewById(R.id.local_video_item_block);
            thumbnail = (ImageView) itemView.findViewById(R.id.video_thumbnail);
            nameView = (TextView) itemView.findViewById(R.id.video_name);
            statsView = (TextView) itemView.findViewById(R.id.video_stats);
            durationView = (TextView) itemView.findViewById(R.id.video_duration);
            favoriteButton = (ImageView) itemView.findViewById(R.id.favorite_video_button);
            moreButton = (ImageView) itemView.findViewById(R.id.video_more_button);
            selectionBlock = itemView.findViewById(R.id.selection_block);
        }
    }
}
