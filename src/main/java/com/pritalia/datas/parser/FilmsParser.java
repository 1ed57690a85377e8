/*
 * Turns a JSON array of film objects into a list of Film beans, and returns null when given null.
 * An entry is skipped when the list already contains a Film equal to a new Film that holds only
 * that entry's filmId. Each kept film's schedule entries are parsed through the shared
 * _dateFormat, sorted oldest first by DateComparator and stored on the film. Missing required keys
 * make the org.json getters throw JSONException, which stops the whole parse.
 */
package com.pritalia.datas.parser;

import com.pritalia.datas.bean.Film;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Parser JSON des films <br/>
 * <br/>
 * 
 *
 */
public class FilmsParser extends Parser<List<Film>> {
	
	/**
	 * SimpleDateFormat servant a parser les dates.<br/>
	 */
	private SimpleDateFormat _dateFormat = new SimpleDateFormat("HHmmdd/MM/yyyy");
	
	/**
	 * Classe de comparaison des dates.
	 *
	 */
	public static class DateComparator implements Comparator<Date> {
	    @Override
	    public int compare(Date date1, Date date2) {
	        // Orders dates in ascending order, so the earliest showing comes first in the sorted
	        // list.
	        return date1.compareTo(date2);
	    }
	}

	@Override
	public List<Film> parse(Object object) throws JSONException {
		ArrayList<Film> films = new ArrayList<Film>();

		// A null input gives a null result, not an empty list.
		if (object == null)
			films = null;
		else
		{ 
			Film f;
			JSONArray array = (JSONArray) object;
			for (int i = 0; i < array.length(); i++) {
				f = new Film();
				JSONObject obj = array.getJSONObject(i);
				f.setFilmId(obj.getString("filmId"));
				// The check relies on Film equality for a bean that holds only the filmId so far.
				if(!films.contains(f))
				{
					f.setTitle(obj.getString("title"));
					f.setSummary(obj.getString("summary"));
					f.setDirector(obj.getString("director"));
					f.setActors(obj.getString("actors"));
					f.setDuration(obj.getString("duration")); 
					f.setCategory(obj.getString("category")); 

					JSONArray schedules = obj.getJSONArray("schedule");


					List<Date> dates = new ArrayList<Date>();
					for(int j = 0; j < schedules.length(); j++)
					{
						// Gestion des dates + ajout dans la liste de dates
						try {
							// Joins "hour" before "date" so the text matches the pattern HHmm
							// followed by dd/MM/yyyy. An entry that fails to parse is printed and
							// dropped, and the rest of the film is still built.
							dates.add(_dateFormat.parse(((JSONObject)schedules.get(j)).getString("hour")+((JSONObject)schedules.get(j)).getString("date")));
						} catch (ParseException e) {
							e.printStackTrace();
						}
					}
					// Sorts after all entries are read, so dropped entries do not leave gaps.
					Collections.sort(dates, new DateComparator());					
					f.setScheduleList(dates);

					f.setVisual(obj.getString("visual")); 
					// optString gives an empty string when "video" is absent, so the video is the
					// only optional text field here.
					f.setVideo(obj.optString("video"));
					f.setReleaseDate(obj.getString("releaseDate"));
					f.setReleaseYear(obj.getString("releaseYear"));
					f.setProductionCountry(obj.getString("productionCountry"));
					f.setVersion(obj.getString("version"));
					try {
						// Any failure, such as a missing or non-numeric "noteVote", leaves the
						// note unset and keeps the film.
						f.setNoteVote(Float.parseFloat(obj.getString("noteVote")));
					} catch (Exception e) {
						//Si aucune note, on ignore
					}
					f.setVoted(obj.getBoolean("voted"));

					films.add(f);
				}
			}
		}
		return films;
	}

}
