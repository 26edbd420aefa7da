/*
 * Keeps each user's messages in a table "msg" in msg.db, reached through one lazily created shared
 * helper. saveMsg inserts rows keyed by (id, openId), and markReaded sets the readed flag of one
 * row. listMsgs and getUnReadedMsgNum read rows back for a single openId. The read state is stored
 * as integer 1 or 0, and both readers test against those values.
 */
package com.tormevex.etool.msg;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.tormevex.etool.EToolApplication;

import java.util.ArrayList;
import java.util.List;

/**
 * The user's messages, kept in SQLite so the unread badge works offline.
 */
public class MsgSQLDataMan extends SQLiteOpenHelper {

    /**
     * One shared instance, created on the first getDbDataManager call under the class lock, so
     * concurrent first calls still build a single helper.
     */
    private static MsgSQLDataMan dbDataManager;

    private MsgSQLDataMan() {
        // Opened with the application object as context, so the helper holds no activity; the
        // schema is version 1.
        super(EToolApplication.getInstance(), "msg.db", null, 1);
    }

    public static synchronized MsgSQLDataMan getDbDataManager() {
        if (dbDataManager == null) {
            dbDataManager = new MsgSQLDataMan();
        }
        return dbDataManager;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // The composite key (id, openId) lets one message id be stored once per user, and makes a
        // second insert for the same pair a conflict.
        db.execSQL("create table msg (id integer, openId text, type text, title text, content text, createTime integer, readed integer, primary key (id, openId))");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    /**
     * A message already stored for its user keeps its read mark; one sent to every user is kept
     * once per user.
     */
    public void saveMsg(Msg msg) {
        ContentValues cv = new ContentValues();
        cv.put("id", msg.getId());
        cv.put("openId", msg.getOpenId());
        cv.put("type", msg.getType());
        cv.put("title", msg.getTitle());
        cv.put("content", msg.getContent());
        cv.put("createTime", msg.getCreateTime());
        cv.put("readed", msg.isReaded() ? 1 : 0);
        // CONFLICT_IGNORE drops the whole new row on a key clash, so the stored row keeps its
        // readed value and every other column; saving id 7 for user A twice leaves the first copy
        // unchanged.
        getWritableDatabase().insertWithOnConflict("msg", null, cv, SQLiteDatabase.CONFLICT_IGNORE);
    }

    public void markReaded(Msg msg) {
        ContentValues cv = new ContentValues();
        cv.put("readed", 1);
        // The primary key means at most one row matches; for a message that was never saved
        // nothing changes.
        getWritableDatabase().update("msg", cv, "id = ? and openId = ?", new String[]{String.valueOf(msg.getId()), msg.getOpenId()});
    }

    /**
     * Newest first.
     */
    public List<Msg> listMsgs(String openId) {
        List<Msg> msgs = new ArrayList<>();
        Cursor c = getReadableDatabase().rawQuery("select id, type, title, content, createTime, readed from msg where openId = ? order by createTime desc", new String[]{openId});
        // Each row becomes a new Msg; openId comes from the argument because the query does not
        // select it.
        while (c.moveToNext()) {
            Msg m = new Msg();
            m.setId(c.getLong(0));
            m.setOpenId(openId);
            m.setType(c.getString(1));
            m.setTitle(c.getString(2));
            m.setContent(c.getString(3));
            m.setCreateTime(c.getLong(4));
            // Any stored value other than 1 reads as unread.
            m.setReaded(c.getInt(5) == 1);
            msgs.add(m);
        }
        c.close();
        return msgs;
    }

    public int getUnReadedMsgNum(String openId) {
        // count(*) always yields exactly one row, even when nothing matches, so moveToFirst
        // succeeds and an unknown openId gives 0.
        Cursor c = getReadableDatabase().rawQuery("select count(*) from msg where openId = ? and readed = 0", new String[]{openId});
        c.moveToFirst();
        int n = c.getInt(0);
        c.close();
        return n;
    }
}
