/*
 * Binds each comment to a row: the author's label, the text, the creation time as date, hours and
 * minutes, and the author's round avatar when there is an image URL. Rows are reused, so every
 * field is set again on each bind. The reply button's listener is created anew each time and
 * captures the row's current position.
 */
package com.tormevex.etool.comment;

import android.content.Context;
import android.os.Handler;
import android.text.TextUtils;
import android.text.format.DateFormat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.tormevex.etool.R;
import com.tormevex.etool.book.AbstractListAdapter;
import com.tormevex.etool.listen.Comment;
import com.tormevex.etool.util.ImageManager;

import java.util.List;

/**
 * Rows of comments: who, when, what. A row's reply button sends message 10 with the row's index
 * to the screen's handler, which starts a reply to that comment.
 */
public class CommentAdapter extends AbstractListAdapter<Comment> {
    private final Handler handler;

    public CommentAdapter(Context context, List<Comment> items, Handler handler) {
        super(context, items);
        this.handler = handler;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(getContext()).inflate(R.layout.tata_comment_row, parent, false);
        }
        Comment comment = getItem(position);
        ((TextView) convertView.findViewById(R.id.title)).setText(comment.getFromLabel());
        ((TextView) convertView.findViewById(R.id.subtitle)).setText(comment.getContent());
        ((TextView) convertView.findViewById(R.id.dateText)).setText(DateFormat.format("yyyy-MM-dd kk:mm", comment.getCreateTime()));
        ImageView image = (ImageView) convertView.findViewById(R.id.mainimage);
        // The image is cleared first so that a reused row shows no previous avatar while a new one
        // loads or when the comment has none.
        image.setImageBitmap(null);
        if (!TextUtils.isEmpty(comment.getFromImgUrl())) {
            ImageManager.bindCircleImage(image, comment.getFromImgUrl(), 100);
        }
        // The listener is replaced on every bind, so a reused row's button always reports its
        // current position.
        convertView.findViewById(R.id.replyBtn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // This is the index in the item list with no header offset, unlike a tap on the
                // row, which the screen shifts down by one.
                handler.obtainMessage(10, position).sendToTarget();
            }
        });
        return convertView;
    }
}
