/*
 * Lists the stores found by a product search. Each row shows a store header (HTML-filtered name,
 * product total in parentheses, logo) above a horizontal HListView of that store's products. Every
 * bind gives the HListView a new ListProductAdapter, which pairs products into two-item columns
 * and may end with a "more" tile. Taps on the header or the "more" tile go to the
 * OnStoreClickListener with the store. Taps on a product go to the OnProductClickListener with the
 * store id and the product id stored as the tapped view's tag. update replaces the store list, and
 * addItems appends unseen stores; both then refresh.
 */
package com.pritalia.ui.adapter.search;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.pritalia.R;
import com.pritalia.datas.bean.SearchProductResult;
import com.pritalia.datas.bean.SearchStoreItem;
import com.pritalia.ui.component.CustomNetworkImageView;
import com.pritalia.ui.utils.ImageUtils;
import com.pritalia.ui.utils.StringUtils;

import it.sephiroth.android.library.widget.HListView;

import java.util.ArrayList;
import java.util.List;

/**
 * Adapter for representing search product results for a set of stores
 */
public class SearchProductAdapter extends BaseAdapter {
    private Context context;
    /**
     * addItems changes this list in place, so the list passed in must support add.
     */
    private List<SearchStoreItem> mItems;
    private LayoutInflater inflater;
    private OnStoreClickListener storeListener;
    private OnProductClickListener productClickListener;


    public SearchProductAdapter(List<SearchStoreItem> items, Context context, OnStoreClickListener handleStoreClick,
                                OnProductClickListener handleProductClick) {
        this.context = context;
        this.mItems = items;
        this.storeListener = handleStoreClick;
        this.productClickListener = handleProductClick;
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    public void update(List<SearchStoreItem> list) {
        mItems = list;
        notifyDataSetChanged();
    }

    /**
     * Skips stores already present as judged by contains, that is SearchStoreItem.equals, so
     * loading the same stores again adds no duplicate rows.
     */
    public void addItems(List<SearchStoreItem> list) {
        for (SearchStoreItem i : list) {
            if (!mItems.contains(i)) {
                mItems.add(i);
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
        final SearchStoreItem row = (SearchStoreItem) getItem(i);
        ViewHolder holder;

        if (v == null) {
            holder = new ViewHolder();
            v = inflater.inflate(R.layout.search_product_item_header, viewGroup, false);
            holder.header = v.findViewById(R.id.search_product_item_header);
            holder.logo = (CustomNetworkImageView) v.findViewById(R.id.search_product_item_header_logo);
            holder.title = (TextView) v.findViewById(R.id.search_product_item_header_store_name);
            holder.seeAll = (TextView) v.findViewById(R.id.search_product_item_header_see_all);
            holder.grid = (HListView) v.findViewById(R.id.search_product_grid);
            // Created once per inflated row. It reads the store from the header's tag, which each
            // bind resets, so a recycled row reports its current store.
            holder.header.setOnClickListener(
                    new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            SearchStoreItem store = (SearchStoreItem) v.getTag();
                            storeListener.onClick(store);
                        }
                    }
            );

            v.setTag(holder);

        } else {

            holder = (ViewHolder) v.getTag();
        }

        // This must run on every bind, not only on inflation, for the header listener to see this
        // row's store.
        holder.header.setTag(row);

        String value = StringUtils.filterHtml(row.getStoreName());
        holder.title.setText(value);
        // Shows the store's reported product total, which can exceed the number of products
        // actually loaded.
        holder.seeAll.setText("(" + row.getNumberProducts() + ")");
        ImageUtils.loadImageIntoView(context, holder.logo, row.getLogo(), R.drawable.menu_ico_boutiques_off);
        // A new inner adapter on each bind rebuilds the column pairing for this row's store.
        holder.grid.setAdapter(new ListProductAdapter(row));

        return v;
    }

    private static class ViewHolder {
        public CustomNetworkImageView logo;
        public TextView title;
        public TextView seeAll;
        public View header;
        public HListView grid;
    }

    /**
     * Adapter for one store's horizontal strip: positions below MORE_POSITION are product columns,
     * and position 6 can be a "more" tile. It is also the click listener for every product cell
     * and reads the product id from the cell's tag.
     */
    private class ListProductAdapter extends BaseAdapter implements View.OnClickListener {
        /**
         * Position of the "more" tile, which also equals the number of product columns shown
         * before it.
         */
        private final int MORE_POSITION = 6;
        /**
         * Store total above which the "more" tile is offered.
         */
        private final int MAX_PRODUCT_SHOW = 12;
        private final int TYPE_PRODUCT = 0;
        private final int TYPE_MORE = 1;

        private SearchStoreItem store;
        private List<SearchProductResult> products;
        /**
         * The store's reported total, compared with MAX_PRODUCT_SHOW in getCount; it may differ
         * from products.size().
         */
        private int productNumber;
        private List<SearchProductResult[]> orderedProducts;
        private String storeId;

        private ListProductAdapter(SearchStoreItem store) {
            this.store = store;
            storeId = store.getStoreId();
            products = store.getProducts();
            productNumber = store.getNumberProducts();
            orderedProducts = orderProducts();
        }

        /*
        with more than two products, every position holds two items
        (top and bottom on the ui); otherwise every position holds one
         */
        private List<SearchProductResult[]> orderProducts() {
            List<SearchProductResult[]> ordered = new ArrayList<>();
            // Example: five products give the columns [0,1], [2,3], [4]; two products give [0] and
            // [1], one product per column.
            if (products.size() > 2) {
                for (int i = 0; i < products.size(); i += 2) {
                    SearchProductResult[] results;
                    if (i + 1 < products.size()) {
                        results = new SearchProductResult[]{products.get(i), products.get(i + 1)};
                    } else {
                        results = new SearchProductResult[]{products.get(i)};
                    }

                    ordered.add(results);
                }
            } else {
                for (SearchProductResult r : products) {
                    SearchProductResult[] results = new SearchProductResult[]{r};
                    ordered.add(results);
                }
            }


            return ordered;
        }

        @Override
        public int getViewTypeCount() {
            // Two view types keep product columns and the "more" tile from being recycled into
            // each other, since the tile carries no GridViewHolder tag.
            return 2;
        }

        @Override
        public int getItemViewType(int position) {
            // Any position at or beyond MORE_POSITION uses the tile type. Example: a total of 20
            // with 14 products loaded gives seven columns, a count of 7, and a tile at position 6;
            // with 10 loaded there are five columns and no tile.
            return position < MORE_POSITION ? TYPE_PRODUCT : TYPE_MORE;
        }

        @Override
        public int getCount() {
            // When the total exceeds 12 and at least six columns are loaded, the count is fixed at 7:
            // positions 0-5 read orderedProducts and need six loaded columns, and position 6 is
            // "more".
            return productNumber > MAX_PRODUCT_SHOW && orderedProducts.size() >= MORE_POSITION ? MORE_POSITION + 1 : orderedProducts.size();
        }

        @Override
        public Object getItem(int position) {
            // Returns null for the tile, whose data getView never reads.
            return getItemViewType(position) == TYPE_PRODUCT ? orderedProducts.get(position) : null;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View v = convertView;
            if (getItemViewType(position) == TYPE_PRODUCT) {
                GridViewHolder holder;
                if (v == null) {
                    holder = new GridViewHolder();
                    v = inflater.inflate(R.layout.search_product_item_child, parent, false);
                    holder.top = (LinearLayout) v.findViewById(R.id.search_product_grid_top_item);
                    holder.bottom = (LinearLayout) v.findViewById(R.id.search_product_grid_bottom_item);
                    holder.topLogo = (CustomNetworkImageView) v.findViewById(R.id.search_product_grid_top_item_logo);
                    holder.topTitle = (TextView) v.findViewById(R.id.search_product_grid_top_item_title);
                    holder.topPrice = (TextView) v.findViewById(R.id.search_product_grid_top_item_price);
                    holder.bottomLogo = (CustomNetworkImageView) v.findViewById(R.id.search_product_grid_bottom_item_logo);
                    holder.bottomTitle = (TextView) v.findViewById(R.id.search_product_grid_bottom_item_title);
                    holder.bottomPrice = (TextView) v.findViewById(R.id.search_product_grid_bottom_item_price);
                    // Both cells share this adapter as their listener; each bind supplies the
                    // product id through their tags.
                    holder.top.setOnClickListener(this);
                    holder.bottom.setOnClickListener(this);
                    v.setTag(holder);
                } else {
                    holder = (GridViewHolder) v.getTag();
                }

                SearchProductResult[] results = (SearchProductResult[]) getItem(position);
                // The tag carries the product id that onClick reads.
                holder.top.setTag(results[0].getId());
                ImageUtils.loadImageIntoView(context, holder.topLogo, results[0].getLogo(),
                        R.drawable.menu_ico_boutiques_off);
                String topTitle = StringUtils.filterHtml(results[0].getValue());
                holder.topTitle.setText(topTitle);
                holder.topPrice.setText(results[0].getPrice());
                // An odd final column holds a single product, so its bottom cell is hidden.
                if (results.length > 1) {
                    Log.d("bottom tag -> ", storeId + " / " + results[0].getId());
                    holder.bottom.setTag(results[1].getId());
                    ImageUtils.loadImageIntoView(context, holder.bottomLogo, results[1].getLogo(),
                            R.drawable.menu_ico_boutiques_off);
                    String title = StringUtils.filterHtml(results[1].getValue());
                    holder.bottomTitle.setText(title);
                    holder.bottomPrice.setText(results[1].getPrice());

                    holder.bottom.setVisibility(View.VISIBLE);

                } else {
                    // Hiding also covers a recycled view whose bottom cell was visible for a
                    // two-product column.
                    holder.bottom.setVisibility(View.GONE);
                }

            } else {
                if (v == null) {
                    v = inflater.inflate(R.layout.search_product_item_more, parent, false);
                    // Like the header, the tile reports the whole store rather than a product.
                    v.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            storeListener.onClick(store);
                        }
                    });

                }

            }

            return v;
        }

        @Override
        public void onClick(View v) {
            // The tag is the product id set in getView, and storeId is this strip's store.
            String productId = (String) v.getTag();
            productClickListener.OnClick(storeId, productId);
        }

        private class GridViewHolder {
            public LinearLayout top;
            public LinearLayout bottom;
            public CustomNetworkImageView topLogo;
            public TextView topTitle;
            public TextView topPrice;
            public CustomNetworkImageView bottomLogo;
            public TextView bottomTitle;
            public TextView bottomPrice;
        }
    }


}
