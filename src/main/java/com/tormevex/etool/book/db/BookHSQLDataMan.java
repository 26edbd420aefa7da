/*
 * Stores the shelf in one SQLite table keyed by book id, each book kept whole as Gson JSON
 * together with the time it was saved. A single helper per process, built on the application
 * context, serves every caller. Saving an id already present replaces its row and refreshes its
 * time, so the book moves to the front of the list.
 */
package com.tormevex.etool.book.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.tormevex.etool.EToolApplication;
import com.tormevex.etool.EToolMan;
import com.tormevex.etool.book.data.Book;

import java.util.ArrayList;
import java.util.List;

/** The bookshelf: the favourite books, kept in SQLite (id, the book as JSON, time added). */
public class BookHSQLDataMan extends SQLiteOpenHelper {

    private static BookHSQLDataMan dataMan;

    private BookHSQLDataMan(Context context) {
        super(context, "book_favor.db", null, 1);
    }

    /**
     * The application context keeps the shared helper from holding on to any activity.
     */
    public static synchronized BookHSQLDataMan getDbDataManager() {
        if (dataMan == null) {
            dataMan = new BookHSQLDataMan(EToolApplication.getInstance());
        }
        return dataMan;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE favor_book (id INTEGER PRIMARY KEY, book TEXT, time INTEGER)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    public boolean isExistBook(Long id) {
        // A null id is never on the shelf; otherwise the rows with that id are counted.
        return id != null && DatabaseUtils.queryNumEntries(getReadableDatabase(), "favor_book", "id=?",
                new String[]{String.valueOf(id)}) > 0;
    }

    public void saveFavoriteBook(Book book) {
        ContentValues cv = new ContentValues();
        cv.put("id", book.getId());
        cv.put("book", EToolMan.getMananger().getGson().toJson(book));
        cv.put("time", System.currentTimeMillis());
        // replace inserts, or overwrites the row with the same primary key id.
        getWritableDatabase().replace("favor_book", null, cv);
    }

    public void deleteFavoriteBook(Book book) {
        getWritableDatabase().delete("favor_book", "id=?", new String[]{String.valueOf(book.getId())});
    }

    /** The favourite books, the last added first. */
    public List<Book> listFavoriteSimpleBook() {
        List<Book> books = new ArrayList<Book>();
        Cursor c = getReadableDatabase().query("favor_book", new String[]{"book"}, null, null, null, null, "time DESC");
        while (c.moveToNext()) {
            // Each book comes back as it was when saved, chapters included, not as the server has
            // it now.
            books.add(EToolMan.getMananger().getGson().fromJson(c.getString(0), Book.class));
        }
        c.close();
        return books;
    }

    public long listFavorBookSize() {
        return DatabaseUtils.queryNumEntries(getReadableDatabase(), "favor_book");
    }
}
