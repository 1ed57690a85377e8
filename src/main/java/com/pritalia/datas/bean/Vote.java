/*
 * Carries the reply after a vote: which object was voted on and its type, the note this user gave,
 * the object's updated average and vote count, and whether a vote is recorded.
 */
package com.pritalia.datas.bean;

import java.io.Serializable;

/**
 * The answer to a vote on a film, a shop or a restaurant: the note given, the new average note of the object and its number of votes.
 */
public class Vote implements Serializable {

	private String id;
	private String type;
	private int note;
	/**
	 * A float average, unlike the whole-number note, so it can hold values between notes.
	 */
	private float noteVote;
	private int nbVotes;
	private boolean voted;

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

	public int getNote() {
		return note;
	}

	public void setNote(int note) {
		this.note = note;
	}

	public float getNoteVote() {
		return noteVote;
	}

	public void setNoteVote(float noteVote) {
		this.noteVote = noteVote;
	}

	public int getNbVotes() {
		return nbVotes;
	}

	public void setNbVotes(int nbVotes) {
		this.nbVotes = nbVotes;
	}

	public boolean isVoted() {
		return voted;
	}

	public void setVoted(boolean voted) {
		this.voted = voted;
	}

}
