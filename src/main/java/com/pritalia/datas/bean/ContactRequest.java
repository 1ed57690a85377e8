/*
 * Holds one pending friend request: the requesting member's id, nickname and picture, and how long
 * the request has waited. Equality and hashing use only the member id and since, so sets and list
 * lookups count a repeat of the same request as one.
 */
package com.pritalia.datas.bean;

import java.io.Serializable;

/**
 * A friend request: the other member, and since when it waits (ms).
 */
public class ContactRequest implements Serializable {

	private String customerId;
	private String nickname;
	private long since;
	private Picture profilePicture;

	public String getCustomerId() {
		return customerId;
	}

	public void setCustomerId(String customerId) {
		this.customerId = customerId;
	}

	public String getNickname() {
		return nickname;
	}

	public void setNickname(String nickname) {
		this.nickname = nickname;
	}

	public long getSince() {
		return since;
	}

	public void setSince(long since) {
		this.since = since;
	}

	public Picture getProfilePicture() {
		return profilePicture;
	}

	public void setProfilePicture(Picture profilePicture) {
		this.profilePicture = profilePicture;
	}

	/**
	 * Two requests are equal when they come from the same member at the same time.
	 */
	@Override
	public boolean equals(Object o) {
		if (!(o instanceof ContactRequest)) {
			return false;
		}
		ContactRequest other = (ContactRequest) o;
		// A null customerId equals only another null customerId, so comparing requests with
		// missing ids never throws.
		return since == other.since && (customerId != null ? customerId.equals(other.customerId) : other.customerId == null);
	}

	@Override
	public int hashCode() {
		// Folds the two 32-bit halves of since together with XOR and adds 31 times the id hash.
		// This matches equals, because the nickname and picture play no part.
		return (customerId != null ? customerId.hashCode() : 0) * 31 + (int) (since ^ (since >>> 32));
	}
}
