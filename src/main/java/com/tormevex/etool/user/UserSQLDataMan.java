/*
 * A singleton SQLiteOpenHelper over user.db with one footprint table. saveFootPrint stamps each
 * row with the current user's openId. listFootPrints reads back only rows matching the current
 * openId. Footprints therefore follow whoever is signed in at each call.
 */
package com.tormevex.etool.user;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.tormevex.etool.EToolApplication;

import java.util.ArrayList;
import java.util.List;

/**
 * The user's footprints in SQLite, under the openId of the user signed in when they were made
 * ("" for none).
 */
public class UserSQLDataMan extends SQLiteOpenHelper {

    private static UserSQLDataMan dbDataManager;

    private UserSQLDataMan() {
        // Built on the application context, at database version 1.
        super(EToolApplication.getInstance(), "user.db", null, 1);
    }

    public static synchronized UserSQLDataMan getDbDataManager() {
        if (dbDataManager == null) {
            dbDataManager = new UserSQLDataMan();
        }
        return dbDataManager;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // Runs only when the database is first created. The id column breaks ties between rows
        // with equal createTime.
        db.execSQL("create table footprint (id integer primary key autoincrement, openId text, type text, targetId integer, title text, content text, imgUrl text, createTime integer)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    private static String openId() {
        User user = UserDataMan.getUserDataMan().getUser();
        // With nobody signed in, "" is used, so anonymous rows are saved and listed under "".
        return user == null ? "" : user.getOpenId();
    }

    public void saveFootPrint(FootPrint fp) {
        ContentValues cv = new ContentValues();
        cv.put("openId", openId());
        cv.put("type", fp.getType());
        cv.put("targetId", fp.getTargetId());
        cv.put("title", fp.getTitle());
        cv.put("content", fp.getContent());
        cv.put("imgUrl", fp.getImgUrl());
        cv.put("createTime", fp.getCreateTime());
        // The footprint's own createTime is stored, not the time of saving.
        getWritableDatabase().insert("footprint", null, cv);
    }

    /**
     * The signed-in user's footprints, newest first.
     */
    public List<FootPrint> listFootPrints() {
        List<FootPrint> fps = new ArrayList<FootPrint>();
        // Example: two rows at the same millisecond with ids 7 and 8 come back as 8 then 7, the
        // later insert first.
        Cursor c = getReadableDatabase().rawQuery("select type, targetId, title, content, imgUrl, createTime from footprint where openId = ? order by createTime desc, id desc", new String[]{openId()});
        while (c.moveToNext()) {
            fps.add(new FootPrint(c.getString(0), c.getLong(1), c.getString(2), c.getString(3), c.getString(4), c.getLong(5)));
        }
        // The cursor is closed once every row is copied into new FootPrint objects.
        c.close();
        return fps;
    }
}
