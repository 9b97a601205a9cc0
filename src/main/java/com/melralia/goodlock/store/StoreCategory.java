/*
 * Holds a store category's id and display name as two mutable strings, with no checks, so either
 * one may be null.
 */
package com.melralia.goodlock.store;

public class StoreCategory {

    private String categoryId;
    private String categoryName;

    /**
     * Stores both values exactly as they are passed in.
     */
    public StoreCategory(String categoryId, String categoryName) {
        this.categoryId = categoryId;
        this.categoryName = categoryName;
    }

    public String getCategoryId() {
        return categoryId;
    }

    public String getCategoryName() {
        return categoryName;
    }

    public void setCategoryId(String categoryId) {
        this.categoryId = categoryId;
    }

    public void setCategoryName(String categoryName) {
        this.categoryName = categoryName;
    }
}
