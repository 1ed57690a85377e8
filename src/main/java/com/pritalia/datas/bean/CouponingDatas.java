/*
 * Keeps the centre's coupons, the labels sent with them and a separate list of the coupons
 * currently shown. A screen builds its filter entries with getSecteursActiviteList, picks one
 * sector's coupons with findCouponOffresBySecteurActivite and stores that choice with
 * setCurrentCoupons. getLabelValue supplies label text, first from the service and then from the
 * app resources.
 */
package com.pritalia.datas.bean;

import android.content.Context;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The coupons of the centre (CARDI "getOffresChequier") with their labels; currentCoupons is the filtered list on show.
 */
public class CouponingDatas implements Serializable {

	private List<Coupon> coupons = new ArrayList<Coupon>();

	public List<Coupon> getCoupons() {
		return coupons;
	}

	private Map<String, String> labels = new HashMap<String, String>();
	/**
	 * Null until the first read, when getCurrentCoupons fills it from coupons.
	 */
	private List<Coupon> currentCoupons;

	public void setLabelValue(String key, String value) {
		labels.put(key, value);
	}

	/**
	 * The label sent by the service under key, else the string resource named after the key with
	 * dots turned to underscores ("couponing.filter.all" gives R.string.couponing_filter_all), else
	 * "".
	 */
	public String getLabelValue(Context ctx, String key) {
		if (labels.containsKey(key)) {
			return labels.get(key);
		}
		// getIdentifier returns 0 when no string resource has that name, which falls through to
		// the empty string.
		int resId = ctx.getResources().getIdentifier(key.replace(".", "_"), "string", ctx.getPackageName());
		return resId != 0 ? ctx.getString(resId) : "";
	}

	/**
	 * The coupons on show: all of them until a filter sets others.
	 */
	public List<Coupon> getCurrentCoupons() {
		if (currentCoupons == null) {
			// The copy is taken only once, so coupons added later appear only after
			// setCurrentCoupons is called.
			currentCoupons = new ArrayList<Coupon>(coupons);
		}
		return currentCoupons;
	}

	public void setCurrentCoupons(List<Coupon> currentCoupons) {
		// Copies the list, so later changes to the caller's list don't alter what is shown.
		this.currentCoupons = new ArrayList<Coupon>(currentCoupons);
	}

	/**
	 * The filter entries: "all" first, then each activity sector of the coupons, sorted.
	 */
	public List<String> getSecteursActiviteList(Context ctx) {
		List<String> secteurs = new ArrayList<String>();
		for (Coupon coupon : coupons) {
			if (coupon.getSecteurActivite() != null && !secteurs.contains(coupon.getSecteurActivite())) {
				secteurs.add(coupon.getSecteurActivite());
			}
		}
		// Sorts before "all" is inserted, so that entry stays first whatever its text.
		Collections.sort(secteurs);
		secteurs.add(0, getLabelValue(ctx, "couponing.filter.all"));
		return secteurs;
	}

	public List<Coupon> findCouponOffresBySecteurActivite(String secteurActivite) {
		List<Coupon> res = new ArrayList<Coupon>();
		for (Coupon coupon : coupons) {
			// A null sector matches nothing and gives an empty list.
			if (secteurActivite != null && secteurActivite.equals(coupon.getSecteurActivite())) {
				res.add(coupon);
			}
		}
		return res;
	}
}
