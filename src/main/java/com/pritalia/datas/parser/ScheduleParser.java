/*
 * Builds Schedule lists from JSON. The instance parse reads the "schedule" array of the first
 * "CentreInfos" entry, and any error in it aborts the whole call. The static parseSchedule instead
 * logs and skips a bad entry and returns null when nothing is kept. Both call parseScheduleDetails
 * for the per-day opening hours.
 */
package com.pritalia.datas.parser;

import android.util.Log;

import com.pritalia.datas.bean.Schedule;

import java.text.ParseException;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Parser JSON des horaires <br/>
 * <br/>
 * 
 * 
 */
public class ScheduleParser extends Parser<List<Schedule>> {

	@Override
	public List<Schedule> parse(Object object) throws JSONException 
	{
		ArrayList<Schedule> ls = new ArrayList<Schedule>();
		Schedule s;
		JSONObject d = (JSONObject)object;
		// Only index 0 of "CentreInfos" is used, and an empty array throws JSONException.
		d = d.getJSONArray("CentreInfos").getJSONObject(0);
		JSONArray schedule = d.getJSONArray("schedule");
		
		for(int i = 0; i<schedule.length(); i++)
		{
			s = new Schedule();
			d = schedule.getJSONObject(i);
			// Each field is set only when its key exists, so absent keys keep the Schedule's own
			// defaults.
			if(d.has("title"))
				s.setTitle(d.getString("title"));			
			if(d.has("displayOrder"))
				s.setDisplayOrder(d.getInt("displayOrder"));
			if(d.has("isAggregated"))
				s.setAggregated(d.getBoolean("isAggregated"));
			if(d.has("isClosing"))
				s.setClosing(d.getBoolean("isClosing"));
			if(d.has("exceptionDate")){
				try {
					s.setExceptionDate(d.getString("exceptionDate"));
				} catch (ParseException e) {
					// Turns the date failure into a JSONException, which is not caught here and
					// ends the whole parse.
					throw new JSONException("Cannot parse date :" + d.getString("exceptionDate"));
				}
			}
			if(d.has("scheduleDetails")){
				s.setScheduleDetails(parseScheduleDetails(d.getJSONArray("scheduleDetails")));
			}

			ls.add(s);
		}

		return ls;
	}
	
	/**
	 * Expects a non-null array. An empty input, or an input whose entries all fail, gives null
	 * rather than an empty list.
	 */
	public static List<Schedule> parseSchedule(JSONArray jsa) {
    	List<Schedule> res = null;
    	if (jsa.length() > 0) {
    		res = new ArrayList<Schedule>();
                    for (int i = 0; i < jsa.length(); i++) {
                            try {
                                    JSONObject jso = jsa.getJSONObject(i);
                                    Schedule s = new Schedule();
                                    
                                    // With isMandatory true, a missing or blank "title" throws, so
                                    // that entry is logged and skipped.
                                    s.setTitle(getString(jso, "title", true, "Horaires"));
                                    s.setDisplayOrder(getInt(jso, "displayOrder", false, -1));
                                    // A schedule counts as aggregated unless "isAggregated" says
                                    // otherwise.
                                    s.setAggregated(getBoolean(jso,"isAggregated", false, true));
                                    s.setClosing(getBoolean(jso,"isClosing", false, false));
                                    
                                    if(jso.has("scheduleDetails")){
                                    	s.setScheduleDetails(parseScheduleDetails(jso.getJSONArray("scheduleDetails")));
                                    }
                                    
                                    if(jso.has("exceptionDate")){
                                            try {
                                                    s.setExceptionDate(jso.getString("exceptionDate"));
                                            } catch (ParseException e) {
                                                    // Caught by the catch just below, so only this entry
                                                    // is lost and the loop continues.
                                                    throw new JSONException("Cannot parse date :" + jso.getString("exceptionDate"));
                                            }
                                    }
                                    res.add(s);
                            } catch (JSONException e) {
                            	Log.e("Error Schedule Parsing", ""+e);
                            }
                    }
            }

            if (res != null && res.isEmpty()) {
                    res = null;
            }
            return res;
    }
	
	/**
	 * Returns null for an empty array. Entries with "day" 8 or more are left out, while days 1 to
	 * 7 are kept. A missing or non-integer "day" throws, and that entry is logged and skipped.
	 * Open and close times stay null when absent.
	 */
	public static List<Schedule.ScheduleDetail> parseScheduleDetails(JSONArray jsa) {
	    List<Schedule.ScheduleDetail> res = null;
	    if (jsa.length() > 0) {
	        res = new ArrayList<Schedule.ScheduleDetail>();
	        for (int i = 0; i < jsa.length(); i++) {
	            try {
	                JSONObject jso = jsa.getJSONObject(i);
	                
	                //     Jour inférieur à 8, correspond aux jours de la semaine
	                if(getInt(jso,"day",true,1)<8)
	                {
		                Schedule.ScheduleDetail s = new Schedule.ScheduleDetail();
		                
		                s.setDay(getInt(jso,"day",true,1));
		                s.setTimeOpen(getString(jso,"timeOpen",false,null));
		                s.setTimeClose(getString(jso,"timeClose",false,null));
		                res.add(s);
	                }
	            }
	            catch (JSONException e) {
	            	Log.e("Error Schedule Details Flux Parsing", ""+e);
	            }
	        }
	    }
	    return res;
	}
}
