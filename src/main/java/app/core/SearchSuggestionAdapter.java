/*
 * Shows search suggestion rows in a RecyclerView through CursorRecyclerAdapter, which passes the
 * cursor for each row to bindViewHolder. Each row displays the cursor's "query" column and stores
 * the same text as the row view's tag. A tap reads the tag back and hands the query to the
 * SearchListener, if one was given.
 */
package app.core;

import android.database.Cursor;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.calvetix.player.R;

public class SearchSuggestionAdapter extends CursorRecyclerAdapter implements View.OnClickListener {

    private SearchListener searchListener;

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createItemViewHolder(parent, viewType);
    }

    @Override
    public void bindViewHolder(RecyclerView.ViewHolder holder, Cursor cursor) {
        // The cast holds because onCreateViewHolder only ever creates SearchViewHolder instances.
        bindQuery((SearchViewHolder) holder, cursor);
    }

    public SearchSuggestionAdapter(final Cursor cursor, SearchListener searchListener) {
        super(cursor);
        this.searchListener = searchListener;
    }

    public void bindQuery(SearchViewHolder holder, Cursor cursor) {
        // The column index is looked up again on every bind, so the cursor must contain a column
        // named "query".
        int queryIndex = cursor.getColumnIndex("query");
        String query = cursor.getString(queryIndex);
        holder.queryText.setText(query);
        // This tag is the only link between a tapped row and its query text. onClick reads it
        // back.
        holder.itemView.setTag(query);
    }

    public SearchViewHolder createItemViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.list_search_suggestion_item, parent, false);
        SearchViewHolder holder = new SearchViewHolder(view);
        // Every row shares the adapter as its click listener. The tag set in bindQuery tells rows
        // apart.
        holder.itemView.setOnClickListener(this);
        return holder;
    }

    @Override
    public void onClick(View view) {
        String query = (String) view.getTag();
        // With no listener, taps are ignored.
        if (searchListener != null) {
            searchListener.onQuerySelected(query);
        }
    }

    public static class SearchViewHolder extends RecyclerView.ViewHolder {

        private View itemView;
        private TextView queryText;

        public SearchViewHolder(View itemView) {
            super(itemView);
            this.itemView = itemView;
            this.queryText = (TextView) itemView.findViewById(R.id.query);
        }
    }
}
