package com.tormevex.etool.comment;

import com.tormevex.etool.EToolMan;
import com.tormevex.etool.common.dta.HttpModuleHandleListener;
import com.tormevex.etool.common.dta.IHttpJsonConvert;
import com.tormevex.etool.common.dta.SuperDataMan;
import com.tormevex.etool.listen.Comment;
import com.tormevex.etool.read.ReadDataMan;

import java.util.HashMap;
import java.util.Map;

/**
 * Comments on a target (a book, radio, menu, ...) kept by the server under the target's id and
 * its source, and the handlers that open a comment's target, one per source.
 */
public class CommentDataMan extends SuperDataMan {
    private static final String SERVER_URL = "http://app.example/api.s?h=";

    private static CommentDataMan dataMan;

    private final Map<String, CommentHandler> handlers = new HashMap<String, CommentHandler>();

    private CommentDataMan() {
    }

    public synchronized static CommentDataMan getCommentDataMan() {
        if (dataMan == null) {
            dataMan = new CommentDataMan();
        }
        return dataMan;
    }

    public void registerCommentHandler(String source, CommentHandler handler) {
        handlers.put(source, handler);
    }

    /** Opens the target through the handler of its source; false when no handler is registered. */
    public boolean openTarget(String source, Long targetId) {
        CommentHandler handler = handlers.get(source);
        if (handler != null) {
            handler.handleClick(source, targetId);
        }
        return handler != null;
    }

    /** count comments, newest first, from the offset-th on: a List of Comment. */
    public void listComment(Long id, String source, int offset, int count, HttpModuleHandleListener l) {
        Map<String, String> params = params(id, source);
        params.put("offset", String.valueOf(offset));
        params.put("count", String.valueOf(count));
        handle(SERVER_URL + "QueryCommentHandler", params, l, ReadDataMan.listOf(Comment.class));
    }

    /** The number of comments on the target, as a String. */
    public void listCommentSummary(Long id, String source, HttpModuleHandleListener l) {
        handle(SERVER_URL + "QueryCommentSummaryHandler", params(id, source), l, new IHttpJsonConvert() {
            public Object convert(String json) {
                return String.valueOf(map(json).get("datas"));
            }
        });
    }

    /** Posts the comment; the answer is the comment as stored. */
    public void addComment(Comment comment, HttpModuleHandleListener l) {
        handle(SERVER_URL + "AddCommentHandler", comment, l, ReadDataMan.objectOf(Comment.class));
    }

    private static Map<String, String> params(Long id, String source) {
        Map<String, String> params = new HashMap<String, String>();
        params.put("targetId", String.valueOf(id));
        params.put("source", source);
        return params;
    }

    private static Map map(String json) {
        return EToolMan.getMananger().getGson().fromJson(json, HashMap.class);
    }
}
