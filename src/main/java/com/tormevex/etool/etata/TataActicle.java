/*
 * A serializable list-item model: each item has a type string, and the is-X predicates compare it
 * case-insensitively with the TYPE_ constants. toTypeStr and toViewTimesStr turn that type into
 * the Chinese labels that list rows display. Fields marked @Expose are the ones Gson reads and
 * writes when it is set to honour that annotation, so acticles and right stay outside that
 * mapping. For baike, listen and radio items, callers cast target to a Map and fill a typed object
 * from it by reflection.
 */
package com.tormevex.etool.etata;

import com.google.gson.annotations.Expose;
import com.tormevex.etool.baike.BaikeActicle;
import com.tormevex.etool.util.ReflectionUtil;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class TataActicle implements Serializable {
	
	public static final String TYPE_MENU = "menu";
	public static final String TYPE_READ = "read";
	public static final String TYPE_LISTEN = "listen";
	public static final String TYPE_RADIO = "radio";
	public static final String TYPE_BAIKE = "baike";
	public static final String TYPE_BOOK = "book";
	public static final String TYPE_LISTEN_MENU = "listenmenu";

	@Expose
	private long id;

	@Expose
	private Integer num;

	@Expose
	private long createTime;

	@Expose
	private String title;

	@Expose
	private String imgUrl;

	@Expose
	private String bigImgUrl;

	@Expose
	private String subtitle;

	@Expose
	private String type;

	/**
	 * Holds the raw payload as an untyped object; readers cast it to Map, so any other value
	 * throws ClassCastException at the cast.
	 */
	@Expose
	private Object target;

	@Expose
	private String typeName;

	@Expose
	private Integer viewTimes;
	
	public List<TataActicle> acticles = new ArrayList<TataActicle>();

    public TataActicle right;

	/**
	 * The constant is the receiver, so a null type makes every predicate return false instead of
	 * throwing.
	 */
	public boolean isListen() {
		return TYPE_LISTEN.equalsIgnoreCase(type);
	}

	public boolean isTataMenu() {
		return TYPE_MENU.equalsIgnoreCase(type);
	}

	public boolean isRadio() {
		return TYPE_RADIO.equalsIgnoreCase(type);
	}

	public boolean isRead() {
		return TYPE_READ.equalsIgnoreCase(type);
	}

	public boolean isBook() {
		return TYPE_BOOK.equalsIgnoreCase(type);
	}

	public boolean isBike() {
		return TYPE_BAIKE.equalsIgnoreCase(type);
	}

	public boolean isListenMenu() {
		return TYPE_LISTEN_MENU.equalsIgnoreCase(type);
	}

	/**
	 * Branches are checked in a fixed order and the first match wins. Menu items show typeName,
	 * and any unmatched type falls back to getTypeName, so the result can be null. Example: type
	 * "BAIKE" with a target whose BaikeActicle reports isVideoType gives the video label, not the
	 * encyclopedia label.
	 */
	public String toTypeStr() {
		String typeStr = "";
		if (isListen()) {
			typeStr = "音频";
		} else if (isRadio()) {
			typeStr = "电台";
		} else if (isRead()) {
			typeStr = "阅读";
		} else if (isBike()) {
			typeStr = "百科";

			// If the cast or reflective fill throws, the exception is dropped and the encyclopedia
			// label set just above is kept.
			try {
				BaikeActicle ba = ReflectionUtil
						.fillObjectByReflect(BaikeActicle.class, (Map) target);
				if (ba.isVideoType()) {
					typeStr = "视频";
				}
			} catch (Exception e) {
			}

		} else if (isBook()) {
			typeStr = "图书";
		} else if (isTataMenu()) {
            typeStr = typeName;
        } else if (isListenMenu()) {
            typeStr = "专辑";
        }else{
            typeStr = getTypeName();
        }
		return typeStr;
	}

	/**
	 * A null viewTimes gives a bare "0" with no suffix. Otherwise the count gets a suffix chosen
	 * by type: downloads for listen and listenmenu, listens for radio, reads for all other types.
	 * Example: viewTimes 12 with type "radio" gives "12次收听".
	 */
	public String toViewTimesStr() {

		String timesStr = "0";
		if (viewTimes != null) {

			String count = String.valueOf(viewTimes);

			if (isListen()) {
				timesStr = count + "次下载";
			} else if (isListenMenu()) {
                timesStr = count + "次下载";
            }else if (isRead()) {
				timesStr = count + "次阅读";
			} else if (isRadio()) {
				timesStr = count + "次收听";
			} else if (isBook()) {
				timesStr = count + "次阅读";
			} else if (isBike()) {
				timesStr = count + "次阅读";
			} else {
				timesStr = count + "次阅读";
			}
		}

		return timesStr;
	}

	public String getBigImgUrl() {
		return bigImgUrl;
	}

	public Integer getNum() {
		return num;
	}

	public void setNum(Integer num) {
		this.num = num;
	}

	public void setBigImgUrl(String bigImgUrl) {
		this.bigImgUrl = bigImgUrl;
	}

	public Integer getViewTimes() {
		return viewTimes;
	}

	public void setViewTimes(Integer viewTimes) {
		this.viewTimes = viewTimes;
	}

	/**
	 * Boxes the primitive id; callers unbox it for comparisons such as the adapter's id == -1
	 * test.
	 */
	public Long getId() {
		return id;
	}

	public void setId(long id) {
		this.id = id;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	/**
	 * Book items show typeName in the subtitle slot, so a subtitle set on a book is stored but
	 * never returned.
	 */
	public String getSubtitle() {
		if (isBook()) {
			return getTypeName();
		} else {
			return subtitle;
		}
	}

	public void setSubtitle(String subtitle) {
		this.subtitle = subtitle;
	}

	public String getImgUrl() {
		return imgUrl;
	}

	public void setImgUrl(String imgUrl) {
		this.imgUrl = imgUrl;
	}

	public long getCreateTime() {
		return createTime;
	}

	public void setCreateTime(long createTime) {
		this.createTime = createTime;
	}

	public String getTypeName() {
		return typeName;
	}

	public void setTypeName(String typeName) {
		this.typeName = typeName;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public Object getTarget() {
		return target;
	}

	public void setTarget(Object target) {
		this.target = target;
	}

}
