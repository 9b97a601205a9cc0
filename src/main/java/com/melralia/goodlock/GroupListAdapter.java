package com.melralia.goodlock;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.TextView;

import com.melralia.goodlock.data.AppGroupData;
import com.melralia.goodlock.util.Utils;

/**
 * Rows of AppGroupManageActivity's group list: name and the badge count of the group's apps. A row
 * opens the group; its delete button asks before deleting it. In edit mode a first tap picks a
 * row and a second tap moves it to the tapped place.
 */
class GroupListAdapter extends BaseAdapter {
    private final AppGroupManageActivity mActivity;
    private final LayoutInflater mInflater;
    private int mSelectedPosition = -1;

    GroupListAdapter(AppGroupManageActivity activity, Context context) {
        mActivity = activity;
        mInflater = LayoutInflater.from(context);
    }

    /**
     * Picks the row when none is picked; otherwise moves the picked group to this position.
     */
    void selectPosition(int position) {
        if (mSelectedPosition == -1) {
            mSelectedPosition = position;
        } else {
            if (mSelectedPosition != position) {
                mActivity.groups.add(position, mActivity.groups.remove(mSelectedPosition));
                mActivity.groupsModified = true;
            }
            mSelectedPosition = -1;
        }
        notifyDataSetChanged();
    }

    @Override
    public void notifyDataSetChanged() {
        if (!mActivity.editMode) {
            mSelectedPosition = -1;
        }
        super.notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return mActivity.groups == null ? 0 : mActivity.groups.size();
    }

    @Override
    public Object getItem(int position) {
        return mActivity.groups.get(position);
    }

    @Override
    public long getItemId(int position) {
        return mActivity.groups.get(position).getId();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.list_item_app_group, parent, false);
        }
        final AppGroupData group = mActivity.groups.get(position);

        ((TextView) convertView.findViewById(R.id.title_txt)).setText(group.getName());
        TextView badgeTxt = (TextView) convertView.findViewById(R.id.badge_txt);
        badgeTxt.setText(String.valueOf(group.getBadgeCount()));
        badgeTxt.setVisibility(group.getBadgeCount() > 0 ? View.VISIBLE : View.GONE);

        ImageButton deleteBtn = (ImageButton) convertView.findViewById(R.id.delete_btn);
        if (mActivity.editMode) {
            // Taps go to the list's item click, which calls selectPosition.
            deleteBtn.setVisibility(View.GONE);
            convertView.setOnClickListener(null);
            convertView.setClickable(false);
            convertView.setBackgroundColor(Utils.getColor(mActivity, position == mSelectedPosition
                    ? R.color.group_selected_row_bg : R.color.transparent));
        } else {
            deleteBtn.setVisibility(View.VISIBLE);
            deleteBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mActivity.pendingGroup = group;
                    mActivity.openDeleteDialog();
                }
            });
            convertView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mActivity.openAppDetail(group);
                }
            });
            convertView.setBackgroundColor(Utils.getColor(mActivity, R.color.transparent));
        }
        return convertView;
    }
}
