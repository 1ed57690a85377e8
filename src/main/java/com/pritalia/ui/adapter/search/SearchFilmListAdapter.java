/*
 * Binds film search results into rows that show the title, a category, director and version text,
 * a poster with a default image, and the next showing time. The time comes from loading the row's
 * schedule into a fresh Film and asking it for its next-schedule text.
 */
package com.pritalia.ui.adapter.search;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.pritalia.R;
import com.pritalia.datas.bean.Film;
import com.pritalia.datas.bean.SearchResultItem;
import com.pritalia.ui.component.CustomNetworkImageView;
import com.pritalia.ui.utils.ImageUtils;

import java.util.List;

public class SearchFilmListAdapter extends SearchListAdapter {
    /**
     * Holds the same context that is passed to the parent adapter; it is used for the schedule
     * text.
     */
    Context ctx;

    public SearchFilmListAdapter(Context context, List<SearchResultItem> list) {
        super(context, list);
        ctx = context;
    }

    @Override
    public View getView(int i, View convertView, ViewGroup viewGroup) {
        View v = convertView;
        SearchResultItem row = (SearchResultItem) getItem(i);
        ViewHolder holder;
        if (v == null) {
            holder = new ViewHolder();
            v = inflater.inflate(R.layout.search_film_item, viewGroup, false);
            holder.logo = (CustomNetworkImageView) v.findViewById(R.id.search_film_item_logo);
            holder.title = (TextView) v.findViewById(R.id.search_film_item_txtTitle);
            holder.info = (TextView) v.findViewById(R.id.search_film_item_txtInfo);
            holder.time = (TextView) v.findViewById(R.id.search_film_item_time);
            v.setTag(holder);
        }


        holder = (ViewHolder) v.getTag();
        holder.title.setText(row.getValue());
        // Produces two lines: "category - director", then the version.
        holder.info.setText(row.getCategory() + " - " + row.getDirector() + "\n" + row.getVersion());

        ImageUtils.loadImageIntoView(context, holder.logo, row.getLogo(), R.drawable.film_default);

        // A throwaway Film is used only to reuse its next-schedule formatting on the row's date
        // times, so row.getTimes() must not be null.
        Film f = new Film();
        f.setScheduleList(row.getTimes().getDateTimes());
        holder.time.setText(f.getNextScheduleTxt(ctx));

        return v;
    }

    private static class ViewHolder {
        public CustomNetworkImageView logo;
        public TextView title;
        public TextView info;
        public TextView time;
    }


}
