/*
 * Binds TataActicle rows to a ListView for the listening category screen. Rows with id -1 use the
 * book_top_category_row layout, show their title, and open a menu screen for their type and title
 * when tapped. All other rows lay out up to three child articles in slots p1 to p3, each opening
 * its article. The two row kinds map to view types 0 and 1, so recycling never mixes layouts.
 */
package com.tormevex.etool.tingshu;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.tormevex.etool.ForwardHelper;
import com.tormevex.etool.R;
import com.tormevex.etool.book.AbstractListAdapter;
import com.tormevex.etool.etata.TataActicle;
import com.tormevex.etool.util.ImageManager;

import java.util.List;

public class BookListenCategoryAdapter<T> extends AbstractListAdapter<TataActicle> {

	public BookListenCategoryAdapter(Context context, List<TataActicle> items) {
		super(context, items);
	}

	/**
	 * Picks the header or small-item layout from the row's id. The view is not attached to parent,
	 * because the ListView attaches it.
	 */
	public View createView(int position, ViewGroup parent) {
		TataActicle book = items.get(position);
		LayoutInflater layoutInflater = LayoutInflater.from(getContext());
		View convertView = null;
		if (isCategoryLabel(book)) {
			convertView = layoutInflater.inflate(R.layout.book_top_category_row, parent, false);
		} else {
			convertView = layoutInflater.inflate(R.layout.tingshu_index_smallitem, parent, false);
		}
		return convertView;
	}

	/**
	 * Must agree with createView's choice: 0 for header rows, 1 for item rows. Otherwise a
	 * recycled view of the wrong layout would reach getView.
	 */
	@Override
	public int getItemViewType(int pos) {
		TataActicle book = items.get(pos);
		return isCategoryLabel(book) ? 0 : 1;
	}

	@Override
	public int getViewTypeCount() {
		return 2;
	}

	// An id of -1 marks a category header row
	private boolean isCategoryLabel(TataActicle article) {
		return article.getId() == -1;
	}

	/**
	 * Fresh views get a ViewHolder cached with setTag; recycled ones are read back from the tag.
	 * Each bind reads category.acticles, which must be non-null even for header rows.
	 */
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = createView(position, parent);
			// Lookups for ids missing from the inflated layout give null, which is why every
			// holder field is null-checked before use.
			ViewHolder holder = new ViewHolder();
			if (convertView != null) {
				holder.title = (TextView) convertView.findViewById(R.id.title);
				holder.mainimage = (ImageView) convertView.findViewById(R.id.mainimage);

				holder.title2 = (TextView) convertView.findViewById(R.id.title2);
				holder.mainimage2 = (ImageView) convertView.findViewById(R.id.mainimage2);

				holder.title3 = (TextView) convertView.findViewById(R.id.title3);
				holder.mainimage3 = (ImageView) convertView.findViewById(R.id.mainimage3);

				holder.p1 = convertView.findViewById(R.id.p1);
				holder.p2 = convertView.findViewById(R.id.p2);
				holder.p3 = convertView.findViewById(R.id.p3);
				holder.item = convertView.findViewById(R.id.item);
				convertView.setTag(holder);
			}
		}
		final TataActicle category = getItem(position);

		if (convertView != null) {

			ViewHolder holder = (ViewHolder) convertView.getTag();

			TataActicle book1 = null;
			TataActicle book2 = null;
			TataActicle book3 = null;
			// Fills up to three slots from the children in order. A row with one child sets only
			// book1, leaving p2 and p3 invisible.
			if (category.acticles.size() > 0) {
				book1 = category.acticles.get(0);
			}
			if (category.acticles.size() > 1) {
				book2 = category.acticles.get(1);
			}
			if (category.acticles.size() > 2) {
				book3 = category.acticles.get(2);
			}
			final TataActicle bk1 = book1;
			final TataActicle bk2 = book2;
			final TataActicle bk3 = book3;

			if (isCategoryLabel(category)) {

				// Header rows open TingShuForwardHelper.toQueryTataMenuActivity with the header's
				// type and title. The adapter's context is cast to Activity, so it must be created
				// with an Activity.
				if (holder.item != null) {
					holder.item.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							TingShuForwardHelper.toQueryTataMenuActivity((Activity) getContext(),
									category.getType(), category.getTitle());
						}
					});
				}

				if (holder.title != null && category.getTitle() != null)
					holder.title.setText(category.getTitle());

			} else {

				if (holder.title != null && book1 != null) {
					holder.title.setText(book1.getTitle());
				}

				if (holder.mainimage != null) {
					// Binds the image and shows slot p1 only if the first child exists and has a
					// title. Otherwise p1 turns INVISIBLE and keeps its space in the row.
					if (book1 != null && book1.getTitle() != null) {
						ImageManager.bindImage(holder.mainimage, book1.getImgUrl());
						holder.p1.setVisibility(View.VISIBLE);
					} else {
						holder.p1.setVisibility(View.INVISIBLE);
					}
				}

				if (holder.title2 != null && book2 != null) {
					holder.title2.setText(book2.getTitle());
				}

				if (holder.mainimage2 != null) {
					if (book2 != null && book2.getTitle() != null) {
						ImageManager.bindImage(holder.mainimage2, book2.getImgUrl());
						holder.p2.setVisibility(View.VISIBLE);
					} else {
						holder.p2.setVisibility(View.INVISIBLE);
					}
				}

				if (holder.title3 != null && book3 != null) {
					holder.title3.setText(book3.getTitle());
				}

				if (holder.mainimage3 != null) {
					if (book3 != null && book3.getTitle() != null) {
						ImageManager.bindImage(holder.mainimage3, book3.getImgUrl());
						holder.p3.setVisibility(View.VISIBLE);
					} else {
						holder.p3.setVisibility(View.INVISIBLE);
					}
				}

				// Item-row click handlers are set again on each bind so that a recycled view opens
				// the articles of the row now shown. A bk value is null only when its slot was
				// hidden above.
				if (holder.p1 != null) {
					holder.p1.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							ForwardHelper.openTarget(bk1, BookListenCategoryAdapter.this.getContext());
						}
					});
				}
				if (holder.p2 != null) {
					holder.p2.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							ForwardHelper.openTarget(bk2, BookListenCategoryAdapter.this.getContext());
						}
					});
				}
				if (holder.p3 != null) {
					holder.p3.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							ForwardHelper.openTarget(bk3, BookListenCategoryAdapter.this.getContext());
						}
					});
				}

			}

		}
		return convertView;
	}

	/**
	 * Replaces all rows. A null list clears them.
	 */
	public void addActicles(List<TataActicle> newses) {
		items.clear();

		if (newses != null) {
			items.addAll(newses);
		}
		notifyDataSetChanged();
	}

	/**
	 * Caches the row's child views so that findViewById runs once per inflated view. It is shared
	 * by both row kinds, so fields missing from the header layout stay null.
	 */
	class ViewHolder {
		TextView title;
		ImageView mainimage;
		TextView title2;
		ImageView mainimage2;
		TextView title3;
		ImageView mainimage3;

		View p1;
		View p2;
		View p3;
		View item;
	}
}
