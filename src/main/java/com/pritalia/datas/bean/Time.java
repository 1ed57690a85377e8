/*
 * Turns a showtime given as separate day and time texts into a Date by trying every pairing of the
 * accepted day and time forms until one parses.
 */
package com.pritalia.datas.bean;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * A showtime of a film search result: a day and a time of day, as the search writes them.
 */
public class Time {

	/** Accepted forms of the day and of the time, tried in turn. */
	private static final String[] DAY_FORMATS = {"dd/MM/yyyy", "yyyy-MM-dd"};
	private static final String[] TIME_FORMATS = {"HH:mm", "HHmm", "HH'h'mm"};

	private final String day;
	private final String time;

	public Time(String day, String time) {
		this.day = day;
		this.time = time;
	}

	/**
	 * The showtime, or null when the day or the time is in no known form.
	 */
	public Date getDate() {
		if (day == null || time == null) {
			return null;
		}
		for (String dayFormat : DAY_FORMATS) {
			for (String timeFormat : TIME_FORMATS) {
				SimpleDateFormat format = new SimpleDateFormat(dayFormat + " " + timeFormat);
				// Strict parsing rejects out-of-range parts such as hour 25 instead of rolling
				// them over, so a wrong form fails and the next pair is tried; for "14h30" the
				// first two time forms fail and HH'h'mm succeeds.
				format.setLenient(false);
				try {
					return format.parse(day.trim() + " " + time.trim());
				} catch (ParseException e) {
					// next form
				}
			}
		}
		return null;
	}
}
