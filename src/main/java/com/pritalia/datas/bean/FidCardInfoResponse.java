/*
 * Holds the holder of a loyalty card as the card service returns it: gender, first and last name,
 * and whether the card is VIP.
 */
package com.pritalia.datas.bean;

import java.io.Serializable;

/**
 * The holder of a loyalty card, as the card service describes it.
 */
public class FidCardInfoResponse implements Serializable {

	private String gender;
	private String firstName;
	private String lastName;
	/**
	 * A primitive, so it reads false until it is set.
	 */
	private boolean vip;

	public String getGender() {
		return gender;
	}

	public void setGender(String gender) {
		this.gender = gender;
	}

	public String getFirstName() {
		return firstName;
	}

	public void setFirstName(String firstName) {
		this.firstName = firstName;
	}

	public String getLastName() {
		return lastName;
	}

	public void setLastName(String lastName) {
		this.lastName = lastName;
	}

	public boolean isVip() {
		return vip;
	}

	public void setVip(boolean vip) {
		this.vip = vip;
	}

}
