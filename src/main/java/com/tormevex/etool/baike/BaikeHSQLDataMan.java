/*
 * Keeps baike articles in a local SQLite database of two tables, each row holding the article as
 * Gson JSON and the time it was written. Favourites have one row per article id and carry an open
 * id. Seen articles have one row per id and tag. One lazily created helper serves every caller,
 * and every cursor is closed in a finally block.
 */
package com.tormevex.etool.baike;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.tormevex.etool.EToolApplication;
import com.tormevex.etool.EToolMan;

import java.util.ArrayList;
import java.util.List;

/**
 * The baike articles kept on the phone (SQLite): the favourites, each under the open id of the
 * user who chose it, and the articles seen, each under a tag (such as "detail").
 */
public class BaikeHSQLDataMan extends SQLiteOpenHelper {

    private static BaikeHSQLDataMan dataMan;

    private BaikeHSQLDataMan() {
        super(EToolApplication.getInstance(), "baike.db", null, 1);
    }

    public synchronized static BaikeHSQLDataMan getDbDataManager() {
        if (dataMan == null) {
            dataMan = new BaikeHSQLDataMan();
        }
        return dataMan;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE favor (id INTEGER PRIMARY KEY, openId TEXT, json TEXT, time INTEGER)");
        db.execSQL("CREATE TABLE seen (id INTEGER, tag TEXT, json TEXT, time INTEGER, PRIMARY KEY (id, tag))");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    /**
     * Builds a row from the id, one extra column named by key (openId or tag), the JSON and the
     * current time in milliseconds, which listFavoriteActicle orders by.
     */
    private static ContentValues values(BaikeActicle acticle, String key, String value) {
        ContentValues cv = new ContentValues();
        cv.put("id", acticle.getId());
        cv.put(key, value);
        cv.put("json", EToolMan.getMananger().getGson().toJson(acticle));
        cv.put("time", System.currentTimeMillis());
        return cv;
    }

    /**
     * Matches by id alone, whatever open id the row holds; moveToFirst is true when a row exists.
     */
    public boolean isExistFavoriteActicle(Long id) {
        Cursor c = getReadableDatabase().rawQuery("SELECT id FROM favor WHERE id = ?", new String[]{String.valueOf(id)});
        try {
            return c.moveToFirst();
        } finally {
            c.close();
        }
    }

    public void saveFavoriteActicle(BaikeActicle acticle, String openId) {
        // id is the primary key, so saving a favourite again replaces its open id, JSON and time.
        getWritableDatabase().insertWithOnConflict("favor", null, values(acticle, "openId", openId), SQLiteDatabase.CONFLICT_REPLACE);
    }

    public void deleteFavoriteActicle(Long id) {
        getWritableDatabase().delete("favor", "id = ?", new String[]{String.valueOf(id)});
    }

    /** Records the article as seen under the tag; seeing it again updates the record. */
    public void saveUniqueActicle(BaikeActicle acticle, String tag) {
        getWritableDatabase().insertWithOnConflict("seen", null, values(acticle, "tag", tag), SQLiteDatabase.CONFLICT_REPLACE);
    }

    /** The user's favourites, newest first. */
    public List<BaikeActicle> listFavoriteActicle(String openId, int offset, int count) {
        List<BaikeActicle> results = new ArrayList<BaikeActicle>();
        // For example, offset 20 and count 10 give the 21st to 30th newest favourites of that open
        // id.
        Cursor c = getReadableDatabase().rawQuery("SELECT json FROM favor WHERE openId = ? ORDER BY time DESC LIMIT ? OFFSET ?",
                new String[]{openId, String.valueOf(count), String.valueOf(offset)});
        try {
            while (c.moveToNext()) {
                results.add(EToolMan.getMananger().getGson().fromJson(c.getString(0), BaikeActicle.class));
            }
        } finally {
            c.close();
        }
        return results;
    }

    public int listFavorBaikeSize() {
        // Counts every favourite row, whatever its open id.
        Cursor c = getReadableDatabase().rawQuery("SELECT COUNT(*) FROM favor", null);
        try {
            c.moveToFirst();
            return c.getInt(0);
        } finally {
            c.close();
        }
    }
}
