/*
 * Plain holder for one row of a dot graph: label text, its colours and the dot positions. The
 * setters and add fill it, and DotDataAdapter reads it when binding rows.
 */
package com.valvirel.watasiha.timestamp.ui.dotgraph;

import java.util.LinkedList;
import java.util.List;

public class DotData {
    private int bgColor;
    private int textColor;
    private List<Double> positions;
    private String text;

    public void setBgColor(int bgColor) {
        this.bgColor = bgColor;
    }
    public void setTextColor(int textColor) {
        this.textColor = textColor;
    }
    public void setText(String text) {
        this.text = text;
    }

    public int getBgColor() {
        return bgColor;
    }

    public int getTextColor() {
        return textColor;
    }

    public List<Double> getPositions() {
        return positions;
    }

    public String getText() {
        return text;
    }

    /**
     * The list is created on the first add, so getPositions returns null until something has been
     * added.
     */
    public void add(Double d) {
        if (positions == null) {
            positions = new LinkedList<>();
        }
        positions.add(d);
    }
}
