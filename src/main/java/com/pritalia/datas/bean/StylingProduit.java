/*
 * Places one shop product in a styling look: product and shop ids and names, an image reference, a
 * price, the target code, a slot in the look and a display window. The price is kept as text, so
 * it is shown as received and never used in arithmetic here.
 */
package com.pritalia.datas.bean;

import java.io.Serializable;
import java.util.Date;

/**
 * A product of the styling: for a target (cible code), at a position 1 to 4 of the look, shown between two dates.
 */
public class StylingProduit implements Serializable {

	private String idProduit;
	private String nomProduit;
	private String nomBoutique;
	private String idBoutique;
	private String visuel;
	private String prix;
	private String cible;
	/**
	 * setPosition does not check the 1 to 4 range; any int is stored.
	 */
	private int position;
	/**
	 * The getters return these Date objects themselves, so changing one from outside changes the
	 * product's display window.
	 */
	private Date dateDebut;
	private Date dateFin;

	public String getIdProduit() {
		return idProduit;
	}

	public void setIdProduit(String idProduit) {
		this.idProduit = idProduit;
	}

	public String getNomProduit() {
		return nomProduit;
	}

	public void setNomProduit(String nomProduit) {
		this.nomProduit = nomProduit;
	}

	public String getNomBoutique() {
		return nomBoutique;
	}

	public void setNomBoutique(String nomBoutique) {
		this.nomBoutique = nomBoutique;
	}

	public String getIdBoutique() {
		return idBoutique;
	}

	public void setIdBoutique(String idBoutique) {
		this.idBoutique = idBoutique;
	}

	public String getVisuel() {
		return visuel;
	}

	public void setVisuel(String visuel) {
		this.visuel = visuel;
	}

	public String getPrix() {
		return prix;
	}

	public void setPrix(String prix) {
		this.prix = prix;
	}

	public String getCible() {
		return cible;
	}

	public void setCible(String cible) {
		this.cible = cible;
	}

	public int getPosition() {
		return position;
	}

	public void setPosition(int position) {
		this.position = position;
	}

	public Date getDateDebut() {
		return dateDebut;
	}

	public void setDateDebut(Date dateDebut) {
		this.dateDebut = dateDebut;
	}

	public Date getDateFin() {
		return dateFin;
	}

	public void setDateFin(Date dateFin) {
		this.dateFin = dateFin;
	}

}
