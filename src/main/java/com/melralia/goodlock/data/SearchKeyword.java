package com.melralia.goodlock.data;

import java.util.Calendar;

public class SearchKeyword {
	
	/**
	 * Stays -1 until setId is called.
	 */
	private long id = -1;
	
	private String keyword = "";
	
	/**
	 * Defaults to the moment the object is created, in epoch milliseconds.
	 */
	private long searchTime = Calendar.getInstance().getTimeInMillis();

	/**
	 * @return the id
	 */
	public long getId() {
		return id;
	}

	/**
	 * @return the keyword
	 */
	public String getKeyword() {
		return keyword;
	}

	/**
	 * @return the searchTime
	 */
	public long getSearchTime() {
		return searchTime;
	}

	/**
	 * @param id the id to set
	 */
	public void setId(long id) {
		this.id = id;
	}

	/**
	 * @param keyword the keyword to set
	 */
	public void setKeyword(String keyword) {
		this.keyword = keyword;
	}

	/**
	 * @param searchTime the searchTime to set
	 */
	public void setSearchTime(long searchTime) {
		this.searchTime = searchTime;
	}

}
