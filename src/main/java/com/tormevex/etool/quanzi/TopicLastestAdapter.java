package com.tormevex.etool.quanzi;

import android.app.Activity;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;

import com.tormevex.etool.baike.BaikeActicle;
import com.tormevex.etool.book.AbstractListAdapter;

import java.util.List;

/**
 * Rows of topics or community messages: the writer's head and name, the title and the text (or
 * the article it shares). Shows the list it is given.
 */
public class TopicLastestAdapter extends AbstractListAdapter<BaikeActicle> {

    public TopicLastestAdapter(Activity context, List<BaikeActicle> items) {
        super(context, items);
    }

    public void addAllAtTail(List<BaikeActicle> las) {
        items.addAll(las);
        notifyDataSetChanged();
    }

    public void addAll(List<BaikeActicle> las) {
        items.addAll(0, las);
        notifyDataSetChanged();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        BaikeActicle ba = getItem(position);
        String content = TextUtils.isEmpty(ba.getSourceSite()) ? ba.getContent() : ba.getContent() + "\n分享：" + ba.getSourceSite();
        return QuanziUtils.bindRow(convertView, parent, ba.getPhotoUrl(), ba.getUserName(), ba.getTitle(), content);
    }
}
