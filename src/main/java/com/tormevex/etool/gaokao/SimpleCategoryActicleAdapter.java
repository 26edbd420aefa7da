/*
 * Shows a list of TataActicle items in three row layouts: category header rows (id -1), whose
 * title is a key looked up in a label map; video rows, for baike items whose target map fills a
 * BaikeActicle marked as video; and plain rows for everything else. getView inflates through
 * createView only when no recycled view is passed in and caches the child views in a ViewHolder
 * stored as the view's tag. It then binds the title, subtitle, category, image and view count for
 * each row. The list given to the constructor is kept by reference, and addAll rewrites its
 * contents in place.
 */
package com.tormevex.etool.gaokao;

import android.content.Context;
import android.graphics.Typeface;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.tormevex.etool.EToolApplication;
import com.tormevex.etool.R;
import com.tormevex.etool.baike.BaikeActicle;
import com.tormevex.etool.etata.TataActicle;
import com.tormevex.etool.util.ImageManager;
import com.tormevex.etool.util.ReflectionUtil;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class SimpleCategoryActicleAdapter extends ArrayAdapter<TataActicle> {

	/**
	 * getCount and getItem read this list instead of ArrayAdapter's own storage, which stays empty
	 * because super is given no list.
	 */
	private List<TataActicle> items;
	/**
	 * Maps category keys to the labels shown on header rows; getCategoryLabel shows any key
	 * missing from the map unchanged.
	 */
	Map<String, String> categoryLabelMap = new HashMap<String, String>();

	public SimpleCategoryActicleAdapter(Context context, List<TataActicle> items) {
		super(context, 0);
		this.items = items;

		categoryLabelMap.put("listen", "我的听力");
		categoryLabelMap.put("baike", "我的百科");
		categoryLabelMap.put("read", "我的阅读");
		categoryLabelMap.put("radio", "我的电台");
		categoryLabelMap.put("book", "我的图书");

	}

	public int getCount() {
		return items.size();
	}

	public TataActicle getItem(int position) {
		// Out-of-range positions give null, and getView calls methods on the result directly, so
		// callers must pass a valid position.
		if (position >= 0 && position < getCount()) {
			return items.get(position);
		}
		return null;
	}

	/**
	 * Clears and refills the same list object the constructor received, so the caller's list
	 * changes too.
	 */
	public void addAll(List<TataActicle> lms) {
		items.clear();
		items.addAll(lms);
		notifyDataSetChanged();
	}

	/**
	 * Uses the same tests, in the same order, as getItemViewType so a recycled view always matches
	 * its type: header to index_category (0), video to index_img_row (1), otherwise index_row (2).
	 */
	public View createView(int position, ViewGroup parent) {
		TataActicle lm = items.get(position);

		View convertView = null;
		LayoutInflater layoutInflater = LayoutInflater.from(getContext());
		if (isCategoryLabel(lm))
			convertView = layoutInflater.inflate(R.layout.index_category, parent, false);
		else if (isVideo(lm))
			convertView = layoutInflater.inflate(R.layout.index_img_row, parent, false);
		else
			convertView = layoutInflater.inflate(R.layout.index_row, parent, false);
		return convertView;
	}

	public int getItemViewType(int position) {
		// Out-of-range positions return -1, the value of AdapterView.ITEM_VIEW_TYPE_IGNORE.
		int type = -1;
		if (position >= 0 && position < getCount()) {
			TataActicle lm = items.get(position);
			type = isCategoryLabel(lm) ? 0 : (isVideo(lm) ? 1 : 2);
		}
		return type;
	}

	/**
	 * Only baike items can be video: the target is cast to a Map and filled into a BaikeActicle by
	 * reflection, and any exception, such as a non-Map target, counts as not video.
	 */
	private boolean isVideo(TataActicle news) {
		if (news.isBike()) {
			boolean isVideoType = false;
			try {
				BaikeActicle ba = ReflectionUtil.fillObjectByReflect(BaikeActicle.class, (Map) news.getTarget());
				if (ba.isVideoType()) {
					isVideoType = true;
				}
			} catch (Exception e) {

			}
			return isVideoType;
		} else
			return false;
	}

	/**
	 * An id of -1 marks a header row rather than a real article.
	 */
	private boolean isCategoryLabel(TataActicle lm) {
		return lm.getId() == -1l;
	}

	@Override
	public int getViewTypeCount() {
		// Must match the three values 0, 1 and 2 that getItemViewType returns for valid positions.
		return 3;
	}

	class ViewHolder {
		TextView title;
		TextView category;
		TextView subtitle;
		ImageView mainimage;
		TextView numText;
		TextView desc;
		ImageView downloadBtn;
		TextView downloadProgress;
		TextView dateText;
		View topSeparator;
		ImageView readedIcon;
	}

	/**
	 * For example, "baike" gives "我的百科", and an unmapped key such as "news" is returned as "news".
	 */
	private String getCategoryLabel(String key) {
		String label = categoryLabelMap.get(key);
		return label != null ? label : key;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		TataActicle news = getItem(position);
		// A holder is built only for newly inflated views; recycled views keep the holder set as
		// their tag.
		if (convertView == null) {
			convertView = createView(position, parent);

			ViewHolder holder = new SimpleCategoryActicleAdapter.ViewHolder();
			if (convertView != null) {
				holder.subtitle = (TextView) convertView.findViewById(R.id.subtitle);
				holder.title = (TextView) convertView.findViewById(R.id.title);
				holder.category = (TextView) convertView.findViewById(R.id.category);
				Typeface typeFace = EToolApplication.getTypeFace();
				if (typeFace != null) {
					// Some layouts may have no subtitle view, so it is checked; title is not
					// checked here.
					if (holder.subtitle != null)
						holder.subtitle.setTypeface(typeFace, Typeface.NORMAL);
					holder.title.setTypeface(typeFace, Typeface.NORMAL);
				}
				holder.mainimage = (ImageView) convertView.findViewById(R.id.mainimage);
				holder.desc = (TextView) convertView.findViewById(R.id.desc);
				convertView.setTag(holder);
			}
		}

		if (convertView != null) {
			ViewHolder holder = (ViewHolder) convertView.getTag();

			if (holder.title != null) {
				// Header rows carry their category key in the title field.
				if (isCategoryLabel(news)) {
					holder.title.setText(getCategoryLabel(news.getTitle()));
				} else
					holder.title.setText(news.getTitle());
			}

			if (holder.subtitle != null) {
				// Non-baike rows get a one-line title plus subtitle; baike rows get two title
				// lines and an emptied subtitle, so text from a recycled row does not linger.
				if (!news.isBike()) {
					holder.subtitle.setText(news.getSubtitle());
					if (holder.title != null)
						holder.title.setMaxLines(1);
				} else {
					if (holder.title != null)
						holder.title.setMaxLines(2);
					holder.subtitle.setText("");
				}
			}
			if (holder.category != null) {
				holder.category.setText(news.toTypeStr());
			}
			// With an empty image URL the ImageView is cleared.
			if (holder.mainimage != null && !TextUtils.isEmpty(news.getImgUrl())) {
				ImageManager.bindCircleImage(holder.mainimage, news.getImgUrl(), 20);
			} else if (holder.mainimage != null) {
				holder.mainimage.setImageDrawable(null);
			}
			if (holder.desc != null) {
				holder.desc.setText(news.toViewTimesStr());
			}

		}
		return convertView;
	}

}
