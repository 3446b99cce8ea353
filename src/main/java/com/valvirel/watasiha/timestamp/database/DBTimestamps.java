/*
 * Stores timestamp rows in a SQLite table and answers list, export and statistics requests with
 * raw SQL built by string concatenation. Every read goes through the same query builders: a
 * half-open time range, an optional restriction to a tag and its descendants, and an optional memo
 * substring, with tags and memos joined in. Writes stamp update_time with the wall clock, and
 * insert also updates the tag's latest recorded time and the memo. Listing and exports page
 * through results with limit/offset until a page comes back empty. Interval statistics live in one
 * static HistogramOfInterval, so the average and deviation reflect whichever histogram request ran
 * last.
 */
package com.valvirel.watasiha.timestamp.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;
import android.text.format.DateUtils;
import android.util.Pair;

import com.valvirel.watasiha.timestamp.MainModel;
import com.valvirel.watasiha.timestamp.Timestamp;
import com.valvirel.watasiha.timestamp.mTime;
import com.valvirel.watasiha.timestamp.ui.statistics.StringIntegerPairList;
import com.valvirel.watasiha.timestamp.ui.statistics.TagForStatistics;

import java.io.BufferedOutputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;
import java.util.Set;

/**
 * タイムスタンプ
 */
class DBTimestamps extends DBAbstract {
    /**
     * Table name used in every FROM clause here and passed to myDatabase for the year min/max
     * lookups.
     */
    static final String TABLE_NAME = "timestamps";
    /**
     * Column definitions handed to createTable; the unique pair means one tag cannot hold two rows
     * with the same millisecond time, so inserting such a pair makes insertOrThrow throw.
     */
    private final String[] ATTRIBUTES = {
            "timestamp_id integer primary key not null ",
            "timestamp integer",
            "update_time integer",
            "tag_id integer",
            getForeignKeyConstraint("tag_id", "tags", "tag_id"),
            " unique(timestamp,tag_id)",
    };

    @Override
    void createTableAndInsertInitialValues(SQLiteDatabase db) {
        createTable(db, TABLE_NAME, ATTRIBUTES);
    }

    /**
     * 保存済みか判定しないため、保存前にDBから判定すること
     */
    void insert(SQLiteDatabase db, DBTags dbTags, DBMemo dbMemo, int id, long time, int tagId, String memo) {
        // The id comes from the caller rather than being generated, so a duplicate id or duplicate
        // (timestamp, tag_id) pair throws before the tag and memo steps run.
        ContentValues values = new ContentValues();
        values.put("timestamp_id", id);
        values.put("timestamp", time);
        values.put("tag_id", tagId);
        putUpdateTime(values);
        db.insertOrThrow(TABLE_NAME, null, values);

        // Runs only after the row insert succeeded, so a failed insert leaves the tag's latest
        // recorded time untouched.
        dbTags.updateLatestRecordedTime(db, tagId, time);
        // A null or empty memo creates no memos row, which is why readers join memos with a left
        // outer join.
        if (memo != null && !memo.isEmpty()) dbMemo.insert(db, id, memo);
    }

    /**
     * Changes only the time and update_time of this row; the tag's latest recorded time and the
     * memo are not touched here.
     */
    void updateTime(SQLiteDatabase db, int id, long time) {
        ContentValues values = new ContentValues();
        values.put("timestamp", time);
        putUpdateTime(values);
        // The id is concatenated into the where clause; if no row has that id, nothing is updated
        // and no error is raised.
        db.update(TABLE_NAME, values, "timestamp_id=" + id, null);
    }

    void updateTag(SQLiteDatabase db, int id, int tagId) {
        ContentValues values = new ContentValues();
        values.put("tag_id", tagId);
        putUpdateTime(values);
        db.update(TABLE_NAME, values, "timestamp_id=" + id, null);
    }

    /**
     * Rewrites tag and time together, then hands the memo to a fresh DBMemo, which receives
     * myDatabase as well.
     */
    void update(SQLiteDatabase db, myDatabase myDatabase, int id, int tagId, long time, String memo) {
        ContentValues values = new ContentValues();
        values.put("tag_id", tagId);
        values.put("timestamp", time);
        putUpdateTime(values);
        db.update(TABLE_NAME, values, "timestamp_id=" + id, null);

        new DBMemo().update(db, myDatabase, id, memo);
    }

    void delete(SQLiteDatabase db, int id) {
        db.delete(TABLE_NAME, "timestamp_id=" + id, null);
    }

    /**
     * Records the wall-clock millisecond at which the row was written, not the recorded event
     * time.
     */
    private void putUpdateTime(ContentValues values) {
        values.put("update_time", System.currentTimeMillis());
    }

    /**
     * Matches the exact tag id only; rows of descendant tags stay.
     */
    void deleteByTagId(SQLiteDatabase db, int tagId) {
        db.delete(TABLE_NAME, "tag_id=" + tagId, null);
    }

    /*
     * 指定タグ自身（子孫を含まない）の期間内のタイムスタンプを削除
     */
    void delete(SQLiteDatabase db, int tagId, long rangeStartTime, long rangeEndTime, String memo) {
        // The delete goes through an IN subquery because the memo filter needs the memos join,
        // which a plain delete on this table cannot reference.
        String where = "timestamp_id in ("
                + getSelectingExceptDescendantsTagIdQuery("timestamp_id", tagId, rangeStartTime, rangeEndTime, memo)
                + ")";
        db.delete(TABLE_NAME, where, null);
    }

    /**
     * Returns the row count of this page so callers can tell when paging has reached the end; the
     * rows themselves are appended to the shared MainModel.timestampList.
     */
    public int addToTimestampList(SQLiteDatabase db, int tagId, long rangeStartTime, long rangeEndTime, String memo, int limit, int offset) {
        Cursor cursor = select(db, tagId, rangeStartTime, rangeEndTime, memo, myDatabase.ORDER_BY_FOR_CALENDER_TIMELINE_SHARE_COPY, limit, offset);
        // Read before the helper below, which closes the cursor.
        int count = cursor.getCount();

        addToTimestampList(cursor);
        return count;
    }

    public List<Timestamp> select(SQLiteDatabase db, int tagId, long rangeStartTime, long rangeEndTime, String memo, int limit, int offset) {
        // Same query and ordering as the list loader, but the rows go into a new list owned by the
        // caller instead of the shared list.
        Cursor cursor = select(db, tagId, rangeStartTime, rangeEndTime, memo, myDatabase.ORDER_BY_FOR_CALENDER_TIMELINE_SHARE_COPY, limit, offset);

        List<Timestamp> timestamps = new LinkedList<Timestamp>();
        Timestamp timestamp;
        while (cursor.moveToNext()) {
            timestamp = getTimestamp(cursor);
            timestamps.add(timestamp);
        }
        cursor.close();
        return timestamps;
    }

    /**
     * Drains the cursor into MainModel.timestampList and closes it, so the cursor cannot be reused
     * afterwards.
     */
    private void addToTimestampList(Cursor cursor) {
        Timestamp timestamp;
        while (cursor.moveToNext()) {
            timestamp = getTimestamp(cursor);
            MainModel.timestampList.add(timestamp);
        }
        cursor.close();
    }

    /**
     * Builds one Timestamp from a joined row: text_color and bgcolor come from tags, memo from
     * memos, and memo is null for a row without a memo under the left join.
     */
    private Timestamp getTimestamp(Cursor cursor) {
        return new Timestamp(
                cursor.getInt(cursor.getColumnIndex("timestamp_id")),
                cursor.getLong(cursor.getColumnIndex("timestamp")),
                cursor.getInt(cursor.getColumnIndex("tag_id")),
                DBAbstract.getTagFullName(cursor),
                cursor.getInt(cursor.getColumnIndex("text_color")),
                cursor.getInt(cursor.getColumnIndex("bgcolor")),
                cursor.getString(cursor.getColumnIndex("memo"))
        );
    }

    /**
     * タイムスタンプ取得
     */
    private Cursor select(SQLiteDatabase db, int tagId, long rangeStartTime, long rangeEndTime, String memo, String orderBy, int limit, int offset) {
        // Locale.ENGLISH keeps the digits ASCII whatever the device locale is; limit 1000 offset
        // 2000 appends " limit 1000 offset 2000 ".
        String q = getSelectingQuery(db, tagId, rangeStartTime, rangeEndTime, memo, orderBy)
                + String.format(Locale.ENGLISH, " limit %d offset %d ", limit, offset);
        return db.rawQuery(q, null);
    }

    /**
     * The range is half-open: with start 1000 and end 2000 a row at 1000 is included and one at
     * 2000 is not.
     */
    private String getSelectingQuery(SQLiteDatabase db, int tagId, long rangeStartTime, long rangeEndTime, String memo, String orderBy) {
        return this.getSelectingQuery(
                "*",
                memo,
                " where timestamp>=" + rangeStartTime + " and timestamp<" + rangeEndTime + getDescendantsAndSelfWhereClause(db, tagId) + getMemoWhereClause(memo) + " order by " + orderBy
        );
    }

    /**
     * 集計用: group by / order by を付加したクエリ
     */
    private String getSelectingQuery(SQLiteDatabase db, String selectionClause, int tagId, long rangeStartTime, long rangeEndTime, String memo, String groupColumn, String orderByColumn, String orderDirection) {
        // Group by is added only for a non-empty groupColumn, and order by only for a non-empty
        // orderDirection, in which case orderByColumn is ignored; the pieces are joined without
        // spaces, so callers pass padded values such as " c " and " desc ".
        return this.getSelectingQuery(
                selectionClause,
                memo,
                " where timestamp>=" + rangeStartTime + " and timestamp<" + rangeEndTime +
                        getDescendantsAndSelfWhereClause(db, tagId) +
                        getMemoWhereClause(memo) +
                        ((groupColumn == null || groupColumn.isEmpty()) ? "" : (" group by " + groupColumn)) +
                        ((orderDirection == null || orderDirection.isEmpty()) ? "" : (" order by " + orderByColumn + orderDirection))
        );
    }

    /**
     * 指定タグ自身のみ（子孫タグを含まない）
     */
    private String getSelectingExceptDescendantsTagIdQuery(String selectionClause, int tagId, long rangeStartTime, long rangeEndTime, String memo) {
        // Filters on tag_id equal to tagId alone, with no special case for 0, unlike the
        // descendant clause used by the other builders.
        return this.getSelectingQuery(
                selectionClause,
                memo,
                " where "
                        + "timestamp>=" + rangeStartTime
                        + " and timestamp<" + rangeEndTime
                        + " and tag_id=" + tagId + getMemoWhereClause(memo)
        );
    }

    /**
     * メモ指定時はメモのあるタイムスタンプのみ結合
     */
    private String getSelectingQuery(String selectionClause, String memo, String whereClause) {
        // Without a memo filter both joins are left outer, so rows lacking a tag or memo row still
        // appear; with a filter the inner join drops rows without a memo, which the like clause
        // would reject anyway.
        if (memo == null || memo.isEmpty()) {
            return " select " + selectionClause + " from " + TABLE_NAME + " left outer join tags using(tag_id) left outer join memos using(timestamp_id)" +
                    whereClause;
        } else {
            // A natural join matches on every column name the two tables share, not only
            // timestamp_id.
            return " select " + selectionClause + " from " + TABLE_NAME + " natural inner join memos" +
                    " left outer join tags using(tag_id)" +
                    whereClause;
        }
    }

    /**
     * Groups by a strftime label such as "%m" and writes each group's count into the caller's
     * pairList, so labels the query produces must match the labels pairList was built with.
     */
    public List<Pair<String, Integer>> selectGroupByCount(SQLiteDatabase db, int tagId, long rangeStartTime, long rangeEndTime, String memo, String strftimeOrder, StringIntegerPairList pairList) {
        Cursor cursor = db.rawQuery(
                getSelectGroupByCountQuery(db, tagId, rangeStartTime, rangeEndTime, memo, getTimeUnitColumn(strftimeOrder))
                , null);
        while (cursor.moveToNext()) {
            // Strips every leading zero, so "03" becomes "3" and "00" becomes the empty string,
            // which the next lines turn into "0".
            String group = cursor.getString(cursor.getColumnIndex("g")).replaceAll("^0+", "");
            int count = cursor.getInt(cursor.getColumnIndex("c"));
            if (group.isEmpty()) group = "0";
            pairList.set(group, count);
        }
        cursor.close();

        return pairList.toPair();
    }

    /**
     * 曜日ごとの件数
     */
    public List<Pair<String, Integer>> selectGroupByDowCount(Context context, SQLiteDatabase db, int tagId, long rangeStartTime, long rangeEndTime, String memo) {
        // strftime %w yields 0 to 6 starting from Sunday, which is used as an index into the day
        // names.
        Cursor cursor = db.rawQuery(
                getSelectGroupByCountQuery(db, tagId, rangeStartTime, rangeEndTime, memo, getTimeUnitColumn("%w"))
                , null);
        // The day-name array must hold at least seven entries in that Sunday-first order, or the
        // index below runs past its end.
        String[] dows = mTime.getDows(context);
        StringIntegerPairList pairList = new StringIntegerPairList(dows);
        while (cursor.moveToNext()) {
            pairList.set(dows[cursor.getInt(cursor.getColumnIndex("g"))], cursor.getInt(cursor.getColumnIndex("c")));
        }
        cursor.close();

        return pairList.toPair();
    }

    /*
     * タグごとの件数（多い順）
     */
    public List<TagForStatistics> selectGroupByTagCount(SQLiteDatabase db, int tagId, long rangeStartTime, long rangeEndTime, String memo) {
        // Selects every joined column plus the tag id as g and the row count as c, grouped per tag
        // and ordered by count descending; the tag columns read below come from one row of each
        // group.
        String q = getSelectingQuery(
                db, " * ,tag_id as g, count(*) as c ",
                tagId, rangeStartTime, rangeEndTime, memo, " g ", " c ", " desc "
        );

        List<TagForStatistics> tagCounts = new LinkedList<TagForStatistics>();
        TagForStatistics next;
        // Tag ids in the list are limited to tagId and its descendants unless tagId is 0.
        Cursor cursor = db.rawQuery(q, null);

        while (cursor.moveToNext()) {
            next = new TagForStatistics(
                    cursor.getInt(cursor.getColumnIndex("parent_tag_id")), cursor.getInt(cursor.getColumnIndex("tag_id")), cursor.getString(cursor.getColumnIndex("name")), cursor.getInt(cursor.getColumnIndex("position")), cursor.getInt(cursor.getColumnIndex("text_color")), cursor.getInt(cursor.getColumnIndex("bgcolor"))
            );
            next.setCount(cursor.getInt(cursor.getColumnIndex("c")));
            tagCounts.add(next);
        }
        cursor.close();

        return tagCounts;
    }

    /**
     * Group
     */
    private String getSelectGroupByCountQuery(SQLiteDatabase db, int tagId, long rangeStartTime, long rangeEndTime, String memo, String groupColumn) {
        // Counts rows per time label and orders the groups ascending by that label.
        return getSelectingQuery(
                db,
                groupColumn + " as g, count(*) as c ",
                tagId, rangeStartTime, rangeEndTime, memo,
                " g ", " g ", " asc "
        );
    }

    /**
     * 日（または時間帯）ごとの件数の分布
     */
    public List<Pair<String, Integer>> selectCountDistribution(SQLiteDatabase db, int tagId, long rangeStartTime, long rangeEndTime, String memo, boolean withHour) {
        // The inner query counts rows per day, or per day and hour, and the outer query counts how
        // many of those groups share each count; days holding 2, 2 and 5 rows give ("2", 2) and
        // ("5", 1), and empty days produce no group.
        String q = " select c, count(c) as meta_c from (" +
                this.getSelectingQuery(
                        db,
                        " count(*) as c ",
                        tagId, rangeStartTime, rangeEndTime, memo,
                        getTimeUnitColumn("%Y-%m-%d" + (withHour ? " %H" : "")),
                        null, null
                ) + ") group by c order by c;";

        // Rows come out ordered by the per-group count c ascending.
        Cursor cursor = db.rawQuery(q, null);
        List<Pair<String, Integer>> result = new LinkedList<Pair<String, Integer>>();
        while (cursor.moveToNext()) {
            result.add(
                    Pair.create(
                            cursor.getString(cursor.getColumnIndex("c")),
                            cursor.getInt(cursor.getColumnIndex("meta_c"))
                    )
            );
        }
        cursor.close();

        return result;
    }

    private String getTimeUnitColumn(String strftimeOrder) {
        // Stored times are milliseconds, so they are divided by 1000 before the unixepoch
        // conversion, dropping the sub-second part, and the result is shifted to local time before
        // formatting.
        return "strftime(" + "'" + strftimeOrder + "'" + ",datetime(timestamp/1000,'unixepoch'),'localtime')";
    }

    public int selectMaxYear(myDatabase myDatabase) {
        // The year of the latest local-time timestamp, taken as the maximum of the "%Y" label.
        return myDatabase.getMaxValue(TABLE_NAME, getTimeUnitColumn("%Y"));
    }

    public int selectMinYear(myDatabase myDatabase) {
        int result = myDatabase.getMinValue(TABLE_NAME, getTimeUnitColumn("%Y"));
        // Any result below 1970, such as 0, is raised to 1970.
        return (result < 1970) ? 1970 : result;
    }

    /**
     * 24時間内の位置の分布
     */
    public List<Double> selectTimestamps(SQLiteDatabase db, int tagId, long rangeStartTime, long rangeEndTime, String memo) {
        // Reads every matching row in ascending time order without paging and maps each to its
        // position within a day through mTime.positionOfInThe24H.
        String q = getSelectingQuery(db, tagId, rangeStartTime, rangeEndTime, memo, "timestamp asc ");

        List<Double> result = new ArrayList<>();
        Cursor cursor = db.rawQuery(q, null);
        while (cursor.moveToNext()) {
            result.add(mTime.positionOfInThe24H(cursor.getLong(cursor.getColumnIndex("timestamp"))));
        }
        cursor.close();

        return result;
    }

    /**
     * カレンダー: 記録のある日付
     * month start from 0
     */
    List<Integer> selectRecordedDatesOfDescendants(SQLiteDatabase db, int tagId, int year, int month, String memo) {
        // Returns the distinct local day numbers with records in one month; month is zero-based,
        // so month 0 is formatted as "-01" in the year-month comparison.
        String q = "select distinct " +
                " " + getTimeUnitColumn("%d") + " as date" +
                " from " + TABLE_NAME + " " +
                " left outer join memos using(timestamp_id)" + " " +
                " where " +
                " " + getTimeUnitColumn("%Y-%m") + "=" + String.format(Locale.ENGLISH, "'%04d-%02d'", year, month + 1) +
                " and " + this.getTimestampWhereClause(year, month) +
                this.getDescendantsAndSelfWhereClause(db, tagId) +
                this.getMemoWhereClause(memo)
                + ";";
        // Two conditions meet here: the numeric range from getTimestampWhereClause and an exact
        // match on the local year-month label.
        Cursor cursor = db.rawQuery(q, null);
        List<Integer> dates = new LinkedList<Integer>();
        while (cursor.moveToNext()) {
            // "%d" yields "01" to "31"; removing one leading zero gives "1" to "31" for parseInt.
            dates.add(Integer.parseInt(cursor.getString(cursor.getColumnIndex("date")).replaceAll("^0", "")));
        }
        cursor.close();
        return dates;
    }

    /**
     * month start from 0
     */
    private String getTimestampWhereClause(int year, int month) {
        // The range starts at the beginning of day 1 of the zero-based month and spans the number
        // returned by mTime.getLastDate in whole days; 30 gives 2,592,000,000 ms.
        long start = mTime.getTheBeginningOfDay(year, month, 1);
        return
                "timestamp>=" + start
                        + " and timestamp<" + (start + mTime.getLastDate(year, month) * DateUtils.DAY_IN_MILLIS)
                        + " ";
    }

    /*
     * タグ自身と子孫タグに限定する条件
     */
    private String getDescendantsAndSelfWhereClause(SQLiteDatabase db, int tagId) {
        // A tagId of 0 means no tag filter; otherwise the id set is the tag's descendants plus the
        // tag itself, so tag 5 with descendants 7 and 9 yields " and tag_id IN (7,9,5)" in the
        // set's iteration order.
        if (tagId == 0) return "";
        Set<Integer> descendants = new DBTags().selectDescendantsIds(db, tagId);
        descendants.add(tagId);
        return " and tag_id IN (" + TextUtils.join(",", descendants) + ")";
    }

    private String getMemoWhereClause(String memo) {
        if (memo == null || memo.isEmpty()) return "";
        // Single quotes are escaped through DBAbstract.escapeSingleQuote, and the surrounding
        // percent signs make this a substring match in which % and _ typed in the memo also act as
        // wildcards.
        return " and memo like '%" + DBAbstract.escapeSingleQuote(memo) + "%' ";
    }

    /**
     * 逐次ループ読み込み
     */
    String getString(Context context, SQLiteDatabase db, int tagId, long rangeStartTime, long rangeEndTime, String memo) {
        // Builds one text block from pages of 1000 rows in the listing order, reusing a single
        // Timestamp and ending each entry with a blank line.
        StringBuilder sb = new StringBuilder();
        Timestamp timestamp = new Timestamp();

        int limit = 1000;
        int offset = 0;
        Cursor cursor;
        int count;
        do {
            cursor = select(db, tagId, rangeStartTime, rangeEndTime, memo, myDatabase.ORDER_BY_FOR_CALENDER_TIMELINE_SHARE_COPY, limit, offset);
            // The loop stops only after a page comes back with no rows, so one query beyond the
            // last full page is always made.
            count = cursor.getCount();
            while (cursor.moveToNext()) {
                timestamp.setTimestamp(cursor.getLong(cursor.getColumnIndex("timestamp")));
                timestamp.setTagId(cursor.getInt(cursor.getColumnIndex("tag_id")));
                timestamp.setTagFullName(DBAbstract.getTagFullName(cursor));
                // Memo may be null here for rows without a memo, and it is passed on as is.
                timestamp.setMemo(cursor.getString(cursor.getColumnIndex("memo")));
                sb.append(timestamp.getText(context));
                sb.append("\n\n");
            }
            cursor.close();
            offset += limit;
        } while (count > 0);

        return sb.toString();
    }

    /**
     * Writes CSV rows (date, day of week, time, tag name with the root omitted, memo) as UTF-8 in
     * ascending time order, in pages of 25000 rows, until a page comes back empty.
     */
    void write(Context context, SQLiteDatabase db, OutputStream ostream, int tagId, long rangeStartTime, long rangeEndTime, String memo) throws Exception {
        String[] fields = new String[5];
        Timestamp timestamp = new Timestamp();
        // The stream is flushed but not closed at the end, so the caller keeps ownership of
        // ostream.
        OutputStream os = new BufferedOutputStream(ostream);

        final int limit = 25000;
        int offset = 0;
        int count;
        Cursor cursor;
        do {
            cursor = select(db, tagId, rangeStartTime, rangeEndTime, memo, "timestamp asc ", limit, offset);
            count = cursor.getCount();
            while (cursor.moveToNext()) {
                timestamp.setTimestamp(cursor.getLong(cursor.getColumnIndex("timestamp")));
                timestamp.setTagId(cursor.getInt(cursor.getColumnIndex("tag_id")));
                timestamp.setTagFullName(DBAbstract.getTagFullName(cursor));
                // A null memo becomes the empty string, so every field is a String before the
                // quoting pass calls matches on it.
                if (cursor.isNull(cursor.getColumnIndex("memo"))) {
                    timestamp.setMemo("");
                } else {
                    timestamp.setMemo(cursor.getString(cursor.getColumnIndex("memo")));
                }
                fields[0] = mTime.getFormatDateWithoutDow(context, timestamp.getTimestamp());
                fields[1] = mTime.getDayOfWeekStringWithoutBrackets(context, timestamp.getTimestamp());
                fields[2] = mTime.getFormatTimeHMS(context, timestamp.getTimestamp());
                fields[3] = timestamp.getTagFullNameRootOmitted();
                fields[4] = timestamp.getMemo();
                // A field holding a comma, quote or line break is quoted, its quotes doubled.
                for (int i = 0; i < fields.length; i++) {
                    // (?s) lets the pattern match across line breaks; a memo of say "hi", ok is
                    // written as "say ""hi"", ok".
                    if (fields[i].matches("(?s).*[\",\r\n].*")) fields[i] = "\"" + fields[i].replace("\"", "\"\"") + "\"";
                }
                // Each row ends with a single \n and is encoded as UTF-8 bytes.
                os.write((TextUtils.join(",", fields) + "\n").getBytes(StandardCharsets.UTF_8));
            }
            cursor.close();
            offset += limit;
        } while (count > 0);
        os.flush();
    }

    /**
     * Static, so one histogram and its last results are shared by every DBTimestamps instance.
     */
    private static HistogramOfInterval histogramOfInterval;

    /**
     * Created on first use and then reused for all later calls.
     */
    private HistogramOfInterval getHistogramOfInterval() {
        if (histogramOfInterval == null) {
            histogramOfInterval = new HistogramOfInterval();
        }
        return histogramOfInterval;
    }

    /**
     * 記録間隔のヒストグラム
     */
    public List<Pair<String, Integer>> selectHistogramOfInterval(SQLiteDatabase db, int tagId, long rangeStartTime, long rangeEndTime, String memo) {
        // Recomputes the durations from the database on each call, replacing the previous data.
        return getHistogramOfInterval().selectResult(db, tagId, rangeStartTime, rangeEndTime, memo);
    }

    /**
     * The query arguments are not read; the average and deviation come from the durations left by
     * the last selectHistogramOfInterval call, and are both 0 before any such call.
     */
    public Pair<String, String> selectHistogramOfIntervalAvgAndSd(SQLiteDatabase db, int tagId, long rangeStartTime, long rangeEndTime, String memo) {
        return Pair.create(
                mTime.convertMilliSec(getHistogramOfInterval().getAverage()),
                mTime.convertMilliSec(getHistogramOfInterval().getStandardDeviation())
        );
    }

    /**
     * Holds the gaps between consecutive matching timestamps, their extremes, and the row count
     * used to size the buckets.
     */
    private class HistogramOfInterval {
        private long max;
        private long min;
        private long count;
        private List<Long> durations = new LinkedList<Long>(); // milli sec

        /**
         * Resets all state, then pages through rows in ascending time order; the first row only
         * seeds prevTime, and each later row adds its gap to the previous one, including across
         * page boundaries, so n rows give n-1 durations.
         */
        private void selectData(SQLiteDatabase db, int tagId, long rangeStartTime, long rangeEndTime, String memo) {
            max = 0;
            min = Long.MAX_VALUE;
            count = 0;
            durations.clear();

            int limit = 25000;
            int offset = 0;
            Cursor cursor;
            long prevTime = 0;
            int size;
            do {
                cursor = DBTimestamps.this.select(db, tagId, rangeStartTime, rangeEndTime, memo, "timestamp asc ", limit, offset);
                size = cursor.getCount();
                // An empty page ends the loop here, so the while condition does not decide
                // termination in practice.
                if (size == 0) {
                    cursor.close();
                    break;
                }
                count += size;
                long currentTime;
                long dur;
                while (cursor.moveToNext()) {
                    if (prevTime == 0) {
                        prevTime = cursor.getLong(cursor.getColumnIndex("timestamp"));
                    } else {
                        currentTime = cursor.getLong(cursor.getColumnIndex("timestamp"));
                        dur = currentTime - prevTime;
                        durations.add(dur);
                        max = Math.max(dur, max);
                        min = Math.min(dur, min);
                        prevTime = currentTime;
                    }
                }
                cursor.close();

                offset += limit;
            } while (size > 0);
        }

        /**
         * Integer mean truncated toward zero: durations 1000, 2000 and 4000 sum to 7000 and give
         * 2333.
         */
        private long getAverage() {
            final int size = durations.size();
            if (size == 0) return 0;
            long total = 0;
            for (long d : durations) total += d;
            return total / durations.size();
        }

        /**
         * Population deviation around the truncated mean: durations 1000 and 3000 have mean 2000,
         * squared gaps summing to 2,000,000, divided by 2 and rooted to 1000.
         */
        private long getStandardDeviation() {
            final int size = durations.size();
            if (size == 0) return 0;

            // Standard deviation
            double sd = 0;
            long avg = getAverage();
            for (long d : durations)
                sd += Math.pow(avg - d, 2);
            return (long) Math.sqrt(sd / durations.size());
        }

        private List<Pair<String, Integer>> selectResult(SQLiteDatabase db, int tagId, long rangeStartTime, long rangeEndTime, String memo) {
            // An empty result covers fewer than two matching rows; with exactly one gap a single
            // labelled pair is returned.
            selectData(db, tagId, rangeStartTime, rangeEndTime, memo);
            if (durations.size() == 0) {
                return new LinkedList<Pair<String, Integer>>();
            } else if (durations.size() == 1) {
                List<Pair<String, Integer>> result = new LinkedList<Pair<String, Integer>>();
                result.add(Pair.create(
                        mTime.convertMilliSec(durations.get(0)),
                        1
                ));
                return result;
            }

            // Sturges' rule for the number of buckets
            int bucketSize = (int) (Math.log(count) / Math.log(2)) + 1;
            // Integer division: min 1000 and max 9000 with 4 buckets give a span of 2000, and
            // boundaries 1000, 3000, 5000, 7000, then 9001.
            long bucketSpan = (max - min) / bucketSize;
            if (bucketSize < 0) return new LinkedList<Pair<String, Integer>>(); //error
            long[] buckets = new long[bucketSize + 1];
            String[] bucketLabels = new String[buckets.length];
            Integer[] bucketCount = new Integer[buckets.length];
            long bucketMin = min;
            for (int i = 0; i < buckets.length; ++i) {
                // The final boundary is max + 1 so the half-open range just before it still
                // contains max itself.
                if (i == buckets.length - 1) bucketMin = max + 1;
                buckets[i] = bucketMin;
                bucketLabels[i] = mTime.convertMilliSec(bucketMin) + " - ";
                bucketMin += bucketSpan;
            }

            for (int i = 0; i < buckets.length; ++i) bucketCount[i] = 0;
            done:
            for (long d : durations) {
                // A duration goes to the first b with buckets[b] <= d < buckets[b+1]; the last
                // index is never tested as a range start.
                for (int b = 0; b < buckets.length; ++b) {
                    if ((b + 1) < buckets.length) {
                        if (buckets[b] <= d && d < buckets[(b + 1)]) {
                            ++bucketCount[b];
                            continue done;
                        }
                    } else {
                        break;
                    }
                }
                // not in any range: counted in the last bucket
                ++bucketCount[buckets.length - 1];
            }
            // Each count goes to its own row: labels repeat when the intervals are equal.
            List<Pair<String, Integer>> result = new LinkedList<Pair<String, Integer>>();
            // One pair per bucket in ascending boundary order, each label showing only that
            // bucket's lower bound followed by " - ".
            for (int i = 0; i < buckets.length; ++i) {
                result.add(Pair.create(bucketLabels[i], bucketCount[i]));
            }
            return result;
        }
    }
}
