package com.tormevex.etool.translate;

import com.tormevex.etool.EToolMan;
import com.tormevex.etool.common.dta.HttpModuleHandleListener;
import com.tormevex.etool.common.dta.IHttpJsonConvert;
import com.tormevex.etool.common.dta.SuperDataMan;
import com.tormevex.etool.read.ReadDataMan;

import java.util.HashMap;
import java.util.Map;

/** Translation between English and Chinese by the server, and the spoken lines' translations it keeps. */
public class TranslateDataMan extends SuperDataMan {

    private static TranslateDataMan dataMan;

    private TranslateDataMan() {
    }

    public synchronized static TranslateDataMan getDataMan() {
        if (dataMan == null) {
            dataMan = new TranslateDataMan();
        }
        return dataMan;
    }

    /** The listener gets the translation as a String. */
    public void translate(String text, HttpModuleHandleListener listener) {
        Map<String, String> params = new HashMap<String, String>();
        params.put("text", text);
        handle(ReadDataMan.SERVER_URL + "TranslateHandler", params, listener, new IHttpJsonConvert() {
            @Override
            public Object convert(String json) {
                return EToolMan.getMananger().getGson().fromJson(json, HashMap.class).get("datas");
            }
        });
    }

    /**
     * Stores on the server what the user said for a line: the line, its "targetId#source", the
     * recording's URL and the recognised text. The answer is not used.
     */
    public void updateTranslate(String speakText, String contentType, String url, String translateText) {
        Map<String, String> params = new HashMap<String, String>();
        params.put("speakText", speakText);
        params.put("contentType", contentType);
        params.put("url", url);
        params.put("translateText", translateText);
        handle(ReadDataMan.SERVER_URL + "UpdateTranslateHandler", params, new HttpModuleHandleListener() {
            @Override
            public void onComplete(Object input, Object datas) {
            }

            @Override
            public void onFail(Object input, String msg) {
            }
        }, new IHttpJsonConvert() {
            @Override
            public Object convert(String json) {
                return json;
            }
        });
    }
}
