/*
 * Holds one dish or menu of a restaurant: its title, description, price and image, with no logic
 * beyond the accessors.
 */
package com.pritalia.datas.bean;

import java.io.Serializable;

/**
 * A dish or menu of a restaurant.
 */
public class RestoMenu implements Serializable {

	private String title;
	private String description;
	/**
	 * Kept as text, so the currency and format are whatever the source sent.
	 */
	private String price;
	private String image;

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public String getPrice() {
		return price;
	}

	public void setPrice(String price) {
		this.price = price;
	}

	public String getImage() {
		return image;
	}

	public void setImage(String image) {
		this.image = image;
	}

}
