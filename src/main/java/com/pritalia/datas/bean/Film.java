/*
 * Holds one film of the centre's cinema: its descriptive fields, its vote note and its showtimes.
 * Every showtime helper compares days through startOfDay, which drops the time part in the
 * device's time zone, so the schedule is read as calendar days on the phone. getNextScheduleTxt,
 * getTodaySchedules and getRegroupedSchedules each filter the same list against the current time.
 * isReleasedThisWeek reads releaseDate as a dd/MM/yyyy string.
 */
package com.pritalia.datas.bean;

import android.content.Context;
import com.pritalia.R;
import java.io.Serializable;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

/**
 * A film of the centre's cinema (CMS "cinemaV3"). The field names are the JSON keys, as Gson reads them (ServiceFilm); schedule holds the showtimes in ascending order.
 */
public class Film implements Serializable {

	private String filmId;
	private String title;
	private String summary;
	private String director;
	private String actors;
	private String duration;
	private String category;
	private String visual;
	private String video;
	private String releaseDate;
	private String releaseYear;
	private String productionCountry;
	private String version;
	private float noteVote;
	private boolean voted;

	public String getFilmId() {
		return filmId;
	}

	public void setFilmId(String filmId) {
		this.filmId = filmId;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getSummary() {
		return summary;
	}

	public void setSummary(String summary) {
		this.summary = summary;
	}

	public String getDirector() {
		return director;
	}

	public void setDirector(String director) {
		this.director = director;
	}

	public String getActors() {
		return actors;
	}

	public void setActors(String actors) {
		this.actors = actors;
	}

	public String getDuration() {
		return duration;
	}

	public void setDuration(String duration) {
		this.duration = duration;
	}

	public String getCategory() {
		return category;
	}

	public void setCategory(String category) {
		this.category = category;
	}

	public String getVisual() {
		return visual;
	}

	public void setVisual(String visual) {
		this.visual = visual;
	}

	public String getVideo() {
		return video;
	}

	public void setVideo(String video) {
		this.video = video;
	}

	public String getReleaseDate() {
		return releaseDate;
	}

	public void setReleaseDate(String releaseDate) {
		this.releaseDate = releaseDate;
	}

	public String getReleaseYear() {
		return releaseYear;
	}

	public void setReleaseYear(String releaseYear) {
		this.releaseYear = releaseYear;
	}

	public String getProductionCountry() {
		return productionCountry;
	}

	public void setProductionCountry(String productionCountry) {
		this.productionCountry = productionCountry;
	}

	public String getVersion() {
		return version;
	}

	public void setVersion(String version) {
		this.version = version;
	}

	public float getNoteVote() {
		return noteVote;
	}

	public void setNoteVote(float noteVote) {
		this.noteVote = noteVote;
	}

	public boolean isVoted() {
		return voted;
	}

	public void setVoted(boolean voted) {
		this.voted = voted;
	}

	/**
	 * Starts empty, but setScheduleList may replace it with null, which every reader below checks
	 * for.
	 */
	private List<Date> schedule = new ArrayList<Date>();

	public void setScheduleList(List<Date> scheduleList) {
		// Keeps the caller's list itself, so that list must already be in ascending order for
		// getNextScheduleTxt to find the earliest showtime.
		this.schedule = scheduleList;
	}

	/**
	 * The next showtime to come, as "Prochaine séance : 14:30" (today) or with its day, or the
	 * text telling that none is planned.
	 */
	public String getNextScheduleTxt(Context ctx) {
		Date now = new Date();
		if (schedule != null) {
			for (Date date : schedule) {
				// Returns at the first showtime after now, which is the next one only because the
				// list is ascending.
				if (date.after(now)) {
					// Compares the two days at midnight. A 14:30 show today prints "14:30", while
					// one on a later day adds the weekday and date, formatted in the default
					// locale.
					String pattern = startOfDay(date).equals(startOfDay(now)) ? "HH:mm" : "EEEE dd/MM HH:mm";
					return ctx.getString(R.string.film_next_schedule, new SimpleDateFormat(pattern).format(date));
				}
			}
		}
		// Reached when the schedule is null or empty, or when every showtime has passed.
		return ctx.getString(R.string.film_no_schedule);
	}

	/**
	 * Today's showtimes, in order.
	 */
	public List<Date> getTodaySchedules() {
		List<Date> res = new ArrayList<Date>();
		Date today = startOfDay(new Date());
		if (schedule != null) {
			for (Date date : schedule) {
				// Today's past showtimes are kept too, since only the day is compared.
				if (startOfDay(date).equals(today)) {
					res.add(date);
				}
			}
		}
		return res;
	}

	/**
	 * The showtimes from today on, grouped by day (the key is the day at midnight).
	 */
	public HashMap<Date, ArrayList<Date>> getRegroupedSchedules() {
		// A HashMap, so days come back in no set order; within each day the times keep the
		// schedule's order.
		HashMap<Date, ArrayList<Date>> res = new HashMap<Date, ArrayList<Date>>();
		Date today = startOfDay(new Date());
		if (schedule != null) {
			for (Date date : schedule) {
				Date day = startOfDay(date);
				// Drops the days before today but keeps today's past shows.
				if (!day.before(today)) {
					if (!res.containsKey(day)) {
						res.put(day, new ArrayList<Date>());
					}
					res.get(day).add(date);
				}
			}
		}
		return res;
	}

	/**
	 * True when the release date (dd/MM/yyyy) falls within the last seven days, today included.
	 */
	public boolean isReleasedThisWeek() {
		try {
			// A null releaseDate makes parse throw NullPointerException, and text not in
			// dd/MM/yyyy form throws ParseException; both end in false.
			Date release = new SimpleDateFormat("dd/MM/yyyy").parse(releaseDate);
			Calendar weekStart = Calendar.getInstance();
			weekStart.setTime(startOfDay(new Date()));
			// Goes six days back from today's midnight. On a Wednesday the window starts at the
			// previous Thursday 00:00, which gives seven days counting today.
			weekStart.add(Calendar.DAY_OF_MONTH, -6);
			// A release dated later than now counts as not yet out, so a future date gives false.
			return !release.before(weekStart.getTime()) && !release.after(new Date());
		} catch (ParseException | NullPointerException e) {
			return false;
		}
	}

	/**
	 * Calendar.getInstance puts midnight in the default time zone, and every day comparison in
	 * this class goes through this method.
	 */
	private static Date startOfDay(Date date) {
		Calendar cal = Calendar.getInstance();
		cal.setTime(date);
		cal.set(Calendar.HOUR_OF_DAY, 0);
		cal.set(Calendar.MINUTE, 0);
		cal.set(Calendar.SECOND, 0);
		cal.set(Calendar.MILLISECOND, 0);
		return cal.getTime();
	}

	/**
	 * Two films are the same when they have the same filmId.
	 */
	@Override
	public boolean equals(Object o) {
		// Only filmId counts; the title, schedule and votes are ignored.
		return o instanceof Film && filmId != null && filmId.equals(((Film) o).filmId);
	}

	@Override
	public int hashCode() {
		// Stays consistent with equals, so films that are equal by filmId share this hash; a null
		// id hashes to 0.
		return filmId != null ? filmId.hashCode() : 0;
	}
}
