/*
 * Builds an expandable list from two lists matched by index: mGroups holds the headers, and
 * mChildren holds, at the same index, the rows under each header. Each view is built by reading
 * those lists at that moment, so the lists passed in back the adapter directly. Ids are plain
 * positions. A row's touch listener is attached only when its view is first inflated, and a
 * recycled view keeps it.
 */
package com.melralia.goodlock;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.TextView;

import com.melralia.goodlock.util.Utils;

import java.util.ArrayList;

/**
 * Groups and rows of SettingActivityV2. A row with a switch shows ON or OFF as its item is
 * checked; every row passes its touches to the screen first.
 */
public class SettingListAdapter extends BaseExpandableListAdapter {
    private final Context mContext;
    private final View.OnTouchListener mTouchListener;
    private final LayoutInflater mInflater;
    private final ArrayList<SettingGroupItem> mGroups;
    /**
     * For every group index below mGroups.size() there must be an inner list here, since
     * getChildrenCount and getChild index it by group position; a header without one throws
     * IndexOutOfBoundsException.
     */
    private final ArrayList<ArrayList<SettingChildItem>> mChildren;

    /**
     * The lists are kept as passed, so rows the caller adds or changes in them show on the next
     * redraw.
     */
    public SettingListAdapter(Context context, View.OnTouchListener touchListener, ArrayList<SettingGroupItem> groups, ArrayList<ArrayList<SettingChildItem>> children) {
        mContext = context;
        mTouchListener = touchListener;
        mInflater = LayoutInflater.from(context);
        mGroups = groups;
        mChildren = children;
    }

    @Override
    public int getGroupCount() {
        return mGroups.size();
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        return mChildren.get(groupPosition).size();
    }

    @Override
    public Object getGroup(int groupPosition) {
        return mGroups.get(groupPosition);
    }

    @Override
    public Object getChild(int groupPosition, int childPosition) {
        return mChildren.get(groupPosition).get(childPosition);
    }

    @Override
    public long getGroupId(int groupPosition) {
        return groupPosition;
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        // Child ids are only the row's place in its group, so the first row of every group has id
        // 0 and the second row of every group has id 1.
        return childPosition;
    }

    @Override
    public boolean hasStableIds() {
        return true;
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.ex_list_setting_group_layout, parent, false);
        }
        ((TextView) convertView.findViewById(R.id.title_txt)).setText(mGroups.get(groupPosition).title);
        return convertView;
    }

    @Override
    public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.ex_list_setting_child_layout, parent, false);
            // Set only on inflation; a recycled view already carries this same listener, since
            // every child view comes from this adapter.
            convertView.setOnTouchListener(mTouchListener);
        }
        SettingChildItem item = mChildren.get(groupPosition).get(childPosition);
        ((TextView) convertView.findViewById(R.id.title_txt)).setText(item.title);

        TextView toggleText = convertView.findViewById(R.id.toggle_on_off_txt);
        // Text and colour are still set when the row has no switch, but they stay hidden. With
        // hasSwitch true and checked true, the row shows toggle_on_txt in toggle_on_color; with
        // checked false, it shows toggle_off_txt in toggle_off_color.
        toggleText.setVisibility(item.hasSwitch ? View.VISIBLE : View.GONE);
        toggleText.setText(item.checked ? R.string.toggle_on_txt : R.string.toggle_off_txt);
        toggleText.setTextColor(Utils.getColor(mContext, item.checked ? R.color.toggle_on_color : R.color.toggle_off_color));
        return convertView;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        // Every row counts as selectable, so taps on any child reach the list's child click
        // handling.
        return true;
    }
}
