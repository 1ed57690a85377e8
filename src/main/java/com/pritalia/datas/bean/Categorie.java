/*
 * Serializable category with an id and a name, holding the stores and restaurants filed under it.
 * Equality and the hash use both id and name; ordering uses the name alone.
 */
package com.pritalia.datas.bean;

import java.io.Serializable;
import java.util.List;

public class Categorie implements Serializable, Comparable<Categorie> {

    private int id;
    private String name;
    private List<BoutiqueSummary> boutiques;
    private List<RestaurantSummary> restaurants;

    public Categorie() {
    }

    /**
     * Copies id and name but shares the boutiques and restaurants list references, so an addition
     * through either object shows in both.
     */
    public Categorie(final Categorie categorie) {
        this.id = categorie.id;
        this.name = categorie.name;
        this.boutiques = categorie.boutiques;
        this.restaurants = categorie.restaurants;
    }

    public void setId(int id) {
        this.id = id;
    }

    public int getId() {
        return id;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

    public void setBoutiques(final List<BoutiqueSummary> boutiques) {
        this.boutiques = boutiques;
    }

    public List<BoutiqueSummary> getBoutiques() {
        return boutiques;
    }

    public List<RestaurantSummary> getRestaurants() {
        return restaurants;
    }

    public void setRestaurants(final List<RestaurantSummary> restaurants) {
        this.restaurants = restaurants;
    }

    @Override
    public boolean equals(Object o) {
        boolean result = true;
        if (this == o) {
            result = true;
        } else if (o == null || getClass() != o.getClass()) {
            result = false;
        } else {
            final Categorie categorie = (Categorie) o;
            // Both id and name must match, with two null names counting as equal.
            if (id != categorie.id) {
                result = false;
            } else if (name != null ? !name.equals(categorie.name) : categorie.name != null) {
                result = false;
            }
        }
        return result;
    }

    @Override
    public int hashCode() {
        int result = id;
        // Combines the same two fields as equals, so equal categories hash alike.
        result = 31 * result + (name != null ? name.hashCode() : 0);
        return result;
    }

    @Override
    public int compareTo(final Categorie another) {
        // Case-sensitive alphabetical order by String.compareTo. Both names must be non-null.
        return this.name.compareTo(another.getName());
    }
}
