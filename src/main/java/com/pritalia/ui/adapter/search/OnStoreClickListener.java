package com.pritalia.ui.adapter.search;

import com.pritalia.datas.bean.SearchStoreItem;

/**
 * Receives taps on a store header and on its "more" cell.
 */
public interface OnStoreClickListener {
    /*
     * called when header from a store is clicked
     */
    void onClick(SearchStoreItem store);
}
