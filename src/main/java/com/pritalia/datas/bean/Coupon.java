/*
 * Serializable coupon for a shop offer, with visual, pictogram and barcode image URLs, an offer
 * condition and a validity period. Each validity date can also be read as dd/MM/yyyy text,
 * formatted with the default locale and time zone.
 */
package com.pritalia.datas.bean;

import java.io.Serializable;
import java.text.SimpleDateFormat;
import java.util.Date;

public class Coupon implements Serializable {

    private String id;
    private String enseigne;
    private String idBoutique;
    private String offre;
    private String secteurActivite;
    private String urlVisuel;
    private String urlPicto;
    private String urlCodeBarre;
    private Date dateDebutValidite;
    private Date dateFinValidite;
    private String conditionOffre;
    private boolean hasCodeBarre;

    /**
     * Derived from urlCodeBarre on each call: true only for a non-null, non-empty URL.
     */
    public boolean hasCodeBarre() {
        return urlCodeBarre != null && urlCodeBarre.length() != 0;
    }

    public Coupon() {

    }

    public String getIdBoutique() {
        return idBoutique;
    }

    public void setIdBoutique(String idBoutique) {
        this.idBoutique = idBoutique;
    }

    public String getEnseigne() {
        return enseigne;
    }

    public void setEnseigne(String enseigne) {
        this.enseigne = enseigne;
    }

    public Date getDateDebutValidite() {
        return dateDebutValidite;
    }

    public String getStrDateDebutValidite() {
        // A new formatter is built per call, so no SimpleDateFormat, which is not thread-safe, is
        // shared. Day and month are zero-padded to two digits and the year has four.
        // dateDebutValidite must be set.
        final SimpleDateFormat format = new SimpleDateFormat("dd/MM/yyyy");
        return format.format(dateDebutValidite);
    }

    public void setDateDebutValidite(Date dateDebutValidite) {
        this.dateDebutValidite = dateDebutValidite;
    }

    public Date getDateFinValidite() {
        return dateFinValidite;
    }

    public String getStrDateFinValidite() {
        // Same pattern as the start date; dateFinValidite must be set.
        final SimpleDateFormat format = new SimpleDateFormat("dd/MM/yyyy");
        return format.format(dateFinValidite);
    }

    public void setDateFinValidite(Date dateFinValidite) {
        this.dateFinValidite = dateFinValidite;
    }

    public String getConditionOffre() {
        return conditionOffre;
    }

    public void setConditionOffre(String conditionOffre) {
        this.conditionOffre = conditionOffre;
    }

    public String getSecteurActivite() {
        return secteurActivite;
    }

    public void setSecteurActivite(String secteurActivite) {
        this.secteurActivite = secteurActivite;
    }

    public String getUrlPicto() {
        return urlPicto;
    }

    public void setUrlPicto(String urlPicto) {
        this.urlPicto = urlPicto;
    }

    public String getUrlCodeBarre() {
        return urlCodeBarre;
    }

    public void setUrlCodeBarre(String urlCodeBarre) {
        this.urlCodeBarre = urlCodeBarre;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getOffre() {
        return offre;
    }

    public void setOffre(String offre) {
        this.offre = offre;
    }

    public String getUrlVisuel() {
        return urlVisuel;
    }

    public void setUrlVisuel(String urlVisuel) {
        this.urlVisuel = urlVisuel;
    }
}
