package com.pritalia.ui.adapter.search;

/**
 * Receives product taps; storeId is the store whose strip holds the product.
 */
public interface OnProductClickListener {
    /*
     * called when any product from the grid is clicked
     */
    void OnClick(String storeId, String productId);
}
