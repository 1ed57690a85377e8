package com.pritalia.ui.adapter.search;

/**
 * Receives the removal of one search history entry.
 */
public interface OnHistoryRemoveListener {
    /*
     * called when the remove control of a history row is clicked
     */
    void onRemove(String text);
}
