package com.tormevex.etool.etata;

import android.content.Context;
import android.graphics.Typeface;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.tormevex.etool.EToolApplication;
import com.tormevex.etool.R;
import com.tormevex.etool.listen.DownloadMgr;
import com.tormevex.etool.listen.DownloadUtils;
import com.tormevex.etool.listen.FileDownload;
import com.tormevex.etool.listen.ListenActicle;
import com.tormevex.etool.listen.ListenDataMan;
import com.tormevex.etool.util.ReflectionUtil;
import com.tormevex.etool.util.ToastUtils;

import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;
import java.util.concurrent.ConcurrentHashMap;

public class TataActicleMenuCatalogAdapter extends ArrayAdapter<TataActicle> {
	private List<TataActicle> items;
	Map<String, String> categoryLabelMap = new HashMap<String, String>();

	/**
	 * Keyed weakly by row view, so a row the list drops stops being tracked without an explicit
	 * remove; each value is the listening item that row currently shows.
	 */
	private WeakHashMap<View, ListenActicle> tempNewsMap = new WeakHashMap<View, ListenActicle>();
	/**
	 * Caches mp3 paths already found on disk, so refreshProgress can treat them as complete
	 * without checking the file again; entries are only ever added.
	 */
	private Map<String, Boolean> fileExistMap = new ConcurrentHashMap<String, Boolean>();

	public TataActicleMenuCatalogAdapter(Context context, List<TataActicle> items) {
		// The base adapter gets no objects, so getCount and getItem are overridden to read the
		// items list instead.
		super(context, 0);
		this.items = items;

		categoryLabelMap.put("listen", "我的听力");
		categoryLabelMap.put("baike", "我的百科");
		categoryLabelMap.put("read", "我的阅读");
		categoryLabelMap.put("radio", "我的电台");
		categoryLabelMap.put("book", "我的图书");
	}

	@Override
	public int getCount() {
		return items.size();
	}

	@Override
	public TataActicle getItem(int position) {
		if (position >= 0 && position < getCount())
			return this.items.get(position);
		return null;
	}

	public void addAll(List<TataActicle> lms) {
		// Clears and refills the same list object passed to the constructor, so the caller's list
		// changes too; this replaces the rows rather than appending to them.
		this.items.clear();
		this.items.addAll(lms);
		notifyDataSetChanged();
	}

	public View createView(int position, ViewGroup parent) {
		// 装入view
		LayoutInflater layoutInflater = LayoutInflater.from(getContext());

		View convertView = layoutInflater.inflate(R.layout.tata_menu_catalog_item, parent, false);
		return convertView;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		final TataActicle news = getItem(position);

		// Holder fields are looked up only for a newly inflated row; a recycled row reuses the
		// holder from its tag and keeps the typeface already set.
		if (convertView == null) {
			convertView = createView(position, parent);
			ViewHolder holder = new ViewHolder();
			if (convertView != null) {
				holder.subtitle = (TextView) convertView.findViewById(R.id.subtitle);
				holder.title = (TextView) convertView.findViewById(R.id.title);

				Typeface typeFace = EToolApplication.getTypeFace();
				if (typeFace != null) {
					if (holder.subtitle != null) {
						holder.subtitle.setTypeface(typeFace, Typeface.NORMAL);
					}

					holder.title.setTypeface(typeFace, Typeface.NORMAL);
				}

				holder.downloadBtn = (ImageView) convertView.findViewById(R.id.downloadBtn);
				holder.downloadProgress = (TextView) convertView.findViewById(R.id.downloadProgress);

				convertView.setTag(holder);

			}
		}

		if (convertView != null) {
			ViewHolder holder = (ViewHolder) convertView.getTag();
			if (holder.title != null) {
				holder.title.setText(news.getTitle());
			}
			if (holder.subtitle != null) {
				if (news.getSubtitle() != null) {
					holder.subtitle.setText(news.getSubtitle());
				} else {
					holder.subtitle.setText("");
				}
			}

			// Only listening items get a download click handler. Other rows clear it and leave
			// tempNewsMap, so a recycled row neither starts nor shows the previous item's download.
			if (news.isListen()) {
				try {
					// The target map's fields are copied onto a new ListenActicle by reflection,
					// giving the mp3 path used for the existence check, progress lookup and
					// download.
					final ListenActicle ba = ReflectionUtil.fillObjectByReflect(ListenActicle.class,
							(Map) news.getTarget());
					// A file already on disk hides both controls and is remembered in
					// fileExistMap; otherwise only the button is shown, and refreshProgress fills
					// in the progress text.
					if (FileDownload.isExistFile(ba.getMp3path())) {
						fileExistMap.put(ba.getMp3path(), true);
						holder.downloadProgress.setVisibility(View.GONE);
						holder.downloadBtn.setVisibility(View.GONE);
					} else {
						holder.downloadBtn.setVisibility(View.VISIBLE);
					}

					tempNewsMap.put(convertView, ba);

					holder.downloadBtn.setOnClickListener(new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							toDownload(ba);

						}
					});
				} catch (Exception ex) {
				}
			} else {
				holder.downloadBtn.setOnClickListener(null);
				tempNewsMap.remove(convertView);
			}
		}

		return convertView;
	}

	public void refreshProgress() {
		for (Iterator<Map.Entry<View, ListenActicle>> it = tempNewsMap.entrySet().iterator(); it.hasNext();) {
			Map.Entry<View, ListenActicle> en = it.next();
			ListenActicle news = en.getValue();
			// A path known to exist forces progress to 100. At 42 the row shows the percentage
			// text and hides the button; at 100 or more both are hidden; at 0 or less the button
			// stays visible and the text is left as it was.
			int progress = DownloadMgr.getAdAppMgr().getProgress(news.getMp3path());

			Boolean existListen = fileExistMap.get(news.getMp3path());
			if (existListen != null && existListen)
				progress = 100;

			ViewHolder holder = (ViewHolder) en.getKey().getTag();
			holder.downloadBtn.setVisibility(View.VISIBLE);
			if (progress > 0 && progress < 100) {
				holder.downloadProgress.setText("已下载：" + progress + "%");
				holder.downloadProgress.setVisibility(View.VISIBLE);
				holder.downloadBtn.setVisibility(View.GONE);
			} else if (progress >= 100) {
				holder.downloadProgress.setVisibility(View.GONE);
				holder.downloadBtn.setVisibility(View.GONE);
			}
		}
	}

	class ViewHolder {
		TextView subtitle;
		TextView title;
		TextView downloadProgress;
		ImageView downloadBtn;
	}

	private void toDownload(final ListenActicle ba) {
		// The Handler binds to the calling thread's looper, so the posted runnable runs after the
		// click handler returns rather than inside it.
		final Handler handler = new Handler();
		int total = 0;
		String mp3Path = ba.getMp3path();
		// An existing file is only added to the download list if it is not already there, and no
		// download starts. A missing file is recorded, then cached and queued for download.
		boolean isDownloaded = ListenDataMan.getListenDataMan().containDownloadListen(ba);
		if (FileDownload.isExistFile(mp3Path)) {
			if (!isDownloaded) {
				ListenDataMan.getListenDataMan().saveDownloadListen(ba);
			}
		} else {
			ListenDataMan.getListenDataMan().saveDownloadListen(ba);
			handler.postDelayed(new Runnable() {
				@Override
				public void run() {
					DownloadUtils.cacheFile(ba, getContext());
					DownloadMgr.getAdAppMgr().startListenDownload(getContext(), ba);
				}
			}, 0);

			if (++total < 1) {
				ToastUtils.show("暂无文件可以下载");
			} else {
				ToastUtils.show(total + "个文件已加入我的下载队列");
			}
		}
	}

}
