/*
 * Describes one widget: name, description, class name, version, thumbnail URLs, an option string,
 * a widgetId alongside the inherited id, a position, and enable and clip flags. equals follows the
 * dataType set at construction, so probe objects can find a clip widget or a music widget in a
 * list. compareTo puts enabled widgets ahead of disabled ones. writeToParcel and readFromParcel
 * copy every field except dataType in a fixed order.
 */
package com.melralia.goodlock.data;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

public class WidgetData extends BaseData {

	private String description;

	private String name;

	private String className;

	private String version;

	private long widgetId;

	private int order;

	private boolean enable;

	private boolean clip;

	private String option;

	private String thumbImgUrl;
	private String thumbImgUrl2;

	public enum DataType {
		Normal,
		TypeCheck,
		ServerSeq,
		ClicpCheck,
		MusicCheck
	}

	/**
	 * Sets this instance's equality rule. TypeCheck and ServerSeq have no branch of their own and
	 * behave like Normal.
	 */
	private DataType dataType = DataType.Normal;

	@Override
	public int describeContents() {
		return 0;
	}

	/**
	 * Under ClicpCheck, the result is true only when both sides have clip set. MusicCheck ignores
	 * this object's fields and is true when the other object's className starts with
	 * "WidgetMusic". Otherwise three keys are tried in turn, each only when both values are set: a
	 * positive id, then a positive widgetId, then a non-empty className. So ids of 0 and 5 skip
	 * straight to the widgetId check.
	 */
	@Override
	public boolean equals(Object o) {
		if (!(o instanceof WidgetData)) {
			return false;
		}

		if (dataType == DataType.ClicpCheck) {
			if (clip && ((WidgetData) o).clip) {
				return true;
			} else {
				return false;
			}
		} else if (dataType == DataType.MusicCheck) {
			// This local variable shadows the field, so only the other object's class name is
			// tested.
			String className = ((WidgetData) o).className;
			if (TextUtils.isEmpty(className) == false && className.startsWith("WidgetMusic")) {
				return true;
			} else {
				return false;
			}
		}


		if (id > 0 && ((WidgetData) o).id > 0) {
			if (id == ((WidgetData) o).id) {
				return true;
			}
		}
		if (widgetId > 0 && ((WidgetData) o).widgetId > 0) {
			if (widgetId == ((WidgetData) o).widgetId) {
				return true;
			}
		}
		if (!TextUtils.isEmpty(className) && !TextUtils.isEmpty(((WidgetData) o).className)) {
			if (className.equals(((WidgetData) o).className)) {
				return true;
			}
		}
		return false;
	}

	public String getClassName() {
		return className;
	}

	public String getDescription() {
		return description;
	}

	@Override
	public long getId() {
		return id;
	}

	public String getName() {
		return name;
	}

	public String getOption() {
		return option;
	}

	public int getOrder() {
		return order;
	}

	public String getThumbImgUrl() {
		return thumbImgUrl;
	}

	public String getThumbImgUrl2() {
		return thumbImgUrl2;
	}

	/**
	 * A positive index appends the thumbnail postfix and the index to the screenshot URL; an index
	 * of 0 or below returns the URL unchanged.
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

	public long getWidgetId() {
		return widgetId;
	}

	public boolean isClip() {
		return clip;
	}

	public boolean isEnable() {
		return enable;
	}

	/**
	 * Must follow the order of writeToParcel exactly. dataType is not parcelled and stays Normal
	 * after a read.
	 */
	@Override
	public void readFromParcel(Parcel source) {
		super.readFromParcel(source);
		this.widgetId = source.readLong();
		this.name = source.readString();
		this.description = source.readString();
		this.thumbImgUrl = source.readString();
		this.thumbImgUrl2 = source.readString();
		this.className = source.readString();
		this.version = source.readString();
		this.option = source.readString();
		this.order = source.readInt();
		this.enable = (source.readInt() == 1 ? true : false);
		this.clip = (source.readInt() == 1);
	}

	public void setClassName(String className) {
		this.className = className;
	}

	public void setClip(boolean clip) {
		this.clip = clip;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public void setEnable(boolean enable) {
		this.enable = enable;
	}

	@Override
	public void setId(long id) {
		this.id = id;
	}

	public void setName(String name) {
		this.name = name;
	}

	public void setOption(String option) {
		this.option = option;
	}

	public void setOrder(int order) {
		this.order = order;
	}


	public void setThumbImgUrl(String thumbImgUrl) {
		this.thumbImgUrl = thumbImgUrl;
	}


	public void setThumbImgUrl2(String thumbImgUrl2) {
		this.thumbImgUrl2 = thumbImgUrl2;
	}


	public void setVersion(String version) {
		this.version = version;
	}


	public void setWidgetId(long widgetId) {
		this.widgetId = widgetId;
	}


	@Override
	public void writeToParcel(Parcel dest, int flags) {
		super.writeToParcel(dest, flags);
		dest.writeLong(widgetId);
		dest.writeString(name);
		dest.writeString(description);
		dest.writeString(thumbImgUrl);
		dest.writeString(thumbImgUrl2);
		dest.writeString(className);
		dest.writeString(version);
		dest.writeString(option);
		dest.writeInt(order);
		dest.writeInt(enable ? 1 : 0);
		dest.writeInt(clip ? 1 : 0);
	}

	public static final Parcelable.Creator CREATOR = new Parcelable.Creator() {

		@Override
		public WidgetData createFromParcel(Parcel source) {
			return new WidgetData(source);
		}

		@Override
		public WidgetData[] newArray(int size) {
			return new WidgetData[size];
		}
	};


	public WidgetData() {
		super();
	}


	public WidgetData(String name, int order, boolean enable) {
		this.name = name;
		this.order = order;
		this.enable = enable;
	}


	/**
	 * Sets only className, so under Normal equality it can match a stored widget through the
	 * className rule.
	 */
	public WidgetData(String className) {
		super();
		this.className = className;
	}

	public WidgetData(DataType dataType) {
		this.dataType = dataType;
	}

	public WidgetData(Parcel source) {
		super();
		readFromParcel(source);
	}


	/**
	 * Enabled widgets sort before disabled ones. Every other pair returns 0, including a null or
	 * non-WidgetData argument, so order plays no part. A stable sort therefore keeps the existing
	 * sequence within each group.
	 */
	@Override
	public int compareTo(BaseData another) {
		if (another != null && another instanceof WidgetData) {
			if (this.isEnable() && !((WidgetData) another).isEnable()) {
				return -1;
			} else if (!this.isEnable() && ((WidgetData) another).isEnable()) {
				return 1;
			}
		}
		return 0;
	}
}
