package com.melralia.goodlock;

import android.content.Context;

/**
 * A row of SettingActivityV2's list: its title and, when it has a switch, whether it is on.
 */
public class SettingChildItem {
    String title;
    boolean hasSwitch = false;
    boolean checked = false;

    public SettingChildItem(Context context, String title) {
        this.title = title;
    }
}
