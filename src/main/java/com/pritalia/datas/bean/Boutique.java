/*
 * Serializable holder for one shop's detail: its identity and retailer, location (level and area),
 * categories, logo and visuals, phone, description and vote note, plus its events, opening
 * schedule, products and related stores. It holds no logic; every field is set and read through
 * plain accessors. Being Serializable, a whole instance can be written with Java serialization,
 * for example into URCache's kept objects. That works only while every referenced object is
 * Serializable as well, and the nested Product and RelatedStore types are declared Serializable
 * for that reason.
 */
package com.pritalia.datas.bean;

import java.io.Serializable;
import java.util.List;

/**
 * The detail of a shop (CMS "boutiques?storeId="): its card, hours, events, products and related shops.
 */
public class Boutique implements Serializable {

	private int id;
	private int idRetailer;
	private String name;
	private String location;
	private String level;
	/**
	 * Null until set; callers that iterate it should test it first, for example with
	 * Utils.isEmptyList.
	 */
	private List<String> categories;
	/**
	 * A plain flag that defaults to false when it is never set.
	 */
	private boolean queue;
	private String logos;
	private String area;
	private String storeType;
	private List<String> visuals;
	private String phone;
	/**
	 * Kept as text; no formatting or length check happens in this class.
	 */
	private String description;
	/**
	 * The note is held as a String, so any numeric use needs parsing by the caller.
	 */
	private String noteVote;
	/**
	 * Unlike the other collections, the events are held in a single Actualites object rather than
	 * in a List.
	 */
	private Actualites shopEvents;
	/**
	 * Each List field is null until its setter is called; an empty list and null are distinct
	 * states here.
	 */
	private List<Schedule> schedule;
	private List<Product> products;
	private List<RelatedStore> relatedStores;

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public int getIdRetailer() {
		return idRetailer;
	}

	public void setIdRetailer(int idRetailer) {
		this.idRetailer = idRetailer;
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

	public List<String> getCategories() {
		return categories;
	}

	public void setCategories(List<String> categories) {
		this.categories = categories;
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

	public List<String> getVisuals() {
		return visuals;
	}

	public void setVisuals(List<String> visuals) {
		this.visuals = visuals;
	}

	public String getPhone() {
		return phone;
	}

	public void setPhone(String phone) {
		this.phone = phone;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public String getNoteVote() {
		return noteVote;
	}

	public void setNoteVote(String noteVote) {
		this.noteVote = noteVote;
	}

	public Actualites getShopEvents() {
		return shopEvents;
	}

	public void setShopEvents(Actualites shopEvents) {
		this.shopEvents = shopEvents;
	}

	public List<Schedule> getSchedule() {
		return schedule;
	}

	public void setSchedule(List<Schedule> schedule) {
		this.schedule = schedule;
	}

	public List<Product> getProducts() {
		return products;
	}

	public void setProducts(List<Product> products) {
		this.products = products;
	}

	public List<RelatedStore> getRelatedStores() {
		return relatedStores;
	}

	public void setRelatedStores(List<RelatedStore> relatedStores) {
		this.relatedStores = relatedStores;
	}

	/**
	 * A product shown on the shop's page.
	 */
	public static class Product implements Serializable {
		/**
		 * The numeric id is the only non-text field; all the other product attributes are Strings.
		 */
		private int id;
		private String nom;
		private String marque;
		private String sexe;
		private String categorieProduit;
		private String referenceProduit;
		private String nouveauteProduit;
		private String descriptifProduit;
		private String matiere;
		private String motif;
		private String couleurs;
		private String tailles;
		/**
		 * The price is kept as text, so no currency or number handling happens here.
		 */
		private String prix;
		/**
		 * Two visual strings are kept side by side; choosing which one to show is left to the
		 * caller.
		 */
		private String visuel;
		private String visuelMobile;

		public int getId() { return id; }
		public void setId(int id) { this.id = id; }
		public String getNom() { return nom; }
		public void setNom(String nom) { this.nom = nom; }
		public String getMarque() { return marque; }
		public void setMarque(String marque) { this.marque = marque; }
		public String getSexe() { return sexe; }
		public void setSexe(String sexe) { this.sexe = sexe; }
		public String getCategorieProduit() { return categorieProduit; }
		public void setCategorieProduit(String categorieProduit) { this.categorieProduit = categorieProduit; }
		public String getReferenceProduit() { return referenceProduit; }
		public void setReferenceProduit(String referenceProduit) { this.referenceProduit = referenceProduit; }
		public String getNouveauteProduit() { return nouveauteProduit; }
		public void setNouveauteProduit(String nouveauteProduit) { this.nouveauteProduit = nouveauteProduit; }
		public String getDescriptifProduit() { return descriptifProduit; }
		public void setDescriptifProduit(String descriptifProduit) { this.descriptifProduit = descriptifProduit; }
		public String getMatiere() { return matiere; }
		public void setMatiere(String matiere) { this.matiere = matiere; }
		public String getMotif() { return motif; }
		public void setMotif(String motif) { this.motif = motif; }
		public String getCouleurs() { return couleurs; }
		public void setCouleurs(String couleurs) { this.couleurs = couleurs; }
		public String getTailles() { return tailles; }
		public void setTailles(String tailles) { this.tailles = tailles; }
		public String getPrix() { return prix; }
		public void setPrix(String prix) { this.prix = prix; }
		public String getVisuel() { return visuel; }
		public void setVisuel(String visuel) { this.visuel = visuel; }
		public String getVisuelMobile() { return visuelMobile; }
		public void setVisuelMobile(String visuelMobile) { this.visuelMobile = visuelMobile; }
	}

	/**
	 * Another shop of the same retailer.
	 */
	public static class RelatedStore implements Serializable {
		/**
		 * Only an id and the logo string are kept, enough to show a link to another store and to
		 * look it up by id.
		 */
		private int id;
		private String logos;

		public int getId() { return id; }
		public void setId(int id) { this.id = id; }
		public String getLogos() { return logos; }
		public void setLogos(String logos) { this.logos = logos; }
	}
}
