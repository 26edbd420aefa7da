/*
 * Adds a comment bar to the bottom of a screen and posts its text as a Comment on the subclass's
 * target. A subclass calls initPubishView once its content is set, which lays the bar over that
 * content and wires its send button to PublishView.send. send checks the text and the logged-in
 * user, builds the Comment and hands it to CommentDataMan.addComment, whose answer arrives on the
 * main thread to clear the bar and call commentOkListener.
 */
package com.tormevex.etool.comment;

import android.content.Context;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.FrameLayout;

import com.tormevex.etool.EToolActivity;
import com.tormevex.etool.R;
import com.tormevex.etool.common.dta.HttpModuleHandleListener;
import com.tormevex.etool.listen.Comment;
import com.tormevex.etool.user.User;
import com.tormevex.etool.user.UserDataMan;
import com.tormevex.etool.util.ToastUtils;

/**
 * Base of the screens whose target takes comments: a comment bar at the bottom of the screen
 * posts what the logged-in user writes on getTargetId(), then commentOkListener() runs.
 */
public abstract class SuperCommentActivity extends EToolActivity {

    protected PublishView publishView;

    /**
     * Source put on every posted comment; only initPubishView sets it, so send must not run before
     * that call.
     */
    private String source;

    public abstract String getTargetId();

    public abstract String getSource();

    /** Called after a comment is posted. */
    public void commentOkListener() {
    }

    /** Adds the comment bar; its comments are posted under source. */
    protected void initPubishView(String source) {
        this.source = source;
        View bar = getLayoutInflater().inflate(R.layout.tata_comment_publish, null);
        // addContentView lays the bar over the existing content instead of replacing it, and
        // Gravity.BOTTOM pins it to the bottom edge.
        addContentView(bar, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM));
        publishView = new PublishView((EditText) bar.findViewById(R.id.commentEdit));
        bar.findViewById(R.id.sendBtn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                publishView.send();
            }
        });
    }

    protected class PublishView {
        private final EditText edit;

        PublishView(EditText edit) {
            this.edit = edit;
        }

        public void setText(String text) {
            edit.setText(text);
            // Puts the cursor after the last character; text must not be null, since its length is
            // read.
            edit.setSelection(text.length());
        }

        /** Puts the cursor in the comment bar and brings up the keyboard. */
        public void showComment() {
            edit.requestFocus();
            ((InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE)).showSoftInput(edit, 0);
        }

        /** An empty text, or no logged-in user, posts nothing. */
        void send() {
            // Trimming makes whitespace-only input count as empty, so "  " is refused and " hi "
            // is posted as "hi". The empty check runs first, so a blank text shows that toast even
            // when nobody is logged in.
            String text = edit.getText().toString().trim();
            User user = UserDataMan.getUserDataMan().getUser();
            if (TextUtils.isEmpty(text)) {
                ToastUtils.show("请输入评论内容");
            } else if (user == null) {
                ToastUtils.show("请先登录");
            } else {
                Comment comment = new Comment();
                comment.setSource(source);
                comment.setContent(text);
                comment.setTargetId(getTargetId());
                comment.setFromId(String.valueOf(user.getUserId()));
                comment.setFromLabel(user.getNickname());
                comment.setFromImgUrl(user.getHeadImgUrl());
                comment.setCreateTime(System.currentTimeMillis());
                // Sent as "0" rather than left null, because the form builder drops null fields
                // and the server would then get no toTargetId at all.
                comment.setToTargetId("0");
                CommentDataMan.getCommentDataMan().addComment(comment, new HttpModuleHandleListener() {
                    @Override
                    public void onComplete(Object input, Object datas) {
                        // Cleared only on success; after a failure the text stays in the bar so it
                        // can be sent again.
                        edit.setText("");
                        ToastUtils.show("评论成功");
                        commentOkListener();
                    }

                    @Override
                    public void onFail(Object input, String msg) {
                        ToastUtils.show("评论失败");
                    }
                });
            }
        }
    }
}
