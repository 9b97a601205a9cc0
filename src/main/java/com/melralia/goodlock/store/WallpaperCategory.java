/*
 * Mutable holder pairing a category id with its display name; WallpaperCategoryView shows the name
 * as button text and keeps the id as the button's tag.
 */
package com.melralia.goodlock.store;

public class WallpaperCategory {
    private long categoryId;
    private String categoryName;

    public WallpaperCategory(long categoryId, String categoryName) {
        this.categoryId = categoryId;
        this.categoryName = categoryName;
    }

    public long getCategoryId() {
        return categoryId;
    }

    public String getCategoryName() {
        return categoryName;
    }

    public void setCategoryId(long categoryId) {
        this.categoryId = categoryId;
    }

    public void setCategoryName(String categoryName) {
        this.categoryName = categoryName;
    }
}
