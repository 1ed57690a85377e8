/*
 * Holds the restaurant list: the summaries keyed by restaurant id, and the categories used to
 * filter them.
 */
package com.pritalia.datas.bean;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The restaurant list (CMS "restaurant"): the restaurants by id and their categories.
 */
public class Restaurants implements Serializable {

	/**
	 * A HashMap, so iteration does not follow id order. Both fields start empty, but the setters
	 * may replace them with null.
	 */
	private Map<Integer,RestaurantSummary> restaurants = new HashMap<Integer,RestaurantSummary>();
	private List<Categorie> categories = new ArrayList<Categorie>();

	public Map<Integer,RestaurantSummary> getRestaurants() {
		return restaurants;
	}

	public void setRestaurants(Map<Integer,RestaurantSummary> restaurants) {
		this.restaurants = restaurants;
	}

	public List<Categorie> getCategories() {
		return categories;
	}

	public void setCategories(List<Categorie> categories) {
		this.categories = categories;
	}

}
