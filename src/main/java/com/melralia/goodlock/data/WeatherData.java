/*
 * Plain holder for one weather record: language, two location strings, a date held as a long, a
 * text, a code, and high, low and current temperatures. The temperatures are stored separately in
 * Fahrenheit and Celsius. No conversion happens here, so callers must set both scales themselves.
 */
package com.melralia.goodlock.data;

import com.melralia.goodlock.util.DateUtils;

public class WeatherData {

	/**
	 * The id is not part of equals, so two records with different ids can still be equal.
	 */
	private long id;
	
	private String language;
	
	private String location;
	
	private String location2;
	
	private long date;
	
	private String text;
 
	private int code;
	
	private int tempHeightF;

	private int tempHeightC;
	
	private int tempLowF;
	
	private int tempLowC;
	
	private int currentTempF;
	
	private int currentTempC;
	
	
	
	/**
	 * Equality is whatever DateUtils.isSameDay returns for the two date values. Id, location,
	 * language, text and temperatures play no part.
	 */
	@Override
	public boolean equals(Object o) {
		if (!(o instanceof WeatherData)) {
			return false;
		}
		WeatherData wd = (WeatherData) o;
		
		return DateUtils.isSameDay(this.date, wd.date);
	}
	
	public int getCode() {
		return code;
	}
	
	public int getCurrentTempC() {
		return currentTempC;
	}
	
	public int getCurrentTempF() {
		return currentTempF;
	}

	public long getDate() {
		return date;
	}
	
	
	public long getId() {
		return id;
	}



	public String getLanguage() {
		return language;
	}



	public String getLocation() {
		return location;
	}
	

	public String getLocation2() {
		return location2;
	}
	
	public int getTempHeightC() {
		return tempHeightC;
	}



	public int getTempHeightF() {
		return tempHeightF;
	}



	public int getTempLowC() {
		return tempLowC;
	}



	public int getTempLowF() {
		return tempLowF;
	}



	public String getText() {
		return text;
	}


	public void setCode(int code) {
		this.code = code;
	}
	
	public void setCurrentTempC(int currentTempC) {
		this.currentTempC = currentTempC;
	}
	
	public void setCurrentTempF(int currentTempF) {
		this.currentTempF = currentTempF;
	}
	
	
	public void setDate(long date) {
		this.date = date;
	}
	
	
	public void setId(long id) {
		this.id = id;
	}


	public void setLanguage(String language) {
		this.language = language;
	}

	
	public void setLocation(String location) {
		this.location = location;
	}
	
	public void setLocation2(String location2) {
		this.location2 = location2;
	}
	
	public void setTempHeightC(int tempHeightC) {
		this.tempHeightC = tempHeightC;
	}


	public void setTempHeightF(int tempHeightF) {
		this.tempHeightF = tempHeightF;
	}


	public void setTempLowC(int tempLowC) {
		this.tempLowC = tempLowC;
	}


	public void setTempLowF(int tempLowF) {
		this.tempLowF = tempLowF;
	}
	
	public void setText(String text) {
		this.text = text;
	}
	
}
