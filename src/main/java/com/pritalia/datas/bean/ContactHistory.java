/*
 * Holds one entry of the friendship history: the sender and receiver ids, the nickname and picture
 * shown, the entry type and its creation time. Its natural ordering puts newer entries before
 * older ones.
 */
package com.pritalia.datas.bean;

import java.io.Serializable;

/**
 * A notification of the friendship history: who sent what to whom, and when.
 */
public class ContactHistory implements Serializable, Comparable<ContactHistory> {

	/**
	 * Creation time, and the only field compareTo reads.
	 */
	private long created;
	private long receiverId;
	private long senderId;
	private String nickname;
	private Picture picture;
	private String type;

	public long getCreated() {
		return created;
	}

	public void setCreated(long created) {
		this.created = created;
	}

	public long getReceiverId() {
		return receiverId;
	}

	public void setReceiverId(long receiverId) {
		this.receiverId = receiverId;
	}

	public long getSenderId() {
		return senderId;
	}

	public void setSenderId(long senderId) {
		this.senderId = senderId;
	}

	public String getNickname() {
		return nickname;
	}

	public void setNickname(String nickname) {
		this.nickname = nickname;
	}

	public Picture getPicture() {
		return picture;
	}

	public void setPicture(Picture picture) {
		this.picture = picture;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	/**
	 * The most recent first.
	 */
	@Override
	public int compareTo(ContactHistory another) {
		// Uses explicit tests rather than a subtraction, which could overflow once cast to int.
		// For example, created 2000 against 1000 gives -1, so 2000 sorts first, and equal times
		// give 0.
		return created > another.created ? -1 : (created == another.created ? 0 : 1);
	}
}
