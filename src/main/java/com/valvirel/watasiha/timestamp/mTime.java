/*
 * Static adapter over the shared Time library. getCurrentTime and toArray add one to the month so
 * it runs 1-12; the other date, range, formatting and clock calls are forwarded unchanged. toLong
 * turns a six-element date array into epoch milliseconds with Calendar.
 */
package com.valvirel.watasiha.timestamp;

import android.content.Context;

import com.valvirel.watasiha.mylibrary.Time;

import java.util.Calendar;

public class mTime {

    // return currentTime {year, month(1-12 not 0-11), date, hour, minute, second}
    public static int[] getCurrentTime(){
       int[] time = Time.getCurrentTime();
        // Index 1 is the month, and adding one turns the library's 0-11 into 1-12, so 0 for
        // January becomes 1.
        time[1] ++;

        return time;
    }

    public static long getTheBeginningOfCurrentMonth(){
         return Time.getTheBeginningOfCurrentMonth();
    }

    // return current year, month, date
    // return int[] {year, month, date}
    public static int[] getCurrentYMD(){
        return Time.getCurrentYMD();
    }

    // return {Y,M,D,H,M,S}
    public static int[] getDate(long datetime){
        return Time.getDate(datetime);
    }

    public static int[] getFirstDateOfWeek(long datetime){
        return Time.getFirstDateOfWeek(datetime);
    }

    public static int[] getLastDateOfWeek(long datetime){
        return Time.getLastDateOfWeek(datetime);
    }

    public static int[] getFirstDateOfMonth(long datetime){
        return Time.getFirstDateOfMonth(datetime);
    }

    public static int[] getLastDateOfMonth(long datetime){
        return Time.getLastDateOfMonth(datetime);
    }

    public static int[] getFirstDateOfYear(long datetime){
        return Time.getFirstDateOfYear(datetime);
    }

    public static int[] getLastDateOfYear(long datetime){
        return Time.getLastDateOfYear(datetime);
    }

    public static String format(Context context, long timestamp){
       // Passes three spaces as the separator string.
       return format(context,timestamp,"   ");
    }

    public static String format(Context context, long timestamp, String space){
        return Time.formatDateTime(context,timestamp,space);
    }

    // 1日がある曜日を取得(1は日曜、2は月曜,、、）
    public static int getFirstDateDow(int year, int month /*1-12*/){
        return Time.getFirstDateDow(year, month);
    }

    public static int getLastDate(int year, int month /*1-12*/){
        return Time.getLastDate(year, month);
    }

    public static String getFormatDate(Context context, long timestamp){
        return Time.getFormatDate(context, timestamp);
    }

    public static String getFormatDateWithoutDow(Context context, long timestamp){
        return Time.getFormatDateWithoutDow(context, timestamp);
    }

    public static String getFormatTime(Context context, long timestamp){
        return Time.getFormatTime(context, timestamp);
    }

    // 秒までの時刻
    public static String getFormatTimeHMS(Context context, long timestamp){
        return Time.getFormatTimeHMS(context, timestamp);
    }

    public static String getDayOfWeekStringWithoutBrackets(Context context, long timestamp) {
        return Time.getDayOfWeekStringWithoutBrackets(context, timestamp);
    }

    public static String[] getDows(Context context){
        return Time.getDows(context);
    }

    /**
     * The month here is zero-based. It is raised by one because toLong subtracts one, so month 0
     * reaches Calendar as January at 00:00:00.
     */
    public static long getTheBeginningOfDay(int year, int month, int day){
        int[] date = {year, month+1, day, 0,0,0};
         return toLong(date);
    }

    public static long getTheBeginningOfDay(long timestamp){
        return Time.getTheBeginningOfDay(timestamp);
    }

    /**
     * Expects {year, month 1-12, day, hour, minute, second}. clear() zeroes the milliseconds and
     * other fields first, and the default time zone applies. Calendar's lenient default rolls
     * out-of-range values over, so month 13 becomes January of the next year. An array with fewer
     * than six elements throws ArrayIndexOutOfBoundsException.
     */
    public static long toLong(int[] date){

        Calendar cal = Calendar.getInstance();
        cal.clear();
        cal.set(date[0],date[1]-1,date[2],date[3],date[4],date[5]);

        return cal.getTimeInMillis();
    }

    public static int[] toArray(long timestamp){
        int[] datetime = Time.toArray(timestamp);
        // Applies the same month shift as getCurrentTime, from 0-11 to 1-12.
        datetime[1]++;
        return datetime;
    }

    // ミリ秒[00:00:00:000]
    public static String convertMilliSec(long ms){
    return Time.convertMilliSec(ms);
    }

    public static double positionOfInThe24H(long timestamp){
        return Time.positionOfInThe24H(timestamp);
    }

    public static boolean isToday(long timestamp){
        return Time.isToday(timestamp);
    }

    public static boolean is24(Context context){
        return Time.is24(context);
    }
}
