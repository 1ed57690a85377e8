/*
 * Checks HoraireUtils' French schedule texts, using Schedule beans built by the helpers at the
 * end. Today's line prefers a dated exception over the weekly hours. Weekly hours merge
 * consecutive days that share times. Days run from 1 for Monday to 7 for Sunday. setUp creates a
 * bare activity for resources and sets the French locale before each test, and HoraireBean needs
 * its own locale set as well.
 */
package com.pritalia.ui.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Application;

import com.pritalia.datas.bean.Schedule;
import com.pritalia.ui.bean.HoraireBean;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class HoraireUtilsTest {

    private Activity activity;

    @Before
    public void setUp() {
        // The created activity supplies the Context and Resources the formatters take.
        activity = Robolectric.buildActivity(Activity.class).create().get();
        HoraireUtils.initWithLocale(Locale.FRENCH);
    }

    @Test
    public void todaysHoursComeFromAnExceptionalDayBeforeTheWeek() throws Exception {
        // Today comes from the real clock. Today gets 09:30–21:00 and every other day 10:00–20:00,
        // so only a correct lookup of today gives the expected text.
        int today = HoraireUtils.getScheduleDay(Calendar.getInstance());
        List<Schedule.ScheduleDetail> week = new ArrayList<>();
        for (int day = 1; day <= 7; day++) {
            week.add(day == today ? detail(day, "09:30", "21:00") : detail(day, "10:00", "20:00"));
        }
        List<Schedule> schedules = new ArrayList<>(Arrays.asList(schedule(null, false, week)));
        // Whole hours drop their minutes, so 21:00 prints as 21h while 09:30 keeps 09h30.
        assertEquals("Aujourd'hui : de 09h30 à 21h", HoraireUtils.getScheduleString(schedules, activity));

        // Today's date in the dd/MM/yyyy form that setExceptionDate reads.
        String date = new SimpleDateFormat("dd/MM/yyyy").format(new Date());
        // A second schedule, dated today and with its own hours for today, wins over the weekly
        // one.
        schedules.add(schedule(date, false, Arrays.asList(detail(today, "14:00", "18:00"))));
        assertEquals("Aujourd'hui : de 14h à 18h", HoraireUtils.getScheduleString(schedules, activity));

        // A closed dated schedule with no details gives the closed text, even though the weekly
        // schedule still has hours for today.
        schedules.set(1, schedule(date, true, null));
        assertEquals("Fermé aujourd'hui", HoraireUtils.getScheduleString(schedules, activity));
    }

    @Test
    public void weeklyHoursGroupFollowingDaysWithTheSameHours() throws Exception {
        List<Schedule.ScheduleDetail> week = new ArrayList<>();
        for (int day = 1; day <= 5; day++) {
            week.add(detail(day, "10:00", "20:00"));
        }
        week.add(detail(6, "10:00", "19:00"));
        String text = HoraireUtils.getHoraireOuverture(schedule(null, false, week), activity.getResources());

        // Monday to Friday share 10–20 and merge into one range. Saturday stands alone. Sunday has
        // no detail and is left out.
        assertEquals("<b>Horaires</b><br/>de 10h à 20h du lundi au vendredi<br/>de 10h à 19h le samedi", text);

        // the store's and restaurant's hours: a closed Wednesday between days of the same hours
        HoraireBean.initWithLocale(Locale.FRENCH);
        // With Wednesday missing, Monday and Tuesday form a range and Thursday stands alone, so a
        // gap breaks a group even when the hours match.
        List<String> lines = new HoraireBean(schedule(null, false, Arrays.asList(detail(1, "10:00", "20:00"),
                detail(2, "10:00", "20:00"), detail(4, "10:00", "20:00")))).getListHoraires(activity);
        assertEquals(Arrays.asList("de 10h à 20h du lundi au mardi", "de 10h à 20h le jeudi"), lines);
    }

    @Test
    public void daysMealTimesAndExceptionalDatesOrder() throws Exception {
        Calendar cal = Calendar.getInstance();
        cal.set(2026, Calendar.DECEMBER, 13, 12, 0); // a Sunday at noon
        // Calendar numbers Sunday 1, and getScheduleDay maps it to 7. Monday maps to 1 below.
        assertEquals(7, HoraireUtils.getScheduleDay(cal));
        // Noon counts as a meal time. The afternoon hour below does not.
        assertTrue(HoraireUtils.isLunchOrDinnerHours(cal));
        cal.set(2026, Calendar.DECEMBER, 14, 16, 0); // a Monday afternoon
        assertEquals(1, HoraireUtils.getScheduleDay(cal));
        assertFalse(HoraireUtils.isLunchOrDinnerHours(cal));

        // The two closed exceptions are given out of date order, so the sort has to swap them.
        List<Schedule> dates = new ArrayList<>(Arrays.asList(schedule("01/05/2027", true, null), schedule("25/12/2026", true, null)));
        HoraireUtils.sortSchedule(dates);
        // Date.getMonth is zero-based, so 11 is December: the December exception sorts ahead of
        // the later May one.
        assertEquals(11, dates.get(0).getExceptionDate().getMonth());
    }

    /**
     * Every schedule is titled Horaires. A null exceptionDate leaves it a weekly schedule.
     * Otherwise setExceptionDate reads the dd/MM/yyyy text, which is why this helper throws
     * Exception.
     */
    private static Schedule schedule(String exceptionDate, boolean closing, List<Schedule.ScheduleDetail> details) throws Exception {
        Schedule schedule = new Schedule();
        schedule.setTitle("Horaires");
        schedule.setClosing(closing);
        schedule.setScheduleDetails(details);
        if (exceptionDate != null) {
            schedule.setExceptionDate(exceptionDate);
        }
        return schedule;
    }

    /**
     * day runs from 1 for Monday to 7 for Sunday, as getScheduleDay returns it. Times are HH:mm
     * text.
     */
    private static Schedule.ScheduleDetail detail(int day, String open, String close) {
        Schedule.ScheduleDetail detail = new Schedule.ScheduleDetail();
        detail.setDay(day);
        detail.setTimeOpen(open);
        detail.setTimeClose(close);
        return detail;
    }
}
