/*
 * Holds one block of opening hours: a title and display position, flags for aggregated and closing
 * entries, the hours of each day as ScheduleDetail items and, for an exceptional date, the day it
 * applies to. The exception date goes in as a dd/MM/yyyy string and comes out as a Date.
 */
package com.pritalia.datas.bean;

import java.io.Serializable;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

/**
 * Opening hours of the centre, a shop or a service: a titled set of days, or an exceptional date.
 */
public class Schedule implements Serializable {

	private String title;
	/**
	 * Position among sibling schedules; nothing in this class sorts by it.
	 */
	private int displayOrder;
	private boolean aggregated;
	private boolean closing;
	private List<ScheduleDetail> scheduleDetails;

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public int getDisplayOrder() {
		return displayOrder;
	}

	public void setDisplayOrder(int displayOrder) {
		this.displayOrder = displayOrder;
	}

	public boolean isAggregated() {
		return aggregated;
	}

	public void setAggregated(boolean aggregated) {
		this.aggregated = aggregated;
	}

	public boolean isClosing() {
		return closing;
	}

	public void setClosing(boolean closing) {
		this.closing = closing;
	}

	public List<ScheduleDetail> getScheduleDetails() {
		return scheduleDetails;
	}

	public void setScheduleDetails(List<ScheduleDetail> scheduleDetails) {
		this.scheduleDetails = scheduleDetails;
	}

	/**
	 * Null for regular weekly hours, and set only through the string setter below.
	 */
	private Date exceptionDate;

	public Date getExceptionDate() {
		return exceptionDate;
	}

	/**
	 * The date is written dd/MM/yyyy, like the other dates of the CMS.
	 */
	public void setExceptionDate(String exceptionDate) throws ParseException {
		// Parses in the default time zone, so the result is local midnight. SimpleDateFormat is
		// lenient by default, so 31/02 rolls over into March instead of failing. Text that does
		// not start with a date throws ParseException and leaves the previous value in place.
		this.exceptionDate = new SimpleDateFormat("dd/MM/yyyy").parse(exceptionDate);
	}

	/**
	 * Hours of one day: day 1 is Monday, 7 Sunday; times as the flux writes them (HH:mm).
	 */
	public static class ScheduleDetail implements Serializable {
		/**
		 * Runs from 1 for Monday to 7 for Sunday, unlike Calendar, where Sunday is 1.
		 */
		private int day;
		private String timeOpen;
		private String timeClose;

		public int getDay() {
			return day;
		}

		public void setDay(int day) {
			this.day = day;
		}

		public String getTimeOpen() {
			return timeOpen;
		}

		public void setTimeOpen(String timeOpen) {
			this.timeOpen = timeOpen;
		}

		public String getTimeClose() {
			return timeClose;
		}

		public void setTimeClose(String timeClose) {
			this.timeClose = timeClose;
		}
	}
}
