/*
 * Turns a store Schedule into readable opening-hour strings. The constructor copies the exception
 * date, display order, closing flag and title. The static initWithLocale sets the formatters and
 * locale that all instances share, and it must run first. Otherwise day names come out empty, and
 * formatting an exceptional closing date uses an unset formatter. getListHoraires merges
 * consecutive days with identical hours into ranges, and getFormatedHourAndDate and formatTime
 * render each range, with a separate layout for Polish.
 */
package com.pritalia.ui.bean;

import android.content.Context;

import com.pritalia.R;
import com.pritalia.Utils;
import com.pritalia.datas.bean.Schedule;
import com.pritalia.ui.utils.StringUtils;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class HoraireBean {

	private String title = null;
	private boolean exceptionnel = false;
	private boolean closing = false;
	private Date dateExceptionnel = null;
	private String openTime = null;
	private String closeTime = null;
	private Schedule schedule = null;
	private int order = -1;
	private int firstDay = -1;
	private int lastDay = -1;
	private int nbDays = 0;
	private List<Integer> days = new ArrayList<Integer>();
	/**
	 * These statics are shared by every instance and are assigned only in initWithLocale.
	 */
	private static SimpleDateFormat jourCompletEcrit = null;
	private static SimpleDateFormat dateCompleteEcrite = null;
	private static Locale appLocale = null;

	// Tableau permettant de transformer le compte des jours commençant à 1 pour le Lundi, en compte java : 1 = Dimanche
	private static int[] DAYS = new int[]{Calendar.MONDAY, Calendar.TUESDAY, Calendar.WEDNESDAY, Calendar.THURSDAY, Calendar.FRIDAY, Calendar.SATURDAY, Calendar.SUNDAY};

	public HoraireBean(Schedule pSchedule) {
		exceptionnel = pSchedule.getExceptionDate() != null;
		dateExceptionnel = pSchedule.getExceptionDate();
		order = pSchedule.getDisplayOrder();
		closing = pSchedule.isClosing();
		title = pSchedule.getTitle();
		schedule = pSchedule;
	}

	public static void initWithLocale(Locale locale){
		jourCompletEcrit = new SimpleDateFormat("EEEE", locale);
		dateCompleteEcrite = new SimpleDateFormat("EEEE dd MMMM", locale);
		appLocale = locale;
	}

	public String getTitle() {
		return title;
	}

	/**
	 * Expects 1 (Monday) to 7 (Sunday), mapped through DAYS. For example, 3 becomes DAYS[2] =
	 * WEDNESDAY. Values above 7 are clamped to Sunday. Polish gets fixed abbreviations; other
	 * locales get the full weekday name formatted from a calendar moved to that day.
	 */
	private static String getSingleDayStr(int valueToConvert){
		String retour = "";
		Calendar cal = Calendar.getInstance();
		if(valueToConvert > 7){
			valueToConvert = 7;
		}
		cal.set(Calendar.DAY_OF_WEEK, DAYS[valueToConvert - 1]);
		if(appLocale != null && appLocale.getLanguage().equals("pl")){
			switch(DAYS[valueToConvert - 1]){
				case Calendar.SUNDAY : retour = "Niedz.";break;
				case Calendar.MONDAY : retour = "Pn.";break;
				case Calendar.TUESDAY : retour = "Wt.";break;
				case Calendar.WEDNESDAY : retour = "\u015ar.";break;
				case Calendar.THURSDAY : retour = "Czw.";break;
				case Calendar.FRIDAY : retour = "Pt.";break;
				case Calendar.SATURDAY : retour = "Sob.";break;
				default : retour = "";
			}

		} else if(jourCompletEcrit != null){
			retour = jourCompletEcrit.format(cal.getTime());
		}
		return retour;
	}

	/**
	 * An exceptional closing gives a single date line. Otherwise, for details Mon 9:00-19:00, Tue
	 * 9:00-19:00 and Wed 10:00-18:00: Tue extends the run Mon–Tue; Wed differs, so that run is
	 * flushed and Wed starts a new one, which is flushed at once because it is the last detail.
	 * The result is two strings.
	 */
	public List<String> getListHoraires(Context ctx){
		List<String> retour = new ArrayList<String>();
		if(closing && exceptionnel){
			retour.add(getDateExceptionnelStr(ctx));
		}
		else{
			String lastOpening = "";
			String lastClosing = "";
			int firstDay = -1;
			int lastDay = -1;
			int cpt = 0;
			if(schedule != null && Utils.isNotEmptyList(schedule.getScheduleDetails())){
				for(Schedule.ScheduleDetail detail : schedule.getScheduleDetails()){
					// Empty open and close times mean no run has been started yet.
					if(StringUtils.isEmpty(lastOpening) && StringUtils.isEmpty(lastClosing)){
						firstDay = detail.getDay();
						lastDay = detail.getDay();
						lastOpening = detail.getTimeOpen();
						lastClosing = detail.getTimeClose();
					} else {
						if(detail.getTimeOpen().equals(lastOpening) && detail.getTimeClose().equals(lastClosing) && detail.getDay() == lastDay + 1){
							lastDay = detail.getDay();
							// A last detail that extends a run must flush it here, since no later
							// iteration will.
							if(cpt == schedule.getScheduleDetails().size() - 1){
								retour.add(getFormatedHourAndDate(ctx, lastOpening, lastClosing, firstDay, lastDay));
							}
						}
						else {
							retour.add(getFormatedHourAndDate(ctx, lastOpening, lastClosing, firstDay, lastDay));
							firstDay = detail.getDay();
							lastDay = detail.getDay();
							lastOpening = detail.getTimeOpen();
							lastClosing = detail.getTimeClose();
							if(cpt == schedule.getScheduleDetails().size() - 1){
								retour.add(getFormatedHourAndDate(ctx, lastOpening, lastClosing, firstDay, lastDay));
							}
						}
					}
					// With only one detail, neither branch above ever flushes, so it is emitted
					// here.
					if(schedule.getScheduleDetails().size() == 1) {
						retour.add(getFormatedHourAndDate(ctx, lastOpening, lastClosing, firstDay, lastDay));
					}
					cpt++;
				}
			}
		}
		return retour;
	}

	/**
	 * For other locales the shape is "<de> open <a> close" followed by "<du> first <au> last" for
	 * a range, or by "<le> day" for a single day. Polish puts the day or range first and joins the
	 * two times with "-".
	 */
	private String getFormatedHourAndDate(Context ctx, String openTime, String closeTime, int firstDay, int lastDay){
		String retour = "";
		if(appLocale != null && appLocale.getLanguage().equals("pl")){
			if(firstDay != lastDay) {
				retour += " " + getSingleDayStr(firstDay) + " -";
				retour += " " + getSingleDayStr(lastDay);
			} else {
				retour += ctx.getString(R.string.le);
				retour += " " + getSingleDayStr(firstDay);
			}
			retour += formatTime(ctx, openTime);
			retour += "-";
			retour += formatTime(ctx, closeTime);
		} else {
			retour = ctx.getString(R.string.de) + " " + formatTime(ctx, openTime);
			retour += " " + ctx.getString(R.string.a) + " " + formatTime(ctx, closeTime) + " ";
			if(firstDay != lastDay) {
				retour += ctx.getString(R.string.du);
				retour += " " + getSingleDayStr(firstDay) + " " + ctx.getString(R.string.au);
				retour += " " + getSingleDayStr(lastDay);
			} else {
				retour += ctx.getString(R.string.le);
				retour += " " + getSingleDayStr(firstDay);
			}
		}

		return retour;
	}

	/**
	 * When the time ends in ":00" and the hour abbreviation is not ":", ":00" is replaced, so with
	 * an abbreviation "h", "09:00" becomes "09h". Otherwise every ":" is replaced, so "09:30"
	 * becomes "09h30". null is returned unchanged.
	 */
	private String formatTime(Context ctx, String lastTime){
		if(lastTime != null){
			if(lastTime.endsWith(":00") && !ctx.getString(R.string.abbr_heure).equals(":")){
				lastTime = lastTime.replace(":00", ctx.getString(R.string.abbr_heure));
			} else{
				lastTime = lastTime.replace(":", ctx.getString(R.string.abbr_heure));
			}
		}
		return lastTime;
	}

	private String getDateExceptionnelStr(Context ctx){
		return ctx.getString(R.string.le) + " " + dateCompleteEcrite.format(dateExceptionnel);
	}

	public boolean isExceptionnel(){
		return exceptionnel;
	}
	public Date getDateExceptionnel(){
		return dateExceptionnel;
	}

	public boolean isClosing() {
		return closing;
	}
}
