/*
 * Holds one account's key, last and first names, picture and status as plain bean properties.
 * Being Serializable, it can be put in a Bundle or Intent extra.
 */
package fr.fendelio.android.v2.datas.account;

import java.io.Serializable;

/**
 * A user account of the transport service.
 */
public class User implements Serializable {

	private String userKey;
	private String lastName;
	private String firstName;
	private String picture;
	private Status status;

	public String getUserKey() {
		return userKey;
	}

	public void setUserKey(String userKey) {
		this.userKey = userKey;
	}

	public String getLastName() {
		return lastName;
	}

	public void setLastName(String lastName) {
		this.lastName = lastName;
	}

	public String getFirstName() {
		return firstName;
	}

	public void setFirstName(String firstName) {
		this.firstName = firstName;
	}

	public String getPicture() {
		return picture;
	}

	public void setPicture(String picture) {
		this.picture = picture;
	}

	public Status getStatus() {
		return status;
	}

	public void setStatus(Status status) {
		this.status = status;
	}

	/**
	 * The state of the account, as the service names it.
	 */
	public enum Status {
		/**
		 * As an enum, a Status serializes by its name, so renaming a constant breaks reading users
		 * serialized before.
		 */
		ACTIVE, PENDING, DISABLED
	}
}
