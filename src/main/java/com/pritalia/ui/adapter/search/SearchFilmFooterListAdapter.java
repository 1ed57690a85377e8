/*
 * Shows film poster images in a film search footer from two parallel lists: image URLs, and film
 * ids at matching positions. getView loads each poster with a default drawable. On every bind it
 * sets a click on the image that opens FilmDetailFragment for the film id at that position through
 * the hosting ContainerActivity. updateDataSource swaps both lists together and refreshes the
 * view.
 */
package com.pritalia.ui.adapter.search;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.pritalia.R;
import com.pritalia.ui.activity.ContainerActivity;
import com.pritalia.ui.component.CustomNetworkImageView;
import com.pritalia.ui.fragment.cinemas.FilmDetailFragment;
import com.pritalia.ui.fragment.common.URContainerFragment;
import com.pritalia.ui.utils.ImageUtils;

import java.util.List;

public class SearchFilmFooterListAdapter extends BaseAdapter {
    protected Context context;
    /**
     * This list drives getCount, so listFilmId must hold at least as many entries for every click
     * to resolve an id.
     */
    protected List<String> listVisuals;
    protected List<String> listFilmId;
    protected LayoutInflater inflater;

    public SearchFilmFooterListAdapter(Context c, List<String> list, List<String> listId) {
        context = c;
        listVisuals = list;
        listFilmId = listId;
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    /**
     * Replaces both lists before notifying, so positions stay paired.
     */
    public void updateDataSource(List<String> list, List<String> listId) {

        listVisuals = list;
        listFilmId = listId;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return listVisuals.size();
    }

    @Override
    public Object getItem(int i) {
        return listVisuals.get(i);
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    public String getFilmId(int i) {
        return listFilmId.get(i);
    }

    @Override
    public View getView(final int i, View convertView, ViewGroup viewGroup) {
        View v = convertView;
        String imgUrl = (String) getItem(i);

        if (v == null) {
            ViewHolder holder = new ViewHolder();
            v = inflater.inflate(R.layout.search_film_footer_list_item, viewGroup, false);
            holder.logo = (CustomNetworkImageView) v.findViewById(R.id.search_film_footer_item_logo);
            v.setTag(holder);
        }

        ViewHolder holder = (ViewHolder) v.getTag();

        ImageUtils.loadImageIntoView(context, holder.logo, imgUrl, R.drawable.film_default);

        final Context ctx = this.context;

        // The listener is replaced on every bind, so a recycled view opens the film for its
        // current position i and not the one it was inflated for.
        holder.logo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                URContainerFragment detailFrag = new FilmDetailFragment();
                Bundle args = new Bundle();
                // ctx must be a ContainerActivity; the film id goes under MOVIEID_KEY for the
                // detail fragment.
                args.putSerializable("MOVIEID_KEY", getFilmId(i));
                detailFrag.setArguments(args);
                ((ContainerActivity) ctx).changeMainFragment(detailFrag, true, true);

            }
        });

        return v;
    }

    private static class ViewHolder {
        public CustomNetworkImageView logo;
    }


}
