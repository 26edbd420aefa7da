/*
 * Keeps saved words in one SQLite table through a single shared helper built on the application
 * context. Each row holds the word as its primary key, the whole WordBook as Gson JSON, and the
 * save time, which sets the list order.
 */
package com.tormevex.etool.wordbook;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.tormevex.etool.EToolApplication;
import com.tormevex.etool.EToolMan;

import java.util.ArrayList;
import java.util.List;

/** The word book kept on the phone (SQLite), one row a word. */
public class WordBookSQLDataMan extends SQLiteOpenHelper {

    private static WordBookSQLDataMan dataMan;

    private WordBookSQLDataMan() {
        super(EToolApplication.getInstance(), "wordbook.db", null, 1);
    }

    public synchronized static WordBookSQLDataMan getDbDataManager() {
        if (dataMan == null) {
            dataMan = new WordBookSQLDataMan();
        }
        return dataMan;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // Making word the PRIMARY KEY gives one row per spelling, which the replace in
        // saveWordbook relies on.
        db.execSQL("CREATE TABLE wordbook (word TEXT PRIMARY KEY, json TEXT, time INTEGER)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    public boolean isExistWordBook(String word) {
        Cursor c = getReadableDatabase().rawQuery("SELECT word FROM wordbook WHERE word = ?", new String[]{word});
        try {
            return c.moveToFirst();
        } finally {
            c.close();
        }
    }

    /** Saving a word again replaces it. */
    public void saveWordbook(WordBook wordBook) {
        ContentValues cv = new ContentValues();
        cv.put("word", wordBook.getWord());
        cv.put("json", EToolMan.getMananger().getGson().toJson(wordBook));
        cv.put("time", System.currentTimeMillis());
        // CONFLICT_REPLACE swaps an existing row for the new one, so saving a word again refreshes
        // its JSON and its time and moves it to the top of listWordBooks.
        getWritableDatabase().insertWithOnConflict("wordbook", null, cv, SQLiteDatabase.CONFLICT_REPLACE);
    }

    public void deleteWordBook(String word) {
        getWritableDatabase().delete("wordbook", "word = ?", new String[]{word});
    }

    /** The words, newest first. */
    public List<WordBook> listWordBooks() {
        List<WordBook> results = new ArrayList<WordBook>();
        Cursor c = getReadableDatabase().rawQuery("SELECT json FROM wordbook ORDER BY time DESC", null);
        try {
            while (c.moveToNext()) {
                // Each word is rebuilt from its stored JSON rather than from the columns, so it
                // comes back with every field it was saved with.
                results.add(EToolMan.getMananger().getGson().fromJson(c.getString(0), WordBook.class));
            }
        } finally {
            c.close();
        }
        return results;
    }

    public int listWordSize() {
        Cursor c = getReadableDatabase().rawQuery("SELECT COUNT(*) FROM wordbook", null);
        try {
            // COUNT(*) always returns exactly one row, so moving to it cannot fail; an empty table
            // gives 0.
            c.moveToFirst();
            return c.getInt(0);
        } finally {
            c.close();
        }
    }
}
