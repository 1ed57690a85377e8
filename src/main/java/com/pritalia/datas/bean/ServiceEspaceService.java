/*
 * Describes one entry of the services area as a flat holder whose type field decides which of its
 * other fields matter, so a screen reads either the information fields or the buttons list.
 * Nothing ties the fields to the type: every setter accepts any value and unused fields stay null.
 */
package com.pritalia.datas.bean;

import java.io.Serializable;
import java.util.List;

/**
 * A service of the services area: type 0 is an information page (place, phone, text, one button), any other type a list of buttons.
 */
public class ServiceEspaceService implements Serializable {

	private int serviceId;
	private int type;
	private String title;
	private String placeId;
	private String phoneNumber;
	private String actionTitle;
	private boolean hasLeftIcon;
	private String subtitle;
	private String content;
	private String buttonName;
	private String url;
	/**
	 * Null until setButtons is called, so a non-zero type without buttons yields null rather than
	 * an empty list.
	 */
	private List<BoutonEspaceService> buttons;

	public int getServiceId() {
		return serviceId;
	}

	public void setServiceId(int serviceId) {
		this.serviceId = serviceId;
	}

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getPlaceId() {
		return placeId;
	}

	public void setPlaceId(String placeId) {
		this.placeId = placeId;
	}

	public String getPhoneNumber() {
		return phoneNumber;
	}

	public void setPhoneNumber(String phoneNumber) {
		this.phoneNumber = phoneNumber;
	}

	public String getActionTitle() {
		return actionTitle;
	}

	public void setActionTitle(String actionTitle) {
		this.actionTitle = actionTitle;
	}

	/**
	 * Named hasLeftIcon() rather than isHasLeftIcon(), so bean-style tools that look for is or get
	 * prefixes do not see it as a property.
	 */
	public boolean hasLeftIcon() {
		return hasLeftIcon;
	}

	public void setHasLeftIcon(boolean hasLeftIcon) {
		this.hasLeftIcon = hasLeftIcon;
	}

	public String getSubtitle() {
		return subtitle;
	}

	public void setSubtitle(String subtitle) {
		this.subtitle = subtitle;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public String getButtonName() {
		return buttonName;
	}

	public void setButtonName(String buttonName) {
		this.buttonName = buttonName;
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public List<BoutonEspaceService> getButtons() {
		return buttons;
	}

	public void setButtons(List<BoutonEspaceService> buttons) {
		this.buttons = buttons;
	}

}
