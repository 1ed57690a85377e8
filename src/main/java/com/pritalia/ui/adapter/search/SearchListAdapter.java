/*
 * Holds a list of search results for a result list and supplies count, item and id; each subclass
 * builds the row views from that list through the protected inflater and context. updateDataSource
 * swaps the whole list and redraws.
 */
package com.pritalia.ui.adapter.search;

import android.content.Context;
import android.view.LayoutInflater;
import android.widget.BaseAdapter;

import com.pritalia.datas.bean.SearchResultItem;

import java.util.List;

/**
 * Base of the search result list adapters: holds the rows; subclasses only build the row views.
 */
public abstract class SearchListAdapter extends BaseAdapter {
    protected Context context;
    /**
     * May be null: getCount then reports no rows, so getItem is not called.
     */
    protected List<SearchResultItem> list;
    protected LayoutInflater inflater;

    public SearchListAdapter(Context context, List<SearchResultItem> list) {
        this.context = context;
        this.list = list;
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    /**
     * Replaces the rows and redraws the list.
     */
    public void updateDataSource(List<SearchResultItem> list) {
        // The given list is kept, not copied.
        this.list = list;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return list == null ? 0 : list.size();
    }

    @Override
    public Object getItem(int i) {
        return list.get(i);
    }

    @Override
    public long getItemId(int i) {
        // Ids are positions.
        return i;
    }
}
