/*
 * Turns Schedule beans into localised opening-hours texts and answers time-of-day questions.
 * Weekly schedules hold one detail per schedule day. Exception schedules apply to one date and
 * override the weekly ones in getScheduleString. Day names and dates are formatted with appLocale,
 * which starts as the default locale and is replaced through initWithLocale. Hour texts come from
 * string resources.
 */
package com.pritalia.ui.utils;

import android.app.Activity;
import android.content.res.Resources;

import com.pritalia.R;
import com.pritalia.datas.bean.Schedule;
import com.pritalia.datas.bean.Utilisateur;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * Opening-hours texts and day rules. Schedule days run from 1 = Monday to 7 = Sunday; times are
 * "HH:mm". A schedule with an exception date holds the hours of that one day (or its closing).
 */
public class HoraireUtils {

	/**
	 * Lunch from 11:30 to 14:00 and dinner from 18:30 to 22:00, in minutes of the day.
	 */
	private static final int LUNCH_START = 11 * 60 + 30;
	private static final int LUNCH_END = 14 * 60;
	private static final int DINNER_START = 18 * 60 + 30;
	private static final int DINNER_END = 22 * 60;

	/**
	 * Shared by every caller; initWithLocale changes it for all later formatting.
	 */
	private static Locale appLocale = Locale.getDefault();

	public static void initWithLocale(Locale locale) {
		appLocale = locale;
	}

	public static Locale getAppLocale() {
		return appLocale;
	}

	/**
	 * Today's hours of a place: an exceptional schedule dated today wins over the weekly ones.
	 * Gives "Aujourd'hui : de 10h à 20h", or the closed text when today has no hours.
	 */
	public static String getScheduleString(List<Schedule> schedules, Activity activity) {
		Resources res = activity.getResources();
		Calendar today = Calendar.getInstance();
		Schedule.ScheduleDetail todayDetail = null;
		boolean closedToday = false;
		boolean exceptionToday = false;
		if (schedules != null) {
			for (Schedule schedule : schedules) {
				// The loop does not stop at a match, so when several exceptions fall today the
				// last one in the list decides.
				if (schedule.getExceptionDate() != null && isSameDay(schedule.getExceptionDate(), today)) {
					exceptionToday = true;
					closedToday = schedule.isClosing() || isEmpty(schedule.getScheduleDetails());
					// Only the first detail of an exception gives its hours.
					todayDetail = closedToday ? null : schedule.getScheduleDetails().get(0);
				}
			}
			// Weekly details are looked at only when no exception matched, even an exception that
			// closes the day.
			if (!exceptionToday) {
				int day = getScheduleDay(today);
				for (Schedule schedule : schedules) {
					// Weekly schedules marked as closing, and those without details, are skipped.
					if (schedule.getExceptionDate() == null && !schedule.isClosing() && schedule.getScheduleDetails() != null) {
						for (Schedule.ScheduleDetail detail : schedule.getScheduleDetails()) {
							// The null test keeps the first detail for today found across all
							// weekly schedules; later ones are ignored.
							if (detail.getDay() == day && todayDetail == null) {
								todayDetail = detail;
							}
						}
					}
				}
			}
		}
		// A detail with a missing opening or closing time counts as closed.
		if (todayDetail == null || todayDetail.getTimeOpen() == null || todayDetail.getTimeClose() == null) {
			return res.getString(R.string.horaire_ferme_aujourdhui);
		}
		return res.getString(R.string.horaire_aujourdhui, getHours(res, todayDetail.getTimeOpen(), todayDetail.getTimeClose()));
	}

	/**
	 * The weekly hours of one schedule, in HTML: its title, then one line per run of following
	 * days with the same hours ("de 10h à 20h du lundi au vendredi", "de 10h à 19h le samedi").
	 */
	public static String getHoraireOuverture(Schedule schedule, Resources res) {
		StringBuilder sb = new StringBuilder();
		if (StringUtils.isNotEmpty(schedule.getTitle())) {
			sb.append("<b>").append(schedule.getTitle()).append("</b>");
		}
		List<Schedule.ScheduleDetail> details = schedule.getScheduleDetails();
		if (details != null) {
			int i = 0;
			while (i < details.size()) {
				Schedule.ScheduleDetail first = details.get(i);
				int last = i;
				// The inner loop grows a run while the next detail has the same hours and the next
				// day number. Mon to Fri at 10:00-20:00 plus Sat at 10:00-19:00 gives two lines.
				// The details must already be in day order, and Sunday (7) never joins a following
				// Monday (1).
				while (last + 1 < details.size() && sameHours(details.get(last + 1), first)
						&& details.get(last + 1).getDay() == details.get(last).getDay() + 1) {
					last++;
				}
				// Adds a line break before every line except the very first, so with no title the
				// text starts directly with the hours.
				if (sb.length() > 0) {
					sb.append("<br/>");
				}
				sb.append(getHours(res, first.getTimeOpen(), first.getTimeClose())).append(" ");
				if (last > i) {
					sb.append(res.getString(R.string.du)).append(" ").append(getDayName(first.getDay())).append(" ")
							.append(res.getString(R.string.au)).append(" ").append(getDayName(details.get(last).getDay()));
				} else {
					sb.append(res.getString(R.string.le)).append(" ").append(getDayName(first.getDay()));
				}
				// Moves past the whole run, so each detail is written once.
				i = last + 1;
			}
		}
		return sb.toString();
	}

	/**
	 * One exceptional day, in HTML: its date in bold, its title, then its hours or "Fermé".
	 */
	public static String getDateExceptionnelle(Schedule schedule, Resources res) {
		StringBuilder sb = new StringBuilder("<b>");
		// The weekday, day of month and month name in appLocale, with the first letter
		// upper-cased.
		sb.append(StringUtils.capitalizeString(new SimpleDateFormat("EEEE d MMMM", appLocale).format(schedule.getExceptionDate())));
		sb.append("</b>");
		if (StringUtils.isNotEmpty(schedule.getTitle())) {
			sb.append("<br/>").append(schedule.getTitle());
		}
		sb.append("<br/>");
		if (schedule.isClosing() || isEmpty(schedule.getScheduleDetails())) {
			sb.append(res.getString(R.string.horaire_ferme));
		} else {
			Schedule.ScheduleDetail detail = schedule.getScheduleDetails().get(0);
			sb.append(getHours(res, detail.getTimeOpen(), detail.getTimeClose()));
		}
		return sb.toString();
	}

	/**
	 * Sorts by exception date, earliest first; schedules without one go last.
	 */
	public static void sortSchedule(List<Schedule> schedules) {
		Collections.sort(schedules, new Comparator<Schedule>() {
			@Override
			public int compare(Schedule s1, Schedule s2) {
				Date d1 = s1.getExceptionDate();
				Date d2 = s2.getExceptionDate();
				if (d1 == null || d2 == null) {
					// A null date sorts after a non-null one (d1 null gives 1, d2 null gives -1),
					// and two nulls are equal.
					return d1 == null ? (d2 == null ? 0 : 1) : -1;
				}
				return d1.compareTo(d2);
			}
		});
	}

	public static boolean isLunchOrDinnerHours() {
		return isLunchOrDinnerHours(Calendar.getInstance());
	}

	static boolean isLunchOrDinnerHours(Calendar now) {
		// 13:59 gives 839, which is within lunch; 14:00 gives 840, which is not, since both
		// windows exclude their end.
		int minutes = now.get(Calendar.HOUR_OF_DAY) * 60 + now.get(Calendar.MINUTE);
		return (minutes >= LUNCH_START && minutes < LUNCH_END) || (minutes >= DINNER_START && minutes < DINNER_END);
	}

	/**
	 * True when the time (ms) falls on today's date.
	 */
	public static boolean stillToday(long timeInMillis) {
		Calendar time = Calendar.getInstance();
		time.setTimeInMillis(timeInMillis);
		// Both dates are compared by year and day of year in the default time zone.
		return isSameDay(time.getTime(), Calendar.getInstance());
	}

	/**
	 * True when today is the day and month of the user's birth date ("yyyy-MM-dd...").
	 */
	public static boolean isBirthdayOf(Utilisateur user) {
		if (user == null || user.getBirthDate() == null || user.getBirthDate().length() < 10) {
			return false;
		}
		try {
			// Only the first 10 characters are parsed. Locale.US keeps the digits readable
			// whatever the device locale, and the year plays no part in the comparison.
			Date birth = new SimpleDateFormat("yyyy-MM-dd", Locale.US).parse(user.getBirthDate().substring(0, 10));
			Calendar birthCal = Calendar.getInstance();
			birthCal.setTime(birth);
			Calendar today = Calendar.getInstance();
			return birthCal.get(Calendar.MONTH) == today.get(Calendar.MONTH)
					&& birthCal.get(Calendar.DAY_OF_MONTH) == today.get(Calendar.DAY_OF_MONTH);
		} catch (java.text.ParseException e) {
			return false;
		}
	}

	/**
	 * Time elapsed since the date: "1h05", or "45 min" under an hour.
	 */
	public static String getDuration(Date since) {
		// The integer division truncates, and the Math.max turns a future date into 0 min; 125
		// minutes gives "2h05".
		long minutes = Math.max(0, (System.currentTimeMillis() - since.getTime()) / 60000);
		if (minutes < 60) {
			return minutes + " min";
		}
		return String.format(Locale.US, "%dh%02d", minutes / 60, minutes % 60);
	}

	/**
	 * Schedule day (1 = Monday ... 7 = Sunday) of a calendar date.
	 */
	static int getScheduleDay(Calendar calendar) {
		// Calendar.SUNDAY (1) gives (1 + 5) % 7 + 1 = 7, MONDAY (2) gives 1 and SATURDAY (7) gives
		// 6.
		return (calendar.get(Calendar.DAY_OF_WEEK) + 5) % 7 + 1;
	}

	private static String getDayName(int scheduleDay) {
		// Only the weekday name of the resulting date is used, so which week it falls in does not
		// matter.
		Calendar cal = Calendar.getInstance();
		// Schedule day 1 (Monday) is Calendar.MONDAY (2), 7 (Sunday) is Calendar.SUNDAY (1)
		cal.set(Calendar.DAY_OF_WEEK, scheduleDay % 7 + 1);
		return new SimpleDateFormat("EEEE", appLocale).format(cal.getTime());
	}

	private static String getHours(Resources res, String open, String close) {
		return res.getString(R.string.de) + " " + formatTime(res, open) + " " + res.getString(R.string.a) + " " + formatTime(res, close);
	}

	/**
	 * "10:00" gives "10h" and "10:30" gives "10h30" with the hour abbreviation "h".
	 */
	private static String formatTime(Resources res, String time) {
		if (time == null) {
			return "";
		}
		String abbr = res.getString(R.string.abbr_heure);
		// When the abbreviation is itself a colon, "10:00" is kept whole rather than becoming
		// "10:".
		if (time.endsWith(":00") && !abbr.equals(":")) {
			return time.replace(":00", abbr);
		}
		return time.replace(":", abbr);
	}

	private static boolean sameHours(Schedule.ScheduleDetail d1, Schedule.ScheduleDetail d2) {
		// String.valueOf turns a null time into "null", so two missing times count as the same
		// hours without a NullPointerException.
		return String.valueOf(d1.getTimeOpen()).equals(String.valueOf(d2.getTimeOpen()))
				&& String.valueOf(d1.getTimeClose()).equals(String.valueOf(d2.getTimeClose()));
	}

	private static boolean isSameDay(Date date, Calendar day) {
		Calendar cal = Calendar.getInstance();
		cal.setTime(date);
		return cal.get(Calendar.YEAR) == day.get(Calendar.YEAR) && cal.get(Calendar.DAY_OF_YEAR) == day.get(Calendar.DAY_OF_YEAR);
	}

	private static boolean isEmpty(List<?> list) {
		return list == null || list.isEmpty();
	}
}
