package com.zennovan.mysql.utils;

import com.zennovan.mysql.em.RangeStrategyEnum;

import java.time.Instant;
import java.time.LocalDate;
import java.time.LocalTime;
import java.time.YearMonth;
import java.time.ZoneId;
import java.time.format.DateTimeFormatter;
import java.time.temporal.ChronoUnit;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Period ends as epoch milliseconds in the JVM default time zone; they serve as RANGE bounds, so
 * each bound lies inside its own period (23:59:59.999 of its last day).
 */
public class DateUtils {

    private static long toMillis(LocalDate day) {
        return day.atTime(LocalTime.MAX).atZone(ZoneId.systemDefault()).toInstant().toEpochMilli();
    }

    private static LocalDate toDate(Long millis) {
        return Instant.ofEpochMilli(millis).atZone(ZoneId.systemDefault()).toLocalDate();
    }

    //今天+n天的结束时间
    public static Long getDayEnd(int n) {
        return toMillis(LocalDate.now().plusDays(n));
    }

    //本月+n月最后一天的结束时间
    public static Long getMonthEndDay(int n) {
        return toMillis(YearMonth.now().plusMonths(n).atEndOfMonth());
    }

    //今年+n年12月31日的结束时间
    public static Long getYearEndDay(int n) {
        return toMillis(LocalDate.of(LocalDate.now().getYear() + n, 12, 31));
    }

    /**
     * Whole calendar days from b to a, positive when a is later.
     */
    public static int differentDaysByMillisecond(Long a, Long b) {
        return (int) ChronoUnit.DAYS.between(toDate(b), toDate(a));
    }

    /**
     * Calendar months from b to a, positive when a is later.
     */
    public static int getMonthDiff(Long a, Long b) {
        return (int) ChronoUnit.MONTHS.between(YearMonth.from(toDate(b)), YearMonth.from(toDate(a)));
    }

    public static Map<String, Long> getDateMap(String rangeStrategy, Integer preNums) {
        return getDateMap(rangeStrategy, 0, preNums);
    }

    /**
     * One entry per offset from..to, ascending: the period's name (the partition is p + name) and
     * its end.
     */
    public static Map<String, Long> getDateMap(String rangeStrategy, int from, int to) {
        RangeStrategyEnum strategy = RangeStrategyEnum.getByCode(rangeStrategy);
        String pattern = strategy == RangeStrategyEnum.DAY ? "yyyyMMdd" : strategy == RangeStrategyEnum.YEAR ? "yyyy" : "yyyyMM";
        DateTimeFormatter formatter = DateTimeFormatter.ofPattern(pattern);
        Map<String, Long> map = new LinkedHashMap<>();
        for (int i = from; i <= to; i++) {
            Long end = strategy == RangeStrategyEnum.DAY ? getDayEnd(i) : strategy == RangeStrategyEnum.YEAR ? getYearEndDay(i) : getMonthEndDay(i);
            map.put(toDate(end).format(formatter), end);
        }
        return map;
    }
}
