/*
 * An ArrayAdapter that reads from the list its caller passes in rather than its own storage:
 * getCount, getItem and getView all use items, and addAll replaces the list's contents.
 * getItemViewType picks one of three row layouts: id -1 section headers, baike items whose target
 * parses as a video, and all other items. getViewTypeCount returns 3 to match, so a recycled view
 * only ever gets a row of its own layout. getView inflates through createView only for new views,
 * caches view lookups in a ViewHolder, then binds the title, subtitle, type label, image and view
 * count.
 */
package com.tormevex.etool.etata;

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
import com.tormevex.etool.book.DensityUtil;
import com.tormevex.etool.util.ImageManager;
import com.tormevex.etool.util.ReflectionUtil;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class TataActicleMenuAdapter extends ArrayAdapter<TataActicle> {

	private List<TataActicle> items;

	/**
	 * Corner radius in pixels for rounded images; the constructor replaces the default 4 with 4dp
	 * converted by DensityUtil.
	 */
	int corner = 4;

	public TataActicleMenuAdapter(Context context, List<TataActicle> items) {
		// Resource 0 is passed because getView is overridden and ArrayAdapter's own layout is
		// never inflated.
		super(context, 0);
		this.items = items;

		// Field initialisers run before the constructor body, so categoryLabelMap, though declared
		// below, already exists here.
		categoryLabelMap.put("listen", "我的听力");
		categoryLabelMap.put("baike", "我的百科");
		categoryLabelMap.put("read", "我的阅读");
		categoryLabelMap.put("radio", "我的电台");
		categoryLabelMap.put("book", "我的图书");

		corner = DensityUtil.dip2px(context, 4.0F);

	}

	Map<String, String> categoryLabelMap = new HashMap<String, String>();

	@Override
	public int getCount() {
		return items.size();
	}

	@Override
	public TataActicle getItem(int position) {
		// Out-of-range positions return null instead of throwing.
		return position < 0 || position >= getCount() ? null : items
				.get(position);
	}

	/**
	 * Clears before copying, so it replaces the contents rather than appending. Passing the items
	 * list itself would leave it empty.
	 */
	public void addAll(List<TataActicle> lms) {
		items.clear();
		items.addAll(lms);
		notifyDataSetChanged();
	}

	/**
	 * Checks the header test first, then video, the same order getItemViewType uses, so the layout
	 * agrees with the reported type.
	 */
	public View createView(int position, ViewGroup parent) {
		TataActicle lm = items.get(position);
		LayoutInflater layoutInflater = LayoutInflater.from(getContext());
		View convertView = null;

		if (isCategoryLabel(lm)) {
			convertView = layoutInflater.inflate(R.layout.index_category,
					parent, false);
		} else if (isVideo(lm)) {
			convertView = layoutInflater.inflate(R.layout.index_img_row,
					parent, false);
		} else {
			convertView = layoutInflater.inflate(R.layout.index_row, parent,
					false);
		}

		return convertView;
	}

	@Override
	public int getItemViewType(int position) {
		int viewType = -1;
		if (position >= 0 && position < getCount()) {
			TataActicle lm = items.get(position);
			// Example: id -1 gives 0, a baike video gives 1, any other item gives 2, and an
			// out-of-range position keeps -1.
			viewType = isCategoryLabel(lm) ? 0 : isVideo(lm) ? 1 : 2;
		}

		return viewType;
	}

	/**
	 * Only baike items can be video, and a target that fails to parse counts as not video.
	 */
	private boolean isVideo(TataActicle news) {
		if (news.isBike()) {
			try {
				BaikeActicle ba = ReflectionUtil
						.fillObjectByReflect(BaikeActicle.class,
								(Map) news.getTarget());
				if (ba.isVideoType()) {
					return true;
				}
			} catch (Exception e) {
				return false;
			}

		}

		return false;
	}

	private boolean isCategoryLabel(TataActicle lm) {
		// Id -1 marks a section header whose title is a type key looked up through
		// getCategoryLabel.
		return lm.getId() == -1;
	}

	@Override
	public int getViewTypeCount() {
		return 3;
	}

	/**
	 * Unknown keys are returned unchanged: "listen" maps to its label, while "menu" stays "menu".
	 */
	private String getCategoryLabel(String key) {
		String label = categoryLabelMap.get(key);
		if (label != null) {
			return label;
		}

		return key;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		TataActicle news = getItem(position);

		// Each layout has only some of these ids, so holder fields may be null and every use below
		// checks for that.
		if (convertView == null) {
			convertView = createView(position, parent);

			ViewHolder holder = new ViewHolder();
			if (convertView != null) {

				holder.subtitle = (TextView) convertView
						.findViewById(R.id.subtitle);
				holder.title = (TextView) convertView.findViewById(R.id.title);
				holder.category = (TextView) convertView
						.findViewById(R.id.category);

				Typeface typeFace = EToolApplication.getTypeFace();
				if (typeFace != null) {
					if (holder.subtitle != null) {
						holder.subtitle.setTypeface(typeFace, Typeface.NORMAL);
					}
					holder.title.setTypeface(typeFace, Typeface.NORMAL);
				}
				holder.mainimage = (ImageView) convertView
						.findViewById(R.id.mainimage);

				holder.desc = (TextView) convertView.findViewById(R.id.desc);

				convertView.setTag(holder);
			}
		}

		if (convertView != null) {

			ViewHolder holder = (ViewHolder) convertView.getTag();
			if (holder.title != null) {
				if (isCategoryLabel(news)) {
					holder.title.setText(getCategoryLabel(news.getTitle()));
				} else {
					holder.title.setText(news.getTitle());
				}

			}

			if (holder.subtitle != null) {
				// maxLines is reset on each bind because baike and other non-video rows share
				// layout type 2: baike titles get two lines and an empty subtitle, others get one
				// line.
				if (!news.isBike()) {
					holder.subtitle.setText(news.getSubtitle());
					if (holder.title != null) {
						holder.title.setMaxLines(1);
					}
				} else {
					if (holder.title != null) {
						holder.title.setMaxLines(2);
					}
					holder.subtitle.setText("");
				}
			}

			if (holder.category != null) {
				holder.category.setText(news.toTypeStr());
			}

			// Clears the image when there is no URL, so a recycled row does not keep the previous
			// item's picture.
			if (holder.mainimage != null
					&& !TextUtils.isEmpty(news.getImgUrl())) {

				ImageManager.bindCircleImage(holder.mainimage,
						news.getImgUrl(), corner);

			} else if (holder.mainimage != null) {
				holder.mainimage.setImageDrawable(null);
			}

			if (holder.desc != null) {
				holder.desc.setText(news.toViewTimesStr());
			}
		}

		return convertView;
	}

	/**
	 * Caches findViewById results for one row view; a field stays null when that layout has no
	 * matching id.
	 */
	class ViewHolder {
		TextView title;
		TextView subtitle;
		TextView category;
		TextView dateText;
		TextView numText;
		TextView desc;

		View topSeparator;
		ImageView downloadBtn;
		TextView downloadProgress;
		ImageView mainimage;
		ImageView readedIcon;
	}
}
