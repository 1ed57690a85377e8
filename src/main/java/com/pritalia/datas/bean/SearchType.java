/*
 * Kinds of search. Each kind carries a fixed int code, a lowercase text key used by the server and
 * a localized label. Lookups from an int or a string fall back to UNITypeRechercheInvalide, so
 * callers always get a value and never null.
 */
package com.pritalia.datas.bean;

import android.content.Context;

import com.pritalia.R;

public enum SearchType {

	/**
	 * The int codes run 0–8 and also serve as the sort key in SearchTypeResult.compareTo.
	 */
	UNITypeRechercheNoResult(0), 
	UNITypeRechercheBoutique(1), 
	UNITypeRecherchePromos(2), 
	UNITypeRechercheProduit(3), 
	UNITypeRechercheCinema(4), 
	UNITypeRechercheResto(5), 
	UNITypeRechercheService(6), 
	UNITypeRechercheInvalide(7), 
	UNITypeRechercheUser(8);

	/**
	 * Text keys matched case-insensitively by getTypeFromString.
	 */
	public static final String TypeRechercheBoutique = "boutique";
	public static final String TypeRecherchePromos = "news";
	public static final String TypeRechercheProduit = "produit";
	public static final String TypeRechercheCinema = "film";
	public static final String TypeRechercheResto = "restaurant";
	public static final String TypeRechercheService = "service";
	public static final String TypeRechercheUser = "user";

	private final int value;

	private SearchType(int value) {
		this.value = value;
	}

	public int getValue() {
		return value;
	}

	/**
	 * Linear scan of values(). Any code outside 0–8 (for example 42) maps to
	 * UNITypeRechercheInvalide.
	 */
	public static SearchType fromInt(int i) {
		for (SearchType type : SearchType.values()) {
			if (type.getValue() == i) {
				return type;
			}
		}
		return UNITypeRechercheInvalide;
	}

	/**
	 * Matching ignores case, so "Boutique" gives UNITypeRechercheBoutique. A null or unknown
	 * string makes every equalsIgnoreCase call false and falls through to
	 * UNITypeRechercheInvalide.
	 */
	public static SearchType getTypeFromString(String typeString) {
		if (TypeRechercheBoutique.equalsIgnoreCase(typeString)) {
			return UNITypeRechercheBoutique;
		} else if (TypeRecherchePromos.equalsIgnoreCase(typeString)) {
			return UNITypeRecherchePromos;
		} else if (TypeRechercheProduit.equalsIgnoreCase(typeString)) {
			return UNITypeRechercheProduit;
		} else if (TypeRechercheCinema.equalsIgnoreCase(typeString)) {
			return UNITypeRechercheCinema;
		} else if (TypeRechercheResto.equalsIgnoreCase(typeString)) {
			return UNITypeRechercheResto;
		} else if (TypeRechercheService.equalsIgnoreCase(typeString)) {
			return UNITypeRechercheService;
		} else if (TypeRechercheUser.equalsIgnoreCase(typeString)) {
			return UNITypeRechercheUser;
		} else {
			return UNITypeRechercheInvalide;
		}
	}

	/**
	 * Reads the label from string resources through ctx. UNITypeRechercheNoResult and
	 * UNITypeRechercheInvalide hit the default branch and give an empty string.
	 */
	public String getReadableString(Context ctx) {
		String result = new String();

		switch (this) {
		case UNITypeRechercheBoutique:
			result = ctx.getString(R.string.menu_stores);
			break;
		case UNITypeRecherchePromos:
			result = ctx.getString(R.string.search_bonplan);
			break;
		case UNITypeRechercheProduit:
			result = ctx.getString(R.string.search_products);
			break;
		case UNITypeRechercheCinema:
			result = ctx.getString(R.string.menu_movies);
			break;
		case UNITypeRechercheResto:
			result = ctx.getString(R.string.menu_restaurants);
			break;
		case UNITypeRechercheService:
			result = ctx.getString(R.string.menu_services);
			break;
		case UNITypeRechercheUser:
			result = ctx.getString(R.string.search_user);
			break;
		default:
			break;
		}

		return result;
	}

	/**
	 * Returns the text key for each kind, except UNITypeRechercheUser, which gives "personne"
	 * instead of TypeRechercheUser. NoResult and Invalide give an empty string.
	 */
	@Override
	public String toString() {
		String result = new String();

		switch (this) {
		case UNITypeRechercheBoutique:
			result = TypeRechercheBoutique;
			break;
		case UNITypeRecherchePromos:
			result = TypeRecherchePromos;
			break;
		case UNITypeRechercheProduit:
			result = TypeRechercheProduit;
			break;
		case UNITypeRechercheCinema:
			result = TypeRechercheCinema;
			break;
		case UNITypeRechercheResto:
			result = TypeRechercheResto;
			break;
		case UNITypeRechercheService:
			result = TypeRechercheService;
			break;
		case UNITypeRechercheUser:
			result = "personne";
			break;
		default:
			break;
		}

		return result;
	}
}
