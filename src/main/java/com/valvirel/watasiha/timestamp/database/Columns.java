package com.valvirel.watasiha.timestamp.database;

public class Columns {


    // public columns
    public static final String TIMESTAMP_ROW_ID = "timestamps.rowid ";
    public static final String WORD = "word";

    public static final String NAME = "name";
    public static final String FULL_NAME = "full_name";
    public static final String MEMO = "memo";
    public static final String BGCOLOR = "bgcolor";
    public static final String TEXT_COLOR = "text_color";

    public static final String TIMESTAMP = "timestamp";
    public static final String UPDATE_TIME = "update_time";

    // special column
    public static final String LATEST_RECORDED_TIME = "latest_recorded_time";

    // package-private columns
    // when you make column that has the same name with other column, please prefix the class name as you see "PARENT_TAG_ID"
    static final String ID = "id";
    static final String ROW_ID = "row_id";
    static final String WIDGET_ID = "widget_id";

    // table TIMESTAMPS
    static final String TIMESTAMP_ID = "timestamp_id";
    static final String TAG_ID = "tag_id";

    // TABLE POSITION
    static final String POSITION = "position";

    // shortcuts
    static final String SHORTCUT_ID = "shortcut_id";

    static final String PARENT_TAG_ID = "parent_tag_id";
    static final String PARENT_FULL_NAME = "parent_full_name";

    // CAUTION: the leading space before each datatype and constraint is important.
    static final String TEXT = " text";
    static final String INTEGER = " integer";
    static final String PRIMARY_KEY = " primary key";
    static final String NOT_NULL = " not null ";
    /**
     * The trailing space lets a default value be appended directly.
     */
    static final String DEFAULT = " default ";
    static final String UNIQUE = " unique";
}
