/*
 * Exposes one page of members and its paging data whichever of the two JSON layouts filled it;
 * callers never see where the values came from.
 */
package com.pritalia.datas.bean;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

/**
 * A page of the members found by a profile search (Gson). The paging data comes in a "meta"
 * object ({"meta":{"total_count","next"},"objects":[...]}), or at the top level.
 */
public class SearchUsersResult {

	/**
	 * The paging data of the page.
	 */
	public static class Meta {
		private int total_count;
		private String next;
	}

	private Meta meta;
	private int total_count;
	private String next;
	@SerializedName("objects")
	private List<Utilisateur> objects;

	public List<Utilisateur> getObjects() {
		if (objects == null) {
			objects = new ArrayList<Utilisateur>();
		}
		return objects;
	}

	public int getTotal_count() {
		// When a meta object was read its count wins, even over a top-level total_count; with
		// neither present the result is 0.
		return meta != null ? meta.total_count : total_count;
	}

	/**
	 * The url of the next page, null on the last one.
	 */
	public String getNext() {
		return meta != null ? meta.next : next;
	}
}
