/*
 * Wrapper for a store search response: a list of per-store summaries plus a list of matching
 * items, with a helper that totals the products across the stores.
 */
package com.pritalia.datas.bean;

import java.util.List;

public class SearchStoresResult {

	private List<SearchStoreSummaryResult> stores;
	private List<SearchStoreItem> items;

	public List<SearchStoreSummaryResult> getStores() {
		return stores;
	}

	public void setStores(List<SearchStoreSummaryResult> stores) {
		this.stores = stores;
	}

	public List<SearchStoreItem> getItems() {
		return items;
	}

	public void setItems(List<SearchStoreItem> items) {
		this.items = items;
	}

	/**
	 * Adds each store summary's getNumberProducts. stores must have been set, because it is
	 * iterated directly. An empty list gives 0.
	 */
	public int getProductsCount() {
		int count = 0;
		for (SearchStoreSummaryResult store : stores) {
			count += store.getNumberProducts();
		}
		return count;
	}

}
