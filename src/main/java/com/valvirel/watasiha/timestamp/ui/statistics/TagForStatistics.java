/*
 * Tag whose position field is reused to hold a statistics count, so setCount overwrites the
 * position and getCount reads it back.
 */
package com.valvirel.watasiha.timestamp.ui.statistics;

import com.valvirel.watasiha.timestamp.Tag;

public class TagForStatistics extends Tag {
    public TagForStatistics(int parentId, int id, String name, int position, int textColor, int bgColor) {
        super(parentId, id, name, position, textColor, bgColor);
    }

    public void setCount(int count) {
        super.setPosition(count);
    }

    public int getCount() {
        return super.getPosition();
    }

}
