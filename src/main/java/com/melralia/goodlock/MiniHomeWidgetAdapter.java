package com.melralia.goodlock;

import android.content.Context;

import com.melralia.goodlock.data.WidgetData;

import java.util.ArrayList;

/**
 * Rows of MiniHomeWidgetManageActivity's mini home pages: the rows of WidgetListAdapter, with the edit mode of
 * MiniHomeWidgetManageActivity as its order mode.
 */
public class MiniHomeWidgetAdapter extends WidgetListAdapter {
    private final MiniHomeWidgetManageActivity mMiniHomeActivity;

    public MiniHomeWidgetAdapter(Context context, MiniHomeWidgetManageActivity activity) {
        super(context, null);
        mMiniHomeActivity = activity;
    }

    @Override
    protected ArrayList<WidgetData> getWidgets() {
        return mMiniHomeActivity.widgets;
    }

    @Override
    protected boolean isOrderMode() {
        return mMiniHomeActivity.editMode;
    }
}
