/*
 * Binds BookChapter items to ListView rows, each showing the chapter's size text and name plus a
 * download button tied to the adapter's bookId. The owner sets bookId before rows are drawn,
 * because both the cache lookup that hides the download button and the download request on tap use
 * it. Rows are recycled through a ViewHolder stored in each view's tag. updateTailNews and clear
 * change the shared items list.
 */
package com.tormevex.etool.book;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.tormevex.etool.R;
import com.tormevex.etool.book.data.BookChapter;
import com.tormevex.etool.book.data.BookDataMan;
import com.tormevex.etool.book.data.BookDownloadDataMan;
import com.tormevex.etool.util.ToastUtils;

import java.util.List;

public class BookChapterAdapter extends AbstractListAdapter<BookChapter>{

    public String keyword;
    /**
     * Book the listed chapters belong to. It stays 0 until the owner sets it, and every row's
     * cache check and download call pass it along.
     */
    public Long bookId = 0l;

    public BookChapterAdapter(Context context, List<BookChapter> items){
        super(context, items);
    }

    /**
     * With a single view type (type 0 out of a count of 1), any recycled row can be reused for any
     * position.
     */
    @Override
    public int getItemViewType(int position){
        return 0;
    }

    @Override
    public int getViewTypeCount(){
        return 1;
    }

    public View createView(int position, ViewGroup parent){
        LayoutInflater layoutInflater = LayoutInflater.from(getContext());
        View convertView = layoutInflater.inflate(R.layout.book_chapter_row,parent, false);
        return convertView;
    }

    /**
     * Appends to the existing items instead of replacing them. A null list adds nothing but still
     * triggers a redraw.
     */
    public void updateTailNews(final List<BookChapter> newses){
        if(newses != null)
            items.addAll(newses);
        notifyDataSetChanged();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent){
        ViewHolder holder;
        // Only a freshly inflated row gets a new holder. A recycled row already carries one in its
        // tag, which is read back below.
        if (convertView == null) {
            convertView = createView(position,parent);
            holder = new ViewHolder();
            if (convertView != null) {
                holder.author = (TextView) convertView.findViewById(R.id.author);
                holder.title = (TextView) convertView.findViewById(R.id.title);
                holder.subtitle = (TextView) convertView.findViewById(R.id.subtitle);
                holder.mainimage = (ImageView)convertView.findViewById(R.id.mainimage);

                holder.saveBtn = (ImageView)convertView.findViewById(R.id.saveBtn);
                holder.downloadBtn = (ImageView)convertView.findViewById(R.id.downloadBtn);

                convertView.setTag(holder);
            }
        }
        final BookChapter news = getItem(position);

        // convertView is null here only if createView returned null; then nothing is bound and
        // null is returned.
        if(convertView != null){
            holder = (ViewHolder) convertView.getTag();
            String title = news.getName();

            if(holder.author != null){
                holder.author.setText(news.toBookSizeStr());
            }
            holder.title.setText(title);
            // Both title and subtitle show the chapter name.
            holder.subtitle.setText(title);

            if(holder.saveBtn != null){
                holder.saveBtn.setOnClickListener(new View.OnClickListener(){
                    @Override
                    public void onClick(View v){

                    }
                });
            }

            if(holder.downloadBtn != null){
                // The listener is replaced on every bind, so a recycled row downloads the chapter
                // now at its position, captured as the final news.
                holder.downloadBtn.setOnClickListener(new View.OnClickListener(){
                    @Override
                    public void onClick(View v) {
                        ToastUtils.show("开始下载，请稍等");
                        BookDownloadDataMan.getBookDataMan().cacheBookChapter(news,bookId);
                    }
                });

                // Visibility is set in both branches because a recycled row may still carry the
                // state of the chapter it showed before.
                boolean isCache = BookDataMan.getBookDataMan().isExistBookChapterCache(bookId,news.getChapter());
                if(isCache){
                    holder.downloadBtn.setVisibility(View.GONE);
                } else {
                    holder.downloadBtn.setVisibility(View.VISIBLE);
                }
            }
        }

        return convertView;
    }

    class ViewHolder{
        TextView author;
        TextView title;
        TextView subtitle;
        ImageView mainimage;

        ImageView saveBtn,downloadBtn;
    }

    /**
     * Unlike updateTailNews, this does not notify the list. The caller must call
     * notifyDataSetChanged or follow up with updateTailNews.
     */
    @Override
    public void clear() {
        items.clear();
    }
}
