/*
 * Fills the shared list screen in one of three modes, chosen by its arguments and the inherited
 * local flag: the saved words from SQLite, one server word list, or the server's list of word
 * lists. A row is either a Map (a word list) or a WordBook, and show, open and onAction branch on
 * that type.
 */
package com.tormevex.etool.wordbook;

import android.os.Bundle;

import com.tormevex.etool.common.dta.HttpModuleHandleListener;
import com.tormevex.etool.read.ReadFragmentActivity;
import com.tormevex.etool.read.ReadIndexListFragment;

import java.util.Map;

/**
 * The saved words (argument "favor"; delete one with its button), one list's words (argument
 * "menuId"; its button adds a word to the word book or takes it out), or the word lists to learn.
 * A tap on a word plays its sound; a tap on a list opens its words.
 */
public class WordBookFragment extends ReadIndexListFragment {

    @Override
    protected void load(int page, HttpModuleHandleListener listener) {
        if (local) {
            listener.onComplete(null, WordBookSQLDataMan.getDbDataManager().listWordBooks());
        } else if (page > 1) {
            // The server lists arrive in a single reply, so every page after the first answers
            // with no data.
            listener.onComplete(null, null);
        } else if (getArguments() != null && getArguments().containsKey("menuId")) {
            WordBookDataMan.getDataMan().listWords(getArguments().getLong("menuId"), listener);
        } else {
            WordBookDataMan.getDataMan().listWordMenus(listener);
        }
    }

    @Override
    protected String[] show(Object item) {
        if (item instanceof Map) {
            return new String[]{String.valueOf(((Map) item).get("name")), String.valueOf(((Map) item).get("desc")), null, null};
        }
        WordBook wb = (WordBook) item;
        // In local mode every row is a saved word, so the action is deletion; otherwise the label
        // tells whether the word is already in the word book.
        String action = local ? "删除" : WordBookSQLDataMan.getDbDataManager().isExistWordBook(wb.getWord()) ? "已收藏" : "收藏";
        return new String[]{wb.getWord(), (wb.getSpell() == null ? "" : "[" + wb.getSpell() + "] ") + wb.getMeans(), null, action};
    }

    @Override
    protected void open(Object item) {
        if (item instanceof Map) {
            Bundle args = new Bundle();
            // Gson reads untyped JSON numbers into Map values as Double, so the id is taken
            // through Number.
            args.putLong("menuId", ((Number) ((Map) item).get("id")).longValue());
            ReadFragmentActivity.open(getActivity(), String.valueOf(((Map) item).get("name")), WordBookFragment.class, args);
        } else if (((WordBook) item).getSpeakResourceUrl() != null) {
            AudioMgr.startPlayVoice(((WordBook) item).getSpeakResourceUrl(), new AudioMgr.SuccessListener() {
                @Override
                public void success() {
                }

                @Override
                public void playover() {
                }
            });
        }
    }

    @Override
    protected void onAction(Object item) {
        WordBook wb = (WordBook) item;
        if (WordBookSQLDataMan.getDbDataManager().isExistWordBook(wb.getWord())) {
            WordBookSQLDataMan.getDbDataManager().deleteWordBook(wb.getWord());
        } else {
            WordBookSQLDataMan.getDbDataManager().saveWordbook(wb);
        }
        // The toggle changes what is saved, so the list is reloaded to update the action labels,
        // and in local mode to drop the deleted word.
        onRefresh();
    }
}
