/*
 * Binds TataActicle items into kouyu_select_item rows with a capitalized title and an image. For
 * baike items, it also fills a BaikeActicle from the item's target map by reflection and
 * configures the KouyuView with that article's speak URL, speak time, text and content type, then
 * asks it to compare against the title view. refreshPlayStatus walks a weak map from audio URL to
 * RoundProgressBar and sets each bar from AudioMgr's play progress.
 */
package com.tormevex.etool.kouyu;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.tormevex.etool.R;
import com.tormevex.etool.baike.BaikeActicle;
import com.tormevex.etool.book.AbstractListAdapter;
import com.tormevex.etool.etata.TataActicle;
import com.tormevex.etool.util.ImageManager;
import com.tormevex.etool.util.ReflectionUtil;
import com.tormevex.etool.view.RoundProgressBar;
import com.tormevex.etool.wordbook.AudioMgr;

import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;

public class KouYuSelectAdapter extends AbstractListAdapter<TataActicle> {

	/**
	 * Keys are held weakly, so an entry can disappear once its URL string is no longer referenced
	 * elsewhere.
	 */
	private Map<String, RoundProgressBar> viewMap = new WeakHashMap<String, RoundProgressBar>();

	public KouYuSelectAdapter(Context context, List<TataActicle> items) {
		super(context, items);
	}

	public View createView(int position, ViewGroup parent) {
		LayoutInflater layoutInflater = LayoutInflater.from(getContext());
		View convertView = layoutInflater.inflate(R.layout.kouyu_select_item, parent, false);
		return convertView;
	}

	class ViewHolder {
		TextView title;
		KouyuView kouyuBtn;
		ImageView mainimage;
		TextView readText;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = createView(position, parent);

			ViewHolder holder = new ViewHolder();
			if (convertView != null) {
				holder.title = (TextView) convertView.findViewById(R.id.title);
				holder.mainimage = (ImageView) convertView.findViewById(R.id.mainimage);
				holder.kouyuBtn = (KouyuView) convertView.findViewById(R.id.kouyuBtn);
				holder.readText = (TextView) convertView.findViewById(R.id.readText);
				convertView.setTag(holder);
			}
		}
		TataActicle book = getItem(position);
		if (convertView != null) {
			ViewHolder holder = (ViewHolder) convertView.getTag();

			String title = book.getTitle();
			// Capitalize the first letter
			String t = TextUtils.isEmpty(title) ? title : Character.toUpperCase(title.charAt(0)) + title.substring(1);
			// title is used without a null check, unlike the other holder views.
			holder.title.setText(t);

			if (holder.mainimage != null)
				ImageManager.bindImage(holder.mainimage, book.getImgUrl());
			if (book.isBike()) {

				try {
					// The target is cast to a Map of fields. Any failure, including a failed cast,
					// skips configuring kouyuBtn, which then keeps settings from a recycled row.
					BaikeActicle ba = ReflectionUtil.fillObjectByReflect(BaikeActicle.class,
							(Map) book.getTarget());

					String speakUrl = ba.getLandpage();
					if (holder.kouyuBtn != null) {
						holder.kouyuBtn.setSpeakTime(ba.getSpeakTime());
						holder.kouyuBtn.setSpeakUrl(speakUrl);
						holder.kouyuBtn.setSpeakText(ba.getTitle());
						// For example, article id 42 gives "42#baike".
						holder.kouyuBtn.setContentType(ba.getId() + "#baike");
						holder.kouyuBtn.setCompareTextView(holder.title);
						// Called last, after the button has been given its URL, time, text,
						// content type and the title view.
						holder.kouyuBtn.compareText();
					}
				} catch (Exception e) {

				}

			}

		}
		return convertView;
	}

	public void refreshPlayStatus() {
		Iterator<Map.Entry<String, RoundProgressBar>> it = viewMap.entrySet().iterator();
		while (it.hasNext()) {
			Map.Entry<String, RoundProgressBar> en = it.next();
			String url = en.getKey();
			RoundProgressBar view = en.getValue();
			int p = AudioMgr.getPlayProgress(url);
			// Only progress strictly between 0 and 100 is shown; 0, 100 or a negative value resets
			// the bar, so p = 100 shows 0.
			if (p > 0 && p < 100) {
				view.setProgress(p);
			} else
				view.setProgress(0);
		}
	}

}
