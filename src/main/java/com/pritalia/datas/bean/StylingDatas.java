/*
 * Styling catalogue: target groups, products keyed by id, and label overrides. From these it
 * derives cached product lists per target and per target+position. The product list is built
 * lazily from the map's values, and each grouping map is filled on its first call. Call
 * removeOutdatedStylingProduits before the first grouping lookup, because the groupings are never
 * rebuilt afterwards.
 */
package com.pritalia.datas.bean;

import android.content.Context;

import com.pritalia.R;
import com.pritalia.Utils;

import java.io.Serializable;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class StylingDatas implements Serializable {

	private List<Cible> cibles;
	private Map<String, StylingProduit> stylingProduitsMap;
	private Map<String, String> messagesMap;
	private List<StylingProduit> produits;
	private Map<String, List<StylingProduit>> stylingProduitsByCibleMap;
	private Map<String, List<StylingProduit>> stylingProduitsByCibleAndPositionMap;

	/**
	 * Walks the list backwards, so a removal does not shift the index of an element still to be
	 * visited. It drops products whose date window does not contain now.
	 */
	public void removeOutdatedStylingProduits() {
		for (int i = getProduits().size() - 1; i >= 0; i--) {
			StylingProduit stylingProduit = getProduits().get(i);
			if (!Utils.isNowBetweenDates(stylingProduit.getDateDebut(), stylingProduit.getDateFin())) {
				getProduits().remove(stylingProduit);
			}
		}
	}

	public List<Cible> getCibles() {
		return cibles;
	}

	public void setCibles(List<Cible> cibles) {
		this.cibles = cibles;
	}

	public Map<String, StylingProduit> getStylingProduitsMap() {
		return stylingProduitsMap;
	}

	public void setStylingProduitsMap(Map<String, StylingProduit> stylingProduitsMap) {
		this.stylingProduitsMap = stylingProduitsMap;
	}

	public Map<String, String> getMessagesMap() {
		return messagesMap;
	}

	public void setMessagesMap(Map<String, String> messagesMap) {
		this.messagesMap = messagesMap;
	}

	/**
	 * Label overrides in messagesMap win. Otherwise dots in the key become underscores and the key
	 * is looked up as a string resource; for example "home.title" is looked up as
	 * R.string.home_title. A missing resource, or any exception such as a null map, gives "".
	 */
	public String getLabelValue(Context ctx, String key) {
		String value = "";
		try {
			if (getMessagesMap().containsKey(key)) {
				value = getMessagesMap().get(key);
			} else {
				key = key.replace(".", "_");
				int resourceId = StylingDatas.getResId(ctx, key);
				if (resourceId == -1) {
					value = "";
				} else {
					value = ctx.getString(resourceId);
				}
			}
		} catch (Exception e) {
		}
		return value;
	}

	public void setLabelValue(String key, String value) {
		getMessagesMap().put(key, value);
	}

	/**
	 * Built once from the values of stylingProduitsMap. Later changes to that map are not
	 * reflected, and removals here do not touch the map.
	 */
	public List<StylingProduit> getProduits() {
		if (produits == null) {
			produits = new ArrayList<StylingProduit>(getStylingProduitsMap().values());
		}
		return produits;
	}

	/**
	 * Every product's target code must be one of the cibles codes, because each product is added
	 * to a list prepared only for those codes.
	 */
	public List<StylingProduit> getStylingProduitsByCible(Cible cible) {
		if (stylingProduitsByCibleMap == null) {
			stylingProduitsByCibleMap = new HashMap<String, List<StylingProduit>>();
			for (Cible cibleTmp : cibles) {
				stylingProduitsByCibleMap.put(cibleTmp.getCode(), new ArrayList<StylingProduit>());
			}
			for (StylingProduit stylingProduit : getProduits()) {
				stylingProduitsByCibleMap.get(stylingProduit.getCible()).add(stylingProduit);
			}
		}
		return stylingProduitsByCibleMap.get(cible.getCode());
	}

	/**
	 * Keys are the target code followed by the position, with positions 1 to 4 only. For example,
	 * code "A" and position 3 give key "A3". Each product's target and position must map to one of
	 * these prepared keys.
	 */
	public List<StylingProduit> getStylingProduitsByCibleAndPosition(Cible cible, int position) {
		if (stylingProduitsByCibleAndPositionMap == null) {
			stylingProduitsByCibleAndPositionMap = new HashMap<String, List<StylingProduit>>();
			for (Cible cibleTmp : cibles) {
				for (int i = 1; i < 5; i++) {
					stylingProduitsByCibleAndPositionMap.put(cibleTmp.getCode() + i, new ArrayList<StylingProduit>());
				}
			}
			for (StylingProduit stylingProduit : getProduits()) {
				stylingProduitsByCibleAndPositionMap.get(stylingProduit.getCible() + stylingProduit.getPosition()).add(stylingProduit);

			}
		}
		return stylingProduitsByCibleAndPositionMap.get(cible.getCode() + position);
	}

	/**
	 * Reads the static int field of R.string by reflection. The argument to getInt is ignored for
	 * a static field. Any failure, such as a missing field, returns -1.
	 */
	public static int getResId(Context ctx, String variableName) {
		try {
			Field f = R.string.class.getDeclaredField(variableName);
			return f.getInt(f);
		} catch (Exception e) {
			e.printStackTrace();
			return -1;
		}
	}

}
