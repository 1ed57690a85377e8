/*
 * Binds a list of search texts to history rows that show the text and a remove control. A click on
 * a row's remove control hands that row's text to the OnHistoryRemoveListener, which decides what
 * to remove. The adapter only shows what it is given: it changes its rows only through
 * updateDataSource.
 */
package com.pritalia.ui.adapter.search;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.pritalia.R;

import java.util.List;

/**
 * Rows of the search history: the searched text and a control that removes it.
 */
public class SearchHistoryAdapter extends BaseAdapter {
    /**
     * The caller's list is kept as is, not copied, so later changes to it show after the next
     * notifyDataSetChanged.
     */
    private List<String> history;
    private LayoutInflater inflater;
    private OnHistoryRemoveListener removeListener;

    /**
     * The listener is taken as given and called on every click of a remove control.
     */
    public SearchHistoryAdapter(Context context, List<String> history, OnHistoryRemoveListener removeListener) {
        this.removeListener = removeListener;
        this.history = history;
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    public void updateDataSource(List<String> history) {
        this.history = history;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        // Assumes a non-null history; unlike SearchListAdapter, there is no check for null here.
        return history.size();
    }

    @Override
    public Object getItem(int position) {
        return history.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Ids are positions, so they do not follow a text when the list changes.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A row is inflated and wired only when there is no view to recycle; otherwise the holder
        // stored in its tag gives back the row's views.
        View v = convertView;
        ViewHolder holder;
        if (v == null) {
            holder = new ViewHolder();
            v = inflater.inflate(R.layout.search_history_item, parent, false);
            holder.text = (TextView) v.findViewById(R.id.search_history_item_text);
            holder.remove = v.findViewById(R.id.search_history_item_remove);
            // The tag set on each bind carries the row's text, so recycled rows remove their own.
            holder.remove.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    removeListener.onRemove((String) view.getTag());
                }
            });
            v.setTag(holder);
        } else {
            holder = (ViewHolder) v.getTag();
        }

        // Rebinding runs for new and recycled rows alike, so both get the current position's text.
        String text = history.get(position);
        holder.text.setText(text);
        holder.remove.setTag(text);
        return v;
    }

    /**
     * Keeps a row's views so that recycling avoids calling findViewById again.
     */
    private static class ViewHolder {
        public TextView text;
        public View remove;
    }
}
