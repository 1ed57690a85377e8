/*
 * Holds a film result's showtimes as a list of Dates.
 */
package com.pritalia.datas.bean;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * The showtimes of a film search result: the search gives either a list of showtimes or a text.
 */
public class Times {

	private final List<Date> dateTimes;

	/**
	 * A text gives no showtime to list.
	 */
	public Times(String text) {
		this.dateTimes = new ArrayList<Date>();
	}

	public Times(List<Date> dateTimes) {
		// Keeps the given list itself, so later changes by the caller show through, and a null
		// list is returned as null.
		this.dateTimes = dateTimes;
	}

	/**
	 * The showtimes in the order given; empty when the search gave a text.
	 */
	public List<Date> getDateTimes() {
		return dateTimes;
	}
}
