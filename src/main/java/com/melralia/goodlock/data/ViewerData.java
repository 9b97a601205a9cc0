/*
 * Describes one entry shown in the viewer: title, subtitle, a content reference made of a type and
 * an id, a background color type, a display position and timestamps. It also carries an edit flag
 * and an optional Profile. equals and compareTo decide how entries are matched and ordered in
 * lists. The single-argument constructors build either a lookup key by id, a profile entry or an
 * edit entry.
 */
package com.melralia.goodlock.data;

public class ViewerData extends BaseData {
	
	private String title;
	
	private String subtitle;
	
	private long contentId;
	
	private String contentType;
	
	private int colorType;//viewer에서 배경 컬러값
	
	private int orderIndex;//viewer의 데이터 순서
	
    private long createTime;
	
	private long updateTime;
	
	boolean edit = false;
	
    Profile profile;
    
    
    
    public ViewerData(long id) { 

    	this.id = id;
    } 
    
    
    
	public ViewerData(Profile profile) {
		this.profile = profile;
	}
	
	
	public ViewerData(boolean edit) {
		this.edit = edit;
	}
	
	
	

	public ViewerData() {
		super();
	}




	/**
	 * When both ids are positive, the result comes from BaseData equality. Otherwise two entries
	 * match only when both content types are set and equal and the content ids are equal, for
	 * example both "photo" with contentId 7.
	 */
	@Override
	public boolean equals(Object o) {
		if (!(o instanceof ViewerData)) {
			return false;
		}
		ViewerData obj = (ViewerData) o;
		if (this.id > 0 && obj.id > 0) {
			return super.equals(o);
		} else if (this.contentType != null && obj.contentType != null ) {
			if (this.contentType.equals(obj.contentType) && this.contentId == obj.contentId) {
				return true;
			} 
		}
		
		return false;
	}
	
	//viewer에서 배경 컬러값
	public int getColorType() {
		return colorType;
	}
	
	public long getContentId() {
		return contentId;
	}
	
	public String getContentType() {
		return contentType;
	}
	
	public long getCreateTime() {
		return createTime;
	}

	//viewer의 데이터 순서
	public int getOrderIndex() {
		return orderIndex;
	}

	
	public Profile getProfile() {
		
		return profile;
	}
	
	public String getSubtitle() {
		return subtitle;
	}
	
	public String getTitle() {
		return title;
	}
	
	
	public long getUpdateTime() {
		return updateTime;
	}
	
	public boolean isEdit() {
		return edit;
	}
	

	//viewer에서 배경 컬러값
	public void setColorType(int colorType) {
		this.colorType = colorType;
	}
	
	public void setContentId(long contentId) {
		this.contentId = contentId;
	}
	
	public void setContentType(String contentType) {
		this.contentType = contentType;
	}
	
	
	public void setCreateTime(long createTime) {
		this.createTime = createTime;
	}
	
	
	
	public void setEdit(boolean edit) {
		this.edit = edit;
	}


	//viewer의 데이터 순서
	public void setOrderIndex(int orderIndex) {
		this.orderIndex = orderIndex;
	}

	
	public void setProfile(Profile profile) {
		this.profile = profile;
	}

	
	public void setSubtitle(String subtitle) {
		this.subtitle = subtitle;
	}
	
	
	public void setTitle(String title) {
		this.title = title;
	}
	
	
	public void setUpdateTime(long updateTime) {
		this.updateTime = updateTime;
	}

	
	/**
	 * Entries with a profile come first, then edit entries, then the rest by ascending orderIndex.
	 * So an entry with a profile and orderIndex 5 precedes one without a profile and orderIndex 0.
	 * The argument is cast to ViewerData, so comparing with another BaseData subclass throws
	 * ClassCastException.
	 */
	@Override
	public int compareTo(BaseData vd) {
		if (profile != null && ((ViewerData)vd).profile == null) {
			return -1;
		} else if (profile == null && ((ViewerData)vd).profile != null) {
			return 1;
		} else if (edit && !((ViewerData)vd).edit) {
			return -1;
		} else if (!edit && ((ViewerData)vd).edit) {
			return 1;
		} else if (orderIndex < ((ViewerData)vd).orderIndex) {
			return -1;
		} else if (orderIndex > ((ViewerData)vd).orderIndex) {
			return 1;
		} else {
			return 0;
		}
	}

}
