/*
 * Serializable summary of a store entry whose identity, for equality and hashing, is its integer
 * id alone. Boutiques.add stores a copy made by the copy constructor. That copy takes the scalar
 * fields, builds a new category list of Categorie copies, and starts with an empty floor map.
 * storeType drives the restaurant and boutique predicates.
 */
package com.pritalia.datas.bean;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Classe du résumé d'une boutique, dispo dans la liste des boutiques
 */
public class BoutiqueSummary implements Serializable {

    private int id;
    private String name;
    private String location;
    private String level;
    private String url;
    private int idRetailer;
    private boolean queue;
    private String logos;
    private String area;
    private String storeType;
    private List<Categorie> categories;
    private int idActu;
    /**
     * Starts empty and is not carried over by the copy constructor.
     */
    private HashMap<String, String> mapEmplacementFloor = new HashMap<>();

    public BoutiqueSummary() {
    }

    public BoutiqueSummary(final BoutiqueSummary boutiqueSummary) {
        this.id = boutiqueSummary.getId();
        this.name = boutiqueSummary.getName();
        this.location = boutiqueSummary.getLocation();
        this.level = boutiqueSummary.getLevel();
        this.url = boutiqueSummary.getUrl();
        this.idRetailer = boutiqueSummary.getIdRetailer();
        this.queue = boutiqueSummary.isQueue();
        this.logos = boutiqueSummary.getLogos();
        this.area = boutiqueSummary.getArea();
        this.storeType = boutiqueSummary.getStoreType();
        // The list is always new and non-null, empty when the source has none, so Boutiques.add
        // can loop over it without a null check.
        this.categories = new ArrayList<>();
        if (boutiqueSummary.getCategories() != null) {
            for (final Categorie cat : boutiqueSummary.getCategories()) {
                // Each Categorie is a new object, but it shares the source's boutiques and
                // restaurants list references.
                this.categories.add(new Categorie(cat));
            }
        }
        this.idActu = boutiqueSummary.getIdActu();
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getLocation() {
        return location;
    }

    public void setLocation(String location) {
        this.location = location;
    }

    public String getLevel() {
        return level;
    }

    public void setLevel(String level) {
        this.level = level;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public int getIdRetailer() {
        return idRetailer;
    }

    public void setIdRetailer(int idRetailer) {
        this.idRetailer = idRetailer;
    }

    public boolean isQueue() {
        return queue;
    }

    public void setQueue(boolean queue) {
        this.queue = queue;
    }

    public String getLogos() {
        return logos;
    }

    public void setLogos(String logos) {
        this.logos = logos;
    }

    public String getArea() {
        return area;
    }

    public void setArea(String area) {
        this.area = area;
    }

    public String getStoreType() {
        return storeType;
    }

    public void setStoreType(String storeType) {
        this.storeType = storeType;
    }

    public void setCategories(final List<Categorie> categories) {
        this.categories = categories;
    }

    public List<Categorie> getCategories() {
        return categories;
    }

    /**
     * Exact, case-sensitive match. A null storeType makes both this and isBoutique false.
     */
    public boolean isRestaurant() {
        return "restaurant".equals(storeType);
    }

    public boolean isBoutique() {
        return "boutique".equals(storeType);
    }

    public int getIdActu() {
        return idActu;
    }

    public void setIdActu(int idActu) {
        this.idActu = idActu;
    }

    public HashMap<String, String> getMapEmplacementFloor() {
        return mapEmplacementFloor;
    }

    public void setMapEmplacementFloor(HashMap<String, String> mapEmplacementFloor) {
        this.mapEmplacementFloor = mapEmplacementFloor;
    }

    @Override
    public boolean equals(final Object o) {
        boolean result;
        if (this == o) {
            result = true;
        } else if (o == null || getClass() != o.getClass()) {
            result = false;
        } else {
            final BoutiqueSummary that = (BoutiqueSummary) o;
            // Only id decides equality. Two summaries with id 7 are equal even if their names or
            // locations differ.
            if (id != that.id) {
                result = false;
            } else {
                result = true;
            }
        }

        return result;
    }

    @Override
    public int hashCode() {
        // Returns the id itself, consistent with equals.
        return id;
    }
}
