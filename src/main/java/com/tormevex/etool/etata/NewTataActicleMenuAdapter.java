/*
 * Backs a ListView with the caller's list instead of ArrayAdapter's own storage: getCount, getItem
 * and addAll all use `items`. Each row uses one of three layouts, and createView and
 * getItemViewType choose it by the same tests: an id of -1 is a category label, a baike entry
 * whose target map says video uses the image row, and every other entry uses the plain row.
 * getView inflates a layout once, caches its child views in a ViewHolder, and fills whichever of
 * those views the layout contains. A row's lock icon is hidden once the entry is in XgnyyDataMan's
 * history.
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
import com.tormevex.etool.util.ImageManager;
import com.tormevex.etool.util.ReflectionUtil;
import com.tormevex.etool.xgnyy.XgnyyDataMan;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class NewTataActicleMenuAdapter extends ArrayAdapter<TataActicle>  {

    /**
     * The caller's list, shared rather than copied, so addAll changes what the caller holds.
     */
    private List<TataActicle> items;

    /**
     * Turns the type key carried as the title of a label row into its display heading.
     */
    Map<String, String> categoryLabelMap = new HashMap<String, String>();

    public NewTataActicleMenuAdapter(Context context, List<TataActicle> items) {
        // No layout id is given. Rows are built by createView, because getView is overridden.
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
    public TataActicle getItem(final int position) {
        // An out-of-range position gives null instead of throwing, and the activity's click
        // handler relies on this.
        if (position < 0 || position >= getCount()) {
            return null;
        }

        return this.items.get(position);
    }

    /**
     * Replaces every row. newItems must not be `items` itself: the clear would run first and leave
     * nothing to copy.
     */
    public void addAll(List<TataActicle> newItems) {
        items.clear();
        items.addAll(newItems);
        notifyDataSetChanged();
    }

    /**
     * Must pick the layout by the same tests as getItemViewType. Otherwise a recycled view could
     * arrive with the wrong layout.
     */
    public View createView(int position, ViewGroup parent) {
        TataActicle item = this.items.get(position);
        LayoutInflater layoutInflater = LayoutInflater.from(getContext());

        View convertView = null;
        if (isCategoryLabel(item)) {
            convertView = layoutInflater.inflate(R.layout.index_category, parent, false);
        } else if (isVideo(item)) {
            convertView = layoutInflater.inflate(R.layout.index_img_row, parent, false);
        } else {
            convertView = layoutInflater.inflate(R.layout.tatamenu_item_row, parent, false);
        }

        return convertView;
    }

    @Override
    public int getItemViewType(int position) {
        // -1 is ListView's ignore type, so an out-of-range position gets a view that is never
        // recycled. Types 0 to 2 fit getViewTypeCount.
        int itemViewType = -1;

        if (position >= 0 && position < getCount()) {
            TataActicle item = this.items.get(position);
            if (isCategoryLabel(item)) {
                itemViewType = 0;
            } else if (isVideo(item)) {
                itemViewType = 1;
            } else {
                itemViewType = 2;
            }
        }

        return itemViewType;
    }

    /**
     * Only baike entries can be video. A target map that fails to convert counts as not video.
     */
    private boolean isVideo(TataActicle news) {
        if (news.isBike()) {
            boolean result = false;

            try {
                BaikeActicle baikeActicle = ReflectionUtil.fillObjectByReflect(BaikeActicle.class, (Map)news.getTarget());
                return baikeActicle.isVideoType();
            } catch (Exception e) {
            }

            return result;
        }
        return false;
    }


    /**
     * Label rows are the entries whose id is -1.
     */
    private boolean isCategoryLabel(TataActicle lm) {
        return lm.getId() == -1;
    }

    @Override
    public int getViewTypeCount() {
        return 3;
    }

    /**
     * Unknown keys pass through unchanged, so a label row titled "music" shows "music".
     */
    private String getCategoryLabel(String type) {
        String result = categoryLabelMap.get(type);
        if (result != null) {
            return result;
        }

        return type;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder;
        TataActicle news = getItem(position);

        // A ViewHolder is made only for new views. Recycled views keep the holder of their own
        // type, so its fields match the layout.
        if (convertView == null) {
            convertView = createView(position, parent);

            viewHolder = new ViewHolder();

            if (convertView != null) {
                viewHolder.subtitle = (TextView)convertView.findViewById(R.id.subtitle);
                viewHolder.title = (TextView)convertView.findViewById(R.id.title);

                viewHolder.category = (TextView)convertView.findViewById(R.id.category);

                // subtitle is checked for absence but title is not, so a set typeface needs a
                // title view in every layout.
                Typeface typeFace = EToolApplication.getTypeFace();
                if (typeFace != null) {
                    if (viewHolder.subtitle != null) {
                        viewHolder.subtitle.setTypeface(typeFace, Typeface.NORMAL);
                    }
                    viewHolder.title.setTypeface(typeFace, Typeface.NORMAL);
                }

                viewHolder.mainimage = (ImageView)convertView.findViewById(R.id.mainimage);
                viewHolder.desc = (TextView)convertView.findViewById(R.id.desc);

                viewHolder.lockIcon = (ImageView)convertView.findViewById(R.id.lockIcon);

                convertView.setTag(viewHolder);
            }
        }

        // Each view is null-checked because the three layouts hold different subsets of them.
        if (convertView != null) {
            viewHolder = (ViewHolder) convertView.getTag();

            if (viewHolder.title != null) {
                if (isCategoryLabel(news)) {
                    viewHolder.title.setText(getCategoryLabel(news.getTitle()));
                } else {
                    viewHolder.title.setText(news.getTitle());
                }
            }

            if (viewHolder.subtitle != null) {
                // Baike rows get a two-line title and an empty subtitle. Other rows get one title
                // line plus the subtitle.
                if (!news.isBike()) {
                    viewHolder.subtitle.setText(news.getSubtitle());
                    if (viewHolder.title != null)  {
                        viewHolder.title.setMaxLines(1);
                    }
                } else {
                    if (viewHolder.title != null)  {
                        viewHolder.title.setMaxLines(2);
                    }
                    viewHolder.subtitle.setText("");
                }
            }

            if (viewHolder.category != null){
                viewHolder.category.setText(news.toTypeStr());
                // The type text is filled and then hidden, so the view stays in the layout but
                // shows nothing.
                viewHolder.category.setVisibility(View.GONE);
            }

            if (viewHolder.mainimage != null) {
                // An empty URL clears the image, so a recycled row does not keep the previous
                // row's picture.
                if (!TextUtils.isEmpty(news.getImgUrl())) {
                    ImageManager.bindCircleImage(viewHolder.mainimage, news.getImgUrl(), 20);
                } else {
                    viewHolder.mainimage.setImageDrawable(null);
                }
            }

            if (viewHolder.desc != null) {
                viewHolder.desc.setText(news.toViewTimesStr());
            }

            if (viewHolder.lockIcon != null) {
                // hide the lock once the item is in the history
                String idStr = String.valueOf(news.getId());
                boolean isHistory = XgnyyDataMan.getDataMan().isHistory(idStr);
                if (isHistory) {
                    viewHolder.lockIcon.setVisibility(View.GONE);
                } else {
                    viewHolder.lockIcon.setVisibility(View.VISIBLE);
                }
            }
        }

        return convertView;
    }

    /**
     * Child views found once per inflated row, so later binds of a recycled row skip findViewById.
     */
    class ViewHolder {
        View topSeparator;
        TextView subtitle;
        ImageView readedIcon;
        ImageView lockIcon;
        TextView title;
        ImageView mainimage;
        TextView downloadProgress;
        ImageView downloadBtn;
        TextView category;
        TextView desc;
        TextView dateText;
        TextView numText;
    }
}
