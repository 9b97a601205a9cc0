package com.melralia.goodlock;

import android.content.Context;

/**
 * A group header of SettingActivityV2's list.
 */
public class SettingGroupItem {
    String title;

    public SettingGroupItem(Context context, String title) {
        this.title = title;
    }
}
