/*
 * Turns a list of BaikeCategory items into rows, each with a title, a view that opens that
 * category's screen through BaikeForwardHelper, and a horizontal strip of article cards. Each card
 * shows the article's title and image. Tapping a card wraps the article in a VideoActicle inside a
 * NativeResponse, stores its video ad in VideoTransitionCache under the article's landpage, then
 * opens TTVideoActivity with that same landpage. addBooks swaps the whole data set.
 */
package com.tormevex.etool.video;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.tormevex.etool.R;
import com.tormevex.etool.baike.BaikeActicle;
import com.tormevex.etool.baike.BaikeCategory;
import com.tormevex.etool.baike.BaikeForwardHelper;
import com.tormevex.etool.book.AbstractListAdapter;
import com.tormevex.etool.util.ImageManager;
import com.tormevex.sdk.nativeads.NativeResponse;

import java.util.List;

public class VideoIndexAdapter<T> extends AbstractListAdapter<BaikeCategory> {

	public VideoIndexAdapter(Context context, List<BaikeCategory> items) {
		super(context, items);
	}

	/**
	 * Inflates with attachToRoot false so the ListView attaches the row itself while the row still
	 * gets layout params from parent.
	 */
	public View createView(int position, ViewGroup parent) {
		LayoutInflater layoutInflater = LayoutInflater.from(getContext());
		View convertView = layoutInflater.inflate(R.layout.video_index_list_row, parent, false);
		return convertView;
	}
	
	@SuppressLint("NewApi")
	public void setOverScrollMode(HorizontalScrollView hs){
		hs.setOverScrollMode(View.OVER_SCROLL_NEVER);
	}
	
	/**
	 * A new row looks up its views once and keeps them in a ViewHolder set as its tag; a recycled
	 * row reuses that tag. Title, strip and click handler are bound on every call, so recycled
	 * rows show the current category.
	 */
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = createView(position, parent);

			final ViewHolder holder = new ViewHolder();

			if (convertView != null) {
				holder.title = (TextView) convertView.findViewById(R.id.title);
				holder.bookContainer = (LinearLayout) convertView.findViewById(R.id.bookContainer);
				holder.moreBtn = convertView.findViewById(R.id.item);

				HorizontalScrollView hs = (HorizontalScrollView) convertView.findViewById(R.id.horizon_listview);
				// The strip scrolls by touch only, with no scroll bar and no over-scroll effect.
				hs.setHorizontalScrollBarEnabled(false);
				setOverScrollMode(hs);
				convertView.setTag(holder);
			}
		}

		final BaikeCategory category = getItem(position);

		if (convertView != null) {
			final ViewHolder holder = (ViewHolder) convertView.getTag();
			holder.title.setText(category.showType());

			initalBook(holder.bookContainer, category);
			// A new listener is set on each bind so it captures this position's category, not the
			// one the recycled row last showed.
			holder.moreBtn.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					BaikeForwardHelper.toBaikeCategoryActivity((Activity)getContext(), category.getType(), category.showType());
				}
			});
		}
		return convertView;
	}

	/**
	 * Clears the container first because a recycled row still holds the cards of the category it
	 * showed before.
	 */
	private void initalBook(LinearLayout bookContainer, BaikeCategory category) {
		if (category == null) {
			return;
		}

		bookContainer.removeAllViews();
		List<BaikeActicle> books = category.getBaikeIds();

		LayoutInflater layoutInflater = LayoutInflater.from(getContext());
		int i = 0;

		for (final BaikeActicle baike : books) {
			View itemView = layoutInflater.inflate(R.layout.video_index_list_item_row, bookContainer, false);

			TextView title = (TextView) itemView.findViewById(R.id.title);
			String titleStr = baike.getTitle();

			title.setText(titleStr);

			// The params are LinearLayout.LayoutParams because the card was inflated against
			// bookContainer, a LinearLayout.
			LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) itemView.getLayoutParams();
			// Margins are in pixels: 3 on the left and right, none above or below.
			layoutParams.setMargins(3, 0, 3, 0);
			itemView.setLayoutParams(layoutParams);

			bookContainer.addView(itemView);

			ImageView mainImage = (ImageView) itemView.findViewById(R.id.mainimage);
			ImageManager.bindImage(mainImage, baike.getImgUrl());
			if (itemView != null) {
				itemView.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						NativeResponse nr = new NativeResponse(new VideoActicle(baike.getLandpage(), baike.getImgUrl(), baike.getTitle(), baike.getId(), baike.getUserName()));
						// The ad is stored under the same landpage string that is passed to
						// openVideo next.
						VideoTransitionCache.getVideoTransitionCache().put(baike.getLandpage(), nr.getVideoAd());
						TTVideoActivity.openVideo(getContext(), baike.getLandpage());
					}
				});
			}
			// The counter is checked after each card is added: cards one to three raise i to 1, 2
			// and 3, and the fourth card, seeing i equal to 3, breaks, so a strip holds at most
			// four cards.
			if (i < 3) {
				i++;
				continue;
			} else
				break;
		}
	}

	/**
	 * Holds the looked-up views of one row; getView fills title, moreBtn and bookContainer.
	 */
	class ViewHolder {
		TextView title;
		TextView label1;
		TextView label2;

		View moreBtn;

		ImageView mainimage;

		LinearLayout bookContainer;
	}

	/**
	 * Always clears the list, but notifies only for a non-null argument, so null empties the data
	 * without a redraw.
	 */
	public void addBooks(List<BaikeCategory> newses) {
		items.clear();
		if (newses != null) {
			items.addAll(newses);
			notifyDataSetChanged();
		}
	}
}
