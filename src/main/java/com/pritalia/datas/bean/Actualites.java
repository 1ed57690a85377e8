package com.pritalia.datas.bean;

import android.content.Context;

import com.pritalia.R;
import com.pritalia.Utils;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * Liste des actualités
 * Des methodes utiles sont ajoutées par rapport à ArrayList
 */
public class Actualites extends ArrayList<Actualite> implements Serializable {

    /**
     * Cached label lists. Each is filled on first request and rebuilt only while empty.
     */
    private List<String> _eventsLabels = new ArrayList<>();
    private List<String> _categoriesLabels = new ArrayList<>();

    /**
     * Retourne la liste des labels d'evenements, sans doublons
     */
    public List<String> getEventsLabels(final Context ctx) {
        // A built list always holds at least the "all" entry, so it is never rebuilt afterwards,
        // even if items are added or removed.
        if ((_eventsLabels == null) || (_eventsLabels.isEmpty())) {
            _eventsLabels = buildEventsLabelList(ctx);
        }
        return _eventsLabels;
    }

    /**
     * Construction de la liste des labels d'evenements, sans doublons
     */
    private List<String> buildEventsLabelList(final Context ctx) {
        final List<String> res = new ArrayList<>();
        // The "all" filter entry always comes first. Labels follow in first-seen order, each once,
        // and a null label is kept once like any other.
        res.add(ctx.getString(R.string.timeline_filter_all));
        for (int i = 0; i < size(); i++) {
            if (!res.contains(get(i).getEventLabel())) {
                res.add(get(i).getEventLabel());
            }
        }
        return res;
    }

    /**
     * Retourne la liste des labels de categories, sans doublons
     */
    public List<String> getCategoriesLabels(final Context ctx) {
        // Same caching rule as for the event labels.
        if ((_categoriesLabels == null) || (_categoriesLabels.isEmpty())) {
            _categoriesLabels = buildCategoriesLabelsList(ctx);
        }
        return _categoriesLabels;
    }

    /**
     * Construction de la liste des labels de categories, sans doublons
     */
    private List<String> buildCategoriesLabelsList(final Context ctx) {
        final List<String> res = new ArrayList<>();
        res.add(ctx.getString(R.string.timeline_filter_all));
        for (int i = 0; i < size(); i++) {
            final List<String> categories = get(i).getCategories();
            if (categories != null) {
                for (final String category : categories) {
                    if (!res.contains(category)) {
                        res.add(category);
                    }
                }
            }
        }
        return res;
    }

    /**
     * Retourne les evenements portant ce label
     */
    public List<Actualite> findEventsWithThisLabel(final String label) {
        final List<Actualite> res = new ArrayList<>();
        for (int i = 0; i < size(); i++) {
            // Every item needs a non-null event label, or this throws NullPointerException.
            if (get(i).getEventLabel().equals(label)) {
                res.add(get(i));
            }
        }
        return res;
    }

    /**
     * Ajoute à res les evenements ayant cette categorie
     */
    public List<Actualite> findCategoriesWithThisLabel(final String label, ArrayList<Actualite> res) {
        // Items already in res, by Actualite.equals, are skipped. Repeated calls with different
        // labels therefore build a union in res.
        for (final Actualite actualite : this) {
            if (!res.contains(actualite) && actualite.getCategories() != null) {
                for (final String categorie : actualite.getCategories()) {
                    if (categorie.equals(label)) {
                        res.add(actualite);
                    }
                }
            }
        }
        return res;
    }

    /**
     * Ajoute à res les evenements ayant cette categorie
     */
    public Actualites findCategoriesWithThisLabel(final String label, Actualites res) {
        // Same rule as the ArrayList overload. Passing an Actualites selects this one and keeps
        // the Actualites type.
        for (final Actualite actualite : this) {
            if (!res.contains(actualite) && actualite.getCategories() != null) {
                for (final String categorie : actualite.getCategories()) {
                    if (categorie.equals(label)) {
                        res.add(actualite);
                    }
                }
            }
        }
        return res;
    }

    /**
     * Retourne les evenements portant ce code
     */
    public List<Actualite> findEventsWithEventCode(final String code) {
        final List<Actualite> res = new ArrayList<>();
        for (int i = 0; i < size(); i++) {
            // Every item needs a non-null eventCode.
            if (get(i).getEventCode().equals(code)) {
                res.add(get(i));
            }
        }
        return res;
    }

    /**
     * Retourne l'actualite ayant cet identifiant, ou null
     */
    public Actualite findActuWithId(final String id) {
        for (int i = 0; i < size(); i++) {
            // Returns the first match. Every item needs a non-null id.
            if (get(i).getId().equals(id)) {
                return get(i);
            }
        }
        return null;
    }

    /**
     * Retrait des actualites qui ne sont pas en cours de diffusion
     */
    public void removeOutdatedActus() {
        final Date now = new Date();
        // Walks backwards so removals do not shift items not yet visited.
        for (int i = size() - 1; i >= 0; i--) {
            final Actualite actu = get(i);
            if (!Utils.isNowBetweenDates(actu.getAppearanceDate(), actu.getDisappearanceDate())) {
                remove(actu);
            }
        }
    }

    /**
     * Retourne la liste des actualites relatives à une actualité donnée
     */
    public Actualites getRelatedActus(final int actuindex) {
        // Throws IndexOutOfBoundsException for an index outside the list.
        return getRelatedActus(get(actuindex));
    }

    /**
     * Retourne la liste des actualites relatives à une actualité donnée
     */
    public Actualites getRelatedActus(final Actualite actu) {
        final Actualites actus = new Actualites();
        for (int i = 0; i < size(); i++) {
            // The given item is excluded by identity, not equals, so an equal copy of it in the
            // list is still returned.
            if (get(i).getEventCode().equals(actu.getEventCode()) && get(i) != actu) {
                actus.add(get(i));
            }
        }
        return actus;
    }
}
