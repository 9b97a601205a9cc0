/*
 * Holds one language's widget name and description. It is Serializable so that a map of these can
 * travel inside a parcel through writeSerializable.
 */
package com.melralia.goodlock.data;

import java.io.Serializable;

public class StoreWidgetInfoByLang implements Serializable {

	private String widgetName;  //언어별 위젯 명
	private String widgetDescription;//언어별 위젯 설명
	

	public String getWidgetDescription() {
		return widgetDescription;
	}
	
	public String getWidgetName() {
		return widgetName;
	}
	
	public void setWidgetDescription(String widgetDescription) {
		this.widgetDescription = widgetDescription;
	}
	
	public void setWidgetName(String widgetName) {
		this.widgetName = widgetName;
	}
}
