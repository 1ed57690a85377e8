/*
 * List of Service with a filter that collects services offering a loyalty-type price entry.
 */
package com.pritalia.datas.bean;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class Services extends ArrayList<Service> implements Serializable {

	/**
	 * Appends to res, and returns the same list, each service not already in res that has a price
	 * entry of type "loyalty" or "loyalty_pro". The break adds a service only once, even when
	 * several of its entries qualify.
	 */
	public List<Service> findServicesWithLoyalty(ArrayList<Service> res) {
		for (Service service : this) {
			if (!res.contains(service) && service.getPriceServices() != null) {
				for (Service.ServicePrice servicePrice : service.getPriceServices()) {
					if (servicePrice.getTypeService() != null && (servicePrice.getTypeService().equals("loyalty") || servicePrice.getTypeService().equals("loyalty_pro"))) {
						res.add(service);
						break;
					}
				}
			}
		}
		return res;
	}
}
