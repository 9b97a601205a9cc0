/*
 * Holds one widget listed in the store: image URLs, class name, version, price and in-app purchase
 * fields, purchase and free flags, a download count, and a per-language name and description. The
 * per-language texts are kept both in a map keyed by language code and as two flattened strings.
 * putWidgetInfoByLang keeps the map and the flattened strings in step, and getWidgetName and
 * getWidgetDescription read back from the map. The object crosses component boundaries as a
 * Parcelable, so writeToParcel and readFromParcel must handle fields in the same order, each
 * starting with the BaseData part.
 */
package com.melralia.goodlock.data;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import java.util.HashMap;

public class StoreWidget extends BaseData {

	private String thumbImgUrl; // 썸네일 이미지
	
	private String thumbImgUrl2; // 스크린샷 이미지
	
	private String[] descriptionImgs; // 상세정보 이미지
	
	private String widgetClassName; // 위젯명
	
	private String version; // 버전
	
	private long price; // 금액
	
	private long inAppPriceSeq; // in-app price sequence
	
	private boolean free = false;
	
	private boolean buy = false;

	private long downCount;


	/**
	 * Maps a language code to that language's name and description. It is null until the first
	 * putWidgetInfoByLang call or a parcel read. It goes into parcels through Java serialization,
	 * which is why StoreWidgetInfoByLang implements Serializable.
	 */
	private HashMap<String, StoreWidgetInfoByLang> widgetInfoByLang;
	
	
	private String inAppGubun; // in-app type

	private String inAppUid; // in-app product id
	
	private String widgetNameFullStr; // "lang:name" 항목을 "###"로 이은 full string
	private String widgetDescriptionFullStr; // "lang:description" 항목을 "###"로 이은 full string
	
	private String createDate;  //등록 날짜
	
	private boolean defaultOffer = false;



	public int describeContents() {
        return 0;
    }
	
	
	/**
	 * Identity is the inherited id alone, so two entries with the same id are equal even when
	 * their price, images or texts differ.
	 */
	@Override
	public boolean equals(Object o) {
		if (!(o instanceof StoreWidget)) {
			return false;
		}
		StoreWidget obj = (StoreWidget) o;
		
		return (this.id == obj.id);
	}
	
	public String getCreateDate() {
		return createDate;
	}
	
	public long getDownCount() {
		return downCount;
	}
	
	@Override
	public long getId() {
		return id;
	}
	
	public String getInAppGubun() {
		return inAppGubun;
	}
	
	public long getInAppPriceSeq() {
		return inAppPriceSeq;
	}
	
	public String getInAppUid() {
		return inAppUid;
	}
	
	public long getPrice() {
		return price;
	}
	
	
	/**
	 * An index of 0 or below gives the base URL unchanged. A positive index appends the shared
	 * thumbnail postfix and the index, so base "w.png" with index 2 gives "w.png.thumb_2".
	 */
	public String getThumbImgUrl(int index) {
		if (index > 0) {
			return thumbImgUrl + Wallpaper.THUMBNAIL_POSTFIX + index;
		} else {
			return thumbImgUrl;
		}
	}
	
	
	/**
	 * Uses the same index scheme as getThumbImgUrl, applied to the screenshot URL.
	 */
	public String getThumbImgUrl2(int index) {
		if (index > 0) {
			return thumbImgUrl2 + Wallpaper.THUMBNAIL_POSTFIX + index;
		} else {
			return thumbImgUrl2;
		}
	}
	
	public String getVersion() {
		return version;
	}
	

	public String getWidgetClassName() {
		return widgetClassName;
	}

	
	/**
	 * Returns an empty string when no language entry has been added yet or the language is absent.
	 * A present entry's description is returned as stored, null included.
	 */
	public String getWidgetDescription(String lang) {
		String widgetDescription = "";

		StoreWidgetInfoByLang infoByLang = (widgetInfoByLang != null) ? widgetInfoByLang.get(lang) : null;
		
		if (infoByLang != null) {
			widgetDescription = infoByLang.getWidgetDescription();
		}
		return widgetDescription;
	}
	
	
	public String getWidgetDescriptionFullStr() {
		return widgetDescriptionFullStr;
	}
	
	
	public String[] getWidgetDescriptionImgs() {
		return descriptionImgs;
	}
	
	/**
	 * Uses the same lookup as getWidgetDescription: an empty string for a missing map or language.
	 */
	public String getWidgetName(String lang) {
		String widgetName = "";
		
		StoreWidgetInfoByLang infoByLang = (widgetInfoByLang != null) ? widgetInfoByLang.get(lang) : null;
		
		if (infoByLang != null) {
			widgetName = infoByLang.getWidgetName();
		}
		return widgetName;
	}
	
	
	public String getWidgetNameFullStr() {
		return widgetNameFullStr;
	}

	
	public boolean isBuy() {
		return buy;
	}


	public boolean isDefaultOffer() {
		return defaultOffer;
	}
	
	
	public boolean isFree() {
		return free;
	}
	
	/**
	 * Adds or replaces the entry for lang and appends "lang:text" to both flattened strings, with
	 * "###" before every segment after the first. Adding "ko" with name A and then "en" with name
	 * B gives "ko:A###en:B". The first call creates the map and resets both strings to empty,
	 * discarding anything set through the setters. A repeated lang replaces its map entry but
	 * still appends another segment.
	 */
	public void putWidgetInfoByLang(String lang, StoreWidgetInfoByLang widgetInfo) {
		
		if (widgetInfoByLang == null) {
			widgetInfoByLang = new HashMap<String, StoreWidgetInfoByLang>();
			widgetNameFullStr = "";
			widgetDescriptionFullStr = "";
		}
		
		widgetInfoByLang.put(lang, widgetInfo);
		
		if (!TextUtils.isEmpty(widgetNameFullStr)) {
			widgetNameFullStr = widgetNameFullStr + "###";
		}
		
		widgetNameFullStr = widgetNameFullStr + lang + ":" + widgetInfo.getWidgetName();
		
		if (!TextUtils.isEmpty(widgetDescriptionFullStr)) {
			widgetDescriptionFullStr = widgetDescriptionFullStr + "###";
		}
		
		widgetDescriptionFullStr = widgetDescriptionFullStr + lang + ":" + widgetInfo.getWidgetDescription();
	}
	
	
	
	/**
	 * Reads in exactly the order writeToParcel writes: the BaseData part, the strings and longs,
	 * the three flags as ints where 1 means true, the serialized map, the description image array,
	 * then the two flattened strings. createDate is not in the parcel, so it stays null after a
	 * read.
	 */
	@Override
	public void readFromParcel(Parcel source) {
		super.readFromParcel(source);
		this.thumbImgUrl = source.readString();
		this.thumbImgUrl2 = source.readString();
		this.widgetClassName = source.readString();
		this.version = source.readString();
		this.price = source.readLong();
		this.inAppPriceSeq = source.readLong();
		this.free = (source.readInt() == 1);
		this.buy = (source.readInt() == 1);
		this.defaultOffer = (source.readInt() == 1);
		this.inAppGubun = source.readString();
		this.inAppUid = source.readString();
		this.downCount = source.readLong();
		// This is an unchecked cast: the value is whatever writeSerializable stored, here the map
		// or null.
		this.widgetInfoByLang = (HashMap<String, StoreWidgetInfoByLang>) source.readSerializable();		
		this.descriptionImgs = source.createStringArray();
		
		this.widgetNameFullStr = source.readString();
		this.widgetDescriptionFullStr = source.readString();
	}
	
	public void setBuy(boolean buy) {
		this.buy = buy;
	}
	
	
	public void setCreateDate(String createDate) {
		this.createDate = createDate;
	}
	
	public void setDefaultOffer(boolean defaultOffer) {
		this.defaultOffer = defaultOffer;
	}
	
	public void setDownCount(long downCount) {
		this.downCount = downCount;
	}

	public void setFree(boolean free) {
		this.free = free;
	}

	@Override
	public void setId(long id) {
		this.id = id;
	}
	
	public void setInAppGubun(String inAppGubun) {
		this.inAppGubun = inAppGubun;
	}
	
	public void setInAppPriceSeq(long inAppPriceSeq) {
		this.inAppPriceSeq = inAppPriceSeq;
	}
	
	public void setInAppUid(String inAppUid) {
		this.inAppUid = inAppUid;
	}


	public void setPrice(long price) {
		this.price = price;
	}



	public void setVersion(String version) {
		this.version = version;
	}

	public void setWidgetClassName(String widgetClassName) {
		this.widgetClassName = widgetClassName;
	}
	
	public void setWidgetDescriptionFullStr(String widgetDescriptionFullStr) {
		this.widgetDescriptionFullStr = widgetDescriptionFullStr;
	}
	
	
	public void setWidgetDescriptionImgs(String[] descriptionImgs) {
		this.descriptionImgs = descriptionImgs;
	}
	
	public void setWidgetNameFullStr(String widgetNameFullStr) {
		this.widgetNameFullStr = widgetNameFullStr;
	}
	

	public void setWidgetThumbUrl(String thumbImgUrl) {
		this.thumbImgUrl = thumbImgUrl;
	}
	
	
	public void setWidgetThumbUrl2(String thumbImgUrl2) {
		this.thumbImgUrl2 = thumbImgUrl2;
	}
	
	/**
	 * Any field added here must be read at the same position in readFromParcel, or every later
	 * value is read from the wrong offset.
	 */
	@Override
	public void writeToParcel(Parcel dest, int flags) {
		super.writeToParcel(dest, flags);
		dest.writeString(thumbImgUrl);
		dest.writeString(thumbImgUrl2);
		dest.writeString(widgetClassName);
		dest.writeString(version);
		dest.writeLong(price);
		dest.writeLong(inAppPriceSeq);
		dest.writeInt(free?1:0);
		dest.writeInt(buy?1:0);
		dest.writeInt(defaultOffer?1:0);
		dest.writeString(inAppGubun);
		dest.writeString(inAppUid);
		dest.writeLong(downCount);
		dest.writeSerializable(widgetInfoByLang);
		dest.writeStringArray(descriptionImgs);
		dest.writeString(widgetNameFullStr);
		dest.writeString(widgetDescriptionFullStr);

	}
	
	/**
	 * Android uses this raw Creator to rebuild instances; createFromParcel delegates to the Parcel
	 * constructor.
	 */
	public static final Parcelable.Creator CREATOR = new Parcelable.Creator() {

		@Override
		public StoreWidget createFromParcel(Parcel source) {
			return new StoreWidget(source);
		}

		@Override
		public StoreWidget[] newArray(int size) {
			return new StoreWidget[size];
		}
	};
	
	
	/**
	 * Fills every parcelled field through readFromParcel. The parcel must have been produced by
	 * this class's writeToParcel.
	 */
	public StoreWidget(Parcel source) { 
		readFromParcel(source); 
    } 
    
	public StoreWidget() {
		super();
	}

}
