/*
 * Holds one recorded time together with its tag's id, full name, colours and memo, and builds
 * display strings for it. Each getText variant formats the time through mTime and joins it to a
 * tag name. That tag name either has its first five characters dropped or has a given root path
 * stripped. The variants that include the memo put it on its own line only when it is non-empty.
 * Setters change the time, tag and memo in place without touching the colours.
 */
package com.valvirel.watasiha.timestamp;

import android.content.Context;

import java.util.regex.Pattern;

public class Timestamp {

    private int timestampId;
    private long timestamp;
    private int tagId;
    private String tagFullName;
    private int textColor;
    private int bgColor;
    private String memo;

    public Timestamp(){

    }

    /**
     * A null memo is stored as an empty string, but setMemo stores whatever it is given, so the
     * text builders still check for null.
     */
    public Timestamp(int timestampId, long timestamp, int tagId, String fullName, int textColor, int bgColor, String memo) {
        this.timestampId = timestampId;
        this.timestamp = timestamp;
        this.tagId = tagId;
        this.tagFullName = fullName;
        this.textColor = textColor;
        this.bgColor = bgColor;
        this.memo = memo!=null?memo:"";
    }

    public String getText(Context context){
        String memo = "";
        // A null or empty memo adds no line.
        if(this.memo != null && !this.memo.isEmpty()){
            memo = "\n" + this.memo;
        }
        return mTime.format(context,timestamp) + "  " + getTagFullNameRootOmitted() + memo;
    }

    public String getText(Context context, String rootPath){
        String memo = "";
        if(this.memo != null && !this.memo.isEmpty()){
            memo = "\n" + this.memo;
        }
        return mTime.format(context,timestamp) + "  " + getRelativeTagName(rootPath) + memo;
    }

    /**
     * Unlike getText, the time and the tag are separated by a line break rather than two spaces.
     */
    public String getTextWithoutMemo(Context context, String rootPath){
        return mTime.format(context,timestamp) + "\n" + getRelativeTagName(rootPath);
    }

    public String getTextWithoutMemo(Context context){
          return mTime.format(context,timestamp) + "  " + getTagFullNameRootOmitted();
    }

    /**
     * Only the time of day comes from mTime.getFormatTime, and three spaces separate it from the
     * relative tag name.
     */
    public String getTextWithoutDate(Context context, String rootPath){
        String memo = "";
        if(this.memo != null && !this.memo.isEmpty()){
            memo = "\n" + this.memo;
        }

        return mTime.getFormatTime(context,timestamp) + "   " + this.getRelativeTagName(rootPath) + memo;
    }

    public String getTextWithoutDateAndMemo(Context context, String rootPath){
        return mTime.getFormatTimeHMS(context,timestamp) + "\n" + this.getRelativeTagName(rootPath);
    }

    // rootPathを除いたtagPathを取得する
    public String getRelativeTagName(String rootPath) {
         // rootPath is matched literally at the start. If it does not match, the full name comes
         // back unchanged.
         return tagFullName.replaceAll("^"+Pattern.quote(rootPath),"");
    }

    public int getTimestampId() {
        return timestampId;
    }

    public long getTimestamp() {
        return timestamp;
    }

    public int getTagId() {
        return tagId;
    }

    /**
     * Drops the first five characters, so "abcdefg" gives "fg". A name shorter than five
     * characters throws StringIndexOutOfBoundsException, and a null name left by the no-argument
     * constructor throws NullPointerException.
     */
    public String getTagFullNameRootOmitted() {
        return tagFullName.substring(5);
    }

    public int getTextColor() {
        return textColor;
    }

    public int getBgColor() {
        return bgColor;
    }

    public String getMemo(){
        return memo;
    }

    public void setTimestamp(long timestamp) {
        this.timestamp = timestamp;
    }

    public void setTagId(int tagId) {
        this.tagId = tagId;
    }

    public void setTagFullName(String tagFullName) {
        this.tagFullName = tagFullName;
    }

    public void setMemo(String memo) {
        this.memo = memo;
    }
}
