/*
 * Holds the gift finder's labels and its products keyed by id, and groups those products by trend
 * for display. getTendanceProduitMap rebuilds the grouping from produitsMap on every call and
 * labels each group through messagesMap.
 */
package com.pritalia.datas.bean;

import java.io.Serializable;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.ArrayList;
import java.util.Map;

/**
 * The products put forward by the gift finder (CARDI "iphoneGetMEAProduits"): its labels and its
 * products by id.
 */
public class ProduitsMEADatas implements Serializable {

	private Map<String, String> messagesMap = new HashMap<String, String>();
	/**
	 * A LinkedHashMap, so products keep their insertion order, which fixes both the trend
	 * numbering and the order within each group.
	 */
	private Map<String, Produit> produitsMap = new LinkedHashMap<String, Produit>();

	public Map<String, String> getMessagesMap() {
		return messagesMap;
	}

	public Map<String, Produit> getProduitsMap() {
		return produitsMap;
	}

	/**
	 * The displayable products grouped by trend. The trends are numbered T1, T2... in the order
	 * the products first name them; each is labelled by the message "giftfinder.tendance.<trend>",
	 * else by the trend's own name.
	 */
	public Map<Tendance, List<Produit>> getTendanceProduitMap() {
		Map<String, Tendance> tendances = new HashMap<String, Tendance>();
		// Also linked, so groups come out in the order their trends first appear.
		Map<Tendance, List<Produit>> res = new LinkedHashMap<Tendance, List<Produit>>();
		for (Produit produit : produitsMap.values()) {
			// Products with no trend, or that are not displayable, are skipped and take no trend
			// number.
			if (produit.getTendance() == null || !produit.isDisplayable()) {
				continue;
			}
			Tendance tendance = tendances.get(produit.getTendance());
			if (tendance == null) {
				tendance = new Tendance();
				// Numbers each trend from the count seen so far. For example, trends "rock",
				// "pop", "rock" give T1 and T2, with both "rock" products under T1.
				tendance.setCode("T" + (tendances.size() + 1));
				String label = messagesMap.get("giftfinder.tendance." + produit.getTendance());
				tendance.setLibelle(label != null ? label : produit.getTendance());
				tendances.put(produit.getTendance(), tendance);
				res.put(tendance, new ArrayList<Produit>());
			}
			res.get(tendance).add(produit);
		}
		return res;
	}
}
