/*
 * Checks DateUtils against end, which derives a day's last millisecond independently as next
 * midnight minus 1 ms, so both must agree. Further tests trace day and month differences across a
 * year's end and a summer-time change, and check the order and keys of getDateMap.
 */
package com.zennovan.mysql.utils;

import java.time.LocalDate;
import java.time.ZoneId;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Map;
import java.util.TimeZone;

import org.junit.jupiter.api.Test;

import static org.junit.jupiter.api.Assertions.assertEquals;

class DateUtilsTest {

    private static long end(LocalDate day) {
        return day.plusDays(1).atStartOfDay(ZoneId.systemDefault()).toInstant().toEpochMilli() - 1;
    }

    @Test
    void periodEndsAreTheLastMillisecondOfTheirPeriod() {
        LocalDate today = LocalDate.now();
        assertEquals(end(today.plusDays(2)), DateUtils.getDayEnd(2));
        // withDayOfMonth(1).minusDays(1) is the last day of the previous month, which
        // getMonthEndDay(-1) must end on.
        assertEquals(end(today.withDayOfMonth(1).minusDays(1)), DateUtils.getMonthEndDay(-1));
        assertEquals(end(LocalDate.of(today.getYear() + 1, 12, 31)), DateUtils.getYearEndDay(1));
    }

    @Test
    void differencesCountCalendarDaysAndMonthsAcrossAYearsEnd() {
        long dec30 = end(LocalDate.of(2026, 12, 30));
        long jan2 = end(LocalDate.of(2027, 1, 2));
        // Dec 30 to Jan 2 is 3 calendar days; swapping the arguments gives -3.
        assertEquals(3, DateUtils.differentDaysByMillisecond(jan2, dec30));
        assertEquals(-3, DateUtils.differentDaysByMillisecond(dec30, jan2));
        // Nov to Jan counts 2 months and Dec from Jan counts -1, whatever the day within the
        // month.
        assertEquals(2, DateUtils.getMonthDiff(jan2, end(LocalDate.of(2026, 11, 30))));
        assertEquals(-1, DateUtils.getMonthDiff(dec30, jan2));
        // A day of 23 hours, when summer time begins, is still a whole day.
        TimeZone zone = TimeZone.getDefault();
        try {
            // The default zone feeds ZoneId.systemDefault for both end and DateUtils, and the
            // finally restores it for other tests; these two ends lie 23 hours apart yet count as
            // 1 day.
            TimeZone.setDefault(TimeZone.getTimeZone("Europe/Berlin"));
            assertEquals(1, DateUtils.differentDaysByMillisecond(end(LocalDate.of(2027, 3, 28)), end(LocalDate.of(2027, 3, 27))));
        } finally {
            TimeZone.setDefault(zone);
        }
    }

    @Test
    void dateMapIsAscendingAndKeyedByPeriodName() {
        LocalDate today = LocalDate.now();
        Map<String, Long> days = DateUtils.getDateMap("DAY", -1, 1);
        assertEquals(Arrays.asList(today.minusDays(1), today, today.plusDays(1)).stream()
                .map(d -> d.toString().replace("-", "")).toList(), new ArrayList<>(days.keySet()));
        assertEquals(Arrays.asList(DateUtils.getDayEnd(-1), DateUtils.getDayEnd(0), DateUtils.getDayEnd(1)), new ArrayList<>(days.values()));
        String month = today.toString().substring(0, 7).replace("-", "");
        assertEquals(Arrays.asList(month), new ArrayList<>(DateUtils.getDateMap("month", 0, 0).keySet()));
        int year = today.getYear();
        // The two-argument overload starts at 0, so 2 yields three years.
        Map<String, Long> years = DateUtils.getDateMap("year", 2);
        assertEquals(Arrays.asList("" + year, "" + (year + 1), "" + (year + 2)), new ArrayList<>(years.keySet()));
        assertEquals(Arrays.asList(DateUtils.getYearEndDay(0), DateUtils.getYearEndDay(1), DateUtils.getYearEndDay(2)), new ArrayList<>(years.values()));
    }
}
