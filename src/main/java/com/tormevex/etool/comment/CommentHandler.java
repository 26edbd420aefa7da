package com.tormevex.etool.comment;

import com.tormevex.etool.listen.Comment;

/**
 * Opens what a comment is about, for one comment source; registered with
 * CommentDataMan.registerCommentHandler.
 */
public interface CommentHandler {
    void handleClick(Comment comment);

    void handleClick(String source, Long targetId);
}
