package com.valvirel.watasiha.mylibrary;

import android.content.Context;

import java.text.DateFormat;
import java.text.DateFormatSymbols;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/**
 * Small working replacement for the maker's own library, which no registry serves: Calendar
 * arithmetic and formatting in the default time zone and locale. Every month here, returned or
 * taken, is 0-based (0 = January); weeks run Sunday to Saturday.
 */
public class Time {
    public static int[] getCurrentTime() {
        return toArray(System.currentTimeMillis());
    }

    // {year, month, date, hour, minute, second}
    public static int[] toArray(long timestamp) {
        Calendar calendar = calendar(timestamp);
        return new int[]{
                calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH),
                calendar.get(Calendar.HOUR_OF_DAY), calendar.get(Calendar.MINUTE), calendar.get(Calendar.SECOND)
        };
    }

    public static int[] getCurrentYMD() {
        return ymd(Calendar.getInstance());
    }

    public static int[] getDate(long datetime) {
        return toArray(datetime);
    }

    public static int[] getFirstDateOfWeek(long datetime) {
        Calendar calendar = calendar(datetime);
        calendar.add(Calendar.DAY_OF_MONTH, Calendar.SUNDAY - calendar.get(Calendar.DAY_OF_WEEK));
        return ymd(calendar);
    }

    public static int[] getLastDateOfWeek(long datetime) {
        Calendar calendar = calendar(datetime);
        calendar.add(Calendar.DAY_OF_MONTH, Calendar.SATURDAY - calendar.get(Calendar.DAY_OF_WEEK));
        return ymd(calendar);
    }

    public static int[] getFirstDateOfMonth(long datetime) {
        Calendar calendar = calendar(datetime);
        calendar.set(Calendar.DAY_OF_MONTH, 1);
        return ymd(calendar);
    }

    public static int[] getLastDateOfMonth(long datetime) {
        Calendar calendar = calendar(datetime);
        calendar.set(Calendar.DAY_OF_MONTH, calendar.getActualMaximum(Calendar.DAY_OF_MONTH));
        return ymd(calendar);
    }

    public static int[] getFirstDateOfYear(long datetime) {
        Calendar calendar = calendar(datetime);
        calendar.set(Calendar.DAY_OF_YEAR, 1);
        return ymd(calendar);
    }

    public static int[] getLastDateOfYear(long datetime) {
        Calendar calendar = calendar(datetime);
        calendar.set(Calendar.DAY_OF_YEAR, calendar.getActualMaximum(Calendar.DAY_OF_YEAR));
        return ymd(calendar);
    }

    public static long getTheBeginningOfCurrentMonth() {
        Calendar calendar = startOfDay(System.currentTimeMillis());
        calendar.set(Calendar.DAY_OF_MONTH, 1);
        return calendar.getTimeInMillis();
    }

    public static long getTheBeginningOfDay(long timestamp) {
        return startOfDay(timestamp).getTimeInMillis();
    }

    // Day of week of the 1st: 1 = Sunday ... 7 = Saturday.
    public static int getFirstDateDow(int year, int month) {
        return firstOfMonth(year, month).get(Calendar.DAY_OF_WEEK);
    }

    // Number of days in the month.
    public static int getLastDate(int year, int month) {
        return firstOfMonth(year, month).getActualMaximum(Calendar.DAY_OF_MONTH);
    }

    public static String formatDateTime(Context context, long timestamp, String space) {
        return getFormatDate(context, timestamp) + space + getFormatTimeHMS(context, timestamp);
    }

    public static String getFormatDate(Context context, long timestamp) {
        return getFormatDateWithoutDow(context, timestamp) + " (" + getDayOfWeekStringWithoutBrackets(context, timestamp) + ")";
    }

    // The locale's short date pattern with a four-digit year.
    public static String getFormatDateWithoutDow(Context context, long timestamp) {
        String pattern = ((SimpleDateFormat) DateFormat.getDateInstance(DateFormat.SHORT, Locale.getDefault())).toPattern();
        return format(pattern.replaceAll("y+", "yyyy"), timestamp);
    }

    public static String getDayOfWeekStringWithoutBrackets(Context context, long timestamp) {
        return format("EEE", timestamp);
    }

    public static String getFormatTime(Context context, long timestamp) {
        return format(is24(context) ? "HH:mm" : "h:mm a", timestamp);
    }

    public static String getFormatTimeHMS(Context context, long timestamp) {
        return format(is24(context) ? "HH:mm:ss" : "h:mm:ss a", timestamp);
    }

    // Short names, Sunday first.
    public static String[] getDows(Context context) {
        String[] weekdays = DateFormatSymbols.getInstance(Locale.getDefault()).getShortWeekdays();
        String[] dows = new String[7];
        for (int i = 0; i < 7; i++) {
            dows[i] = weekdays[Calendar.SUNDAY + i];
        }
        return dows;
    }

    // A duration as h:mm:ss; hours go past 24.
    public static String convertMilliSec(long ms) {
        long seconds = ms / 1000;
        return String.format(Locale.US, "%02d:%02d:%02d", seconds / 3600, seconds / 60 % 60, seconds % 60);
    }

    // Fraction of the local day elapsed at timestamp, 0 <= x < 1 (a day may last 23 or 25 h).
    public static double positionOfInThe24H(long timestamp) {
        Calendar start = startOfDay(timestamp);
        long begin = start.getTimeInMillis();
        start.add(Calendar.DAY_OF_MONTH, 1);
        return (double) (timestamp - begin) / (start.getTimeInMillis() - begin);
    }

    public static boolean isToday(long timestamp) {
        return getTheBeginningOfDay(timestamp) == getTheBeginningOfDay(System.currentTimeMillis());
    }

    public static boolean is24(Context context) {
        return android.text.format.DateFormat.is24HourFormat(context);
    }

    private static Calendar calendar(long timestamp) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(timestamp);
        return calendar;
    }

    private static Calendar startOfDay(long timestamp) {
        Calendar calendar = calendar(timestamp);
        calendar.set(Calendar.HOUR_OF_DAY, 0);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);
        return calendar;
    }

    private static Calendar firstOfMonth(int year, int month) {
        Calendar calendar = Calendar.getInstance();
        calendar.clear();
        calendar.set(year, month, 1);
        return calendar;
    }

    private static int[] ymd(Calendar calendar) {
        return new int[]{calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH)};
    }

    private static String format(String pattern, long timestamp) {
        return new SimpleDateFormat(pattern, Locale.getDefault()).format(new Date(timestamp));
    }
}
