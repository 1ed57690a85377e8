package com.pritalia.ui.fragment.restaurants;

/**
 * Restaurant detail screen, opened with STORE_ID (and STORE_NAME). It is the screen that
 * RestaurantMenuListFragment already draws: header with level, zone and hours, then one page per
 * menu category.
 */
public class RestaurantDetailFragment extends RestaurantMenuListFragment {
}
