package com.pritalia.ui.common.genericlistadapter.generic;

/**
 * A list row view that shows one element of a generic list adapter.
 */
public interface GenericListElementView<T> {

	/**
	 * Shows the element; selectedPosition is the adapter's selected row (-1 for none).
	 */
	void bind(T bean, int position, int selectedPosition);
}
