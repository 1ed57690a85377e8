/*
 * Reads a vote answer into a Vote: the id and type of the voted object, the note given, the new
 * average as a float, the vote count and the voted flag.
 */
package com.pritalia.datas.parser;

import com.pritalia.datas.bean.Vote;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Parser JSON de la réponse à un vote : {"id","type","note","noteVote","nbVotes","voted"}, note
 * étant la note donnée et noteVote la nouvelle moyenne de l'objet.
 */
public class VoteParser extends Parser<Vote> {

	@Override
	public Vote parse(Object json) throws JSONException {
		JSONObject jso = (JSONObject) json;
		Vote vote = new Vote();
		vote.setId(getString(jso, "id", true, null));
		vote.setType(getString(jso, "type", false, null));
		vote.setNote(getInt(jso, "note", true, 0));
		vote.setNoteVote(getDouble(jso, "noteVote", false, 0d).floatValue());
		vote.setNbVotes(getInt(jso, "nbVotes", false, 0));
		// Unlike the other optional fields, voted falls back to true, so a missing flag reads as
		// voted.
		vote.setVoted(getBoolean(jso, "voted", false, true));
		return vote;
	}
}
