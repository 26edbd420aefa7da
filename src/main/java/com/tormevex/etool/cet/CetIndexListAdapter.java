/*
 * Adapts a list of TataActicle items to three row layouts: category label rows (id -1), baike
 * video rows and plain rows. getItemViewType and createView classify items with the same tests, so
 * ListView hands back recycled views with the layout each position needs, and getViewTypeCount
 * reports those three types. getView fills the title, subtitle, category, image and view-count
 * text wherever the inflated layout has them. The adapter works on the list passed to its
 * constructor rather than on ArrayAdapter's own storage.
 */
package com.tormevex.etool.cet;

import android.content.Context;
import android.graphics.Typeface;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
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

public class CetIndexListAdapter extends ArrayAdapter<TataActicle> {
    private List<TataActicle> items;
	/**
	 * Maps the category key carried in a label row's title to its display text; unknown keys are
	 * shown unchanged.
	 */
	Map<String,String> categoryLabelMap=new HashMap<>();
    
    public CetIndexListAdapter(Context context, List<TataActicle> items) {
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
        return (position < 0 || position >= getCount()) ? null : items.get(position);
    }

	/**
	 * Replaces the contents instead of appending: it clears the shared list, copies the new items
	 * in and redraws. Passing the adapter's own list would empty it, since clear runs first.
	 * Because the parameter is a List, calls with a List argument resolve here rather than to
	 * ArrayAdapter's addAll(Collection).
	 */
	public void addAll(List<TataActicle> lms){
		items.clear();
		items.addAll(lms);
		notifyDataSetChanged();
	}
    
	public View createView(int position, ViewGroup parent) {
		TataActicle lm = items.get(position);
		LayoutInflater layoutInflater = LayoutInflater.from(getContext());
		View convertView = null;
		 if (isCategoryLabel(lm)) {
			convertView = layoutInflater.inflate( R.layout.index_category, parent, false);
		} else if (isVideo(lm)) {
			convertView = layoutInflater.inflate(R.layout.index_img_row, parent, false);
		} else {
			convertView = layoutInflater.inflate(R.layout.index_row, parent, false);
		}

		return convertView;
	}
	
	@Override
	public int getItemViewType(int position) {
		// Out-of-range positions get ITEM_VIEW_TYPE_IGNORE, so they are never recycled.
		int posType=AdapterView.ITEM_VIEW_TYPE_IGNORE;
		if (position < 0 || position >= getCount()){
			return  posType;
		}
		
		TataActicle lm = items.get(position);
		if (isCategoryLabel(lm)) {
			posType = 0;
		} else if (isVideo(lm)) {
			posType = 1;
		} else {
			posType = 2;
		}
	   
        return posType;
	}
	
	
	/**
	 * Only baike items can be video: their target map is converted to a BaikeActicle by reflection
	 * and its video flag is read. Any exception, such as a target that is not a map, counts as not
	 * video.
	 */
	private boolean isVideo(TataActicle news){
		if (news.isBike()) {
		    BaikeActicle ba;
			try {
				Map<String, Object> datas = (Map<String, Object>)news.getTarget();
				ba = ReflectionUtil.fillObjectByReflect(BaikeActicle.class, datas);
				
				if (ba.isVideoType()) {
					return true;
				}
				
			} catch (Exception e) {
				return false;
			}
		}
		
		return false;
	}
	
	/**
	 * Label rows are marked by id -1 rather than by a type flag.
	 */
	private boolean isCategoryLabel(TataActicle lm) {
		return (lm.getId() == -1);
	}
	
	@Override
	public int getViewTypeCount() {
		// Must cover every value getItemViewType returns for valid positions: 0, 1 and 2.
		return 3;
	}
	
	private String getCategoryLabel(String key){
		String label=categoryLabelMap.get(key);
		
		if(label!=null){
			return label;
		}
		
		return key;
	}
	
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        // 下面根据每条feed的数据，填写数据
        TataActicle news = getItem(position);

        if (convertView == null) {
			convertView = createView(position, parent);
			ViewHolder holder = new ViewHolder();

			if (convertView != null) {
				holder.subtitle = (TextView) convertView.findViewById(R.id.subtitle);
				holder.title = (TextView) convertView.findViewById(R.id.title);
                holder.category=(TextView) convertView.findViewById(R.id.category);
				// The typeface is applied once, at creation, so recycled rows keep it without
				// reapplying.
				Typeface typeFace = EToolApplication.getTypeFace();
				if (typeFace != null) {
					if (holder.subtitle != null) holder.subtitle.setTypeface(typeFace, Typeface.NORMAL);
                    holder.title.setTypeface(typeFace,Typeface.NORMAL);
				}
				
				holder.mainimage = (ImageView) convertView.findViewById(R.id.mainimage);
				holder.desc=(TextView) convertView.findViewById(R.id.desc);
				convertView.setTag(holder);
			}
        }

        if (convertView != null) {
            ViewHolder holder = (ViewHolder) convertView.getTag();

            if (holder.title != null) {
				// A label row shows the mapped text for its key, so a title of "listen" shows the
				// listening label; other rows show their title unchanged.
				if(isCategoryLabel(news)){
					holder.title.setText(getCategoryLabel(news.getTitle()));
				}else{
					holder.title.setText(news.getTitle());
				}
            }

            if (holder.subtitle != null) {
				// Max lines are set on every bind because a recycled row keeps the value from its
				// previous item. Baike rows get a two-line title and an empty subtitle; other rows
				// get a one-line title and their subtitle.
				if(!news.isBike()){
					 holder.subtitle.setText(news.getSubtitle());
					 if(holder.title!=null){
						 holder.title.setMaxLines(1);
					 }
				}else{
					 if(holder.title!=null){
						 holder.title.setMaxLines(2);
					 }
					holder.subtitle.setText("");
				}
            }

            if (holder.category != null) {
                holder.category.setText(news.toTypeStr());
            }


			// The image is cleared when there is no URL, so a recycled row does not keep the
			// previous item's picture; 20 is passed to bindCircleImage along with the URL.
			if (holder.mainimage != null && !TextUtils.isEmpty(news.getImgUrl())) {
				ImageManager.bindCircleImage(holder.mainimage, news.getImgUrl(),20);
			} else if (holder.mainimage != null) {
				holder.mainimage.setImageDrawable(null);
			}
			
			   if (holder.desc  != null) {
			        holder.desc.setText(news.toViewTimesStr());
		        }

        }

        return convertView;
    }


    /**
     * Child-view cache stored as the row's tag. getView fills title, subtitle, category, mainimage
     * and desc, and each may be null when the inflated layout lacks it.
     */
    class ViewHolder {
        TextView title, dateText, subtitle, category,desc;
        ImageView downloadBtn;
        View topSeparator;
        ImageView readedIcon,mainimage;
        TextView numText;
        TextView downloadProgress;

    }
}
