package com.valvirel.watasiha.timestamp.ui.statistics;

import com.valvirel.watasiha.timestamp.Tag;

/**
 * The count is stored in Tag's position field, so setCount and setPosition overwrite each other.
 */
public class TagForStatistics extends Tag {
    public TagForStatistics(int id, int address_id, String name, int window_id, int sort_id, int is_disabled) {
        super(id, address_id, name, window_id, sort_id, is_disabled);
    }

    public void setCount(int count) {
        super.setPosition(count);
    }

    public int getCount() {
        return super.getPosition();
    }

}
