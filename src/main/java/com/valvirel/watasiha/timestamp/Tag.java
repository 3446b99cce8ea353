/*
 * Holds the data of one tag: a fixed parent id and id, plus a name, sibling position, text and
 * background colours and a latest recording time that can each be changed through setters. The
 * setters change only this object; nothing here reads from or writes to storage.
 */
package com.valvirel.watasiha.timestamp;

/**
 * One row of the tags table.
 */
public class Tag {
    private final int parentId;
    private final int id;
    private String name;
    /**
     * Order among siblings under one parent; the tests expect values that start at 0 and leave no
     * gaps, for example A0 D1 B2 C3.
     */
    private int position;
    private int textColor;
    private int bgColor;
    /**
     * Tests compare this with record times in milliseconds; the shorter constructor sets it to 0.
     */
    private long latestRecordingTime;

    public Tag(int parentId, int id, String name, int position, int textColor, int bgColor, long latestRecordingTime) {
        this.parentId = parentId;
        this.id = id;
        this.name = name;
        this.position = position;
        this.textColor = textColor;
        this.bgColor = bgColor;
        this.latestRecordingTime = latestRecordingTime;
    }

    /**
     * For callers that have no recording time to give; the latest recording time starts at 0.
     */
    public Tag(int parentId, int id, String name, int position, int textColor, int bgColor) {
        this(parentId, id, name, position, textColor, bgColor, 0L);
    }

    public int getParentId() {
        return parentId;
    }

    public int getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public int getPosition() {
        return position;
    }

    public void setPosition(int position) {
        this.position = position;
    }

    public int getTextColor() {
        return textColor;
    }

    public void setTextColor(int textColor) {
        this.textColor = textColor;
    }

    public int getBgColor() {
        return bgColor;
    }

    public void setBgColor(int bgColor) {
        this.bgColor = bgColor;
    }

    public long getLatestRecordingTime() {
        return latestRecordingTime;
    }

    public void setLatestRecordingTime(long latestRecordingTime) {
        this.latestRecordingTime = latestRecordingTime;
    }

    @Override
    public String toString() {
        // Only the name, so string conversion of a Tag, as in concatenation, yields just its name.
        return name;
    }
}
