/*
 * Holds one shortcut entry: which tag it points to, the tag's name and colours, and its position.
 * Name, colours and position can be changed after creation, and toString yields the name so list
 * adapters display it directly.
 */
package com.valvirel.watasiha.timestamp;

public class TagShortcut {
    /**
     * id identifies the shortcut entry itself, separate from tagId, the tag it points to; neither
     * has a setter.
     */
    private int id;
    private int tagId;
    private String tagName;
    private int position;
    private int textColor;
    private int bgColor;


    public TagShortcut(int id, int tagId, String tagName, int position, int textColor, int bgColor) {
        this.id = id;
        this.tagId = tagId;
        this.tagName = tagName;
        this.position = position;
        this.textColor = textColor;
        this.bgColor = bgColor;
    }

    public int getId() {
        return id;
    }

    public int getTagId() {
        return tagId;
    }

    public String getTagName() {
        return tagName;
    }

    public int getTextColor() {
        return textColor;
    }

    public int getBgColor() {
        return bgColor;
    }
    /*
     * Adapter's getItem() returns this class's instance and setText of it based on object.toString().
     */
    @Override
    public String toString() {
        return getTagName();
    }

    public void setTagName(String name) {
        this.tagName = name;
    }

    public void setTextColor(int color) {
        textColor = color;
    }

    public void setBgColor(int color) {
        bgColor = color;
    }

    public int getPosition() {
        return position;
    }

    public void setPosition(int position) {
        this.position = position;
    }
}
