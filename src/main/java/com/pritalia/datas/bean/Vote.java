package com.pritalia.datas.bean;

import java.io.Serializable;

/**
 * The answer to a vote on a film or a restaurant: the object, its new average note and the number of votes.
 */
public class Vote implements Serializable {

	private String id;
	private String type;
	private float note;
	private int nbVotes;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public float getNote() {
		return note;
	}

	public void setNote(float note) {
		this.note = note;
	}

	public int getNbVotes() {
		return nbVotes;
	}

	public void setNbVotes(int nbVotes) {
		this.nbVotes = nbVotes;
	}

}
