/*
 * Shows product search results in a grid, each cell with a logo, price, HTML-filtered brand and
 * description. The brand is looked up in storesInfo using the product's parent id converted to a
 * string, so that map is keyed by store id in string form. addItems appends only products not
 * already present and refreshes the grid.
 */
package com.pritalia.ui.adapter.search;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.pritalia.R;
import com.pritalia.datas.bean.SearchProductResult;
import com.pritalia.ui.utils.ImageUtils;
import com.pritalia.ui.utils.StringUtils;

import java.util.HashMap;
import java.util.List;

public class SearchProductGridAdapter extends BaseAdapter {
    private Context context;
    private List<SearchProductResult> mItems;
    private LayoutInflater inflater;
    /**
     * Maps a store id to the store name shown as the brand. It may be null, in which case no brand
     * appears.
     */
    HashMap<String, String> storesInfo;

    public SearchProductGridAdapter(Context context, List<SearchProductResult> list, HashMap<String, String> storesInfo) {
        this.context = context;
        this.mItems = list;
        this.storesInfo = storesInfo;
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    /**
     * contains, and so SearchProductResult.equals, decides what counts as a duplicate; mItems must
     * accept add.
     */
    public void addItems(List<SearchProductResult> list) {
        for (SearchProductResult r : list) {
            if (!mItems.contains(r)) {
                mItems.add(r);
            }
        }

        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return mItems.size();
    }

    @Override
    public Object getItem(int position) {
        return mItems.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int i, View convertView, ViewGroup viewGroup) {
        View v = convertView;
        SearchProductResult row = (SearchProductResult) getItem(i);
        ViewHolder holder;

        if (v == null) {
            holder = new ViewHolder();
            v = inflater.inflate(R.layout.search_product_grid_item, viewGroup, false);
            holder.logo = (ImageView) v.findViewById(R.id.search_product_logo);
            holder.price = (TextView) v.findViewById(R.id.search_product_price);
            holder.brand = (TextView) v.findViewById(R.id.search_product_brand);
            holder.desc = (TextView) v.findViewById(R.id.search_product_desc);

            v.setTag(holder);

        } else {

            holder = (ViewHolder) v.getTag();
        }

        ImageUtils.loadImageIntoView(context, holder.logo, row.getLogo());

        holder.price.setText(row.getPrice());
        // Cleared first so a recycled cell never keeps an earlier product's brand when there is no
        // map or no matching store.
        holder.brand.setText("");
        if(storesInfo != null) {
            // Example: a parent id of 42 is looked up under the key "42".
            String storeId = String.valueOf(row.getParentId());
            if (storesInfo.containsKey(storeId)) {
                String brand = StringUtils.filterHtml(storesInfo.get(storeId));
                holder.brand.setText(brand);
            }
        }

        holder.desc.setText(row.getValue());

        return v;
    }

    private static class ViewHolder {
        public ImageView logo;
        public TextView price;
        public TextView brand;
        public TextView desc;
    }

}
