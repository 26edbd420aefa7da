/*
 * Stores each book's reading position and bookmark list as JSON strings in preferences through the
 * inherited getPref/savePref, using the Gson instance from EToolMan. The reading position is kept
 * under "config_book_bookinfo_" plus the book name, and bookmarks under "bookmarks_ids_" plus the
 * book id. Every mutator reads the stored value, changes it in memory and writes the whole JSON
 * back. The single instance comes from getBookDataMan.
 */
package com.tormevex.etool.book.nbook;

import android.text.TextUtils;

import com.tormevex.etool.EToolMan;
import com.tormevex.etool.book.data.BookInfo;
import com.tormevex.etool.common.dta.SuperDataMan;
import com.tormevex.etool.util.ReflectionUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class BookMarkDataMan extends SuperDataMan {

    private static BookMarkDataMan dataMan;


    private BookMarkDataMan() {
    }

    public BookInfo getBookInfo(String bookName){
        // A missing entry defaults to "{}", which Gson turns into a BookInfo with default field
        // values rather than null.
        String bookInfo = getPref("config_book_bookinfo_" + bookName, "{}");
        BookInfo bi = EToolMan.getMananger().getGson().fromJson(bookInfo, BookInfo.class);
        return bi;
    }

    /**
     * Read-modify-write: loading the stored BookInfo first means fields other than position,
     * offset and page survive when the object is saved back.
     */
    public void markBookPosition(String bookName,int index,double offset,int page){
        BookInfo bi = getBookInfo(bookName);
        bi.setLastPos(index);
        bi.setOffset(offset);
        bi.setPage(page);
        String json = EToolMan.getMananger().getGson().toJson(bi);
        savePref("config_book_bookinfo_" + bookName, json);
    }

    public List<BookMark> getBookMarks(String bookId){
        // A missing or empty entry skips parsing and returns a fresh empty ArrayList, which
        // callers then change with add and remove.
        String idsJson =getPref("bookmarks_ids_"+bookId,"");
        List<BookMark> rs =new ArrayList<>();
        if(!TextUtils.isEmpty(idsJson)){
            // An untyped parse yields a list of maps. The list is wrapped under the key "datas"
            // and passed to ReflectionUtil.fillMapByReflect, whose result becomes the returned
            // list.
            List<Map<String, Object>> datas = EToolMan.getMananger().getGson().fromJson(idsJson, List.class);
            Map<String, Object> datas2 = new HashMap<>();
            datas2.put("datas", datas);
            rs = ReflectionUtil.fillMapByReflect(BookMark.class, datas2);
        }

        return rs;
    }

    /**
     * Bookmarks are matched by the pair (index, page) alone; label and offset are not compared, so
     * index 3, page 2 matches any stored bookmark at index 3, page 2.
     */
    public boolean containBookMarks(String bookId ,int index,int page){
        boolean rs =false;

        List<BookMark> las = getBookMarks(bookId);

        for (BookMark bm:las){
            int bmIndex=bm.getIndex();
            int bmPage=bm.getPage();

            if(index==bmIndex&&page==bmPage) {
                rs = true;
                break;
            }
        }
        return rs;
    }

    public void removeBookMarks(String bookId ,int index,int page){
        List<BookMark> las = getBookMarks(bookId);
        for (BookMark bm:las){
            int bmIndex=bm.getIndex();
            int bmPage=bm.getPage();

            if(index==bmIndex&&page==bmPage) {
                las.remove(bm);
                // stop iterating after removal to avoid a concurrent modification
                break;
            }
        }
        saveBookMarks(bookId,las);
    }

    /**
     * A duplicate (index, page) pair is ignored. Otherwise the bookmark is appended and the full
     * list is rewritten. The stored list is read twice: once inside containBookMarks and again
     * here.
     */
    public void addBookMarks(String bookId,String label, int index, int page, double offset){
        if(!containBookMarks(bookId,index,page)) {
            List<BookMark> las = getBookMarks(bookId);
            BookMark bookMark = new BookMark();

            bookMark.setIndex(index);
            bookMark.setPage(page);
            bookMark.setLabel(label);
            bookMark.setOffset(offset);

            las.add(bookMark);
            saveBookMarks(bookId,las);
        }

    }

    private  void saveBookMarks(String bookId, List<BookMark> las) {
        String data = EToolMan.getMananger().getGson().toJson(las);
        savePref("bookmarks_ids_"+bookId,data);
    }

    /**
     * Lazily creates the single instance; synchronized so that concurrent first calls cannot build
     * two.
     */
    public synchronized static BookMarkDataMan getBookDataMan(){
        if(dataMan==null){
            dataMan=new BookMarkDataMan();
        }
        return dataMan;
    }

}
