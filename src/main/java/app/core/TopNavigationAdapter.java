/*
 * Feeds a navigation list that has both a collapsed view and a drop-down view with bucket entries.
 * Two fixed entries, all videos and favorites, come first, followed by the cursor's buckets in
 * sorted order. changeCursor rebuilds the list and swaps it in while holding a lock on the buckets
 * list, and the count, item and position methods take the same lock. selectedKey names the current
 * entry's id. getSelectedPosition finds that entry's index, and getDropDownView colors it as
 * active.
 */
package app.core;

import android.content.Context;
import android.database.Cursor;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.calvetix.player.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class TopNavigationAdapter extends BaseAdapter {

    private final LayoutInflater inflater;
    private Cursor cursor;
    /**
     * Both fixed entries are kept in fields so each reload can insert them again at the front.
     */
    private BucketEntry allVideosItem;
    private BucketEntry favoritesItem;
    /**
     * This list is the lock object for all reads and writes, so it is cleared and refilled rather
     * than replaced.
     */
    private final List<BucketEntry> buckets;
    /**
     * The key may match no entry, for example before the cursor has loaded. Lookups then fall back
     * to position 0.
     */
    private String selectedKey;

    private int margin;
    private int padding;

    public TopNavigationAdapter(Context context, String selectedKey) {
        this.inflater = LayoutInflater.from(context);

        allVideosItem = new BucketEntry("ALL",
                context.getString(R.string.filter_all_videos),
                null);
        favoritesItem = new BucketEntry("FAVORITES",
                context.getString(R.string.filter_favorites),
                null);

        this.buckets = new ArrayList<>(2);
        this.buckets.add(allVideosItem);
        this.buckets.add(favoritesItem);
        this.selectedKey = selectedKey;

        this.margin = context.getResources().getDimensionPixelSize(R.dimen.margin);
        this.padding = context.getResources().getDimensionPixelSize(R.dimen.padding);
    }

    public void changeCursor(Cursor cursor) {
        // The previous cursor is closed here, so the adapter takes ownership of every cursor
        // passed in. The isClosed check avoids closing a cursor twice.
        if (this.cursor != null && !this.cursor.isClosed()) {
            this.cursor.close();
        }
        this.cursor = cursor;

        // A null cursor keeps the current entries and sends no change notification.
        if (this.cursor == null) {
            return;
        }

        // An empty cursor also keeps the old list and sends no notification.
        if (cursor.moveToFirst()) {
            // The extra 2 slots of capacity are for the two fixed entries added after sorting.
            List<BucketEntry> newBuckets = new ArrayList<>(cursor.getCount() + 2);
            int idIndex = cursor.getColumnIndex("bucket_id");
            int titleIndex = cursor.getColumnIndex("bucket_name");
            int subtitleIndex = cursor.getColumnIndex("bucket_location");
            do {
                newBuckets.add(new BucketEntry(cursor.getString(idIndex),
                        cursor.getString(titleIndex),
                        cursor.getString(subtitleIndex)));
            } while(cursor.moveToNext());

            // Sorting uses BucketEntry's natural ordering. It runs before the fixed entries are
            // inserted, so those are never moved by the sort.
            Collections.sort(newBuckets);

            // The fixed "all" and "favorites" entries always come first
            newBuckets.add(0, favoritesItem);
            // Inserting favorites at 0 and then all videos at 0 gives the order: all videos,
            // favorites, then the sorted buckets.
            newBuckets.add(0, allVideosItem);

            // The new list is built outside the lock, so only the clear and refill hold it.
            synchronized (buckets) {
                buckets.clear();
                buckets.addAll(newBuckets);
            }

            notifyDataSetChanged();
        }
    }

    public void setSelectedKey(String selectedKey) {
        this.selectedKey = selectedKey;
        notifyDataSetChanged();
    }

    /**
     * Scans for the entry whose id equals selectedKey. If none matches, it returns 0, which is the
     * all videos entry.
     */
    public int getSelectedPosition() {
        synchronized (buckets) {
            int index = 0;
            for (BucketEntry bucketEntry : buckets) {
                if (bucketEntry.id.equals(selectedKey)) {
                    return index;
                }
                index++;
            }
        }
        return 0;
    }

    @Override
    public int getCount() {
        synchronized (buckets) {
            return buckets.size();
        }
    }

    @Override
    public Object getItem(int position) {
        synchronized (buckets) {
            return buckets.get(position);
        }
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id, so ids are not stable across reloads.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.list_top_navigation_item, parent, false);
        }

        synchronized (buckets) {
            // An out-of-range position is clamped to the first entry instead of failing in
            // getItem.
            if (position >= buckets.size()) {
                position = 0;
            }
        }
        String title = ((BucketEntry) getItem(position)).title;
        // Titles longer than 15 characters are cut to 13 characters plus "...". For example, a
        // 20-character title shows as 16 characters.
        if (title.length() > 15) {
            title = title.substring(0, 13) + "...";
        }
        ((TextView)convertView).setText(title);
        ((TextView)convertView).setTextSize(20);
        ((TextView)convertView).setTypeface(null, Typeface.BOLD);
        // Only right padding is set here. getDropDownView sets its own padding on all sides.
        convertView.setPadding(0, 0, margin, 0);

        return convertView;
    }

    @Override
    public View getDropDownView(int position, View convertView, ViewGroup parent) {
        // BaseAdapter's drop-down view comes from getView, so this is the bold, truncated
        // TextView, restyled below for the list.
        convertView = super.getDropDownView(position, convertView, parent);

        if (convertView instanceof TextView) {
            TextView view = ((TextView) convertView);
            String id = ((BucketEntry) getItem(position)).id;
            // Only the entry whose id equals selectedKey gets the active color. Every other entry
            // gets the normal drop-down color.
            if (id.equals(selectedKey)) {
                view.setTextColor(inflater.getContext().getResources()
                        .getColor(R.color.top_navigation_dropdown_active_fg));
            } else {
                view.setTextColor(inflater.getContext().getResources()
                        .getColor(R.color.top_navigation_dropdown_fg));
            }
            view.setTextSize(16);
            view.setTypeface(null, Typeface.NORMAL);
            view.setBackgroundColor(inflater.getContext().getResources()
                    .getColor(R.color.video_timestamp_fg));

            // The right padding is twice the margin, compared with a single margin on the left.
            convertView.setPadding(margin, padding, margin * 2, padding);
        }
        return convertView;
    }
}
