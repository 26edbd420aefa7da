/*
 * Binds search-result books to rows that show author, title, subtitle, cover image and a favorite
 * toggle. The activity appends pages through updateTailNews and empties the list with clear, which
 * does not notify, so callers notify themselves. Each row reads the book's favorite state from
 * BookHSQLDataMan when it is bound and flips it when tapped.
 */
package com.tormevex.etool.book;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.tormevex.etool.R;
import com.tormevex.etool.book.data.Book;
import com.tormevex.etool.book.db.BookHSQLDataMan;
import com.tormevex.etool.util.ImageManager;

import java.util.List;

public class QueryBookAdapter extends AbstractListAdapter<Book> {
	public String keyword;
	
	
	public QueryBookAdapter(Context context, List<Book> items) {
		super(context, items);

	}

	/**
	 * One row type keeps every recycled view a book_query_row layout, which getView's holder
	 * lookups rely on.
	 */
	@Override
	public int getItemViewType(int position) {
		return 0;
	}

	@Override
	public int getViewTypeCount() {
		return 1;
	}

	class ViewHolder {
		TextView author;
		TextView title;
		TextView subtitle;
		ImageView mainimage;
		ImageView saveBtn;
	}

	public View createView(int position, ViewGroup parent) {
		LayoutInflater layoutInflater = LayoutInflater.from(getContext());
		View convertView = layoutInflater.inflate(R.layout.book_query_row,
				parent, false);
		return convertView;
	}

	/**
	 * Appends at the end for paging. A null list appends nothing but still notifies.
	 */
	public void updateTailNews(List<Book> newses) {
		if (newses != null) {
			items.addAll(newses);
		}
		notifyDataSetChanged();
	}

	/**
	 * Inserts at the front. A null list does nothing, not even notify.
	 */
	public void addNews(List<Book> newses) {
		if (newses != null) {
			items.addAll(0, newses);
			notifyDataSetChanged();
		}
	}

	@Override
	public void clear() {
		items.clear();
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {

		if (convertView == null) {
			convertView = createView(position, parent);
			final ViewHolder holder = new ViewHolder();
			if (convertView != null) {
				holder.author = (TextView) convertView
						.findViewById(R.id.author);
				holder.title = (TextView) convertView.findViewById(R.id.title);
				holder.subtitle = (TextView) convertView
						.findViewById(R.id.subtitle);
				holder.mainimage = (ImageView) convertView.findViewById(R.id.mainimage);
				holder.saveBtn = (ImageView) convertView.findViewById(R.id.saveBtn);
				convertView.setTag(holder);
			}
		}
		// Fetched by position on every bind, so a recycled row always shows the current book.
		final Book news = getItem(position);

		if (convertView != null) {
			final ViewHolder holder = (ViewHolder) convertView.getTag();
			String title = news.getTitle();
			// Empty author or subtitle is written as "" so a recycled row does not keep the
			// previous book's text.
			if (holder.author != null) {
				if (!TextUtils.isEmpty(news.getAuthor()))
					holder.author.setText(news.getAuthor());
				else
					holder.author.setText("");
			}
			if (holder.title != null)
				holder.title.setText(title);

			if (holder.subtitle != null) {
				if (!TextUtils.isEmpty(news.getSubtitle())) {
					holder.subtitle.setText(news.getSubtitle());
				} else {
					holder.subtitle.setText("");
				}
			}
			
			if (holder.mainimage != null) {
				ImageManager.bindImage(holder.mainimage, news.getMainImage());

			}

			if(holder.saveBtn!=null){
				// Toggle the favorite state of this book and update the icon
				holder.saveBtn.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View view) {
						// State is read from the database at tap time rather than inferred from
						// the icon, and the icon is then set to match the new state.
						boolean flag = BookHSQLDataMan.getDbDataManager().isExistBook(news.getId());
						if(flag){
							BookHSQLDataMan.getDbDataManager().deleteFavoriteBook(news);
							holder.saveBtn.setImageResource(R.drawable.save_no);
						}else{
							BookHSQLDataMan.getDbDataManager().saveFavoriteBook(news);
							holder.saveBtn.setImageResource(R.drawable.save);
						}
						
					}
				});

				// Each bind installs a fresh listener that captures this position's book and sets
				// the icon from the stored state, so a recycled row never shows the previous
				// book's favorite mark.
				boolean flag = BookHSQLDataMan.getDbDataManager().isExistBook(news.getId());
				if(flag){
					holder.saveBtn.setImageResource(R.drawable.save);
				}else{
					holder.saveBtn.setImageResource(R.drawable.save_no);
				}
			}
		}
		return convertView;
	}
}
