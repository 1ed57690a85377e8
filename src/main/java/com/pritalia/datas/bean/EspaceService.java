/*
 * Holds the services area as read from the service: its header data (subtitle, phone, place id,
 * style, picture), the ids of the services listed there and its action buttons. Each button is an
 * ActionEspaceService whose actionId is meant to be one of the ACTION_ constants.
 * ActionEspaceServiceComparator puts the buttons in display order.
 */
package com.pritalia.datas.bean;

import java.io.Serializable;
import java.util.Comparator;
import java.util.List;

/**
 * The services area (CARDI "espaceService"): its header, the action buttons and the ids of its services.
 */
public class EspaceService implements Serializable {

	private String subtitle;
	private String phoneNumber;
	private String placeId;
	/**
	 * Kept in the order it was set, since nothing in this class sorts it; callers sort with
	 * ActionEspaceServiceComparator to get display order.
	 */
	private List<ActionEspaceService> actions;
	private String style;
	private List<Integer> services;
	private String picture;

	public String getSubtitle() {
		return subtitle;
	}

	public void setSubtitle(String subtitle) {
		this.subtitle = subtitle;
	}

	public String getPhoneNumber() {
		return phoneNumber;
	}

	public void setPhoneNumber(String phoneNumber) {
		this.phoneNumber = phoneNumber;
	}

	public String getPlaceId() {
		return placeId;
	}

	public void setPlaceId(String placeId) {
		this.placeId = placeId;
	}

	public List<ActionEspaceService> getActions() {
		return actions;
	}

	public void setActions(List<ActionEspaceService> actions) {
		this.actions = actions;
	}

	public String getStyle() {
		return style;
	}

	public void setStyle(String style) {
		this.style = style;
	}

	public List<Integer> getServices() {
		return services;
	}

	public void setServices(List<Integer> services) {
		this.services = services;
	}

	public String getPicture() {
		return picture;
	}

	public void setPicture(String picture) {
		this.picture = picture;
	}

	/**
	 * The known actionId values; nothing in this class checks that an action uses one of them.
	 */
	public static final String ACTION_CALL = "call";
	public static final String ACTION_MEETME = "meetme";
	public static final String ACTION_INSTAPLY = "instaply";

	/**
	 * A button of the action bar: actionId is one of the ACTION_ constants.
	 */
	public class ActionEspaceService implements Serializable {
		/**
		 * Display position; under the comparator, lower values come first.
		 */
		private int order;
		private String actionId;
		/**
		 * The comparator ignores this flag, so disabled actions keep their place in the sorted
		 * list.
		 */
		private boolean enable;

		public int getOrder() {
			return order;
		}

		public void setOrder(int order) {
			this.order = order;
		}

		public String getActionId() {
			return actionId;
		}

		public void setActionId(String actionId) {
			this.actionId = actionId;
		}

		public boolean isEnable() {
			return enable;
		}

		public void setEnable(boolean enable) {
			this.enable = enable;
		}
	}

	/**
	 * Sorts the actions by their order.
	 */
	public class ActionEspaceServiceComparator implements Comparator<ActionEspaceService> {
		/**
		 * Both nested classes are inner classes, so each instance, this comparator included, has
		 * to be created through an EspaceService instance.
		 */
		@Override
		public int compare(ActionEspaceService a1, ActionEspaceService a2) {
			// Compares explicitly, so no subtraction can overflow. Orders 1 and 3 give -1 and
			// equal orders give 0, so Collections.sort, being stable, keeps tied actions in their
			// list order.
			return a1.getOrder() < a2.getOrder() ? -1 : (a1.getOrder() == a2.getOrder() ? 0 : 1);
		}
	}
}
