/*
 * Stores a tree of tags in the SQLite table "tags": each row points to its parent through
 * parent_tag_id and caches its parent's full name in parent_full_name. Siblings are ordered by
 * position, and move, delete and updatePosition renumber them together so that the unique (parent,
 * position) pair is not violated part-way through an update. Renaming or moving rewrites the
 * cached name prefix across the tag's subtree through replaceParentFullNameMatchFirst, which uses
 * the recursive query from getSelectingDescendantsQuery. createTableAndInsertInitialValues builds
 * the table and seeds the root row with id 0.
 */
package com.valvirel.watasiha.timestamp.database;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Color;

import com.valvirel.watasiha.timestamp.Tag;

import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Set;

/*

1, make sure new parent tag to be moved to is not self or any of its descendants.

 */
class DBTags extends DBAbstract{

    static final String TABLE_NAME = "tags";
    private final int defaultTextColor=Color.BLACK;
    private final int defaultBgColor=Color.WHITE;

    private String sanitizeName(String name){
        return name.replaceAll("/","");
    }

    /**
     * Column definitions followed by table constraints, passed to createTable; the check stops a
     * tag from being its own parent, and the two unique pairs forbid duplicate names or duplicate
     * positions among siblings.
     */
    private final String[] ATTRIBUTES={

        "parent_tag_id integer"             ,
        "tag_id integer primary key"        ,
        "parent_full_name text not null "   ,
        "name text not null "               ,
        "position integer not null "        ,

        "text_color integer default "+Color.BLACK,
        "bgcolor integer default "+Color.WHITE,
        "latest_recorded_time integer default "+-1,


        getForeignKeyConstraint("parent_tag_id", TABLE_NAME, "tag_id"),
        String.format("check(%s %s %s)","parent_tag_id", "!=", "tag_id"),
        String.format("unique(%s,%s)","parent_tag_id","name"),
        String.format("unique(%s,%s)","parent_tag_id","position"),

    };

    DBTags(){

    }

    @Override
    void createTableAndInsertInitialValues(SQLiteDatabase db){
        createTable(db, TABLE_NAME, ATTRIBUTES);

        // Seeds the root tag with id 0, which delete refuses to remove; its parent id -1 matches
        // no tag_id, so the upward walk in selectAncestors ends here.
        ContentValues cv=new ContentValues();
        cv.put("parent_tag_id", -1);
        cv.put("tag_id", 0);
        cv.put("parent_full_name", "");
        cv.put("name", "root");
        cv.put("position", 0);
        cv.put("text_color", Color.BLACK);
        cv.put("bgcolor", Color.WHITE);
        cv.put("latest_recorded_time", -1);

        db.insert(TABLE_NAME,null,cv);
    }

    void insert(SQLiteDatabase db,int parentTagId, int tagId, String name, int position,int textColor,int bgcolor){
        ContentValues cv=new ContentValues();
        cv.put("parent_tag_id", parentTagId);
        cv.put("tag_id", tagId);
        // If the parent id has no row, selectFullName returns null, the not-null column rejects it
        // and insertOrThrow throws.
        cv.put("parent_full_name", selectFullName(db,parentTagId));
        cv.put("name", sanitizeName(name));
        cv.put("position", position);

        cv.put("text_color",textColor);
        cv.put("bgcolor",bgcolor);

        db.insertOrThrow(TABLE_NAME,null,cv);
    }
    void rename(SQLiteDatabase db,int tagId, String name){
        // Read before the update, because this old name is the prefix that the cached
        // parent_full_name values in the subtree still start with.
        String oldFullName=selectFullName(db, tagId);

        ContentValues cv=new ContentValues();
        cv.put("name",sanitizeName(name));
        db.update(TABLE_NAME,cv,"tag_id="+tagId,null);


        // Swaps the old-name prefix for the new one in the cached parent_full_name of rows in this
        // tag's subtree.
        replaceParentFullNameMatchFirst(db,tagId,oldFullName,selectFullName(db, tagId));
    }



    void move(myDatabase mydb, int oldParentTagId, int newParentTagId, int tagId, String name, int position) throws Exception {

        SQLiteDatabase db=mydb.getWritableDatabase();
        Set<Integer> descendantsIds=selectDescendantsIds(db,tagId);

        // Rejects moves that would form a cycle; descendantsIds leaves out tagId itself, hence the
        // separate equality test.
        if(newParentTagId==tagId||descendantsIds.contains(newParentTagId)){
            throw new Exception("move to self or descendants");
        }

        // Closes the gap under the old parent: pushing the tag to MAX_VALUE shifts every later
        // sibling down by one.
        updatePosition(mydb, oldParentTagId, tagId, position, Integer.MAX_VALUE);
        // Reparents with a placeholder position outside the normal range, so the unique (parent,
        // position) pair cannot clash before the real slot is set.
        String sql=" update tags set parent_tag_id="+newParentTagId+
                ",position="+Integer.MIN_VALUE+
                " where tag_id="+tagId+";";
        
        db.execSQL(sql);

        // The count includes the moved row, so count-1 is the slot after the last child; for
        // example, 3 children at 0..2 plus the moved tag give 4-1=3.
        String countMaxPositionSubQuery="(select count(*)-1 from tags where "+getParentIdWhereClause(newParentTagId)+" )";
        String updateSql="update tags set position="+countMaxPositionSubQuery+" where tag_id="+tagId;
		db.execSQL(updateSql);

        String oldParentFullName=selectFullName(db, oldParentTagId);
        String newParentFullName=selectFullName(db,newParentTagId);


        // The tag's own parent_full_name starts with the old parent's full name, so it is
        // rewritten along with its descendants.
        replaceParentFullNameMatchFirst(db,tagId,oldParentFullName,newParentFullName);

    }

    private void replaceParentFullNameMatchFirst(final SQLiteDatabase db,int tagId,String oldParentFullName
            , String newParentFullName){
        // substr is 1-based, so starting at length+1 keeps what follows the old prefix; for
        // example, old "AB", new "XY" and stored "ABC" give "XY"||"C" = "XYC".
        String sql=" update tags set parent_full_name='"+escapeSingleQuote(newParentFullName)+"' || substr(parent_full_name,"+(oldParentFullName.length()+1)+") "
                + " where parent_full_name like '"+escapeSingleQuote(oldParentFullName)+"%' "
                + " and (tag_id IN("+getSelectingDescendantsQuery("tag_id",tagId)+") or tag_id="+tagId+")"
                ;
        db.execSQL(sql);
    }

    /**
     * Moves tagId from oldPosition to newPosition among the children of parentTagId and shifts the
     * siblings in between by one.
     */
    void updatePosition(myDatabase mydb, int parentTagId, int tagId, int oldPosition, int newPosition) {
        if(oldPosition==newPosition)return;

        SQLiteDatabase db=mydb.getWritableDatabase();

        String parentIdClause=getParentIdWhereClause(parentTagId);


        // The offset exceeds every current sibling position, so after the range is lifted by it,
        // the later row-by-row updates cannot land on a position that is still taken.
        long offset=mydb.getMaxValue(TABLE_NAME,"position",parentIdClause)+1;

        String sql ="update tags set position=position+"+offset+" where "+parentIdClause+" and position between "+Math.min(oldPosition, newPosition)+" and "+Math.max(oldPosition, newPosition)+";";
        db.execSQL(sql);

        // Example with siblings 0..3 (offset 4), moving 1 to 3: 1..3 become 5,6,7; the rows above
        // 5 and up to 7 drop by 5 to 1 and 2; the tag, still at 5, is then set to 3. Moving 3 to 1
        // instead: 1..3 become 5,6,7; the rows from 5 to below 7 drop by 3 to 2 and 3; the tag at
        // 7 is set to 1.
        if(oldPosition<newPosition){

            // offset is a long, so offset+newPosition stays exact even when newPosition is
            // Integer.MAX_VALUE.
            sql="update tags set position=position-"+(offset+1)+" where "+parentIdClause
            +" and position>"+(offset+oldPosition)+" and position<="+(offset+newPosition)+";";
        }else{
            sql="update tags set position=position-"+(offset-1)+" where "+parentIdClause
            +" and position<"+(offset+oldPosition)+" and position>="+(offset+newPosition)+";";
        }
        db.execSQL(sql);

        ContentValues cv=new ContentValues();
        cv.put("position",newPosition);
        db.update(TABLE_NAME,cv,"tag_id="+tagId,null);

    }


    void updateTextColor(SQLiteDatabase db, int tagId,int textColor) {

        ContentValues cv=new ContentValues();
        cv.put("text_color",textColor);
        db.update(TABLE_NAME,cv,"tag_id="+tagId,null);
    }
    void updateBgcolor(SQLiteDatabase db, int tagId,int bgcolor) {
        ContentValues cv=new ContentValues();
        cv.put("bgcolor",bgcolor);
        db.update(TABLE_NAME,cv,"tag_id="+tagId,null);
    }
    void updateLatestRecordedTime(SQLiteDatabase db,int tagId,long time){
        ContentValues cv=new ContentValues();
        cv.put("latest_recorded_time",time);
        db.update(TABLE_NAME,cv,"tag_id="+tagId,null);
    }

    void delete(myDatabase mydb, int parentTagId, int tagId, int position) throws Exception{
        if(tagId==0)throw new Exception("root cannot be deleted");

        SQLiteDatabase db=mydb.getWritableDatabase();
        // Renumbers the later siblings down by one before the row is removed.
        updatePosition(mydb,parentTagId,tagId,position, Integer.MAX_VALUE);
        
        db.delete(TABLE_NAME,"tag_id="+tagId,null);
    }

    Set<Integer> selectDescendantsIds(SQLiteDatabase db, int tagId){
        String query=getSelectingDescendantsQuery("*",tagId);
        Cursor c=db.rawQuery(query, null);
        Set<Integer> set=new HashSet<>();
        while(c.moveToNext()){

            set.add(c.getInt(c.getColumnIndex("tag_id")));

        }
        c.close();
        // The recursive query's base row is the tag itself, so it is dropped here; an unknown id
        // gives an empty set.
        set.remove(tagId);
        return set;
    }

    private String getSelectingDescendantsQuery(String selecting,int tagId){

        // Starts from the tag's row and repeatedly adds rows whose parent is already in tagTree,
        // which yields the whole subtree including the tag.
        return " with recursive tagTree as( "
                +" select * from tags where tag_id="+tagId+" "
                +" union all "
                +" select tags.* from tags,tagTree where tags.parent_tag_id = tagTree.tag_id) "
                +"select "+selecting+" from tagTree";
    }

    List<Integer> selectAllIds(SQLiteDatabase db){
        List<Integer> tagList=new LinkedList<>();
        String sql="  select tag_id from tags";
        Cursor c=db.rawQuery(sql, null);
        while(c.moveToNext()){
            tagList.add(c.getInt(c.getColumnIndex("tag_id")));
        }
        c.close();
        return tagList;
    }

    List<Tag> selectAncestors(SQLiteDatabase db,int tagId){
        // Walks upward by joining each row's parent_tag_id to tag_id; the result includes the tag
        // itself, and the walk stops at the root because -1 matches no row.
        String sql=" with recursive tagTree as( "
                +" select * from tags where tag_id="+tagId+" "
                +" union all "
                +" select tags.* from tags,tagTree where tagTree.parent_tag_id = tags.tag_id) "
                +"select * from tagTree;";

        Cursor c=db.rawQuery(sql, null);
        List<Tag> ancestors =new LinkedList<>();
        while(c.moveToNext()){
            ancestors.add(getTag(c));
        }
        c.close();
        return ancestors;
    }

    List<Tag> selectChildren(SQLiteDatabase db,int parentTagId){
        // Sorted by position, so the list follows the sibling order.
        String sql="select * from tags where "+getParentIdWhereClause(parentTagId)+" order by position asc;";

        Cursor c=db.rawQuery(sql, null);
        List<Tag> listChildTag=new LinkedList<>();
        while(c.moveToNext()){
            listChildTag.add(getTag(c));
        }
        c.close();
        return listChildTag;
    }

    int selectChildCount(myDatabase mydb, int parentTagId){
        String whereClause=getParentIdWhereClause(parentTagId);
        return mydb.getCount(TABLE_NAME,whereClause);
    }

    Tag select(SQLiteDatabase db,int tagId){
        String sql = "select * from tags where tag_id=" + tagId + ";";
        Cursor c = db.rawQuery(sql, null);
        Tag tag=null;
        // tag_id is the primary key, so at most one row matches; null is returned when none does.
        while(c.moveToNext()){
            tag=getTag(c);
        }
        c.close();

        return tag;
    }

    private Tag getTag(Cursor c){
        return new Tag(c.getInt(c.getColumnIndex("parent_tag_id"))
                , c.getInt(c.getColumnIndex("tag_id"))
                , c.getString(c.getColumnIndex("name"))
                , c.getInt(c.getColumnIndex("position"))
                , c.getInt(c.getColumnIndex("text_color"))
                , c.getInt(c.getColumnIndex("bgcolor"))
                , c.getLong(c.getColumnIndex("latest_recorded_time")));
    }


    /**
     * Builds the name with DBAbstract.getTagFullName from the tag's row; returns null when the id
     * has no row.
     */
    public String selectFullName(SQLiteDatabase db,int tagId){
        String sql = " select * from tags where tag_id="+tagId+"; ";
        Cursor c = db.rawQuery(sql, null);
        String tagFullName=null;
        while (c.moveToNext()) {

            tagFullName=DBAbstract.getTagFullName(c);

        }
        c.close();
        return tagFullName;
    }

    boolean exist(myDatabase mydb, int tagId){
        String sql="tag_id="+tagId;
        return mydb.getCount(TABLE_NAME,sql) > 0;
    }

    /**
     * Shared by the child listing, the child count, the position updates and move, so all of them
     * select siblings the same way.
     */
    String getParentIdWhereClause(int parentTagId){
        return "parent_tag_id="+parentTagId;
    }

}
