/*
 * Index of stores keyed by id, plus a list of categories in which each category holds the stores
 * filed under it. add keeps one copy per id. It files that copy under each of its categories,
 * creating the category the first time it is seen and appending to the stored one after that.
 */
package com.pritalia.datas.bean;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Classe des boutiques
 * Elles sont également rangées par catégories.
 *
 */
public class Boutiques {

    private List<Categorie> categories = new ArrayList<>();

    private Map<Integer, BoutiqueSummary> boutiques = new HashMap<>();

    public void setCategories(final List<Categorie> categories) {
        this.categories = categories;
    }

    public List<Categorie> getCategories() {
        return categories;
    }

    public void setBoutiques(Map<Integer, BoutiqueSummary> boutiques) {
        this.boutiques = boutiques;
    }

    public Map<Integer, BoutiqueSummary> getBoutiques() {
        return boutiques;
    }

    /**
     * Recherche du nom d'une categorie d'après son identifiant.
     */
    public String getCategoryName(final int categoryId) {
        // Linear scan that returns the first matching category's name, or null if no category has
        // that id.
        for (int i = 0; i < categories.size(); i++) {
            if (categories.get(i).getId() == categoryId) {
                return categories.get(i).getName();
            }
        }
        return null;
    }

    /**
     * Ajout d'une boutique à la liste existante.
     * La liste des categories est systématiquement mise à jour.
     */
    public void add(final BoutiqueSummary boutique) {
        final BoutiqueSummary boutiquecopy = new BoutiqueSummary(boutique);
        // A repeated id is ignored, so neither the map nor any category list changes.
        if (!boutiques.containsKey(boutiquecopy.getId())) {
            boutiques.put(boutiquecopy.getId(), boutiquecopy);
            final List<Categorie> cats = boutiquecopy.getCategories();
            for (final Categorie cat : cats) {
                // Categorie equality uses id and name. A newly seen category gets a fresh list
                // holding only this store, which replaces the list it shared with the source.
                if (!categories.contains(cat)) {
                    final List<BoutiqueSummary> boutiquesList = new ArrayList<>();
                    boutiquesList.add(boutiquecopy);
                    cat.setBoutiques(boutiquesList);
                    categories.add(cat);
                } else {
                    // Appends to the already stored equal category, not to cat, so each category
                    // collects all its stores in one list.
                    for (final Categorie categorie : categories) {
                        if (categorie.equals(cat)) {
                            categorie.getBoutiques().add(boutiquecopy);
                            break;
                        }
                    }
                }
            }
        }
    }

    /**
     * Retourne la liste des emplacements pour toutes les boutiques.
     */
    public List<String> getEmplacements() {
        final List<String> retour = new ArrayList<>();
        for (final Map.Entry<Integer, BoutiqueSummary> entry : boutiques.entrySet()) {
            // One location per store, in map iteration order, with duplicates and nulls kept.
            retour.add(entry.getValue().getLocation());
        }
        return retour;
    }

}
