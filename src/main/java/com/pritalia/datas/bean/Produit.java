/*
 * Serializable product record holding shop and product identity, display text, price, trend,
 * budget, target and a validity window given by a start and end date. The fields are filled
 * through the constructor or the setters and read back through the getters. isDisplayable decides
 * whether the product is shown by comparing the current time against that window. hashCode and
 * equals both cover all eleven fields, so two records match only when every field matches.
 */
package com.pritalia.datas.bean;

import com.pritalia.Const;
import com.pritalia.Utils;

import java.io.Serializable;
import java.util.Date;

public class Produit implements Serializable {

	/**
	 * Fixed serial version, so serialized instances stay readable as long as the field layout
	 * stays compatible.
	 */
	private static final long serialVersionUID = 8294663770831878120L;

	private String idBoutique;
	private String idProduit;
	private String nomBoutique;
	private String nomProduit;
	private String visuel;
	private String prix;
	/**
	 * Price, trend, budget and target are kept as raw strings; nothing in this class parses or
	 * validates them.
	 */
	private String tendance;
	private String budget;
	private String cible;
	/**
	 * Start and end of the period during which isDisplayable lets the product through.
	 */
	private Date dateDebut;
	private Date dateFin;

	/**
	 * Sets only the shop name, product name, price and trend; ids, visual, budget, target and both
	 * dates stay null until their setters are called.
	 */
	public Produit(String nomBoutique, String nomProduit, String prix, String tendance) {
		this.nomBoutique = nomBoutique;
		this.nomProduit = nomProduit;
		this.prix = prix;
		this.tendance = tendance;
	}

	public Produit() {
	}

	public String getIdBoutique() {
		return idBoutique;
	}

	public void setIdBoutique(String idBoutique) {
		this.idBoutique = idBoutique;
	}

	public String getIdProduit() {
		return idProduit;
	}

	public void setIdProduit(String idProduit) {
		this.idProduit = idProduit;
	}

	public String getNomBoutique() {
		return nomBoutique;
	}

	public void setNomBoutique(String nomBoutique) {
		this.nomBoutique = nomBoutique;
	}

	public String getNomProduit() {
		return nomProduit;
	}

	public void setNomProduit(String nomProduit) {
		this.nomProduit = nomProduit;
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

	public String getTendance() {
		return tendance;
	}

	public void setTendance(String tendance) {
		this.tendance = tendance;
	}

	public String getBudget() {
		return budget;
	}

	public void setBudget(String budget) {
		this.budget = budget;
	}

	public String getCible() {
		return cible;
	}

	public void setCible(String cible) {
		this.cible = cible;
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

	/**
	 * Returns true unless the string form of Const.BuildType.PROD equals "release". Only in that
	 * case is the result the check of now against dateDebut/dateFin by Utils.isNowBetweenDates.
	 * Null dates are passed to that helper as they are.
	 */
	public boolean isDisplayable() {
		boolean result = true;
		if ("release".equals(Const.BuildType.PROD.toString())) {
			result = Utils.isNowBetweenDates(getDateDebut(), getDateFin());
		}
		return result;
	}

	/**
	 * Folds the hash of each of the eleven fields with the usual 31 multiplier, using 0 for a null
	 * field. It uses the same fields as equals, so equal records always hash alike.
	 */
	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		result = prime * result + ((budget == null) ? 0 : budget.hashCode());
		result = prime * result + ((cible == null) ? 0 : cible.hashCode());
		result = prime * result + ((dateDebut == null) ? 0 : dateDebut.hashCode());
		result = prime * result + ((dateFin == null) ? 0 : dateFin.hashCode());
		result = prime * result + ((idBoutique == null) ? 0 : idBoutique.hashCode());
		result = prime * result + ((idProduit == null) ? 0 : idProduit.hashCode());
		result = prime * result + ((nomBoutique == null) ? 0 : nomBoutique.hashCode());
		result = prime * result + ((nomProduit == null) ? 0 : nomProduit.hashCode());
		result = prime * result + ((prix == null) ? 0 : prix.hashCode());
		result = prime * result + ((tendance == null) ? 0 : tendance.hashCode());
		result = prime * result + ((visuel == null) ? 0 : visuel.hashCode());
		return result;
	}

	/**
	 * Requires the exact same runtime class, then compares every field, with two nulls counting as
	 * equal. Example: two instances that differ only in visuel are not equal.
	 */
	@Override
	public boolean equals(Object obj) {
		if (this == obj) {
			return true;
		}
		if (obj == null) {
			return false;
		}
		if (getClass() != obj.getClass()) {
			return false;
		}
		Produit other = (Produit) obj;
		if (budget == null) {
			if (other.budget != null) {
				return false;
			}
		} else if (!budget.equals(other.budget)) {
			return false;
		}
		if (cible == null) {
			if (other.cible != null) {
				return false;
			}
		} else if (!cible.equals(other.cible)) {
			return false;
		}
		if (idBoutique == null) {
			if (other.idBoutique != null) {
				return false;
			}
		} else if (!idBoutique.equals(other.idBoutique)) {
			return false;
		}
		if (nomBoutique == null) {
			if (other.nomBoutique != null) {
				return false;
			}
		} else if (!nomBoutique.equals(other.nomBoutique)) {
			return false;
		}
		if (nomProduit == null) {
			if (other.nomProduit != null) {
				return false;
			}
		} else if (!nomProduit.equals(other.nomProduit)) {
			return false;
		}
		if (prix == null) {
			if (other.prix != null) {
				return false;
			}
		} else if (!prix.equals(other.prix)) {
			return false;
		}
		if (tendance == null) {
			if (other.tendance != null) {
				return false;
			}
		} else if (!tendance.equals(other.tendance)) {
			return false;
		}
		// The remaining four fields use the compact null-safe form of the same comparison as the
		// blocks above.
		if (dateDebut == null ? other.dateDebut != null : !dateDebut.equals(other.dateDebut)) {
			return false;
		}
		if (dateFin == null ? other.dateFin != null : !dateFin.equals(other.dateFin)) {
			return false;
		}
		if (idProduit == null ? other.idProduit != null : !idProduit.equals(other.idProduit)) {
			return false;
		}
		if (visuel == null ? other.visuel != null : !visuel.equals(other.visuel)) {
			return false;
		}
		return true;
	}

}
