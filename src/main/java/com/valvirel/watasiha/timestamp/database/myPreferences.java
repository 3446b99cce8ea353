/*
 * Keeps the app's user settings in one private SharedPreferences file named "settings", reached
 * through a lazily created singleton. Every value is stored as an int. Booleans are written as 1
 * or 0 and read back as true only when the stored value equals 1. Each reader supplies its own
 * default, which is returned until that key has been written once. The widget readers are static,
 * so they work without calling getInstance.
 */
package com.valvirel.watasiha.timestamp.database;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;

public class myPreferences {
	/**
	 * Created on the first getInstance call and reused after that; the class holds no other state,
	 * so every call goes straight through to SharedPreferences.
	 */
	private static myPreferences instance;
	private static final String FILE_NAME = "settings";
	private static final String WIDGET_TAPPED_COUNT = "widget_tapped_count";
	private static final String WIDGET_TEXT_SIZE = "widget_text_size";
	public static final int defaultWidgetTextSize = 40;
	private static final String WIDGET_TEXT_COLOR = "widget_text_color";
	public static final int defaultWidgetTextColor = Color.WHITE;
	private static final String WIDGET_BACKGROUND_COLOR = "widget_background_color";
	public static final int defaultWidgetBgColor = Color.TRANSPARENT;

	private myPreferences(){
	}

	/**
	 * The constructor is private, so this is the only way to reach the non-static writers and
	 * readers.
	 */
	public static myPreferences getInstance(){
		if( instance == null ){
			instance = new myPreferences();
		}
		return instance;
	}

	/**
	 * Tag address ids are stored unchanged; the matching readers return 0 until an id has been
	 * written.
	 */
	public void writeHomeTagAddressId(Context context, int id) {
		write(context, HOME_TAG_ADDRESS_ID, id);
	}

	public void writeCalenderTagAddressId(Context context, int id) {
		write(context, CALENDER_TAG_ADDRESS_ID, id);
	}
	public void writeTimelineTagAddressId(Context context, int id) {
		write(context, TIMELINE_TAG_ADDRESS_ID, id);
	}
	public void writeStatisticsTagAddressId(Context context, int id) {
		write(context, STATISTICS_TAG_ADDRESS_ID, id);
	}

	/**
	 * Booleans become 1 or 0; readIntervalVisible compares with 1, so any other stored int would
	 * read back as false.
	 */
	public void writeIntervalVisibility(Context c,boolean isIntervalVisible){
		write(c, INTERVAL_VISIBLE,isIntervalVisible?1:0);
	}
	public void writeIsMemoSingleLine(Context c,boolean isMemoSingleLine){
		write(c, IS_MEMO_SINGLE_LINE,isMemoSingleLine?1:0);
	}
	public void writeShortcutVisibility(Context c,boolean isShortcutVisible){
		write(c, SHORTCUT_VISIBLE, isShortcutVisible?1:0);
	}
	/**
	 * Font sizes, column numbers and sort values are stored exactly as passed, with no range check
	 * here.
	 */
	public void writeGraphFontSize(Context c,int fontSize){
		write(c, GRAPH_FONT_SIZE, fontSize);
	}
	public void writeTimestampFontSize(Context c,int fontSize){
		write(c, TIMESTAMP_FONT_SIZE, fontSize);
	}
	public void writeTagColumnNumber(Context c,int columnNum){
		write(c, TAG_COLUMN_NUMBER, columnNum);
	}
	public void writeSortByColumn(Context c, int sortColumn){
		write(c,SORT_BY_COLUMN,sortColumn);
	}
	public void writeSortOrder(Context c, int sortOrder){
		write(c,SORT_ORDER,sortOrder);
	}
	public void writeHideSecond(Context c, boolean isHideSecond){
		write(c,HIDE_SECOND,isHideSecond?1:0);
	}
	public void writeAlwaysShowRecordSpecifiedTimeDialog(Context c, boolean alwaysShow){
		write(c,ALWAYS_SHOW_RECORD_SPECIFIED_TIME_DIALOG, alwaysShow ? 1 : 0);
	}

	public void writeFontSizeLabel(Context context, int fontSize) {
		write(context, FONT_SIZE_LABEL, fontSize);
	}
	public void writeFontSizeDate(Context context, int fontSize) {
		write(context, FONT_SIZE_DATE, fontSize);
	}
	public void writeFontSizeTime(Context context, int fontSize) {
		write(context, FONT_SIZE_TIME, fontSize);
	}

	/**
	 * The widget keys are the static constants declared at the top, because the static widget
	 * readers cannot use the instance key fields below.
	 */
	public void writeWidgetTappedCount(Context context, int count){
		write(context,WIDGET_TAPPED_COUNT, count);
	}
	public void writeWidgetTextSize(Context context, int textSize){
		write(context,WIDGET_TEXT_SIZE, textSize);
	}
	public void writeWidgetTextColor(Context context, int textColor){
		write(context,WIDGET_TEXT_COLOR, textColor);
	}
	public void writeWidgetBackgroundColor(Context context, int bgColor){
		write(context,WIDGET_BACKGROUND_COLOR, bgColor);
	}

	/**
	 * Package-private, so only classes in this package can change the vibrate flag.
	 */
	void writeVibrate(Context context, boolean vibrate){
		write(context,VIBRATE, vibrate ? 1 : 0);
	}


	public int readHomeTagAddressId(Context context) {
		return read(context, HOME_TAG_ADDRESS_ID, 0);
	}
	public int readCalenderTagAddressId(Context context) {
		return read(context, CALENDER_TAG_ADDRESS_ID, 0);
	}
	public int readTimelineTagAddressId(Context context) {
		return read(context, TIMELINE_TAG_ADDRESS_ID, 0);
	}
	public int readStatisticsTagAddressId(Context context) {
		return read(context, STATISTICS_TAG_ADDRESS_ID, 0);
	}
	/**
	 * The default is 1, so the interval counts as visible until false has been written.
	 */
	public boolean readIntervalVisible(Context c){
		return 1==read(c, INTERVAL_VISIBLE,1);
	}
	public boolean readIsMemoSingleLine(Context c){
		return 1==read(c, IS_MEMO_SINGLE_LINE,0);
	}

	public boolean readShortcutVisible(Context c){
		return 1==read(c, SHORTCUT_VISIBLE,0);
	}
	/**
	 * Defaults when never written: graph font 10, timestamp font 12, tag columns 1.
	 */
	public int readGraphFontSize(Context c){
		return read(c, GRAPH_FONT_SIZE,10);
	}
	public int readTimestampFontSize(Context c){
		return read(c, TIMESTAMP_FONT_SIZE,12);
	}
	public int readTagColumnNumber(Context c){
		return read(c, TAG_COLUMN_NUMBER,1);
	}
	public int readSortByColumn(Context c){
		return read(c, SORT_BY_COLUMN, 0);
	}
	public int readSortOrder(Context c){
		return read(c,SORT_ORDER,0);
	}
	public boolean readAlwaysShowRecordSpecifiedTimeDialog(Context c){
		return 1==read(c,ALWAYS_SHOW_RECORD_SPECIFIED_TIME_DIALOG,0);
	}
	public boolean readHideSecond(Context c){
		return 1==read(c, HIDE_SECOND,0);
	}

	/**
	 * All three font size readers fall back to 16.
	 */
	public int readFontSizeLabel(Context c){
		return read(c,FONT_SIZE_LABEL,16);
	}
	public int readFontSizeDate(Context c){
		return read(c, FONT_SIZE_DATE,16);
	}
	public int readFontSizeTime(Context c){
		return read(c, FONT_SIZE_TIME,16);
	}

	public int readWidgetTappedCount(Context context){
		return read(context,WIDGET_TAPPED_COUNT, 0);
	}
	/**
	 * Static, so widget code can call it without an instance; the public default constants let
	 * callers compare against the fallback values.
	 */
	public static int readWidgetTextSize(Context context){
		return read(context,WIDGET_TEXT_SIZE, defaultWidgetTextSize);
	}
	public static int readWidgetTextColor(Context context){
		return read(context,WIDGET_TEXT_COLOR, defaultWidgetTextColor);
	}
	public static int readWidgetBackgroundColor(Context context){
		return read(context,WIDGET_BACKGROUND_COLOR, defaultWidgetBgColor);
	}

	/**
	 * The default is 1, so vibration is on until it is turned off.
	 */
	boolean readVibrate(Context context){
		return 1 == read(context,VIBRATE, 1);
	}


	/**
	 * Returns defaultInt when the key is absent; SharedPreferences.getInt throws
	 * ClassCastException if the key holds a value of another type, so each key must stay with this
	 * int pair.
	 */
	private static int read(Context c, String key, int defaultInt) {
		SharedPreferences pref = c.getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE);
		return pref.getInt(key, defaultInt);
	}
	/**
	 * apply updates the in-memory preferences at once and writes to disk in the background, so a
	 * read right after a write already sees the new value.
	 */
	private void write(Context c, String key, int value) {
		SharedPreferences pref = c.getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = pref.edit();
		editor.putInt(key, value);
		editor.apply();
	}

	/**
	 * These overloads use the same file, so a key written as a String or a long has to be read
	 * back through the overload of the same type.
	 */
	private String read(Context c, String key, String defaultString) {
		SharedPreferences pref = c.getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE);
		return pref.getString(key, defaultString);
	}
	private void write(Context c, String key, String value) {
		SharedPreferences pref = c.getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = pref.edit();
		editor.putString(key, value);
		editor.apply();
	}
	private long read(Context c, String key, long defaultLong) {
		SharedPreferences pref = c.getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE);
		return pref.getLong(key, defaultLong);
	}
	private void write(Context c, String key, long value) {
		SharedPreferences pref = c.getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = pref.edit();
		editor.putLong(key, value);
		editor.apply();
	}


	/**
	 * The strings are the keys stored on the device. Changing one leaves the old stored value
	 * unreachable, and its reader falls back to its default.
	 */
	private final String INTERVAL_VISIBLE = "interval_visible";
	private final String SHORTCUT_VISIBLE = "shortcut_visible";
	private final String VIBRATE = "vibrate";
	private final String HIDE_SECOND = "hide_second";
	private final String FONT_SIZE_LABEL = "font_size_label";
	private final String FONT_SIZE_DATE = "font_size_date";
	private final String FONT_SIZE_TIME = "font_size_time";
	private final String HOME_TAG_ADDRESS_ID = "home_tag_address_id";
	private final String CALENDER_TAG_ADDRESS_ID = "calender_tag_address_id";
	private final String TIMELINE_TAG_ADDRESS_ID = "timeline_tag_address_id";
	private final String STATISTICS_TAG_ADDRESS_ID = "statistics_tag_address_id";
	private final String GRAPH_FONT_SIZE = "graph_font_size";
	private final String IS_MEMO_SINGLE_LINE = " is_memo_single_line";
	private final String TIMESTAMP_FONT_SIZE = "timestamp_font_size";
	private final String TAG_COLUMN_NUMBER = "tag_column_number";
	private final String SORT_BY_COLUMN = "sort_by_column";
	private final String SORT_ORDER = "sort_order";
	private final String ALWAYS_SHOW_RECORD_SPECIFIED_TIME_DIALOG = "always_show_record_specified_tme_dialog";
}
