/*
 * Pairs a filter type string with a filter resource id and a thumbnail resource id. equals
 * compares only the filter type, after passing both sides through Utils.getString. An instance
 * built with just a type therefore equals a fully built one with the same type.
 */
package com.melralia.goodlock.data;

import com.melralia.goodlock.util.Utils;

public class FilterInfo {

    String  filterType;
    int     filterResId;
    int     thumbResId;

    public FilterInfo(String filterType) {
        this.filterType = filterType;
    }

    /**
     * The one-argument constructor leaves both resource ids at 0; this one sets all three fields.
     */
    public FilterInfo(String filterType, int filterResId, int thumbResId) {
        this.filterType = filterType;
        this.filterResId = filterResId;
        this.thumbResId = thumbResId;
    }

    @Override
    public boolean equals(Object o) {
        if (o instanceof FilterInfo) {
            // Resource ids play no part in this check; only the values Utils.getString returns for
            // the two filter types are compared.
            if (Utils.getString(filterType).equals(Utils.getString(((FilterInfo)o).filterType))) {
                return true;
            }
        }

        return false;
    }

    public int getFilterResId() {
        return filterResId;
    }

    public String getFilterType() {
        return filterType;
    }

    public int getThumbResId() {
        return thumbResId;
    }

    public void setFilterResId(int filterResId) {
        this.filterResId = filterResId;
    }

    public void setFilterType(String filterType) {
        this.filterType = filterType;
    }

    public void setThumbResId(int thumbResId) {
        this.thumbResId = thumbResId;
    }
}
