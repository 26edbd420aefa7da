package com.tormevex.etool.wordbook;

import com.tormevex.etool.EToolMan;
import com.tormevex.etool.common.dta.HttpModuleHandleListener;
import com.tormevex.etool.common.dta.IHttpJsonConvert;
import com.tormevex.etool.common.dta.SuperDataMan;
import com.tormevex.etool.read.ReadDataMan;

import java.util.HashMap;

/** The word lists to learn, and their words, from the server. */
public class WordBookDataMan extends SuperDataMan {

    private static WordBookDataMan dataMan;

    private WordBookDataMan() {
    }

    public synchronized static WordBookDataMan getDataMan() {
        if (dataMan == null) {
            dataMan = new WordBookDataMan();
        }
        return dataMan;
    }

    /** The listener gets a List of Maps, each with the list's id and name. */
    public void listWordMenus(HttpModuleHandleListener listener) {
        handle(ReadDataMan.SERVER_URL + "QueryWordMenuHandler", null, listener, new IHttpJsonConvert() {
            @Override
            public Object convert(String json) {
                return EToolMan.getMananger().getGson().fromJson(json, HashMap.class).get("datas");
            }
        });
    }

    /** The listener gets the List of the list's words. */
    public void listWords(long menuId, HttpModuleHandleListener listener) {
        handle(ReadDataMan.SERVER_URL + "QueryWordByMenuHandler&menuId=" + menuId, null, listener, ReadDataMan.listOf(WordBook.class));
    }
}
