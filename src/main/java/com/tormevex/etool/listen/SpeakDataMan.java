package com.tormevex.etool.listen;

import com.tormevex.etool.common.dta.HttpModuleHandleListener;
import com.tormevex.etool.common.dta.IHttpJsonConvert;
import com.tormevex.etool.common.dta.SuperDataMan;
import com.tormevex.etool.util.ReflectionUtil;

import java.util.HashMap;
import java.util.Map;

/**
 * Word look-up. The answer is a Map: "wordResult" the word's WordQuery and, when a sentence is
 * given, "phraseResult" the phrase of that sentence that holds the word (or null). A word the
 * dictionary lacks calls onFail with the server's message.
 */
public class SpeakDataMan extends SuperDataMan {

    private static SpeakDataMan dataMan;
    private final Map<String, WordQuery> cache = new HashMap<String, WordQuery>();

    private SpeakDataMan() {
    }

    public static SpeakDataMan getSpeakDataMan() {
        if (dataMan == null) {
            dataMan = new SpeakDataMan();
        }
        return dataMan;
    }

    /** Answers from the words already looked up, else from the server. */
    public void query(String word, HttpModuleHandleListener listener) {
        WordQuery wq = word == null ? null : cache.get(word.toLowerCase());
        if (wq != null) {
            Map<String, Object> datas = new HashMap<String, Object>();
            datas.put("wordResult", wq);
            listener.onComplete(word, datas);
        } else {
            queryNewWord(word, null, listener);
        }
    }

    public void queryNewWord(String word, String sentence, HttpModuleHandleListener listener) {
        handle(ListenDataMan.API + "QueryWordHandler", ListenDataMan.params("word", word, "sentence", sentence), listener,
                new IHttpJsonConvert() {
                    @Override
                    public Object convert(String json) {
                        Map datas = (Map) ListenDataMan.check(json).get("datas");
                        Map<String, Object> result = new HashMap<String, Object>();
                        result.put("wordResult", ReflectionUtil.fillObjectByReflect(WordQuery.class, (Map) datas.get("wordResult")));
                        result.put("phraseResult", ReflectionUtil.fillObjectByReflect(WordQuery.class, (Map) datas.get("phraseResult")));
                        return result;
                    }
                });
    }

    public void putCacheQuery(WordQuery wq) {
        cache.put(wq.getWord().toLowerCase(), wq);
    }
}
