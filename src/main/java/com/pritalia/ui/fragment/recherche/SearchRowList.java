/*
 * Collects stores and services into two maps keyed by id.
 */
package com.pritalia.ui.fragment.recherche;

import com.pritalia.datas.bean.BoutiqueSummary;
import com.pritalia.datas.bean.Service;

import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * The stores and services that local search can offer, filled while the splash preloads them.
 * Each is kept once by id, so a later load replaces the earlier entry.
 */
public class SearchRowList {

	/**
	 * Insertion order is kept, and replacing an id keeps its first place: adding ids 3, 1 and then
	 * 3 again leaves the order 3, 1, holding the newer 3.
	 */
	private final Map<Integer, BoutiqueSummary> boutiques = new LinkedHashMap<Integer, BoutiqueSummary>();
	private final Map<Integer, Service> services = new LinkedHashMap<Integer, Service>();

	public void addBoutiques(Collection<BoutiqueSummary> list) {
		for (BoutiqueSummary boutique : list) {
			boutiques.put(boutique.getId(), boutique);
		}
	}

	/**
	 * Same keying as addBoutiques; an empty list adds nothing.
	 */
	public void addServices(List<Service> list) {
		for (Service service : list) {
			services.put(service.getId(), service);
		}
	}
}
